/*
 * Sets who may use an object, given by the objectType, objectId and devId extras: everyone (0),
 * only oneself (1) or specified users (2). Each of the three option rows carries its mode as a
 * view tag. Modes 0 and 1 ask for an admin password in AdminAuthorizeDialog and then send
 * applyAuthority. Mode 2 opens a drop-down popup and fetches the users already authorized through
 * getForUserByAuthority. Both replies reach resultHandler, told apart by msg.what 101 and 102. A
 * successful apply, or the finish broadcast caught by AuthorizedFinishReceiver, ends the activity
 * and returns the chosen authority with RESULT_OK.
 */
package com.dallatro.smarthomecellphone.security;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.AdminAuthorizeDialog;
import com.dallatro.smarthomecellphone.dialog.ChooseUserAuthorizeDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.Toggle;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.Callbacks;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectAuthorizeActivity extends BaseActivity {

    private int objectType;
    private int objectId;
    private String deviceId;
    private String currentUser;
    /**
     * Current mode: taken from the intent (default 0), overwritten on every row click and returned
     * by finishWithResult.
     */
    private int authority;
    /**
     * One list shared by the popup adapter and ChooseUserAuthorizeDialog; parseAuthorizedUsers
     * refills it in place.
     */
    private ArrayList<Toggle> authorizedUsers;

    private RelativeLayout selfOption;
    private RelativeLayout everyoneOption;
    private RelativeLayout someoneOption;

    private PopupWindow userPopup;

    private View popupView;
    private ListView userListView;
    private UserListAdapter userAdapter;

    private View.OnClickListener modeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each row's tag must parse as an int. authority is set before the switch, so it
            // changes even for mode 2, before any server confirmation.
            int clickAuthority = Integer.parseInt(v.getTag().toString());
            authority = clickAuthority;
            switch (clickAuthority) {
                case 0:
                    applyAuthority(clickAuthority);
                    break;
                case 1:
                    applyAuthority(clickAuthority);
                    break;
                case 2:
                    // The popup opens at once with whatever list was loaded before; it refreshes
                    // when the 102 reply arrives.
                    showPopup(v);
                    requestAuthorizedUsers();
                    break;
            }
        }
    };

    private View.OnClickListener appointClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Logger.logInfo("已授权用户数量=", "" + authorizedUsers.size());
            // The popup is closed before the dialog opens; the dialog receives the same
            // authorizedUsers list object.
            userPopup.dismiss();
            new ChooseUserAuthorizeDialog(ObjectAuthorizeActivity.this,
                    objectType, objectId, authorizedUsers, deviceId).show();

        }
    };

    private Handler resultHandler = new Handler() {

        // Every reply is parsed as JSON with a status and an optional msg. If parsing fails,
        // status stays 0 and message stays null, so the reply is handled as a failure.
        public void handleMessage(Message msg) {
            loadingDialog.dismissDialog();
            int status = 0;
            String message = null;
            JSONObject json = null;
            try {
                json = new JSONObject(msg.obj.toString());
                status = json.getInt("status");
                if (!json.isNull("msg")) {
                    message = json.getString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (msg.what) {
                case 102:
                    try {
                        if (status == 1) {
                            parseAuthorizedUsers(json.getJSONArray("data"));
                        } else {
                            ToastUtil.showLong(ObjectAuthorizeActivity.this, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 101:
                    // The server message is shown whether or not the change succeeded; the
                    // activity finishes only when status is 1.
                    ToastUtil.showLong(ObjectAuthorizeActivity.this, message);
                    if (status == 1) {
                        finishWithResult();
                    }
                    break;
            }
        }
    };

    /**
     * Lets another screen close this one with a result by broadcasting the finish action.
     */
    class AuthorizedFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishWithResult();
        }
    }

    private AuthorizedFinishReceiver authorizedFinishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_object_authorize);
        Intent intent = this.getIntent();
        authority = intent.getIntExtra("authority", 0);
        objectType = intent.getIntExtra("objectType", 0);
        objectId = intent.getIntExtra("objectId", 0);
        deviceId = intent.getStringExtra("devId");

        authorizedUsers = new ArrayList<Toggle>();

        currentUser = AppPreferences.getLastLoginInfo(this).getAccount();
        IntentFilter intentFilter = new IntentFilter("com.galnobex.finishAuthorized");
        authorizedFinishReceiver = new AuthorizedFinishReceiver();
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(authorizedFinishReceiver, intentFilter);

        setupTitleBar();
        setupModeViews();
        Logger.logInfo("authority=", authority + "");
    }

    private void setupTitleBar() {
        ActionBar bar = new ActionBar(this);
        bar.setTitle(getString(R.string.select_authorization_mode));
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        bar.setCancelButton(getString(R.string.back), cancelListener);
        // The save button is blanked with no listener, because each mode is applied by clicking
        // its row.
        bar.setSaveButton("", null);
    }

    private void setupModeViews() {
        setupPopup();
        someoneOption = (RelativeLayout) findViewById(R.id.rl_someone);
        selfOption = (RelativeLayout) findViewById(R.id.rl_self);
        everyoneOption = (RelativeLayout) findViewById(R.id.rl_everyone);
        everyoneOption.setOnClickListener(modeClickListener);
        selfOption.setOnClickListener(modeClickListener);
        someoneOption.setOnClickListener(modeClickListener);

        ImageView selfTip = (ImageView) findViewById(R.id.img_self);
        ImageView everyoneTip = (ImageView) findViewById(R.id.img_everyone);
        ImageView someoneTip = (ImageView) findViewById(R.id.img_someone);

        // All three markers are hidden first, then only the one matching the incoming authority is
        // shown; an unknown value leaves all of them hidden.
        selfTip.setVisibility(View.GONE);
        someoneTip.setVisibility(View.GONE);
        everyoneTip.setVisibility(View.GONE);
        switch (authority) {
            case 0: // 所有人
                everyoneTip.setVisibility(View.VISIBLE);
                break;
            case 1: // 仅自己
                selfTip.setVisibility(View.VISIBLE);
                break;
            case 2: // 指定用户
                someoneTip.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 服务端请求已被授权用户列表
     */
    private void requestAuthorizedUsers() {
        Message msg = resultHandler.obtainMessage();
        msg.what = 102;
        // For example, objectType 3, objectId 12 and deviceId "a1" produce
        // "getForUserByAuthority?type=3&id=12&devId=a1".
        String url = "getForUserByAuthority?type=" + objectType + "&id="
                + objectId + "&devId" + "=" + deviceId;
        sendDatatoServer(url, msg);
    }

    /**
     * 服务端请求修改权限
     */
    private void applyAuthority(final int safeLevel) {
        // The password typed in the dialog is trimmed and URL-encoded into the psw parameter
        // together with the requested safe level.
        AdminAuthorizeDialog authorizeDialog = new AdminAuthorizeDialog(this);
        authorizeDialog.setInputListener(new Callbacks.StringCallback() {

            @Override
            public void onResult(String value) {
                Message msg = resultHandler.obtainMessage();
                msg.what = 101;
                String url = String.format(
                        "applyAuthority?type=%d&id=%d&psw=%s&safe=%d&devId=%s",
                        objectType, objectId, encodeQueryValue(value.trim()), safeLevel, deviceId);
                sendDatatoServer(url, msg);
            }
        }).show();

    }

    /**
     * Encodes a value for a query string, so "a b&c" becomes "a+b%26c". UTF-8 is always supported
     * by Java, so the exception is rethrown unchecked.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Built once from setupModeViews and reused on every mode-2 click. Setting it focusable and
     * outside-touchable with a background lets a touch outside close it.
     */
    private void setupPopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.dialog_authorized_userlist, null);

        userPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        userPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.authority_popwindow_bg));
        userPopup.setOutsideTouchable(true);
        userPopup.setAnimationStyle(R.style.authorityListDilogStyle);
        userPopup.update();
        userPopup.setTouchable(true);
        userPopup.setFocusable(true);

        userListView = (ListView) popupView.findViewById(R.id.authorized_users);
        View appointView = popupView.findViewById(R.id.appoint_users);
        appointView.setOnClickListener(appointClickListener);

        userAdapter = new UserListAdapter();
        userListView.setAdapter(userAdapter);
    }

    private void showPopup(View anchor) {
        if (!userPopup.isShowing()) {
            userPopup.showAsDropDown(anchor, 0, 0);
        }
    }

    /**
     * A null or empty array leaves the previous list and view untouched. Otherwise the list is
     * cleared and refilled, and users who are not admins do not see entries named "admin". A JSON
     * error is thrown to the handler, which catches it, leaving the list partly filled and the
     * adapter not notified.
     */
    private void parseAuthorizedUsers(JSONArray array) throws JSONException {
        if (array != null && array.length() > 0) {
            authorizedUsers.clear();
            boolean userIsAdmin = AppPreferences.getLastLoginInfo(this).isAdmin();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                Toggle toggle = new Toggle();
                toggle.setId(obj.getInt("ID"));
                toggle.setName(obj.getString("Name"));
                toggle.setDevice(obj.getString("Device"));
                if (!obj.isNull("Uid")){
                    toggle.setUid(obj.getInt("Uid"));
                }

                if (!userIsAdmin) {
                    if (!toggle.getName().equals("admin")) {
                        authorizedUsers.add(toggle);
                    }
                } else {
                    authorizedUsers.add(toggle);
                }
            }
            // Notified once, after the whole array has been read.
            userAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads authorizedUsers directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    class UserListAdapter extends BaseAdapter {

        public UserListAdapter() {

        }

        @Override
        public int getCount() {

            return authorizedUsers.size();
        }

        @Override
        public Object getItem(int pos) {

            return authorizedUsers.get(pos);
        }

        @Override
        public long getItemId(int id) {

            // The list position doubles as the item ID.
            return id;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, which the
            // SuppressLint annotation acknowledges.
            convertView = View.inflate(ObjectAuthorizeActivity.this,
                    R.layout.common_oneitem_listview, null);
            TextView userName = (TextView) convertView
                    .findViewById(R.id.User);
            Toggle user = authorizedUsers.get(pos);
            userName.setText(user.getName());
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(authorizedFinishReceiver);
    }

    /**
     * Returns the mode last chosen, whether it came from a row click or from the intent.
     */
    protected void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("authority", authority);
        setResult(RESULT_OK, data);
        finish();
    }
}
