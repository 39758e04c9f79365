/*
 * Shows readings from an air sensor. onCreate posts message 1 to its own handler, which sends
 * pm25Get for the node and device with a reply message of R.string.get_result. The reply handler
 * reads the inherited status, json and msg fields after calling super.handleMessage. On status 212
 * it writes each entry of the data array to one of three text views by type. The header button
 * opens AirdetectorSet with the node and device ids.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.airdetector.AirdetectorSet;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class Airdetector extends BaseEleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_airdetector);
        findView();
        HeaderBar headerBar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
        headerBar.setTexts(backLabel, electricName);
        // Posting rather than calling requestPm25Data directly lets the request run from the
        // looper after onCreate returns, so initValue has already zeroed the views.
        messageHandler.sendEmptyMessage(1);
        initValue();
    }

    @Override
    public void findView() {
        super.findView();
        Button buttonFunction = (Button) findViewById(R.id.btn_function);
        // The shared function button in the layout is turned into the settings entry for this
        // screen.
        buttonFunction.setText(getResources().getString(R.string.airdetector_set));
        buttonFunction.setVisibility(View.VISIBLE);
        buttonFunction.setOnClickListener(createSettingsListener());
    }

    private View.OnClickListener createSettingsListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Airdetector.this, AirdetectorSet.class);
                intent.putExtra("nodeID", nodeId);
                intent.putExtra("devId",devId);
                // Request code 1; no onActivityResult override is shown here.
                startActivityForResult(intent, 1);
            }
        };
    }

    @Override
    public void initValue() {
        super.initValue();
        ((TextView) findViewById(R.id.airdetor_temperature)).setText("0");
        ((TextView) findViewById(R.id.airdetor_hum)).setText("0 %RH");
        ((TextView) findViewById(R.id.airdetor_pm)).setText("0 ug/m3");
    }

    /**
     * Type 1 is temperature, 2 humidity and 3 PM value; any other type is ignored.
     */
    private void showAirValue(int type, String value) {
        switch (type) {
            case 1:
                ((TextView) findViewById(R.id.airdetor_temperature)).setText(value);
                break;
            case 2:
                ((TextView) findViewById(R.id.airdetor_hum)).setText(value + " %RH");
                break;
            case 3:
                ((TextView) findViewById(R.id.airdetor_pm)).setText(value + " ug/m3");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private Handler messageHandler = new JsonResponseHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    requestPm25Data();
                    break;
                case R.string.get_result:
                    // Queues message 110 so the loading dialog closes after this reply whatever
                    // its status.
                    messageHandler.sendEmptyMessage(110);
                    // Only status 212 counts as success here; any other status shows the server's
                    // message as a long toast.
                    if (status == 212) {
                        try {
                            JSONArray array = json.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                // Example: an entry {"type":2,"value":"45"} displays "45 %RH". A
                                // JSONException stops the loop, and entries already shown are
                                // kept.
                                showAirValue(array.getJSONObject(i).getInt("type"),
                                        array.getJSONObject(i).getString("value"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.showLong(Airdetector.this, this.msg);
                    }
                    break;
                case 110:
                    // The dialog is null-checked because it may never have been created.
                    if (loadingDialog != null) {
                        loadingDialog.dismissDialog();
                    }

                    break;

                default:
                    break;
            }
        }

        ;
    };

    private void requestPm25Data() {
        Message message = messageHandler.obtainMessage();
        message.what = R.string.get_result;
        sendDatatoServer("pm25Get?" + "nid=" + nodeId + "&devId=" + devId, message);
    }
}
