/*
 * Shows the hosts of one merged group that arrive in the launching Intent. Tapping a row opens
 * that host's detail screen, and long-pressing one asks for the admin password and sends a
 * "delAssHost" command to remove that host. onCreate builds the title bar, then loads the list,
 * then binds the views, so hosts is set before initViews reads its first entry. The delete reply
 * comes back to the handler as what 678; on status 1 it removes the row at selectedPosition from
 * the hosts list that the adapter reads directly.
 */
package com.dallatro.smarthomecellphone.set;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.AdminAuthorizeDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.model.GatewayInfo;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.Callbacks;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.landalia.utils.AppLogger;

import java.util.ArrayList;

import org.json.JSONObject;

public class HostDetailListActivity extends BaseActivity {

	private HostDetailAdapter adapter;
	private ListView listView;
	private TextView groupNameView;

	private ArrayList<GatewayInfo> hosts;

	/**
	 * Row index of the pending delete. It is set only after a nonempty password is entered, and
	 * the handler reads it when the 678 reply arrives.
	 */
	private int selectedPosition;
	private String currentDevId;
	private int currentGroupId;

	/**
	 * The caller's bundle must hold the group's host list under "mMergedGroup", the key
	 * loadIntentData reads.
	 */
	public static void start(Context context, Bundle bundle) {
		Intent intent = new Intent(context, HostDetailListActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatusBarUtil.inflateWithStatusBar(this,
				R.layout.activity_host_merge_detail_list);

		initTitleBar();
		// Must run before initViews, which calls hosts.get(0); an empty list would throw
		// IndexOutOfBoundsException there.
		loadIntentData();
		initViews();

	}

	private void initViews() {

		groupNameView = (TextView) findViewById(R.id.tv_host_group_name);
		// The header takes the group name from the first host, since every host in the list comes
		// from one group.
		groupNameView.setText(hosts.get(0).getGroupName());

		listView = (ListView) findViewById(R.id.listview_host_merge_detail);

		adapter = new HostDetailAdapter(this);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(itemClickListener);

		listView.setOnItemLongClickListener(itemLongClickListener);

		// currentGroupId and currentDevId come from the stored login info; here they are only
		// logged.
		FloorInfo lastLoginInfo = AppPreferences.getLastLoginInfo(this);
		currentGroupId = lastLoginInfo.getGid();
		currentDevId = lastLoginInfo.getDevid();
		
		AppLogger.debug("HostDetailListActivity", "currentLogonHostGId = "+currentGroupId);

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Bundle bundle = new Bundle();
			// Passes the tapped host under "singleHostDetail", the key HostDetailSingleActivity
			// reads.
			bundle.putSerializable("singleHostDetail", hosts.get(position));
			HostDetailSingleActivity.start(HostDetailListActivity.this, bundle);
		}
	};

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			confirmDelete(position);

			// Returning true consumes the long press, so the item click listener does not also
			// fire for it.
			return true;
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// The loading dialog is dismissed for every message before what is checked.
			loadingDialog.dismissDialog();
			switch (msg.what) {
			case 678: {

				AppLogger.debug("HostDetailListActivity", msg.obj.toString());

				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());

					// A missing status stays 0, so only an explicit status of 1 removes the row.
					int status = 0;

					if (!jsonObject.isNull("status")) {
						status = jsonObject.getInt("status");
					}

					if (status == 1) {// 删除成功
						// Removes by the index stored when the password was entered, then redraws
						// the list. The server's msg below is shown on success and on failure
						// alike.
						hosts.remove(selectedPosition);
						adapter.notifyDataSetChanged();

					}

					String str = "";
					if (!jsonObject.isNull("msg")) {

						str = jsonObject.getString("msg");
						ToastUtil.showLong(HostDetailListActivity.this, str);

					}

				} catch (Exception e) {
					// A reply that is not valid JSON is printed and dropped, and the list stays as
					// it was.
					e.printStackTrace();
				}
			}
				break;
			default:
				break;
			}
		}
	};

	private void confirmDelete(final int position) {

		AdminAuthorizeDialog auDialog = new AdminAuthorizeDialog(
				HostDetailListActivity.this);
		auDialog.setDialogTitle(getString(R.string.host_delete_merger))
				.setTip(getString(R.string.please_enter_password))
				.setSecure(true)
				.setInputListener(new Callbacks.StringCallback() {

					@Override
					public void onResult(String result) {
						// A cancelled or empty input sends nothing and leaves selectedPosition
						// unchanged.
						if (result == null || result.equals("")) {
							return;
						}
						selectedPosition = position;

						// The host's homeId is sent as devId.
						deleteHost(hosts.get(position).getHomeId(), result);
					}
				});

		auDialog.show();
	}

	/**
	 * 删除合并组中的主机，需要管理员密码
	 * 
	 * @param hostId
	 * @param password
	 */
	private void deleteHost(String hostId, final String password) {

		Message message = handler.obtainMessage();
		message.what = 678;
		// For example, homeId "A1" and password "pw" give "delAssHost?devId=A1&psw=pw".
		String cmd = String.format("delAssHost?devId=%s&psw=%s", hostId,
				password);

		// The handler's case 678 expects the server reply text in msg.obj.
		sendDatatoServer(cmd, message);
	}

	private void initTitleBar() {
		ActionBar ab = new ActionBar(this);
		ab.setCancelButton(getString(R.string.back), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ab.setTitle(getString(R.string.host_detail));

		ab.setSaveButton("", null);
	}

	/**
	 * Rows mirror the activity's hosts list by position, and each item id is simply the position.
	 */
	class HostDetailAdapter extends BaseAdapter {

		private Context context;

		public HostDetailAdapter(Context c) {
			context = c;
		}

		@Override
		public int getCount() {
			return hosts.size();
		}

		@Override
		public Object getItem(int position) {
			return hosts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HostDetailViewHolder hvh;
			// A new row inflates the layout once and caches its child views in the tag. A recycled
			// row gets the holder back from the tag.
			if (convertView == null) {

				hvh = new HostDetailViewHolder();

				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_host_merge_detail_list, null);

				hvh.picView = (ImageView) convertView
						.findViewById(R.id.iv_host_pic);

				hvh.nameView = (TextView) convertView
						.findViewById(R.id.tv_host_name);

				hvh.typeView = (TextView) convertView
						.findViewById(R.id.tv_host_type);
				hvh.ipView = (TextView) convertView
						.findViewById(R.id.tv_host_ip);

				hvh.versionView = (TextView) convertView
						.findViewById(R.id.tv_host_version);

				hvh.onlineView = (TextView) convertView
						.findViewById(R.id.tv_host_online_person);

				convertView.setTag(hvh);
			} else {
				hvh = (HostDetailViewHolder) convertView.getTag();
			}

			hvh.picView.setImageResource(R.drawable.icon_host);
			hvh.nameView.setText(hosts.get(position).getGatewayName());

			hvh.typeView.setText(hosts.get(position).getHostModel());

			hvh.ipView.setText(hosts.get(position).getGatewayIp());

			hvh.versionView
					.setText(hosts.get(position).getHostVersion());

			// The count is followed by the person_count string; for example, 3 gives "3" followed
			// by that text.
			hvh.onlineView.setText(hosts.get(position).getOnLinePerson()
					+ context.getString(R.string.person_count));
			return convertView;

		}
	}

	class HostDetailViewHolder {
		ImageView picView;
		TextView nameView;
		TextView typeView;
		TextView ipView;
		TextView versionView;
		TextView onlineView;
	}

	private void loadIntentData() {

		Intent intent = this.getIntent();

		if (intent != null) {

			Bundle bundle = intent.getExtras();
			hosts = (ArrayList<GatewayInfo>) bundle
					.getSerializable("mMergedGroup");
			// Logs each received host; this expects the "mMergedGroup" extra to be present.
			for (int i = 0; i < hosts.size(); i++) {
				Log.v("HostDetailListActivity", hosts.get(i).toString());
			}
		} else {
			// With no Intent the list is empty, and initViews would then fail on hosts.get(0).
			hosts = new ArrayList<GatewayInfo>();
		}

	}
}
