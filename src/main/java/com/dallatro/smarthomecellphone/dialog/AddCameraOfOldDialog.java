/*
 * Collects a camera's name, outer and inner addresses, account, password, type and reversal
 * choice, and sends them to the server as one addCamera command. On creation the screen binds its
 * views and asks the server for the camera type list. The reply arrives in the handler under code
 * 405, and fillCameraTypes turns it into spinner entries. Submitting checks the fields and sends
 * the command under code 402; that reply either closes the screen or shows the server's message.
 * The cameraType and reversal fields hold the current choices and are read only when the command
 * is built.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCameraOfOldDialog extends BaseActivity implements View.OnClickListener {

	private EditText nameInput;
	private EditText outnetAddressInput;
	private EditText innetAddressInput;
	private EditText accountInput;
	private EditText passwordInput;
	private Spinner cameraTypeSpinner;
	/**
	 * Filled by fillCameraTypes from the server reply; the spinner position indexes straight into
	 * this list, so the two must stay in step.
	 */
	ArrayList<String> cameraTypes;
	/**
	 * Stays empty until the spinner reports a selection, so a submit made before the type list
	 * arrives sends an empty pid.
	 */
	private String cameraType="";
	private RadioGroup reversalGroup;
	private TextView returnButton;
	private TextView submitButton;
	private Context activityContext;
	/**
	 * Reversal code sent with the command: 0 for none, 1 or 2 for the two radio buttons.
	 */
	private int reversal=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.landalia.utils.ViewUtils.setContentView(this, R.layout.view_add_camera);
		// Kept so the handler's anonymous class can show toasts against this activity.
		activityContext=AddCameraOfOldDialog.this;
		initViews();

		// Runs after initViews because the reply fills cameraTypeSpinner, which must already be
		// bound by then.
		requestCameraTypes();

	}

	private void initViews() {
		nameInput = (EditText) findViewById(R.id.strNameInputLabelText);
		outnetAddressInput = (EditText) findViewById(R.id.strOutnetAddressInputLabelText);
		// Pre-fills the outer address with a default host and port that the user may edit.
		outnetAddressInput.setText("www.camera-host.example:9001");
		innetAddressInput = (EditText) findViewById(R.id.strInnetAddressInputLabelText);
		accountInput = (EditText) findViewById(R.id.strAccInputLabelText);
		passwordInput = (EditText) findViewById(R.id.strPswInputLabelText);
		reversalGroup = (RadioGroup) findViewById(R.id.reversalRadioGroup);
		returnButton = (TextView) findViewById(R.id.returnButton);
		submitButton = (TextView) findViewById(R.id.submitButton);
		cameraTypeSpinner = (Spinner) findViewById(R.id.cameraTemSpin);
		
		nameInput.requestFocus();

		returnButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		reversalGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than the two radio buttons, such as -1 when the check is cleared,
				// falls back to 0.
				if (checkedId == R.id.radio1) {

					reversal = 1;

				} else if (checkedId == R.id.radio2) {

					reversal = 2;

				} else {

					reversal = 0;

				}
			}
		});
	}

	private void requestCameraTypes(){
		// A fresh list is made before the request so that fillCameraTypes, which does nothing
		// while the list is null, has a target when the reply arrives.
		cameraTypes = new ArrayList<String>();
		Message msg = handler.obtainMessage();
		msg.what = 405;

		String sysCmd = "getCameraTempl\r\n";
		sendDatatoServer(sysCmd, msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnButton:
			finish();
			break;
		case R.id.submitButton:

			Message msg = handler.obtainMessage();
			msg.what = 402;
			String name = nameInput.getText().toString();
			String publicaddr = outnetAddressInput.getText().toString();
			String homeaddr = innetAddressInput.getText().toString();
			String account = accountInput.getText().toString();
			String psw = passwordInput.getText().toString();
			// All five fields must be non-empty; the first blank one stops the submit with a toast
			// and nothing is sent.
			if (name == null || name.equals("") || publicaddr == null
					|| publicaddr.equals("") || homeaddr == null
					|| homeaddr.equals("") || account == null
					|| account.equals("")
					|| psw == null || psw.equals("") ) {
					
				ToastUtil.showShortResource(this, R.string.INPUT_ALL_DETAIL);
				return;
			}
			if(!homeaddr.startsWith("http://")){
				homeaddr = "http://"+ homeaddr;
			}
			if(!publicaddr.startsWith("http://")){
				publicaddr = "http://"+ publicaddr;
			}
			String sysCmd = "";
			// Only a version of 2.2.1 or later gets the extra reversal parameter; older ones
			// receive the same command without it.
			if(isValidVersion(SysApplication.getInstance().getCurrentUrl())){
				sysCmd = "addCamera?name=" + name
						+ "&publicAddr=" + publicaddr + "&homeAddr=" + homeaddr
						+ "&account=" + account + "&psw=" + psw + "&pid=" + cameraType + "&reversal="+reversal+"\r\n";
			} else {
				sysCmd = "addCamera?name=" + name
						+ "&publicAddr=" + publicaddr + "&homeAddr=" + homeaddr
						+ "&account=" + account + "&psw=" + psw + "&pid=" + cameraType+"\r\n";          
			}

			// The reply comes back through handler under code 402.
			sendDatatoServer(sysCmd, msg);

			break;

		default:
			break;
		}

	}

	private Handler handler = new JsonResponseHandler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply, success or failure, hides the loading dialog before its code is
			// examined.
			loadingDialog.dismissDialog();
			switch(msg.what){
			case 402:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					if(jsonObject !=null){
						int status = jsonObject.getInt("status");
						// Any status other than 1 keeps the screen open and shows the server's msg
						// text; status 1 closes it.
						if(status != 1){
							String text = jsonObject.getString("msg");
							ToastUtil.showLong(activityContext, text);
							return;
						}
					}
					finish();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 405:
				JSONArray dataArray;
				try {
					JSONObject jsonObject = new JSONObject(msg.obj
							.toString());
					dataArray = jsonObject.getJSONArray("data");
				} catch (JSONException e) {
					// A reply that cannot be parsed or has no "data" array leaves the spinner with
					// an empty list rather than stale entries.
					dataArray = new JSONArray();
					e.printStackTrace();
				}
				fillCameraTypes(dataArray);
			}
		}

	};
	
	private void fillCameraTypes(JSONArray dataArray){
		// cameraTypes is null only if requestCameraTypes never ran, and then the reply is ignored.
		if(cameraTypes !=null ){
			if (cameraTypes.size() > 0) {
				cameraTypes.clear();
			}
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject ojb = dataArray.optJSONObject(i);
				try {
					String type = ojb.getString("Type");
					// The comparison is upper-cased, so the two excluded types are dropped
					// whatever their case in the reply.
					if(type.toUpperCase()
							.equals("ZB-IPDH08")||type.toUpperCase().equals("NPC006")){
						// these camera types are left out of the list
					}else{
						cameraTypes.add(type);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			ArrayAdapter<String> cameraTypeAdatper = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, cameraTypes);
			cameraTypeAdatper
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			cameraTypeSpinner.setAdapter(cameraTypeAdatper);
			// The last type in the list is preselected; with an empty list the spinner is left
			// with no selection.
			if (cameraTypeAdatper.getCount() > 0) {
				cameraTypeSpinner.setSelection(cameraTypeAdatper.getCount()-1);
			}
			
			cameraTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					cameraType = cameraTypes.get(position);
					if (reversalGroup != null) {
						// One type hides the reversal choice; INVISIBLE keeps its space in the
						// layout, and hiding does not reset reversal, so an earlier choice is
						// still sent.
						if (cameraType.equals("SOLA-S5030-M")) {
							reversalGroup.setVisibility(View.INVISIBLE);
						} else {
							reversalGroup.setVisibility(View.VISIBLE);
						}
					}
					
					System.out.println("cameraType:"+cameraType);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}});
			
			
		}
	}
	
	// true when the version "major.minor.patch" is at least 2.2.1
	public boolean isValidVersion(String currentVersion){
		// Null or empty input counts as too old.
		if(null == currentVersion || 0 >= currentVersion.length()){
			return false;
		} else {
			try{
				// Splits on dots: major is before the first dot, minor between the first and last
				// dot, minir after the last. For "2.2" both dots coincide, substring throws, and
				// the catch returns false. For "2.1.9", minor 1 is below 2, so it returns false.
				// For "3.0.0", a major above 2 skips the other checks.
				int major = Integer.parseInt(currentVersion.substring(0,currentVersion.indexOf(".")));
				int minor = Integer.parseInt(
						currentVersion.substring(currentVersion.indexOf(".")+1, currentVersion.lastIndexOf(".")));
				int minir = Integer.parseInt(
						currentVersion.substring(currentVersion.lastIndexOf(".")+1, currentVersion.length()));
				if(major >= 2){
					if(major == 2){
						if(minor >= 2){
							if(minor == 2){
								if(minir < 1){
									return false;
								}
							}
						}else{
							return false;
						}
					}
				}else{
					return false;
				}
			}catch(Exception ex){
				ex.printStackTrace();
				return false;
			}
		}
		// Reached only when no branch rejected the version, e.g. "2.2.1", "2.10.0" or "3.0.0".
		return true;
	}
}
