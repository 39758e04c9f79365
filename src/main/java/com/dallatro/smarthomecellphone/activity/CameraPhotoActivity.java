/*
 * Lists the PNG files in the "boke/camera" folder on external storage in a grid and opens a tapped
 * one in an external image viewer. The path list is rebuilt on every onResume, so photos added
 * elsewhere appear on return; the adapter is created once and later given the new paths.
 * bitmapCache is a static map keyed by file path, replaced in onCreate, and onScroll removes
 * entries for rows outside the visible range.
 */
package com.dallatro.smarthomecellphone.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.CameraPhotoAdapter;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 摄像头相册Activity
 */
public class CameraPhotoActivity extends Activity implements AbsListView.OnScrollListener {

	/** 照片GridView */
	private GridView photoGrid;

	/** 显示数据的适配器 */
	private CameraPhotoAdapter photoAdapter;

	/** 图片路径数据 */
	private ArrayList<String> photoPaths;

	/** 图片缓存 */
	public static HashMap<String, Bitmap> bitmapCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_camera_photos);
		new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(getResources().getString(R.string.cancel),
				getResources().getString(R.string.photo_manager));
		photoGrid = (GridView) findViewById(R.id.gv_photos);

		// A new empty map replaces any earlier one each time the activity is created.
		bitmapCache = new HashMap<String, Bitmap>();
	}

	@Override
	protected void onResume() {
		// Null when the folder is missing or holds no files; the grid then keeps whatever it last
		// showed, while taps are ignored because photoPaths is null.
		photoPaths = loadPhotoPaths();
		if (photoPaths != null) {
			if (photoAdapter == null) {
				photoAdapter = new CameraPhotoAdapter(this, photoPaths);
				photoGrid.setAdapter(photoAdapter);
				photoGrid.setOnItemClickListener(createItemClickListener());
				photoGrid.setOnScrollListener(this);
			} else {
				photoAdapter.setPaths(photoPaths);
			}
		} else {
			Log.v("CameraPhotoActivity", "!exists");
		}
		super.onResume();
	}

	private AdapterView.OnItemClickListener createItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (photoPaths != null && photoPaths.size() > position) {
					File file = new File(photoPaths.get(position));
					if (file.exists()) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), "image/*");
						startActivity(intent);
					}
				}
			}
		};
	}

	/** 加载图片路径数据 */
	protected ArrayList<String> loadPhotoPaths() {
		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
		sb.append("/boke/camera/");
		File photoDir = new File(sb.toString());
		if (!photoDir.exists()) {
			Log.v("CameraPhotoActivity", "!exists");
			return null;
		}
		File[] files = photoDir.listFiles();
		if (files == null || files.length == 0) {
			return null;
		}

		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < files.length; i++) {
			String photoPath = files[i].getAbsolutePath();
			if (isPngFile(photoPath)) {
				paths.add(files[i].getAbsolutePath());
			}
		}

		return paths;
	}

	/**
	 * 是否是PNG文件
	 * 
	 * @param path
	 *            文件路径
	 * @return true-该文件是PNG格式的图片文件；false-该文件不是PNG格式的图片文件
	 */
	protected boolean isPngFile(String path) {
		// A case-sensitive suffix test without the dot: "a.PNG" is rejected, while "apng" passes.
		return path.endsWith("png");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 回收不可见区域的图片
		recycleRange(0, firstVisibleItem);
		recycleRange((visibleItemCount + firstVisibleItem), totalItemCount);
	}

	/**
	 * Covers start inclusive to end exclusive; indexes past the current path list are ignored.
	 */
	private void recycleRange(int start, int end) {
		for (int i = start; i < end; i++) {
			if (photoPaths != null && photoPaths.size() > i) {
				Bitmap bitmap = bitmapCache.get(photoPaths.get(i));
				if (bitmap != null) {
					// Only dropped from the cache, not recycled: a reused row may still show it
					// until its own photo loads.
					bitmapCache.remove(photoPaths.get(i));
				}
			}
		}
	}

}
