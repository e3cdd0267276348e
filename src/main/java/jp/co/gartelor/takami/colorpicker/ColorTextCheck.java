/*
 * Input filter that keeps an EditText's numeric text between zero and a maximum, pushing the
 * maximum to the callback when input exceeds it.
 */
package jp.co.gartelor.takami.colorpicker;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

public class ColorTextCheck implements InputFilter {

	private int maxValue;
	private EditText mEditText;
	private TextCallback mCallback;


	interface TextCallback {

		public int sendValue(int value);
	}

	public ColorTextCheck(EditText editText, int maxValue) {
		mEditText = editText;
		this.maxValue = maxValue;
	}


	public void setCallback(ColorTextCheck.TextCallback callback) {
		this.mCallback = callback;
	}


	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String destStr = dest.toString();
		// Builds the text as it would read after the edit; e.g. typing "2" after "5" gives "25".
		String modifyStr = destStr.substring(0, dstart) + source + destStr.substring(dend);

		int value;
		try {
			// Text that does not parse, such as letters, drops the typed characters; clearing the
			// field still works because the replacement is already empty.
			value = Integer.valueOf(modifyStr);
		} catch (Exception e) {
			source = "";
			return source;
		}

		if (value < 0) {
			source = "";
		} else if (value > maxValue) {
			mEditText.setText(String.valueOf(maxValue));
			if (mCallback != null) {
				mCallback.sendValue(maxValue);
			}
			source = "";
		}

		return source;
	}
}
