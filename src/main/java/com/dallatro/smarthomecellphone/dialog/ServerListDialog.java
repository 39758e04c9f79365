/*
 * Dialog that lists server names in a ListView, with a progress bar until results arrive. The
 * list, its backing ArrayList and the adapter are built in onCreate, so addItems and hideProgress
 * work only after the dialog has been created. setItemClickListener must be called before
 * creation, because onCreate attaches the listener only once.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dallatro.smarthomecellphone.R;

import java.util.ArrayList;

/**
 * @类名称： ServerListDialog
 * @类说明： 主要用于显示广播服务器地址
 */
public class ServerListDialog extends Dialog {

	private Context context;

	private ListView listView;

	/**
	 * The field is static, so it holds the adapter of the most recently created instance.
	 */
	private static ArrayAdapter<String> adapter;

	private ArrayList<String> items;

	private AdapterView.OnItemClickListener itemClickListener;
	private ProgressBar progressBar;

	public ServerListDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_broadcast_receive);
		listView = (ListView) findViewById(R.id.listview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		items = new ArrayList<String>();
		adapter = new ArrayAdapter<String>(context, R.layout.adapter_broadcase_server_list_item,
			R.id.tv_server_name, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Replaces the whole list with homeList; null or empty input leaves the current entries
	 * unchanged.
	 */
	public void addItems(ArrayList<String> homeList) {
		if (homeList == null || homeList.size() == 0)
			return;
		items.clear();
		items.addAll(homeList);
		System.out.println("homeName:" + items.size());
		adapter.notifyDataSetChanged();
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * desc:隐藏进度条
	 */
	public void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}
}
