/*
 * Loads the remote's key list from the host, splits it into learned fixed keys and custom keys,
 * and draws both. requestRemoteData posts a query whose reply reaches resultHandler tagged
 * R.string.get_result. The handler clears learnedIndexes and customButtons, and applyButtonList
 * refills them, raises maxBtnIndex, colours the fixed keys and hands the list to
 * CustomButtonManager. Key presses go out tagged SEND_RESULT, and only failures are shown. The
 * studying flag decides both what a fixed-key tap does and the manager's select mode.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.LearnOpDialog;
import com.dallatro.smarthomecellphone.dialog.TitlePopupWindow;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.model.CustomRemoteBtn;
import com.dallatro.smarthomecellphone.model.DialogItem;
import com.dallatro.smarthomecellphone.unit.MyGridView;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.CommandUrlBuilder;
import com.dallatro.smarthomecellphone.util.CustomButtonManager;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Learned IR remote ("Remote" type) that the user builds key by key. It has two fixed keys, power
 * on (btnIndex 0) and power off (btnIndex 1), which scenes also use, and a grid of custom keys
 * (btnIndex above 1) ending with an add entry. A tap sends the learned command. A long press on a
 * fixed key, or a tap in study mode, opens LearnOpDialog; the dialog reloads this screen through
 * requestRemoteData when it closes. The grid is run by CustomButtonManager, which calls
 * onDataRefresh after an add, rename, delete or learn.
 */
public class Remote extends BaseEleActivity {
	/**
	 * Indexes up to this value are the fixed keys, higher ones are custom keys.
	 */
	private static final int FIXED_MAX_INDEX = 1;
	/**
	 * Message tag for a key-press reply. It must differ from R.string.get_result, the other tag
	 * resultHandler switches on.
	 */
	private static final int SEND_RESULT = 1840;

	private CommandUrlBuilder commandBuilder;
	private CustomButtonManager customButtonManager;
	private CustomButtonAdapter customAdapter;

	private MyGridView gridView;
	private RelativeLayout learnGuide;
	private TitlePopupWindow studyMenu;
	private TextView saveText;
	private TextView titleText;

	/**
	 * The fixed keys in index order: position 0 is btnIndex 0 (on), position 1 is btnIndex 1 (off).
	 */
	private ArrayList<Button> fixedKeys = new ArrayList<Button>();
	/**
	 * btnIndex values of fixed keys that have something learned. It decides their background and
	 * the dialog's learned flag, and is rebuilt on every load.
	 */
	private ArrayList<Integer> learnedIndexes = new ArrayList<Integer>();
	/**
	 * Custom keys followed by the add entry. The same list object goes to CustomButtonManager and
	 * is read by CustomButtonAdapter, so it is cleared and refilled in place, never replaced.
	 */
	private ArrayList<CustomRemoteBtn> customButtons = new ArrayList<CustomRemoteBtn>();
	/**
	 * While true, a fixed-key tap opens the learn dialog instead of sending, and the action-bar
	 * button ends study mode.
	 */
	private boolean studying = false;
	/**
	 * Raised to the highest index the server returns, so a new custom key gets the next one.
	 */
	private int maxBtnIndex = FIXED_MAX_INDEX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.layout_remotecontrol_remote);
		initViews();
		// Built after initViews and before any key can be pressed, from this screen's controller
		// type and ids. Every key-press command is built from it.
		commandBuilder = new CommandUrlBuilder(controlType, electricId, devId,
				zWavePort, this);
		// LearnOpDialog.create keeps this activity, which the dialog casts back to Remote when it
		// closes.
		controlDialog = LearnOpDialog.create(this);
		// maxBtnIndex is still FIXED_MAX_INDEX here. The real highest index reaches the manager
		// later through updateButtons.
		customButtonManager = new CustomButtonManager(this, gridView,
				electricId, zWavePort, electricType, customButtons,
				maxBtnIndex, controlType, devId);
		// The reply arrives on resultHandler as R.string.get_result.
		requestRemoteData(electricId, devId);
	}

	public void initViews() {
		saveText = (TextView) findViewById(R.id.btn_save);
		titleText = (TextView) findViewById(R.id.top_name);
		gridView = (MyGridView) findViewById(R.id.gridView1);
		gridView.setFocusable(false);
		learnGuide = (RelativeLayout) findViewById(R.id.rl_learnguid);
		findViewById(R.id.imbtn_readok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				learnGuide.setVisibility(View.GONE);
			}
		});
		Button onKey = (Button) findViewById(R.id.btn_remote_on);
		onKey.setText(getString(R.string.ele_on));
		Button offKey = (Button) findViewById(R.id.btn_remote_off);
		offKey.setText(getString(R.string.ele_off));
		fixedKeys.add(onKey);
		fixedKeys.add(offKey);
		for (int i = 0; i < fixedKeys.size(); i++) {
			// The tag is the key's button index.
			fixedKeys.get(i).setTag(i);
			fixedKeys.get(i).setOnClickListener(keyClickListener);
			fixedKeys.get(i).setOnLongClickListener(keyLongClickListener);
		}

		ActionBar actionBar = new ActionBar(this);
		actionBar.setTitle(electricName);
		actionBar.setCancelText(backLabel);
		actionBar.setSaveButton(getString(R.string.function), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside study mode the button opens the menu; in study mode it ends it.
				if (!studying) {
					showStudyMenu(v);
				} else {
					saveText.setText(getString(R.string.function));
					titleText.setText(electricName);
					studying = false;
					customButtonManager.setSelectMode(false);
				}
			}
		});
		studyMenu = new TitlePopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, getWindow());
	}

	private void showStudyMenu(View v) {
		// The menu is emptied and refilled on each open so its two items are never added twice.
		studyMenu.clearItems();
		studyMenu.addItem(new DialogItem(this, getString(R.string.remoter_study_model),
				new TitlePopupWindow.TitleItemClickListener() {
			@Override
			public void onItemClick(DialogItem item, int position) {
				saveText.setText(getString(R.string.FINISH));
				titleText.setText(electricName + "(" + getString(R.string.remoter_study_model) + ")");
				studying = true;
				customButtonManager.setSelectMode(true);
			}
		}));
		studyMenu.addItem(new DialogItem(this, getString(R.string.help),
				new TitlePopupWindow.TitleItemClickListener() {
			@Override
			public void onItemClick(DialogItem item, int position) {
				learnGuide.setVisibility(View.VISIBLE);
			}
		}));
		studyMenu.show(v);
	}

	private View.OnClickListener keyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (studying) {
				showLearnDialog(v);
			} else {
				Message msg = resultHandler.obtainMessage();
				msg.what = SEND_RESULT;
				// The Integer tag is parsed back into the btnIndex the send command is built for.
				sendDatatoServer(commandBuilder.getSendCmdUrl(Integer.parseInt(v.getTag().toString())), msg);
			}
		}
	};

	private View.OnLongClickListener keyLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			showLearnDialog(v);
			// Returning true consumes the long press, so no click fires after it.
			return true;
		}
	};

	/**
	 * The dialog learns, renames or tests the key. Every setter must come before show(), which
	 * lays the dialog out from them.
	 */
	private void showLearnDialog(View v) {
		int btnIndex = Integer.parseInt(v.getTag().toString());
		controlDialog.setEleId(electricId);
		controlDialog.setDevId(devId);
		controlDialog.setBtnIndex(btnIndex);
		controlDialog.setDeviceName(((Button) v).getText().toString());
		controlDialog.setAnchorView(v);
		// The learned flag reflects the last loaded reply, so it changes only after the dialog's
		// close reloads the keys.
		controlDialog.setLearned(learnedIndexes.contains(btnIndex));
		controlDialog.setControllerType(controlType);
		controlDialog.setDeviceType(electricType);
		controlDialog.show();
	}

	/**
	 * Asks the host for the learned and custom keys of remote eid under host devId.
	 */
	public void requestRemoteData(int eid, String devId) {
		Message msg = resultHandler.obtainMessage();
		msg.what = R.string.get_result;
		// The query is built for the eid and devId passed in, not through commandBuilder, which
		// holds this screen's own ids.
		sendDatatoServer(new CommandUrlBuilder(controlType, eid, devId, zWavePort, this).getQueryUrl(), msg);
	}

	private void applyButtonList(JSONArray buttonArray) {
		try {
			for (int i = 0; i < buttonArray.length(); i++) {
				JSONObject jsonObject = buttonArray.getJSONObject(i);
				// getInt and getString throw on a missing field. The catch below then ends the
				// load: keys read before the bad entry stay, but the fixed-key colours, the add
				// entry and the redraw are skipped.
				int btnIndex = jsonObject.getInt("BtnIndex");
				String btnValue = jsonObject.getString("BtnValue");
				int channel = jsonObject.getInt("Channel");
				// A Channel of -1 means the key exists but nothing is learned for it.
				if (btnIndex <= FIXED_MAX_INDEX && channel != -1 && !learnedIndexes.contains(btnIndex)) {
					learnedIndexes.add(btnIndex);
				}
				// Example: indexes 0, 1, 5 and 7 with channels 3, -1, 2 and -1 mark only key 0
				// learned, add custom keys 5 and 7, and leave maxBtnIndex at 7.
				if (btnIndex > FIXED_MAX_INDEX) {
					CustomRemoteBtn cBtn = new CustomRemoteBtn();
					cBtn.setCusIndex(btnIndex);
					cBtn.setCusBtnValue(btnValue);
					cBtn.setCusType(channel);
					customButtons.add(cBtn);
				}
				// maxBtnIndex is never lowered, even on reload, so after a delete it keeps the
				// highest index seen on this screen.
				if (btnIndex > maxBtnIndex) {
					maxBtnIndex = btnIndex;
				}
			}
			for (int i = 0; i < fixedKeys.size(); i++) {
				// contains(i) works because position i in fixedKeys is btnIndex i. Unlearned keys
				// are drawn gray.
				fixedKeys.get(i).setBackgroundResource(learnedIndexes.contains(i)
						? R.drawable.button_stylesquare : R.drawable.button_gray_bg);
			}
			// The add entry (index -1) is always the last cell.
			CustomRemoteBtn addBtn = new CustomRemoteBtn();
			addBtn.setCusIndex(-1);
			addBtn.setCusBtnValue("添加");
			customButtons.add(addBtn);
			// The manager gets the refilled list and index first, and then the current studying
			// flag again, so a reload leaves the grid in step with study mode.
			customButtonManager.updateButtons(customButtons, maxBtnIndex);
			customButtonManager.setSelectMode(studying);
			// The adapter is created on the first load. Later loads only notify it, because it
			// reads customButtons directly.
			if (customAdapter == null) {
				customAdapter = new CustomButtonAdapter();
				gridView.setAdapter(customAdapter);
			} else {
				customAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An unparsable reply leaves status 0, which is handled as a failure.
			int status = 0;
			String message = null;
			JSONArray buttonArray = null;
			try {
				// msg.obj holds the reply text. A null obj or non-JSON text throws here and is
				// handled like any failed reply.
				JSONObject root = new JSONObject(msg.obj.toString());
				status = root.getInt("status");
				if (!root.isNull("msg")) {
					message = root.getString("msg");
				}
				// data is read only when status is 1. A successful reply without data loads as an
				// empty list.
				if (status == 1 && !root.isNull("data")) {
					buttonArray = root.getJSONArray("data");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Dismissed for every reply, before the switch, so the loading dialog closes on
			// failure too.
			loadingDialog.dismissDialog();
			switch (msg.what) {
			case R.string.get_result:
				// Cleared first so a reload replaces the keys instead of adding to them.
				learnedIndexes.clear();
				customButtons.clear();
				if (status == 1) {
					applyButtonList(buttonArray != null ? buttonArray : new JSONArray());
				} else {
					// On failure the keys are still redrawn from an empty list: both fixed keys
					// turn gray and the grid holds only the add entry. The host's msg is then
					// shown.
					applyButtonList(new JSONArray());
					ToastUtil.showLong(Remote.this, message);
				}
				break;
			case SEND_RESULT:
				// A successful key press shows nothing. Only failures are toasted.
				if (status != 1) {
					ToastUtil.showLong(Remote.this, message);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDataRefresh() {
		// Reloads with this screen's own ids. The reply replaces both key lists.
		requestRemoteData(electricId, devId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 is the rename screen LearnOpDialog opens: close the dialog and reload.
		if (requestCode == 2) {
			// isShowing guards dismiss, since the dialog may already be closed when the result
			// comes back.
			if (controlDialog.isShowing()) {
				controlDialog.dismiss();
			}
			onDataRefresh();
		}
	}

	class CustomButtonAdapter extends BaseAdapter {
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
			// A new view is inflated for every cell and convertView is ignored, so no tag, text or
			// colour carries over from another key.
			View customView = View.inflate(Remote.this, R.layout.item_remote_custombtn, null);
			TextView btnCustom = (TextView) customView.findViewById(R.id.btn_custom);
			CustomRemoteBtn cBtn = customButtons.get(position);
			// The add entry gets only the add icon, with no tag or text.
			if (cBtn.getCusIndex() == -1) {
				btnCustom.setBackgroundResource(R.drawable.remote_control_addicon);
			} else {
				String name = cBtn.getCusBtnValue();
				// Names are cut to four characters.
				if (name.length() > 4) {
					name = name.substring(0, 4);
				}
				btnCustom.setTag(cBtn.getCusIndex());
				btnCustom.setText(name);
				// Gray marks a custom key that has nothing learned yet.
				btnCustom.setTextColor(getResources().getColor(
						cBtn.getCusType() == -1 ? R.color.gray : R.color.blue));
			}
			return customView;
		}
	}
}
