/*
 * Hosts the room list fragment in the content container and offers a title-bar menu. The menu adds
 * a room or, when SysApplication.cameraVersion is at least 400, opens the screen for applying for
 * object authority. onCreate builds the RoomFragment and the popup menu. initViews then wires the
 * cancel and more buttons and places the fragment through switchFragment.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.TitlePopupWindow;
import com.dallatro.smarthomecellphone.model.DialogItem;
import com.dallatro.smarthomecellphone.security.ApplyObjectAuthority;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

public class AllRoomActivity extends FragmentActivity {
	/**
	 * Convenience launcher that starts this activity from the caller's context with no extras.
	 */
	public static void start(Context context){
		Intent intent = new Intent(context, AllRoomActivity.class);
		context.startActivity(intent);
	}
	private final int contentViewId = R.id.content;
	/**
	 * A new instance is created in every onCreate. After a recreation the container may already
	 * hold a restored instance, and switchFragment then keeps that one.
	 */
	public RoomFragment roomFragment;//房间Fragment
	private ImageView moreButton;//更多
    private TitlePopupWindow popupMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_all_room);
		roomFragment = new RoomFragment();
		popupMenu = new TitlePopupWindow(this, -2, -2, getWindow());
		initViews();
		onPostInit();
	}
	
	public void initViews(){
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		moreButton = (ImageView) findViewById(R.id.room_more);
		moreButton.setOnClickListener(moreClickListener);
		
		showRoomFragment();
	}

	public void onPostInit() {
	}
	
	private View.OnClickListener moreClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Items are rebuilt on every tap, so the cameraVersion check runs each time the menu
			// opens.
			popupMenu.clearItems();
			popupMenu.addItem(new DialogItem(AllRoomActivity.this, R.string.add_room, R.drawable.popadd_icon_room,
						popupItemListener));
			if(SysApplication.cameraVersion>=400){
				popupMenu.addItem(new DialogItem(AllRoomActivity.this, R.string.apply_authority, R.drawable.popadd_icon_applyauthority,
						popupItemListener));
			}
			popupMenu.show(v);
		}
	};
	
	private TitlePopupWindow.TitleItemClickListener popupItemListener = new TitlePopupWindow.TitleItemClickListener(){

		@Override
		public void onItemClick(DialogItem item, int position) {
			// Positions follow insertion order: 0 is add room, and 1 is apply authority, which
			// only exists when cameraVersion is at least 400.
			switch (position) {
			case 0:
				Intent intent = new Intent();
				intent.setClass(AllRoomActivity.this,AddRoomActivity.class);
				startActivity(intent);
				break;
			case 1:
				Intent intent2 = new Intent(AllRoomActivity.this, ApplyObjectAuthority.class);
				intent2.putExtra("moduleType", 0);
				startActivity(intent2);
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * @showRoomFragment 显示房间列表碎片
	 * @return void
	 */
	public void showRoomFragment() {
		switchFragment(roomFragment, "RoomFragement");
	}

	protected void switchFragment(Fragment fragment, String tag) {
		if (null != fragment) {
			// When SysApplication.retryCount is 1, the room list is refreshed before it is shown.
			if(fragment instanceof RoomFragment && SysApplication.retryCount ==1){
				((RoomFragment)fragment).refreshRooms();
			}else if(fragment instanceof DesktopFragment && SysApplication.retryCount ==1){
			}
			// 放入房间Fragment, unless the container already holds the one restored after a recreation
			if (getSupportFragmentManager().findFragmentById(contentViewId) != null) return;
			// The add is committed only when the container was empty, so the fragment is placed
			// once.
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(contentViewId, roomFragment);
			fragmentTransaction.commit();
		}
	}
}
