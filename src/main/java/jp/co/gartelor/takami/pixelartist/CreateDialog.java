/*
 * A dialog fragment that lets the user pick a square canvas size from four presets and reports it
 * as width and height through Callbacks when the positive button is pressed.
 */
package jp.co.gartelor.takami.pixelartist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class CreateDialog extends AbsDialogFragment {

	private static final CharSequence[] items = {"20x20", "32x32", "64x64", "128x128"};
	private static final int[] sizes = {20,32,64,128};
	private int size = 20;
	public void setSize(int size){
		this.size = size;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Callbacks come from the target fragment first, then the activity; otherwise a no-op
		// implementation keeps the button handlers from calling a null mCallbacks.
		if (getTargetFragment() != null
				&& getTargetFragment() instanceof Callbacks) {

			mCallbacks = (Callbacks) getTargetFragment();
		}else if (getActivity() instanceof Callbacks) {
			mCallbacks = (Callbacks) getActivity();
		}else{
			mCallbacks = new Callbacks() {

				@Override
				public void onDialogPositiveButtonClicked(String tag, Object... params) {

				}

				@Override
				public void onDialogNegativeButtonClicked(String tag) {

				}
			};
		}
		// sizeId finds the preset equal to size, so setSize must run before the dialog is built; a
		// size outside the list leaves -1 and no item checked, while positive still sends that
		// size.
		int sizeId = -1;
		for(int i = 0; i < sizes.length; i++){
			if(sizes[i] == size){
				sizeId = i;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder
		.setTitle(R.string.create_dialog_title)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setSingleChoiceItems(items, sizeId, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int id) {
				size = sizes[id];
			}
		})
		.setPositiveButton(R.string.create_dialog_positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mCallbacks.onDialogPositiveButtonClicked(getTag(),size,size);


			}
		})
		.setNegativeButton(R.string.create_dialog_negative,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		return builder.create();
	}
}
