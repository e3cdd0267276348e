/*
 * An AsyncTask that writes one Bitmap as a square PNG under external storage and has the media
 * scanner index it. onPreExecute shows a cancelable spinner, doInBackground returns the saved path
 * or null, and onPostExecute dismisses the spinner and shows a toast with the path or an error
 * dialog. Cancelling the spinner cancels the task.
 */
package jp.co.gartelor.takami.pixelartist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AsyncWirteFile extends AsyncTask<Bitmap, Integer, String>
implements DialogInterface.OnCancelListener {

	private Context context;
	private ProgressDialog dialog;
	private MediaScannerConnection connection;
	private int	outputSize = 480;


	private static final String SAVE_DIRECTORY =
			"/jp.co.tkm/PixelArtist";

	public AsyncWirteFile(Context context){
		this.context = context;
	}
	public AsyncWirteFile(Context context, int size){
		this.context = context;
		outputSize = size;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setOnCancelListener(this);
		dialog.setMessage(context.getString(R.string.write_dialog_title));
		dialog.show();
	}
	@Override
	protected String doInBackground(Bitmap...params) {

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// サブディレクトリ毎ファイル作成
			File dir = new File(
					Environment.getExternalStorageDirectory().getPath()
					+ SAVE_DIRECTORY);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The name is the current time in milliseconds; while that file already exists, the
			// loop rebuilds the name until the clock yields an unused one.
			String saveFileName = dir.getAbsolutePath() + "/"
					+ System.currentTimeMillis()
					+ ".png";
			File saveFile = new File(saveFileName);
			while (saveFile.exists()) {
				saveFileName = dir.getAbsolutePath() + "/"
						+ System.currentTimeMillis()
						+ ".png";
				saveFile = new File(saveFileName);
			}
			final String outputName = saveFileName;
			try {
				FileOutputStream out = new FileOutputStream(saveFileName);
					// Scaling to outputSize on both sides without filtering keeps hard pixel
					// edges; PNG is lossless, so the quality value 100 has no effect.
					params[0] = Bitmap.createScaledBitmap(params[0], outputSize, outputSize , false);
					params[0].compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				// The bitmap now held in params[0] is recycled only after it has been written and
				// the stream closed.
				params[0].recycle();
				MediaScannerConnection.MediaScannerConnectionClient mScannerConnectionClient =
						new MediaScannerConnection.MediaScannerConnectionClient() {
							@Override
							public void onScanCompleted(String path, Uri uri) {
								connection.disconnect();
							}
							@Override
							public void onMediaScannerConnected() {
								connection.scanFile(outputName, "image/png");
							}
						};
						// connection must be assigned before connect, since both callbacks read
						// this field: the connect callback scans the file as image/png and the
						// completion callback disconnects.
						connection =
								new MediaScannerConnection(context, mScannerConnectionClient);
						connection.connect();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

			return saveFileName;
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dialog.dismiss();
		if (result != null) {
			Toast.makeText(context,
					result + context.getResources().getString(R.string.write_success),
					Toast.LENGTH_SHORT).show();
		} else {
			new AlertDialog.Builder(context)
			.setTitle(R.string.write_dialog_result_miss)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(R.string.write_dialog_result_miss_message)
			.setPositiveButton(R.string.write_dialog_ok, null).show();
		}
	}
	@Override
	public void onCancel(DialogInterface arg0) {


		cancel(true);
	}
}
