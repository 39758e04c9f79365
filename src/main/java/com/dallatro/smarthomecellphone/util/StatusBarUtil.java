/*
 * Sets an Activity's layout and, on Android 4.4 (KitKat) and later, makes the status bar
 * translucent and tints it through StatusBarTintManager. LoginActivity and RegisterByPhone get
 * white; every other activity gets the title-bar color. Older versions get only the layout.
 */
package com.dallatro.smarthomecellphone.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.LoginActivity;
import com.dallatro.smarthomecellphone.activity.RegisterByPhone;
import com.dallatro.smarthomecellphone.unit.StatusBarTintManager;

/**
 * @Description: 沉浸式状态栏
 */
public class StatusBarUtil{
	
	//沉浸式状态栏颜色 (配合沉浸式使用)
	private static int statusBarColor = R.color.colortTitleBar;
	
	/**
	 * 开启沉浸式状态栏
	 * @param activity
	 * @param layoutId
	 */
	public static void inflateWithStatusBar( Activity activity, int layoutId ){
		activity.setContentView(layoutId);
		applyStatusBarColor( activity );
	}
	
	/**
	 * 对该Activity所在窗口应用状态栏颜色
	 * @param activity
	 */
	private static void applyStatusBarColor( Activity activity ){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			setTranslucentFlag(true, activity);
			StatusBarTintManager tintManager = new StatusBarTintManager(activity);
			tintManager.setStatusBarTintEnabled(true);
			// The check is on the concrete activity class; only these two screens get a white bar.
			if( activity instanceof LoginActivity || activity instanceof RegisterByPhone ){
				tintManager.setStatusBarTintResource(R.color.white);
			}else{
				tintManager.setStatusBarTintResource(statusBarColor);
			}
		}
	}
	
	//透明状态栏
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void setTranslucentFlag(boolean on, Activity act){
		Window win = act.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Called only with true here; false would clear the same bit.
		if (on) {
			// Changing the flags alone does not update the window; setAttributes below applies the
			// changed parameters.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
}
