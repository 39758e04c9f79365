/*
 * Shows the host's model, version, home id and device id, and lets the user upload the host's info
 * or its log. initViews requests getHostInfo with what R.string.get_result, and that reply fills
 * the four views from the first element of its data array. The two buttons send feedHostInfo or
 * uploadLog with the button id as the what code, so their replies reach the default branch and
 * only toast the host's message.
 */
package com.dallatro.smarthomecellphone.set;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadHostInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView modelView, versionView, homeIdView, devIdView;
    private Button uploadInfoButton, uploadLogButton;
    /**
     * Each reply first hides the loading dialog. If parsing fails, object and message stay null;
     * the get_result branch then throws and catches, which leaves the views unchanged.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismissDialog();
            JSONObject object = null;
            String message = null;
            try {
                object = new JSONObject(msg.obj.toString());
                object.getInt("status");
                message = object.getString("msg");
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (msg.what) {
                case R.string.get_result:
                    try {
                        // Only the first entry is read; an empty array throws and is caught.
                        JSONArray payloadArray = object.getJSONArray("data");
                        JSONObject des = payloadArray.getJSONObject(0);
                        if (des != null) {
                            modelView.setText(des.getString("model"));
                            versionView.setText(des.getString("version"));
                            homeIdView.setText(des.getString("homeId"));
                            devIdView.setText(des.getString("devId"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    ToastUtil.showLong(UploadHostInfoActivity.this, message);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_uploadinfo);
        initViews();
    }

    private void initViews() {
        HeaderBar headerBar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
        headerBar.setTexts(getString(R.string.back), getString(R.string.host_info));
        modelView = (TextView) findViewById(R.id.tvType);
        versionView = (TextView) findViewById(R.id.tvVersion);
        homeIdView = (TextView) findViewById(R.id.tvHomeid);
        devIdView = (TextView) findViewById(R.id.tvDevid);
        uploadInfoButton = (Button) findViewById(R.id.upload_info);
        uploadLogButton = (Button) findViewById(R.id.upload_log);
        uploadInfoButton.setOnClickListener(this);
        uploadLogButton.setOnClickListener(this);
        Message message = responseHandler.obtainMessage();
        message.what = R.string.get_result;
        sendDatatoServer("getHostInfo", message);
    }

    @Override
    public void onClick(View v) {
        Message message = responseHandler.obtainMessage();
        // The view id doubles as the reply code, so both upload replies reach the handler's
        // default toast branch.
        message.what = v.getId();
        switch (v.getId()) {
            case R.id.upload_info:
                sendDatatoServer("feedHostInfo", message);
                break;
            case R.id.upload_log:
                sendDatatoServer("uploadLog", message);
                break;
            default:
                break;
        }
    }
}
