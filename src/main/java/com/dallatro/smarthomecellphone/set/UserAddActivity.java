/*
 * Adds a new user account or edits an existing one. The kindType extra selects the mode: 1001 adds
 * and is the default, and 1002 edits and also reads a serialized UserProfile under userModel.
 * onCreate prepares the input patterns and views, and in edit mode it fills in the name and role
 * and hides the lock choice. Save validates the input, builds the request path, shows the sending
 * dialog and passes the path to sendDatatoServer with a message tagged 1003 for add or 1004 for
 * edit. The handler dismisses the dialog, shows the reply and closes the screen with RESULT_OK.
 */
package com.dallatro.smarthomecellphone.set;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.model.UserProfile;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.VersionChecker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds 1001 for add or 1002 for edit, as read from the intent; every mode branch below tests
     * this value.
     */
    private int                        kindType;
    private Context                    activityContext;
    private UserProfile                userModel;
    private EditText                   userNameEdit, pwdEdit, aPwdEdit, oldPwdEdit;
    private RadioGroup                 managerGroup, lockGroup;

    private Button                     saveButton;
    private SendDataDialog             sendDialog;
    private Pattern                    pwdPattern;
    private Pattern                    namePattern, editNamePattern;
    private LinearLayout               oldPwdLayout;
    /**
     * Set once in onCreate. When true, the old-password row is shown, editUserV2 is used and the
     * saved login is updated after an edit.
     */
    private boolean                    isVersion3 = false;

    /**
     * Both request kinds report here, told apart by msg.what. status and this.msg are read only
     * after the base handleMessage call.
     */
    private Handler                    handler    = new JsonResponseHandler() {

                                                      @Override
                                                      public void handleMessage( Message msg ) {
                                                          super.handleMessage(msg);
                                                          // The dialog is shown just before each send, so it
                                                          // is dismissed on every reply, including codes this
                                                          // switch ignores.
                                                          sendDialog.dismissDialog();
                                                          switch ( msg.what ) {
                                                          case 1003:
                                                              // 添加
                                                              ToastUtil.showLong(activityContext, this.msg);
                                                              // An add reply closes the screen with RESULT_OK
                                                              // whatever its status. UserManagerActivity reloads
                                                              // its list on RESULT_OK for request 1004.
                                                              setResult(RESULT_OK);
                                                              finish();
                                                              break;
                                                          case 1004:
                                                              // 修改
                                                              ToastUtil.showLong(activityContext, this.msg);
                                                              // A refused edit keeps the screen open and the saved
                                                              // password unchanged.
                                                              if ( status != 1 ) break;
                                                              // On 3.3.0 and later, if the edited account is the
                                                              // one in the remembered last login, that record
                                                              // takes the new trimmed password.
                                                              if ( isVersion3 ) {
                                                                  FloorInfo info = AppPreferences.getLastLoginInfo(activityContext);
                                                                  if ( TextUtils.equals(info.getAccount(), userModel.getName()) ) {
                                                                      info.setPassword(pwdEdit.getText().toString().trim());
                                                                      AppPreferences.saveLastLoginInfo(activityContext, info);
                                                                  }
                                                              }
                                                              setResult(RESULT_OK);
                                                              finish();
                                                              break;
                                                          }
                                                      }

                                                  };

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.dialog_user_edit);
        // The check runs before initViews because initViews reads this flag to decide whether to
        // show the old-password row.
        isVersion3 = VersionChecker.isVersionAtLeast("3.3.0");
        activityContext = this;
        // A missing extra falls back to 1001, so the screen opens in add mode.
        kindType = getIntent().getIntExtra("kindType", 1001);
        sendDialog = new SendDataDialog(activityContext);
        // matches() tests the whole string: names must be 2 to 10 characters from the class and
        // passwords 3 to 10. For example, "ab" with "123" passes, while "a" or "abc-1" fails.
        namePattern = Pattern.compile("[a-z|0-9]{2,10}");
        editNamePattern = Pattern.compile("[a-z|0-9]{2,10}");
        pwdPattern = Pattern.compile("[a-z|0-9]{3,10}");
        // initViews reads kindType and isVersion3, so those must be set first. fillUserData writes
        // into the views, so it must run after initViews.
        initViews();
        if ( kindType == 1002 ) {
            userModel = (UserProfile)getIntent().getSerializableExtra("userModel");

            // Neither edit request carries a lock value, so the lock choice is hidden in edit
            // mode.
            lockGroup.setVisibility(View.GONE);
            findViewById(R.id.tvIsLock).setVisibility(View.GONE);
            fillUserData();
        }
    }

    private void initViews() {
        String addString = getString(R.string.user_set_edit);
        if ( kindType == 1001 ) addString = getString(R.string.user_set_add);
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(getString(R.string.back), addString);

        userNameEdit = (EditText)findViewById(R.id.edUserName);
        pwdEdit = (EditText)findViewById(R.id.edPwd);
        aPwdEdit = (EditText)findViewById(R.id.edAPwd);
        managerGroup = (RadioGroup)findViewById(R.id.rgIsManager);
        lockGroup = (RadioGroup)findViewById(R.id.rgIsLock);
        saveButton = (Button)findViewById(R.id.btnSave);
        saveButton.setOnClickListener(this);

        oldPwdLayout = (LinearLayout)findViewById(R.id.layoutOldPwd);
        oldPwdEdit = (EditText)findViewById(R.id.edOldPwd);

        if ( isVersion3 && kindType == 1002 ) oldPwdLayout.setVisibility(View.VISIBLE);
    }

    private void fillUserData() {
        if ( userModel != null ) {
            userNameEdit.setText(userModel.getName());
            // Authority "0" selects manager and any other string selects normal. With no userModel
            // the form keeps its layout defaults.
            if ( userModel.getAuthority().equals("0") ) {
                RadioButton managerButton = (RadioButton)managerGroup.findViewById(R.id.rbManager);
                managerButton.setChecked(true);
            } else {
                RadioButton normalButton = (RadioButton)managerGroup.findViewById(R.id.rbNormal);
                normalButton.setChecked(true);
            }
        }
    }

    @Override
    public void onClick( View v ) {
        switch ( v.getId() ) {
        case R.id.btnSave:
            // Any kindType other than 1001 takes the edit path.
            if ( kindType == 1001 ) addUser();
            else editUser();
            break;
        }
    }

    /**
     * 邮箱正则
     */
    @SuppressWarnings("finally")
    private boolean isValidEmail( String email ) {
        // Returns false when there is no match. Because the return sits in finally, it also
        // returns false if compiling or matching throws.
        boolean isValid = false;
        String expression = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        CharSequence inputStr = email;
        try {
            Pattern pattern = Pattern.compile(expression);
            Matcher matcher = pattern.matcher(inputStr);
            if ( matcher.matches() ) isValid = true;
        } catch ( Exception e ) {} finally {
            return isValid;
        }
    }

    private void addUser() {
        String userName = userNameEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString().trim();

        if ( namePattern.matcher(userName).matches() && pwdPattern.matcher(pwd).matches() ) {
            // The confirm field is compared untrimmed against the trimmed password. For example,
            // confirming "123 " against "123" shows password_a_text.
            if ( isValidEmail(userName) ) ToastUtil.showShortResource(activityContext, R.string.userm_add_email);
            else if ( !aPwdEdit.getText().toString().equals(pwd) )
                ToastUtil.showShortResource(activityContext, R.string.password_a_text);
            else {
                RadioButton mRadioButton;
                // A checked manager button sends auth=0 and anything else sends 1. A checked lock
                // button sends lock=1, otherwise 0.
                int managerId = managerGroup.getCheckedRadioButtonId();
                boolean isManager = false;
                boolean isLock = false;
                mRadioButton = (RadioButton)managerGroup.findViewById(managerId);
                if ( mRadioButton.getId() == R.id.rbManager ) isManager = true;

                int lockId = lockGroup.getCheckedRadioButtonId();
                mRadioButton = (RadioButton)lockGroup.findViewById(lockId);
                if ( mRadioButton.getId() == R.id.rbLock ) isLock = true;

                Message handlerMsg = handler.obtainMessage();
                handlerMsg.what = 1003;
                // For example, name "ab", password "123", manager and unlocked give
                // addUser?name=ab&psw=123&auth=0&lock=0.
                String url = String.format("addUser?name=%s&psw=%s&auth=%d&lock=%d", userName, pwd,
                        isManager ? 0 : 1, isLock ? 1 : 0);
                // The dialog is shown before sending and the handler dismisses it when the 1003
                // reply arrives.
                sendDialog.showDialog();
                sendDatatoServer(url, handlerMsg);
            }

        } else ToastUtil.showShortResource(activityContext, R.string.NO_USERNAME_USER_EDIT);
    }

    private void editUser() {
        String userName = userNameEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString().trim();
        String oldPwd = oldPwdEdit.getText().toString().trim();
        // Stays 0 when no userModel came with the intent, and that 0 is sent as uid.
        int userId = 0;
        if ( userModel != null ) userId = userModel.getUid();
        if ( editNamePattern.matcher(userName).matches() && pwdPattern.matcher(pwd).matches() ) {
            // On 3.3.0 and later an empty old password is refused before the confirm check.
            if ( isVersion3 && oldPwd.equals("") ) ToastUtil.showShortResource(activityContext, R.string.userm_old_pwd2);
            else if ( !aPwdEdit.getText().toString().equals(pwd) )
                ToastUtil.showShortResource(activityContext, R.string.password_a_text);
            else {
                RadioButton mRadioButton;
                int managerId = managerGroup.getCheckedRadioButtonId();
                boolean isManager = false;
                mRadioButton = (RadioButton)managerGroup.findViewById(managerId);
                if ( mRadioButton.getId() == R.id.rbManager ) isManager = true;

                Message handlerMsg = handler.obtainMessage();
                handlerMsg.what = 1004;
                String params = "";
                // For example, editing "ab" from old "111" to "123" as a normal user with uid 5
                // gives editUserV2?Name=ab&Opsw=111&Npsw=123&Auth=1&uid=5. Older versions send
                // only name, psw and auth.
                if ( isVersion3 ) params = String.format(
                        "editUserV2?Name=%s&Opsw=%s&Npsw=%s&Auth=%d&uid=%d", userName, oldPwd, pwd, isManager ? 0 : 1,
                        userId);
                else params = String.format("editUser?name=%s&psw=%s&auth=%d", userName, pwd, isManager ? 0 : 1);

                sendDialog.showDialog();
                sendDatatoServer(params, handlerMsg);
            }

        } else ToastUtil.showShortResource(activityContext, R.string.NO_USERNAME_USER_EDIT);
    }

}
