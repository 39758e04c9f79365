/*
 * Builds the settings screen and runs the host self-check flow from it. onCreateView inflates four
 * fixed entries, a version label and an eight-item tool grid, and taps on these open activities or
 * dialogs. For the self-check, showSelfCheckEntry offers the last saved result or starts a new
 * check. Replies reach the shared handler, which shows or closes progressDialog and saves finished
 * results to AppPreferences. createStopCheckListener swaps in a stopping dialog, sends the stop
 * command and arms timeoutRunnable, and the handler's 1001 or 300 case then closes that dialog.
 */
package com.dallatro.smarthomecellphone.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.MainToolAdapter;
import com.dallatro.smarthomecellphone.dialog.AboutHostDialog;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.model.BaseFragment;
import com.dallatro.smarthomecellphone.set.FAQActivity;
import com.dallatro.smarthomecellphone.set.HostRecordActivity;
import com.dallatro.smarthomecellphone.set.MusicMangerActivity;
import com.dallatro.smarthomecellphone.set.SelfCheckActivity;
import com.dallatro.smarthomecellphone.set.SelfCheckingActivity;
import com.dallatro.smarthomecellphone.set.SetHostSetActivity;
import com.dallatro.smarthomecellphone.set.SetOtherHelp;
import com.dallatro.smarthomecellphone.set.UserManagerActivity;
import com.dallatro.smarthomecellphone.set.XiaoBaiListActivity;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.MyGridView;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.unit.VersionUtil2;
import com.dallatro.smarthomecellphone.util.AppUpdater;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.VersionChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends BaseFragment implements
		View.OnClickListener{

	/**
	 * Set in onCreate by casting the host activity to MainActivity, so any other host activity
	 * throws ClassCastException there.
	 */
	private Context context;
	/**
	 * Assigned in onCreateView, so the self-check and handler paths that use it assume the view
	 * has already been created.
	 */
	private Activity activity;
	private MainToolAdapter funcAdapter;

	private TextView newMarkView;
	private TextView versionView;

	/**
	 * Read by refreshUpdateMark: 1 means a newer version exists and 2 means the app is current.
	 * Any other value, including the default 0, shows the neutral mark.
	 */
	private int updateStatus = 0;

	/**
	 * The value is stored even while newMarkView is null, because refreshUpdateMark does nothing until
	 * that view exists.
	 */
	public void setUpdateStatus(int updateStatus) {
		this.updateStatus = updateStatus;
		refreshUpdateMark();
	}

	/**
	 * For example, updateStatus 2 clears the background, sets grey text and shows the "latest
	 * version" string. A value of 0 shows the detail drawable with empty text and leaves the text
	 * colour as it was.
	 */
	protected void refreshUpdateMark() {
		if (newMarkView != null) {
			if (updateStatus == 1) {
				newMarkView.setBackgroundResource(R.drawable.rounded_red);
				newMarkView.setTextColor(Color.parseColor("#ffffff"));
				newMarkView.setText("new");
			} else if (updateStatus == 2) {
				newMarkView.setBackgroundResource(0);
				newMarkView.setTextColor(Color.parseColor("#9c9c9c"));
				newMarkView.setText(R.string.is_latest_version);
			} else {
				newMarkView.setBackgroundResource(R.drawable.mark_deltail);
				newMarkView.setText("");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (MainActivity) getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.logInfo("更多：", "canUpdate=" + SysApplication.isDebug);

		// funcAdapter stays null until onCreateView has run. Otherwise each resume redraws the
		// grid from the adapter.
		if (funcAdapter != null) {
			funcAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		View convertView = inflater.inflate(R.layout.pager_settingv2,
				container, false);
		convertView.findViewById(R.id.set_introduce).setOnClickListener(this);
		convertView.findViewById(R.id.set_faq).setOnClickListener(this);
		convertView.findViewById(R.id.set_advance).setOnClickListener(this);
		convertView.findViewById(R.id.set_about).setOnClickListener(this);

		versionView = (TextView) convertView
				.findViewById(R.id.tv_setting_version);
		// The version name is appended directly to the set_logo string, with no separator added
		// here.
		versionView.setText(getString(R.string.set_logo)
				+ VersionUtil2.getVersionName(getActivity()));

		// The insertion order fixes each entry's grid position, and onItemClick switches on that
		// position. Adding or reordering an entry shifts every case below it.
		List<String> menuList = new ArrayList<String>();
		menuList.add(getString(R.string.manager_music));
		menuList.add(getString(R.string.user_set));
		menuList.add(getString(R.string.ele_add_jiankang));
		menuList.add(getString(R.string.setting_assist_host_systemselfcheck));

		menuList.add(getString(R.string.host_set));
		menuList.add(getString(R.string.help_function));
		menuList.add(getString(R.string.xiaobai));
		menuList.add(getString(R.string.host_record));

		MyGridView gvFunc = (MyGridView) convertView
				.findViewById(R.id.gvFunc);
		funcAdapter = new MainToolAdapter(getActivity(), menuList);
		gvFunc.setAdapter(funcAdapter);
		gvFunc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				switch (position) {
					case 0:
						// The music manager opens only when the version check passes for "3.3.0";
						// otherwise a short toast explains that it cannot be used.
						if(VersionChecker.isVersionAtLeast("3.3.0")) {
							getActivity().startActivity(new Intent(getActivity(), MusicMangerActivity.class));
						} else {
							ToastUtil.showShortResource(getActivity(), R.string.CANNOT_USE_MUSIC2);
						}
						break;
					case 1:
						getActivity().startActivity(new Intent(getActivity(), UserManagerActivity.class));
						break;
					case 2:
						getActivity().startActivity(new Intent(getActivity(), HealthAct.class));
						break;
					case 3:
						showSelfCheckEntry();
						break;
					case 4:
						// The host and help entries pass a "from" extra ("host" or "help") to the
						// activity they open.
						Intent intent = new Intent(getActivity(), SetHostSetActivity.class);
						intent.putExtra("from", "host");
						getActivity().startActivity(intent);
						break;
					case 5:
						Intent intent2 = new Intent(getActivity(), SetOtherHelp.class);
						intent2.putExtra("from", "help");
						getActivity().startActivity(intent2);
						break;
					case 6:
						// The camera version is compared against 510. For example, 509 shows a
						// "not supported" dialog whose button only closes it, while 510 or higher
						// opens the list activity.
						if (SysApplication.cameraVersion < 510) {
							new CustomAlertDialog(context).createView()
									.setTitle(getString(R.string.title_nosupport))
									.setPositiveButton(getString(R.string.dialog_gotit), null)
									.setMessage(getString(R.string.xb_hostversion_unsupport)).show();
						} else {
							getActivity().startActivity(new Intent(getActivity(), XiaoBaiListActivity.class));
						}
						break;
					case 7:
						getActivity().startActivity(new Intent(getActivity(), HostRecordActivity.class));
						break;
				}
			}
		});
		return convertView;
	}

	//自检
	private void showSelfCheckEntry() {
		// If a previous result was saved, it must parse as JSON before the user is offered to view
		// it or re-run. A null, empty or unparsable value falls through to a fresh check.
		String selfCheckStr = AppPreferences.getSelfCheckData(activity);
		if (selfCheckStr != null && selfCheckStr.length() > 0) {
			try{
				final JSONObject checkResult = new JSONObject(selfCheckStr);
				new CustomAlertDialog(getActivity()).createView()
						.setMessage(getString(R.string.is_look_up_last_selfcheck_result))
						.setPositiveButton(getString(R.string.look_up),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										showSelfCheckResult(checkResult);
									}
								})
						.setNegativeButton(getString(R.string.again_selfcheck),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										startSelfCheck();
									}
								}).show();
				// Returning here keeps a new check from starting while the choice dialog is open;
				// only the dialog's negative button starts one.
				return;
			}catch (JSONException e){
				e.printStackTrace();

			}
		}
		startSelfCheck();
	}

	private void startSelfCheck(){
		SelfCheckingActivity.launch(getActivity(), "");
	}

	private void showSelfCheckResult(JSONObject jsonObject){
		Intent intent = new Intent();
		intent.setClass(getActivity(), SelfCheckActivity.class);
		// The result travels as a JSON string under the "selfcheck" key, so the receiving activity
		// has to parse it again.
		intent.putExtra("selfcheck", jsonObject.toString());
		startActivity(intent);
	}

	/**
	 * Dispatches on msg.what after the superclass handling has run. Several cases read or replace
	 * progressDialog and remove timeoutRunnable, so they share state with the stop listener.
	 */
	private Handler handler = new JsonResponseHandler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// Case 1 expects msg.obj to be a string resource id. GO_VERSION opens the
					// download dialog and sets the "new" mark; any other id is shown as a toast.
					// The null-activity check drops replies that arrive after the fragment is
					// detached.
					int info = (Integer) msg.obj;
					if (SettingFragment.this.getActivity() == null) {
						return;
					}
					if (info == R.string.GO_VERSION) {
						// 提示有新版本
						AppUpdater.showDownloadDialog(SettingFragment.this.getActivity());
						updateStatus = 1;
						refreshUpdateMark();
					} else {
						ToastUtil.showShortResource(SettingFragment.this.getActivity(), info);
					}
					break;
				case 2:
					if (SettingFragment.this.getActivity() == null) {
						return;
					}
					break;

				case 102:
					// this.msg is a field of the handler itself, not the Message parameter.
					ToastUtil.showLong(activity, this.msg);
					break;

				case 301:
					// Case 301 closes the pending dialog first. With status 1 it opens a progress
					// dialog that has a stop button and swallows keys; any other status only shows
					// the handler's message.
					if (dialog.isShowing()) {
						dialog.dismissDialog();
					}
					Log.i("开始自检返回:", msg.obj.toString());
					if (status == 1) {
						progressDialog = new ProgressDialog(activity);
						progressDialog.setTitle(R.string.please_wait_a_moment);
						progressDialog.setMessage(SettingFragment.this.getString(R.string.is_system_checking));
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog
								.setButton(
										SettingFragment.this.getString(R.string.stop_check),
										createStopCheckListener());
						progressDialog.setOnKeyListener(keyListener);
						progressDialog.show();
					} else {
						ToastUtil.showLong(context, this.msg);
					}
					break;
				case 1001:
					// Cancelling the timeout first keeps a late what=300 from acting on a dialog
					// opened afterwards.
					handler.removeCallbacks(timeoutRunnable);
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (msg.obj != null) {
						JSONObject jsObj = null;
						try {
							jsObj = new JSONObject(msg.obj.toString());
							jsObj.getInt("status");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// The dialog is closed whatever the reply contained, including a null or
					// unparsable one.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				// Posted by timeoutRunnable when the stop reply is overdue; closes the stopping dialog.
				case 300:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				// A string resource id is reused as a message code. On status 117 the timeout is
				// cancelled only if the dialog was still showing, and the JSON "msg" text is
				// always shown.
				case R.string.UPDATE_STATUS:
					try {
						JSONObject statusObj = new JSONObject(msg.obj + "");
						if (statusObj.getInt("status") == 117) {
							// 关闭进度对话框
							if (progressDialog != null) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
									handler.removeCallbacks(timeoutRunnable);
								}
							}
							ToastUtil.showLong(activity, statusObj.getString("msg"));
						}
					} catch (JSONException e) {
						Log.e(SetOtherHelp.class.getName(), e.getMessage(), e);
					}
					break;

				// Case 120 carries the check result. Both dialogs are closed before the payload is
				// read, so they close even when the payload is null.
				case 120:
					Log.i("电器自检结果返回:", msg.obj.toString());
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
					if (dialog != null) {
						dialog.dismissDialog();
					}
					String popMsg = "";
					JSONObject resultJson = null;
					if (msg.obj != null) {
						// If parsing fails, checkStatus stays 0 and popMsg stays empty. The flow
						// then reaches the toast branch and shows an empty message.
						int checkStatus = 0;
						try {
							resultJson = new JSONObject(msg.obj.toString());
							checkStatus = resultJson.getInt("status");
							popMsg = resultJson.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						handler.removeCallbacks(timeoutRunnable);

						// Statuses 112 and 113 both open the result screen and save the JSON, so
						// the next showSelfCheckEntry offers it. Status 111 shows popMsg and then
						// asks whether to stop the check.
						if (checkStatus == 112) {
							showSelfCheckResult(resultJson);
							AppPreferences.saveSelfCheckData(activity, resultJson.toString());
						} else {
							ToastUtil.showLong(activity, popMsg);
							if (checkStatus == 111) {
								android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity)
										.setMessage(SettingFragment.this.getString(R.string.is_stop_checking))
										.setNeutralButton(SettingFragment.this.getString(R.string.NO), null)
										.setNegativeButton(SettingFragment.this.getString(R.string.YES), createStopCheckListener());
								// The prompt is not shown for an activity that is already
								// finishing.
								if (!activity.isFinishing()) {
									builder.show();
								}

							} else if (checkStatus == 113) {
								showSelfCheckResult(resultJson);
								AppPreferences.saveSelfCheckData(activity, resultJson.toString());
							}
						}
					}

					break;
			}
		}
	};

	/**
	 * Posts a what=300 message on the same handler when the self-check or stop reply is overdue.
	 */
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			Message m1 = handler.obtainMessage();
			m1.what = 300;
			handler.sendMessage(m1);
		}
	};

	/**
	 * Swaps the running-check dialog for a stopping dialog and sends the stop command. The reply
	 * comes back as what=1001, and that case dismisses this new dialog; after 30 s without it,
	 * what=300 does.
	 */
	private DialogInterface.OnClickListener createStopCheckListener(){
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The replacement dialog has no button and consumes keys, so it closes only
				// through the 1001 reply or the 300 timeout.
				progressDialog = new ProgressDialog(activity);
				progressDialog.setTitle(R.string.please_wait_a_moment);
				progressDialog
						.setMessage(getString(R.string.is_stop_system_checking));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnKeyListener(keyListener);
				new Thread() {
					public void run() {
						Message m = handler.obtainMessage();
						m.what = 1001;
						sendMessage("stopSelfChecking\r\n", m);
					};
				}.start();
				// The 30-second timer is armed after the stop thread starts. It is cancelled in
				// case 1001, in case 120 and on an UPDATE_STATUS status of 117 that finds the
				// dialog showing.
				handler.postDelayed(timeoutRunnable, 30 * 1000);
				if (!activity.isFinishing()) {
					progressDialog.show();
				}
			}
		};
	}

	/**
	 * Shared by the handler cases and the stop listener. Each code path that replaces it dismisses
	 * the old dialog first when it is showing.
	 */
	private ProgressDialog progressDialog;
	// Consumes every key event so the progress dialog stays open
	private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
			}
			return true;
		}
	};

	@Override
	public void onClick(View v) {
		// Three of the fixed entries open activities, while "about" shows a dialog on the current
		// screen.
		switch (v.getId()) {
			case R.id.set_introduce:
				getActivity().startActivity(new Intent(getActivity(),
						FunctionIntroduceActivity.class));
				break;
			case R.id.set_faq:
				getActivity().startActivity(new Intent(getActivity(),
						FAQActivity.class));
				break;
			case R.id.set_advance:
				getActivity().startActivity(new Intent(getActivity(),
						UserFeedbackActivity.class));
				break;
			case R.id.set_about:
				new AboutHostDialog(getActivity()).show();
				break;
		}
	}
}
