/*
 * Lists a device's health records page by page and opens the detail of one record. initViews wires
 * up the list and requests page 1 through getHealtheqpNote, and recordHandler appends each
 * successful page to the records list it shares with the adapter, using addRecords and
 * parseRecord. The fields page, canLoadMore, loaded and hasError gate paging: reaching the bottom
 * and then stopping requests the next page only if the last reply arrived without an error. A tap
 * opens HealthDevice, a long press opens HealthRecordOpDialog, onDataLoaded reloads everything and
 * onActivityResult renames an entry.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.DeviceRowAdapter;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.dialog.HealthRecordOpDialog;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.model.DeviceItem;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康设备记录
 * 
 */
public class HealthRecordActivity extends BaseEleActivity implements
		View.OnClickListener {

	/** 当前第几页 */
	private int page = 1;
	/** 是否可以加载更多 */
	private boolean canLoadMore = false;
	/** 是否加载完成 */
	private boolean loaded = false;
	/** 时间格式 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/** listview */
	private ListView listView;
	/** 健康记录 */
	private ArrayList<DeviceItem> records;

	/**
	 * A copy of nodeId taken in initViews; it is used for every page request and stored as each
	 * record's itemId.
	 */
	private int recordNodeId;
	private DeviceRowAdapter adapter;
	private HealthRecordActivity activity;
	private boolean hasError = false;// 请求是否返回错误
	private ImageView icon;
	private TextView nameText;
	private String deviceType;
	/**
	 * Stays null until the first long press, yet onActivityResult calls isShowing on it.
	 */
	private HealthRecordOpDialog menuDialog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this,
				R.layout.view_healthrecord);

		activity = this;
		// 初始化
		initViews();
	}
	/**
	 * 初始化
	 * 
	 */
	private void initViews() {
		HeaderBar bar = new HeaderBar(this, R.id.tv_room_name,
				R.id.tv_ele_name);
		bar.setTexts(backLabel, electricName);

		// 初始化记录数组
		records = new ArrayList<DeviceItem>();
		// 初始化listview
		listView = (ListView) findViewById(R.id.lvHealthRecord);
		// 初始化adapter
		adapter = new DeviceRowAdapter(activity, records,
				2);// 初始化并且设置适配器
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DeviceItem item = records.get(position);
				if(item!=null){
					// The row's type, which parseRecord sets from the record's Status, is
					// overwritten with 1 before the detail opens.
					item.setItemType(1);
					adapter.notifyDataSetChanged();
					Intent intent = new Intent(activity, HealthDevice.class);
					intent.putExtra("ElectricData", activity.electricData.toString());
					intent.putExtra("backName", "");
					// HealthDevice reads this DeviceItem back from "health-record-id" and uses its
					// itemSerial, itemId, itemOrder and itemRemark.
					intent.putExtra("health-record-id", item);
					activity.startActivity(intent);
				}			
				
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll state 0 is SCROLL_STATE_IDLE. Both flags are cleared before the request,
				// so later idle events wait for the reply. For example, after page 1 loads and the
				// user stops at the bottom, page becomes 2 and exactly one request goes out.
				if (scrollState == 0 && canLoadMore == true && loaded == true
						&& hasError == false) {
					loaded = false;
					canLoadMore = false;
					// 请求下一页数据
					requestRecords(recordNodeId, ++page,devId);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// This is also true when every row fits on screen, for example 3 visible of 3, and
				// for an empty list, where 0 + 0 == 0.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					canLoadMore = true;
				}
			}// 当滚动条滚动到底部时标记可以请求下一页
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				DeviceItem item = records.get(position);
				menuDialog = HealthRecordOpDialog.create(activity, item);
				menuDialog.show();
				
				// Returning true consumes the press, so the item click does not also fire.
				return true;
			}
		});
		recordNodeId = nodeId;
		deviceType = electricType;
		icon = (ImageView) findViewById(R.id.icon);
		nameText = (TextView) findViewById(R.id.tvName);
		nameText.setText(electricName);
		
		//获取传递过来的ElectricIcon
		try {
			// If ElectricIcon is missing, the exception is printed and the layout's icon stays.
			int imageRes = DeviceIconResolver.getImageIcon(electricData.getString("ElectricIcon"));
			icon.setImageResource(imageRes);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// 第一次请求
		requestRecords(recordNodeId, page,devId);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	/**
	 * 请求健康记录
	 * 
	 * @param nodeId
	 *            节点ID
	 * @param page
	 *            页数
	 * @param deviceId
	 *            设备ID
	 */
	private void requestRecords(int nodeId, int page, String deviceId) {
		
		Message msg=recordHandler.obtainMessage();
		msg.what= R.string.get_result;
		sendDatatoServer(String.format("getHealtheqpNote?nid=%d&page=%d&devId=%s", nodeId, page,deviceId), msg);
		
	}

	 //声明handler
	private Handler recordHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 默认信息
			int status = -1;
			String message = activity.getString(R.string.ERROR);

			JSONObject json = null;
			// 服务器端发送的
			if (msg.obj != null) {
				try {
					json = new JSONObject(msg.obj.toString());
					status = json.getInt("status");
					if (!json.isNull("msg")) {
						message = json.getString("msg");
					} else {
						message = "";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			switch (msg.what) {
			case R.string.control_back_result:
				loadingDialog.dismissDialog();
				if (json != null) {
					if (status != 1) {
						ToastUtil.showLong(activity, message);
					}
				}
				break;
			case R.string.get_result:
				loadingDialog.dismissDialog();
				// loaded becomes true for any page reply. A status other than 1 sets hasError,
				// which blocks further paging until onDataLoaded clears it.
				loaded = true;
				if (msg.obj != null) {
					try {
						if (status == 1) {
							addRecords(json);
						} else {
							ToastUtil.showLong(activity, json.getString("msg"));
							hasError = true;

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 添加
	 * 
	 * @param data
	 * @throws JSONException
	 */
	protected void addRecords(JSONObject data) throws JSONException {
		// A JSONException on any element stops the loop and propagates, so items added before it
		// stay in the list without an adapter refresh. A decoding failure skips only its own item.
		JSONArray arrayData = data.getJSONArray("data");
		if (arrayData.length() > 0) {
			for (int i = 0; i < arrayData.length(); i++) {
				JSONObject status = arrayData.getJSONObject(i);
				try {
					DeviceItem item = parseRecord(status);
					records.add(item);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Addtime is in seconds, and multiplying by 1000L keeps the product in long, since for example
	 * 1,700,000,000 * 1000 overflows int. UserName is URL-decoded as UTF-8. Value is kept raw in
	 * itemSerial for HealthDevice to split, and Addtime also goes into itemOrder, which
	 * onActivityResult uses to find a record.
	 */
	private DeviceItem parseRecord(JSONObject data) throws JSONException,
			UnsupportedEncodingException {

		String name = data.getString("UserName");
		String value = data.getString("Value");
		int intime = data.getInt("Addtime");
		int type = data.getInt("Status");

		DeviceItem item = new DeviceItem();
		item.setItemId(recordNodeId);
		item.setItemSerial(value);

		// devId is optional; without it, itemRemark stays unset.
		if (!data.isNull("devId")) {
			item.setItemRemark(data.getString("devId"));
		}

		item.setItemName(URLDecoder.decode(name, "utf-8"));
		item.setItemImg(dateFormat.format(new Date(intime * 1000L)));
		item.setItemType(type);
		item.setItemAddress(deviceType);
		item.setItemOrder(intime);
		return item;
	}
	
	@Override
	protected void onDataLoaded(JSONObject data) throws JSONException {
		
		// Types are compared case-insensitively. On a match, all paging state returns to page 1
		// and the list is cleared before reloading, so rows are not duplicated. A missing type
		// throws to the caller.
		if(data.getString("type").toUpperCase().equals(electricType.toUpperCase())){
			page = 1;
			hasError = false;
			loaded = false;
			canLoadMore = false;
			records.clear();
			requestRecords(recordNodeId, page,devId);		
		}	
	}
	
	/**
	 * List.remove uses equals and drops only the first match.
	 */
	public void removeRecord(DeviceItem item){
		records.remove(item);
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode："+requestCode);
		System.out.println("resultCode："+resultCode);
		// menuDialog is dismissed if it is showing. The returned item is then matched by
		// itemOrder, which holds Addtime, and only the first match takes the new name.
		if(requestCode==1&&data!=null){
			if(menuDialog.isShowing()){
				menuDialog.dismiss();
			}
			DeviceItem item = (DeviceItem)data.getSerializableExtra("data");
			for(DeviceItem i:records){
				if(i.getItemOrder()==item.getItemOrder()){
					i.setItemName(item.getItemName());
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
		
	}
	
}
