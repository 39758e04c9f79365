/*
 * Shows a full-screen dialog that lists every user fetched by a "getUserList" request, lets the
 * operator tick or untick users to grant or revoke authority on one item (set by type, id and
 * devId), and sends the result as an "applyAuthority" request. The caller's authorized list is the
 * baseline. onCreate copies it into authorizedUsers, which item clicks then edit, while allUsers
 * holds the rows the adapter draws. Both requests go through sendMessage with a Message taken from
 * this dialog's own handler, and its what code (101 or 103) decides how the JSON reply is treated.
 * Users are matched by id when SysApplication.cameraVersion is below 500, and by uid plus name
 * otherwise.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.UserAuthorizeAdapter;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.model.Toggle;
import com.dallatro.smarthomecellphone.model.UserProfile;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.Callbacks;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseUserAuthorizeDialog extends MessageDialog {
    private int type;
    private Context context;
    private ListView userList;
    private Button submitButton;
    private int id;
    private String currentAccount;
    private String devId;
    /**
     * The adapter holds this same list object, so loadUsers refills it in place and then notifies
     * the adapter rather than assigning a new list.
     */
    private ArrayList<Toggle> allUsers;
    private ArrayList<Toggle> authorizedUsers;
    private UserAuthorizeAdapter adapter;
    /**
     * Baseline that edits are compared against; nothing in this class adds to it or removes from
     * it after construction.
     */
    private ArrayList<Toggle> originalAuthorizedUsers;

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.logInfo("selectedUser", authorizedUsers.size() + "");
            // Nothing is sent while the selection equals the baseline. The admin password prompt
            // appears only when some baseline user is no longer in authorizedUsers; otherwise the
            // request goes out with an empty password.
            if (isAuthorizationChanged()) {
                if (hasNewAuthorizations()) {
                    new AdminAuthorizeDialog(context).setInputListener(new Callbacks.StringCallback() {
                        @Override
                        public void onResult(String pw) {
                            sendAuthorityRequest(pw);
                        }
                    }).show();
                } else {
                    sendAuthorityRequest("");
                }
            }
        }
    };

    /**
     * Builds the applyAuthority query from the current selection and sends it; the message comes
     * from handler with what 103, where status 1 closes the dialog.
     */
    private void sendAuthorityRequest(String password) {
        Logger.logInfo("userSize=", authorizedUsers.size() + "");
        int safeLevel = getSafeLevel();
        JSONArray jsonArray = new JSONArray();
        // Each authorized user becomes {"uid":…,"name":…}; a JSON failure is only logged and keeps
        // whatever entries were already added.
        try {
            for (int i = 0; i < authorizedUsers.size(); i++) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uid", authorizedUsers.get(i).getUid());
                jsonObject.put("name", authorizedUsers.get(i).getName());
                jsonArray.put(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        Message message = handler.obtainMessage();
        message.what = 103;
        String url = "";
        // Only safe level 2 carries the accounts list; levels 0 and 1 send the same query without
        // it. Each string value goes through encodeParam so that characters such as & or = in the
        // password or JSON cannot split the query.
        if (safeLevel == 2) {
            url = String.format("applyAuthority?type=%d&id=%d&psw=%s&safe=%s&accounts=%s&devId=%s", type, id, encodeParam(password), safeLevel, encodeParam(jsonArray.toString()), encodeParam(devId));

        } else {
            url = String.format("applyAuthority?type=%d&id=%d&psw=%s&safe=%s&devId=%s", type, id, encodeParam(password), safeLevel, encodeParam(devId));

        }

        sendMessage(url, message);
    }

    /**
     * Encodes as UTF-8 form data, so a space becomes + and { becomes %7B. String.valueOf turns
     * null into the text "null" before encoding, and the raw text is returned if UTF-8 is reported
     * unsupported.
     */
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // position indexes allUsers directly, because the adapter was built on that list.
            Toggle user = allUsers.get(position);
            if (user.enabled) {
                // A ticked user named "admin" cannot be unticked; the click returns before the
                // submit button is enabled.
                if ("admin".equals(user.getName())) {
                    ToastUtil.showLong(context, context.getString(R.string.cannot_cancel_authorityofadmin));
                    return;
                }
                user.setEnabled(false);
                removeAuthorizedUser((UserProfile) user);
            } else {
                user.setEnabled(true);
                // Ticking appends the Toggle object itself, without checking whether an equal
                // entry is already present.
                authorizedUsers.add(user);
            }
            Logger.logInfo("itemClick=", "pos=" + position + "/user-" + user.getName() + "isMaster:" + user.enabled + "/authorizedUsers.size=" + authorizedUsers.size());
            // Any accepted click enables submit, even one that restores the baseline; onClick then
            // finds no change and sends nothing.
            submitButton.setClickable(true);

            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Removes only the first entry that matches by id (cameraVersion below 500) or by uid and
     * name; the break also stops the index loop right after the list shrinks.
     */
    private void removeAuthorizedUser(UserProfile user) {
        for (int i = 0; i < authorizedUsers.size(); i++) {
            Toggle authorized = authorizedUsers.get(i);
            if (SysApplication.cameraVersion < 500) {
                if (authorized.getId() == user.getId()) {
                    authorizedUsers.remove(authorized);
                    break;
                }
            } else {
                Logger.logInfo("选择匹配=", authorized.getName() + "/uid=" + authorized.getUid() + "---" + user.getName()
                        + "/uid=" + user.getUid() + "----equals:" + (authorized.getName().equals(user.getName())));

                if (authorized.getUid() == user.getUid() && authorized.getName().equals(user.getName())) {
                    Logger.logInfo("取消权限==", authorized.toString() + "/user=" + user.getName());
                    authorizedUsers.remove(authorized);
                    break;

                }
            }
        }
    }

    /**
     * Uses the same matching rule as removeAuthorizedUser to check whether a baseline user is
     * still in the edited list.
     */
    private boolean containsUser(Toggle user) {
        boolean flag = false;
        for (int i = 0; i < authorizedUsers.size(); i++) {
            Toggle authorized = authorizedUsers.get(i);
            if (SysApplication.cameraVersion < 500) {

                if (authorized.getId() == user.getId()) {
                    flag = true;
                    break;
                }
            } else {
                if (authorized.getUid() == user.getUid() && authorized.getName().equals(user.getName())) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Same test as containsUser with the two sides of each comparison swapped, plus a log line;
     * getSafeLevel runs it for every listed user.
     */
    private boolean isUserAuthorized(Toggle user) {
        boolean flag = false;
        for (int i = 0; i < authorizedUsers.size(); i++) {
            Toggle authorized = authorizedUsers.get(i);
            if (SysApplication.cameraVersion < 500) {

                if (user.getId() == authorized.getId()) {
                    flag = true;
                    break;
                }
            } else {
                if (user.getUid() == authorized.getUid() && user.getName().equals(authorized.getName())) {
                    flag = true;
                    break;

                }
            }
        }
        Logger.logInfo("isListUserAuthorized", user.getName() + ":" + flag);
        return flag;
    }

    /**
     * Different sizes count as changed. With equal sizes, it is changed only if some baseline user
     * is missing: baseline [A,B] against [A,C] gives true, against [B,A] gives false.
     */
    private boolean isAuthorizationChanged() {
        boolean flag = false;
        Logger.logInfo("isChanged--", originalAuthorizedUsers.size() + "/" + authorizedUsers.size());
        if (authorizedUsers.size() == originalAuthorizedUsers.size()) {


            for (int i = 0; i < originalAuthorizedUsers.size(); i++) {
                Toggle user = originalAuthorizedUsers.get(i);
                if (!containsUser(user)) {
                    flag = true;
                    break;
                }
            }
        } else {
            flag = true;
        }


        return flag;
    }

    /**
     * True when at least one baseline user is missing from authorizedUsers, so it detects
     * revocations; additions alone leave it false.
     */
    private boolean hasNewAuthorizations() {
        boolean flag = false;
        for (int i = 0; i < originalAuthorizedUsers.size(); i++) {
            Toggle user = originalAuthorizedUsers.get(i);
            if (!containsUser(user)) {
                flag = true;
                break;
            }


        }
        return flag;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If obj is not JSON, the exception is logged and status stays 0 with a null message,
            // so each case takes its failure path.
            JSONObject jsonObject = null;
            int status = 0;
            String message = null;
            try {
                jsonObject = new JSONObject(msg.obj.toString());
                status = jsonObject.getInt("status");
                if (!jsonObject.isNull("msg")) {
                    message = jsonObject.getString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (msg.what) {
                // Reply to applyAuthority: on success the dialog closes and a
                // "com.galnobex.finishAuthorized" broadcast goes out.
                case 103:
                    ToastUtil.showLong(context, message);
                    if (status == 1) {
                        dismiss();
                        context.sendBroadcast(new Intent("com.galnobex.finishAuthorized"));
                    }
                    break;
                // Only a failure status shows a toast; a success is silent.
                case 102:
                    if (status != 1) {
                        try {
                            ToastUtil.showLong(context, message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                // Reply to the getUserList request sent from onCreate; status 1 with a data array
                // fills the list.
                case 101:
                    if (status == 1) {
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            loadUsers(jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.showLong(context, message);
                    }
                    break;
            }
        }
    };

    /**
     * A null or empty array keeps the previous rows. A missing required key throws out of the loop
     * to the handler, so rows read before it stay in allUsers without an adapter refresh.
     */
    private void loadUsers(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null || jsonArray.length() <= 0) {
            return;
        }
        allUsers.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject userJson = jsonArray.getJSONObject(i);
            Toggle user = new Toggle();
            user.setName(userJson.getString("Name"));
            user.setAuthority(userJson.getString("Authority"));
            user.setIp(userJson.getString("IP"));
            user.setDevice(userJson.getString("Device"));
            user.setLastLoginIp(userJson.getString("LastLoginIP"));
            user.setLastLoginDevice(userJson.getString("LastLoginDevice"));
            user.setLock(userJson.getInt("Lock"));
            user.setId(userJson.getInt("ID"));

            // Here the tick state is decided by name alone, while later edits match by id or by
            // uid plus name.
            if (hasAuthorizedName(user)) {
                user.setEnabled(true);
            } else {
                user.setEnabled(false);
            }
            // Uid is optional in the reply; without it the Toggle keeps its default uid.
            if (!userJson.isNull("Uid")) {
                user.setUid(userJson.getInt("Uid"));
            }
            allUsers.add(user);
        }
        Logger.logInfo("setData=", allUsers.size() + "");
        adapter.notifyDataSetChanged();
    }

    /**
     * Scans the whole list without stopping early and returns true if any authorized entry has the
     * same name.
     */
    private boolean hasAuthorizedName(Toggle user) {
        boolean hasAuthorizedName = false;
        for (int i = 0; i < authorizedUsers.size(); i++) {
            if (authorizedUsers.get(i).getName().equals(user.getName())) {
                hasAuthorizedName = true;
            }
        }
        return hasAuthorizedName;
    }

    /**
     * Outside login model only users whose kind ("Device") is "WebService" are kept, and the field
     * is never null afterwards. In login model the caller's list object itself is held.
     */
    public ChooseUserAuthorizeDialog(Context context, int type, int id, ArrayList<Toggle> originalAuthorizedUsers, String devId) {
        super(context, R.style.Theme_Light_Dialog);
        this.context = context;
        this.type = type;
        this.id = id;
        this.devId = devId;
        if (!AppPreferences.getLastLoginInfo(context).isLoginModel()) {
            // Only users of type "WebService" are kept in this mode
            for (int i = 0; i < originalAuthorizedUsers.size(); i++) {

                if (originalAuthorizedUsers.get(i).getDevice().equals("WebService")) {
                    if (this.originalAuthorizedUsers == null) {
                        this.originalAuthorizedUsers = new ArrayList<Toggle>();

                    }
                    this.originalAuthorizedUsers.add(originalAuthorizedUsers.get(i));
                }
            }
            if (this.originalAuthorizedUsers == null) {
                this.originalAuthorizedUsers = new ArrayList<Toggle>();
            }
        } else {
            this.originalAuthorizedUsers = originalAuthorizedUsers;
        }
        // Bottom gravity, match-parent width and height and zero decor padding make the dialog
        // fill the screen, with dialogStyle animations.
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogStyle);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        // Logs the size of the parameter list, not of the filtered field.
        Logger.logInfo("originalAuthorizedUsers:", originalAuthorizedUsers.size() + "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chooseuser_authorize);

        findViewById(R.id.relayout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        currentAccount = AppPreferences.getLastLoginInfo(context).getAccount();
        allUsers = new ArrayList<Toggle>();
        // A copy of the baseline, so item clicks never change originalAuthorizedUsers. It must be
        // filled before the getUserList reply arrives, because loadUsers sets each tick from it.
        authorizedUsers = new ArrayList<Toggle>();
        authorizedUsers.addAll(originalAuthorizedUsers);
        Logger.logInfo("originalAuthorizedUser", currentAccount + "/" + originalAuthorizedUsers.size() + "/" + authorizedUsers.size());
        submitButton = (Button) findViewById(R.id.submit);
        userList = (ListView) findViewById(R.id.userList);
        adapter = new UserAuthorizeAdapter(context, allUsers);
        userList.setAdapter(adapter);
        userList.setOnItemClickListener(itemClickListener);
        submitButton.setOnClickListener(submitClickListener);
        // Submit stays inert until an item click changes the selection.
        submitButton.setClickable(false);
        Message message = handler.obtainMessage();
        message.what = 101;
        // Fetches all users; the reply is handled under what 101 and fills allUsers.
        sendMessage("getUserList", message);
    }

    /**
     * Returns 0 when every listed user is authorized, which includes an empty allUsers. Otherwise
     * it returns 1 if exactly one user stays authorized and either the logged-in account is admin
     * or that user is the logged-in account, and 2 in all other cases. Example: three users,
     * logged in as A, only A ticked gives 1; A and B ticked gives 2.
     */
    private int getSafeLevel() {
        FloorInfo floorInfo = AppPreferences.getLastLoginInfo(context);


        int safeFlag = 0;
        for (int i = 0; i < allUsers.size(); i++) {

            if (!isUserAuthorized(allUsers.get(i))) {
                safeFlag = 2;
            }

        }
        if (safeFlag != 0) {

            if ((floorInfo.getAccount().equals("admin") && authorizedUsers.size() == 1) || (authorizedUsers.size() == 1 && authorizedUsers.get(0).getName().equals(floorInfo.getAccount()))) {
                safeFlag = 1;
            } else {

                safeFlag = 2;
            }
        }
        Logger.logInfo("checkAuthoritySafe:", "allUser:" + allUsers.size() + "/authorized:" + authorizedUsers.size() + "/flag=" + safeFlag + "/curAccount=" + floorInfo.getAccount());
        return safeFlag;
    }

}
