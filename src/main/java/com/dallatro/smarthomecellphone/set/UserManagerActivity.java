/*
 * Lists the server's user accounts and refreshes that list after changes. onCreate asks the server
 * for getUserList with message code 1001, and the handler parses the reply's data array into
 * userList, which backs the adapter. A long press opens UserOpDialog for that user and reloads the
 * list when the dialog reports an operation done. The add button opens UserAddActivity for result.
 * The list is also reloaded on a RESULT_OK return for request 1004 or 1002, and when the UserList
 * cache is refreshed.
 */
package com.dallatro.smarthomecellphone.set;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.UserListAdapter;
import com.dallatro.smarthomecellphone.dialog.UserOpDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.UserProfile;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManagerActivity extends BaseActivity {

    private ListView             userListView;
    /**
     * This same list object is handed to the adapter, so it is cleared and refilled in place and
     * then the adapter is notified.
     */
    private ArrayList<UserProfile> userList;
    private UserListAdapter      userAdapter;
    private UserOpDialog         userOptionsDialog;

    private UserManagerActivity      activity;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_user_manager);
        userList = new ArrayList<UserProfile>();
        activity = this;
        initViews();
        // initViews must come first so the adapter exists before a reply can call
        // notifyDataSetChanged.
        loadUserList();
    };

    private void initViews() {
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(getString(R.string.back), getString(R.string.user_set));
        userListView = (ListView)findViewById(R.id.lvUser);
        userAdapter = new UserListAdapter(activity, userList);
        userListView.setAdapter(userAdapter);
        userListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id ) {
                // position indexes userList directly because the adapter was built on that same
                // list.
                UserProfile user = userList.get(position);
                userOptionsDialog = new UserOpDialog(activity);
                userOptionsDialog.setUser(user);
                userOptionsDialog.setListener(new UserOpDialog.OnUserOpListener() {

                    @Override
                    public void onOperationDone() {
                        loadUserList();
                    }

                });
                userOptionsDialog.show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        Button functionButton = (Button)findViewById(R.id.btn_function);
        functionButton.setText(R.string.add);
        // When SysApplication.index is 2 the add button is hidden but still takes layout space. A
        // click only acts when index is 1.
        if ( SysApplication.index == 2 ) {
            functionButton.setVisibility(View.INVISIBLE);
        } else {
            functionButton.setVisibility(View.VISIBLE);
        }
        functionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                if ( SysApplication.index == 1 ) {
                    Intent intent = new Intent(activity, UserAddActivity.class);
                    intent.putExtra("kindType", 1001);
                    // The result returns under request code 1004, which onActivityResult uses to
                    // reload.
                    startActivityForResult(intent, 1004);
                }
            }
        });

    }

    private void loadUserList() {
        Message handlerMsg = handler.obtainMessage();
        // Tagged 1001 so the handler treats the reply as a user list.
        handlerMsg.what = 1001;
        this.sendDatatoServer("getUserList", handlerMsg);
    }

    private void parseUserList( JSONArray jsonArray ) throws JSONException {
        // A null or empty array leaves the current list and display untouched.
        if ( jsonArray != null ) if ( jsonArray.length() > 0 ) {
            userList.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject userJson = jsonArray.getJSONObject(i);
                UserProfile user = new UserProfile();
                user.setName(userJson.getString("Name"));
                user.setAuthority(userJson.getString("Authority"));
                user.setIp(userJson.getString("IP"));
                user.setDevice(userJson.getString("Device"));
                user.setLastLoginIp(userJson.getString("LastLoginIP"));
                user.setLastLoginDevice(userJson.getString("LastLoginDevice"));
                user.setLock(userJson.getInt("Lock"));
                // Uid is optional: when it is absent or null, setUid is not called.
                if ( !userJson.isNull("Uid") ) user.setUid(userJson.getInt("Uid"));
                // A missing required key throws JSONException out of the loop after the list was
                // cleared, and the adapter is not notified. The handler catches and prints it.
                userList.add(user);
            }
            userAdapter.notifyDataSetChanged();
        }

    }

    private Handler handler = new JsonResponseHandler() {

        @Override
        public void handleMessage( Message msg ) {
            super.handleMessage(msg);
            loadingDialog.dismissDialog();
            switch ( msg.what ) {
            case 1001:
                // On status 1 the data array is parsed. Any other status shows the server message
                // instead.
                if ( status == 1 ) try {
                    parseUserList(json.getJSONArray("data"));
                } catch ( JSONException e ) {
                    e.printStackTrace();
                }
                else ToastUtil.showLong(activity, this.msg);
                break;
            }
        }

    };

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1004 and 1002 with RESULT_OK both trigger a reload, and any open loading
        // dialog is dismissed first.
        if ( (requestCode == 1004 || requestCode == 1002) && resultCode == RESULT_OK ) {
            if ( loadingDialog != null ) loadingDialog.dismissDialog();
            loadUserList();
        }
    }

    @Override
    public void refreshCacheData( String cacheId ) {
        super.refreshCacheData(cacheId);
        // Only the UserList cache id triggers a reload here.
        if ( "UserList".equals(cacheId) ) {
            loadUserList();
            return;
        }
    }

}
