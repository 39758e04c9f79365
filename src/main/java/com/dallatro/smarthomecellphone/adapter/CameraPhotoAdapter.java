/*
 * Shows image files as a grid of square thumbnails, each a third of the screen width, decoding the
 * files off the main thread. getView binds or reuses an ImageView, records which view belongs to
 * which position, and starts a LoadPhotoTask for a path unless that path is already loading. The
 * task decodes a subsampled bitmap and stores it in the activity's shared cache by path. On the
 * main thread it then puts the bitmap into the view registered for its position and clears the
 * path's loading mark.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dallatro.smarthomecellphone.activity.CameraPhotoActivity;
import com.dallatro.smarthomecellphone.unit.ScreenUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class CameraPhotoAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> paths;
    private int itemSize;
    private HashMap<Integer, ImageView> imageViews;
    private ArrayList<String> loadingPaths;
    private ImageView firstImageView;

    public CameraPhotoAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
        imageViews = new HashMap<Integer, ImageView>();
        // For example, a 1080 px wide screen gives 360 px square cells.
        itemSize = ScreenUtil.getScreenWidth(context) / 3;
        loadingPaths = new ArrayList<String>();
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            imageView = (ImageView) convertView;
        }
        // Keeps only the first view bound for each position. A recycled view is dropped from the
        // position it was registered under before.
        if (imageViews.get(position) != imageView) {
            imageViews.values().remove(imageView);
        }
        if (!imageViews.containsKey(position)) {
            imageViews.put(position, imageView);
        }
        // loadingPaths stops duplicate decodes of the same path while one is running. The mark is
        // removed once the result is shown, so a later bind can decode again.
        if (!loadingPaths.contains(paths.get(position))) {
            loadingPaths.add(paths.get(position));
            new LoadPhotoTask().execute(position);
        }
        // If position 0 is bound to another view besides the registered one, that view is
        // remembered so the first photo is painted into both.
        if (position == 0) {
            if (imageViews.get(0) != imageView) {
                firstImageView = imageView;
            }
        }
        return imageView;
    }

    /**
     * Returns null when the file cannot be opened or memory runs out while decoding.
     */
    private Bitmap loadBitmap(String filePath) {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return bitmap;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inInputShareable = false;
        // Subsampling keeps the decoded bitmap much smaller than the full photo, which is enough
        // for a thumbnail cell.
        options.inSampleSize = 5;
        try {
            bitmap = BitmapFactory.decodeStream(fis, null, options);
        } catch (OutOfMemoryError e) {

        }

        return bitmap;
    }

    class LoadPhotoTask extends AsyncTask<Integer, Integer, Bitmap> {
        /**
         * Set in doInBackground so the result can be matched to its grid slot in onPostExecute.
         */
        int position;

        @Override
        protected Bitmap doInBackground(Integer... params) {
            position = params[0];
            Bitmap bitmap = loadBitmap(paths.get(position));
            // The cache entry is written even when decoding gave null.
            CameraPhotoActivity.bitmapCache.put(paths.get(position), bitmap);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }

        protected void showBitmap(Bitmap result) {
            if (result != null && imageViews.containsKey(position)) {
                Log.v("CameraPhotoActivity", position + "");
                Log.v("CameraPhotoActivity", paths.get(position));
                imageViews.get(position).setImageBitmap(result);
                if (position == 0 && firstImageView != null) {
                    firstImageView.setImageBitmap(result);
                }
            }
            loadingPaths.remove(paths.get(position));
            super.onPostExecute(result);
        }
    }
}
