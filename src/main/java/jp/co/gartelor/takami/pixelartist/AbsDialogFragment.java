/*
 * Base for the app's dialog fragments: the constants serve as fragment tags, and subclasses report
 * button presses through mCallbacks, passing the tag and, on positive, extra values.
 */
package jp.co.gartelor.takami.pixelartist;

import android.support.v4.app.DialogFragment;

public abstract class AbsDialogFragment extends DialogFragment {

	public static final String CREATE_DIALOG = "create";
	public static final String SEND_DIALOG = "send";
    public static final String FINISH_DIALOG = "finish";

	protected Callbacks mCallbacks;
	/**
	 * Subclasses must assign mCallbacks before any button can call it.
	 */
	public interface Callbacks{
		public void onDialogPositiveButtonClicked(String tag, Object... params);
		public void onDialogNegativeButtonClicked(String tag);
	}
}
