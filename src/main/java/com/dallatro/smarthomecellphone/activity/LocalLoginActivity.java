/*
 * Lets the user log in locally to a gateway passed in the launching intent, using an account name
 * and password that can be filled from accounts saved earlier for that gateway. On creation the
 * views are bound first, then loadGateway picks the target host, loads the saved users and wires
 * the account field and popup, which all share the users list and the cet/et fields. Pressing
 * login copies the gateway and credentials into loginInfo and starts a LoginClient. The JSON
 * result arrives in loginCallback, which on success saves the account and hands over to
 * onLoginSuccess to store session state and open the next screen.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.util.LanguageSwitcher;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.FirstRunChecker;
import com.dallatro.smarthomecellphone.dialog.ProgressTextDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.model.GatewayInfo;
import com.dallatro.smarthomecellphone.model.UserInfo;
import com.dallatro.smarthomecellphone.adapter2.PushManager;
import com.dallatro.smarthomecellphone.set.WebViewActivity;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.unit.VersionUtil2;
import com.f.a.callback.Callbacks;
import com.sdk.login.LoginClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Whichever host loadGateway settles on in gateway is the one every later login step reads its
 * address, port and ids from.
 */
public class LocalLoginActivity extends BaseActivity {
    private TextView mTvAgreement;
    private CheckBox mCheckbox;

    private Context context;
    private TextView text;
    private ListView accountlist;
    private Button button_login;
    private RelativeLayout account;
    private AutoCompleteTextView cet;
    private GatewayInfo gateway;
    private ImageButton locaccountsbt;
    private EditText et;
    private PopupWindow ppw;
    private List<UserInfo> users;
    /**
     * Filled when login is pressed; the result callback then reads the account, password and devid
     * back from it, so it must be set before startLogin runs.
     */
    private FloorInfo loginInfo = new FloorInfo();
    private String userName, password;
    /**
     * Static so the static dismissLoginDialog can close the dialog without an activity reference;
     * each login press replaces it with a new dialog.
     */
    public static ProgressTextDialog progressDialog;
    /**
     * Mirrors the agreement checkbox; login is refused while it is false.
     */
    private boolean agreed;

    /**
     * Fills both fields from the tapped saved account; the row's tag holds its position in users,
     * set in AccountAdapter.getView.
     */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            ppw.dismiss();
            int index = (Integer) view.getTag();

            // Guards against a stale position if users shrank after the list was drawn.
            if (index < users.size()) {
                String name = users.get(index).getName();
                cet.setText(name);
                String pw = users.get(index).getPassword();
                et.setText(pw);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_local_login);
        context = this;
        initViews();
        // Must run after initViews, because it writes into text, cet, et and locaccountsbt.
        loadGateway();
    }

    private void loadGateway() {
        Intent intent = getIntent();
        if (intent != null) {
            gateway = (GatewayInfo) intent.getSerializableExtra("gatewayitem");
            Logger.logInfo("item:", gateway.toString());
            if (gateway != null) {
                text.setText(gateway.getGatewayName());
            }
        } else {
            return;
        }

        // Pick the child host with the fewest online users
        ArrayList<GatewayInfo> infos = gateway.getChildHosts();
        if (infos != null) {
            int k = 1000;
            for (int i = 0; i < infos.size(); i++) {
                GatewayInfo info = infos.get(i);
                int min = info.getOnLinePerson();
                if (min < k) {
                    k = min;
                    gateway = info;
                }
            }
        }
        String devid = gateway.getHomeId();
        Logger.logInfo("devId=", devid);
        // Saved accounts are matched on the chosen host's home id and loginType "1", the same
        // values the success callback stores, so only earlier local logins to this gateway appear.
        users = DataSupport.where("devid = ? and loginType = ?", devid, "1").find(UserInfo.class);
        Logger.logInfo("LocalActivity:", "users.size=" + users.size());
        String lastuser = AppPreferences.getString("lastLocalUser", "");
        // Pre-fills the account that last logged in locally, but only if it is still saved for
        // this gateway.
        for (int i = 0; i < users.size(); i++) {
            if (lastuser.equals(users.get(i).getName())) {
                cet.setText(lastuser);
                et.setText(users.get(i).getPassword());
                break;
            }
        }

        // The dropdown button is shown only when there is at least one saved account to pick.
        if (users.size() > 0) {
            locaccountsbt.setVisibility(View.VISIBLE);
        } else {
            locaccountsbt.setVisibility(View.INVISIBLE);
        }

        locaccountsbt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showAccountPopup(account);
            }
        });

        cet.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // The map is rebuilt from users on every keystroke, so deletions from the popup
                // are seen at once. If two saved users share a name, the later one's password
                // wins.
                HashMap<String, String> map = new HashMap<>();
                for (int i = 0; i < users.size(); i++) {
                    map.put(users.get(i).getName(), users.get(i).getPassword());
                }
                // Only an exact name match fills the password; any other text clears it, so a
                // saved password never stays next to a different name.
                if (map.containsKey(s.toString())) {
                    et.setText(map.get(s.toString()));
                } else {
                    et.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    et.setText("");
                }
            }
        });
    }

    private void initViews() {
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(getString(R.string.back), getString(R.string.local_login));
        text = (TextView) findViewById(R.id.tv_gateway_name);
        button_login = (Button) findViewById(R.id.btn_local_login);
        cet = (AutoCompleteTextView) findViewById(R.id.AutoComple);
        et = (EditText) findViewById(R.id.Password);
        account = (RelativeLayout) findViewById(R.id.rl_account);
        locaccountsbt = (ImageButton) findViewById(R.id.img_local_accounts);
        button_login.setOnClickListener(onLoginListener);
        mCheckbox = (CheckBox) findViewById(R.id.checkbox);
        mTvAgreement = (TextView) findViewById(R.id.tv_agreement);

        mTvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvAgreement.getPaint().setAntiAlias(true);

        mTvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LocalLoginActivity.this, WebViewActivity.class);
                // The agreement page address is the fixed path with the current language setting
                // appended, then passed through AppPreferences.resolveHost before WebViewActivity
                // opens it.
                intent.putExtra("url", AppPreferences.resolveHost(String.format("%s%s", "http://203.0.113.10/smarthome/statement/index?language=", LanguageSwitcher.getLanguageSetting(LocalLoginActivity.this))));
                intent.putExtra("title",  getString(R.string.sola_iot_service_protocol));
                startActivity(intent);
            }
        });

        // The flag and the checkbox both start as agreed, so they stay in step until the listener
        // below takes over.
        agreed = true;
        mCheckbox.setChecked(true);
        mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreed = isChecked;
            }
        });
    }

    private void showAccountPopup(View parent) {
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_account_popwindow, null);
        accountlist = (ListView) layout.findViewById(R.id.lsv_account);

        // A new adapter and popup are built on every open, so the list always reflects the current
        // users.
        final AccountAdapter adapter = new AccountAdapter();
        accountlist.setAdapter(adapter);
        accountlist.setOnItemClickListener(itemListener);
        adapter.setDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the row position from getView, so the item is removed both from users
                // and from the database by its id.
                int index = (Integer) v.getTag();
                UserInfo ui = users.get(index);
                users.remove(ui);
                DataSupport.delete(UserInfo.class, ui.getId());
                // If the deleted account is the one being typed, both fields are cleared so its
                // password cannot still be used.
                if (ui.getName().equals(cet.getText().toString())) {
                    cet.setText("");
                    et.setText("");
                }
                // Once no accounts remain, the popup closes and the dropdown button is removed
                // from the layout.
                if (users.size() == 0) {
                    ppw.dismiss();
                    locaccountsbt.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        });

        // The popup is as wide as the account row and opens 5 dp below it.
        ppw = new PopupWindow(account.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
        ppw.setContentView(layout);
        ppw.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_roundrect_stroke_gray));
        ppw.setAnimationStyle(R.style.popwindow_anim_scale);
        ppw.setOutsideTouchable(true);
        ppw.setClippingEnabled(true);
        ppw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        ppw.showAsDropDown(parent, 0, DensityUtil.dpToPx(this, 5));
    }

    class AccountAdapter extends BaseAdapter {
        public View.OnClickListener deleteListener;

        /**
         * Set before the list draws, so getView can attach it to each row's delete area.
         */
        private void setDeleteListener(View.OnClickListener listener) {
            this.deleteListener = listener;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated fresh each time, without reusing convertView. Both the row and its
            // delete area are tagged with the position for the click listeners.
            View view = View.inflate(LocalLoginActivity.this, R.layout.adapter_account_item, null);
            if (position < users.size()) {
                view.setTag(position);
                TextView name = (TextView) view.findViewById(R.id.account);
                RelativeLayout del = (RelativeLayout) view.findViewById(R.id.rl_del_account);
                name.setText(users.get(position).getName());
                del.setTag(position);
                if (deleteListener != null) {
                    del.setOnClickListener(deleteListener);
                }
            }
            return view;
        }
    }

    private View.OnClickListener onLoginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            userName = cet.getText().toString();
            password = et.getText().toString();
            // Both fields must be non-empty, and the agreement must be accepted, before any login
            // is attempted.
            if (null == userName || userName.equals("") || null == password || password.equals("")) {
                ToastUtil.showShortResource(LocalLoginActivity.this, R.string.NO_USERNAME);
            } else if (!agreed) {
                ToastUtil.showLong(LocalLoginActivity.this, getString(R.string.sola_iot_service_protocol_refused));
            } else {
                // The retry counter is reset here; the callback sets it to 1 on success and back
                // to 0 on a failure message.
                SysApplication.retryCount=0;
                //本地登录
                loginInfo.setIp(gateway.getGatewayIp());
                loginInfo.setPort(gateway.getGatewayPort());
                loginInfo.setLoginModel(true);
                loginInfo.setAccount(userName);
                loginInfo.setPassword(password);
                loginInfo.setDevid(gateway.getHomeId());
                loginInfo.setGatewayName(gateway.getGatewayName());
                // The gateway's devid goes into the home-id field, while its home id goes into
                // devid. Saved users and the client id are keyed on the latter.
                loginInfo.setGatewayHomeId(gateway.getDevId());
                loginInfo.setGid(gateway.getGroupId());
                loginInfo.setGroupDevid(gateway.getGroupDevId());
                showLoginDialog();

                // Uses the chosen host's IP and port and passes its home id as the client id. The
                // result reaches loginCallback, and push traffic is handed to a new PushManager.
                LoginClient.LoginBuilder builder = new LoginClient.LoginBuilder();
                builder.setContext(LocalLoginActivity.this)
                        .setAccount(userName)
                        .setPassword(password)
                        .setHost(gateway.getGatewayIp())
                        .setPort(gateway.getGatewayPort())
                        .setClientId(gateway.getHomeId())
                        .setLoginType(2)
                        .setSolaUid(SysApplication.status)
                        .setLanguage(LanguageSwitcher.getLanguageSetting(LocalLoginActivity.this))
                        .setResultCallback(loginCallback)
                        .setSocketCallback(new PushManager())
                        .build()
                        .startLogin();
            }
        }
    };

    /**
     * Every outcome, including success, arrives through onError as a JSON string, and its status
     * field picks the branch. Any parse failure or exception is only printed, after the dialog has
     * been closed.
     */
    private Callbacks.ErrorCallback loginCallback = new Callbacks.ErrorCallback() {

        @Override
        public void onError(String errorInfo) {
            //后台服务，回来的信息是json个格式
            try {
                dismissLoginDialog();
                JSONObject object = new JSONObject(errorInfo);
                int mode = object.getInt("status");
                if (mode == 1) {
                    // Dots are stripped from the returned version to make a number (see
                    // parseVersion), and the raw version string is also kept as the current URL.
                    SysApplication.cameraVersion = parseVersion(object.getString("version"));
                    SysApplication.getInstance().setCurrentUrl(object.getString("version"));
                    SysApplication.getInstance().setForeground(true);
                    AppPreferences.saveDevid(context, gateway.getHomeId());
                    AppPreferences.saveLastLoginModel(context, false);
                    SysApplication.retryCount=1;
                    AppPreferences.saveUserExit(false, context);
                    UserInfo ui = new UserInfo();
                    ui.setName(loginInfo.getAccount());
                    ui.setPassword(loginInfo.getPassword());
                    ui.setDevid(loginInfo.getDevid());
                    ui.setLoginType(1);
                    ui.setFlag(true);
                    // The account is saved only when its devid is non-empty and no local
                    // (loginType 1) entry with the same name and devid exists. This stops
                    // duplicate rows in the account popup.
                    if (!ui.getDevid().equals("") && !DataSupport.isExist(UserInfo.class, "loginType = ?and name = ? and devid = ?", "1", ui.getName(), gateway.getHomeId()))
                        ui.save();
                    AppPreferences.saveString("lastLocalUser", loginInfo.getAccount());
                    onLoginSuccess();
                } else if (mode == 215) {
                    dismissLoginDialog();
                    Intent intent = new Intent(LocalLoginActivity.this, EditAdminPwdActivity.class);
                    intent.putExtra("host", gateway);
                    intent.putExtra("loginMode", 2);
                    intent.putExtra("remoteType", gateway.getSort());
                    startActivity(intent);
                    return;
                } else {
                    SysApplication.retryCount=0;
                    ToastUtil.showLong(LocalLoginActivity.this, object.getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Safe to call when no dialog has been shown yet or it is already closed.
     */
    public static void dismissLoginDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showLoginDialog() {
        String loadingMsg = getString(R.string.login_ing);
        progressDialog = new ProgressTextDialog(this, loadingMsg);
        progressDialog.show();
    }

    /**
     * 将系统传递来的版本号，转成int型的版本号。规则：将版本号中的“.”
     * 全部去掉，使之变成int类型。如6.4.5转成645.
     *
     */
    private int parseVersion(String oldVersion) {
        StringBuilder nowVersionStr = new StringBuilder();
        nowVersionStr.append(oldVersion);
        // Each pass removes the first dot it finds. For "6.4.5" the length goes 5, 4, 3 while the
        // passes remove the two dots, and the result is parsed as 645.
        for (int i = 0; i < nowVersionStr.length(); i++) {
            if (nowVersionStr.toString().contains(".")) {
                nowVersionStr.deleteCharAt(nowVersionStr.toString().indexOf("."));
            }
        }
        return Integer.parseInt(nowVersionStr.toString());
    }

    protected void onLoginSuccess() {
        Logger.logInfo("本地登录成功，记录devid==", "" + loginInfo.getDevid());
        // Stores the login details and the local-login mode, then publishes the same loginInfo and
        // a reset session state through SysApplication for later screens.
        AppPreferences.saveLastLoginInfo(this, loginInfo);
        AppPreferences.saveLastLoginModel(this, true);
        SysApplication.accountInfo = loginInfo;
        SysApplication.getInstance().count = 0;

        SysApplication.index = 1;
        SysApplication.getInstance().mode=1;
        SysApplication.getInstance().show315Security = false;
        // The account id is account, devid and trailing underscores, e.g. "admin" and "ab12" give
        // "admin_ab12_".
        SysApplication.accountId = loginInfo.getAccount() + "_"+loginInfo.getDevid() +"_";
        // When no view has focus, getCurrentFocus returns null and the call throws. The catch logs
        // it so navigation still goes ahead.
        try {

            ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Logger.logError(LoginActivity.class.getName(), e.getMessage());
        }
        Intent intent = new Intent();
        // On a first launch where the introduction has not yet been shown, the user goes to the
        // introduction, tagged to continue to MainActivity. Otherwise MainActivity opens directly
        // with extras that mark a host switch from local login.
        if (FirstRunChecker.isFirstLaunch(LocalLoginActivity.this)&& !VersionUtil2.isIntroduceShown(LocalLoginActivity.this)) { //首次登录
            intent.setClass(LocalLoginActivity.this, FunctionIntroduceActivity.class);
            intent.putExtra("tag", "MainActivity");
        }else {
            intent.setClass(LocalLoginActivity.this, MainActivity.class);
            intent.putExtra("flag", true);
            intent.putExtra("from", "loginActivity");
            intent.putExtra("activity", "localLoginActivity");
            intent.putExtra("switchHost", true);
        }
        sender.send();
        startActivity(intent);
        // Finishing removes the login screen from the back stack.
        finish();
    }



}
