/*
 * Shows the measurements of one health record as a grid; the record is handed in as a DeviceItem
 * under the Intent extra "health-record-id". initView reports the record to the server through
 * HealtheqpNoteIsRead, whose reply detailHandler only logs, and then builds the rows locally from
 * the record's serial string. parseRecordData splits that string into bit/value pairs and wraps
 * them as {"data": [...]}. addRecords then turns each pair into a DeviceItem through parseRecord
 * and refreshes the adapter over the shared records list.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.GridView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.DeviceRowAdapter;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.model.DeviceItem;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卫生检测仪表盘
 * 
 */
public class HealthDevice extends BaseEleActivity {
	
	// 卫生检测设备记录数据(数组)
	ArrayList<DeviceItem> records;
	/**
	 * Set to this in onCreate before initView runs; it is used as the Context for the adapter and
	 * for string lookups.
	 */
	private HealthDevice activity;
	/**
	 * Filled from the Intent by initView. HealthRecordActivity stores the node id in itemId,
	 * Addtime in itemOrder, devId in itemRemark and the raw Value string in itemSerial.
	 */
	private DeviceItem selectedRecord;
	private DeviceRowAdapter adapter;
	private GridView gridView;
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this,
				R.layout.view_health);
		activity=this;
		//初始化
		initView();

	}
	private void initView() {
		HeaderBar bar = new HeaderBar(this, R.id.tv_room_name,
				R.id.tv_ele_name);
		bar.setTexts(backLabel, electricName);
		//初始化记录数组
		records = new ArrayList<DeviceItem>();
		// 初始化adapter
		adapter = new DeviceRowAdapter(activity, records, 1);// 初始化并且设置适配器
		
		// This must be non-null, because requestRecordDetail and parseRecordData both dereference
		// it straight away.
		selectedRecord = (DeviceItem) activity.getIntent().getSerializableExtra("health-record-id");//获取
		//初始化gridview,并设置相配器
		gridView = (GridView) findViewById(R.id.lv);
		gridView.setAdapter(adapter);
		//发送请求
		requestRecordDetail();
		//读取静态数据
		parseRecordData(selectedRecord);
		
	}
	/**
	 * 发送请求
	 */
	
	protected void requestRecordDetail() {
		Message msg=detailHandler.obtainMessage();
		// get_result makes detailHandler dismiss the loading dialog and log the reply's msg.
		msg.what= R.string.get_result;
		sendDatatoServer(String.format("HealtheqpNoteIsRead?nid=%d&Addtime=%d&devId=%s",selectedRecord.getItemId(), selectedRecord.getItemOrder(), selectedRecord.getItemRemark()), msg);
		
	}
	/**
	 * 解析静态数据
	 */
	private void parseRecordData(DeviceItem record) {
		// Expects the serial wrapped in braces, with records joined by "}{" and each record
		// holding at least four comma fields whose third and fourth are key:value pairs. For
		// example, "{a,b,k:P,v:72}{a,b,k:LP,v:80}" loses its outer braces, splits into two records
		// and yields bit P with value 72 and bit LP with value 80.
		String ss = record.getItemSerial();
		String serial = ss.trim().substring(1, ss.trim().length() - 1);
		String[] parts = serial.split("\\}\\{");
		
		String[] recordParts;// 参数主题和值
		// Only JSONException is caught here. A record with fewer than four fields, a field without
		// a colon, or an empty serial raises an unchecked exception out of initView.
		try {
			JSONArray dataArray = new JSONArray();
			JSONObject json = new JSONObject();
			json.put("data", dataArray);
			
			for (int i = 0; i < parts.length; i++) {
				String recordItem = parts[i];
				recordParts = recordItem.split(",");
				String bitItem = recordParts[2];
				String valueItem = recordParts[3];
				JSONObject itemData = new JSONObject();
				// split(":")[1] keeps only the text between the first and second colon, so a value
				// that contains a colon is cut there.
				itemData.put("bit", bitItem.split(":")[1]);
				itemData.put("value", valueItem.split(":")[1]);
				dataArray.put(itemData);
			}
			
			// Wrapping the pairs under "data" gives the same shape that
			// HealthRecordActivity.addRecords reads.
			addRecords(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 添加
	 * 
	 * @param data
	 * @throws JSONException
	 */
	protected void addRecords(JSONObject data) throws JSONException {
		JSONArray arrayData = data.getJSONArray("data");
		// An empty array adds nothing and skips the adapter refresh.
		if (arrayData.length() > 0) {
			for (int i = 0; i < arrayData.length(); i++) {
				JSONObject status = arrayData.getJSONObject(i);
				DeviceItem item = parseRecord(status);
				records.add(item);
			}
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * 数据转换DeviceItem格式
	 */
	
	private DeviceItem parseRecord(JSONObject data) throws JSONException {
		
		// Codes are matched after upper-casing, so "lp" and "LP" both map to the low-pressure
		// label. Each known code gets a string resource as its name and a unit suffix on its
		// value: P with 72 gives "72P", LP with 80 gives "80-mmHg" and QEC with 85 gives "85%". An
		// unknown code becomes its own name and keeps its value without a suffix.
		String bit = data.getString("bit").toUpperCase();
		String value = data.getString("value");
		String name = null;
		
		if (bit.equals("P")) {
			name = activity.getString(R.string.health_device_param_maibo);// 脉搏
			value = String.format("%sP", value);
		} else if (bit.equals("LP")) {
			name = activity.getString(R.string.health_device_param_dixueya);// 低血压
			value = String.format("%s-mmHg", value);
		} else if (bit.toUpperCase().equals("HP")) {
			name = activity.getString(R.string.health_device_param_gaoxueya);// 高血压
			value = String.format("%s-mmHg", value);
		} else if (bit.equals("QEC")) {
			name = activity.getString(R.string.health_device_param_dianliang);// 电量
			value = String.format("%s%%", value);
		} else if (bit.equals("W")) {
			name = activity.getString(R.string.health_device_param_tizhong);// 体重
			value = String.format("%sW", value);
		} else if (bit.equals("JTBW")) {
			name = activity.getString(R.string.health_device_param_tizhong2);// 体重2
			value = String.format("%sW", value);
		} else if (bit.equals("FR")) {
			name = activity.getString(R.string.health_device_param_zhifanghanliang);// 脂肪含量
			value = String.format("%sFR", value);
		} else if (bit.equals("TWBR")) {
			name = activity.getString(R.string.health_device_param_shuifenhanliang);// 水分含量
			value = String.format("%sTWBR", value);
		} else if (bit.equals("MW")) {
			name = activity.getString(R.string.health_device_param_jirouzhongliang);// 肌肉重量
			value = String.format("%sMW", value);
		} else if (bit.equals("BW")) {
			name = activity.getString(R.string.health_device_param_gugezhongliang);// 骨骼重量
			value = String.format("%sBW", value);
		} else if (bit.equals("BMI")) {
			name = activity.getString(R.string.health_device_param_feipangbili);// 肥胖比例
			value = String.format("%sBMI", value);
		} else if (bit.equals("KCAL")) {
			name = activity.getString(R.string.health_device_param_kaluli);// 卡路里
			value = String.format("%sKCAL", value);
		} else if (bit.equals("BR")) {
			name = activity.getString(R.string.health_device_param_tizhong3);// 体重3
			value = String.format("%sBR", value);
		} else {
			name = bit;
		}
		
		// The display value is carried in itemImg and the code in itemRoom, and every row gets
		// type 1.
		DeviceItem item = new DeviceItem();
		item.setItemName(name);
		item.setItemImg(value);
		item.setItemType(1);
		item.setItemRoom(bit);
		return item;
	}
	
	// 声明handler
	private Handler detailHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 默认信息
			int status = -1;
			String message = getString(R.string.ERROR);
			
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
			// A toast appears only when a JSON reply carries a status other than 1.
			case R.string.control_back_result:
				loadingDialog.dismissDialog();
				if (json != null) {
					if (status != 1) {
						ToastUtil.showLong(HealthDevice.this, message);
					}
				}
				break;
			case R.string.get_result:
				loadingDialog.dismissDialog();
				if (json != null) {
					try {
						// A missing or null msg makes getString throw, and that exception is only
						// printed.
						Log.d(HealthDevice.class.toString(), json.getString("msg"));//打印返回来的数据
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
}
