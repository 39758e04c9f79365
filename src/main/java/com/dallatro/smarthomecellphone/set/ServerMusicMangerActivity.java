/*
 * Lists the music files held on the server, lets the user pick some and add them to a playlist,
 * and deletes single songs after a long press. onCreate finds the views, installs the
 * pull-to-refresh listener, then asks the server to scan for music; the scan reply triggers the
 * musicList request, whose reply fills the list. Every request goes through sendDatatoServer with
 * a message whose what code picks the handler case; the handler first extracts a status and an
 * error text shared by all cases. Selections live in the adapter's two parallel lists of ids and
 * devIds, which buildMusicIds and buildDevIds join into the add request.
 */
package com.dallatro.smarthomecellphone.set;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.MusicCheckAdapter;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.TimeOfDay;
import com.dallatro.smarthomecellphone.model.MusicItem;
import com.dallatro.smarthomecellphone.unit.DragSortAndOnRefreshListView;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ServerMusicMangerActivity extends BaseActivity implements
		View.OnClickListener {

	private DragSortAndOnRefreshListView listView;
	private MusicCheckAdapter adapter;
	private ArrayList<MusicItem> musicList;
	private Button selectButton;
	/**
	 * True while the button offers "select all"; each press of the button flips it.
	 */
	private boolean allChosen = true;
	private ProgressDialog progressDialog;
	private TextView countText;
	private TextView totalSizeText;
	private final String logTag = "MusicMangerActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this,R.layout.activity_music_server);
		findView();
		initValue();
		scanMusic();
	}

	@Override
	public void findView() {

		//加载头部
		HeaderBar headerBar = new HeaderBar(this,R.id.tv_room_name, R.id.tv_ele_name);
		headerBar.setTexts(getString(R.string.back),getString(R.string.server_music_list));

		selectButton = (Button)findViewById(R.id.btn_function);
		selectButton.setText(getString(R.string.all_choose));
		selectButton.setOnClickListener(this);
		selectButton.setVisibility(View.VISIBLE);

		listView = (DragSortAndOnRefreshListView) findViewById(R.id.lv_music);
		countText = (TextView) findViewById(R.id.txt_gequCount);
		totalSizeText = (TextView) findViewById(R.id.txt_gequTotal);
		findViewById(R.id.btnSave).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSave:
				addMusic(buildMusicIds(), buildDevIds());
				break;
			case R.id.btn_function:
				if (adapter != null) {
					if (allChosen) {
						// Selected ids and devIds are appended together so both lists stay the
						// same length and index-aligned for buildMusicIds and buildDevIds.
						onSelectedCountChanged(adapter.selectedIds.size());
						for (int i = 0; i < musicList.size(); i++) {
							// The contains check stops a repeated "select all" from adding
							// duplicates, so ids chosen by hand earlier are kept once.
							if (!adapter.selectedIds.contains(musicList.get(i).getMusicId()+"")){
								adapter.selectedIds.add(musicList.get(i).getMusicId()+"");
								adapter.selectedNames.add(musicList.get(i).getDevId()+"");
							}
						}
						Log.v(logTag,"adapter.addMusicDataList.size()1="+adapter.selectedIds.size());
						allChosen = false;
						selectButton.setText(getString(R.string.cancel));
					} else {
						adapter.selectedIds.clear();
						adapter.selectedNames.clear();
						Log.v(logTag,"adapter.addMusicDataList.size()2="+adapter.selectedIds.size());
						allChosen = true;
						selectButton.setText(getString(R.string.all_choose));
					}
					adapter.notifyDataSetChanged();
					onSelectedCountChanged(adapter.selectedIds.size());
				}
				break;
		}
	}

	@Override
	public void initValue() {
		listView.setonRefreshListener(createRefreshListener());
		musicList = new ArrayList<MusicItem>();
	}

	private DragSortAndOnRefreshListView.OnRefreshListener createRefreshListener()
	{
		return  new DragSortAndOnRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						try {
							// The half-second pause runs off the main thread; the refresh
							// indicator is closed once the request has been sent, not when the
							// reply arrives.
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
						requestMusicList();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						listView.onRefreshComplete();
					}
				}.execute();
			}
		};
	}


	/**获取歌曲id*/
	private String buildMusicIds() {
		StringBuffer ids = new StringBuffer();
		if (adapter != null && adapter.selectedIds.size() > 0) {
			Log.v(logTag, "getAddId:" + adapter.selectedIds.size());
			// Produces a comma-joined list, e.g. selected ids "3" and "7" give "3,7"; with nothing
			// selected it returns "", which makes addMusic send nothing.
			ids.append(adapter.selectedIds.get(0));
			if (adapter.selectedIds.size() > 1) {
				for (int i = 1; i < adapter.selectedIds.size(); i++) {
					ids.append(",").append(adapter.selectedIds.get(i));
				}
			}
		}
		Log.v(logTag, "getAddId:" + ids.substring(0));
		return ids.substring(0);
	}

	/**获取设备id*/
	private String buildDevIds() {
		StringBuffer devId = new StringBuffer();
		if (adapter != null && adapter.selectedNames.size() > 0) {
			Log.v(logTag, "getAdddevId1:" + adapter.selectedNames.size());
			Log.v(logTag, "getAdddevId2:" + adapter.selectedNames.get(0));
			// Joined the same way as the ids, so the n-th devId belongs to the n-th music id.
			devId.append(adapter.selectedNames.get(0));
			if (adapter.selectedNames.size() > 1) {
				for (int i = 1; i < adapter.selectedNames.size(); i++) {
					devId.append(",");
					Log.v(logTag, "getAdddevId:" + adapter.selectedNames.get(i));
					devId.append(adapter.selectedNames.get(i));
				}
			}
		}
		Log.v(logTag, "getAdddevId3:" + devId.substring(0));
		return devId.substring(0);
	}

	/**解析歌曲列表*/
	private void parseMusicList(JSONArray mlists) {
		if (mlists != null) {
			Log.v(logTag, "dataList:" + mlists);
			// The same list object is cleared and refilled, so the adapter created on the first
			// call keeps seeing the current contents.
			musicList.clear();
			for (int i = 0; i < mlists.length(); i++) {
				MusicItem item = new MusicItem();
				try {
					JSONObject obj = mlists.getJSONObject(i);
					Log.v(logTag, "dataList:obj=" + obj);
					item.setMusicId(obj.getInt("ID"));
					item.setFileName(obj.getString("FileName"));
					item.setArtist(obj.getString("Artist"));
					item.setName(obj.getString("Name"));
					if(!obj.isNull("devId"))
					    item.setDevId(obj.getString("devId"));
					item.setFileSize(obj.getJSONObject("FileSize").getString("SizeStr"));
					TimeOfDay time = new TimeOfDay();
					JSONObject jsonTime = obj.getJSONObject("TotalTime");
					time.setTotalSeconds(jsonTime.getInt("TotalSeconds"));
					time.setMinutes(jsonTime.getInt("Minutes"));
					time.setSeconds(jsonTime.getInt("Seconds"));
					item.setTotalTime(time);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Added even when parsing threw partway, so an entry with a bad field still
				// appears with whatever fields were set before the failure.
				musicList.add(item);
			}
			Log.v(logTag, "dataList:" + musicList.size());
			if (!musicList.isEmpty()) {
				Log.v(logTag, "dataList-devId:" + musicList.get(0).getDevId());
			}
			// The adapter and long-press delete dialog are set up only on the first parse; later
			// parses just hand the refilled list to the existing adapter.
			if (adapter == null) {
				adapter = new MusicCheckAdapter(this, musicList);
				listView.setAdapter(adapter);
				listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
												   View view, int position, long id) {
						// The row id is used as the index into musicList.
						final MusicItem item = musicList.get((int) id);
						new AlertDialog.Builder(ServerMusicMangerActivity.this)
								.setMessage(R.string.music_del)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
																int which) {
												deleteMusic(String.valueOf(item.getMusicId()),item.getDevId());
											}
										})
								.setNegativeButton(R.string.cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
																int which) {
											}
										}).show();
						return true;
					}
				});
				adapter.setSelectionListener(createAdapterListener());
			} else {

				adapter.setMessages(musicList);
			}
		}
	}

	private MusicCheckAdapter.SelectionListener createAdapterListener()
	{
		return  new MusicCheckAdapter.SelectionListener() {
			@Override
			public void onSelectionChanged(int selectedCount) {
			}
		};
	}

	private void onSelectedCountChanged(int count)
	{
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			JSONObject jsObj = null;
			// Defaults before any reply is read: status -1 and the generic error text. A reply
			// with a "msg" key replaces the text, and one without it or with null clears it to "".
			String error = getString(R.string.ERROR);
			int status = -1;
			if(msg.obj != null)
			{
				try {
					jsObj = new JSONObject(msg.obj.toString());
					status = jsObj.getInt("status");
					if (!jsObj.isNull("msg")){
						error = jsObj.getString("msg");
					}
					else {
						error = "";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			switch (msg.what) {
				case 0:
					// Codes 0 and 1 hide and show the inherited loading dialog; the reply cases
					// below send 0 to hide it.
					loadingDialog.dismissDialog();
					break;
				case 1:
					loadingDialog.showDialog();
					break;
				// Reply to musicScan: close the scan dialog, report a failed scan, and load the
				// list in either case.
				case 2:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					handler.sendEmptyMessage(0);
					if (status != 1) {
						ToastUtil.showLong(ServerMusicMangerActivity.this, error);
					}
					requestMusicList();
					break;
				// Resource ids are used as message codes, so each request has its own distinct
				// value; a successful delete reloads the list.
				case R.string.delete:
					handler.sendEmptyMessage(0);
					ToastUtil.showLong(ServerMusicMangerActivity.this, error);
					if (status == 1) {
						// 重新刷新界面
						requestMusicList();
					}
					break;
				case R.string.ADD:
					handler.sendEmptyMessage(0);

					ToastUtil.showLong(ServerMusicMangerActivity.this,error);
					// After a successful add the selection is cleared and the screen closes.
					if (status == 1) {
						if (adapter != null) {
							adapter.selectedIds.clear();
							adapter.notifyDataSetChanged();
						}
						finish();
					}
					break;
				case R.string.control_back_result:
					handler.sendEmptyMessage(0);
					// Returns before the toast when the reply had no "msg", so an empty text is
					// not shown.
					if (jsObj == null || jsObj.isNull("msg")) {
						return;
					}
					ToastUtil.showLong(ServerMusicMangerActivity.this,error);
					break;
				case R.string.get_result:
					handler.sendEmptyMessage(0);

					try {
						// Status 1 carries the songs under data.data and the total size under
						// data.TotalSize.SizeStr; the count text uses the array length, e.g.
						// "<music_count>: 12".
						if (status == 1) {// 1 返回列表
							JSONArray jsArray = jsObj.getJSONObject("data")
									.getJSONArray("data");

							parseMusicList(jsArray);
							if (jsArray != null) {
								String total = jsObj.getJSONObject("data")
										.getJSONObject("TotalSize")
										.getString("SizeStr");
								countText.setText(String.format("%s: %d",
										getString(R.string.music_count),
										jsArray.length()));
								totalSizeText.setText(String.format("%s: %s",
										getString(R.string.total_size), total));
							}
						} else if (status == 2) {// 2 空列表
							// Status 2 means the server has no songs: the list is emptied and the
							// server's message shown.
							parseMusicList(new JSONArray());
							ToastUtil.showLong(ServerMusicMangerActivity.this,error);
						} else {// 错误
							ToastUtil.showLong(ServerMusicMangerActivity.this,error);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.v(logTag,"get_result JSONException");
					}

					break;
				default:
					break;
			}
		};
	};

	/**请求数据*/
	private void requestMusicList() {

		Message msg = handler.obtainMessage();
		// The musicList reply is handled by the get_result case, which rebuilds the list.
		msg.what = R.string.get_result;
		sendDatatoServer("musicList", msg);

	}

	/**删除*/
	private void deleteMusic(String id,String devId) {
		Message msg = handler.obtainMessage();
		msg.what = R.string.delete;
		// For id 5 and devId "d1" this sends "musicRemove?id=5&devId=d1".
		sendDatatoServer("musicRemove?id=" + id+"&devId="+ devId, msg);
	}
	
	private void scanMusic(){
		// The dialog cannot be dismissed by touching outside it and stays up until the scan reply
		// arrives in case 2.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.please_wait_a_moment);
		progressDialog.setMessage(getString(R.string.music_scan));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		
		Message msg = handler.obtainMessage();
		msg.what = 2;
		sendDatatoServer("musicScan", msg);
	}

	/**
	 * 增加歌曲到播放列表
	 */
	private void addMusic(String id,String devId) {
		// Nothing is sent when no song is selected.
		if (id == null || id.length() == 0)
			return;
		Message msg = handler.obtainMessage();
		msg.what = R.string.ADD;
		sendDatatoServer("musicUserAdd?mid=" + id+"&devId="+devId, msg);
	}
}
