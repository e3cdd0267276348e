/*
 * Asks the user to confirm posting. The callbacks are picked the same way as in PostHandleDialog:
 * a target fragment implementing Callbacks first, then the activity, and otherwise a no-op.
 * mCallbacks is not declared here, so it is the field inherited from AbsDialogFragment.
 */
package jp.co.gartelor.takami.pixelartist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class SendDialog extends AbsDialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if ((getTargetFragment() != null)
				&& (getTargetFragment() instanceof Callbacks)) {
			mCallbacks = (Callbacks) getTargetFragment();
		} else if (getActivity() instanceof Callbacks) {
			mCallbacks = (Callbacks) getActivity();
		} else {
			mCallbacks = new Callbacks() {
				@Override
				public void onDialogPositiveButtonClicked(String tag,
						Object... args) {
					// 記述なし
				}

				@Override
				public void onDialogNegativeButtonClicked(String tag) {
					// 記述なし
				}
			};
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.post_dialog_title)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.dot_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Passes the dialog's own tag and no args, so a host that shows
								// several dialogs can tell them apart.
								mCallbacks.onDialogPositiveButtonClicked(
										getTag());
							}
						})
				.setNegativeButton(R.string.dot_cancel,
						new DialogInterface.OnClickListener() {
							// An AlertDialog closes itself after any button click, so cancel needs
							// no code.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// do nothing
							}
						});
		return builder.create();
	}
}
