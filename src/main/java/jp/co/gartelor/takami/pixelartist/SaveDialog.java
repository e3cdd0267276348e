package jp.co.gartelor.takami.pixelartist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks for the size of the saved image. The positive button sends the chosen index: 0 for
 * 480x480, 1 for 128x128.
 */
public class SaveDialog extends AbsDialogFragment {

	private static final String KEY_TITLE = "title";
	private static final CharSequence[] items = {"480x480", "128x128"};
	private int sizeId = 0;

	public static SaveDialog newInstance(int title) {
		SaveDialog dialog = new SaveDialog();
		Bundle args = new Bundle();
		args.putInt(KEY_TITLE, title);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (getTargetFragment() instanceof Callbacks) {
			mCallbacks = (Callbacks) getTargetFragment();
		} else if (getActivity() instanceof Callbacks) {
			mCallbacks = (Callbacks) getActivity();
		} else {
			mCallbacks = new Callbacks() {
				public void onDialogPositiveButtonClicked(String tag, Object... params) {}
				public void onDialogNegativeButtonClicked(String tag) {}
			};
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getArguments().getInt(KEY_TITLE))
				.setSingleChoiceItems(items, sizeId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						sizeId = id;
					}
				})
				.setPositiveButton(R.string.dot_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCallbacks.onDialogPositiveButtonClicked(getTag(), sizeId);
					}
				})
				.setNegativeButton(R.string.dot_cancel, null);
		return builder.create();
	}
}
