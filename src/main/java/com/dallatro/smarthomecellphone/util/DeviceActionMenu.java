/*
 * Shows an operation menu for a scene or device entry and sends the chosen action to the server.
 * Each menu listener builds a query-string URL from sid, type and devId and passes it to
 * sendRequest with a Message from the shared handler. That handler reads a JSON reply with status
 * and msg fields and shows msg in a toast. For add and delete it also tells the ResultCallback
 * whether status was 1. Which menu items appear depends on SysApplication.cameraVersion. setDevId
 * must be called before the tablet and desktop requests, since their URLs embed the devId field.
 */
package com.dallatro.smarthomecellphone.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.AgainConnectDialog;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.dialog.OperateDialog;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.model.Scene;
import com.dallatro.smarthomecellphone.scenechildactivity.AddSceneActivity;
import com.dallatro.smarthomecellphone.security.ObjectAuthorizeActivity;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.ScreenUtil;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.sdk.login.RequestManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备操作菜单对话框
 * 
 * 
 */
public class DeviceActionMenu {
	/**
	 * Built only by showMenu(4); the menu listeners dismiss it, so they rely on that call having
	 * happened.
	 */
	private OperateDialog menuDialog;
	private Context context;
	private View view;
	private SendDataDialog loadingDialog;
	private RequestManager httpClient;
	private SysApplication app;
	private HashMap<String, Object> params;
	/**
	 * Set only by the Scene constructor; with the other constructor it stays null, so edit passes
	 * a null scene while delete and the permission item do nothing.
	 */
	private Scene item;
	private int type;
	private int sid;
	private ResultCallback resultListener;
	private CustomAlertDialog confirmDialog;
	private AgainConnectDialog deleteDialog;
	private String devId;

	/**
	 * The context must be an Activity, since it is cast to one here, in confirmDelete and in the
	 * handler.
	 */
	public DeviceActionMenu(Context context, int type, View view, int sid) {
		this.sid = sid;
		this.context = context;
		this.type = type;
		this.view = view;
		loadingDialog = new SendDataDialog(context);
		app = (SysApplication) ((Activity) context).getApplication();
		httpClient = SysApplication.getInstance().httpRequester;
		params = new HashMap<String, Object>();
	}

	public DeviceActionMenu(Context context, int type, Scene s) {
		this.context = context;
		this.type = type;
		this.item = s;
		// sid is taken from the scene, so the desktop and tablet URLs carry the scene id.
		this.sid = s.getSceneId();
		loadingDialog = new SendDataDialog(context);
		app = (SysApplication) ((Activity) context).getApplication();
		httpClient = app.httpRequester;
		params = new HashMap<String, Object>();
	}

	/**
	 * kind 4 opens the operation menu and kind 5 asks to confirm removal from the desktop; any
	 * other value shows nothing.
	 */
	public void showMenu(int kind) {
		if (kind == 4) {
			menuDialog = new OperateDialog(context);

			// 编辑
			menuDialog.addOperate(context.getString(R.string.edit),
					createEditListener());
			// 删除
			menuDialog.addOperate(context.getString(R.string.delete),
					createDeleteListener());

			// 添加到桌面
			menuDialog.addOperate(context.getString(R.string.btn_normal),
					createNormalListener());
			// 版本高于350时提供权限设置
			if (SysApplication.cameraVersion > 350) {
				menuDialog.addOperate(context.getString(R.string.safe),safeListener);
			}
			// 版本不低于560时支持平板桌面
			if (SysApplication.cameraVersion >= 560) {
				// 将场景添加到平板桌面
				menuDialog.addOperate(
						context.getString(R.string.scene_add_sip),
						addTabletListener);
				// 将场景从平板桌面移除
				menuDialog.addOperate(
						context.getString(R.string.scene_remove_sip),
						delTabletListener);
			}
			menuDialog.show();
		}
		else if (kind == 5) {
			confirmDialog = new CustomAlertDialog(context)
					.createView()
					.setMessage(context.getString(R.string.ele_add_lbl_tip_del))
					.setPositiveButton(context.getString(R.string.sure),
							createRemoveListener());

			confirmDialog.show();
		}
	}
	/**
	 * Codes 102 and 103 only reach the toast branch of the handler, so no ResultCallback fires for
	 * tablet changes.
	 */
	private View.OnClickListener addTabletListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			menuDialog.dismiss();
			Message msg = handler.obtainMessage();
			msg.what = 102;
			sendRequest("addTabletUserSid?sid=" + sid+"&devId="+devId, msg);
		}
	};
	private View.OnClickListener delTabletListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			menuDialog.dismiss();
			Message msg = handler.obtainMessage();
			msg.what = 103;
			sendRequest("delTabletUserSid?sid=" + sid+"&devId="+devId, msg);
		}
	};
	
	private View.OnClickListener safeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.logInfo("scene=", (item == null) + "");
			// Opens the authorization screen with objectType 2 and the scene's id, devId and
			// authority; without a scene it only logs.
			if(item != null){
			menuDialog.dismiss();
			Intent intent = new Intent(context,
					ObjectAuthorizeActivity.class);
			intent.putExtra("authority",
					item.getAuthority());
			intent.putExtra("objectType", 2);
			intent.putExtra("objectId", item.getSceneId());
			intent.putExtra("devId", item.getDevId());
			context.startActivity(intent);
			}
		}
	};
	// ---------------- private -------------------------
	/**
	 * 创建编辑按钮监听器
	 */
	protected View.OnClickListener createEditListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, AddSceneActivity.class);
				// The scene goes into the intent as an extra, so Scene must be Serializable or
				// Parcelable for this overload to apply.
				intent.putExtra("scene", item);
				context.startActivity(intent);
				menuDialog.dismiss();
			}
		};
	}

	protected View.OnClickListener createDeleteListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
				if (item != null) {
					confirmDelete(item);
				}
			}
		};
	}

	/**
	 * The confirmation dialog cannot be closed by back presses or outside touches. Only its
	 * confirm button leads to a request, and it calls deleteSight with the scene's own id and
	 * devId.
	 */
	public void confirmDelete(final Scene scene) {
		deleteDialog = new AgainConnectDialog(context,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteSight(scene.getSceneId(), scene.getDevId());
						deleteDialog.dismiss();
					}
				});
		deleteDialog.setCancelable(false);
		deleteDialog.setCanceledOnTouchOutside(false);

		deleteDialog.setAgainConnectText(context.getString(R.string.sure));
		deleteDialog.setMessageText(context.getString(R.string.IS_SURE_DEL)
				+ "\"" + scene.getName() + "\"?");
		deleteDialog
				.setContentView(R.layout.dialog_again_connect_network_layout);
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		WindowManager.LayoutParams p = deleteDialog.getWindow()
				.getAttributes();
		// The dialog is 180 dp tall in pixels and spans the full screen width, and its y offset is
		// half the screen height.
		p.height = DensityUtil.dpToPx(context, 180);
		p.width = metrics.widthPixels;
		p.y = ScreenUtil.getScreenHeight(context) / 2;
		deleteDialog.getWindow().setWindowAnimations(R.style.mystyle);

		deleteDialog.show();
	}

	/**
	 * 删除景物
	 * 
	 * @param id
	 */
	public void deleteSight(int id, String devId) {
		Message msg = handler.obtainMessage();
		msg.what = R.string.DELETE;
		// The URL uses the devId argument, not the devId field; the reply is handled under
		// R.string.DELETE.
		sendRequest("delSight?id=" + id+"&devId="+devId, msg);
	}

	/**
	 * 创建普通点击事件监听器
	 */
	private View.OnClickListener createNormalListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
				// 如果版本过低
				if (SysApplication.cameraVersion < 237) {
					ToastUtil.showShortResource(context,
							R.string.SERVER_NOT_SUPPORT);
				}
				// 可用的功能去函数服务器添加
				else {
					Message msg = handler.obtainMessage();
					msg.what = R.string.ADD;
					// With sid 12, type 3 and devId "abc" this sends
					// desktopAdd?id=12&type=3&devId=abc, and the reply comes back as R.string.ADD.
					sendRequest("desktopAdd?id=" + sid + "&type=" + type+"&devId="+devId, msg);
					if (menuDialog != null) {
						menuDialog.dismiss();
					}
				}
			}
		};
	}

	/**
	 * 创建移除监听器
	 */
	private View.OnClickListener createRemoveListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 版本过低时不支持
				if (SysApplication.cameraVersion < 237) {
					ToastUtil.showShortResource(context,
							R.string.SERVER_NOT_SUPPORT);
				}
				// 可用的功能去函数服务器删除
				else {
					Message msg = handler.obtainMessage();
					msg.what = R.string.DELETE;
					// The reply uses R.string.DELETE, the same code as scene deletion, so
					// onDeleteResult reports both desktop removal and scene deletion.
					sendRequest("desktopRemove?id=" + sid + "&type=" + type+"&devId="+devId,
							msg);
				}
			}
		};
	}

	/**
	 * Parses msg.obj as JSON before switching on msg.what. result stays -1 and the text stays the
	 * generic error string when obj is null or not JSON. A present but null msg field gives an
	 * empty toast. Only status 1 counts as success.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			int result = -1;
			String mMsg = context.getString(R.string.ERROR);
			if (msg.obj != null) {
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					result = json.getInt("status");
					if (!json.isNull("msg")) {
						mMsg = json.getString("msg");
					} else {
						mMsg = "";
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			switch (msg.what) {

			case R.string.ADD:
				loadingDialog.dismissDialog();
				ToastUtil.showLong(context, mMsg);
				if (resultListener != null) {
					if (result == 1) {
						resultListener.onAddResult(true);
					} else {
						resultListener.onAddResult(false);
					}
				}
				break;

			case R.string.DELETE:
				loadingDialog.dismissDialog();
				ToastUtil.showLong(context, mMsg);
				if (resultListener != null) {
					if (result == 1) {
						resultListener.onDeleteResult(true);
					} else {
						resultListener.onDeleteResult(false);
					}
				}
				break;
			case 0:// dismiss loading bar
				loadingDialog.dismissDialog();
				break;
			case 1:// show Loading bar
				// The loading dialog is not shown once the activity is finishing, since a dialog
				// cannot be attached to a closing window.
				if (!((Activity) context).isFinishing()) {
					loadingDialog.showDialog();
				}
				break;
			case 102:// 添加到平板用户桌面
			case 103:// 从平板用户桌面移除
				ToastUtil.showLong(context, mMsg);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns this so it can be chained after a constructor.
	 */
	public DeviceActionMenu setDevId(String devId) {
		this.devId= devId;
		return this;
	}
	private void sendRequest(String url, Message msg) {
		// The Message goes into the shared params map under the key msg, replacing the one from
		// any earlier request, and the map is handed to the shared request manager.
		params.put("msg", msg);
		httpClient.sendRequest(url, params, null);
	}

	/**
	 * 添加/删除结果回调
	 * 
	 * 
	 */
	public interface ResultCallback {

		void onDeleteResult(boolean result);

		void onAddResult(boolean result);
	}

	/**
	 * Without a listener, add and delete replies still dismiss the loading dialog and show a
	 * toast.
	 */
	public void setResultListener(ResultCallback listener) {
		this.resultListener = listener;
	}
}
