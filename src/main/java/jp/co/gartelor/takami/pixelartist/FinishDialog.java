/*
 * Builds a three-button confirmation dialog and reports the choice to a Callbacks receiver chosen
 * at creation: the target fragment if it implements Callbacks, else the activity, else a no-op
 * implementation. Restore and Clear both report through onDialogPositiveButtonClicked with the
 * dialog's tag and RESTORE or CLEAR as the single extra argument, while Cancel reports nothing.
 */
package jp.co.gartelor.takami.pixelartist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class FinishDialog extends AbsDialogFragment {
	/**
	 * Passed as args[0] so the receiver knows which button was pressed.
	 */
	public static final int RESTORE = 0;
	public static final int CLEAR = 1;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getTargetFragment() != null && getTargetFragment() instanceof Callbacks){
        	mCallbacks = (Callbacks) getTargetFragment();
        }else if (getActivity() instanceof Callbacks){
            mCallbacks = (Callbacks) getActivity();
        }else{
            // Fallback that ignores every callback, so the click handlers can call mCallbacks
            // without a null check.
            mCallbacks = new Callbacks(){
                public void onDialogPositiveButtonClicked(String tag, Object... args){}
                public void onDialogNegativeButtonClicked(String tag){}
            };
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.finish_dialog_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.finish_dialog_Message)
                .setPositiveButton(R.string.finish_dialog_restre,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Passing getTag() lets one receiver serve several dialogs and
                                // tell them apart.
                                mCallbacks.onDialogPositiveButtonClicked(getTag(), RESTORE);
                            }
                        })
                .setNeutralButton(R.string.finish_dialog_clear, 
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // The neutral button also reports through
                                // onDialogPositiveButtonClicked; receivers must tell CLEAR from
                                // RESTORE by args[0].
                                mCallbacks.onDialogPositiveButtonClicked(getTag(), CLEAR);
                            }
                        })
                .setNegativeButton(R.string.finish_diloag_cancel,
                        new DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog; no callback fires, not even
                            // onDialogNegativeButtonClicked.
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // none
                            }
                        });
        return builder.create();
	}
	
}
