/*
 * Shows a preview of the image file whose path arrives in the intent extra "filePath", turns two
 * labels into links, and offers a send item in the action bar. Choosing send opens a SendDialog,
 * and confirming it calls back onDialogPositiveButtonClicked(String, Object...), which reads the
 * three text fields and hands them to postDS to build and send a multipart upload. Either result
 * of the upload shows a PostHandleDialog tagged with the result string. Its OK button calls
 * onDialogPositiveButtonClicked(boolean), which closes the activity only on success. filePath is
 * the shared state: it is set in onCreate and used for both the thumbnail and the uploaded file.
 */
package jp.co.gartelor.takami.pixelartist;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.tkm.HttpNetwork.HttpPostHandler;
import jp.co.tkm.HttpNetwork.HttpPostTask;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class PostActivity extends SherlockFragmentActivity implements
		PostHandleDialog.PostDialogCallback, AbsDialogFragment.Callbacks {
	/**
	 * Sent as the DEVICE form part of every upload.
	 */
	private final static String DEVICE = "2";
	/**
	 * Charset for the three user-typed parts; the CATEGORY and DEVICE parts are built without an
	 * explicit charset.
	 */
	private final static String POST_ENCODE = "UTF-8";
	/**
	 * Null if the launching intent carried no "filePath" extra.
	 */
	private String filePath;
	private TextView twitter;
	private TextView agreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		setContentView(R.layout.act3_post);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		this.filePath = getIntent().getStringExtra("filePath");

		twitter = (TextView) findViewById(R.id.act3_twitter);
		agreement = (TextView) findViewById(R.id.act3_agreement);
		// Each label's own displayed text is compiled as its pattern, so Linkify links exactly the
		// text the label already shows.
		Pattern pattern_t = Pattern.compile(twitter.getText().toString());
		Pattern pattern_a = Pattern.compile(agreement.getText().toString());

		agreement = (TextView) findViewById(R.id.act3_agreement);
		// URL変更用フィルター
		Linkify.TransformFilter filter_t = new Linkify.TransformFilter() {
			@Override
			public String transformUrl(final Matcher match, final String url) {
				return getString(R.string.twitter_uri);
			}
		};
		Linkify.TransformFilter filter_a = new Linkify.TransformFilter() {
			@Override
			public String transformUrl(final Matcher match, final String url) {
				return getString(R.string.agreement_uri);
			}
		};
		// Both filters ignore the match and return a fixed URI from resources, so the link target
		// never depends on the label text; the twitter URI is also the scheme, and since the
		// transformed URL already starts with it, Linkify adds nothing.
		Linkify.addLinks(twitter, pattern_t, getString(R.string.twitter_uri),
				null, filter_t);
		// With no scheme, the URI returned by filter_a is used unchanged.
		Linkify.addLinks(agreement, pattern_a, null, null, filter_a);

		//drawableの用意
		ImageView thumbnail = (ImageView) findViewById(R.id.act3_thumb);
		thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Decodes the image straight from the file at filePath, the same file that postDS later
		// uploads.
		BitmapDrawable drawable = new BitmapDrawable(getResources(), filePath);
		thumbnail.setImageDrawable(drawable);
		thumbnail.setBackgroundColor(Color.GRAY);
		// With the gray background, the 2-pixel padding leaves a gray frame around the picture.
		thumbnail.setPadding(2, 2, 2, 2);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Added without an explicit ID, so it gets item ID 0 and is handled by the default branch
		// of onMenuItemSelected.
		MenuItem menuSend = menu.add(R.string.post_send_menu);
		menuSend.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menuSend.setIcon(android.R.drawable.ic_menu_send);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 画像ファイルを投稿する
	 * 
	 * @param title
	 *            投稿の題名
	 * @param penName
	 *            投稿者
	 * @param tag
	 *            投稿時の付け足し情報s
	 */
	private void postDS(String title, String penName, String tag) {
		MultipartEntity mpEntity = new MultipartEntity();
		try {
			// Title, pen name and tag go out as UTF-8 text parts, CATEGORY is always "0", and the
			// image goes last; if building a part throws, only the stack trace is printed and
			// nothing is sent.
			mpEntity.addPart("TITLE", new StringBody(title, Charset
					.forName(POST_ENCODE)));
			mpEntity.addPart("PN", new StringBody(penName, Charset
					.forName(POST_ENCODE)));
			mpEntity.addPart("TAG", new StringBody(tag, Charset
					.forName(POST_ENCODE)));
			mpEntity.addPart("CATEGORY", new StringBody("0"));
			mpEntity.addPart("DEVICE", new StringBody(DEVICE));
			mpEntity.addPart("IMG", new FileBody(new File(filePath), "image/PNG"));
			// Sends the entity to post_uri and reports the outcome to the handler from
			// postHandler().
			new HttpPostTask(this, getString(R.string.post_uri), mpEntity,
					postHandler(), getString(R.string.post_menu_send))
					.execute();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 投稿結果を示すダイアログを表示するハンドラーを作成
	 * 
	 * @return ハンドラ
	 */
	private HttpPostHandler postHandler() {
		// Both outcomes show the same dialog class and pass the result string as the fragment tag;
		// PostHandleDialog compares that tag with "OK" to choose success or failure text.
		return new HttpPostHandler() {
			@Override
			public void onPostFailed(String result) {
				PostHandleDialog hDialog = new PostHandleDialog();
				hDialog.show(getSupportFragmentManager(), result);
			}

			@Override
			public void onPostCompleted(String result) {
				PostHandleDialog hDialog = new PostHandleDialog();
				hDialog.show(getSupportFragmentManager(), result);
			}
		};
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Home closes the screen; the only other item added here is send, which opens the
		// confirmation dialog.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			// 投稿確認ダイアログを表示
			SendDialog sDialog = new SendDialog();
			sDialog.show(getSupportFragmentManager(), AbsDialogFragment.SEND_DIALOG);
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onDialogPositiveButtonClicked(boolean hasSucceeded) {
		// After a failure the form stays open with its contents, so the user can try again.
		if (hasSucceeded)
			finish();
	}

	/**
	 * 投稿をしてよいかを確認するダイアログの処理
	 */
	@Override
	public void onDialogPositiveButtonClicked(String tag, Object... args) {
		// The fields are read when the user confirms, not when the menu item was tapped; tag and
		// args are not used.
		EditText title = (EditText) findViewById(R.id.act3_et_title);
		EditText penName = (EditText) findViewById(R.id.act3_et_penname);
		EditText postTag = (EditText) findViewById(R.id.act3_et_tag);
		postDS(title.getText().toString(), penName.getText().toString(),
				postTag.getText().toString());
	}

	/**
	 * 投稿を取り消すダイアログでの処理
	 */
	@Override
	public void onDialogNegativeButtonClicked(String tag) {
		// 記述なし
	}

}
