/*
 * Shows the result of an upload as an alert whose wording depends on the fragment tag. When the
 * dialog is created, it picks who gets the OK click: first a target fragment that implements
 * PostDialogCallback, then such an activity, and otherwise a no-op. Pressing OK reports true for
 * the success dialog and false for the failure one.
 */
package jp.co.gartelor.takami.pixelartist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class PostHandleDialog extends DialogFragment {
	private PostDialogCallback mCallbacks;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The no-op fallback means the OK handlers can call mCallbacks without a null check, even
		// when no host implements the interface.
		if (getTargetFragment() != null
				&& getTargetFragment() instanceof PostDialogCallback) {
			mCallbacks = (PostDialogCallback) getTargetFragment();
		} else if (getActivity() instanceof PostDialogCallback) {
			mCallbacks = (PostDialogCallback) getActivity();
		} else {
			mCallbacks = new PostDialogCallback() {
				@Override
				public void onDialogPositiveButtonClicked(boolean hasSucceeded) {
					// 記述なし
				}
			};
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The tag is the result string passed to show(); only the exact, case-sensitive "OK" picks
		// the success text, and any other string shows the failure text.
		if (getTag().equals("OK")) {
			builder.setTitle(R.string.post_success_title)
					.setMessage(R.string.post_success_messe)
					.setPositiveButton(R.string.dot_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mCallbacks.onDialogPositiveButtonClicked(true);
								}
							});
		} else {
			builder.setTitle(R.string.post_domiss_title)
					.setMessage(R.string.post_domiss_messe)
					.setPositiveButton(R.string.dot_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mCallbacks.onDialogPositiveButtonClicked(false);
								}
							});
		}
		return builder.create();
	}

	public interface PostDialogCallback {
		public void onDialogPositiveButtonClicked(boolean hasSucceeded);
	}
}
