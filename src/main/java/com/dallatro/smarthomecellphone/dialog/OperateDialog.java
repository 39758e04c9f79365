/*
 * Builds a list of labelled operations: callers chain addOperate before showing, and onCreate
 * feeds the collected labels to OperateAdapter, which binds each row's click to the listener added
 * with it. Rows get a rounded top, plain middle or rounded bottom background according to their
 * place in the list.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

import java.util.ArrayList;

/**
 * 设备操作选择的对话框
 * 
 * 
 */
public class OperateDialog extends Dialog {

	private Context context;
	private ArrayList<String> labels;
	private ArrayList<View.OnClickListener> listeners;
	private ListView operateList;

	public OperateDialog(Context context) {
		super(context, R.style.dialog2);
		this.context = context;
		labels = new ArrayList<String>();
		listeners = new ArrayList<View.OnClickListener>();
	}

	/**
	 * labels and listeners are parallel lists kept at equal length, so position i pairs the i-th
	 * label with the i-th listener.
	 */
	public OperateDialog addOperate(String labels, View.OnClickListener listener) {
		this.labels.add(labels);
		this.listeners.add(listener);
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose_operate);
		operateList = (ListView) findViewById(R.id.operateListview);
		operateList.setAdapter(new OperateAdapter());
	}

	class OperateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return labels.size();
		}

		@Override
		public Object getItem(int position) {
			return labels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated each time rather than reusing convertView.
			convertView = View.inflate(context, R.layout.item_choose_operate, null);
			TextView tv = (TextView) convertView.findViewById(R.id.operate_item);
			// With three operations, positions 0, 1 and 2 get the top, middle and bottom
			// backgrounds.
			if (position == 0) {
				tv.setBackgroundResource(R.drawable.selector_circle_dialog_topitem);
			} else if (position > 0 && position < labels.size() - 1) {
				tv.setBackgroundResource(R.drawable.selector_listview_item);
			} else {
				tv.setBackgroundResource(R.drawable.selector_circle_dialog_bottomitem);
			}

			// A single operation is both the first and the last row, so the one-item background
			// overrides the top one chosen above.
			if (labels.size() == 1) {
				tv.setBackgroundResource(R.drawable.selector_circle_dialog_oneitem);
			}

			// The tag lets a shared listener read which row was tapped.
			tv.setTag(position);
			tv.setText(labels.get(position));
			tv.setOnClickListener(listeners.get(position));
			return convertView;
		}

	}

}
