/*
 * Contract through which picker fragments read and report the colour being edited.
 */
package jp.co.gartelor.takami.colorpicker;

public interface ColorPickerListener {

	public void sendColor(int selectColor);


	public int getSelectColor();


	public int getOldColor();


	public float[] getHsvColor();
}
