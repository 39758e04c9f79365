/*
 * Shows rooms as ViewPager pages with a tab strip and a full-screen popup of room labels. It loads
 * each room's appliances from the server and hands them to the page fragments by local broadcast.
 * onCreate reads the camera name, id and device id from the intent into static fields, builds the
 * views and popup, then requests rooms, with replies routed by msg.what in one handler. When rooms
 * arrive, the pager, tabs and labels are refreshed and the first room's appliances are requested;
 * selecting a page or a label requests that room's. Appliance lists go out in an
 * "android.intent.action.CHANGE_ROOM_BROADCAST" intent under "eleList".
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.model.BaseFragmentActivity;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.model.SceneData;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.unit.widget.LabelsView;
import com.landalia.utils.ViewUtils;
import com.landalia.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关联电器Activity
 */
public class CameraAssEleActivity extends BaseFragmentActivity implements View.OnClickListener {

	/** 摄像头名称 */
	public static String cameraName = "";
	/** 摄像头ID */
	public static int cameraId;
	/** 设备ID */
	public static String devId;
	
	/** 房间数据列表 */
	private ArrayList<SceneData> roomList;
	/** 电器数据列表 */
	private ArrayList<Electric> electricList;

	/**
	 * Arrow that shows whether the room popup is open: sefl_check_up while open, sefl_check_down
	 * once it is closed.
	 */
	private ImageView allRoomIcon;
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private RoomPagerAdapter pagerAdapter;
	/**
	 * Created once at startup; only its labels are refilled after each room load.
	 */
	private PopupWindow roomPopup;
	
	private LabelsView labelsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.setContentView(this, R.layout.activity_camera_ass_ele);
		loadingDialog = new SendDataDialog(this, false, "camera");
		// Must run before initViews and registerNetworkReceiver, since the pager adapter's
		// getCount and fillRoomLabels read roomList, which initData creates.
		initData();
		initViews();
		// Builds the room popup and its label and close handlers; roomList is still empty here, so
		// the labels start empty.
		registerNetworkReceiver();
		
		requestRooms();
	}
	
	private void registerNetworkReceiver() {
		View popView = getLayoutInflater().inflate(R.layout.popupwindow_all_room, null);
		labelsView = (LabelsView) popView.findViewById(R.id.labels);
		labelsView.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
			
			@Override
			public void onLabelClick(View label, String text, int position) {
				// Label index equals page index because both come from roomList in the same order;
				// false jumps without the slide animation.
				viewPager.setCurrentItem(position, false);
				if (roomPopup != null && roomPopup.isShowing()) {
					roomPopup.dismiss();
				}
			}
		});
		ImageView closePopup = (ImageView) popView.findViewById(R.id.iv_close);
		closePopup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (roomPopup != null && roomPopup.isShowing()) {
					roomPopup.dismiss();
				}
			}
		});
		fillRoomLabels();
		
		// The popup covers the full display width and height.
		roomPopup = new PopupWindow(popView, getWindow().
				getWindowManager().getDefaultDisplay().getWidth(), getWindow().
				getWindowManager().getDefaultDisplay().getHeight());
		roomPopup.setAnimationStyle(R.style.popup_window_anim);
		roomPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
		roomPopup.setFocusable(true);
		roomPopup.setOutsideTouchable(true);
		roomPopup.update();
		// Resets the arrow on every dismissal, including outside touches, which
		// setOutsideTouchable allows.
		roomPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				allRoomIcon.setImageResource(R.drawable.sefl_check_down);
			}
		});
	}

	private void fillRoomLabels() {
		ArrayList<String> labels = new ArrayList<String>();
		for (int i = 0; i < roomList.size(); i++) {
			labels.add(roomList.get(i).getSceneName());
		}
		labelsView.setLabels(labels);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		roomList = new ArrayList<SceneData>();
		electricList = new ArrayList<Electric>();
		
		Intent intent = getIntent();
		if(intent != null){
			// Appending "" turns a missing extra into the text "null"; a missing cameraId becomes
			// -100.
			cameraName = intent.getStringExtra("strName") + "";
			cameraId = intent.getIntExtra("cameraId", -100);
			devId = intent.getStringExtra("devId");
		}
	}
	
	/**
	 * 初始化view
	 */
	private void initViews(){
		((ImageView) findViewById(R.id.back_btn)).setOnClickListener(this);
		allRoomIcon = (ImageView) findViewById(R.id.iv_all_room);
		allRoomIcon.setOnClickListener(this);
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pagerAdapter = new RoomPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(pagerAdapter);

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_layout);
		tabStrip.setViewPager(viewPager);
		// The listener goes to the tab strip; its onPageSelected is what requests each newly
		// selected room's appliances.
		tabStrip.setOnPageChangeListener(pageChangeListener);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:		
			finish();
			break;
		case R.id.iv_all_room:
			// Toggles the popup and swaps the arrow image to match; it opens 20 pixels below the
			// icon.
			if (roomPopup != null) {
				if (roomPopup.isShowing()) {
					roomPopup.dismiss();
					allRoomIcon.setImageResource(R.drawable.sefl_check_down);
				} else {
					allRoomIcon.setImageResource(R.drawable.sefl_check_up);
					roomPopup.showAsDropDown(allRoomIcon, 0 , 20);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 获取房间信息 */
	private void requestRooms() {
		Message msg = handler.obtainMessage();
		msg.what = 0;
		sendRequestWithDialog("getRoom", msg);
	}

	/** 获取电器信息 */
	private void requestElectrics(int roomId, String devId){
		Message msg = handler.obtainMessage();
		msg.what = 1;
		// For room 5 with devId "x" the request is "getPowerPackEle?rid=5&devId=x".
		sendRequestWithDialog("getPowerPackEle?rid=" + roomId + "&devId=" + devId, msg);
	}
	
	/** 显示房间信息 */
	private void showRooms(JSONArray data) {
		if (data != null) {
			if (roomList == null) {
				roomList = new ArrayList<SceneData>();
			} else {
				roomList.clear();
			}
			
			for (int i = 0; i < data.length(); i++) {
				SceneData tmp = new SceneData();
				JSONObject obj = data.optJSONObject(i);
				try {
					tmp.setSceneId(obj.getInt("RoomID"));
					tmp.setSceneName(obj.getString("RoomName"));
					tmp.setSceneTime(obj.getString("RoomIcon"));
					tmp.setSceneStatus(obj.getInt("eleCount"));
					tmp.setSceneSort(obj.getInt("Order"));
					if (!obj.isNull("RoomType")) {
						tmp.setSceneImg(obj.getString("RoomType"));
					}
					if (!obj.isNull("devId")) {
						tmp.setSceneIcon(obj.getString("devId"));
					}

					roomList.add(tmp);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 刷新房间页面和标签
			pagerAdapter.notifyDataSetChanged();
			tabStrip.notifyDataSetChanged();
			fillRoomLabels();
			
			// 请求默认房间的电器列表信息
			if (roomList.size() > 0) {
				// Loads the first room's appliances right away; an empty room list requests
				// nothing.
				requestElectrics(roomList.get(0).getSceneId(), roomList.get(0).getSceneIcon());
			}
		}
	}
	
	/** 显示电器信息 */
	private void showElectrics(JSONArray data) {
		if (data != null) {
			if (electricList == null) {
				electricList = new ArrayList<Electric>();
			} else {
				electricList.clear();
			}
			
			for (int i = 0; i < data.length(); i++) {
				Electric tmp = new Electric();
				JSONObject obj = data.optJSONObject(i);
				try {
					String eleType = obj.getString("ElectricType");
					// 过滤调空气检测仪的电器，不列出
					if (!eleType.equals("airdetector")) {
						tmp.setElectricId(obj.getInt("ElectricID"));
						tmp.setElectricName(obj.getString("ElectricName"));
						tmp.setElectricImg(obj.getString("ElectricIcon"));
						tmp.setElectricType(eleType);
						tmp.setElectricNodeId(obj.getInt("NodeId"));
						tmp.setElectricOrder(obj.getInt("Order"));
						if (!obj.isNull("Status")) {
							tmp.setElectricStatus(obj.getInt("Status"));
						}
						if (!obj.isNull("devId")) {
							tmp.setDeviceId(obj.getString("devId"));
						}

						electricList.add(tmp);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			Intent intent = new Intent("android.intent.action.CHANGE_ROOM_BROADCAST");
			intent.putExtra("eleList", electricList);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			
		}
	}

	/**
	 * Parses each reply once for status and msg. When msg.obj is null or not valid JSON, status
	 * stays -1 and message is the ERROR string, so the branches show a toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String result = "";
			int status = -1;
			String message = getString(R.string.ERROR);// 数据错误
			JSONObject json = null;
			if (msg.obj != null) {
				try {
					result = msg.obj.toString();
					json = new JSONObject(result);
					status = json.getInt("status");
					message = json.getString("msg");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			switch (msg.what) {
			case 0:
				if (loadingDialog != null) {
					loadingDialog.dismissDialog();
				}
				try {
					if (json != null && status == 1) {
						JSONArray jsonArray = json.getJSONArray("data");
						showRooms(jsonArray);
					} else {
						ToastUtil.showLong(CameraAssEleActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				if (loadingDialog != null) {
					loadingDialog.dismissDialog();
				}
				try {
					if (json != null && status == 1) {
						JSONArray jsonArray = json.getJSONArray("data");
						showElectrics(jsonArray);
					} else {
						// Status 2 broadcasts an emptied list so pages stop showing the previous
						// room's appliances; this is skipped when the list is already empty.
						if (status == 2) {
							if (electricList != null && electricList.size() > 0) {
								electricList.clear();
								Intent intent = new Intent("android.intent.action.CHANGE_ROOM_BROADCAST");
								intent.putExtra("eleList", electricList);
								LocalBroadcastManager.getInstance(CameraAssEleActivity.this).sendBroadcast(intent);
							}
							ToastUtil.showLong(CameraAssEleActivity.this, message);
						} else {
							ToastUtil.showLong(CameraAssEleActivity.this, message);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 2:
				if (loadingDialog != null) {
					loadingDialog.dismissDialog();
				}
				if (message != null) {
					// Unlike the room and appliance branches, this one toasts the server message
					// whatever the status.
					ToastUtil.showLong(CameraAssEleActivity.this, message);
				}
				break;
			}
		};
	};
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		// Clears the current appliances and refreshes the pager before requesting the selected
		// room's list; position is always a valid roomList index because getCount returns its
		// size.
		@Override
		public void onPageSelected(int position) {
			if (electricList != null) {
				electricList.clear();
				pagerAdapter.notifyDataSetChanged();
			}
			requestElectrics(roomList.get(position).getSceneId(), roomList.get(position).getSceneIcon());
		}
	};

	/**
	 * ViewPager adapter
	 */
	class RoomPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
		public RoomPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return new ElementListFragment();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return roomList.get(position).getSceneName();
		}

		@Override
		public int getCount() {
			return roomList.size();
		}
	}

}
