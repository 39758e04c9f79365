/*
 * Hosts one of three child pages (desktop, rooms or control history) in its content area and swaps
 * them through the child fragment manager. The three child fragments are created once in onCreate
 * and reused, and currentTag remembers which page was last shown. onResume picks the page from the
 * application's mode and then posts message 3, so the activity's tab buttons are restyled after
 * the switch.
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
import com.dallatro.smarthomecellphone.storage.ServerListDao;
import com.dallatro.smarthomecellphone.dialog.AgainConnectDialog;
import com.dallatro.smarthomecellphone.model.BaseFragment;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.unit.Callbacks;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.unit.SysApplication;

import java.util.ArrayList;
import java.util.TimerTask;

public class MainFragment extends BaseFragment {
	private boolean visible = true;
	private ServerListDao localStore;
	private final int contentViewId = R.id.content;
	public RoomFragment roomFragment;
	private DesktopFragment desktopFragment;
	private ControlHistoryFragment historyFragment;
	private String currentTag = "";

	private ArrayList<FloorInfo> floors = new ArrayList<FloorInfo>();
	private SysApplication app;
	private PageListener pageListener;
	private AgainConnectDialog roomDialog;
	/**
	 * Runs on the UI thread: 1 shows and 2 dismisses the inherited progress dialog, and 3 asks
	 * MainActivity to restyle its tabs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (dialog != null) {
					dialog.showDialog();
				}
				break;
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
	public MainFragment(){
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localStore = new ServerListDao(getActivity());
		desktopFragment = new DesktopFragment();
		roomFragment = new RoomFragment();
		historyFragment = new ControlHistoryFragment();
		app = (SysApplication) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main, container,
				false);
	}

    /**
     * True for 200 ms after a resume, so only one reset task is scheduled in that window.
     */
    private boolean resumePending = false;
    private Callbacks.Marker eventListener;

    public void setEventListener(Callbacks.Marker listener){
		eventListener = listener;
	}
	/**
	 * 1 selects the desktop, 2 the rooms, and any other value the control history.
	 */
	public void showPage(int i) {
		if(i==1){
			switchFragment(desktopFragment, "FastDesFragement");
		}else if(i==2){
			switchFragment(roomFragment, "RoomFragement");
		}else{
			switchFragment(historyFragment, "controlHistroyFrg");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page is rebuilt from app.mode only when MainActivity.showPage is 0. Posting 3
		// instead of calling updateTabStyles directly defers the restyle until this callback has
		// returned.
		if (MainActivity.showPage == 0) {
			Logger.logInfo("DesktopAndRoomFragment onResume",
					"app.isShowRoom:" + app.mode);
			showPage(app.mode);
			handler.sendEmptyMessage(3);
		}
        if (!resumePending) {
            resumePending = true;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    resumePending = false;
                }
            }, 200);
        }
	}

	private void updateTabStyles(){
		// Does nothing when the host is any other activity.
		if(this.getActivity() instanceof MainActivity){
			((MainActivity) this.getActivity()).updateTabButtonStyles();
		}
	}

	protected void switchFragment(Fragment fragment, String tag) {	
		Logger.logInfo("updateFrg:", "showPage="+MainActivity.showPage+"/tag="+tag+"/showFragTag="+currentTag);
		if (fragment == null) {
			return;
		} else {
			// Reselecting the room page while SysApplication.retryCount is 1 reloads its rooms
			// first. The replace below runs either way, even for the page already shown.
			if(tag.equals(currentTag)){
				if(fragment instanceof RoomFragment && SysApplication.retryCount == 1){
					RoomFragment rf = (RoomFragment) fragment;
					rf.refreshRooms();
				} else if(fragment instanceof DesktopFragment && SysApplication.retryCount == 1) {
				}
			}
			currentTag = tag;
		}
		// replace removes whatever child is in the content area, so only one page is attached at a
		// time.
		FragmentTransaction fmTransAction = getChildFragmentManager().beginTransaction();
		fmTransAction.replace(contentViewId, fragment, tag);
		fmTransAction.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Logger.logInfo("RoomFragment", "startActivityForResult"+resultCode);
		// Result code 1 with a floorInfo extra closes the room dialog if it is showing.
		if (1 == resultCode) {
			int sno = intent.getIntExtra("p", -1);
			FloorInfo info = (FloorInfo) intent.getSerializableExtra("floorInfo");
			if(info != null && roomDialog!=null && roomDialog.isShowing()) roomDialog.dismiss();
		}
	}

    public void setPageListener(MainFragment.PageListener pageListener) {
        this.pageListener = pageListener;
    }
    public static interface PageListener{

    }

}
