/*
 * Shows the door keys returned by WebKeyCaseApi for credentials saved in AppPreferences, and
 * places a SIP call to a key's device when it is tapped. onCreate binds the list to KeyAdapter,
 * registers the key-case listener and then starts the fetch. The listener swaps in the fetched
 * list, and a successful response refreshes the adapter. The adapter always reads the keyList
 * field, so a replaced list is drawn on the next refresh.
 */
package com.dallatro.smarthomecellphone.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.sipphone.sdk.SipCoreManager;
import com.sipphone.sdk.access.KeyInfo;
import com.sipphone.sdk.access.WebKeyCaseApi;
import com.sipphone.sdk.access.WebReponse;

import java.util.ArrayList;
import java.util.List;

public class LockWatchActivity extends BaseActivity {
    /**
     * Reuses the call-history row layout, showing only the device name and hiding the call-time
     * field.
     */
    class KeyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return keyList.size();
        }

        @Override
        public Object getItem(int position) {
            return keyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(LockWatchActivity.this, R.layout.item_sip_call_histroy, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.deviceView = (TextView) convertView.findViewById(R.id.device);
                holder.callTimeView = (TextView) convertView.findViewById(R.id.call_time);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.deviceView.setText(keyList.get(position).getDeviceName());
            holder.callTimeView.setVisibility(View.GONE);
            return convertView;
        }

        class ViewHolder {
            TextView deviceView;
            TextView callTimeView;
        }
    }

    private KeyAdapter adapter;

    /**
     * Starts empty so the list draws nothing until the fetch returns; onKeyCaseFinish replaces the
     * reference rather than filling it.
     */
    List<KeyInfo> keyList = new ArrayList<>();
    private ListView listView;
    private String userName;
    private String uuid;
    private String tenantCode;
    private WebKeyCaseApi keyCaseApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_lock_watch);
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(getString(R.string.back), getString(R.string.acs_monitor));
        listView = (ListView) findViewById(R.id.lsv_video_monitor);
        adapter = new KeyAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeyInfo info = keyList.get(position);
                // The call target is "D" followed by the key's local directory, and the device
                // name is passed as the display name.
                SipCoreManager.getInstance().newOutgoingCall("D" + info.getLocalDirectory(), info.getDeviceName());
            }
        });

        keyCaseApi = new WebKeyCaseApi(this);
        keyCaseApi.setOnKeyCaseListener(new WebKeyCaseApi.onKeyCaseListener() {
            @Override
            public void onPreUnlock() {
            }

            @Override
            public void onPostUnlock(WebReponse response) {

            }

            @Override
            public void onPreKeyCase() {
            }

            @Override
            public void onKeyCaseFinish(List<KeyInfo> keys) {
                // A null result keeps the previous list.
                if (keys != null)
                    keyList = keys;
            }

            @Override
            public void onPostKeyCase(WebReponse response) {
                if (response != null) {
                    int status = response.getStatusCode();
                    // Only an HTTP 200 response redraws the list; on other statuses a newly
                    // assigned list stays unseen until the next refresh.
                    if (status == 200) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Missing preferences default to empty strings and are passed on unchanged to getKeyCase.
        userName = AppPreferences.getString("DevUserName", "");
        uuid = AppPreferences.getString("UUID", "");
        tenantCode = AppPreferences.getString("TenantCode", "");
        Logger.logError("key_case", "mUsername = " + userName + " mUUID = " + uuid + " TenantCode = " + tenantCode);
        // Called after the listener is registered, so the fetch results reach this screen's list.
        keyCaseApi.getKeyCase(tenantCode, uuid, userName);
    }
}
