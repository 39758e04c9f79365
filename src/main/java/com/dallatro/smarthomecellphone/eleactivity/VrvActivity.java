/*
 * Lists the VRV air-conditioner units for the current node and device, followed by an add row.
 * Each resume sends a list request tagged 1205, and messageHandler parses that reply into
 * electrics, appends the add placeholder and refreshes the adapter. A tap opens either the add
 * screen or the control screen. A long press on a unit opens a delete, edit or set-main dialog:
 * delete replies with tag 1100 and reloads the list on success, and set-main replies with tag 102
 * and only shows the server message. Pulling the list down reloads it after a short delay.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.RefreshListView;
import com.dallatro.smarthomecellphone.unit.Slippage;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VrvActivity extends BaseEleActivity {

	private RefreshListView listView;
	private ElectricAdapter adapter;
	/**
	 * Set to this in onCreate and used as the Context for some intents.
	 */
	private VrvActivity activity;
	/**
	 * Units from the latest list reply, with the add placeholder always appended last.
	 */
	private ArrayList<Electric> electrics = new ArrayList<>();

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Log.i("点击=", "pos=" + position);

			// The list has a refresh header, so item positions are offset by one
			int index = position - 1;

			// Positions beyond the last item are ignored.
			if (index < VrvActivity.this.electrics.size()) {
				if (VrvActivity.this.electrics.get(index)
						.getElectricType().equals("add_layout")) {
					Intent addIntent = new Intent(VrvActivity.this.activity,
							AddVrvAircondActivity.class);
					addIntent.putExtra("nid", VrvActivity.this.nodeId);
					addIntent.putExtra("rid", VrvActivity.this.resourceId);
					addIntent.putExtra("devId", VrvActivity.this.devId);
					VrvActivity.this.startActivity(addIntent);
				} else {
					Intent intent = new Intent(VrvActivity.this,
							VrvControlActivity.class);
					try {
						Electric electric = VrvActivity.this.electrics
								.get(index);
						// The control screen gets a JSON string holding ElectricID, ElectricName
						// and devId; if building it fails, the screen still starts, only without
						// the extra.
						JSONObject electricData = new JSONObject();
						electricData.put("ElectricID",
								electric.getElectricId());
						electricData.put("ElectricName",
								electric.getElectricName());
						electricData.put("devId", electric.getDeviceId());
						intent.putExtra("ElectricData",
								electricData.toString());
					} catch (Exception exc) {
						exc.printStackTrace();
					}
					VrvActivity.this.startActivity(intent);
				}
			}
		}
	};

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {

			// Same header offset as the tap handler.
			int index = position - 1;
			final Electric electric = VrvActivity.this.electrics
					.get(index);
			Log.i("长按事件==",
					"pos==" + position + "/eleType="
							+ VrvActivity.this.electrics.get(index)
									.getElectricType());
			if (!VrvActivity.this.electrics.get(index)
					.getElectricType().equals("add_layout")) {
				final AlertDialog dialog = new AlertDialog.Builder(
						VrvActivity.this).create();
				// show() comes before setContentView because AlertDialog builds its own content
				// when it is shown, which would replace a layout set earlier.
				dialog.show();
				Window dialogWindow = dialog.getWindow();
				dialogWindow.setContentView(R.layout.layout_operations_dialog);
				TextView deleteBtn = (TextView) dialogWindow
						.findViewById(R.id.tv_operation);
				TextView editBtn = (TextView) dialogWindow
						.findViewById(R.id.tv_edit);
				TextView setMainBtn = (TextView) dialogWindow
						.findViewById(R.id.vrv_main);
				deleteBtn.setText(VrvActivity.this
						.getString(R.string.vrv_aircond_delete));
				editBtn.setText(VrvActivity.this
						.getString(R.string.vrv_aircond_edit));
				setMainBtn.setText(VrvActivity.this
						.getString(R.string.vrv_aircond_setmain));

				deleteBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int deleteIndex = position - 1;
						// The dialog is closed before the delete request; its reply arrives as tag
						// 1100.
						dialog.cancel();
						deleteElectric(VrvActivity.this.electrics
								.get(deleteIndex));
					}
				});

				editBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						Intent intent = new Intent(VrvActivity.this.activity,
								AddVrvAircondActivity.class);
						// Editing reuses the add screen, passing the unit id, node id and Z-Wave
						// port so it can load that unit.
						intent.putExtra("eid", electric.getElectricId());
						intent.putExtra("nid", electric.getElectricNodeId());
						intent.putExtra("addr", electric.getElectricZwavePort());
						intent.putExtra("devId", VrvActivity.this.devId);
						VrvActivity.this.activity.startActivity(intent);
					}
				});

				setMainBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						Message message = VrvActivity.this.messageHandler
								.obtainMessage();
						// Tag 102 makes the handler only show the server message.
						message.what = 102;
						// With node 5, port 2 and device "abc" the command is
						// "setVRVairHost?nid=5&addr=2&devId=abc".
						String command = String
								.format("setVRVairHost?nid=%d&addr=%d&devId=%s",
										new Object[] {
												Integer.valueOf(electric
														.getElectricNodeId()),
												Integer.valueOf(electric
														.getElectricZwavePort()),
												electric.getDeviceId() });
						VrvActivity.this.sendCommandMessage(command, message);
					}
				});
			}
			// Returning true consumes the long press, even on the add row, so the tap handler does
			// not also fire.
			return true;
		}
	};

	private RefreshListView.OnRefreshListener refreshListener = new RefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(500L);
					} catch (Exception exc) {
						exc.printStackTrace();
					}
					// loadList only sends the request, so the header closes in onPostExecute once
					// the request is sent, not when the reply arrives.
					VrvActivity.this.loadList();
					return null;
				}

				protected void onPostExecute(Void result) {
					VrvActivity.this.listView.onRefreshComplete();
				}
			}.execute(new Void[0]);
		}
	};

	protected Handler messageHandler = new Handler() {
		// Every reply is parsed for status and an optional msg; if parsing fails, status stays 0
		// and the error branches show an empty message.
		public void handleMessage(Message msg) {
			String statusMsg = "";
			int status = 0;
			JSONObject response = null;
			try {
				response = new JSONObject(msg.obj.toString());
				status = response.getInt("status");
				if (!response.isNull("msg")) {
					statusMsg = response.getString("msg");
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
			// The loading dialog is dismissed for every reply tag, including tags with no case
			// below.
			VrvActivity.this.loadingDialog.dismissDialog();
			switch (msg.what) {
			case 102:
				ToastUtil.showLong(VrvActivity.this, statusMsg);
				break;
			case 1100:
				try {
					if (status == 1) {
						// A successful delete reloads the whole list instead of removing the row
						// locally.
						VrvActivity.this.loadList();
					} else {
						ToastUtil.showLong(VrvActivity.this, statusMsg);
					}
				} catch (Exception exc) {
					exc.printStackTrace();
				}
				break;
			case 1205:
				// The list is emptied first and refreshAdapter runs on success and on failure, so
				// at least the add row is always shown.
				VrvActivity.this.electrics.clear();
				VrvActivity.this.loadingDialog.dismissDialog();
				try {
					if (status == 1) {
						JSONArray electricArray = response
								.getJSONArray("data");
						VrvActivity.this.parseElectrics(electricArray);
					} else {
						ToastUtil.showLong(VrvActivity.this, statusMsg);
					}
					VrvActivity.this.refreshAdapter();
				} catch (Exception exc) {
					exc.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_vrv);
		activity = this;
		new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(
				getString(R.string.back),
				getResources().getString(R.string.vrv_control));

		listView = (RefreshListView) findViewById(R.id.lsv_vrv);
		listView.setonRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
	}

	protected void onResume() {
		super.onResume();
		// Reloading on each resume brings in units added or edited on the add screen.
		loadList();
	}

	private void loadList() {
		Message message = messageHandler.obtainMessage();
		message.what = 1205;
		// With nodeId 3 and devId "x" this requests "getVRVairlist?nid=3&devId=x".
		sendDatatoServer("getVRVairlist?" + "nid=" + nodeId + "&" + "devId="
				+ devId, message);
	}

	private void deleteElectric(Electric electric) {
		Message message = messageHandler.obtainMessage();
		message.what = 1100;
		// Uses the unit's own device id rather than the activity's.
		sendCommandMessage("delVRVairInfo?" + "eid="
				+ electric.getElectricId() + "&" + "devId="
				+ electric.getDeviceId(), message);
	}

	private void parseElectrics(JSONArray electricArray) {
		// A missing key in any entry throws and stops parsing; units parsed before it stay in the
		// list, while devId alone is optional.
		try {
			for (int i = 0; i < electricArray.length(); i++) {
				JSONObject electricJson = electricArray.getJSONObject(i);
				Electric electric = new Electric();

				electric.setElectricId(electricJson.getInt("ElectricID"));
				electric.setElectricName(electricJson.getString("ElectricName"));
				electric.setElectricImg(electricJson.getString("ElectricIcon"));
				electric.setElectricType(electricJson.getString("ElectricType"));
				electric.setElectricNodeId(electricJson.getInt("NodeId"));
				electric.setElectricIsFailed(electricJson.getInt("IsFailed"));
				electric.setElectricOrder(electricJson.getInt("Order"));
				electric.setElectricStatus(electricJson.getInt("Status"));
				electric.setElectricZwavePort(electricJson.getInt("ZWavePort"));
				electric.setControlType(electricJson.getInt("ControlType"));
				if (!electricJson.isNull("devId")) {
					electric.setDeviceId(electricJson.getString("devId"));
				}
				electrics.add(electric);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	private void refreshAdapter() {
		// The placeholder is appended after the parsed units, so it always shows last.
		addAddItem();
		if (adapter == null) {
			adapter = new ElectricAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void addAddItem() {
		Electric addItem = new Electric();
		addItem.setElectricType("add_layout");
		electrics.add(addItem);
	}

	class ElectricAdapter extends BaseAdapter {

		private Map<Integer, Slippage> slippages = new HashMap<>();

		@Override
		public int getCount() {
			return electrics.size();
		}

		@Override
		public Object getItem(int position) {
			return electrics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for each position and tagged with that position; convertView
			// is not reused.
			View itemView = View.inflate(VrvActivity.this,
					R.layout.adapter_item_vrvaircond, null);
			itemView.setTag(Integer.valueOf(position));

			RelativeLayout contentLayout = (RelativeLayout) itemView
					.findViewById(R.id.rl_itemview);
			LinearLayout addLayout = (LinearLayout) itemView
					.findViewById(R.id.add_layout);
			TextView nameText = (TextView) itemView.findViewById(R.id.name);
			nameText.setText(electrics.get(position).getElectricName());

			// The placeholder row hides the unit content and shows the add layout; every other row
			// does the opposite.
			if (electrics.get(position).getElectricType().equals(
					"add_layout")) {
				contentLayout.setVisibility(View.GONE);
				addLayout.setVisibility(View.VISIBLE);
			} else {
				contentLayout.setVisibility(View.VISIBLE);
				addLayout.setVisibility(View.GONE);
			}
			return itemView;
		}
	}
}
