/*
 * Lets the user pick a camera from a spinner, edit its name, addresses, account, password and
 * image reversal, and submit the change to the server. The constructor keeps only JSON entries
 * whose ID equals flag and whose Pid is not the one excluded value. It fills cameraArray and
 * nameList in the same order, so a spinner position indexes both. Selecting an item fills the
 * fields and sets cameraId, reversal and devId. The edit button validates the input and sends the
 * request on a worker thread; handler receives the reply, closes the loading dialog, reports
 * failure or drops the edited name, notifies callback and dismisses.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.LoginActivity;
import com.dallatro.smarthomecellphone.unit.Callbacks;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.Logger;
import com.landalia.global.MyApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditCameraDialog extends MessageDialog{
	private Context context;
	private Spinner deviceSpinner;
	private ArrayAdapter<String> nameAdapter;
	private ArrayList<String> nameList;   //摄像机名称List

	/**
	 * Spinner position of the current camera; after a successful edit the reply handler removes
	 * nameList's entry at this index.
	 */
	public int selectedIndex;
	/**
	 * ID sent as id in the request; it is 0 until a selection sets it.
	 */
	private int cameraId;

	public Button editButton;
	public EditText cameraNameEdit;
	public EditText outnetEdit;
	public EditText innetEdit;
	public EditText accountEdit;
	public EditText passwordEdit;
	public Button returnButton;

	private Callbacks.CompletionCallback cleanupCallback;
	private SendDataDialog loadingHelper;

	private JSONArray cameraArray;
	private String inputHint = "";
	public RadioGroup reversalGroup;
	/**
	 * 0, 1 or 2, used as the radio group's child index; set by the selected entry and by the radio
	 * group listener.
	 */
	private int reversal;
	private MyApp.DialogCallback callback;
	/**
	 * Keeps the value from an earlier selection when a later entry has no devId, and is sent as
	 * devId in both request forms.
	 */
	private String devId = "";

	public void setCallback(MyApp.DialogCallback callback) {
		this.callback = callback;
	}

	public EditCameraDialog(Context context, int flag, JSONArray jsonArray) {
		super(context);

		Logger.logInfo("EidtCamera=", "uniqueId=" + flag + "/cameraCount="
				+ jsonArray.length());
		this.context = context;

		inputHint = this.context.getString(R.string.INPUT_ALL_DETAIL);

		nameList = new ArrayList<String>();
		cameraArray = new JSONArray();

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject element = (JSONObject) jsonArray.opt(i);

			try {
				String Pid = element.getString("Pid");
				String hash = element.getString("ID");
				int hashCode = Integer.parseInt(hash);
				if (!Pid.toUpperCase().equals("ZB-IPDH08")) {
					if (hashCode == flag) {
						cameraArray.put(element);
					}
				}

			} catch (JSONException e) {
				// An entry missing Pid or ID is skipped, and the loop goes on with the next one.
				e.printStackTrace();
			}
		}

		// Runs over the already filtered array in the same order, so nameList.get(i) always names
		// cameraArray.opt(i).
		for (int i = 0; i < cameraArray.length(); i++) {
			JSONObject element = (JSONObject) cameraArray.opt(i);

			try {
				String Pid = element.getString("Pid");
				String hash = element.getString("ID");
				int hashCode = Integer.parseInt(hash);
				if (!Pid.toUpperCase().equals("ZB-IPDH08")) {
					if (hashCode == flag) {
						nameList.add(element.getString("Name"));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_edit_camera);

		initViews();
	}

	private void initViews() {
		cameraId = 0;

		loadingHelper = new SendDataDialog(context);

		deviceSpinner = (Spinner) this.findViewById(R.id.spinnerdel);
		nameAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, nameList);
		// Specify the layout to use when the list of choices appears
		nameAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		deviceSpinner.setOnItemSelectedListener(createItemSelectedListener());
		deviceSpinner.setAdapter(nameAdapter);

		editButton = (Button) findViewById(R.id.editButton);
		editButton.setOnClickListener(createEditClickListener());

		returnButton = (Button) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(createReturnClickListener());
		cameraNameEdit = (EditText) findViewById(R.id.cameraNameEditText);
		outnetEdit = (EditText) findViewById(R.id.outnetEditText);
		innetEdit = (EditText) findViewById(R.id.innetEditText);
		accountEdit = (EditText) findViewById(R.id.accountEditText);
		passwordEdit = (EditText) findViewById(R.id.passwordEditText);

		reversalGroup = (RadioGroup) findViewById(R.id.reversalRadioGroup);
		reversalGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// radio1 gives 1, radio2 gives 2, and any other id gives 0.
				reversal = checkedId == R.id.radio1 ? 1 : checkedId == R.id.radio2 ? 2 : 0;
			}
		});
	}

	private AdapterView.OnItemSelectedListener createItemSelectedListener() {
		return new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectedIndex = position;
				JSONObject item = (JSONObject) cameraArray.opt(selectedIndex);
				String cameraName = "";
				String outerNetAddress = "";
				String innerNetAddress = "";
				String account = "";
				String password = "";

				String pid = "";
				try {
					// Keys are read in order. A missing key throws and skips the rest, so the text
					// fields get the values read before it and empty strings for the others.
					cameraId = item.getInt("ID");
					cameraName = item.getString("Name");
					outerNetAddress = item.getString("PublicAddress");
					innerNetAddress = item.getString("HomeAddress");
					account = item.getString("Account");
					password = item.getString("Password");
					pid = item.getString("Pid");

					if (!item.isNull("Reversal")) {
						reversal = item.getInt("Reversal");
						// The children must be ordered to match values 0 to 2. Checking the button
						// also fires the group listener, which sets reversal again from the
						// button's id.
						RadioButton b = (RadioButton) reversalGroup.getChildAt(reversal);
						b.setChecked(true);
					}

					// For this Pid the reversal choice is hidden; nothing here makes it visible
					// again on a later selection.
					if (pid.equals("SOLA-S5030-M")) {
						reversalGroup.setVisibility(View.INVISIBLE);
					}

					if (!item.isNull("devId")) {
						devId = item.getString("devId");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				cameraNameEdit.setText(cameraName);
				outnetEdit.setText(outerNetAddress);
				innetEdit.setText(innerNetAddress);
				accountEdit.setText(account);
				passwordEdit.setText(password);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
	}

	private View.OnClickListener createEditClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name = cameraNameEdit.getText().toString().trim();
				String publicAddr = outnetEdit.getText().toString().trim();
				String homeAddr = innetEdit.getText().toString().trim();
				final String account = accountEdit.getText().toString().trim();
				final String password = passwordEdit.getText().toString().trim();

				// All five fields are required after trimming; otherwise a toast shows the input
				// hint and nothing is sent.
				if (name == null || name.equals("") || publicAddr == null
						|| publicAddr.equals("") || homeAddr == null
						|| homeAddr.equals("") || account == null
						|| account.equals("") || password == null
						|| password.equals("")) {
					ToastUtil.showLong(context, inputHint);
					return;
				}

				if (!homeAddr.startsWith("http://")) {
					homeAddr = "http://" + homeAddr;
				}

				if (!publicAddr.startsWith("http://")) {
					publicAddr = "http://" + publicAddr;
				}
				// The check keeps repeated taps from opening another loading dialog.
				if (!loadingHelper.isShowing()) {
					loadingHelper.showDialog();
				}
				// Final copies let the anonymous thread capture the possibly prefixed addresses.
				final String finalPublicAddr = publicAddr;
				final String finalHomeAddr = homeAddr;
				// 开启新的线程
				new Thread() {
					@Override
					public void run() {
						Message msg = handler.obtainMessage();
						// With what set to 404, handler takes the branch that treats msg.obj as
						// the server reply.
						msg.what = 404;

						// 获取SysApplication实例
						SysApplication application = (SysApplication) ((Activity) context).getApplication();

						// Reversal is sent only when isVersionSupported accepts the application's
						// current URL string; otherwise the same request goes out without it.
						if (isVersionSupported(application.getCurrentUrl())) {
							sendMessage("editCamera?id="+ cameraId + "&name=" + name + "&publicAddr="
									+ finalPublicAddr	+ "&homeAddr=" + finalHomeAddr
									+ "&account=" + account	+ "&psw="	+ password
									+ "&reversal=" + reversal + "&devId=" + devId, msg);
						} else {
							sendMessage("editCamera?id=" + cameraId
									+ "&name=" + name + "&publicAddr="
									+ finalPublicAddr + "&homeAddr="
									+ finalHomeAddr + "&account=" + account
									+ "&psw=" + password + "&devId=" + devId,
									msg);
						}
					}

				}.start();
			}
		};
	}

	/**
	 * 判断服务器版本是否支持新添加的接口
	 */
	public boolean isVersionSupported(String version) {
		// Takes major, minor and patch from around the first and last dot and accepts 2.2.1 or
		// newer. For example, 2.2.0 and 1.9.9 give false, while 2.3.0 and 3.0.0 give true. Null,
		// empty or non-numeric input gives false, and so does a single-dot string such as 3.0,
		// where the middle substring throws.
		boolean isSupported = true;

		if (version != null && version.length() > 0) {
			try {
				int firstVersionIndex = version.indexOf(".");
				int secondVersionIndex = version.lastIndexOf(".");

				int firstVersion = Integer.parseInt(version.substring(0, firstVersionIndex));
				int secondVersion = Integer.parseInt(version.substring(firstVersionIndex + 1, secondVersionIndex));
				int thirdVersion = Integer.parseInt(version.substring(secondVersionIndex + 1, version.length()));

				if (firstVersion < 2) {
					isSupported = false;
				} else if (firstVersion == 2) {
					if (secondVersion < 2) {
						isSupported = false;
					} else if (secondVersion == 2) {
						if (thirdVersion < 1) {
							isSupported = false;
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				isSupported = false;
			}
		} else {
			isSupported = false;
		}

		return isSupported;
	}

	private View.OnClickListener createReturnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
	}

	/**
	 * Reads status and parses it as a number; 1 or 2 count as success, and a body that is not JSON
	 * or lacks status leaves 0, which gives false.
	 */
	public Boolean isSuccessResponse(String response) {
		int status_int = 0;
		try {
			JSONObject responseJson = new JSONObject(response);
			String status = responseJson.getString("status");
			status_int = Integer.parseInt(status);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return status_int == 1 || status_int == 2;
	}

	@Override
	public void dismiss() {
		super.dismiss();

		// 执行清理工作
		if (cleanupCallback != null) {
			// Runs after the dialog closes, both from the return button and after a reply.
			cleanupCallback.onComplete();
		}

		// 垃圾处理
		System.gc();
	}

	/**
	 * The no-argument Handler is bound to the looper of the thread that constructs the dialog, so
	 * replies from the worker thread are handled on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				loadingHelper.dismissDialog();
				break;
			case 404:
				if (loadingHelper.isShowing()) {
					loadingHelper.dismissDialog();
				}

				// The reply is parsed twice: here only for the msg text shown on failure, and in
				// isSuccessResponse for status; a reply without msg leaves errorMsg empty.
				String responseBody = msg.obj.toString();
				String errorMsg="";
				try {
					JSONObject errorJson=new JSONObject(msg.obj.toString());
					errorMsg=errorJson.getString("msg");
				} catch (JSONException e) {
				}

				if (isSuccessResponse(responseBody)) {
					// On success the spinner loses the edited name at the selected position; the
					// callback and dismiss below run whether or not the edit succeeded.
					nameAdapter.remove(nameList.get(selectedIndex));
				} else {
					ToastUtil.showLong(context, errorMsg);
				}
				
                if (callback!=null) {
                    callback.onEdited("","");
                }
				dismiss();
				break;
			case 1000003:
				// Opens LoginActivity and finishes the host, which must be an Activity for the
				// cast.
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
				((Activity) context).finish();
				break;

			case 1000009:
				if (loadingHelper != null) {
					loadingHelper.dismissDialog();
				}
				ToastUtil.showLong(context, "");
				break;
			}
		}
	};

}
