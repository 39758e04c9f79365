/*
 * Hosts one of three child fragments (desktop, room or control history) in the R.id.content
 * container and swaps between them. On resume, when MainActivity.showPage is 0, it shows the page
 * chosen by the application's mode and then has MainActivity restyle its tabs through uiHandler.
 * Switching to the page already shown also reloads that page's data when SysApplication.retryCount
 * is 1. Results from started activities either close the floor popup or reload the room list.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.AgainConnectDialog;
import com.dallatro.smarthomecellphone.model.BaseFragment;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.storage.ServerListDao;
import com.dallatro.smarthomecellphone.unit.Callbacks;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.util.Logger;

import java.util.ArrayList;
import java.util.TimerTask;

public class MainPageFragment extends BaseFragment{
	public RoomFragment roomFragment;
	private DesktopFragment fastFragment;
	private ControlHistoryFragment historyFragment;
	private boolean firstRun = true;
	private ServerListDao localStore;
	private ArrayList<FloorInfo> floors = new ArrayList<FloorInfo>();
	private PageCallback pageCallback;
	private AgainConnectDialog popupDialog;
	private SysApplication app;
	private final int containerId = R.id.content;
	private String currentTag = "";
	private Callbacks.Marker mainListener;

	public MainPageFragment() {
		super();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localStore = new ServerListDao(getActivity());
		// The three children are built once per onCreate and the same instances are handed to
		// every later switch.
		fastFragment = new DesktopFragment();
		roomFragment = new RoomFragment();
		historyFragment = new ControlHistoryFragment();
		app = (SysApplication) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main2, container, false);
		return view;
	}

	public void setMainListener(Callbacks.Marker listener){
		mainListener = listener;
	}

	/**
	 * Maps 1 to the desktop page, 2 to rooms and any other value, including 0 or a negative, to
	 * control history.
	 */
	public void showPage(int index){
		if(index==1){
			//  当前地位在快捷控制
			switchFragment(fastFragment,"FastDesFragement");
		}else if(index ==2){
			//  当前地位在房间编排
			switchFragment(roomFragment,"RoomFragement");
		}else {
			switchFragment(historyFragment,"controlHistroyFrg");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(MainActivity.showPage == 0){
			com.dallatro.smarthomecellphone.util.Logger.logInfo("DesktopAndRoomFragment2 onResume", "app.isShowRoom:"+app.mode);
			// Message 3 is queued after the switch, so updateTabStyles runs on the main thread
			// after onResume returns.
			showPage(app.mode);
			//  去掉loading
			uiHandler.sendEmptyMessage(3);
		}

		// 锁定200毫秒后自动解除
		if (!this.clickLocked) {
			// Sets clickLocked and clears it 200 ms later from the inherited timer's thread; a
			// resume within that window schedules no second task.
			this.clickLocked = true;
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					clickLocked = false;
				}
			}, 200);
		}
	}

	private void updateTabStyles(){
		if (getActivity() instanceof MainActivity) {
			MainActivity actvity = (MainActivity) getActivity();
			actvity.updateTabButtonStyles();
		}
	}

	private boolean clickLocked = false;

	protected void switchFragment(Fragment f,String tag) {		
		Logger.logInfo("updateFrg:", "showPage="+MainActivity.showPage+"/tag="+tag+"/showFragTag="+currentTag);
		if (f != null) { 
			// Re-selecting the current tag refreshes content only when retryCount is 1; the
			// fragment is still replaced below in every case, so even the same page is committed
			// again.
			if (tag.equals(currentTag)){
				//  切换到房间页面
				if(f instanceof RoomFragment&&SysApplication.retryCount==1){
					((RoomFragment)f).refreshRooms();
				}else if(f instanceof DesktopFragment&&SysApplication.retryCount==1){
					((DesktopFragment)f).loadDesktopList();
				}

			}
			// Records the tag just committed, which the equality check above compares against on
			// the next call.
			currentTag = tag;
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.replace(containerId, f, tag);
			ft.commit();
		}
	}

	/**
	 * Message 1 shows and 2 hides the inherited dialog; 3 restyles the tab buttons, and only when
	 * the host activity is a MainActivity.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					if (dialog != null) {
						dialog.showDialog();
					}
					break;
				}
				case 2:
					if (dialog != null) {
						dialog.dismissDialog();
					}
					break;
		 	 case 3:
		 		 updateTabStyles();
		 		break;
		 	  default:
                  break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		com.dallatro.smarthomecellphone.util.Logger.logInfo("RoomFragment2", "startActivityForResult"+resultCode);
		// The resultCode test comes first, so request 102 returning resultCode 1 only handles the
		// floor result and skips the room reload; any other result code for request 102 reloads
		// rooms.
		if(1==resultCode){
			data.getIntExtra("",-1);
			FloorInfo vf = (FloorInfo) data.getSerializableExtra("floorInfo");
			// The popup is closed only when the returned intent carries a floorInfo extra.
			if(vf != null){
				if(popupDialog!=null){
					if(popupDialog.isShowing()){
						popupDialog.dismiss();
					}
				}
			}

		}else if(requestCode == 102){
			//  动态更新房间
			if(roomFragment!=null){
				roomFragment.requestRooms();
			}
		}
	}

	/**
	 * Declares no methods; setPageCallback only stores the instance.
	 */
	public interface PageCallback {

	}

	public void setPageCallback(PageCallback cb) {
		this.pageCallback = cb;
	}
}
