package jp.co.gartelor.takami.gridgallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The library is a folder under external storage holding each drawing as a pair: NAME.txt with
 * its data and NAME.png with its thumbnail.
 */
public class GalleryUtils {

	public static final String DATA_EXT = ".txt";
	public static final String THUMB_EXT = ".png";

	private GalleryUtils() {

	}

	/**
	 * Writes data and thumbnail into the folder named by the string resource dirId (a path under
	 * external storage), making it when needed. Answers whether both files were written.
	 */
	public static boolean saveLibrary(Context context, int dirId, String data, Bitmap bmp) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		File dir = new File(Environment.getExternalStorageDirectory() + context.getString(dirId));
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		String name = String.valueOf(System.currentTimeMillis());
		while (new File(dir, name + DATA_EXT).exists()) {
			name = String.valueOf(Long.parseLong(name) + 1);
		}
		try {
			FileWriter writer = new FileWriter(new File(dir, name + DATA_EXT));
			writer.write(data);
			writer.close();
			FileOutputStream out = new FileOutputStream(new File(dir, name + THUMB_EXT));
			boolean written = bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return written;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
