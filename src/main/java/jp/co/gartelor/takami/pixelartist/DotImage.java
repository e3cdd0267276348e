/*
 * A pixel grid of colour ints with pixel access and a stack-based flood fill. setFillState stores
 * a seed point and new colour, and fillStart fills from it; targetColor is shared, first holding
 * the new colour and then, inside fillColor, the colour being replaced. getImg hands out the live
 * array while copy returns a clone.
 */
package jp.co.gartelor.takami.pixelartist;

import android.graphics.Point;

import java.util.Stack;

/**
 * Row-major pixel grid where index = y*width + x. An x outside the width throws, as a y outside
 * the height does.
 */
public class DotImage {

	private int[] array;
	private int width;
	private int height;
	private Point mPoint = new Point();
	Stack<Point> mStack = new Stack<Point>();
	int targetColor;


	public DotImage(int width, int height, int color){
		array = new int[width * height];

		this.width = width;
		this.height = height;

		for (int i = 0; i < height; i++) {
        	for (int j = 0; j < width; j++) {
            	array[(i * width) + j] = color;
        	}
		}

	}
	/**
	 * The grid is square with side colorArray.length, and colorArray[i][j] becomes the pixel at y
	 * = i, x = j, so each row needs at least that many entries.
	 */
	public DotImage(int[][] colorArray){
		width = colorArray.length;
		height = width;
		array = new int[width * width];

		for (int i = 0; i < height; i++) {
        	for (int j = 0; j < width; j++) {

            	array[width * i + j] = colorArray[i][j];

        	}
		}
	}
	public void setPixelColor(int x, int y, int color){
		if (x < 0 || x >= width) {
			throw new ArrayIndexOutOfBoundsException(x);
		}
		array[(width * y) + x] = color;
	}

	public void setImage(int[] array){
		if(array != null)
		this.array = array.clone();
	}

	public int getPixelColor(int x, int y){
		if (x < 0 || x >= width) {
			throw new ArrayIndexOutOfBoundsException(x);
		}
		return array[(width * y) + x];
	}

	public int[] getImg(){
		return array;
	}
	public void clearImg(int color){
		for(int i = 0; i  < array.length; i++){
			array[i] = color;
		}
	}
	public int[] copy(){
		return array.clone();
	}

	public void setFillState(int x, int y, int color){
		mPoint.set(x, y);
        targetColor = color;
	}
	public  void fillStart(){

		fillColor(mPoint.x, mPoint.y, targetColor);
	}

	private void fillColor(int x, int y, int color){

		 // Returning when the seed already has the new colour also keeps the fill from looping,
		 // since painted pixels would otherwise still match the target.
		 if (array[width * y + x] == color)
	            return;
		 targetColor = array[width * y + x];
		 mStack.push(new Point(x, y));

		while (!mStack.isEmpty()) {
		        Point p = mStack.pop();

		       // Pixels are painted as they are popped, and one pushed twice is just repainted; a
		       // row [A, A, B] filled from x 0 with C ends as [C, C, B].
		       fillPixel(p.x, p.y, color);
		}
	}
	private void fillPixel(int x, int y, int color){
		array[width * y + x] = color;


		//左
		if (x > 0) {
			if (array[width * y + x - 1] == targetColor)
				mStack.push(new Point(x - 1, y));
        }
		//右
		if (x < width - 1) {
			if (array[width * y + x + 1] == targetColor)
				mStack.push(new Point(x + 1, y));
        }
		//上
		if (y > 0) {
			if(array[width * (y - 1) + x] == targetColor)
				mStack.push(new Point(x, y - 1));
        }
		//下
		if (y < height - 1) {
			if(array[width * (y + 1) + x] == targetColor)
				mStack.push(new Point(x, y + 1));
		}

	}
	public class Pixel {
		int x;
		int y;
		int color;
		public Pixel(int x, int y, int color){
			this.x = x;
			this.y = y;
			this.color = color;
		}
		public Pixel copy(){

		    return new Pixel(this.x, this.y, this.color);
		}
	}

}
