/*
 * Fills a wheel with consecutive integers from minValue to maxValue inclusive, with index 0
 * showing minValue.
 */
package com.landalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landalia.wheel.widget.WheelAdapter;
import com.main.app.R;

public class DateWheelAdapter extends WheelAdapter {

	int minValue;
	int maxValue;
	Context context;
	public DateWheelAdapter(Context context, int minVal, int maxVal){
		this.context = context;
		minValue = minVal;
		maxValue = maxVal;
	}
	@Override
	public int getItemsCount() {
		// Inclusive range: min 1 and max 12 give 12 items, indices 0 to 11 showing 1 to 12. maxVal
		// below minVal gives zero or a negative count.
		return maxValue - minValue +1;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.list_wheel_date_item, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.text);
		text.setText(String.valueOf(minValue+index));
		return convertView;
	}

}
