/*
 * Static helpers map between file paths and MediaStore rows through a ContentResolver: fromFile
 * and getFilePath translate in each direction, deleteContent removes the image rows and file for a
 * path, showUriContent logs a match, and contentConnect asks the media scanner to index a path.
 * Each method that queries closes its cursor before returning.
 */
package jp.co.gartelor.takami.mytakamilibs.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public class UriUtis {
	private UriUtis(){

	}
	/**
	 * Returns the content Uri of the external image whose DATA is filePath, built from its _ID,
	 * or null when there is none.
	 */
	static public Uri fromFile(Context context, String filePath){
		Uri uri = null;
		ContentResolver cr = context.getContentResolver();
		String [] columns ={MediaStore.Images.Media._ID};
		Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
				MediaStore.Images.Media.DATA + " = ?", new String[]{filePath}, null);
		if(c.moveToFirst()){
			uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					c.getString(c.getColumnIndex(MediaStore.Images.Media._ID)));
		}
		c.close();
		return uri;
	}
	/**
	 * Reads the DATA column of the first row the given content Uri returns; the break means the
	 * loop body runs at most once, so it acts as an if, and null comes back when the query has no
	 * rows.
	 */
	static public String getFilePath(Context context ,Uri uri){
		String filePath = null;
		ContentResolver cr = context.getContentResolver();
		String [] columns ={MediaStore.MediaColumns.DATA};
		Cursor c = cr.query(uri, columns,null, null, null);
		while(c.moveToFirst()){
			filePath = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
			break;
		}
		c.close();


		return filePath;
	}

	/**
	 * Hands the single path to the media scanner with no MIME type and no completion callback, so
	 * the call returns before scanning ends.
	 */
	static public void contentConnect(Context context, String path ){
		MediaScannerConnection.scanFile(context, new String[]{path},
				null, null);
	}

	/**
	 * Looks the path up in the internal, not the external, image table and logs its DATA under the
	 * tag TAG only when a row matches.
	 */
	static public void showUriContent(Context context, String path){
		ContentResolver cr = context.getContentResolver();
	    Cursor c = cr.query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DATA + " = ?",
                new String[]{path}, null);
	    if (c.moveToFirst()) {
	        Log.d("TAG", c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA)));
	    }
	    c.close();
	}

	/**
	 * Deletes every external image row whose DATA equals filename, building each row's URI from
	 * its _ID, and the file itself.
	 */
	static public void deleteContent(String filename,Context context){
		  String where = MediaStore.Images.Media.DATA + " = ?";
		  String[] selectValue = new String[] {filename};

		  ContentResolver cr = context.getContentResolver();
		  Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, where, selectValue,
		                                                          null);

		  boolean hasRow = c.moveToFirst();

		  while (hasRow) {
		    String uri =
		            MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));

		    cr.delete(Uri.parse(uri), null, null);
		    new File(filename).delete();
		    hasRow = c.moveToNext();
		  }
		  c.close();
	}
}
