/*
 * Guides the user through matching a remote-control model to a WiFi device. When the dialog is
 * created, it requests the brand list for the device type, selects the first brand and requests
 * that brand's PID list. Each request goes through the inherited sendMessage with a Message whose
 * what code (1001 brands, 1002 PIDs, 1003 single match, 1004 finish) tells the handler how to
 * treat the reply. The handler also closes the loading dialog that was opened before the request.
 * The user steps through models numbered from 1 with previous and next, or starts automatic
 * stepping; finish confirms the number in the box and, on success, closes the dialog and notifies
 * the listener. setType, setEntityId, setDevId and setListener must be called before the dialog is
 * shown.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.Label;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiMatchDialog extends MessageDialog implements
		View.OnClickListener {
	private TextView tipView;
	private AutoCompleteTextView productCodeView;
	private EditText xuhaoEdit;
	private TextView preButton, nextButton, autoButton, finishButton, optionalView,
			selectButton;

	private int selectedPos = -1;
	/**
	 * Parallel lists filled from the brand JSON: position i of brandKeys is the key sent as
	 * brandIndex, and position i of brandValues is the brand name shown and later sent as brand.
	 */
	private ArrayList<String> brandKeys, brandValues;

	private MatchFinishedListener listener;
	private BrandChooseDialog brandDialog;

	private int type;
	private int entityId;
	private String devId;

	/**
	 * Brand name sent in the finish request; replaced whenever a brand is picked.
	 */
	private String brand = "";
	private String pid = "";
	/**
	 * Set to the PID array that was loaded; a non-null value enables the step, auto and finish
	 * buttons, and its length is the highest selectable number.
	 */
	JSONArray models;
	/**
	 * Assigned on every PID reply, even an empty one; match and finish read the PID at number - 1.
	 */
	private JSONArray pidArray;

	/**
	 * Chooser entries: each Label's title is the brand key and its address is the brand name.
	 */
	private ArrayList<Label> productList;

	private String tvLabel = "";
	private String dvdLabel = "";
	private String fanLabel = "";
	private String airCondLabel = "";
	private String projectLabel = "";
	private String topBoxLabel = "";
	private SendDataDialog loadingDialog;
	/**
	 * Keeps the auto-match thread looping; dismiss clears it to stop the loop.
	 */
	private boolean autoRunning = false;

	private Handler handler = new JsonResponseHandler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			// The what code set by the request method decides which reply is being handled.
			switch (message.what) {
			case 1001:
				loadingDialog.dismissDialog();
				if (status == 1) {
					try {
						JSONObject data = json.getJSONObject("data");
						onBrandsLoaded(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// For brand and PID loads, failures are toasted unless the message is the
					// generic unknown-error text.
					if (msg != null && !msg.equals("未知错误")) {
						ToastUtil.showLong(context, msg);
					}
				}
				break;
			case 1002:
				loadingDialog.dismissDialog();
				if (status == 1) {
					try {
						JSONArray dataPid = json.getJSONArray("data");
						onPidsLoaded(dataPid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (msg != null && !msg.equals("未知错误")) {
						ToastUtil.showLong(context, msg);
					}
				}
				break;
			case 1003:
				loadingDialog.dismissDialog();
				// A single match attempt gives feedback only on failure.
				if (status != 1) {
					ToastUtil.showLong(context, msg);
				}
				break;
			case 1004:
				loadingDialog.dismissDialog();
				if (status != 1) {
					ToastUtil.showLong(context, msg);
				} else {
					// On success, dismiss runs before the listener, which also stops any auto
					// matching; the listener must already have been set.
					dismiss();
					listener.onMatchSuccess();
				}
				break;
			default:
				break;
			}
		}
	};
	private Context context;

	public WifiMatchDialog(Context context) {
		super(context);
		setTitle(R.string.wifi_match_pipeixinghao);
		this.context = context;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setEntityId(int id) {
		this.entityId = id;
	}

	public void setDevId(String id) {
		this.devId = id;
	}

	public void setListener(MatchFinishedListener listener) {
		this.listener = listener;
	}

	/**
	 * The content view must be set before initViews looks up its views, and type must already be
	 * set because the tip text and the brand request both use it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wifi_match);
		loadingDialog = new SendDataDialog(context);
		productList = new ArrayList<Label>();
		initViews();
		updateTipText();
		loadBrands();
	}

	private void initViews() {
		tipView = (TextView) findViewById(R.id.tvTips);
		productCodeView = (AutoCompleteTextView) findViewById(R.id.atvProductCode);
		xuhaoEdit = (EditText) findViewById(R.id.edXuHao);
		optionalView = (TextView) findViewById(R.id.tvKeXuan);
		preButton = (TextView) findViewById(R.id.tvPre);
		nextButton = (TextView) findViewById(R.id.tvNext);
		autoButton = (TextView) findViewById(R.id.tvAuto);
		finishButton = (TextView) findViewById(R.id.tvFinish);
		selectButton = (TextView) findViewById(R.id.btnSelect);

		airCondLabel = context
				.getString(R.string.remoter_match_show_msg_aircond);
		projectLabel = context
				.getString(R.string.remoter_match_show_msg_project);
		fanLabel = context.getString(R.string.remoter_match_show_msg_fan);
		topBoxLabel = context.getString(R.string.remoter_match_show_msg_topbox);
		dvdLabel = context.getString(R.string.remoter_match_show_msg_dvd);
		tvLabel = context.getString(R.string.remoter_match_show_msg_tv);

		preButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		autoButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
	}

	/**
	 * Types 0 to 5 each map to a label; any other value leaves the tip text as it is.
	 */
	private void updateTipText() {
		switch (type) {
		case 0:
			tipView.setText(airCondLabel);
			break;
		case 1:
			tipView.setText(projectLabel);
			break;
		case 2:
			tipView.setText(fanLabel);
			break;
		case 3:
			tipView.setText(topBoxLabel);
			break;
		case 4:
			tipView.setText(dvdLabel);
			break;
		case 5:
			tipView.setText(tvLabel);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The number in the box is 1-based and wraps around. With 5 models, Pre from 1 goes to 5
		// and Next from 5 goes back to 1.
		int n;
		String numStr = xuhaoEdit.getText().toString();
		switch (v.getId()) {
		case R.id.tvPre:
			// Requires PIDs to be loaded and a number in the box; otherwise a no-data toast is
			// shown.
			if (models != null && !numStr.equals("")) {
				n = Integer.valueOf(numStr);
				if (n <= 1) {
					n = models.length();
				} else {
					n = n - 1;
				}
				xuhaoEdit.setText(n + "");
				matchDevice(n);
			} else
				ToastUtil.showShortResource(context,
						R.string.NOT_GET_DATA);
			break;
		case R.id.tvNext:
			if (models != null && !numStr.equals("")) {
				n = Integer.valueOf(numStr);
				if (n >= models.length()) {
					n = 1;
				} else {
					n = n + 1;
				}
				xuhaoEdit.setText(n + "");
				matchDevice(n);
			} else
				ToastUtil.showShortResource(context,
						R.string.NOT_GET_DATA);
			break;
		case R.id.tvAuto:
			// Auto does not read the box; it always starts from model 1.
			if (models != null) {
				autoRunning = true;
				startAutoMatch();
			} else
				ToastUtil.showShortResource(context,
						R.string.NOT_GET_DATA);
			break;
		case R.id.tvFinish:
			if (models != null && !numStr.equals("")) {
				n = Integer.valueOf(numStr);
				int pid = -1;
				try {
					// The 1-based number becomes a 0-based PID index; if the lookup throws, -1 is
					// sent.
					pid = (Integer) pidArray.get(n - 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				finishMatch(pid);
			} else
				ToastUtil.showShortResource(context,
						R.string.NOT_GET_DATA);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取品牌列表
	 */
	protected void loadBrands() {
		Message msg = handler.obtainMessage();
		msg.what = 1001;
		loadingDialog.showDialog();
		sendMessage("wifiGetBrand?type=" + this.type, msg);
	}

	/**
	 * 获取PID列表
	 */
	public void loadPids(String brandIndex) {
		Message msg = handler.obtainMessage();
		msg.what = 1002;
		loadingDialog.showDialog();
		sendMessage("wifiGetPID?type=" + this.type + "&brandIndex="
				+ brandIndex, msg);
	}

	/**
	 * 发送第n个型号的匹配请求
	 */
	protected void matchDevice(int n) {
		try {
			pid = models.getString(n);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// matchId stays -1 if reading element n - 1 throws; for n = 3 it reads element 2.
		int matchId = -1;
		try {
			matchId = (Integer) pidArray.get(n - 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Message msg = handler.obtainMessage();
		msg.what = 1003;
		String url = String.format(
				"wifiMatching?eid=%d&pid=%d&devId=%s", entityId,
				matchId, devId);
		loadingDialog.showDialog();
		sendMessage(url, msg);
	}

	/**
	 * 确认匹配完成
	 */
	protected void finishMatch(int matchId) {
		Message msg = handler.obtainMessage();
		msg.what = 1004;
		String url = String.format(
				"wifiMatchingOK?eid=%d&pid=%d&brand=%s&devId=%s",
				entityId, matchId, brand,devId);
		loadingDialog.showDialog();
		sendMessage(url, msg);
	}

	/**
	 * 开始自动匹配
	 * */
	protected void startAutoMatch() {
		// Without any models, no thread is started.
		if (models == null || models.length() == 0) {
			return;
		}

		// Sends one match request per second for models 1 up to the current length, stopping early
		// once autoRunning is cleared. It does not change the number shown in the box.
		new Thread() {
			public void run() {
				int n = 1;
				while ((n <= models.length()) && autoRunning) {
					if (n > models.length()) {
						break;
					}
					matchDevice(n);
					n++;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	protected void onPidsLoaded(JSONArray data) {
		Log.v("WifiMatchhelp", "setBrandIndex:" + data.toString());
		pidArray = data;
		if (data == null || data.length() == 0) {
			return;
		} else {
			models = data;
			// Shows the selectable range; for example, 12 PIDs give "<label> 1~12".
			optionalView.setText(String.format("%s 1~%d",
					context.getString(R.string.optional_match_number),
					data.length()));
			optionalView.setVisibility(View.VISIBLE);
		}
	}

	protected void onBrandsLoaded(JSONObject data) {
		// The lists are rebuilt on each brand reply, while productList keeps growing.
		brandKeys = new ArrayList<String>();
		brandValues = new ArrayList<String>();
		if (data != null) {
			Iterator<?> iter = data.keys();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				brandKeys.add(key);
				Label brand = new Label();
				try {
					// The key is added before the value is read, so a failed read leaves keys one
					// longer than values.
					brandValues.add(data.getString(key));
					brand.setAddress(data.getString(key)); // value
					brand.setTitle(key);// key
				} catch (JSONException e) {
					e.printStackTrace();
				}
				productList.add(brand);
			}

			// A length mismatch clears both lists, which makes the isEmpty check below return
			// before any brand is selected automatically.
			if (brandKeys.size() != brandValues.size()) {
				brandKeys.clear();
				brandValues.clear();
			}
		} else
			return;

		// Disabled so the brand cannot be typed; brands are chosen through the chooser.
		productCodeView.setEnabled(false);
		productCodeView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long rowid) {
						Log.v("", "acTxt OnItemClickListener");
						brand = brandValues.get(position);
						loadPids(brandKeys.get(position));
						selectedPos = -1;
					}
				});

		productCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBrandDialog();
			}
		});
		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBrandDialog();
			}
		});
		// The first brand, if there is one, is selected at once and its PIDs are requested, so the
		// list is filled without any user action.
		if (brandKeys.isEmpty()) {
			return;
		}
		productCodeView.setText(brandValues.get(0));
		brand = brandValues.get(0);
		loadPids(brandKeys.get(0));
	}

	/**
	 * The chooser is built once and then reused, placed 25dp down from its default position. The
	 * chosen Label's address (the brand's name) becomes the brand, and its title is sent as
	 * brandIndex.
	 */
	public void showBrandDialog() {
		if (brandDialog == null) {
			brandDialog = new BrandChooseDialog(context, R.style.new_dialog);
			brandDialog.setBrands(productList);
			brandDialog
					.setListener(new BrandChooseDialog.OnBrandSelectListener() {
						@Override
						public void onSelected(Label brand) {
							WifiMatchDialog.this.brand = brand.getAddress();
							productCodeView.setText(WifiMatchDialog.this.brand);
							loadPids(brand.getTitle());
							selectedPos = -1;
						}
					});
			Window w = brandDialog.getWindow();
			WindowManager.LayoutParams mParams = w.getAttributes();
			mParams.y = DensityUtil.dpToPx(context, 25);
			w.setAttributes(mParams);
		}
		brandDialog.show();
	}

	public interface MatchFinishedListener {
		void onMatchSuccess();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		autoRunning = false;
	}
}
