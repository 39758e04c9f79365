/*
 * Lists the objects of one module type (rooms, appliances, scenes, cameras or security items,
 * chosen by the moduleType extra 0 to 4) and lets the user request authority over one of them.
 * onCreate reads the extras and sends a list request tagged 12. Tapping a row opens an admin
 * password dialog and sends an applyAuthority request tagged 13. Both replies reach one Handler,
 * which parses the JSON status, msg and data and branches on the tag. Each row is a ConnectionInfo
 * used as a holder: port for the object id, user for its name and pass for its devId.
 */
package com.dallatro.smarthomecellphone.security;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.ConnectionInfo;
import com.dallatro.smarthomecellphone.dialog.AdminAuthorizeDialog;
import com.dallatro.smarthomecellphone.unit.Callbacks;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyObjectAuthority extends BaseActivity {
	private Context context22;
	private int moduleType;
	private int recordId;
	private String deviceId;
	private FrameLayout noDataView;
	private TextView explainView;
	private ListView listView;
	private ArrayList<ConnectionInfo> authorityItems;
	private AuthorityAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_apply_authority);
		// rid and devId only enter the appliance request URL, and a missing moduleType defaults to
		// 0, the room list.
		moduleType = getIntent().getIntExtra("moduleType", 0);
		recordId = getIntent().getIntExtra("rid", 0);
		deviceId = getIntent().getStringExtra("devId");
		context22 = this;
		initTitleBar();
		listView = (ListView) findViewById(R.id.listview);
		explainView = (TextView) findViewById(R.id.tv_explain);
		noDataView = (FrameLayout) findViewById(R.id.authority_apply_nodata);
		authorityItems = new ArrayList<ConnectionInfo>();
		adapter = new AuthorityAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		requestList();
	}

	private void initTitleBar() {
		ActionBar actionBar = new ActionBar(this);
		actionBar.setCancelButton(getString(R.string.back), new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// An empty save label with no listener leaves only the back action on the bar.
		actionBar.setSaveButton("", null);
		// Any moduleType outside 0 to 4 leaves the title as just the prefix and a carriage return.
		String moduleName = "";
		switch (moduleType) {
			case 0:
				moduleName = getString(R.string.main_room);
				break;
			case 1:
				moduleName = getString(R.string.electric);
				break;
			case 2:
				moduleName = getString(R.string.main_scene);
				break;
			case 3:
				moduleName = getString(R.string.main_camera);
				break;
			case 4:
				moduleName = getString(R.string.category_security);
				break;
		}
		actionBar.setTitle(getString(R.string.object_limited_str) + "\r" + moduleName);
	}

	private void requestList() {
		String strUrl = "";
		// Same type codes as the title; appliances are also filtered by recordId and deviceId,
		// e.g. type 1 with rid 5 and devId "a1" gives "getElectric?rid=5&Pd=1&devId=a1". An
		// unknown type sends an empty path.
		switch (moduleType) {
			case 0://房间
				strUrl = "getRoom?Pd=1";
				break;
			case 1://电器
				strUrl = "getElectric?rid=" + recordId + "&Pd=1&devId=" + deviceId;
				break;
			case 2://场景
				strUrl = "getSightListV3?Pd=1";
				break;
			case 3://摄像头
				strUrl = "getCameraListV2?Pd=1";
				break;
			case 4://安防
				strUrl = "getSecurityModel?Pd=1";
				break;
		}
		Message msg = handler.obtainMessage();
		// Tag 12 routes the reply to the list branch of the handler.
		msg.what = 12;
		sendDatatoServer(strUrl, msg);
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
			// The row's object id and devId go into the request only after the dialog returns the
			// password.
			final int port = authorityItems.get(position).getPort();
			new AdminAuthorizeDialog(ApplyObjectAuthority.this).setInputListener(new Callbacks.StringCallback() {
				@Override
				public void onResult(String result) {
					Message msg = handler.obtainMessage();
					msg.what = 13;
					// The password is URL-encoded and safe is always 3; e.g. type 2, id 7 and
					// password "a b" give type=2&id=7&psw=a%20b&safe=3 followed by the row's
					// devId.
					sendDatatoServer(String.format("applyAuthority?type=%d&id=%d&psw=%s&safe=%s&devId=%s", moduleType, port, Uri.encode(result), 3, authorityItems.get(position).getPass()), msg);
				}
			}).show();
		}
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply first dismisses the inherited loading dialog, whichever request it
			// answers.
			loadingDialog.dismissDialog();
			String msgContent = null;
			int status = 0;
			JSONObject jobject = null;
			JSONArray array=null;
			// If the reply is not valid JSON the defaults remain: status 0, no message and no
			// data.
			try {
				jobject = new JSONObject(msg.obj.toString());
				status = jobject.getInt("status");
				if (!jobject.isNull("msg"))
					msgContent = jobject.getString("msg");
				if (!jobject.isNull("data"))
					array = jobject.getJSONArray("data");
			} catch (Exception e) {
				e.printStackTrace();
			}

			switch (msg.what) {
				case 12:
					// Each module signals an empty result differently: rooms by an empty data
					// array, appliances, scenes and security items by status 2, cameras by status
					// 0. In those cases the list and explanation are swapped for the no-data view.
					switch (moduleType) {
						case 0://房间
							if (array!=null&&array.length()==0) {
								listView.setVisibility(View.GONE);
								explainView.setVisibility(View.GONE);
								noDataView.setVisibility(View.VISIBLE);
							}
							break;
						case 1://电器
						case 2://场景
						case 4://安防
							if (status == 2) {
								explainView.setVisibility(View.GONE);
								listView.setVisibility(View.GONE);
								noDataView.setVisibility(View.VISIBLE);
							}
							break;
						case 3://摄像头
							if (status == 0) {
								explainView.setVisibility(View.GONE);
								listView.setVisibility(View.GONE);
								noDataView.setVisibility(View.VISIBLE);
							}
							break;
					}
					// Only status 1 fills the list; every other status, including the empty cases
					// above, shows the server message as a toast.
					if (status == 1) {//成功返回列表
						parseList(jobject);
					} else {
						ToastUtil.showLong(ApplyObjectAuthority.this, msgContent);
					}
					break;
				case 13:
					ToastUtil.showLong(ApplyObjectAuthority.this, msgContent);
					// A granted request (status 1) closes the screen after the message is shown.
					if(status==1) finish();
					break;
			}
		}
	};
	private void parseList(JSONObject jobject){
		try{
			// Cleared first so a repeated response replaces rather than appends; an exception part
			// way keeps the rows parsed so far, and the adapter is refreshed either way.
			authorityItems.clear();
			JSONArray jarray=jobject.getJSONArray("data");
			Logger.logInfo("受限范围=", "" + jarray.length());
			for(int i=0;i<jarray.length();i++){
				JSONObject obj = jarray.optJSONObject(i);
				ConnectionInfo info=new ConnectionInfo();
				if (!obj.isNull("devId")) {
					info.setPass(obj.getString("devId"));
				}
				// Rooms and appliances use their own id and name keys, while the other three
				// modules share ID and Name.
				switch (moduleType) {
					case 0://房间
						info.setPort(obj.getInt("RoomID"));
						info.setUser(obj.getString("RoomName"));
						break;
					case 1://电器
						info.setPort(obj.getInt("ElectricID"));
						info.setUser(obj.getString("ElectricName"));
						break;
					case 2:
					case 3:
					case 4:
						info.setPort(obj.getInt("ID"));
						info.setUser(obj.getString("Name"));
						break;
				}
				authorityItems.add(info);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	class AuthorityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return authorityItems.size();// 返回数组的长度
		}

		@Override
		public Object getItem(int position) {
			return authorityItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView label;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through the ViewHolder tag, though the label is still looked up on
			// every call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ApplyObjectAuthority.this, R.layout.adapter_item_base_listview, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.label = (TextView) convertView.findViewById(R.id.baseTv);
			holder.label.setText(authorityItems.get(position).getUser());
			return convertView;
		}
	}

}
