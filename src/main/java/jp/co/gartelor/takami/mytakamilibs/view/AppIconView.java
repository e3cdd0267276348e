/*
 * An ImageView set up from layout attributes: a click opens the uri attribute with an ACTION_VIEW
 * intent, a long press toasts the appName label, and getAppId exposes the id that AppsScrollView
 * matches when it removes icons.
 */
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
	 * appName is the long-press label, uri is opened on click, and appId is -1 when absent.
	 */
	public AppIconView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray tArray = context
				.obtainStyledAttributes(attrs, R.styleable.AppIconView);

		appName = tArray
				.getString(R.styleable.AppIconView_appName);
		uriStr = tArray
				.getString(R.styleable.AppIconView_uri);
		appId = tArray.getInteger(R.styleable.AppIconView_appId, -1);
		// recycle gives the TypedArray back once the three values are copied into fields, so it
		// must not be read after this line.
		tArray.recycle();

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a URI in the layout a click opens nothing.
				if (uriStr == null) {
					return;
				}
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
				// Returning true consumes the long press, so the click listener does not also fire
				// and open the Uri.
				return true;
			}
		});

	}

	public int getAppId() {
		return appId;
	}
}
