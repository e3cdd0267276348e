package jp.co.gartelor.takami.mytakamilibs.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import jp.co.gartelor.takami.mytakamilibs.R;

public class AppIconView extends ImageView {

	private String appName;
	private int appId;
	private String uriStr;

	/**
	 * Styleable index 0 is the long-press label, 1 is the URI opened on click, and 2 is the id,
	 * which is -1 when absent.
	 */
	public AppIconView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray tArray = context
				.obtainStyledAttributes(attrs, R.styleable.AppIconView);

		appName = tArray
				.getString(0);
		uriStr = tArray
				.getString(1);
		appId = tArray.getInteger(2, -1);
		tArray.recycle();

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a URI in the layout a click opens nothing.
				if (uriStr == null) {
					return;
				}
				// The URI is parsed again on each click.
				Uri uri = Uri
						.parse(uriStr);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				getContext().startActivity(i);

			}
		});
		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(getContext(), appName, Toast.LENGTH_SHORT)
						.show();
				// Returning true consumes the long press, so a click does not also fire.
				return true;
			}
		});

	}

	public int getAppId() {
		return appId;
	}
}
