/*
 * Draws one cell per CameraModel and binds the cell's views to that camera, so pictures that
 * arrive later land in the right cell. getView reuses rows: it unhooks the camera a recycled row
 * last showed, then hooks the new camera and shows either its last bitmap or the placeholder icon
 * with the spinner.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.CameraModel;

import java.util.ArrayList;

/**
 * Grid of the gateway's cameras (CameraFragment). Each cell binds its image view and progress bar
 * to the camera, so the snapshot threads show their pictures there; until the first picture the
 * progress bar stays visible.
 */
public class CameraGridAdapter extends BaseAdapter {
	private Context context;
	public ArrayList<CameraModel> items;

	public CameraGridAdapter(Context context, ArrayList<CameraModel> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Swaps in the caller's list reference and redraws, so later changes to that list show on the
	 * next redraw.
	 */
	public void setItems(ArrayList<CameraModel> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Empties the current list in place without notifying, so cells on screen stay until the next
	 * redraw. A null list is left alone.
	 */
	public void clearItems() {
		if (items != null) {
			items.clear();
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_camera_grid_item, parent, false);
		}
		CameraModel camera = items.get(position);
		// A recycled row still carries the camera it last showed in its tag. Clearing that
		// camera's views stops its later pictures from drawing over a cell that now shows another
		// camera.
		Object previous = convertView.getTag();
		if (previous instanceof CameraModel && previous != camera) {
			((CameraModel) previous).setImageView(null);
			((CameraModel) previous).setProgressBar(null);
		}
		convertView.setTag(camera);
		ImageView snapshot = (ImageView) convertView.findViewById(R.id.img_camera);
		ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
		TextView nameView = (TextView) convertView.findViewById(R.id.tv_camera_name);
		nameView.setText(camera.getName());
		camera.setImageView(snapshot);
		camera.setProgressBar(progressBar);
		// Until sendBitmap has run once, the cell shows the desk-camera icon and a visible
		// spinner. After that, the kept bitmap is shown at once with no spinner.
		if (camera.isPlaceholderShown()) {
			snapshot.setImageResource(R.drawable.icon_desk_camera);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			snapshot.setImageBitmap(camera.getBitmap());
			progressBar.setVisibility(View.GONE);
		}
		return convertView;
	}
}
