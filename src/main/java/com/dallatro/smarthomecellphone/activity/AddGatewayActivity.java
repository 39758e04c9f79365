/*
 * Shows the gateways found by a search, received as a serializable intent extra, in a list backed
 * by GatewayAdapter. A tap opens GatewayAddAct for that gateway and hands it the adapter first. A
 * long press opens an action sheet that either shows a detail dialog or, for a grouped gateway,
 * opens HostGroupLoginDetail. The list and the activity context are static, so removeGateway can
 * prune the list from elsewhere. onResume refreshes the adapter so such removals appear when the
 * user comes back. On creation the activity also registers itself in
 * GatewayLoginDialog.openActivities.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.GatewayAdapter;
import com.dallatro.smarthomecellphone.dialog.ActionSheet;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.dialog.GatewayAddAct;
import com.dallatro.smarthomecellphone.dialog.GatewayLoginDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.GatewayInfo;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

public class AddGatewayActivity extends BaseActivity {
	private ListView gatewayListView;
	private GatewayAdapter adapter;
	/**
	 * Replaced in onCreate by the intent extra, so the adapter, both click handlers and
	 * removeGateway all work on the same list instance.
	 */
	public static ArrayList<GatewayInfo> gatewayList = new ArrayList<GatewayInfo>();
	/**
	 * Set in onCreate and used by the dialogs and intents; because it is static, it refers to the
	 * most recently created instance.
	 */
	private static Context activityContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_add_gateway);
		// 自定义标题栏
		new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(getString(R.string.back),getString(R.string.add_gateway));
		AddGatewayActivity.activityContext = this;
		GatewayLoginDialog.openActivities.add(this);
		gatewayList = (ArrayList<GatewayInfo>) this.getIntent().getSerializableExtra("newsearchedGateways");
		gatewayListView = (ListView) findViewById(R.id.lsv_add_gateway);
		adapter = new GatewayAdapter(this, gatewayList);
		gatewayListView.setOnItemClickListener(itemClickListener);
		gatewayListView.setAdapter(adapter);
		gatewayListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
										   int position, long arg3) {
				showGatewayMenu(position);
				// Returning true consumes the long press, so the ordinary item click does not fire
				// as well.
				return true;
			}
		});
	}

	private void showGatewayMenu(final int position) {
		new ActionSheet(activityContext).create()
				.setCanceledOnTouchOutside(true)
				.addItem(getString(R.string.host_see_detail),
						ActionSheet.ActionSheetColor.Gray,
						new ActionSheet.SheetClickListener() {
							@Override
							public void onClick(int which) {
								// An entry with no group device id is a single gateway and gets
								// the plain detail dialog. A grouped entry goes to the group login
								// screen with loginModel 1.
								if (gatewayList.get(position) == null
										|| gatewayList.get(position).getGroupDevId() == null) {
									showGatewayDetail(gatewayList.get(position));
								} else {
									if (position < gatewayList.size()) {
										GatewayInfo groupItem = gatewayList
												.get(position);
										Logger.logInfo("groupItem:", groupItem.toString());
										Intent intent = new Intent(activityContext,
												HostGroupLoginDetail.class);
										intent.putExtra("group", groupItem);
										intent.putExtra("loginModel", 1);
										activityContext.startActivity(intent);
									}
								}
							}
						}).show();
	}

	private void showGatewayDetail(GatewayInfo gateway) {

		// Builds one CRLF-separated line per field, in the order HomeID, type, version, IP, with
		// labels taken from string resources.
		String gwDetail = "HomeID：" + gateway.getDevId() + "\r\n"
				+ getString(R.string.type) + "："
				+ gateway.getHostModel() + "\r\n"
				+ getString(R.string.version) + "："
				+ gateway.getHostVersion() + "\r\n"
				+ "IP:" + gateway.getGatewayIp();

		new CustomAlertDialog(activityContext).createView()
				.setTitle(getString(R.string.host_detail))
				.setMessage(gwDetail)
				.setPositiveButton(getString(R.string.btn_close), null).show();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			GatewayInfo gateway = gatewayList.get(position);
			Intent intent = new Intent(activityContext, GatewayAddAct.class);
			intent.putExtra("item", gateway);
			// The adapter is handed to GatewayAddAct before that screen starts, so it is in place
			// by the time the new screen runs.
			GatewayAddAct.setPendingCallback(adapter);
			activityContext.startActivity(intent);
		}

	};

	protected void onResume() {
		super.onResume();
		// Redraws the list so that gateways removed through removeGateway while another screen was
		// on top disappear.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Matches entries by home id; an entry whose home id is null never matches.
	 */
	public static void removeGateway(GatewayInfo item) {
		for (int i = 0; i < gatewayList.size(); i++) {
			GatewayInfo gateway = gatewayList.get(i);
			if (gateway.getHomeId() != null
					&& gateway.getHomeId().equals(item.getHomeId())) {
				gatewayList.remove(gateway);
				Logger.logInfo("移除:", item.getGatewayName());
			}
		}
	}
}
