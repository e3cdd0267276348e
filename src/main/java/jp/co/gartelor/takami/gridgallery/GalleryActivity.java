package jp.co.gartelor.takami.gridgallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * Shows the thumbnails of the library folder named by the "dbDir" extra in a grid. A tap returns
 * the path of that drawing's data file as "filePath" and finishes; Back returns no result.
 */
public class GalleryActivity extends Activity {

	private File[] thumbs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thumbs = new File(getIntent().getStringExtra("dbDir")).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(GalleryUtils.THUMB_EXT);
			}
		});
		if (thumbs == null) {
			thumbs = new File[0];
		}
		Arrays.sort(thumbs);

		GridView grid = new GridView(this);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setColumnWidth((int) (96 * getResources().getDisplayMetrics().density));
		grid.setAdapter(new ThumbAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String thumb = thumbs[position].getPath();
				Intent intent = new Intent();
				intent.putExtra("filePath", thumb.substring(0, thumb.length()
						- GalleryUtils.THUMB_EXT.length()) + GalleryUtils.DATA_EXT);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		setContentView(grid);
	}

	private class ThumbAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return thumbs.length;
		}

		@Override
		public Object getItem(int position) {
			return thumbs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = (ImageView) convertView;
			if (view == null) {
				view = new ImageView(GalleryActivity.this);
				int size = (int) (96 * getResources().getDisplayMetrics().density);
				view.setLayoutParams(new GridView.LayoutParams(size, size));
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			view.setImageBitmap(BitmapFactory.decodeFile(thumbs[position].getPath()));
			return view;
		}
	}
}
