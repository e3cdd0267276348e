/*
 * Covers posting a drawing: MainActivity's post item starts PostActivity, which sends the title,
 * pen name, tag and image to a posts server and shows a result dialog. One test runs a stub server
 * as a separate JVM on port 8642 and checks what it stored. Another runs without a server and
 * expects the failure path. The gallery item, the dialog callbacks and the send helper's dialog
 * sequence, confirm then progress then result, are also covered.
 */
package jp.co.gartelor.takami.pixelartist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import jp.co.tkm.postsgalleryviewerlib.PostsGalleryViewer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PostTest {

	/**
	 * Root folder the stub server writes received posts into, discarded after each test.
	 */
	@Rule
	public TemporaryFolder posts = new TemporaryFolder();

	@Test
	public void sendReachesServerAndSuccessOkClosesScreen() throws Exception {
		// Runs the stub server as a single-file Java source program with the port and storage root
		// as arguments, discarding its output.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/server/PostsServer.java", "8642", posts.getRoot().getPath())
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
		try {
			// Polls the port every 100 ms until a connection succeeds, failing early if the
			// process exits or 60 s pass.
			long end = System.currentTimeMillis() + 60000;
			for (boolean up = false; !up; ) {
				assertTrue("posts server did not start", server.isAlive() && System.currentTimeMillis() < end);
				try (Socket s = new Socket("localhost", 8642)) {
					up = true;
				} catch (IOException e) {
					Thread.sleep(100);
				}
			}
			SurfaceHost host = SurfaceHost.start();
			// Paints one dot so the posted image has a non-white dot to look for.
			host.tap(3, 4);
			Intent intent = openPost(host);
			PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
			// Non-ASCII text checks that the title survives the round trip, since the stored
			// properties are read back as UTF-8.
			type(post, R.id.act3_et_title, "猫 ねこ");
			type(post, R.id.act3_et_penname, "Taro");
			type(post, R.id.act3_et_tag, "#dots");
			AlertDialog result = send(post);
			assertEquals(post.getString(R.string.post_success_title), shadowOf(result).getTitle());
			// Directory the stub server is expected to store this post in under its root.
			File dir = new File(posts.getRoot(), "1/0");
			Properties fields = new Properties();
			try (Reader r = Files.newBufferedReader(new File(dir, "post.properties").toPath(), StandardCharsets.UTF_8)) {
				fields.load(r);
			}
			assertEquals("猫 ねこ", fields.getProperty("TITLE"));
			assertEquals("Taro", fields.getProperty("PN"));
			assertEquals("#dots", fields.getProperty("TAG"));
			byte[] img = Files.readAllBytes(new File(dir, "IMG").toPath());
			// The uploaded bytes must equal the file named by the filePath extra, so the image
			// handed to PostActivity is sent unchanged.
			assertArrayEquals(Files.readAllBytes(new File(intent.getStringExtra("filePath")).toPath()), img);
			Bitmap png = BitmapFactory.decodeByteArray(img, 0, img.length);
			// Pixels per dot in the uploaded image. If the image were 480 wide with 20 dots, cell
			// is 24 and dot (3,4) is sampled at (84, 108), its centre.
			int cell = png.getWidth() / host.view.getDotWidth();
			assertNotEquals(Color.WHITE, host.dot(3, 4));
			assertEquals(host.dot(3, 4), png.getPixel(3 * cell + cell / 2, 4 * cell + cell / 2));
			assertEquals(Color.WHITE, png.getPixel(cell / 2, cell / 2));
			// Confirming the success dialog is what closes the post screen.
			ok(result);
			assertTrue(post.isFinishing());
		} finally {
			// The server is stopped and awaited even on failure, so the port is free for later
			// runs.
			server.destroy();
			server.waitFor();
		}
	}

	@Test
	public void withNoServerFailureDialogShowsAndScreenStays() throws Exception {
		SurfaceHost host = SurfaceHost.start();
		host.tap(1, 1);
		PostActivity post = Robolectric.buildActivity(PostActivity.class, openPost(host)).setup().get();
		AlertDialog result = send(post);
		// Nothing listens on the port here, so sending ends in the failure dialog, and confirming
		// it keeps PostActivity open.
		assertEquals(post.getString(R.string.post_domiss_title), shadowOf(result).getTitle());
		ok(result);
		assertFalse(post.isFinishing());
	}

	@Test
	public void galleryItemOpensViewerOnAppsGalleryPage() {
		SurfaceHost host = SurfaceHost.start();
		shadowOf(host.activity).clickMenuItem(R.id.gallery_menu);
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(PostsGalleryViewer.class.getName(), intent.getComponent().getClassName());
		PostsGalleryViewer viewer = Robolectric.buildActivity(PostsGalleryViewer.class, intent).setup().get();
		WebView web = (WebView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		// The viewer is expected to load the gallery page with appId=1 from the same host and port
		// the post test uses.
		assertEquals("http://localhost:8642/gallery?appId=1", shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Records what the dialogs report: the tag from the tag-based positive callback and the flag
	 * from the result-dialog callback. Negative answers are ignored.
	 */
	public static class Target extends Fragment
			implements AbsDialogFragment.Callbacks, PostHandleDialog.PostDialogCallback {
		final List<Object> answers = new ArrayList<Object>();

		@Override
		public void onDialogPositiveButtonClicked(String tag, Object... params) {
			answers.add(tag);
		}

		@Override
		public void onDialogNegativeButtonClicked(String tag) {
		}

		@Override
		public void onDialogPositiveButtonClicked(boolean hasSucceeded) {
			answers.add(hasSucceeded);
		}
	}

	@Test
	public void confirmAndResultDialogsAnswerTheirTargetFragment() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Target target = new Target();
		activity.getSupportFragmentManager().beginTransaction().add(target, "target").commit();
		// Each dialog is shown under the tag "OK" with the target set, and the looper is idled so
		// the show transaction runs before its positive button is pressed.
		for (DialogFragment dialog : new DialogFragment[] {new SendDialog(), new PostHandleDialog()}) {
			dialog.setTargetFragment(target, 0);
			dialog.show(activity.getSupportFragmentManager(), "OK");
			shadowOf(Looper.getMainLooper()).idle();
			ok(ShadowAlertDialog.getLatestAlertDialog());
		}
		// SendDialog answers with its tag, and PostHandleDialog, shown with no arguments, answers
		// true.
		assertEquals(Arrays.<Object>asList("OK", true), target.answers);
	}

	private static Intent openPost(SurfaceHost host) {
		// Calls onMenuItemSelected directly, so unlike SaveShareTest.click it does not check that
		// the item is enabled.
		host.activity.onMenuItemSelected(0, (MenuItem) SurfaceHost.get(host.activity, "postMenu"));
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(PostActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void type(PostActivity post, int id, String text) {
		((EditText) post.findViewById(id)).setText(text);
	}

	/**
	 * Idling after the click runs whatever the button handler posted to the main thread.
	 */
	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Selects the send item, confirms, and waits for the result dialog. */
	private static AlertDialog send(PostActivity post) throws InterruptedException {
		// Selects the menu item with id 0, which is expected to bring up the send confirmation.
		shadowOf(post).clickMenuItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(post.getString(R.string.post_dialog_title), shadowOf(confirm).getTitle());
		ok(confirm);
		long end = System.currentTimeMillis() + 20000;
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The progress dialog is taken as the dialog shown right after the confirmation.
		ProgressDialog progress = (ProgressDialog) shown.get(shown.indexOf(confirm) + 1);
		assertEquals(post.getString(R.string.post_menu_send), shadowOf(progress).getMessage());
		// The upload runs off the main thread, so the loop sleeps and idles the main looper until
		// the completion handler dismisses the progress dialog, for up to 20 s.
		while (progress.isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
		// After the progress dialog closes, the newest alert dialog is the success or failure
		// result.
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
