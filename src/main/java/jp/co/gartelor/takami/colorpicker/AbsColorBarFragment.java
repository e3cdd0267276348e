/*
 * Shows three labelled rows, each with a seek bar and a numeric field, for editing the color held
 * by the host activity through ColorPickerListener. Subclasses supply the labels, maxima, current
 * values and bar gradients, and changeSeekbar turns a bar position into a color; the nested HSV
 * and RGB classes do this for their color spaces. A drag goes onProgressChanged → changeSeekbar →
 * setColor → listener.sendColor. On release the text fields are refreshed from getProgressValues,
 * and typed values are applied when a field loses focus. The rows are wired in onCreateView, and
 * onStart and onDestroyView then use those fields without null checks.
 */
package jp.co.gartelor.takami.colorpicker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

/**
 * 各種色のゲージを表示するためのFragment.
 */
public abstract class AbsColorBarFragment extends Fragment
		implements OnSeekBarChangeListener, OnFocusChangeListener {

	static final String KEY_LABEL = "label";

	/**
	 * Set only when the activity implements ColorPickerListener. Otherwise it stays null: getColor
	 * returns opaque black and setColor does nothing.
	 */
	protected ColorPickerListener mListener;
	protected EditText topEdit, centerEdit, bottomEdit;
	protected SeekBar topBar, centerBar, bottomBar;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ColorPickerListener) {
			mListener = (ColorPickerListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.colorbar_fragment, container, false);

		String[] labelValues = getLabelValues();
		int[] pgMaxValues = getProgressMaxValues();
		int[] pgValues = getProgressValues();
		GradientDrawable[] draws = getGradients();

		// Indexes 0 to 2 are read from each array, and from the gradients array too, so each must
		// hold at least three entries.
		if (labelValues != null && pgMaxValues != null && pgValues != null) {
			View group1 = view.findViewById(R.id.group1);
			View group2 = view.findViewById(R.id.group2);
			// Final because the editor-action listener below uses it.
			final View group3 = view.findViewById(R.id.group3);
			TextView tv = (TextView) group1.findViewById(R.id.textView1);
			tv.setText(labelValues[0]);
			TextView tv2 = (TextView) group2.findViewById(R.id.textView1);
			tv2.setText(labelValues[1]);
			TextView tv3 = (TextView) group3.findViewById(R.id.textView1);
			tv3.setText(labelValues[2]);

			// edittext初期化
			topEdit = (EditText) group1.findViewById(R.id.editText1);
			initEditText(topEdit, pgMaxValues[0]);
			centerEdit = (EditText) group2.findViewById(R.id.editText1);
			initEditText(centerEdit, pgMaxValues[1]);
			bottomEdit = (EditText) group3.findViewById(R.id.editText1);
			initEditText(bottomEdit, pgMaxValues[2]);

			// Done on the last field requests focus for the bottom row. That lets the field lose
			// focus, which is what applies the typed value in onFocusChange. Returning true
			// consumes the action.
			bottomEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
			bottomEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					final boolean handled;
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						group3.requestFocus();
						handled = true;
					} else {
						handled = false;
					}
					return handled;
				}
			});
			bottomEdit.setNextFocusDownId(tv3.getId());

			// seekbar初期化
			topBar = (SeekBar) group1.findViewById(R.id.seekBar1);
			// The row index becomes the bar's tag, which the seek bar callbacks read back. Max and
			// progress are applied later, in onStart.
			initSeekBar(topBar, pgMaxValues[0], 0, draws[0]);
			centerBar = (SeekBar) group2.findViewById(R.id.seekBar1);
			initSeekBar(centerBar, pgMaxValues[1], 1, draws[1]);
			bottomBar = (SeekBar) group3.findViewById(R.id.seekBar1);
			initSeekBar(bottomBar, pgMaxValues[2], 2, draws[2]);
		}
		return view;
	}

	protected abstract String[] getLabelValues();

	protected abstract int[] getProgressMaxValues();

	/**
	 * Called by onStart, changeColor and setTextValues. Each value is expected to fall within the
	 * matching max from getProgressMaxValues.
	 */
	protected abstract int[] getProgressValues();

	/**
	 * Receives the row index, 0 for the top row, and that bar's new progress.
	 */
	protected abstract void changeSeekbar(int seek, int progress);

	protected abstract GradientDrawable[] getGradients();

	@Override
	public void onStart() {
		super.onStart();
		int[] pgMaxValues = getProgressMaxValues();
		int[] pgValues = getProgressValues();
		// Runs on every start, so returning to the fragment shows the listener's current color in
		// both the bars and the fields.
		resumeSeekBar(topBar, pgMaxValues[0], pgValues[0], 0);
		resumeSeekBar(centerBar, pgMaxValues[1], pgValues[1], 1);
		resumeSeekBar(bottomBar, pgMaxValues[2], pgValues[2], 2);
		topEdit.setText(String.valueOf(pgValues[0]));
		centerEdit.setText(String.valueOf(pgValues[1]));
		bottomEdit.setText(String.valueOf(pgValues[2]));
	}

	/**
	 * 画面を離れる際、入力状態となっているソフトキーボードを隠す為の処理
	 */
	@Override
	public void onDestroyView() {
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the top field's window token to hide the keyboard before the view is torn down.
		inputMethodManager.hideSoftInputFromWindow(topEdit.getWindowToken(), 0);
		super.onDestroyView();
	}

	/**
	 * Refreshes only the text fields. The subclasses extend this to move the bars as well.
	 */
	public void changeColor() {
		final int[] values = getProgressValues();
		topEdit.setText(String.valueOf(values[0]));
		centerEdit.setText(String.valueOf(values[1]));
		bottomEdit.setText(String.valueOf(values[2]));
	}

	public int getColor() {
		return mListener != null ? mListener.getSelectColor() : 0xFF000000;
	}

	public void setColor(int color) {
		if (mListener != null) {
			mListener.sendColor(color);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// ユーザー操作以外の変更は処理しない
		if (!fromUser) {
			return;
		}
		final int tag = (Integer) seekBar.getTag();
		changeSeekbar(tag, progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Applies the final position once more, then rewrites the fields. The fields therefore
		// change only on release, not during a drag.
		final int tag = (Integer) seekBar.getTag();
		changeSeekbar(tag, seekBar.getProgress());
		setTextValues();
	}

	/**
	 * EditTextの初期化
	 *
	 * @param maxLen 入力可能な最大値
	 */
	private void initEditText(EditText label, int maxLen) {
		// setFilters replaces any existing filters with a ColorTextCheck bound to this field and
		// max. Focus changes go to this fragment's onFocusChange, which the subclasses implement.
		label.setFilters(new InputFilter[]{new ColorTextCheck(label, maxLen)});
		label.setOnFocusChangeListener(this);
	}

	/**
	 * SeekBarの初期化
	 *
	 * @param maxValue       シークバーの最大値
	 * @param progressNumber シークバーを識別するための番号
	 * @param draw           デフォルトのDrawable
	 */
	private void initSeekBar(SeekBar seekbar, int maxValue, int progressNumber, Drawable draw) {
		seekbar.setTag(progressNumber);
		seekbar.setProgressDrawable(draw);
		seekbar.setOnSeekBarChangeListener(this);
	}

	/**
	 * SeekBarの最大値と進捗を再設定する
	 */
	private void resumeSeekBar(SeekBar seekbar, int maxValue, int defaultProgress, int progressNumber) {
		// Max must come first, because SeekBar clamps progress to its current max. With the
		// default max of 100, a hue of 300 would otherwise be clamped to 100.
		seekbar.setMax(maxValue);
		seekbar.setProgress(defaultProgress);
	}

	protected void setTextValues() {
		final int[] values = getProgressValues();
		topEdit.setText(String.valueOf(values[0]));
		centerEdit.setText(String.valueOf(values[1]));
		bottomEdit.setText(String.valueOf(values[2]));
	}

	/**
	 * HSV色空間のバーを表示するFragment
	 */
	public static class HSVColorBarFragment extends AbsColorBarFragment {

		private static final String KEY_COLOR = "_color";
		/**
		 * One array is reused and returned directly, so each getProgressValues call overwrites
		 * what earlier callers hold.
		 */
		private int[] progressValues = new int[3];
		/**
		 * Taken from the listener in onCreateView and written in place by this class. It keeps
		 * each component as set, rather than re-deriving it from the RGB color.
		 */
		private float[] hsv;
		GradientDrawable[] gradients;
		/**
		 * Seven stops, 60 degrees apart, from red back to red, matching the 0 to 360 hue range.
		 */
		final int[] hueColors = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};
		/**
		 * Scratch output for rgbToHSV. Its contents are replaced on every call.
		 */
		private float[] tmp = new float[3];

		public static Fragment newInstance(int c) {
			Bundle args = new Bundle();
			args.putInt(KEY_COLOR, c);

			Fragment f = new HSVColorBarFragment();
			f.setArguments(args);
			return f;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// mListener must be set here, so the activity has to implement ColorPickerListener.
			// hsv also has to be filled before super.onCreateView, which reads it through
			// getProgressValues.
			hsv = mListener.getHsvColor();
			int color = getArguments().getInt(KEY_COLOR);

			// Replaces hsv with the HSV of the argument color. Alpha is dropped.
			setColorToHSV(color);
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		@Override
		protected String[] getLabelValues() {
			return new String[]{"H", "S", "V"};
		}

		@Override
		protected int[] getProgressMaxValues() {
			// Hue in degrees, and saturation and value as percentages.
			return new int[]{360, 100, 100};
		}

		@Override
		protected int[] getProgressValues() {
			setPGValues();
			return progressValues;
		}

		@Override
		protected void changeSeekbar(int tag, int progress) {
			// Hue progress is used as degrees, while S and V are scaled, so progress 40 becomes
			// 0.4.
			float _v = progress;
			if (tag != 0) {
				_v /= 100.0f;
			}
			// Only the moved component changes. The others keep their values in hsv, so a hue
			// stays set even while saturation is 0.
			hsv[tag] = _v;
			float h = hsv[0];
			float s = hsv[1];
			float v = hsv[2];
			setColor(Color.HSVToColor(hsv));
			hsv[0] = h;
			hsv[1] = s;
			hsv[2] = v;
		}

		/**
		 * 指定色をHSV色空間に置き換え
		 * hsvに変換後の色を格納する。
		 */
		private void setColorToHSV(int c) {
			int r = Color.red(c);
			int g = Color.green(c);
			int b = Color.blue(c);
			Color.RGBToHSV(r, g, b, hsv);
		}

		private void setPGValues() {
			// Values are truncated, not rounded: hue 359.7 gives 359 and saturation 0.456 gives
			// 45.
			progressValues[0] = (int) hsv[0];
			progressValues[1] = (int) (hsv[1] * 100);
			progressValues[2] = (int) (hsv[2] * 100);
		}

		@Override
		protected GradientDrawable[] getGradients() {
			GradientDrawable draws[] = new GradientDrawable[3];
			GradientDrawable rDraw = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, hueColors);
			draws[0] = rDraw;
			float[] hsvValues = rgbToHSV(getColor());

			// The helper overrides one component in the shared tmp array and then restores it, so
			// hsvValues stays intact for the value bar.
			final int l = saturationToRGB(hsvValues, 0.0f);
			final int r = saturationToRGB(hsvValues, 1.0f);
			GradientDrawable sDraw = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{l, r});
			draws[1] = sDraw;

			int start = valueToRGB(hsvValues, 0.0f);
			int end = valueToRGB(hsvValues, 1.0f);
			GradientDrawable vDraw = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{start, end});
			draws[2] = vDraw;
			return draws;
		}

		@TargetApi(16)
		private void getDrawable() {
			if (gradients == null) {
				gradients = new GradientDrawable[3];
				gradients[0] = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, hueColors);
				float[] hsvValues = rgbToHSV(getColor());

				final int l = saturationToRGB(hsvValues, 0.0f);
				final int r = saturationToRGB(hsvValues, 1.0f);
				gradients[1] = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{l, r});

				int left = valueToRGB(hsvValues, 0.0f);
				int right = valueToRGB(hsvValues, 1.0f);
				gradients[2] = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{left, right});

			}

			gradients[0].setColors(hueColors);
		}

		@Override
		public void changeColor() {
			super.changeColor();
			changeColorLegacy();
		}

		/**
		 * The hue bar keeps its fixed drawable and only moves. The S and V bars get new gradients
		 * for the current color, and each copies the old drawable's bounds so it covers the same
		 * area. Progress set here arrives with fromUser false.
		 */
		private void changeColorLegacy() {
			final int[] values = getProgressValues();
			Drawable[] draws = getGradients();
			topBar.setProgress(values[0]);

			Rect r = centerBar.getProgressDrawable().getBounds();
			draws[1].setBounds(r);
			centerBar.setProgressDrawable(draws[1]);
			centerBar.setProgress(values[1]);

			r = bottomBar.getProgressDrawable().getBounds();
			draws[2].setBounds(r);
			bottomBar.setProgressDrawable(draws[2]);
			bottomBar.setProgress(values[2]);
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Applied on focus loss only. An empty field counts as 0. Hue is taken in degrees, and
			// S and V are divided by 100.
			if (hasFocus == false) {
				int value = 0;
				if (((EditText) v).getText().toString().length() > 0)
					value = Integer.valueOf(((EditText) v).getText().toString());

				if (v == topEdit) {
					hsv[0] = value;
				} else if (v == centerEdit) {
					hsv[1] = value / 100.0f;
				} else if (v == bottomEdit) {
					hsv[2] = value / 100.0f;

					// 入力状態となっているソフトキーボードを隠して、何もフォーカスしていない状態にする。
					getActivity().findViewById(R.id.textView1).requestFocus();
					InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				// Pushes the color, then refreshes fields, bars and gradients from it.
				setColor(Color.HSVToColor(hsv));
				changeColor();
			}
		}

		/**
		 * Returns the shared tmp array, so a result is valid only until the next call.
		 */
		private float[] rgbToHSV(int rgbColor) {
			Color.colorToHSV(rgbColor, tmp);
			return tmp;
		}

		/**
		 * The caller's array is restored after conversion. Only the returned color reflects the
		 * given saturation.
		 */
		private int saturationToRGB(float[] hsv, float saturation) {
			float s = hsv[1];
			hsv[1] = saturation;
			int rgbColor = Color.HSVToColor(hsv);
			hsv[1] = s;
			return rgbColor;
		}

		private int valueToRGB(float[] hsv, float value) {
			float s = hsv[2];
			hsv[2] = value;
			int rgbColor = Color.HSVToColor(hsv);
			hsv[2] = s;
			return rgbColor;
		}
	}

	public static class RGBColorBarFragment extends AbsColorBarFragment {

		/**
		 * Cached channels, refreshed from the listener's color on each getProgressValues call.
		 * changeSeekbar changes one channel and relies on the other two having been refreshed
		 * earlier, as onStart does.
		 */
		private int[] rgb = new int[3];

		@Override
		protected String[] getLabelValues() {
			return new String[]{"R", "G", "B"};
		}

		@Override
		protected int[] getProgressMaxValues() {
			return new int[]{255, 255, 255};
		}

		@Override
		protected int[] getProgressValues() {
			final int color = getColor();
			final int r = Color.red(color);
			final int g = Color.green(color);
			final int b = Color.blue(color);
			rgb[0] = r;
			rgb[1] = g;
			rgb[2] = b;
			// Returns a new array, while rgb keeps the same values for later edits.
			return new int[]{r, g, b};
		}

		@Override
		protected void changeSeekbar(int tag, int progress) {
			rgb[tag] = progress;
			// Color.rgb gives an opaque color, so any alpha in the listener's color is replaced by
			// 0xFF.
			setColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
		}

		@Override
		protected GradientDrawable[] getGradients() {
			// These gradients do not depend on the current color, so changeColor only has to move
			// the bars.
			GradientDrawable draws[] = new GradientDrawable[3];
			// Opaque black is the shared left end of all three bars.
			int start = Color.BLACK;
			int end = 0xFFFF0000;
			GradientDrawable rDraw = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{start, end});
			draws[0] = rDraw;
			end = 0xFF00FF00;
			GradientDrawable gDraw = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{start, end});
			draws[1] = gDraw;
			end = 0xFF0000FF;
			GradientDrawable bDraw = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{start, end});
			draws[2] = bDraw;
			return draws;
		}

		@Override
		public void changeColor() {
			super.changeColor();
			int[] values = getProgressValues();
			// Progress set here arrives with fromUser false, so it is not sent back as a color.
			topBar.setProgress(values[0]);
			centerBar.setProgress(values[1]);
			bottomBar.setProgress(values[2]);
		}

		@Override
		public void onFocusChange(View label, boolean hasFocus) {
			// Same flow as the HSV version, except the typed value is stored directly as a 0 to
			// 255 channel.
			if (!hasFocus) {
				int value = 0;
				if (((EditText) label).getText().toString().length() > 0) {
					value = Integer.valueOf(((EditText) label).getText().toString());
				}

				if (label == topEdit) {
					rgb[0] = value;
				} else if (label == centerEdit) {
					rgb[1] = value;
				} else if (label == bottomEdit) {
					rgb[2] = value;

					// 入力状態となっているソフトキーボードを隠して、何もフォーカスしていない状態にする。
					getActivity().findViewById(R.id.textView1).requestFocus();
					InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(label.getWindowToken(), 0);
				}
				setColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
				changeColor();
			}
		}
	}
}
