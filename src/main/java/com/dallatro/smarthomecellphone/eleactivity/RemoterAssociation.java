/*
 * Runs the binding panel for one remote: it shows the binding's name and control buttons, the
 * learned-index radios and a security toggle, and lets the user associate or clear the binding.
 * The constructor stores the views, attaches the index and security listeners and calls init,
 * which fetches the binding detail. Each request goes through sendRequest with a Message whose
 * what code says which reply it is. resultHandler parses status and msg and dispatches on that
 * code: the detail reply fills fields and views in bindDetail, and index changes run as a
 * clear-then-study sequence that passes back through the handler.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.LoginActivity;
import com.dallatro.smarthomecellphone.dialog.SecurityAssociationAct;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.sdk.login.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: Remote control binding function
 */
public class RemoterAssociation {

	private Activity activity;

	private LinearLayout layout;
	private RadioButton openButton;
	private RadioButton switchButton;
	private RadioButton thirdButton;
	private RadioButton fourthButton;
	private Button actionButton;
	private TextView titleText;
	private RadioGroup securityGroup;
	private RadioGroup indexGroup;
	private JSONObject detail;
	private JSONArray jsonArray;
	private int electricId;
	private int nodeId;
	/**
	 * Index the server reports as learned, taken from the first value of indexs; 0 means none is
	 * stored, and both the index listener and clearIndex read it that way.
	 */
	private int savedIndex;
	/**
	 * Index of the radio currently checked in indexGroup; compared with savedIndex to decide
	 * whether a clear or study request is needed.
	 */
	private int selectedIndex = 0;
	private int channel;
	private int templateType;
	/**
	 * Id of the associated target from the detail; any value above -1 counts as bound and turns
	 * the action button into clear.
	 */
	private int relatId;
	private String ports;
	private String templateCategory;
	private String devId;
	private String devId2;
	private String devIdForSight;
	private HashMap<String, Object> params;
	private RequestManager session;
	private SendDataDialog loadingDialog;
	/**
	 * Choice to restore if the security request fails: 1 when the user just picked no, 0 when yes.
	 */
	private int securityFlag;



	/**
	 * The constructor attaches the listeners before this runs, so checking radio0 reaches the
	 * index listener with both indexes at 0 and sends nothing; loadDetail then fetches the real
	 * state.
	 */
	protected void init() {
		this.initSession();
		this.initDialog();
		this.selectIndexRadio();
		this.loadDetail();
	}

	public RemoterAssociation(Activity activity, ArrayList<Button> btns,
							  int electricId, String devId, String devId2, int nodeId, int channel,
							  JSONArray jsonArray, TextView titleText, Button actionButton,
							  RadioGroup securityGroup, RadioGroup indexGroup, LinearLayout layout,
							  RadioButton openButton, RadioButton switchButton,
							  RadioButton thirdButton, RadioButton fourthButton) {

		this.activity = activity;
		this.electricId = electricId;
		this.devId = devId;
		this.devId2 = devId2;
		this.jsonArray = jsonArray;
		this.titleText = titleText;
		this.actionButton = actionButton;
		this.nodeId = nodeId;
		this.channel = channel;
		this.securityGroup = securityGroup;
		// Listeners go on before init so later programmatic checks pass through them; the handler
		// detaches the security listener only while it reverts a failed change.
		this.securityGroup.setOnCheckedChangeListener(createSecurityListener());
		this.indexGroup = indexGroup;
		this.indexGroup.setOnCheckedChangeListener(createIndexListener());
		this.layout = layout;
		this.openButton = openButton;
		this.switchButton = switchButton;
		this.thirdButton = thirdButton;
		this.fourthButton = fourthButton;

		this.init();
	}

	public void initSession() {
		this.params = new HashMap<String, Object>();
		this.session = SysApplication.getInstance().httpRequester;
	}
	public void initDialog() {
		loadingDialog = new SendDataDialog(activity);
	}


	/**
	 * Copies the fetched detail into fields and sets up the panel. A missing required key throws
	 * JSONException and skips the rest, but selectIndexRadio still runs afterwards with whatever
	 * savedIndex holds.
	 */
	protected void bindDetail() {
		try {
			nodeId = detail.getInt("zWave315NID");
			channel = detail.getInt("zWave315Port");
			templateType = detail.getInt("type");
			relatId = detail.getInt("relatID");
			ports = detail.getString("rbit");
			templateCategory = detail.getString("TemplateCategory");
			if (!detail.isNull("devId")) devId = detail.getString("devId");
			if (!detail.isNull("devIdForSight")) devIdForSight = detail.getString("devIdForSight");
			String name = detail.getString("name");
			titleText.setText(name);
			actionButton.setVisibility(View.VISIBLE);

			// Bound: the action becomes clear. Type 0 with category "2" shows four control
			// buttons, other type 0 shows two, and any other type shows a single scene-execute
			// button.
			if (relatId > -1) {

				actionButton.setText(R.string.remoter315_clear);
				if (templateType == 0) {
					if (templateCategory.equals("2")) {
						openButton.setText(activity.getString(R.string.open));
						switchButton.setVisibility(View.VISIBLE);
						thirdButton.setVisibility(View.VISIBLE);
						fourthButton.setVisibility(View.VISIBLE);
					} else {
						openButton.setText(activity.getString(R.string.open));
						switchButton.setVisibility(View.VISIBLE);
						thirdButton.setVisibility(View.GONE);
						fourthButton.setVisibility(View.GONE);
					}
					layout.setVisibility(View.VISIBLE);
				} else {
					thirdButton.setVisibility(View.GONE);
					fourthButton.setVisibility(View.GONE);
					openButton.setText(activity.getString(R.string.scene_exec));
					switchButton.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
				}
			} else {
				actionButton.setText(R.string.remoter315_ass);
				layout.setVisibility(View.GONE);
			}
			actionButton.setOnClickListener(createActionListener());

			// Only the first comma-separated value is used, e.g. "3,5" gives savedIndex 3; an
			// unparsable value leaves savedIndex unchanged.
			String indexes = detail.getString("indexs");
			String[] arr = indexes.split(",");

			try {
				savedIndex = Integer.parseInt(arr[0]);
			} catch (Exception e) {
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Checking the saved radio makes the index listener set selectedIndex to savedIndex, so
		// the two match and no study or clear request goes out.
		selectIndexRadio();
	}

	protected void selectIndexRadio() {
		RadioButton radioBtn;

		// Indexes outside 0 to 4 fall back to radio0.
		switch (savedIndex) {
			case 0:
				radioBtn = (RadioButton) indexGroup.findViewById(R.id.radio0);
				break;
			case 1:
				radioBtn = (RadioButton) indexGroup.findViewById(R.id.radio1);
				break;
			case 2:
				radioBtn = (RadioButton) indexGroup.findViewById(R.id.radio2);
				break;
			case 3:
				radioBtn = (RadioButton) indexGroup.findViewById(R.id.radio3);
				break;
			case 4:
				radioBtn = (RadioButton) indexGroup.findViewById(R.id.radio4);
				break;
			default:
				radioBtn = (RadioButton) indexGroup.findViewById(R.id.radio0);
		}

		radioBtn.setChecked(true);
	}

	private RadioGroup.OnCheckedChangeListener createIndexListener() {
		return new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int selectedId) {

				// Ids other than the five radios leave selectedIndex unchanged.
				switch (selectedId) {
					case R.id.radio0:
						selectedIndex = 0;
						break;
					case R.id.radio1:
						selectedIndex = 1;
						break;
					case R.id.radio2:
						selectedIndex = 2;
						break;
					case R.id.radio3:
						selectedIndex = 3;
						break;
					case R.id.radio4:
						selectedIndex = 4;
						break;
				}

				// With nothing saved the new index is studied directly; otherwise the saved one is
				// cleared first and the 115 reply studies the new one. E.g. saved 2, pick 3:
				// seClearV2 with index=2, then se315Study with index=3, then savedIndex becomes 3.
				if (savedIndex != selectedIndex) {
					if (savedIndex == 0) {
						studyIndex();
					} else {
						clearIndex();
					}
				}

			}
		};


	}

	private View.OnClickListener createActionListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Button button = (Button) v;
				// The branch depends on the label that bindDetail or the 120 reply put on the
				// button, matched either as a literal or as the localized string resource.
				if (button.getText().equals("关联")||
						button.getText().toString().trim().equals(activity.getString(R.string.remoter315_ass))) {
					Intent intent = new Intent(activity, SecurityAssociationAct.class);
					intent.putExtra("nodeId", nodeId);

					intent.putExtra("eId", electricId);
					intent.putExtra("devId", devId);
					activity.startActivityForResult(intent, 10086);

				} else if (button.getText().equals("清除")||
				button.getText().toString().trim().equals(activity.getString(R.string.remoter315_clear))) {


					Message msg = resultHandler.obtainMessage();
					msg.what = 108;
					// Type 0 sends relatId as rnid and the rbit ports; other types fix rnid at 1
					// and send relatId as ports.
					if (templateType == 0) {
						sendRequest("seClearChannelV2?nid=" + nodeId + "&channel=" + channel + "&rnid=" + relatId + "&ports=" + ports+"&devId="+devId, msg);
					} else {
						sendRequest("seClearChannelV2?nid=" + nodeId + "&channel=" + channel + "&rnid=1" + "&ports=" + relatId+"&devId="+devId, msg);
					}
				}

			}
		};

	}

	private RadioGroup.OnCheckedChangeListener createSecurityListener() {
		return new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int selectedId) {

				// securityFlag stores the opposite of the new choice so a failed request can put
				// the previous radio back.
				if (selectedId == R.id.radio1_yes) {
					securityFlag = 0;
					setSecurity(1);
				} else {
					securityFlag = 1;
					setSecurity(0);
				}
			}
		};

	}


	/**
	 * Index 0 means nothing to learn, so no request is sent; the 114 reply updates savedIndex.
	 */
	protected void studyIndex() {
		if (selectedIndex != 0) {
			Message msg = resultHandler.obtainMessage();
			msg.what = 114;
			sendRequest("se315Study?nid=" + nodeId + "&eid=" + electricId + "&channel=" + channel + "&index=" + selectedIndex + "&devId=" + devId + "&devId2=" + devId2, msg);
		}
	}

	/**
	 * Nothing is cleared when savedIndex is 0.
	 */
	protected void clearIndex() {
		if (savedIndex != 0) {
			Message msg = resultHandler.obtainMessage();
			msg.what = 115;
			sendRequest("seClearV2?nid=" + nodeId + "&channel=" + channel + "&index=" + savedIndex +"&devId="+devId, msg);
		}
	}

	public void loadDetail() {
		Message msg = resultHandler.obtainMessage();
		msg.what = 120;
		// A status 1 reply under code 120 leads to bindDetail.
		sendRequest("seDetailV2?eid=" + electricId+"&devId="+devId, msg);
	}

	protected void setSecurity(int i) {

		Message msg = resultHandler.obtainMessage();
		msg.what = 1000007;
		sendRequest("securityDevSet?eid=" + electricId + "&s=" + i+"&devId="+devId, msg);
	}

	/**
	 * Dispatches replies by msg.what, the code each request set before sendRequest. When the reply
	 * is missing or not JSON, status stays -1 and obj stays empty, so the failure paths run with
	 * an empty toast.
	 */
	Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			JSONObject obj = new JSONObject();
			int status = -1;
			String toastStr = "";

			if (msg.obj != null) {
				try {
					obj = new JSONObject(msg.obj.toString());
					status = obj.getInt("status");
					if (!obj.isNull("msg")) toastStr = obj.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			switch (msg.what) {

				case 1000003:
					Intent i = new Intent(activity, LoginActivity.class);
					activity.startActivity(i);
					activity.finish();
					break;

				case 1000007:
					loadingDialog.dismissDialog();
					if (status != 1) {
						ToastUtil.showLong(activity, toastStr);
						// The listener is removed while restoring so the programmatic check does
						// not send another securityDevSet.
						securityGroup.setOnCheckedChangeListener(null);
						if (securityFlag == 1) {
							securityGroup.check(R.id.radio1_yes);
						} else {
							securityGroup.check(R.id.radio0_no);
						}
						securityGroup.setOnCheckedChangeListener(createSecurityListener());
					}
					break;

				case 110:
					loadingDialog.dismissDialog();
					break;

				case 120:
					loadingDialog.dismissDialog();
					if (status == 1) {
						try {
							detail = obj.getJSONObject("data");
							bindDetail();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (status == 2) {// No scenario
						titleText.setText(R.string.no_ass_ele_scene);
						actionButton.setVisibility(View.VISIBLE);
						actionButton.setText(R.string.remoter315_ass);

						actionButton.setOnClickListener(createActionListener());
						ToastUtil.showLong(activity, toastStr);
					} else {
						ToastUtil.showLong(activity, toastStr);
					}
					break;

				case 108:
					loadingDialog.dismissDialog();
					if (status == 1) {
						loadDetail();
						titleText.setText(R.string.clear_commnd_need_back);
					} else {
						ToastUtil.showLong(activity, toastStr);
					}
					break;

				case 114:

					loadingDialog.dismissDialog();
					if (status == 1) {
						// Success adopts the new index. Either way selectIndexRadio syncs the
						// radios, which puts the old choice back on failure without starting a new
						// request.
						savedIndex = selectedIndex;
					}
					ToastUtil.showLong(activity, toastStr);
					selectIndexRadio();
					break;

				case 115:
					loadingDialog.dismissDialog();
					if (status == 1) {
						savedIndex = 0;
					}
					ToastUtil.showLong(activity, toastStr);
					// A successful clear goes on to study the newly selected index unless the user
					// chose 0; a failed clear reverts the radio.
					if (status != 1 || selectedIndex == 0) {
						selectIndexRadio();
					} else {
						studyIndex();
					}
					break;

				default:
					break;
			}
		}
	};

	/**
	 * The Message is stored under msg in the shared params map, replacing the one from the
	 * previous call.
	 */
	private void sendRequest(String url, Message msg) {
		params.put("msg", msg);
		session.sendRequest(url, params, null);
	}
}
