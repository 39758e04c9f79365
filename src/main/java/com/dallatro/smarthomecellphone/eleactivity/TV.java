/*
 * Shows a TV infrared remote screen made of fixed key ImageButtons from the layout plus a grid of
 * custom buttons. On creation it collects the fixed keys, builds the URL builder, learn controller
 * and custom-button manager, then asks the server for the stored key list. The reply reaches
 * messageHandler, which empties learnedIndexes and customButtons and rebuilds them through
 * loadButtons. Fixed keys get icons according to whether their index was learned, while indexes
 * above 32 become grid entries followed by an add entry. The learning flag, switched from the menu
 * and the action bar button, is pushed to both the learn controller and the button manager.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.TitlePopupWindow;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.model.CustomRemoteBtn;
import com.dallatro.smarthomecellphone.model.DialogItem;
import com.dallatro.smarthomecellphone.unit.MyGridView;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.CommandUrlBuilder;
import com.dallatro.smarthomecellphone.util.CustomButtonManager;
import com.dallatro.smarthomecellphone.util.IrRemoteButtonPanel;
import com.dallatro.smarthomecellphone.util.RemoteKeyController;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TV extends BaseEleActivity {

	private CommandUrlBuilder requestBuilder;
	/**
	 * Starts at 32, the highest fixed key index, and loadButtons raises it to the largest index
	 * received; for replies holding indexes 5, 33 and 40 it ends at 40 and is handed to
	 * buttonBinder.
	 */
	private int maxButtonIndex = 32;
	/**
	 * Filled by collectButtonViews before RemoteKeyController is built, since that controller
	 * receives this list.
	 */
	private ArrayList<View> buttonViews = new ArrayList<View>();
	/**
	 * Fixed key indexes (at most 32) whose channel is not -1; updateButtonIcons reads it to pick
	 * learned or unlearned icons.
	 */
	private ArrayList<Integer> learnedIndexes = new ArrayList<Integer>();
	/**
	 * Backs ButtonAdapter; the same list object is passed to CustomButtonManager at creation and
	 * again in updateButtons.
	 */
	private ArrayList<CustomRemoteBtn> customButtons = new ArrayList<CustomRemoteBtn>();
	public static IrRemoteButtonPanel remoteHandler;
	private CustomButtonManager buttonBinder;
	private RemoteKeyController learnController;

	private MyGridView buttonGrid;
	private ButtonAdapter buttonAdapter;

	private TitlePopupWindow popupMenu;
	private RelativeLayout learnGuideLayout;
	private TextView saveButton;
	private TextView titleView;

	/**
	 * True while study mode is on.
	 */
	private boolean learning = false;

	/**
	 * Reads status, msg and data from the reply; data is read only when status is 1, and a parse
	 * failure leaves status at 0 so the error branch runs.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			int status = 0;
			String statusMsg = null;
			JSONArray keyArray = null;
			try {
				JSONObject response = new JSONObject(msg.obj.toString());
				status = response.getInt("status");
				statusMsg = response.getString("msg");
				if (status == 1) {
					if (!response.isNull("data"))
						keyArray = response.getJSONArray("data");
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
			switch (msg.what) {
			case R.string.get_result:
				loadingDialog.dismissDialog();
				// Cleared first so a reload replaces the earlier keys instead of adding to them.
				learnedIndexes.clear();
				customButtons.clear();
				if (status == 1) {
					// A success without data is treated as an empty list, leaving only the add
					// entry in the grid.
					loadButtons(keyArray != null ? keyArray : new JSONArray());
				} else {
					loadButtons(new JSONArray());
					ToastUtil.showLong(TV.this, statusMsg);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this,
				R.layout.layout_remotecontrol_tv);
		// Views must exist and fixed keys be collected before the helpers below are built, because
		// they take buttonViews and buttonGrid; the request goes last since it needs
		// requestBuilder.
		initViews();
		collectButtonViews();
		requestBuilder = new CommandUrlBuilder(controlType, electricId, devId,
				zWavePort, this);
		learnController = new RemoteKeyController(this, electricId, devId,
				controlType, zWavePort, electricType, buttonViews);
		buttonBinder = new CustomButtonManager(this, buttonGrid, electricId,
				zWavePort, electricType, customButtons, maxButtonIndex,
				controlType, devId);
		requestRemoteData(electricId);
	}

	public void initViews() {
		saveButton = (TextView) findViewById(R.id.btn_save);
		titleView = (TextView) findViewById(R.id.top_name);
		learnGuideLayout = (RelativeLayout) findViewById(R.id.rl_learnguid);
		findViewById(R.id.imbtn_readok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View button) {
						learnGuideLayout.setVisibility(View.GONE);
					}
				});
		buttonGrid = (MyGridView) findViewById(R.id.gridView1);
		buttonGrid.setFocusable(false);
		ActionBar actionBar = new ActionBar(this);
		actionBar.setTitle(electricName);
		actionBar.setCancelText(backLabel);
		actionBar.setSaveButton(getString(R.string.function),
				new View.OnClickListener() {
					@Override
					public void onClick(View btnMenu) {
						// Outside study mode the button opens the menu; inside it acts as Finish,
						// restoring both labels and switching both helpers back to normal mode.
						if (!learning) {
							showMenu(btnMenu);
						} else {
							saveButton.setText(getString(R.string.function));
							titleView.setText(electricName);
							learning = false;
							learnController.setControlMode(false);
							buttonBinder.setSelectMode(false);
						}
					}
				});
		popupMenu = new TitlePopupWindow(this, -2, -2, getWindow());
	}

	private void showMenu(View btnMenu) {
		// Items are cleared first so each opening shows the two items once rather than stacking
		// copies.
		popupMenu.clearItems();
		popupMenu.addItem(new DialogItem(
				this,
				getString(R.string.remoter_study_model),
				new TitlePopupWindow.TitleItemClickListener() {

					@Override
					public void onItemClick(DialogItem item, int index) {
						saveButton.setText(getString(R.string.FINISH));
						// The title becomes the electric name followed by the study-mode label in
						// parentheses.
						titleView.setText(electricName
								+ "("
								+ getString(R.string.remoter_study_model)
								+ ")");
						learning = true;
						learnController.setControlMode(true);
						buttonBinder.setSelectMode(true);
					}
				}));
		popupMenu.addItem(new DialogItem(this, getString(R.string.help),
				new TitlePopupWindow.TitleItemClickListener() {
					@Override
					public void onItemClick(DialogItem item, int index) {
						learnGuideLayout.setVisibility(View.VISIBLE);
					}
				}));
		popupMenu.show(btnMenu);
	}

	private void collectButtonViews() {
		buttonViews.clear();
		// Seven containers whose nested ImageButtons are the fixed keys, added in this order.
		int[] layoutIds = { R.id.tv_layout1, R.id.tv_layout2, R.id.tv_layout3,
				R.id.layout5, R.id.layout6, R.id.layout7, R.id.layout8 };
		for (int i = 0; i < layoutIds.length; i++) {
			collectButtons(layoutIds[i]);
		}
	}

	// Gathers the ImageButtons nested (up to three levels) inside the given layout
	private void collectButtons(int layoutId) {
		// RelativeLayouts are searched up to three levels deep; in a LinearLayout only
		// ImageButtons inside its RelativeLayout children count, so direct ImageButton children
		// are skipped, and a container of any other type adds nothing.
		View container = (View) findViewById(layoutId);
		if (container instanceof RelativeLayout) {
			RelativeLayout group = (RelativeLayout) container;
			for (int j = 0; j < group.getChildCount(); j++) {
				View child = group.getChildAt(j);
				if (child instanceof ImageButton) {
					ImageButton button = (ImageButton) child;
					buttonViews.add(button);
				} else if (child instanceof RelativeLayout) {
					RelativeLayout childGroup = (RelativeLayout) child;
					for (int k = 0; k < childGroup.getChildCount(); k++) {
						View grandChild = childGroup.getChildAt(k);
						if (grandChild instanceof ImageButton) {
							buttonViews.add(grandChild);
						} else if (grandChild instanceof RelativeLayout) {
							RelativeLayout grandChildGroup = (RelativeLayout) grandChild;
							for (int m = 0; m < grandChildGroup
									.getChildCount(); m++) {
								View nested = grandChildGroup.getChildAt(m);
								if (nested instanceof ImageButton) {
									buttonViews.add(nested);
								}
							}
						}
					}
				}
			}
		} else if (container instanceof LinearLayout) {
			LinearLayout linearLayout = (LinearLayout) container;
			for (int j = 0; j < linearLayout.getChildCount(); j++) {
				View child = linearLayout.getChildAt(j);
				if (child instanceof RelativeLayout) {
					RelativeLayout childGroup = (RelativeLayout) child;
					for (int k = 0; k < childGroup.getChildCount(); k++) {
						View grandChild = childGroup.getChildAt(k);
						if (grandChild instanceof ImageButton) {
							buttonViews.add(grandChild);
						}
					}
				}
			}
		}
	}

	private void requestRemoteData(int electricId) {
		Message message = messageHandler.obtainMessage();
		// The get_result tag routes the reply to the handler's only case.
		message.what = R.string.get_result;
		sendDatatoServer(requestBuilder.getQueryUrl(), message);
	}

	private void loadButtons(JSONArray buttonData) {
		// If an entry lacks BtnIndex, BtnValue or Channel, the getter throws and the rest is
		// skipped, including the icon and grid updates for this load.
		try {
			for (int i = 0; i < buttonData.length(); i++) {
				JSONObject button = buttonData.getJSONObject(i);
				// For entries (3, channel 5), (7, channel -1) and (35, channel 4): index 3 is
				// learned, 7 is not because its channel is -1, and 35 becomes a custom button of
				// type 4, with maxButtonIndex becoming 35.
				int buttonIndex = button.getInt("BtnIndex");
				String buttonValue = button.getString("BtnValue");
				int channel = button.getInt("Channel");
				// Indexes up to 32 are the fixed keys, higher ones are custom buttons
				if (!learnedIndexes.contains(buttonIndex) && buttonIndex <= 32
						&& channel != -1) {
					learnedIndexes.add(buttonIndex);
				}
				if (buttonIndex > 32 && !customButtons.contains(buttonIndex)) {
					CustomRemoteBtn customBtn = new CustomRemoteBtn();
					customBtn.setCusIndex(buttonIndex);
					customBtn.setCusBtnValue(buttonValue);
					customBtn.setCusType(channel);
					customButtons.add(customBtn);
				}
				if (buttonIndex > maxButtonIndex) {
					maxButtonIndex = buttonIndex;
				}
			}
			// Order matters: the add entry must be appended after the received custom buttons so
			// it stays last, and select mode is reapplied so a reload during study mode keeps it
			// on.
			updateButtonIcons();
			addAddButton();
			buttonBinder.updateButtons(customButtons, maxButtonIndex);
			buttonBinder.setSelectMode(learning);

			// The adapter is created on the first load only; later loads just notify it.
			if (buttonAdapter == null) {
				buttonAdapter = new ButtonAdapter();
				buttonGrid.setAdapter(buttonAdapter);
			} else {
				buttonAdapter.notifyDataSetChanged();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	private void addAddButton() {
		// Index -1 marks the entry that ButtonAdapter draws as the add icon.
		CustomRemoteBtn addBtn = new CustomRemoteBtn();
		addBtn.setCusIndex(-1);
		addBtn.setCusBtnValue("添加");
		customButtons.add(addBtn);
	}

	private void updateButtonIcons() {
		for (int i = 0; i < buttonViews.size(); i++) {
			ImageButton button = (ImageButton) buttonViews.get(i);
			// Each fixed key's tag must hold its integer index; a missing or non-numeric tag
			// throws here.
			int tag = Integer.valueOf(button.getTag().toString());
			boolean learned = learnedIndexes.contains(Integer.valueOf(tag));
			int iconRes = DeviceIconResolver.getControlIcon(tag, learned,
					electricType);
			button.setImageResource(iconRes);
		}
	}

	@Override
	public void onDataRefresh() {
		requestRemoteData(electricId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 2, the control dialog is closed if it is showing and the key list is
		// fetched again.
		if (requestCode == 2) {
			if (controlDialog.isShowing()) {
				controlDialog.dismiss();
			}
			onDataRefresh();
		}
	}

	/**
	 * Serves customButtons, including the trailing add entry, to the grid.
	 */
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
			// A new view is inflated on every call; convertView is not reused.
			View itemView = View.inflate(TV.this,
					R.layout.item_remote_custombtn, null);
			TextView button = (TextView) itemView.findViewById(R.id.btn_custom);
			CustomRemoteBtn item = customButtons.get(position);
			if (item.getCusIndex() == -1) {
				button.setBackgroundResource(R.drawable.remote_control_addicon);
			} else {
				String text = item.getCusBtnValue();
				// Labels longer than four characters are cut to four, so "Subtitle" shows as
				// "Subt".
				String displayText = text.length() > 4 ? text.substring(0, 4)
						: text;
				button.setTag(item.getCusIndex());
				button.setText(displayText);
				// Type -1 is drawn gray and any other type blue.
				if (item.getCusType() == -1) {
					button.setTextColor(getResources().getColor(R.color.gray));
				} else {
					button.setTextColor(getResources().getColor(R.color.blue));
				}
			}
			return itemView;
		}
	}
}
