/*
 * Lets the user reorder rooms by dragging and saves the new order to the server. The rooms arrive
 * as a serialized SceneData list in the roomList extra. The drop listener moves items within that
 * same list through the adapter and marks the order as changed, and Save uses that flag to decide
 * whether to send anything. saveSort builds one request holding every room's new index, in a
 * format chosen by SysApplication.cameraVersion; the handler then shows the server's msg, sets
 * RESULT_OK and closes.
 */
package com.dallatro.smarthomecellphone.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.SceneData;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.unit.dslv.DragSortListView;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 分区排序
 */

public class RoomSortActivity extends BaseActivity {
	private DragSortListView listView;
	private RoomSortAdapter adapter;
	private ArrayList<SceneData> rooms;
	/**
	 * Set on every drop, even when from equals to, so dropping an item back in place still makes
	 * Save send a request.
	 */
	private boolean orderChanged;
	private String roomDevId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_sortroom);
		initTitleBar();
		
		listView = (DragSortListView) findViewById(R.id.dslvList);
		roomDevId = this.getIntent().getStringExtra("roomDevId");
		// The adapter reads this same list, so drag moves change the data that saveSort sends.
		rooms=(ArrayList<SceneData>) this.getIntent().getSerializableExtra("roomList");
		
		adapter = new RoomSortAdapter();
		listView.setDropListener(new DragSortListView.DropListener() {
			
			@Override
			public void drop(int from, int to) {
				orderChanged = true;
				// Remove, then insert at the target index. For example, [A,B,C] with from 0 and to
				// 2 becomes [B,C] after the removal and then [B,C,A].
				if(from != to){
					SceneData item = (SceneData) adapter.getItem(from);//获取手动移动的条目
					adapter.removeItem(from);
					adapter.insertItem(item, to);
				}
			}
		});
		listView.setAdapter(adapter);

	}
	
	private void initTitleBar() {
		ActionBar bar = new ActionBar(this);
		bar.setTitle(getString(R.string.sort));
		bar.setCancelButton(getString(R.string.back),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		bar.setSaveButton(getString(R.string.save),
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
							if(!orderChanged){
								finish();
							}else{
								saveSort();
							}
					}
				});
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				// Expects msg.obj to be JSON with a msg key; if parsing fails, the screen stays
				// open with no result set.
				JSONObject result = new JSONObject(msg.obj.toString());
				ToastUtil.showLong(RoomSortActivity.this, result.getString("msg"));
				setResult(RESULT_OK);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	public void saveSort() {
		// A null or empty list sends nothing and leaves the screen open.
		if(rooms != null && rooms.size() > 0){
			StringBuffer url;
			
			// From version 573 on, each key is JSON text holding devId, taken from getSceneIcon,
			// and id, and its value is the index, e.g.
			// {"devId":"x","id":"5"}=0&{"devId":"y","id":"7"}=1. Older versions send
			// editRoomSortBatch?5=0&7=1 followed by CRLF.
			if(SysApplication.cameraVersion >= 573){
				url = new StringBuffer("editRoomSortBatchV2?");
				for (int i = 0; i < rooms.size(); i++) {
					url.append("{\"devId\":").append("\"").append(rooms.get(i).getSceneIcon()).append("\"").append(",").append("\"id\":").append("\"").append(rooms.get(i).getSceneId()).append("\"").append("}")
							.append("=").append(i);
					if (i != rooms.size() - 1) {
						url.append("&");
					}
				}
			}else{
				url = new StringBuffer();
				url.append("editRoomSortBatch?" + rooms.get(0).getSceneId() + "=0");
				if (rooms.size() > 1) {
					for (int i = 1; i < rooms.size(); i++) {
						url.append("&" + rooms.get(i).getSceneId() + "=" + i);
					}
				}
				url.append("\r\n");
				
			}
			// obtainMessage ties the message to this handler, and it is passed to sendDatatoServer
			// with the request string.
			Message message = handler.obtainMessage();
			sendDatatoServer(url.toString(), message);
		}
	}
	class RoomSortAdapter extends BaseAdapter{

		public void removeItem(int from) {
			rooms.remove(from);
			notifyDataSetChanged();
		}

		public void insertItem(SceneData item, int to) {
			rooms.add(to, item);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return rooms.size();
		}

		@Override
		public Object getItem(int position) {
			return rooms.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, so they change as items move.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, convertView is never reused, and the type icon
			// is always hidden.
			convertView = LayoutInflater.from(RoomSortActivity.this).inflate(R.layout.item_dragsortlistview, parent,false);
			TextView textView = (TextView) convertView.findViewById(R.id.textview);
			ImageView im = (ImageView) convertView.findViewById(R.id.imv_scene_ass_ele_type);
			im.setVisibility(View.GONE);
			textView.setText(rooms.get(position).getSceneName());
			return convertView;
		}
		
	}


}
