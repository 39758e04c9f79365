/*
 * Drives the cloud sign-in screen. It fills the account and password fields from locally stored
 * UserInfo rows, checks the input, calls WebService.loginCloud and turns the JSON reply into a
 * stored user and a launch of MainActivity. The reply arrives in loginCallback, which forwards a
 * success status to the shared handler as message 1023. The handler then calls parseLoginResponse,
 * saves the uid, inserts or updates the account row and stores the last cloud credentials before
 * starting the next screen. The accounts list is shared by the text watcher, the drop-down popup
 * and its adapter, whose row tags are indexes into that list.
 */
package com.dallatro.smarthomecellphone.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.alterwindow.AlterWindowService;
import com.dallatro.smarthomecellphone.dialog.ProgressTextDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.model.UserInfo;
import com.dallatro.smarthomecellphone.set.FAQActivity;
import com.dallatro.smarthomecellphone.set.WebViewActivity;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.unit.VersionUtil2;
import com.dallatro.smarthomecellphone.util.AppUpdater;
import com.dallatro.smarthomecellphone.util.LanguageSwitcher;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.NetworkHelper;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.f.a.callback.ResultCallback;
import com.sdk.login.WebService;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class  LoginActivity extends BaseActivity implements OnClickListener {
	/**
	 * Static so other classes can read the mode. It is set to 2 only after a successful cloud
	 * login and is passed on to MainActivity.
	 */
	public static int loginModel = -1;
	private SysApplication app;
	private EditText passwordInput;
	private LoginActivity activity;

	/**
	 * Holds stored rows with loginType 2. Popup row tags and the text watcher both index or scan
	 * this list, so removals must go through the delete listener to keep them aligned.
	 */
	private List<UserInfo> accounts = new ArrayList<UserInfo>();
	private String lastAccount;
	private ImageButton accountButton;
	private RelativeLayout accountLayout;
	private PopupWindow accountPopup;
	private ListView accountListView;
	private AutoCompleteTextView accountInput;
	private TextView agreementLink;
	private CheckBox agreementCheckBox;
	/**
	 * Mirrors the agreement checkbox, and login is refused while it is false. findView sets it to
	 * true at start.
	 */
	private boolean agreementAccepted;
    // 语言切换广播监听器
	private BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    private final int timeout = 5000;
    private ProgressTextDialog loginProgressDialog;
	/**
	 * Set from the "autoAccount" extra in onCreate, then overwritten with the typed text when
	 * login is pressed. The handler reads it when saving the account row.
	 */
	private String account;
    private String password;
    private int userId = -1;
    /**
     * 登录回调
     */
    private ResultCallback loginCallback = new ResultCallback() {
        @Override
        public void onResult(String result) {
            try {
                if (loginProgressDialog != null) {
                    loginProgressDialog.dismiss();
                }
                JSONObject object = new JSONObject(result);
                int status = object.getInt("status");
                if (status == 1 || status == 3) {
                    // Success is posted through handler so the work in case 1023 runs on the
                    // handler's thread rather than on the callback's thread.
                    Message message = handler.obtainMessage();
                    message.obj = object;
                    message.what = 1023;
                    message.sendToTarget();
                } else {
                    ToastUtil.showLong(app, object.getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
	/**
	 * The row view's tag is its Integer position, set by AccountAdapter.getView, so the index maps
	 * straight into accounts.
	 */
	private AdapterView.OnItemClickListener accountItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			accountPopup.dismiss();
			int userIndex = (Integer) view.getTag();
			UserInfo account = accounts.get(userIndex);
			accountInput.setText(account.getName());
			passwordInput.setText(account.getPassword());
		}
	};
	
	/**
	 * Created on the main thread without a looper argument, so messages from the update thread and
	 * from the login callback are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
                if (loadingDialog != null) {
                    loadingDialog.dismissDialog();
                }
				break;
			case 1015:
				ToastUtil.showLong(LoginActivity.this,
						"登录记录写入失败");
				break;
			case 1:
                // The update checker posts an Integer status. Only a value equal to
                // R.string.GO_VERSION opens the download dialog; other values are just printed.
                int status = (int) msg.obj;
                System.out.println("status:"+status);
                if (status == R.string.GO_VERSION) {
                    AppUpdater.showDownloadDialog(LoginActivity.this);
                }
                break;
                
			case 1023:
				try {
                    if (loginProgressDialog != null) {
                        loginProgressDialog.dismiss();
                    }
                    JSONObject object = (JSONObject) msg.obj;
                    String _msg = object.getString("msg");
	                int status2 = object.getInt("status");
                    if(status2==1||status2==3){
                        // Returns 0 if the reply cannot be parsed, and that 0 is still written as
                        // the uid below.
                        userId = parseLoginResponse(object);
                        FloorInfo floorInfo = AppPreferences.getLastLoginInfo(LoginActivity.this);
                        floorInfo.setUid(userId);
                        AppPreferences.saveLastLoginInfo(LoginActivity.this, floorInfo);
                        UserInfo user  = new UserInfo();
                        user.setName(account);
                        user.setPassword(password);
                        user.setLoginType(2);
                        user.setDevid("");
                        user.setFlag(false);
                        // An existing loginType 2 row with this name gets its password updated;
                        // otherwise the new row is saved. Repeated logins therefore do not add
                        // duplicates.
                        if(DataSupport.isExist(UserInfo.class,"loginType = ?and name = ?","2",user.getName())){
                            // This lookup matches by name only. The loop updates the first exact
                            // match and stops.
                            List<UserInfo> listUserInfo = DataSupport.where("name = ?", account).find(UserInfo.class);
                            for(int i=0; i<listUserInfo.size(); i++){
                                String numtemp = (listUserInfo.get(i)).getName();
                                if(account.equals(numtemp)){
                                    UserInfo user1 = listUserInfo.get(i);
                                    ContentValues userValues = new ContentValues();
                                    userValues.put("password", password);
                                    DataSupport.update(UserInfo.class,userValues,user1.getId());
                                    break;
                                }
                            }
                        } else {
                            user.save();
                        }
                        // findView reads these two keys on the next start to prefill the fields.
                        AppPreferences.saveString("lastCloudUser", account);
                        AppPreferences.saveString("lastCloudPsw", password);
                        // Both the static mode and SysApplication.index are set before
                        // MainActivity starts, so it can read either one.
                        loginModel = 2;
                        SysApplication.index = 2;
                        SysApplication.retryCount = 0;
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.putExtra("loginModel", loginModel);
                        intent.putExtra("userName", account);
                        intent.putExtra("password", password);
                        intent.putExtra("login", "login");
                        intent.putExtra("from", "loginActivity");
                        startActivity(intent);
                    } else {
                        // loginCallback never forwards another status, but if one arrives here,
                        // this branch clears the password and shows the server text.
                        passwordInput.setText("");
                        ToastUtil.showLong(LoginActivity.this, _msg);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
            case 1024:
                ToastUtil.showShortResource(LoginActivity.this, R.string.cloud_login_fail);
                if (loginProgressDialog != null) {
                    loginProgressDialog.dismiss();
                }
                break;
            case 21:
                if (loginProgressDialog != null) {
                    loginProgressDialog.dismiss();
                }
                break;
                
                
			default:
                break;
			}
		}
	};

    /**
     * RxPermissions emits one Boolean, which is true only when every listed permission was
     * granted. The result is only logged, and login does not depend on it.
     */
    private void requestPermissions() {
        RxPermissions requester = new RxPermissions(this);
        requester.setLogging(true);
        requester.request(
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        ).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                Logger.logInfo("checkPermission:", "result:"+aBoolean);
            }
        });
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_login);

		account = getIntent().getStringExtra("autoAccount");
        activity=this;
        app = (SysApplication) getApplication();
		app.initCrashHandler();
        app.addActivity(this);
        // Stops the floating-window service whenever the login screen is created.
        stopService(new Intent(this, AlterWindowService.class));
        IntentFilter languageFilter = new IntentFilter("com.dallatro.smarthomecellphone.chanagelanuage");
        // Registered here and unregistered in onDestroy. The two calls must stay paired, or
        // unregisterReceiver throws.
        registerReceiver(languageReceiver, languageFilter);
		findView();

        initValue();

        // checkUpdate runs off the main thread, and its result comes back through handler as
        // message 1.
        new Thread() {
            @Override
            public void run() {
                super.run();
                AppUpdater.getInstance(LoginActivity.this, handler).checkUpdate(true);
            }
        }.start();

        requestPermissions();
	}
	
	@Override
	protected void onDestroy() {
		app.removeActivity(this);
        unregisterReceiver(languageReceiver);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A single back press, with repeat count 0, finishes this activity and exits the whole
		// app. Returning false reports every key as not handled.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			app.exitApp();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_agreement:
		    Intent intent = new Intent(this, WebViewActivity.class);
		    // Appends the current language setting to the statement address and passes the result
		    // through AppPreferences.resolveHost before opening it in WebViewActivity.
		    intent.putExtra("url", AppPreferences.resolveHost(String.format("%s%s", "http://203.0.113.10/home/statement/index?language=",
                    LanguageSwitcher.getLanguageSetting(this))));
		    intent.putExtra("title", getString(R.string.sola_iot_service_protocol));
		    startActivity(intent);
            break;
			
		case R.id.tv_register:
			Intent intent2 = new Intent(LoginActivity.this,
			RegisterByPhone.class);
			startActivity(intent2);
			break;

		case R.id.imagebtn_account:
                showAccountPopup(v);
            break;
            
		case R.id.queren:
		    // Checks run in this order: network type 0 shows the network dialog, then an empty
		    // account or password is rejected, then the agreement is checked. Each failure returns
		    // before anything is saved or sent.
		    if (NetworkHelper.getNetworkType(this) == 0) {
	              Logger.logInfo(getClass().getSimpleName(), "无网络连接");
	              NetworkHelper.getInstance().showNetworkDialog(this);
	              return;
            }
		    
		    account = accountInput.getText().toString();
		    password = passwordInput.getText().toString();
		    // getText().toString() does not return null, so in practice the empty-string tests
		    // decide this branch.
		    if(account==null||password==null||account.equals("")||password.equals("")){
		        ToastUtil.showShortResource(this, R.string.NO_USERNAME);
		        return;
		    }
		    if (!agreementAccepted) {
		        ToastUtil.showLong(this, getString(R.string.sola_iot_service_protocol_refused));
		        return;
            }
		    // The username is saved before the request, so it is kept even if the login then
		    // fails.
		    lastAccount = account;
			AppPreferences
					.saveUsername(LoginActivity.this, account);
            // The dialog is dismissed by loginCallback or by handler cases 1023, 1024 and 21.
            showLoginDialog();
            new WebService(app).loginCloud(account, password,
                    LanguageSwitcher.getLanguageSetting(app), loginCallback);
			break;

		case R.id.tv_forgetpwd:
			Intent intent3 = new Intent(LoginActivity.this,
			RetrievePwdAct.class);
			startActivity(intent3);
			break;
			
		case R.id.tv_faq:
			Intent intent4 = new Intent(LoginActivity.this,
			FAQActivity.class);
			startActivity(intent4);
			break;
		case R.id.img_smslogin_method:
            SMSLoginActivity.launch(this);
			break;
		case R.id.img_locallogin_method:
			LoginActivity.this.startActivity(new Intent(LoginActivity.this, LocalHostListActivity.class));
			break;
		}
	}
	
	/**
	 * 初始化控件
	 */
	@Override
	public void findView() {
        accountLayout = (RelativeLayout) findViewById(R.id.rl_account);
        accountInput = (AutoCompleteTextView) findViewById(R.id.AutoComple);// 账户
        passwordInput = (EditText) findViewById(R.id.Password);// 密码
		accountButton = (ImageButton) findViewById(R.id.imagebtn_account);
		findViewById(R.id.img_smslogin_method).setOnClickListener(this);
		findViewById(R.id.img_locallogin_method).setOnClickListener(this);
		
        accountButton.setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_forgetpwd).setOnClickListener(this);
		findViewById(R.id.queren).setOnClickListener(this);
		findViewById(R.id.tv_faq).setOnClickListener(this);
		// Only cloud accounts (loginType 2) feed the drop-down and the text watcher.
		accounts = DataSupport.where("loginType = ?", "2").find(UserInfo.class);
		if (accounts.size() != 0) {
			accountButton.setVisibility(View.VISIBLE);
            // Prefills from the lastCloudUser key; this local variable hides the field of the same
            // name. If no stored row has exactly that name, both inputs stay as the layout left
            // them.
            String lastAccount = AppPreferences.getString("lastCloudUser", "");
            List<UserInfo> listUserInfo = DataSupport
                    .where("name = ?", lastAccount).find(UserInfo.class);
            for (int i = 0; i < listUserInfo.size(); i++) {
                String numtemp = (listUserInfo.get(i)).getName();
                if (lastAccount.equals(numtemp)) {
                    UserInfo user = listUserInfo.get(i);
                    accountInput.setText(user.getName());
                    passwordInput.setText(user.getPassword());
                    break;
                }
            }
		} else {
            // INVISIBLE keeps the button's space in the layout, unlike the GONE used when the last
            // account is deleted.
            accountButton.setVisibility(View.INVISIBLE);
		}
		accountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Rebuilt on every keystroke from the current accounts list; if two rows share a
				// name, the later row's password wins. For example, with "alice" stored, typing
				// the final "e" fills her password, and deleting it back to "alic" clears the
				// field.
				HashMap<String, String> users = new HashMap<String, String>();
				for (int i = 0; i < accounts.size(); i++) {
					users.put(accounts.get(i).getName(),
							accounts.get(i).getPassword());
				}
				if (users.containsKey(s.toString())) {
					passwordInput.setText(users.get(s.toString()));
				} else {
					passwordInput.setText("");
				}
	             
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
				// An empty name always clears the password here, even if a stored account has an
				// empty name that onTextChanged would have matched.
				if(editable.length()==0){
					passwordInput.setText("");
				}
			}
		});
        agreementCheckBox = (CheckBox) findViewById(R.id.checkbox);
        agreementLink = (TextView) findViewById(R.id.tv_agreement);
        agreementLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreementLink.getPaint().setAntiAlias(true);
        agreementLink.setOnClickListener(this);
        // Checked by default, so login is allowed until the user unticks the box.
        agreementAccepted = true;
        agreementCheckBox.setChecked(true);
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                agreementAccepted = b;
            }
        });
	}

    /**
     * 显示登录loading
     */
    private void showLoginDialog() {
        if (this == null) {
            return;
        }
        // A new dialog replaces the field on each login, so the callbacks dismiss only the latest
        // one.
        loginProgressDialog = new ProgressTextDialog(this, getResources().getString(R.string.login_ing));
        loginProgressDialog.show();
    }

    /**
     * 显示帐户列表
     */
    private void showAccountPopup(View anchor) {
        // The popup and its adapter are rebuilt on every open, so they always reflect the current
        // accounts list.
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_account_popwindow, null);
        accountListView = (ListView) contentView.findViewById(R.id.lsv_account);
        AccountAdapter adapter = new AccountAdapter();
        accountListView.setAdapter(adapter);
        adapter.setDeleteListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the position the adapter set on the delete area. After removal,
                // notifyDataSetChanged rebuilds the rows, so later positions shift down by one.
                int userIndex = (Integer) v.getTag();
                UserInfo account = accounts.get(userIndex);
                accounts.remove(account);
                long id = account.getId();
                DataSupport.delete(UserInfo.class, id);
                // Clears both fields if the deleted account is the one currently typed.
                if (account.getName().equals(accountInput.getText().toString())) {
                    accountInput.setText("");
                    passwordInput.setText("");
                }
                if (accounts.size() == 0) {
                    accountPopup.dismiss();
                    accountButton.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        });
        accountListView.setOnItemClickListener(accountItemClickListener);
        // Being focusable and having a background drawable lets the popup close on an outside
        // touch or back press, which calls PopupDismissListener.
        accountPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        accountPopup.setTouchable(true);
        accountPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_roundrect_stroke_gray));
        accountPopup.setAnimationStyle(R.style.popwindow_anim_scale);
        accountPopup.setOnDismissListener(new PopupDismissListener());
        accountPopup.showAsDropDown(accountLayout, 0, 0, Gravity.CENTER);
        // The arrow points up while the popup is open, and PopupDismissListener turns it back
        // down.
        accountButton.setImageResource(R.drawable.arrow_black_up);
    }

    class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            accountButton.setImageResource(R.drawable.arrow_black_down);
        }
    }


    @SuppressLint("ViewHolder")
    class AccountAdapter extends BaseAdapter {
        public OnClickListener clickListener;
        private void setDeleteListener(OnClickListener listener) {
            this.clickListener = listener;
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call inflates a fresh row and ignores convertView, so tags are always reset to
            // the current position.
            View contentView = View.inflate(LoginActivity.this, R.layout.adapter_account_item, null);
            // Guards against a position past the end after a deletion; such a row is returned
            // empty and untagged.
            if (position < accounts.size()) {
                contentView.setTag(Integer.valueOf(position));
                TextView accountView = (TextView) contentView.findViewById(R.id.account);
                RelativeLayout deleteView = (RelativeLayout) contentView.findViewById(R.id.rl_del_account);
                accountView.setText(accounts.get(position).getName());
                deleteView.setTag(position);
                if (clickListener != null) {
                    deleteView.setOnClickListener(clickListener);
                }
            }
            return contentView;
        }
    }

    /**
     * 解析登录接口返回的数据
     */
    private int parseLoginResponse(JSONObject result) {
        // Starts at 0, which is what the caller gets on any parse failure or on a status other
        // than 1 or 3.
        int userId = 0;
        try {
            int status = result.getInt("status");
            String msg = result.getString("msg");
            if (status == 1 || status == 3) {
                // Below app version code 541, the UID is read from data as an array (status 1) or
                // as an object (status 3); from 541 on, status 1 carries the array under
                // data.host. For example, status 1 with data.host [{UID:7}] yields 7. An empty
                // array makes getJSONObject(0) throw, and the outer catch turns that into a toast
                // and a return of 0.
                if (VersionUtil2.getVersionCode(context) < 541) {
                    if (status == 1) {
                        JSONArray hostList = result.getJSONArray("data");
                        JSONObject host = hostList.getJSONObject(0);
                        userId = host.getInt("UID");
                    } else if (status == 3) {
                        JSONObject data = result.getJSONObject("data");
                        userId = data.getInt("UID");
                    }
                } else {
                    if (status == 1) {
                        JSONArray hostList = result.getJSONObject("data").getJSONArray("host");
                        JSONObject host = hostList.getJSONObject(0);
                        userId = host.getInt("UID");
                    } else if (status == 3) {
                        JSONObject data = result.getJSONObject("data");
                        userId = data.getInt("UID");
                    }
                    // 新版本接口还带有 freeview 账号信息；解析失败时不记录 UID
                    try {
                        // getJSONObject throws rather than returning null when freeview is absent,
                        // so that case ends in the catch below.
                        JSONObject freeview = result.getJSONObject("data").getJSONObject("freeview");
                        if (freeview != null) {
                            // A null DevUserName skips all the copying and leaves the
                            // SysApplication fields and stored keys unchanged.
                            if (!freeview.isNull("DevUserName")) {
                                SysApplication.pushToken = freeview.getString("DevUserName");
                                SysApplication.deviceToken = freeview.getString("signKey");
                                SysApplication.appVersion = freeview.getString("tenantCode");
                                SysApplication.serverAddress = freeview.getString("Address");
                                SysApplication.language = freeview.getString("UUID");
                                // is_bind is read as an int, and any nonzero value counts as true.
                                SysApplication.isLoggedIn = (freeview.getInt("is_bind") != 0);
                                AppPreferences.saveString("DevUserName", SysApplication.pushToken);
                                AppPreferences.saveString("UUID", SysApplication.language);
                                AppPreferences.saveString("TenantCode", SysApplication.appVersion);
                                AppPreferences.saveBoolean("sipVerify", SysApplication.isLoggedIn);
                                AppPreferences.saveString("sipAddress", SysApplication.serverAddress);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showLong(context, "数据解析异常");
                        return userId;
                    }
                }
                // Reached only for status 1 or 3 when parsing succeeded, including the freeview
                // step in the newer format.
                SysApplication.status = userId;
            } else {
                ToastUtil.showLong(context, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showLong(context, "数据解析异常");
        }
        return userId;
    }
}
