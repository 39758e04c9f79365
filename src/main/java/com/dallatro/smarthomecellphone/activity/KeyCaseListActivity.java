/*
 * Shows the user's smart-lock keys one at a time and opens the door for the selected key. onCreate
 * wires the views and registers a listener on a WebKeyCaseApi. It then reads the user name, UUID
 * and tenant code from AppPreferences and asks the API for the key list. The listener stores that
 * list in keyInfos and, after a successful reply, shows the first key's device name. The left and
 * right buttons move keyIndex through the list, and the unlock button sends an open-door request
 * for the key at keyIndex, whose result is written to the state text.
 */
package com.dallatro.smarthomecellphone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.sipphone.sdk.access.KeyInfo;
import com.sipphone.sdk.access.WebKeyCaseApi;
import com.sipphone.sdk.access.WebReponse;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * 智能锁相关操作
 */
public class KeyCaseListActivity extends BaseActivity {

    /**
     * Key list from the last getKeyCase reply. It stays null until onKeyCaseFinish delivers a
     * non-null list, so every reader checks it first.
     */
    private List<KeyInfo> keyInfos;

    private RelativeLayout leftButton, rightButton;
    private TextView keyNameText, unlockButton, unlockStateText;
    /**
     * Position of the key shown in keyNameText. It starts at 0 and the navigation listener keeps
     * it within 0..size-1.
     */
    private int keyIndex;

    private WebKeyCaseApi keyCaseApi;
    private String userName, uuid, tenantCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_key_case);
        HeaderBar headerBar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
        headerBar.setTexts(getResources().getString(R.string.back), getString(R.string.acs_openDoor));

        leftButton = (RelativeLayout) findViewById(R.id.btn_left);
        rightButton = (RelativeLayout) findViewById(R.id.btn_right);
        keyNameText = (TextView) findViewById(R.id.key_name);
        unlockButton = (TextView) findViewById(R.id.btn_unlock);
        unlockStateText = (TextView) findViewById(R.id.state_unlock);

        leftButton.setOnClickListener(navClickListener);
        rightButton.setOnClickListener(navClickListener);
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logInfo("unlock", keyInfos + "/" + keyIndex);
                // Ignores clicks before the list arrives or when keyIndex is past the end. The
                // listener can only fire after onCreate has assigned keyCaseApi.
                if (keyInfos != null && keyIndex <= keyInfos.size() - 1) {
                    System.out.println("open door");
                    keyCaseApi.openDoor(tenantCode, uuid, userName, keyInfos.get(keyIndex).getLocalDirectory());
                }
            }
        });

        keyCaseApi = new WebKeyCaseApi(this);
        keyCaseApi.setOnKeyCaseListener(new WebKeyCaseApi.onKeyCaseListener() {
            @Override
            public void onPreKeyCase() {

            }

            @Override
            public void onKeyCaseFinish(List<KeyInfo> info) {
                // A null result leaves any earlier list in place.
                if (info != null) {
                    keyInfos = info;
                }
            }

            @Override
            public void onPostKeyCase(WebReponse webReponse) {
                // Only an HTTP 200 reply updates the name, and only when the stored list has at
                // least one key. keyIndex is not reset here, so the shown name is always the first
                // key's.
                if (webReponse != null && webReponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    if (keyInfos != null && keyInfos.size() > 0) {
                        keyNameText.setText(keyInfos.get(0).getDeviceName());
                    }
                } else {
                    Logger.logInfo("keycase", "获取钥匙包失败");
                }
            }

            @Override
            public void onPreUnlock() {

            }

            @Override
            public void onPostUnlock(WebReponse webReponse) {
                if (webReponse != null && webReponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    unlockStateText.setText(R.string.acs_unlocking_success);
                } else {
                    unlockStateText.setText(R.string.acs_unlocking_failure);
                }
            }
        });

        // Missing preferences default to empty strings, which are passed to getKeyCase and
        // openDoor as they are.
        userName = AppPreferences.getString("DevUserName", "");
        uuid = AppPreferences.getString("UUID", "");
        tenantCode = AppPreferences.getString("TenantCode", "");
        Logger.logError("key_case", "mUsername = " + userName + " mUUID = " +
                uuid + " TenantCode = " + tenantCode);
        keyCaseApi.getKeyCase(tenantCode, uuid, userName);
    }

    private View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Object tag = view.getTag();
            // Any tag other than "left" is treated as the right button.
            int index = tag.equals("left") ? 0 : 1;

            switch (index) {
                case 0:
                    if (keyInfos != null && keyInfos.size() > 0) {
                        int step = -1;
                        // Example with three keys: at index 1 a left press shows index 0; at index
                        // 0 it stays at 0 and rewrites the same name.
                        if (keyIndex > 0) {
                            keyIndex += step;
                        } else {
                            keyIndex = 0;
                        }
                        keyNameText.setText(keyInfos.get(keyIndex).getDeviceName());
                    }
                    break;
                case 1:
                    if (keyInfos != null && keyInfos.size() > 0) {
                        // Example with three keys: at index 2 a right press does nothing, and at
                        // index 1 it moves to 2.
                        if (keyIndex < keyInfos.size() - 1) {
                            keyIndex++;
                            keyNameText.setText(keyInfos.get(keyIndex).getDeviceName());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
