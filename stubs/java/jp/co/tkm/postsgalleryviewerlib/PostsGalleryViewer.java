/*
 * Replacement for the jp.co.tkm posts gallery library, which can't be had here: shows the posts
 * server's gallery page for the app id given as the "appId" extra. The address comes from the
 * string pgv_gallery_uri, which points at the posts server's replacement on this machine.
 */
package jp.co.tkm.postsgalleryviewerlib;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import jp.co.gartelor.takami.pixelartist.R;

public class PostsGalleryViewer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		setContentView(web);
		web.loadUrl(getString(R.string.pgv_gallery_uri) + getIntent().getIntExtra("appId", 0));
	}
}
