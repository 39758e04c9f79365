/*
 * Drives a panel of infrared remote buttons whose views carry integer tags that serve as button
 * indexes. The constructor gathers the buttons from the given container layouts and asks the
 * server for the learned buttons of eid. When a successful reply reaches the handler, learned
 * buttons take their names and a distinct background. Every button then gets a click listener that
 * sends its command. After every load reply, success or not, each button also gets a long-press
 * listener that opens the learn options dialog. selectedIds, filled from that reply, decides which
 * buttons count as learned.
 */
package com.dallatro.smarthomecellphone.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.LearnOpDialog;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.model.MessageSender;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IrRemoteButtonPanel extends MessageSender {

	/**
	 * 按钮列表
	 */
	private List<View> buttons;

	/**
	 * 已学习按钮的索引
	 */
	private ArrayList<Integer> selectedIds;

	/**
	 * 操作对话框
	 */
	private LearnOpDialog optionsDialog;

	private SendDataDialog progressDialog;

	/**
	 * activity的上下文
	 */
	private Activity activity;

	/**
	 * 控制按钮底部提示，当还未绑定从控的时候给出提示
	 */
	private String notBindTip = "";
	/**
	 * Handed to the options dialog as its device type.
	 */
	private String deviceName;

	/**
	 * 所属中控id
	 */
	private int eid;
	private String devId;
	/**
	 * 如果远程设备是从控，这个值代表所在的通道id
	 */
	private int channel;

	/**
	 * 3 selects the sendIR2cmd command on click, any other value sendLearnedCmd; it is also passed
	 * to the dialog as the controller type.
	 */
	private int remoteType;

	/**
	 * 遥控器的样式
	 */
	private int kind;

	/**
	 * initLists must run first so the button list exists before collectButtons fills it.
	 */
	public IrRemoteButtonPanel(Activity activity, int[] containers,
			String name, int kind, int eid, String devId, int channel,int remoteType,
			LearnOpDialog dialog) {
		this.activity = activity;
		this.notBindTip = activity.getString(R.string.NOT_BIND_ZXT300);
		this.deviceName = name;
		this.kind = kind;
		this.eid = eid;
		this.devId = devId;
		this.channel = channel;
		this.remoteType = remoteType;
		this.optionsDialog = dialog;
		// 1. 先初始化变量
		initLists();

		// 2. 收集所有的布局组件
		for (int c : containers) {
			collectButtons(c);
		}

		// 3. 应用已经存在的按钮
		loadLearnedButtons(this.eid);
	}

	/**
	 * 初始化变量
	 */
	protected void initLists() {
		progressDialog = new SendDataDialog(activity);
		this.buttons = new ArrayList<View>();
		this.selectedIds = new ArrayList<Integer>();
	}

	/**
	 * Runs from the handler after every load reply, whatever its status, so long presses work even
	 * when no learned buttons came back.
	 */
	private void bindLongClick() {
		for (int i = 0; i < buttons.size(); ++i) {
			buttons.get(i).setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// The tag must be an integer string; it becomes the dialog's button index, and
					// the learned flag is looked up in selectedIds.
					int btnIndex = Integer.valueOf(v.getTag().toString());

					optionsDialog.setEleId(eid);
					optionsDialog.setBtnIndex(btnIndex);
					if (v instanceof Button) {
						optionsDialog
								.setDeviceName(((Button) v).getText()
										.toString());
					}
					optionsDialog.setAnchorView(v);
					optionsDialog.setLearned(selectedIds.contains(btnIndex));
					optionsDialog.setControllerType(remoteType);
					optionsDialog.setDeviceType(deviceName);
					optionsDialog.show();
					return true;
				}
			});
		}
	}

	/**
	 * 收集布局组件
	 * 
	 * @param id
	 */
	protected void collectButtons(int id) {

		View container = activity.findViewById(id);

		// Only a LinearLayout container is scanned. Buttons and ImageButtons are taken from its
		// direct children and from one nested LinearLayout level, and deeper views are not
		// collected.
		if (container instanceof LinearLayout) {
			LinearLayout linear = (LinearLayout) container;

			for (int i = 0; i < linear.getChildCount(); ++i) {
				View v = linear.getChildAt(i);

				// 找到了我们的按钮
				if (v instanceof Button) {
					System.out.println("l Button");
					buttons.add(v);
				} else if (v instanceof ImageButton) {
					System.out.println("l ImageButton");
					buttons.add(v);
				} else if (v instanceof LinearLayout) {

					LinearLayout childL = (LinearLayout) v;
					for (int x = 0; x < childL.getChildCount(); x++) {
						System.out.println("v childL" + childL.getChildCount());
						View childView = childL.getChildAt(x);
						if (childView instanceof Button) {
							System.out.println("v Button"
									+ childView.getTag().toString());
							buttons.add(childView);
						} else if (childView instanceof ImageButton) {
							System.out.println("v ImageButton");
							buttons.add(childView);
						} else if (childView instanceof LinearLayout) {
							System.out.println("v LinearLayout");
						}
					}

				}
			}
		}

		Log.v("btnList.size", buttons.size() + "");
		for (int i = 0; i < buttons.size(); ++i) {
			System.out.println(" btnList" + buttons.get(i));
		}

	}

	/**
	 * 应用已经存在按钮属性
	 */
	protected void applyLearnedButtons(JSONArray data) {

		if (data != null) {
			for (int i = 0; i < data.length(); ++i) {
				JSONObject obj = (JSONObject) data.opt(i);

				// A null entry ends the method at once, leaving later entries unread and the
				// background and listener pass below undone.
				if (obj == null) {
					return;
				}

				try {
					// Both fields are required; if either is missing, getInt or getString throws
					// and the entry is skipped without being counted as learned.
					int btnIndex = obj.getInt("BtnIndex");
					String btnValue = obj.getString("BtnValue");

					// 将按钮名称应用到控件上
					selectedIds.add(btnIndex);
					// The index is already counted as learned even when its name is empty; only a
					// non-empty BtnValue renames matching Buttons, and ImageButtons keep their
					// image.
					if (btnValue != null && btnValue.length() > 0) {
						// 遍历控件，将相关名称应用到按钮上面
						if (buttons != null) {
							for (int li = 0; li < buttons.size(); ++li) {
								View v = buttons.get(li);

								// Every collected view needs a numeric tag; a tag of "7" matches
								// BtnIndex 7.
								int id = Integer.parseInt(v.getTag().toString());

								if (id == btnIndex) {
									if (v instanceof Button) {
										((Button) v).setText(btnValue);
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 已经加载过样式的控件id
			if (buttons != null) {
				// Every collected button, learned or not, gets a background by learned state and a
				// fresh click listener here.
				for (int i = 0; i < buttons.size(); ++i) {
					View v = buttons.get(i);
					int tag = Integer.parseInt(v.getTag().toString());
					System.out.println("tag:" + tag);
					// 对于学过的控件换一下样式
					if (selectedIds.contains(tag)) {
						v.setBackgroundResource(R.drawable.button_stylesquare);
					} else {
						v.setBackgroundResource(R.drawable.button_gray_bg);
					}

					// 放上按钮点击监听
					v.setOnClickListener(newButtonClickListener());
				}
			}
		}
	}

	private View.OnClickListener newButtonClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 判断按钮的tag值是多少
				int tag = -1;
				// A missing or non-numeric tag leaves -1, and then no command is sent.
				try {
					tag = Integer.parseInt(v.getTag().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 如果是从控，但是没有绑定从控
				if (kind == -1) {
					// The not-bound hint is only a toast; the command below is still sent when the
					// tag is valid.
					ToastUtil.showLong(activity, notBindTip);
				}

				// 对有效的按钮发送数据
				// 1.发送数据到后台
				// 2.后台成功的话，最终的处理交给 control_back_result
				if (tag != -1) {
					Message msg = handler.obtainMessage();
					msg.what = R.string.control_back_result;
					String url ="";
					// With remoteType 5, eid 2, channel 1, tag 7 and devId d1 the URL is
					// sendLearnedCmd?eid=2&channel=1&btnIndex=7&devId=d1; remoteType 3 builds
					// sendIR2cmd with the same parameters.
					if(remoteType == 3){
						url= "sendIR2cmd?eid=" + eid + "&channel=" + channel
						+ "&btnIndex=" + tag+"&devId="+devId;
						}else{
							url=	"sendLearnedCmd?eid=" + eid + "&channel=" + channel
						+ "&btnIndex=" + tag+"&devId="+devId;
					}
					send(activity, 
							url, msg);
				}
			}
		};
	}

	// -------------------- MessageSender -----------------------

	/**
	 * 加载已经存在的按钮
	 */
	public void loadLearnedButtons(int eid) {
		// The reply arrives as R.string.get_result; eid comes from the argument while devId comes
		// from the field.
		Message msg = handler.obtainMessage();
		msg.what = R.string.get_result;
		send(activity,
				"getLearnedBtn?eid=" + eid+"&devId="+devId, msg);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// json stays null only when the reply is not JSON. If the msg field is missing, status
			// keeps its parsed value but message stays the generic error text.
			JSONObject json = null;
			int status = 0;
			String message = activity.getString(R.string.ERROR);

			try {
				json = new JSONObject(msg.obj.toString());
				status = json.getInt("status");
				message = json.getString("msg");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			switch (msg.what) {
			case R.string.get_result: {
				// 获取已经绑定的红外列表结果
				if (json != null) {
					if (status == 1) {
						JSONArray data;
						try {
							data = json.getJSONArray("data");
							applyLearnedButtons(data);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						ToastUtil.showLong(activity, message);
					}
				} else {
					ToastUtil.showLong(activity, message);
				}
				// The progress dialog is dismissed and long presses are bound for every get_result
				// reply, success or not.
				progressDialog.dismissDialog();
				bindLongClick();
				break;
			}

			case R.string.control_back_result: {
				// 返回结果
				if (status != 1) {
					ToastUtil.showLong(activity, message);
				}
				progressDialog.dismissDialog();
				break;
			}

			}
		}
	};
}
