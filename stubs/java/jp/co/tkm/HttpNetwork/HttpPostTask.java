/*
 * Replacement for the jp.co.tkm HttpNetwork library, which can't be had here: POSTs an entity to
 * an address in the background behind a progress dialog, then tells an HttpPostHandler.
 */
package jp.co.tkm.HttpNetwork;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostTask extends AsyncTask<Void, Void, Boolean> {

	private final Context context;
	private final String uri;
	private final HttpEntity entity;
	private final HttpPostHandler handler;
	private final String message;
	private ProgressDialog dialog;
	private String result;

	public HttpPostTask(Context context, String uri, HttpEntity entity, HttpPostHandler handler,
			String message) {
		this.context = context;
		this.uri = uri;
		this.entity = entity;
		this.handler = handler;
		this.message = message;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(uri).openConnection();
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream out = con.getOutputStream();
			entity.writeTo(out);
			out.close();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				result = con.getResponseCode() + " " + con.getResponseMessage();
				return false;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			result = body.toString("UTF-8");
			return true;
		} catch (IOException e) {
			result = e.toString();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean succeeded) {
		dialog.dismiss();
		if (succeeded) {
			handler.onPostCompleted(result);
		} else {
			handler.onPostFailed(result);
		}
	}
}
