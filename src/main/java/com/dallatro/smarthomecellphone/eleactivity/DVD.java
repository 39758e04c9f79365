/*
 * Runs a DVD infrared remote screen made of fixed buttons found in the layout plus a grid of
 * user-defined buttons. On creation it gathers the fixed ImageButtons, builds helper objects
 * around them and asks the server for this device's button data. The reply (code 1099) marks fixed
 * indexes up to 30 as learned and turns higher indexes into custom buttons, followed by a trailing
 * add entry. It then refreshes the icons, the button manager and the grid adapter. A header button
 * switches a learn mode that is passed to both RemoteKeyController and CustomButtonManager, while
 * a separate panel of function keys swaps visibility with the main panel.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.LearnOpDialog;
import com.dallatro.smarthomecellphone.dialog.TitlePopupWindow;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.model.CustomRemoteBtn;
import com.dallatro.smarthomecellphone.model.DialogItem;
import com.dallatro.smarthomecellphone.unit.MyGridView;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.CommandUrlBuilder;
import com.dallatro.smarthomecellphone.util.CustomButtonManager;
import com.dallatro.smarthomecellphone.util.RemoteKeyController;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DVD extends BaseEleActivity {
	private TextView saveButton;// 右上角功能按钮
	private TextView titleText;// 标题栏文本控件
	private boolean learnMode = false;// 当前界面是否处于学习模式
	private RemoteKeyController remoteKeyController;// 遥控按键统一处理控制器
	private CommandUrlBuilder remoteRequest;// 遥控请求地址生成器
	private RelativeLayout guideLayout;// 学习状态引导层
	private MyGridView buttonGrid;// 自定义按键GridView
	private ArrayList<CustomRemoteBtn> customButtons = new ArrayList<CustomRemoteBtn>();// 自定义遥控按钮列表
	private CustomButtonManager buttonManager;// 自定义按键统一处理控制器
	/**
	 * Only ever raised, by applyButtonData, to the largest index seen in a reply, and then passed
	 * to buttonManager; it never drops back on a later refresh.
	 */
	private int maxButtonIndex = 30; // 自定义按键最大Index，固定按键从1~30，初始设置为30
	private ButtonAdapter buttonAdapter;// 自定义按键适配器
	private LinearLayout indexLayout;// DVD遥控面板统一层
	private LinearLayout functionLayout;// DVD遥控器功能按键层
	private TitlePopupWindow popupMenu;// 右上角功能按钮弹出菜单
	/**
	 * Filled by collectButtonViews in layout order; every entry needs a numeric tag because
	 * refreshButtonImages parses it as the button index.
	 */
	private ArrayList<View> buttonViews = new ArrayList<View>();// 固定位置遥控按钮视图列表
	/**
	 * Fixed indexes of 30 or below whose Channel is not -1; rebuilt from scratch on every 1099
	 * reply.
	 */
	private ArrayList<Integer> learnedIndexes = new ArrayList<Integer>(); // 已学习按钮Index列表
	private LearnOpDialog confirmDialog;// 对话框

	/**
	 * 消息处理器
	 * 
	 */
	private Handler messageHandler = new Handler() {
		// The reply object is turned into a string and parsed again. status is read before msg, so
		// if msg is missing, getString throws after status is set; a status of 1 then leaves
		// jsonArray null, and the 1099 branch falls back to an empty array. Unparseable replies
		// leave status at 0 and count as failures.
		@Override
		public void handleMessage(android.os.Message message) {
			JSONArray jsonArray = null;
			int status = 0;
			String msg = null;

			try {
				JSONObject jsonObj = new JSONObject(message.obj.toString());
				status = jsonObj.getInt("status");
				msg = jsonObj.getString("msg");

				if (status == 1) {
					if (!jsonObj.isNull("data")) {
						jsonArray = jsonObj.getJSONArray("data");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			switch (message.what) {
			case 1099:
				loadingDialog.dismissDialog();
				// Both lists are cleared before rebuilding so a refresh does not stack entries;
				// this also drops the previous add entry, leaving only the newly appended one.
				learnedIndexes.clear();
				customButtons.clear();

				if (status == 1) {// DVD遥控信息请求有效
					applyButtonData(jsonArray != null ? jsonArray : new JSONArray());
				} else {
					// On failure the screen is still redrawn with no learned buttons, so each
					// fixed icon shows as unlearned and the grid holds only the add entry.
					applyButtonData(new JSONArray());
					ToastUtil.showLong(DVD.this, msg);
				}
				break;

			// 1788 replies only matter on failure, when the server message is shown as a toast.
			case 1788:
				loadingDialog.dismissDialog();
				if (status != 1) {// 红外命令发送失败
					ToastUtil.showLong(DVD.this, msg);
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	/**
	 * 创建入口
	 * 
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this,
				R.layout.layout_remote_control_dvd);
		// Order matters: the views and buttonViews must exist before RemoteKeyController receives
		// the list, and remoteRequest must be built before requestRemoteData calls its
		// getQueryUrl.
		initViews();
		findView();
		collectButtonViews();

		remoteRequest = new CommandUrlBuilder(controlType, electricId, devId,
				zWavePort, this);
		remoteKeyController = new RemoteKeyController(this, electricId, devId,
				controlType, zWavePort, electricType, buttonViews);
		buttonManager = new CustomButtonManager(this, buttonGrid, electricId,
				zWavePort, electricType, customButtons, maxButtonIndex,
				controlType, devId);
		requestRemoteData(electricId);
	}

	public void initViews() {
		saveButton = (TextView) findViewById(R.id.btn_save);
		titleText = (TextView) findViewById(R.id.top_name);
		guideLayout = (RelativeLayout) findViewById(R.id.rl_learnguid);
		findViewById(R.id.imbtn_readok).setOnClickListener(guideButtonListener);
		buttonGrid = (MyGridView) findViewById(R.id.gridView1);
		buttonGrid.setFocusable(false);

		ActionBar actionBar = new ActionBar(this);
		actionBar.setTitle(electricName);
		actionBar.setCancelText(backLabel);
		// The header button is labelled with the function string, and that label is restored when
		// learn mode ends.
		actionBar.setSaveButton(getString(R.string.function), saveButtonListener);
		popupMenu = new TitlePopupWindow(this, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, getWindow());
	}

	/**
	 * 显示学习按钮弹出菜单
	 * 
	 * @param view
	 *            绑定视图
	 */
	private void showLearnMenu(View view) {
		// Items are cleared first because the menu is rebuilt on each open; without that, the
		// study and help entries would repeat.
		popupMenu.clearItems();
		popupMenu.addItem(new DialogItem(this,
				getString(R.string.remoter_study_model),
				new TitlePopupWindow.TitleItemClickListener() {

					@Override
					public void onItemClick(DialogItem item, int position) {
						// Entering learn mode turns the header button into a finish button, adds
						// the study-mode suffix to the title and switches both helpers to learn
						// behaviour.
						saveButton.setText(getString(R.string.FINISH));
						titleText.setText(electricName + "("
								+ getString(R.string.remoter_study_model) + ")");
						learnMode = true;
						remoteKeyController.setControlMode(true);
						buttonManager.setSelectMode(learnMode);
					}
				}));
		popupMenu.addItem(new DialogItem(this, getString(R.string.help),
				new TitlePopupWindow.TitleItemClickListener() {

					@Override
					public void onItemClick(DialogItem item, int position) {
						guideLayout.setVisibility(View.VISIBLE);
					}
				}));

		popupMenu.show(view);
	}

	/**
	 * 将固定按钮视图添加到列表中
	 * 
	 */
	private void collectButtonViews() {
		// The list is cleared first so repeated calls do not duplicate views; the ids are walked
		// in array order, which sets the order of buttonViews.
		buttonViews.clear();
		int[] ids = new int[] { R.id.rl_layout1, R.id.rl_layout2,
				R.id.rl_layout3, R.id.layout4, R.id.layout5, R.id.layout6,
				R.id.layout7 };
		for (int id : ids) {
			collectChildButtons(id);
		}
	}

	/**
	 * 将固定按钮视图添加到列表中
	 * 
	 * @param viewId
	 *            根View
	 */
	private void collectChildButtons(int viewId) {
		View rootView = findViewById(viewId);
		// RelativeLayout roots are searched up to three levels deep, while LinearLayout roots are
		// searched only through one RelativeLayout level. Any other root type, or an id with no
		// view, adds nothing.
		if (rootView instanceof RelativeLayout) { // 主体部分按钮
			RelativeLayout layout = (RelativeLayout) rootView;
			for (int j = 0; j < layout.getChildCount(); j++) {
				View view = layout.getChildAt(j);
				if (view instanceof ImageButton) { // 按钮直接位于当前布局下
					buttonViews.add(view);
				} else if (view instanceof RelativeLayout) { // 按钮位于当前布局子层
					RelativeLayout childLayout = (RelativeLayout) view;
					for (int k = 0; k < childLayout.getChildCount(); k++) {
						View subView = childLayout.getChildAt(k);
						if (subView instanceof ImageButton) {
							buttonViews.add(subView);
						} else if (subView instanceof RelativeLayout) {
							RelativeLayout subChildLayout = (RelativeLayout) subView;
							for (int l = 0; l < subChildLayout.getChildCount(); l++) {
								View subChildview = subChildLayout.getChildAt(l);
								if (subChildview instanceof ImageButton) {
									buttonViews.add(subChildview);
								}
							}
						}
					}
				}
			}
		} else if (rootView instanceof LinearLayout) { // 底部部分按钮
			LinearLayout layout = (LinearLayout) rootView;
			for (int j = 0; j < layout.getChildCount(); j++) {
				View view = layout.getChildAt(j);
				if (view instanceof RelativeLayout) {
					RelativeLayout childLayout = (RelativeLayout) view;
					for (int k = 0; k < childLayout.getChildCount(); k++) {
						View subView = childLayout.getChildAt(k);
						if (subView instanceof ImageButton) {
							buttonViews.add(subView);
						}
					}
				}
			}
		}
	}

	/**
	 * 引导层上确认按钮监听器
	 * 
	 */
	private OnClickListener guideButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			guideLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * 头部功能按钮事件监听器
	 * 
	 */
	private OnClickListener saveButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The same header button opens the menu outside learn mode and acts as a finish button
			// inside it, undoing what the study menu item set.
			if (!learnMode) {
				showLearnMenu(v);
			} else {
				saveButton.setText(getString(R.string.function));
				titleText.setText(electricName);
				learnMode = false;
				remoteKeyController.setControlMode(false);
				buttonManager.setSelectMode(learnMode);
			}
		}
	};

	/**
	 * 发送请求，获取遥控按键信息
	 * 
	 * @param id
	 *            设备数据库ID值
	 */
	public void requestRemoteData(int id) {
		// The request is tagged 1099 so the reply goes to the button-data branch, which also
		// dismisses the loading dialog.
		Message msg = messageHandler.obtainMessage();
		msg.what = 1099;
		sendDatatoServer(remoteRequest.getQueryUrl(), msg);
	}

	/**
	 * 响应数据根据当前遥控界面图片布局更新遥控图片
	 * 
	 * @param jsonArray
	 */
	private void applyButtonData(JSONArray jsonArray) {
		try {
			int index;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// Each entry needs BtnIndex, BtnValue and Channel; a missing key throws, and the
				// catch below abandons the rest of the loop and skips all redrawing.
				index = jsonObject.getInt("BtnIndex");
				String value = jsonObject.getString("BtnValue");
				int space = jsonObject.getInt("Channel");
				// For example, entries with indexes 5, 31 and 35 raise maxButtonIndex from 30 to
				// 35.
				if (index > maxButtonIndex) {
					maxButtonIndex = index;
				}

				// A fixed index counts as learned only when its Channel is not -1; with entries
				// (5, Channel 2) and (7, Channel -1), only 5 is added.
				if (!learnedIndexes.contains(index) && index <= 30 && space != -1) {
					learnedIndexes.add(index);
				}

				// Indexes above 30 become custom buttons with Channel kept as their type; a type
				// of -1 is later drawn grey by the adapter.
				if (!customButtons.contains(index) && index > 30) {
					CustomRemoteBtn button = new CustomRemoteBtn();
					button.setCusIndex(index);
					button.setCusBtnValue(value);
					button.setCusType(space);
					customButtons.add(button);
				}
			}

			Log.i("已学习按钮索引==", "size=" + learnedIndexes.size() + "/自定义按钮数量="
					+ customButtons.size());
			// The add entry is appended after the server entries, so it is the grid's last cell by
			// the time buttonManager and the adapter read the list.
			refreshButtonImages();
			addAddButton();
			buttonManager.updateButtons(customButtons, maxButtonIndex);
			buttonManager.setSelectMode(learnMode);

			// The adapter is created on the first reply; later replies only notify it, since it
			// reads customButtons directly.
			if (buttonAdapter == null) {
				buttonAdapter = new ButtonAdapter();
				buttonGrid.setAdapter(buttonAdapter);
			} else {
				buttonAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加自定义添加按钮
	 * 
	 */
	private void addAddButton() {
		CustomRemoteBtn button = new CustomRemoteBtn();
		// Index -1 is the marker the adapter uses to draw the add icon instead of text.
		button.setCusIndex(-1);
		button.setCusBtnValue("添加");
		customButtons.add(button);
	}

	/**
	 * 更新固定遥控图片
	 * 
	 */
	private void refreshButtonImages() {
		ImageButton button;
		int index;
		int imgId;

		for (int i = 0; i < buttonViews.size(); i++) {
			button = (ImageButton) buttonViews.get(i);
			// The tag is parsed as an integer; a button with no tag or a non-numeric tag throws
			// here and, through the caller's catch, cancels the rest of the refresh.
			index = Integer.valueOf(button.getTag().toString());
			// The icon depends on the index, whether that index is learned and the device type, so
			// a button's image changes once it is learned.
			imgId = DeviceIconResolver.getControlIcon(index, learnedIndexes.contains(index), electricType);
			button.setImageResource(imgId);
		}
	}

	@Override
	public void findView() {
		// 顶部标题
		HeaderBar headerBar = new HeaderBar(this, R.id.tv_room_name,
				R.id.tv_ele_name);
		headerBar.setTexts(backLabel, electricName);

		indexLayout = (LinearLayout) findViewById(R.id.index_layout);
		functionLayout = (LinearLayout) findViewById(R.id.function_layout);
		// The screen opens on the main panel with the function panel hidden; the two listeners
		// below swap them back and forth.
		functionLayout.setVisibility(View.GONE);
		indexLayout.setVisibility(View.VISIBLE);
		// 显示功能面板
		findViewById(R.id.DVDMenCD).setOnClickListener(showFunctionListener);
		// 关闭功能面板
		findViewById(R.id.img_close_function_layout).setOnClickListener(
				closeFunctionListener);
	}

	private OnClickListener showFunctionListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			indexLayout.setVisibility(View.GONE);
			functionLayout.setVisibility(View.VISIBLE);
		}
	};

	private OnClickListener closeFunctionListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			functionLayout.setVisibility(View.GONE);
			indexLayout.setVisibility(View.VISIBLE);
		}
	};

	class ButtonAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return customButtons.size();
		}

		@Override
		public Object getItem(int position) {
			return customButtons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated on every call instead of reusing convertView.
			View view = View.inflate(DVD.this,
					R.layout.item_remote_custombtn, null);
			TextView btnCustom = (TextView) view
					.findViewById(R.id.btn_custom);
			CustomRemoteBtn customButton = (CustomRemoteBtn) customButtons
					.get(position);
			if (customButton.getCusIndex() == -1) { // 为“添加”按钮
				btnCustom.setBackgroundResource(R.drawable.remote_control_addicon);
			} else {
				String value = customButton.getCusBtnValue();
				// Labels longer than four characters are cut, so "Repeat" shows as "Repe".
				String btnText = (value.length() > 4) ? value.substring(0, 4)
						: value;
				// Only real buttons get their index as a tag; the add entry gets only the
				// background.
				btnCustom.setTag(customButton.getCusIndex());
				btnCustom.setText(btnText);
				if (customButton.getCusType() == -1)// 未学习的自定义按键显示灰色
					btnCustom.setTextColor(getResources().getColor(R.color.gray));
				else
					btnCustom.setTextColor(getResources().getColor(R.color.blue));
			}

			return view;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDataRefresh() {
		requestRemoteData(electricId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode：" + requestCode);
		System.out.println("resultCode：" + resultCode);
		// Only request code 2 triggers a reload, whatever the result code; an open confirm dialog
		// is closed first.
		if (requestCode == 2) {
			if (confirmDialog != null && confirmDialog.isShowing())
				confirmDialog.dismiss();
			onDataRefresh();
		}
	}
}
