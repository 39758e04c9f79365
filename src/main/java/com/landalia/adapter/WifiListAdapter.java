/*
 * Lists Wi-Fi networks from parallel arrays that updateData swaps in. Each row shows the SSID, a
 * check mark on the selected index, a signal icon for level 0 to 4, and a type icon unless the
 * type is 0. Tapping a row opens a non-cancelable warning dialog. On confirm, that row's type and
 * SSID go to the WifiChangeListener. No rows render until updateData sets count.
 */
package com.landalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.res.R;
import com.landalia.contact.WifiChangeListener;
import com.landalia.widget.LoadingDialog;

public class WifiListAdapter extends BaseAdapter {

	/**
	 * Row that shows the choose mark. A value outside 0 to count-1 marks no row.
	 */
	int selectedIndex;
	/**
	 * Number of rows drawn. wifiTypes and signalLevels are indexed without checks, so each needs
	 * at least count entries.
	 */
	int count;
	String[] ssids;
	int[] signalLevels;
	int[] wifiTypes;

	Context context;
	
	WifiChangeListener changeListener;

	public WifiListAdapter(Context context,WifiChangeListener listener) {
		this.context = context;
		// Starting at zero keeps getView from reading the arrays before updateData has set them.
		count = 0;
		changeListener = listener;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int location) {
		// Rows are built straight from the arrays, so no item object or id is provided.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_wifi_item, null);
		}
		TextView nameView = (TextView) convertView.findViewById(R.id.name);
		ImageView chooseImageView = (ImageView) convertView
				.findViewById(R.id.choose_img);
		ImageView wifiStrengthView = (ImageView) convertView
				.findViewById(R.id.wifi_strength);
		ImageView wifiTypeView = (ImageView) convertView
				.findViewById(R.id.wifi_type);
		
		// Type 0 hides the type icon. Any other value shows it.
		if (wifiTypes[position] == 0) {
			wifiTypeView.setVisibility(View.GONE);
		} else {
			wifiTypeView.setVisibility(View.VISIBLE);
		}
		// If ssids is null or shorter than count, the catch leaves the name blank instead of
		// failing the row.
		try {
			nameView.setText(ssids[position]);
		} catch (Exception e) {
			nameView.setText("");
		}
		if (position == selectedIndex) {
			chooseImageView.setVisibility(View.VISIBLE);
		} else {
			chooseImageView.setVisibility(View.GONE);
		}
		// Levels 0 to 4 map to ic_strength1 to ic_strength5; for example, level 2 shows
		// ic_strength3. Any other level matches no case and keeps whatever icon the recycled view
		// last had.
		switch (signalLevels[position]) {
		case 0:
			wifiStrengthView.setImageResource(R.drawable.ic_strength1);
			break;
		case 1:
			wifiStrengthView.setImageResource(R.drawable.ic_strength2);
			break;
		case 2:
			wifiStrengthView.setImageResource(R.drawable.ic_strength3);
			break;
		case 3:
			wifiStrengthView.setImageResource(R.drawable.ic_strength4);
			break;
		case 4:
			wifiStrengthView.setImageResource(R.drawable.ic_strength5);
			break;
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final LoadingDialog warningDialog = new LoadingDialog(context,
						context.getResources().getString(R.string.warning),
						context.getResources().getString(R.string.modify_net_warning),
						context.getResources().getString(R.string.change),
						context.getResources().getString(R.string.cancel));
				warningDialog.setOnConfirmClickListener(new LoadingDialog.ClickListener() {

					@Override
					public void onClick() {
						// The arrays are read when the user confirms, not when the row was bound.
						// If updateData ran in between, the values come from the new arrays at the
						// same position.
						changeListener.onWifiChange(wifiTypes[position], ssids[position]);
					}
				});
				warningDialog.show();
				// Made non-cancelable after show, so back presses and outside taps can't dismiss
				// the warning.
				warningDialog.setCancelable(false);
				
			}
		});
		return convertView;
	}
	
	/**
	 * Stores the arrays as given and redraws. The caller must keep count, the arrays and
	 * selectedIndex consistent with one another.
	 */
	public void updateData(int selectedIndex,int count,int[] wifiTypes,
			int[] signalLevels,String[] ssids){
		this.selectedIndex = selectedIndex;
		this.count = count;
		this.wifiTypes = wifiTypes;
		this.signalLevels = signalLevels;
		this.ssids = ssids;
		notifyDataSetChanged();
	}
}
