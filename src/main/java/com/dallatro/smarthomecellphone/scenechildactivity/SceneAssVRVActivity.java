/*
 * Edits a central air-conditioner action for a scene as a set of separate commands. initViews
 * builds three single-choice tag lists (power, mode, fan), the temperature stepper and the
 * execution-time fragment, all with defaults. onCreate then overwrites those defaults from the
 * JSON array in sceneCode when one is present. The fields onOff, mode, temperature and windLevel
 * hold the current choice and are updated by the listeners, and setPowerVisible swaps the setting
 * controls for placeholder texts while power is off. The title-bar save button turns these fields
 * into a power command plus, when on, mode, temperature and fan commands, returned as the "data"
 * and "child" extras.
 */
package com.dallatro.smarthomecellphone.scenechildactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.SceneAssMulitEleItem;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 中央空调
 *
 */
public class SceneAssVRVActivity extends BaseAssEleActivity{
	
	private LayoutInflater inflater;
	private TagFlowLayout switchTagLayout, modeTagLayout,
			windTagLayout;
	private RelativeLayout tempLayout;
	private TextView tempText;
	private ExecTimeFragment execTimeFragment;

	private void addExecTimeFragment() {
		execTimeFragment = new ExecTimeFragment();
		execTimeFragment.setTimePeriods(sceneData.getChildList());
		getSupportFragmentManager().beginTransaction().add(R.id.layout_exec_time, execTimeFragment).commit();
	}
	
	/**
	 * Starts at 26 in initViews; the stepper keeps user changes within 18 to 32.
	 */
	private int temperature;
	private TextView windText, tempHintText, modeEmptyText;
	private ImageView minusButton, addButton;
	TagAdapter<String> switchAdapter, modeAdapter,
			windAdapter;
	String[] switchLabels = new String[2];
	/**
	 * Device mode code, not the tag position: positions 0 to 3 map to codes 2, 1, 6 and 8, and 0
	 * means no mode is selected.
	 */
	private int mode;
	String[] modeLabels = new String[4];
	String[] windLabels = new String[3];
	/**
	 * Fan code: positions 0, 1 and 2 map to codes 3, 5 and 1, and 0 means no speed is selected.
	 */
	private int windLevel;
	/**
	 * 1 for on, 0 for off; decides whether the mode, temperature and fan commands are sent.
	 */
	private int onOff = 1;
	/**
	 * Commands collected by the save button and returned as the "child" extra.
	 */
	private ArrayList<SceneAssMulitEleItem> childItems = new ArrayList<SceneAssMulitEleItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_scene_ass_vrv);
		inflater = LayoutInflater.from(SceneAssVRVActivity.this);
		setupTitleBar();
		// The labels are filled before initViews because the adapters created there are built over
		// these arrays.
		switchLabels[0] = getString(R.string.btn_open);
		switchLabels[1] = getString(R.string.btn_close);
		modeLabels[0] = getString(R.string.air_model_cold);
		modeLabels[1] = getString(R.string.air_model_hot);
		modeLabels[2] = getString(R.string.air_model_blowing);
		modeLabels[3] = getString(R.string.air_model_chushi);
		windLabels[0] = getString(R.string.wifiair_high);
		windLabels[1] = getString(R.string.wifiair_middle);
		windLabels[2] = getString(R.string.wifiair_low);
		initViews();
		Logger.logInfo("portsStr:", sceneData.getSceneCode());
		Logger.logInfo("mJsonStr:", sceneData.getJsonStr());

		// A stored scene is a JSON array of objects, each with an "iface" name and a "value"
		// object; for example an entry with iface setVRVairTemp and value {"T":24} sets
		// temperature to 24. Entries with other names are ignored, and a setting absent from the
		// array keeps its initViews default.
		if (sceneData.getSceneCode()!=null) {
			try {
				JSONArray json=new JSONArray(
						sceneData.getSceneCode());
				// Without a VRVairPower entry this stays 0, so the action loads as switched off.
				int doPowerControl = 0;
				for (int i = 0; i < json.length(); i++) {
					JSONObject mJson = json.optJSONObject(i);
					String iface = mJson.getString("iface");
					JSONObject mJsonValue = mJson.getJSONObject("value");
					if(iface.equals("setVRVairMode")){
						mode=mJsonValue.getInt("M");
					}else if(iface.equals("setVRVairTemp")){
						temperature=mJsonValue.getInt("T");
					}else if(iface.equals("setVRVairWind")){
						windLevel=mJsonValue.getInt("W");
					}else if(iface.equals("VRVairPower")){
						doPowerControl=mJsonValue.getInt("Onoff");
					}
				}
				switchAdapter.setSelectedList(new int[] { doPowerControl == 1 ? 0 : 1 });
				if (doPowerControl == 1) {
					onOff = 1;
					setPowerVisible(true);
				} else {
					onOff = 0;
					setPowerVisible(false);
				}
				int modePosition = 0;
				// Reverses the mode listener's mapping: code 6 selects position 2. An unknown code
				// highlights position 0 but leaves mode itself unchanged.
				switch (mode) {
				case 2:
					modePosition = 0;
					break;
				case 1:
					modePosition = 1;
					break;
				case 2+1+3:
					modePosition = 2;
					break;
				case 8:
					modePosition = 3;
					break;
				default:
					break;
				}
				modeAdapter.setSelectedList(new int[] { modePosition });
				int windPosition = 0;
				// Reverses the fan listener's mapping: code 5 selects the middle position 1, and
				// an unknown code falls back to position 0.
				switch (windLevel) {
				case 3:
					windPosition = 0;
					break;
				case 5:
					windPosition = 1;
					break;
				case 1:
					windPosition = 2;
					break;

				default:
					break;
				}
				windAdapter.setSelectedList(new int[] { windPosition });
				tempText.setText(temperature + "");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("M,T,W:" + mode + ",T:" + temperature + ",W：" + windLevel);
		} else {
			// With no stored scene the action starts switched off, replacing the "on" default from
			// initViews.
			setPowerVisible(false);
			switchAdapter.setSelectedList(new int[] { 1 });
			onOff = 0;
		}
	}
	
	private void initViews() {
		tempLayout = (RelativeLayout) findViewById(R.id.rl_temp);
		windText = (TextView) findViewById(R.id.tv_aircond_wind);
		tempHintText = (TextView) findViewById(R.id.tv_aircond_temp);
		modeEmptyText = (TextView) findViewById(R.id.tv_mode_empty);
		tempText = (TextView) findViewById(R.id.tv_temp);
		minusButton = (ImageView) findViewById(R.id.imv_temprature_minus);
		addButton = (ImageView) findViewById(R.id.imv_temprature_add);
		minusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: at 18 the minus button does nothing; at 19 it goes to 18 and the text
				// is refreshed. A loaded value below 18 can only be raised.
				if (temperature > 18) {
					temperature--;
					tempText.setText(temperature + "");
				}
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (temperature < 32) {
					temperature++;
					tempText.setText(temperature + "");
				}
			}
		});
		switchTagLayout = (TagFlowLayout) findViewById(R.id.taglayout_switch);
		switchAdapter = new TagAdapter<String>(
				switchLabels) {

			@Override
			public View getView(FlowLayout parent, int position, String s) {
				TextView tv = (TextView) inflater.inflate(R.layout.tag_layout,
						switchTagLayout, false);
				tv.setText(s);
				return tv;
			}
		};
		// Defaults for a new action: on, the first mode (code 2), the first fan speed (code 3) and
		// 26; onCreate may override each of them.
		onOff = 1;
		switchAdapter.setSelectedList(new int[] { 0 });
		switchTagLayout.setAdapter(switchAdapter);
		switchTagLayout
				.setOnSelectListener(new TagFlowLayout.OnSelectListener() {

					@Override
					public void onSelected(Set<Integer> selectPosSet) {
						// Each listener takes the last position in the selected set, or -1 when
						// the set is empty because the user cleared the choice.
						int selectPosition = -1;
						for (Integer integer : selectPosSet) {
							selectPosition = integer;
						}
						if (selectPosition == 0) {
							onOff = 1;
							setPowerVisible(true);
						} else if (selectPosition == 1) {
							onOff = 0;
							setPowerVisible(false);
						} else if (selectPosition == -1) {
							onOff = 1;
							switchAdapter.setSelectedList(new int[] { 0 });
							setPowerVisible(true);
						}
					}
				});
		modeTagLayout = (TagFlowLayout) findViewById(R.id.taglayout_mode);
		modeAdapter = new TagAdapter<String>(
				modeLabels) {

			@Override
			public View getView(FlowLayout parent, int position, String s) {
				TextView tv = (TextView) inflater.inflate(R.layout.tag_layout,
						switchTagLayout, false);
				tv.setText(s);
				return tv;
			}
		};
		mode = 1 + 1;
		modeAdapter.setSelectedList(new int[] { 0 });
		modeTagLayout.setAdapter(modeAdapter);
		modeTagLayout
				.setOnSelectListener(new TagFlowLayout.OnSelectListener() {

					@Override
					public void onSelected(Set<Integer> selectPosSet) {
						System.out.println("模式：" + selectPosSet.toString());
						int selectPosition = -1;
						for (Integer integer : selectPosSet) {
							selectPosition = integer;
						}
						switch (selectPosition) {
						case 0:
							mode = 2;
							break;
						case 1:
							mode = 1;
							break;
						case 2:
							//通风
							mode = 2 + 1 + 3;
							break;
						case 3:
							mode = 8;
							break;
						// Clearing the mode sets it to 0, which makes the save button do nothing
						// while power is on.
						case -1:
							mode = 0;
							break;
						default:
							break;
						}
					}
				});
		windTagLayout = (TagFlowLayout) findViewById(R.id.taglayout_wind);
		windAdapter = new TagAdapter<String>(
				windLabels) {

			@Override
			public View getView(FlowLayout parent, int position, String s) {
				TextView tv = (TextView) inflater.inflate(R.layout.tag_layout,
						switchTagLayout, false);
				tv.setText(s);
				return tv;
			}
		};
		windLevel = 3;
		windAdapter.setSelectedList(new int[] { 0 });
		windTagLayout.setAdapter(windAdapter);
		windTagLayout
				.setOnSelectListener(new TagFlowLayout.OnSelectListener() {

					@Override
					public void onSelected(Set<Integer> selectPosSet) {
						int selectPosition = -1;
						for (Integer integer : selectPosSet) {
							selectPosition = integer;
						}
						switch (selectPosition) {
						case 0:
							windLevel = 3;
							break;
						case 1:
							windLevel = 5;
							break;
						case 2:
							windLevel = 1;
							break;
						// Clearing the fan speed likewise sets 0 and blocks saving while power is
						// on.
						case -1:
							windLevel = 0;
							break;
						default:
							break;
						}
					}
				});
		temperature = 26;
		tempText.setText(temperature + "");
		addExecTimeFragment();
	}

	/**
	 * True shows the mode, fan and temperature controls and hides their placeholder texts; false
	 * does the reverse.
	 */
	private void setPowerVisible(boolean isShow) {
		if (isShow) {
			modeTagLayout.setVisibility(View.VISIBLE);
			windTagLayout.setVisibility(View.VISIBLE);
			tempLayout.setVisibility(View.VISIBLE);
			modeEmptyText.setVisibility(View.GONE);
			tempHintText.setVisibility(View.GONE);
			windText.setVisibility(View.GONE);
		} else {
			tempLayout.setVisibility(View.GONE);
			modeTagLayout.setVisibility(View.GONE);
			windTagLayout.setVisibility(View.GONE);
			modeEmptyText.setVisibility(View.VISIBLE);
			tempHintText.setVisibility(View.VISIBLE);
			windText.setVisibility(View.VISIBLE);
		}
	}

	public void setupTitleBar() {
		ActionBar actionBar = new ActionBar(this);
		actionBar.setTitle(getString(R.string.scene_ele_control_cmd));
		actionBar.setCancelText(getString(R.string.back));
		actionBar.setSaveButton(getString(R.string.save), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					JSONObject json = new JSONObject();
					Intent resultData = new Intent();
					JSONObject mJson;

					System.out.println("onOff:" + onOff);
					// Saving does nothing when power is on but mode, temperature or fan is 0; with
					// power off these values are not checked.
					if (!(onOff == 1 && (mode == 0 || temperature == 0 || windLevel == 0))) {

						try {
							// 空调电源
							json.put("iface", "VRVairPower");
							// The top-level command stored on sceneData carries only power state,
							// node, device and execution time; the detailed settings travel in the
							// child items.
							json.put("nid", sceneData.getNodeId());
							json.put("devId", sceneData.getDeviceId());
							if (execTimeFragment.toJson() != null) {
								json.put("execTime", execTimeFragment.toJson());
							}
							json.put("Onoff", onOff);
							SceneAssMulitEleItem powerItem = new SceneAssMulitEleItem();
							JSONObject value = new JSONObject();
							value.put("iface", "VRVairPower");
							if (onOff == 1) {
								value.put("Onoff", 1);
							} else if (onOff == 0) {
								value.put("Onoff", 0);
							}
							if (execTimeFragment.toJson() != null) {
								value.put("execTime", execTimeFragment.toJson());
							}
							powerItem.setJsonStr(value.toString());
							// 空调模式
							SceneAssMulitEleItem modeItem = new SceneAssMulitEleItem();
							value = new JSONObject();
							value.put("iface", "setVRVairMode");
							value.put("M", mode);
							modeItem.setJsonStr(value.toString());
							// 空调温度
							SceneAssMulitEleItem tempItem = new SceneAssMulitEleItem();
							value = new JSONObject();
							value.put("iface", "setVRVairTemp");
							value.put("T", temperature);
							// IsC is always sent as 1 alongside the temperature.
							value.put("IsC", 1);
							tempItem.setJsonStr(value.toString());
							// 风速
							SceneAssMulitEleItem windItem = new SceneAssMulitEleItem();
							value = new JSONObject();
							value.put("iface", "setVRVairWind");
							value.put("W", windLevel);
							windItem.setJsonStr(value.toString());
							// The power command is always first; mode, temperature and fan follow
							// only when onOff is 1, so a switched-off action yields a single
							// child.
							childItems.add(powerItem);
							if (onOff == 1) {
								childItems.add(modeItem);
								childItems.add(tempItem);
								childItems.add(windItem);
							}
							// Every child command gets the electric id, node and device ids and,
							// when the fragment returns one, the execution time.
							for (SceneAssMulitEleItem item : childItems) {
								mJson = new JSONObject(item.getJsonStr().toString());
								mJson.put("eid", sceneData.getElectricId());
								mJson.put("nid", sceneData.getNodeId());
								mJson.put("devId", sceneData.getDeviceId());
								if (execTimeFragment.toJson() != null) {
									mJson.put("execTime", execTimeFragment.toJson());
								}
								item.setJsonStr(mJson.toString());
								
							}
							sceneData.setJsonStr(json.toString());
							sceneData.setAssScene(true);
							resultData.putExtra("data", sceneData);
							resultData.putParcelableArrayListExtra("child", childItems);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// setResult and finish run even if building the JSON threw; the extras
						// then hold only what was added before the failure.
						setResult(RESULT_CANCELED, resultData);
						finish();
				}
				
					
				
			}
		});

	}

	@Override
	public View.OnClickListener createSaveListener() {
		return null;
	}
}
