/*
 * Keeps one android.graphics.Matrix that collects scale and translation steps and reads back its
 * X/Y translation and X scale.
 */
package jp.co.gartelor.takami.pixelartist;

import android.graphics.Matrix;

/*
 * 
 * Matrixの計算ようクラス
 * 
 */
public class MatrixSimlation {
	
	private Matrix mMatrix = new Matrix();
	
	/**
	 * Reused buffer filled by setValues; entries 2 and 5 hold the translation and entry 0 the X
	 * scale.
	 */
	private float[] values;
	
	public MatrixSimlation() {
		values = new float[9];
		mMatrix.getValues(values);
	}
	
	public void setFocusScale(float sx, float sy, float px, float py){
		mMatrix.postScale(sx, sy, px, py);
	}
	
	
	public void setScale(float sx, float sy) {
		mMatrix.postScale(sx, sy);
	}
	
	public void setTranslate(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
	}
	
	public void resetMatrix() {
		mMatrix.reset();
	}
	
	/**
	 * Replaces the matrix contents: it scales first, then translates, so the translation is not
	 * scaled.
	 */
	public void setData(float TransX, float TransY, float scale) {
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(TransX, TransY);
	}
	
	public float getX() {
		setValues();
		return values[2];
	}
	
	public float getY() {
		setValues();
		return values[5];
	}
	
	public float getScale() {
		setValues();
		return values[0];
	}
	
	public Matrix getMatrix() {
		return mMatrix;
	}
	
	private void setValues() {
		mMatrix.getValues(values);
	}
	
	

}
