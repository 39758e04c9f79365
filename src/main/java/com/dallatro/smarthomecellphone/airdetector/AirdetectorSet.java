/*
 * Screen that links each of three reading rows (titled from the temperature, humidity and pm
 * strings) to a scene, with a comparison symbol and a threshold value. On start it asks the server
 * for the stored relations and fills the rows from the reply. The scene and condition pickers
 * report back through onActivityResult into maps keyed by row index 0..2. Save sends an add
 * request for each new complete row and a modify request for each edited stored row, and the
 * handler counts the replies down to zero before finishing. Delete removes a stored relation and
 * clears its row once the server confirms.
 */
package com.dallatro.smarthomecellphone.airdetector;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.Scene;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirdetectorSet extends BaseActivity {
	private final String TAG = "AirdetectorSet";
	private int nodeId;
	private String devId;
	/**
	 * Row views in display order; a row's index is its key in every map below, and the server's
	 * type for that row is index + 1.
	 */
	private LinearLayout[] itemLayouts = new LinearLayout[3];
	/**
	 * Row whose scene picker was opened last; onActivityResult writes the result here. Stays -1
	 * until a row is clicked.
	 */
	private int sceneItemIndex = -1;
	private int conditionItemIndex = -1;

	/**
	 * sceneMap holds the scene currently chosen per row, savedSceneMap the scene last loaded from
	 * the server, so a delete targets the stored relation even after the user picks a different
	 * scene.
	 */
	private HashMap<Integer, Scene> sceneMap = new HashMap<Integer, Scene>();
	private HashMap<Integer, Scene> savedSceneMap = new HashMap<Integer, Scene>();
	/**
	 * True for rows that already exist on the server; save uses it to choose between add and
	 * modify.
	 */
	private HashMap<Integer, Boolean> enabledMap = new HashMap<Integer, Boolean>();

	private HashMap<Integer, String> compareMap = new HashMap<Integer, String>();
	private HashMap<Integer, Float> valueMap = new HashMap<Integer, Float>();
	/**
	 * Rows edited since loading; a stored row is resent on save only when this is true.
	 */
	private HashMap<Integer, Boolean> changedMap = new HashMap<Integer, Boolean>();
	/**
	 * Add or modify requests still awaiting a reply; the activity finishes when a successful reply
	 * brings it to zero.
	 */
	private int pendingCount = 0;
	/**
	 * Row whose delete request is outstanding; the DELETE reply clears this row.
	 */
	private int deleteItemIndex = -1;
	private Handler handler = new JsonResponseHandler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// 110 closes the loading dialog
			case 110:
				if (AirdetectorSet.this.loadingDialog != null) {
					AirdetectorSet.this.loadingDialog.dismissDialog();
				}
				break;
			// Add and modify replies both arrive here because both requests use the ADD code. A
			// failure does not decrement pendingCount, so the screen stays open and the list is
			// reloaded from the server.
			case R.string.ADD:
				handler.sendEmptyMessage(110);
				if (status == 1) {
					pendingCount--;
					Logger.logVerbose(TAG, "addConditionCount:" + pendingCount);
					if (pendingCount == 0) {
						finish();
					}
				} else {
					requestRelationList();
					ToastUtil.showLong(AirdetectorSet.this, this.msg);

				}
				break;
			case R.string.DELETE:
				handler.sendEmptyMessage(110);
				if (status == 1)
					clearItem(deleteItemIndex);
				else
					ToastUtil.showLong(AirdetectorSet.this, this.msg);
				break;
			case R.string.get_result:
				handler.sendEmptyMessage(110);
				if (status == 1) {
					try {
						JSONArray array = json.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							// devIdForSight may be JSON null, in which case the scene keeps an
							// empty device id.
							String sightDevId = "";
							if (!obj.isNull("devIdForSight")) {
								sightDevId = obj.getString("devIdForSight");
							}
							// Server types 1..3 become row indexes 0..2, and the compare code is
							// turned back into a symbol, e.g. "ge" becomes ">=".
							loadRelation(obj.getInt("type") - 1,
									obj.getString("sightName"),
									obj.getInt("sid"),
									toCompareSymbol(obj.getString("compare")),
									obj.getString("value"),
									obj.getInt("authorized"), sightDevId);
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}
				} else
					ToastUtil.showLong(AirdetectorSet.this, this.msg);
				break;
			}
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_airdetector_set);
		readIntentExtras();
		findView();
		ActionBar actionBar = new ActionBar(this);
		actionBar.setTitle(getString(R.string.airdetector_set));
		actionBar.setSaveButton("", null);
		// Loads the relations already saved for this node and device; the reply is handled in the
		// get_result case.
		requestRelationList();
	}

	private void readIntentExtras() {
		Intent data = getIntent();
		if (data != null) {
			nodeId = data.getIntExtra("nodeID", -1);
		}
		devId = data.getStringExtra("devId");
	}

	@SuppressWarnings("deprecation")
	public void findView() {
		super.findView();
		itemLayouts[0] = (LinearLayout) findViewById(R.id.item_layout1);
		itemLayouts[1] = (LinearLayout) findViewById(R.id.item_layout2);
		itemLayouts[2] = (LinearLayout) findViewById(R.id.item_layout3);
		TextView temperatureTitle = (TextView) itemLayouts[0].findViewById(R.id.title);
		TextView humidityTitle = (TextView) itemLayouts[1].findViewById(R.id.title);
		TextView pmTitle = (TextView) itemLayouts[2].findViewById(R.id.title);
		temperatureTitle.setText(R.string.airdetector_temperature);
		humidityTitle.setText(R.string.airdetector_humidity);
		pmTitle.setText(R.string.airdetector_pm);
		for (int i = 0; i < itemLayouts.length; i++) {
			View sceneLayout = itemLayouts[i].findViewById(R.id.item2_rtlayout);
			// Each clickable view carries its row index as a tag, so one listener per kind can
			// serve all three rows.
			sceneLayout.setTag(i);
			sceneLayout.setOnClickListener(createSceneClickListener());
			View conditionLayout = itemLayouts[i].findViewById(R.id.item1_rtlayout);
			conditionLayout.setTag(i);
			conditionLayout.setOnClickListener(createConditionClickListener());
			View deleteView = itemLayouts[i].findViewById(R.id.delete_txt);
			deleteView.setTag(i);
			deleteView.setOnClickListener(createDeleteClickListener());
		}
		findViewById(R.id.save_tv).setOnClickListener(createSaveClickListener());
	
		ToggleButton setNoticeTgb = (ToggleButton)
				findViewById(R.id.show_notification_toggle);
		// The toggle shows the stored preference and writes every change at once, separately from
		// the save button.
		setNoticeTgb.setChecked(AppPreferences.isAirDetectorShowing(this));
		setNoticeTgb.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				AppPreferences.saveAirDetectorShowing( AirdetectorSet.this , checked);
			}
		});
		Logger.logVerbose(TAG, "save_tv saveOnClickListener");
	
	}

	private OnClickListener createSceneClickListener() {

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Request code 2 marks the scene picker result in onActivityResult.
				sceneItemIndex =Integer.parseInt( v.getTag().toString());
				Intent intent = new Intent(AirdetectorSet.this, AirdetectorRelationSceneActivity.class);
				startActivityForResult(intent, 2);
			}

		};
		return listener;
	}

	private OnClickListener createConditionClickListener() {

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				conditionItemIndex =Integer.parseInt( v.getTag().toString());
				Intent intent = new Intent(AirdetectorSet.this, AirdetectorRelationConditionActivity.class);
				// The picker receives the row index so it knows which reading the condition is
				// for; request code 1 marks its result.
				intent.putExtra("conditionType", conditionItemIndex);
				startActivityForResult(intent, 1);
			}

		};
		return listener;
	}

	private OnClickListener createSaveClickListener() {

		OnClickListener clickListener = new OnClickListener() {

			public void onClick(View v) {
				Logger.logInfo(TAG, "saveOnClickListener");
				// Reset before counting this save's requests, so replies from an earlier save
				// cannot carry over.
				pendingCount =0;
				for (int i = 0; i < itemLayouts.length; i++) {
					// A row is sent only when scene, comparison and value have all been set.
					if (sceneMap.containsKey(i) && compareMap.containsKey(i) && valueMap.containsKey(i))

						if (!enabledMap.containsKey(i) || !enabledMap.get(i)) {
							pendingCount++;
							sendAddRelation(sceneMap.get(i).getSceneId(), sceneMap.get(i).getDevId(), i + 1, valueMap.get(i),
									toCompareCode(compareMap.get(i)));
							try {
								// Waits 200 ms between requests.
								Thread.sleep(200);
							} catch (InterruptedException e) {

								e.printStackTrace();
							}
						} else 
							if (changedMap.containsKey(i) && changedMap.get(i)) {
							pendingCount++;
							sendModifyRelation(sceneMap.get(i).getSceneId(), i + 1, valueMap.get(i), toCompareCode(compareMap.get(i)), sceneMap.get(i).getDevId());
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {

								e.printStackTrace();
							}
						}
				}
				// Nothing needed sending, so no reply will arrive to finish the screen; finish
				// directly.
				if (pendingCount == 0) {
					finish();
				}
			}
		};
		return clickListener;
	}

	private OnClickListener createDeleteClickListener() {

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteItemIndex = Integer.parseInt(v.getTag().toString());
				// Only rows loaded from the server have a relation to delete; for other rows the
				// click does nothing.
				if (enabledMap.containsKey(deleteItemIndex) && enabledMap.get(deleteItemIndex) && savedSceneMap.containsKey(deleteItemIndex))
					sendDeleteRelation(savedSceneMap.get(deleteItemIndex).getSceneId(),
							savedSceneMap.get(deleteItemIndex).getDevId());
			}

		};

		return listener;
	}

	/**
	 * Maps a comparison symbol to the code the server expects, e.g. "<=" gives "le"; any other
	 * symbol gives an empty string.
	 */
	private String toCompareCode(String symbol) {
		String compareCode = "";
		if (symbol.equals("<"))
			compareCode = "lt";
		else if (symbol.equals(">"))
			compareCode = "gt";
		else if (symbol.equals("="))
			compareCode = "eq";
		else if (symbol.equals("<="))
			compareCode = "le";
		else if (symbol.equals(">="))
			compareCode = "ge";
		return compareCode;
	}

	/**
	 * Inverse of toCompareCode, e.g. "gt" gives ">"; an unknown code gives an empty string.
	 */
	private String toCompareSymbol(String code) {
		String symbol = "";
		if (code.equals("lt"))
			symbol = "<";
		else if (code.equals("gt"))
			symbol = ">";
		else if (code.equals("eq"))
			symbol = "=";
		else if (code.equals("le"))
			symbol = "<=";
		else if (code.equals("ge"))
			symbol = ">=";
		return symbol;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A null result, such as from a cancelled picker, leaves the row unchanged.
		if (data != null) {
			if (requestCode == 2) {
				Scene scene = (Scene) data.getSerializableExtra("scene");

				// The row changes only when it had no scene or the scene id differs, so picking
				// the same scene again does not mark it edited.
				if (!sceneMap.containsKey(sceneItemIndex) ||sceneMap.get(sceneItemIndex).getSceneId() !=  scene.getSceneId()) {
					sceneMap.put(sceneItemIndex, scene);
					setSceneItem(sceneItemIndex, scene);
					changedMap.put(sceneItemIndex, true);
				}

			} else if (requestCode == 1) {
				String type = data.getStringExtra("type");
				float value = data.getFloatExtra("value", 0);

				// Updates the row only when its comparison or value is new or different; the row
				// shows symbol and value joined, e.g. ">=" and 35.0 give ">=35.0".
				if (!compareMap.containsKey(conditionItemIndex)
						|| !valueMap.containsKey(conditionItemIndex)
						|| valueMap.get(conditionItemIndex) != value
						|| !compareMap.get(conditionItemIndex).equals(type)) {

					compareMap.put(conditionItemIndex, type);
					valueMap.put(conditionItemIndex, value);
					setItemText(conditionItemIndex, type + value, 1);
					changedMap.put(conditionItemIndex, true);
				}

			}
		}
	}

	private void setItemText(int index, String text, int authorized) {
		TextView itemtxt = (TextView) itemLayouts[index]
				.findViewById(R.id.item1_data_txt);
		// An unauthorized relation is shown in light gray; other values leave the current color as
		// it is.
		if(authorized==0)itemtxt.setTextColor( getResources().getColor(R.color.gray_light) );
		itemtxt.setText(text);
	}

	private void setSceneItem(int index, Scene scene) {
		sceneMap.put(index, scene);
		TextView sceneTxt = (TextView) itemLayouts[index]
				.findViewById(R.id.item2_data_txt);
	
		// Scenes with authority 0 are grayed, the same way setItemText grays unauthorized
		// conditions.
		if(scene.getAuthority()==0)sceneTxt.setTextColor( getResources().getColor(R.color.gray_light) );
		sceneTxt.setText(scene.getName());
	}

	/**
	 * Fills one row from a server record and marks it stored and unedited, so a save resends it
	 * only after the user changes it. The value string is parsed as a float for later comparison.
	 */
	private void loadRelation(int index, String sceneName, int sceneId, String compare, String value, int authorized, String devIdForSight) {
		Scene scene = new Scene();
		scene.setSceneId(sceneId);
		scene.setName(sceneName);
		scene.setDevId(devIdForSight);
		scene.setAuthority(authorized);
		setSceneItem(index, scene);
		setItemText(index, compare + value, scene.getAuthority());
		// Kept apart from sceneMap so delete still uses the stored scene after the user picks
		// another one.
		savedSceneMap.put(index, scene);
		valueMap.put(index, Float.parseFloat(value));
		compareMap.put(index, compare);
		changedMap.put(index, false);
		enabledMap.put(index, true);
		TextView deleteView = (TextView) itemLayouts[index].findViewById(R.id.delete_txt);
		// The delete link appears only for rows that came from the server.
		deleteView.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets a row after a confirmed delete by removing all of its map entries, so a later save
	 * treats the row as new until it is set up again.
	 */
	private void clearItem(int index) {
		((TextView) itemLayouts[index].findViewById(R.id.delete_txt)).setVisibility(View.GONE);
		enabledMap.put(index, false);
		((TextView) itemLayouts[index].findViewById(R.id.item2_data_txt)).setText( R.string.airdetector_unset);
		((TextView) itemLayouts[index].findViewById(R.id.item1_data_txt)).setText( R.string.airdetector_unset);
		sceneMap.remove(index);
		savedSceneMap.remove(index);
		valueMap.remove(index);
		compareMap.remove(index);
		changedMap.remove(index);
		enabledMap.remove(index);
	}

	private void requestRelationList() {
		// The what code selects the matching case in handler for the reply.
		Message msg = handler.obtainMessage();
		msg.what = R.string.get_result;
		sendDatatoServer("pm25GetAssList?nid=" + nodeId + "&devId=" + devId, msg);
	}

	private void sendAddRelation(int sceneId, String devIdforSight, int type, float value, String compare) {
		Message msg = handler.obtainMessage();
		msg.what = R.string.ADD;
		// The float is written in Java's default form, e.g. 35f becomes "value=35.0"; type is the
		// row index plus one.
		sendDatatoServer("pm25Relation?nid=" + nodeId + "&sid=" + sceneId + "&type=" + type
				+ "&value=" + value + "&comp=" + compare + "&devId=" + devId + "&devIdForSight=" + devIdforSight, msg);

	}

	private void sendModifyRelation(int sceneId, int type, float value, String compare, String devIdForSight) {
		Message msg = handler.obtainMessage();
		// Uses the ADD code so modify replies share the pendingCount logic with adds.
		msg.what = R.string.ADD;
		sendDatatoServer("pm25ModRelation?nid=" + nodeId + "&sid=" + sceneId + "&type=" + type + "&value=" + value +
				"&comp=" + compare + "&devId=" + devId + "&devIdForSight=" + devIdForSight, msg);

	}

	/**
	 * The delete request names the relation by scene id and sight device id only, with no row
	 * type.
	 */
	private void sendDeleteRelation(int sceneId,String devIdForSight) {
		Message msg = handler.obtainMessage();
		msg.what = R.string.DELETE;
		sendDatatoServer("pm25UnRelation?nid=" + nodeId + "&sid=" + sceneId + "&devId=" + devId + "&devIdForSight=" + devIdForSight, msg);

	}


}
