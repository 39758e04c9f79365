/*
 * Finds hosts with DeviceSearcher and sorts them into merged groups, keyed by group id, and
 * unmerged hosts. Both kinds are shown in one pull-to-refresh grid under two header rows. All work
 * passes through the handler: what 12 clears the lists and starts a search, what 1 carries the
 * search result that parseHostList turns into the flat hosts list, and what 15 and 16 carry server
 * replies to the merge ("AddAssHost") and rename ("modGroupName") commands. Tapping an unmerged
 * host asks for its admin password and merges it, and tapping a group row opens
 * HostDetailListActivity with that group's hosts. Long-pressing a row whose groupDevId matches the
 * login's group allows a rename.
 */
package com.dallatro.smarthomecellphone.set;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.AdminAuthorizeDialog;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.dialog.ProgressTextDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.model.GatewayInfo;
import com.dallatro.smarthomecellphone.network.DeviceSearcher;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.Callbacks;
import com.dallatro.smarthomecellphone.unit.PullDownToRefreshGridView;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostMergeActivity extends BaseActivity {
	private PullDownToRefreshGridView listView;
	private HostMergeAdapter adapter;
	/**
	 * The flat list the grid shows. It holds the "merged" header (groupId 0, homeId "0") followed
	 * by one row per group, then the "unmerged" header (groupId 1, homeId "1") followed by each
	 * unmerged host.
	 */
	private ArrayList<GatewayInfo> hosts;
	/**
	 * Login info, which parseHostList uses to hide the host the app is logged into.
	 */
	private FloorInfo session;
	private ProgressTextDialog progressDialog;

	/**
	 * Maps a group id to its hosts; addToGroup keeps each homeId at most once per group.
	 */
	private HashMap<Integer, ArrayList<GatewayInfo>> groupedHosts;
	/**
	 * Hosts whose reported gid is -1.
	 */
	private ArrayList<GatewayInfo> unmergedHosts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatusBarUtil
				.inflateWithStatusBar(this, R.layout.activity_hostmerge);
		ActionBar ab = new ActionBar(this);
		ab.setSaveButton("", null);
		ab.setTitle(getString(R.string.host_merge));
		ab.setCancelButton(getString(R.string.back),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		listView = (PullDownToRefreshGridView) findViewById(R.id.hostlist);
		LinearLayout ll = (LinearLayout) findViewById(R.id.head);
		LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);

        ll.addView(listView.getView(), headParams);

		hosts = new ArrayList<GatewayInfo>();
		groupedHosts = new HashMap<Integer, ArrayList<GatewayInfo>>();
		unmergedHosts = new ArrayList<GatewayInfo>();
		listView.setonRefreshListener(refreshListener);
		adapter = new HostMergeAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);

		// 创建 session对象
		session = AppPreferences.getLastLoginInfo(this);

		// The first search runs at creation; the progress dialog shown below is dismissed when the
		// what 1 result arrives.
		handler.sendEmptyMessage(12);

		// 弹出 加载对话框
		progressDialog = new ProgressTextDialog(HostMergeActivity.this,
				getString(R.string.the_loading));
		progressDialog.show();
	}

	private PullDownToRefreshGridView.OnRefreshListener refreshListener = new PullDownToRefreshGridView.OnRefreshListener() {

		@Override
		public void onRefresh() {

			// onPreExecute clears hosts on the main thread. doInBackground only posts what 12,
			// whose case clears all three collections and restarts the search on the handler's
			// thread.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					hosts.clear();
				}

				@Override
				protected Void doInBackground(Void... params) {

					handler.sendEmptyMessage(12);

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

				}

			}.execute();

		}
	};

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// A position past the list is ignored, and returning false leaves the press
			// unconsumed.
			if (position >= hosts.size())
				return false;
			GatewayInfo host = hosts.get(position);

			// Only a row whose groupDevId equals the logged-in session's group dev id can be
			// renamed; any other row gets an alert, and a row without a groupDevId does nothing.
			String devid = AppPreferences.getLastLoginInfo(
					HostMergeActivity.this).getGroupDevid();
			String myDevId = host.getGroupDevId();
			if (myDevId == null) {
				return true;
			}

			if (!myDevId.equals(devid)) {
				CustomAlertDialog UpdateLodDialog = new CustomAlertDialog(
						HostMergeActivity.this)
						.createView();
				UpdateLodDialog.setTitle(getString(R.string.msg_alert_title))
						.setMessage(
								getString(R.string.merge_rename_disallow_subscription));
				UpdateLodDialog.show();
			} else {
				AdminAuthorizeDialog auDialog = new AdminAuthorizeDialog(
						HostMergeActivity.this);
				auDialog.setDialogTitle(getString(R.string.ele_op_rename))
						.setTip(getString(R.string.merge_rename))
						.setSecure(false)
						.setInputListener(new Callbacks.StringCallback() {

							@Override
							public void onResult(String result) {
								if (result == null || result.equals("")) {
									return;
								}

								// For example, the name "Home" gives "modGroupName?n=Home", and
								// the reply comes back as what 16.
								Message msg = handler.obtainMessage();
								msg.what = 16;
								String cmd = String
										.format("modGroupName?n=%s", result);
								sendDatatoServer(cmd, msg);
							}

						});
				auDialog.show();
			}
			return true;
		}

	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position >= hosts.size())
				return;

			final GatewayInfo host = hosts.get(position);
			Logger.logInfo("ifo:", host.toString());
			int gid = host.getGroupId();
			int language = AppPreferences.getLanguage(HostMergeActivity.this);
			String str;

			// Builds the prompt from the input text, the host name, the password_of_admin text and
			// the verification text. When the language setting is 1, a fixed English sentence
			// replaces it.
			str = getString(R.string.input)
					+ "%s"
					+ getString(R.string.password_of_admin)
					+ "%s";

			str = String.format(str, host.getGatewayName(),
					getString(R.string.verification));

			if (language == 1) {
				str = "Please enter the password for the administrator of\r"
						+ host.getGatewayName();
			}

			// gid -1 marks an unmerged host, which is merged after a password. gid 0 and 1 are the
			// two header rows and do nothing. Any other value is a group row whose id is a key of
			// groupedHosts.
			if (gid == -1) { // 待合并的主机
				AdminAuthorizeDialog auDialog = new AdminAuthorizeDialog(
						HostMergeActivity.this);
				auDialog.setDialogTitle(
						getString(R.string.setting_assist_host_merge)).setTip(
						str);
				auDialog.setSecure(true).setInputListener(
						new Callbacks.StringCallback() {

							@Override
							public void onResult(String result) {

								Message msg = handler.obtainMessage();
								msg.what = 15;
								String cmd = String
										.format("AddAssHost?devId=%s&psw=%s&ip=%s&port=%d",
												host.getHomeId(), result.trim()
														.toString(), host
														.getGatewayIp(), host
														.getGatewayPort());
								sendDatatoServer(cmd, msg);
							}

						});

				auDialog.show();
				return;
			} else if (gid == 1 || gid == 0) {
				return;
			} else { // 合并组
				// A group row's groupId is the map key it was built from, so get(gid) returns that
				// group's list.
				Logger.logInfo("group--1", "" + groupedHosts.get(gid).size());

				Bundle bundle = new Bundle();
				bundle.putSerializable("mMergedGroup", groupedHosts.get(gid));
				HostDetailListActivity.start(HostMergeActivity.this, bundle);
			}
		}
	};

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Every message dismisses the loading dialog first, including the internal what 12.
			loadingDialog.dismissDialog();

			switch (msg.what) {
			case 1:
				// Stops the pull-to-refresh animation and closes the initial progress dialog. A
				// null result leaves the lists as case 12 cleared them.
				listView.onRefreshComplete();

                Logger.logError("ReceiveData--", String.valueOf(msg.obj));

				progressDialog.dismiss();
				if (msg.obj != null) {
					parseHostList(msg.obj.toString());
					adapter.notifyDataSetChanged();
				}
				break;

			case 12:
				// All three collections are emptied before a search, so addHost, addToGroup and
				// containsHost only compare against the new results.
				hosts.clear();
				unmergedHosts.clear();
				groupedHosts.clear();

				DeviceSearcher.startSearch(HostMergeActivity.this, handler);

				break;

			case 15:
				// 合并
				try {

					JSONObject jsonObject = new JSONObject(msg.obj.toString());

					int status = 0;
					String str = "";

					if (!jsonObject.isNull("status")) {
						status = jsonObject.getInt("status");
					}

					if (!jsonObject.isNull("msg")) {
						str = jsonObject.getString("msg");
					}

					// Status 1 shows the server msg in a success dialog; anything else shows it as
					// a toast, which may be empty. The list is not searched again here.
					if (status == 1) {// 操作成功
						new CustomAlertDialog(
								HostMergeActivity.this)
								.createView()
								.setTitle(
										getString(R.string.title_merge_success))
								.setMessage(str).show();
					} else {

						ToastUtil.showLong(HostMergeActivity.this, str);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 16:
				try {

					JSONObject jsonObject = new JSONObject(msg.obj.toString());

					if (!jsonObject.isNull("msg")) {

						// The rename reply only shows msg; the grid keeps the old name until the
						// next refresh.
						String str = jsonObject.getString("msg");
						ToastUtil.showLong(HostMergeActivity.this, str);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Removes the dots and reads the digits as one number, for example "5.0.1" becomes 501. Any
	 * other non-digit character throws, which skips that entry of the list.
	 */
	private int parseVersion(String str) {
		StringBuilder sb = new StringBuilder();
		sb.append(str);
		// Each pass removes the first remaining dot while the length shrinks. For example, "5.0.1"
		// becomes "50.1" and then "501" after two passes, and the third pass finds no dot.
		for (int i = 0; i < sb.length(); i++) {
			if (sb.toString().contains("."))
				sb.deleteCharAt(sb.toString().indexOf("."));
		}
		return Integer.parseInt(sb.toString());
	}

	/**
	 * Searches only the displayed hosts list by homeId, not unmergedHosts or groupedHosts.
	 */
	private boolean containsHost(String hostid) {
		boolean inList = false;

		for (int i = 0; i < hosts.size(); i++) {

			if (hostid.equals(hosts.get(i).getHomeId())) {

				inList = true;
				break;
			}
		}

		return inList;
	}

	/**
	 * Expects a JSON array whose entries each hold a "data" array, and reads only the first object
	 * of that array. The inner try skips a malformed entry without losing the others, while the
	 * outer catch covers a result that is not an array at all.
	 */
	private void parseHostList(String content) {
		try {
			JSONArray ja = new JSONArray(content);
			String temp;
			for (int i = 0; i < ja.length(); i++) {
				try {
				JSONObject jsonObj = ja.optJSONObject(i);
				JSONArray dataArray = jsonObj.getJSONArray("data");

				JSONObject jo = dataArray.getJSONObject(0);
				// An entry without a "version" key is skipped entirely.
				if (!jo.isNull("version")) {
					temp = jo.getString("version");
					int version = parseVersion(temp);
					// Versions below 500 are skipped; for example, "4.9.9" parses to 499.
					if (version < 500)
						continue;
					
					if (!jo.isNull("devId")) {
						
						// 如果是同一个ID
						if(containsHost(jo.getString("devId"))){
							continue;
						}
						
					}
					
					GatewayInfo host = new GatewayInfo();

					// name, ip and port are required; if one is missing, getString or getInt
					// throws and the inner catch skips the entry.
					host.setGatewayName(jo.getString("name"));
					host.setGatewayIp(jo.getString("ip"));
					host.setGatewayPort(jo.getInt("port"));

					if (!jo.isNull("devId")) {
						host.setHomeId(jo.getString("devId"));
						// Hides the logged-in host when it reports a negative gid in login model.
						// optInt gives 0 for a missing gid, so a missing gid never hides it.
						if (host.getHomeId().equals(session.getDevid())
								&& jo.optInt("gid") < 0 && session.isLoginModel()) {
							continue;
						}
					}

					if (!jo.isNull("hostModel")) {
						host.setHostModel(jo.getString("hostModel"));
					}
					if (!jo.isNull("version")) {
						host.setHostVersion(jo.getString("version"));
					}

					if (!jo.isNull("p")) {
						host.setOnLinePerson(jo.getInt("p"));
					}

					if (!jo.isNull("gid")) {
						host.setGroupId(jo.getInt("gid"));
					}

					if (!jo.isNull("groupName")) {
						host.setGroupName(jo.getString("groupName"));
					}

					if (!jo.isNull("groupDevId")) {
						host.setGroupDevId(jo.getString("groupDevId"));
					}

					// Any group id other than -1 sends the host to groupedHosts.
					if (host.getGroupId() != -1) {
						// 说明已经合并
						addToGroup(host.getGroupId(), host);
					} else {
						unmergedHosts.add(host);
					}
				}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			Logger.logInfo("setData:",
					"合并:" + groupedHosts.size() + "/unMergedGouped:" + unmergedHosts.size());
			// 填充
			if (groupedHosts.size() > 0) {
				// 添加 已合并主机组
				GatewayInfo merged = new GatewayInfo();
				merged.setGroupId(0);
				merged.setHomeId("0");
				merged.setGatewayName(this
						.getString(R.string.host_merged_group));

				addHost(merged);
				for (int key : groupedHosts.keySet()) {

					GatewayInfo host = new GatewayInfo();
					host.setHomeId("" + key);
					host.setGroupId(key);
					host.setGatewayName(groupedHosts.get(key).get(0)
							.getGroupName());

					host.setGroupDevId(groupedHosts.get(key).get(0)
							.getGroupDevId());

					if (!hosts.contains(host)) {
						addHost(host);
					}

				}

			}

			// The unmerged header is added, then each unmerged host in the order parsed. addHost
			// drops any host whose homeId is already in the list.
			if (unmergedHosts.size() > 0) {
				// 添加 未合并的主机
				GatewayInfo unMerged = new GatewayInfo();
				unMerged.setHomeId("1");
				unMerged.setGroupId(1);
				unMerged.setGatewayName(this
						.getString(R.string.host_unmerged_group));
				addHost(unMerged);

				for (int i = 0; i < unmergedHosts.size(); i++) {
					addHost(unmergedHosts.get(i));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the list on a group's first host and ignores a host whose homeId is already in the
	 * group. The put then stores the list under its id.
	 */
	private void addToGroup(int groupId, GatewayInfo host) {

		ArrayList<GatewayInfo> group = groupedHosts.get(groupId);

		if (group == null) {
			group = new ArrayList<GatewayInfo>();

		}

		for (int i = 0; i < group.size(); i++) {

			if (host.getHomeId().equals(group.get(i).getHomeId())) {
				return;
			}
		}

		group.add(host);
		groupedHosts.put(groupId, group);

	}

	/**
	 * Appends the host unless some existing row has the same homeId. The scan runs to the end, but
	 * the outcome is the same as stopping at the first match.
	 */
	private void addHost(GatewayInfo host) {

		boolean inList = false;

		for (int i = 0; i < hosts.size(); i++) {

			if (host.getHomeId().equals(hosts.get(i).getHomeId())) {

				inList = true;
			}
		}

		if (!inList) {
			hosts.add(host);
		}
	}

	class HostMergeAdapter extends BaseAdapter {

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
			// Guards against a position past the list, for example while the list is being cleared
			// by a refresh.
			if (position >= hosts.size())
				return convertView;

			GatewayInfo host = hosts.get(position);

			HostMergeViewHolder vh = null;
			if (convertView == null) {
				convertView = View.inflate(HostMergeActivity.this,
						R.layout.host_merge_listview_item, null);
				vh = new HostMergeViewHolder();
				convertView.setTag(vh);
			} else {
				vh = (HostMergeViewHolder) convertView.getTag();
			}
			// The child views are looked up again on every bind and stored in the holder.
			vh.nameView = (TextView) convertView.findViewById(R.id.hostname);
			vh.iconView = (ImageView) convertView.findViewById(R.id.hosticon);
			vh.arrowView = (ImageView) convertView
					.findViewById(R.id.mergehost_arrow);
			vh.colorView = (View) convertView.findViewById(R.id.colorview);

			vh.nameView.setText(host.getGatewayName());

			// Rows with a positive group id get the group icon, and all other rows the host icon.
			if (host.getGroupId() > 0) {
				vh.iconView.setImageResource(R.drawable.icon_hostgroup);
			} else {
				vh.iconView.setImageResource(R.drawable.icon_host);
			}

			// Both header rows hide the icon and arrow and show the color strip instead; all other
			// rows do the opposite.
			if (host.getGroupId() == 0 || host.getGroupId() == 1) {
				vh.iconView.setVisibility(View.GONE);
				vh.arrowView.setVisibility(View.GONE);
				vh.colorView.setVisibility(View.VISIBLE);
			} else {
				vh.iconView.setVisibility(View.VISIBLE);
				vh.arrowView.setVisibility(View.VISIBLE);
				vh.colorView.setVisibility(View.GONE);
			}

			return convertView;
		}

		class HostMergeViewHolder {
			TextView nameView;
			ImageView iconView, arrowView;
			View colorView;
		}

	}

}
