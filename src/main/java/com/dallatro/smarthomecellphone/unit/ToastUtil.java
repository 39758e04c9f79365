/*
 * Shows messages through one shared Toast, placed at the bottom centre 100 dp up. The first call
 * creates it. Later calls either reset its text and duration in place or, in showLong,
 * showLongText and showShort, send the text to a static handler that applies it. Every show method
 * except showShort with onlyIsTop false shows nothing unless this app's package owns the top task,
 * and string messages pass through translateMessage before display.
 */
package com.dallatro.smarthomecellphone.unit;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.dallatro.smarthomecellphone.storage.AppPreferences;

import java.util.List;

public class ToastUtil {

	/**
	 * Created in the static initializer with no Looper given, so it runs on the looper of the
	 * thread that first loads this class. A message with what 0 sets the shared toast's text and a
	 * short duration.
	 */
	private static Handler handler = new Handler() {

    	@Override
    	public void handleMessage(Message msg) {

    		switch (msg.what) {
    		case 0:
    			if(toast != null && msg.obj != null) {
    				toast.setText(msg.obj.toString());
    				toast.setDuration(Toast.LENGTH_SHORT);
    			}
    			break;
    		}
    	}
    };
    
	/**
	 * Created once by whichever show method runs first and reused afterwards, so its gravity is
	 * set only at creation.
	 */
	private static Toast toast;
	public static void showLong(Context context, String str) {
		// Nothing happens for a null context, for null or empty text, or when another app's task
		// is on top.
		if(context!=null && isAppInForeground(context) && str != null && !str.equals("")) {
			str = translateMessage(context, str);
			try {
				if (toast == null) {
					toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtil.dpToPx(context, 100));
				} else {
					// The new text is queued to the handler, so it is applied after toast.show()
					// below has already been called on this pass.
					Message message = handler.obtainMessage();
					message.what = 0;
					message.obj = str;
					message.sendToTarget();
				}
				
				toast.show();
			} catch (Exception e) {
				System.out.println("Toast.setText(str);");
				e.printStackTrace();
			}
		}
	}
	
	public static void showLongText(Context context, String str) {
		if(context!=null && isAppInForeground(context) && str != null && !str.equals("")) {
			str = translateMessage(context, str);
			try {
				if (toast == null) {
					toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtil.dpToPx(context, 100));
					
				} else {
					Message message = handler.obtainMessage();
					message.what = 0;
					message.obj = str;
					message.sendToTarget();
				}
				toast.show();
			} catch (Exception e) {
				System.out.println("Toast.setText(str);");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 
	 * @param context
	 * @param str
	 * @param onlyIsTop 是否只允许顶部APP弹出提示信息
	 */
	public static void showShort(Context context, String str, boolean onlyIsTop) {
		if(context!=null && str != null && !str.equals("")) {
			// With onlyIsTop false, the toast shows even when the app is in the background.
			if(isAppInForeground(context) || !onlyIsTop) {
				str = translateMessage(context, str);
				try {
					if (toast == null) {
						toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtil.dpToPx(context, 100));
					} else {
						Message message = handler.obtainMessage();
						message.what = 0;
						message.obj = str;
						message.sendToTarget();
					}
					toast.show();
				} catch (Exception e) {
					System.out.println("Toast.setText(str);");
					e.printStackTrace();
				}
			}
		}
	}

	public static void showShortResource(Context context, int res) {
		if(context!=null && isAppInForeground(context)) {
			try {
				if (toast == null) {
					toast = Toast.makeText(context, res, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtil.dpToPx(context, 100));
				} else {
					// Resource ids update the existing toast directly rather than through the
					// handler, and any exception is swallowed.
					toast.setText(res);
					toast.setDuration(Toast.LENGTH_SHORT);
				}
				toast.show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The caller's duration is used both when creating the toast and when updating it.
	 */
	public static void showResource(Context context, int res, int duration) {
		if(context!=null && isAppInForeground(context)) {
			try {
				if (toast == null) {
					toast = Toast.makeText(context, res, duration);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtil.dpToPx(context, 100));
				} else {
					toast.setText(res);
					toast.setDuration(duration);
				}
				toast.show();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Works like showResource but for strings: the text is translated first, then set directly on
	 * the shared toast.
	 */
	public static void showText(Context context, String str, int duration) {
		if(context!=null && str != null && !str.equals("")) {
			if(isAppInForeground(context)) {
				str = translateMessage(context, str);
				try {
					if (toast == null) {
						toast = Toast.makeText(context, str, duration);
						toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtil.dpToPx(context, 100));
					} else {
						toast.setText(str);
						toast.setDuration(duration);
					}
					toast.show();
				} catch (Exception e) {
				}
			}
		}
	}
	
	public static boolean isAppInForeground(Context context) {
		if (context == null) {
			return false;
		}
		
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
        // Only the top task is requested; the app counts as foreground when that task's top
        // activity belongs to this package. A null context or an empty task list gives false.
        List<RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (taskList == null || taskList.isEmpty()) {
        	return false;
        }
        ComponentName componetName = taskList.get(0).topActivity;
        
        if(componetName != null && componetName.getPackageName().equals(context.getPackageName())) {
        	return true;
        }
        return false;
    }
	
	private static String translateMessage(Context context, String str) {
		// Only language 1 is translated: a trimmed message that matches one of the known server
		// texts below is replaced by its English version, and any other message is returned
		// unchanged.
		if(AppPreferences.getLanguage(context) == 1 /*English*/) {
			if(str.trim().equals("云端服务器登陆成功")) {
				str = "The cloud server login success";
			} else if(str.trim().equals("离家模式的用户未激活，请联系运行商")) {
				str = "Leaving mode user not activated, please contact the carrier";
			} else if(str.trim().equals("离家模式的账号或密码不正确")) {
				str = "Leaving mode username or password is incorrect";
			} else if(str.trim().equals("参数不符合规范")) {
				str = "Incorrect parameters for leaving mode";
			} else if(str.trim().equals("请开启远程控制后再进行离家模式登陆")) {
				str = "Please open the remote control before leaving login";
			} else if(str.trim().equals("离家模式中不支持此设备")) {
				str = "Leaving mode is not supported in this device";
			} else if(str.trim().equals("错误，请联系运营商")) {
				str = "Error, please contact the carrier";
			} else if(str.trim().equals("家庭主机没有接入到云端网络中")) {
				str = "The host has no access to the cloud network";
			} else if(str.trim().equals("参数异常,请联系运营商")) {
				str = "An argument exception occurred, please contact the carrier";
			} else if(str.trim().equals("其他错误,请联系运营商")) {
				str = "Other errors, please contact the carrier";
			} else if(str.trim().equals("离家模式允许的客户端连接数已达到最大")) {
				str = "The maximum number of connections for this action has already been reached";
			} else if(str.trim().equals("离家账户密码不对")) {
				str = "Leaving mode  password is incorrect";
			} 
		}
		return str;
	}
}
