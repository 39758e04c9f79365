/*
 * Shows a fixed list of 21 voice-command rows for one receiver node and lets the user bind each
 * row to a scene or to an appliance. requestVoicerList sends a query whose reply reaches the
 * handler as what 123, and fillVoicerList rebuilds items from it and refreshes the adapter.
 * Tapping a row stores its 1-based bit in selectedBit and opens a dialog that starts a scene
 * selector (request 3) or an appliance selector (request 2). onActivityResult turns the chosen
 * result into an add, edit or delete request (what 124 or 125), and a status of 1 in those replies
 * triggers a new list request. items is shared by the handler, adapter, dialog and result code,
 * and a row must be tapped before a selector result can be used.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.model.VoicerReceiverBean;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolaVoicerReceiver extends BaseEleActivity {
	/**
	 * One bean per row, where the row for bit i sits at index i - 1; the adapter, the dialog and
	 * onActivityResult all index into this list.
	 */
	public List<VoicerReceiverBean> items = new ArrayList<VoicerReceiverBean>();
	public ListView listView;
	/**
	 * Static, 1-based bit of the last tapped row; onActivityResult uses it as the bit request
	 * parameter and uses selectedBit - 1 as the index into items.
	 */
	public static int selectedBit;

	public DeviceAdapter adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_sola_voicer_receiver);
		items = new ArrayList<VoicerReceiverBean>();
		// The handler must exist before requestVoicerList calls obtainMessage, and the adapter
		// must exist before a reply reaches fillVoicerList.
		initHandler();
		initHeaderButton();
		initListView();

		requestVoicerList();
	}

	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				JSONObject jsonObject = null;
				// status stays -1 and msgStr keeps the error text when the reply is missing or not
				// valid JSON.
				int status = -1;
				String msgStr = getString(R.string.ERROR);
				if (msg != null && msg.obj != null) {
					try {
						jsonObject = new JSONObject(msg.obj.toString());
						status = jsonObject.getInt("status");
						// A JSON null msg is logged as an empty string.
						msgStr = jsonObject.isNull("msg") ? "" : jsonObject.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Logger.logInfo("jdoe--voicer", msgStr);
				// The loading dialog is closed for every reply, before branching on the request
				// code.
				loadingDialog.dismissDialog();
				switch (msg.what) {
					case 123:
						if (msg != null && msg.obj != null) {
							try {
								// Status 2 means no bindings, so the rows are rebuilt with labels
								// only; status 1 passes the data array of bound entries.
								if (status == 2) {
									//为语音接收器的列表填充空数据
//									没有Item
									fillVoicerList(null);
								} else if (status == 1) {
//							有item，传执行体的数组到方法中
									fillVoicerList(jsonObject.getJSONArray("data"));
								} else {
									//							其他状态
									ToastUtil.showLong(SolaVoicerReceiver.this, jsonObject.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;

					// Reply to an add or edit request: the server message is shown and the list is
					// reloaded only on status 1.
					case 124:
						JSONObject json;
						if (msg != null && msg.obj != null) {

							try {
								json = new JSONObject(msg.obj.toString());
								Toast.makeText(SolaVoicerReceiver.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
								if (json.getInt("status") == 1) {
									requestVoicerList();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
					// Reply to a delete request, handled the same way as 124.
					case 125:
						JSONObject deleteResult;
						if (msg != null && msg.obj != null) {
							try {
								deleteResult = new JSONObject(msg.obj.toString());
								Toast.makeText(SolaVoicerReceiver.this, deleteResult.getString("msg"), Toast.LENGTH_SHORT).show();
								if (deleteResult.getInt("status") == 1) {
//							删除之后刷新listView
									requestVoicerList();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						break;
				}
			}

		};
	}

	private void initHeaderButton() {
		HeaderBar headerBar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
		headerBar.setTexts(backLabel, electricName);
		Button helpBtn = (Button) findViewById(R.id.btn_function);
		helpBtn.setText(R.string.help);
		// The help button is hidden and its listener does nothing.
		helpBtn.setVisibility(View.INVISIBLE);
		helpBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.listview_voicer_receiver);
		adapter = new DeviceAdapter();
		listView.setAdapter(adapter);
		//为ListView的Item设置点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				// Position 0 becomes bit 1, which matches the bit numbers that fillVoicerList
				// gives the rows.
				selectedBit = position + 1;
				showVoicerDialog(position);

			}
		});
	}

	public void showVoicerDialog(final int position) {
		final AlertDialog dlg;
		dlg = new AlertDialog.Builder(SolaVoicerReceiver.this).create();
		dlg.show();
		// The custom layout is set on the window after show(), so it replaces the default dialog
		// content.
		dlg.getWindow().setContentView(R.layout.voicer_dialog);
		//为点击Item对话框上的 默认场景模式
		dlg.getWindow().findViewById(R.id.ll_voicer_dialog_scene_mode).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no scene bound, the selector gets sid -1 and an empty devId; a sid that is
				// not numeric would make parseInt throw.
				int sightId = -1;
				String extra = "";
				if (items.get(position).getSid() != null && !items.get(position).getSid().equals("")) {
//				如果Item不为空，给extra赋值
					sightId = Integer.parseInt(items.get(position).getSid());
					extra = items.get(position).getExtra();
				}
				Intent it = new Intent(SolaVoicerReceiver.this, SenceSelectorVoicerActivity.class);
				it.putExtra("sid", sightId);
//			传递itemDevID到场景选择界面上
				it.putExtra("devId", extra);
				//activity带返回值
				startActivityForResult(it, 3);
				dlg.dismiss();
			}
		});
		dlg.getWindow().findViewById(R.id.ll_voicer_dialog_electric).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no appliance bound, eid -1 and an empty devId are sent.
				int eid = -1;
				String devId = "";
//			点击对话框选择执行体时判断Item的对应EID的电器ID是否为空，不为空则赋值
				if (items.get(position).getEid() != null && !items.get(position).getEid().equals("")) {
//				数据不为空且Eid不为空的情况下
					eid = Integer.parseInt(items.get(position).getEid());
//                devId直接赋值为Item EID的设备的devId
					devId = items.get(position).getDevId();
				}
				int nid = items.get(position).getNid();
				Intent it = new Intent(SolaVoicerReceiver.this, EleSelectorVoicerActivity.class);
				it.putExtra("eid", eid);
				it.putExtra("nid", nid);
				it.putExtra("devId", devId);

				// Builds the row's current command: iface only if non-null, port and bit only if
				// non-zero, nid and eid always, and then each key of value copied as a string.
				// Because fillVoicerList stores the row label in value, parsing fails unless value
				// holds a JSON object, and the catch keeps the keys already put.
				JSONObject jo = new JSONObject();
				VoicerReceiverBean data = items.get(position);
				try {
					if (data.getIface() != null)
						jo.put("iface", data.getIface());

					jo.put("nid", data.getNid());
					jo.put("eid", data.getEid());
					if (data.getPort() != 0)
						jo.put("port", data.getPort());
					if (data.getBit() != 0)
						jo.put("bit", data.getBit());
					if (data.getValue() != null) {
						String str = data.getValue();
						JSONObject subJo = new JSONObject(str);
						if (subJo != null) {
							Iterator<String> keys = subJo.keys();

							while (keys.hasNext()) {
								String key = keys.next().toString();
								jo.put(key, subJo.getString(key));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				it.putExtra("cmdsJson", jo.toString());
				it.putExtra("roomName", items.get(position).getRoomName());
				//activity带返回值
				startActivityForResult(it, 2);
				dlg.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("ActivityResulit==", requestCode + "/" + resultCode);
		// A result with no Intent data is ignored.
		if (data != null)
			if (requestCode == 3) {
//			处理场景选择
				int sid = data.getIntExtra("sid", 0);
				String devIdForSight = data.getStringExtra("devIdForSight");
				data.getStringExtra("sname");
				data.getIntExtra("sightStatus", -1);
				if (sid == -1) {
					//				删除关联
					Message msg = handler.obtainMessage();
					msg.what = 125;
					sendDatatoServer("delSolaVoicerReceiverAss?nid=" + nodeId + "&bit=" + selectedBit + "&devId=" + devId, msg);
				} else {
					// A row with neither sid nor eid counts as unbound and gets an add request;
					// otherwise an edit request is sent.
					if (items.get(selectedBit - 1).getSid() == null && items.get(selectedBit - 1).getEid() == null) {
//					原来无项
						Message msg = handler.obtainMessage();
						msg.what = 124;
						// A scene binding sends an empty ele.
						sendDatatoServer("SolaVoicerReceiverAss?nid=" + nodeId + "&sid=" + sid + "&bit=" + selectedBit + "&ele=" + "" + "&devId=" + devId + "&devIdForSight=" + devIdForSight, msg);
					} else {
//					原来有项
						Message msg = handler.obtainMessage();
						msg.what = 124;
						sendDatatoServer("editSolaVoicerReceiverAss?nid=" + nodeId + "&sid=" + sid + "&bit=" + selectedBit + "&ele=" + "" + "&devId=" + devId + "&devIdForSight=" + devIdForSight, msg);
					}
				}
			} else if (requestCode == 2) {
//			执行体选择界面的请求编码
				String ele = data.getStringExtra("ele");
				// An empty ele means nothing was chosen, so no request is sent; "-1" means remove
				// the binding.
				if (!ele.equals("")) {
					if (ele.equals("-1")) {
						//				删除关联
						Message msg = handler.obtainMessage();
						msg.what = 125;
						sendDatatoServer("delSolaVoicerReceiverAss?nid=" + nodeId + "&bit=" + selectedBit + "&devId=" + devId, msg);
					} else {
						if (items.get(selectedBit - 1).getSid() == null && items.get(selectedBit - 1).getEid() == null) {
							Message msg = handler.obtainMessage();
							msg.what = 124;
							// An appliance binding sends sid=-1 so that any scene on that bit is
							// replaced.
							sendDatatoServer("SolaVoicerReceiverAss?nid=" + nodeId + "&sid=-1&bit=" + selectedBit + "&ele=" + ele + "&devId=" + devId, msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 124;
							sendDatatoServer("editSolaVoicerReceiverAss?nid=" + nodeId + "&sid=-1&bit=" + selectedBit + "&ele=" + ele + "&devId=" + devId, msg);
						}
					}
				}

			}
	}

	private void requestVoicerList() {
		// The list keeps its rows until the 123 reply refills it.
		Message msg = handler.obtainMessage();
		msg.what = 123;
		// The reply is handled as case 123 and ends in fillVoicerList.
		sendDatatoServer("getSolaVoicerReceiverAss?nid=" + nodeId + "&devId=" + devId, msg);
	}

	//填充列表数据
	protected void fillVoicerList(JSONArray result) {
		// Fixed labels in bit order: label k - 1 belongs to bit k, so there are always 21 rows.
		String[] names = {"用餐模式", "我要开门", "打开电视", "我要起床了", "我要睡觉了", "开会模式", "会议结束", "我回来了", "我要出去了",
				"打开窗户", "关闭窗户", "打开窗帘", "关闭窗帘", "请开灯", "请关灯", "打开空调", "关闭空调", "温度高一点", "温度低一点",
				"欢迎模式", "添加入网"};
		// Clearing and rebuilding keeps the row count at 21, whatever the reply holds.
		items.clear();
		for (int i = 1; i <= names.length; i++) {
			VoicerReceiverBean item = new VoicerReceiverBean();
			item.setIndex(i);
			item.setValue(names[i - 1]);

//        添加所执行体的JsonArray到函数中
			if (result != null) {
//        解析ListView Item的数据
				for (int j = 0; j < result.length(); j++) {
					try {
						JSONObject jo = result.getJSONObject(j);
						// A missing required key throws and the whole entry is skipped past that
						// point, while fields already set stay set and later entries are still
						// read.
						int bit = jo.getInt("bit");
						if (bit == i) {
							item.setPort(jo.getInt("port"));
							item.setIcon(jo.getString("icon"));
							item.setSid(jo.getString("sid"));
							item.setBit(jo.getInt("bit"));
							item.setIface(jo.getString("iface"));
							item.setRoomName(jo.getString("roomName"));
							item.setNid(jo.getInt("nid"));
							item.setEname(jo.getString("ename"));
							item.setSightName(jo.getString("sightName"));
							item.setType(jo.getString("type"));
							item.setEid(jo.getString("eid"));
							// Optional keys are read only when they are present and not null.
							if (!jo.isNull("authorized"))
								item.setAuthorized(jo.getInt("authorized"));
							if (!jo.isNull("devIdForSight"))
								item.setExtra(jo.getString("devIdForSight"));
							if (!jo.isNull("devId"))
								item.setDevId(jo.getString("devId"));
							VoicerReceiverBean.ParamBean param = new VoicerReceiverBean.ParamBean();
							try {
								// A missing param object throws inside the inner try, so setParam
								// is skipped for that row.
								if (jo.getJSONObject("param") != null) {
									param.setText(jo.getJSONObject("param").getString("value"));
								}
								item.setParam(param);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// The row is added whether or not any entry matched its bit.
			items.add(item);
		}
//    刷新绑定的数据显示到ListView上
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads items directly, so every change to items must be followed by notifyDataSetChanged.
	 */
	class DeviceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
//输出列表长度
			return items.size();
		}

		@Override
		public Object getItem(int position) {
//			输出每个Item
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
//返回position的值
			return position;
		}

		@Override
		public View getView(int position, View itemView, ViewGroup parent) {
			ViewHolder holder;
			// The row view is inflated and its children looked up only on first use; recycled
			// views reuse the holder stored in the tag.
			if (itemView == null) {
				holder = new ViewHolder();
				itemView = LayoutInflater.from(SolaVoicerReceiver.this).inflate(R.layout.item_voicer_receiver, null);
				holder.nameView = (TextView) itemView.findViewById(R.id.tv_item_voicer_name);
				holder.functionView = (TextView) itemView.findViewById(R.id.tv_item_function);
				holder.iconView = (ImageView) itemView.findViewById(R.id.iv_item_voicer);
				itemView.setTag(holder);
			} else {
				holder = (ViewHolder) itemView.getTag();
			}
//			填充每个Item的数据
			holder.nameView.setText(items.get(position).getValue());

//			根据授权状态设置功能文字颜色
			if (items.get(position).getAuthorized() == 0) {
//        未授权
				holder.functionView.setTextColor(getResources().getColor(R.color.gray_light));
			} else {
//        已授权
				holder.functionView.setTextColor(getResources().getColor(R.color.black));
			}
			// The function text shows the appliance name first, then the scene name, then a fixed
			// placeholder.
			if (items.get(position).getEname() != null && !items.get(position).getEname().equals("")) {
				holder.functionView.setText(items.get(position).getEname());
			} else if (items.get(position).getSightName() != null && !items.get(position).getSightName().equals("")) {
				holder.functionView.setText(items.get(position).getSightName());
			} else {
				holder.functionView.setText("无");
			}
			return itemView;
		}
	}

	/**
	 * Caches a row's child views so that findViewById runs once per inflated row.
	 */
	class ViewHolder {
		public ImageView iconView;
		public TextView nameView;
		public TextView functionView;
	}
}
