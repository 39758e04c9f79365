/*
 * Control screen for a node that holds a position from 0 to 100. The seek bar shows the value live
 * while dragging and sends setPosition when released. The stop button sends setStopRun, and the
 * reversal button alternates setReversal between 1 and 0. The starting position comes from the
 * "Status" field of electricData, and later values pushed to onDataLoaded move the bar and label
 * only when their nid matches this node.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Lockgate extends BaseEleActivity {

    private SeekBar progressBar;
    private TextView valueText;
    /**
     * Starts false and is kept only on this screen, so the first press always sends value=1
     * whatever state the device is in.
     */
    private boolean reversed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_lockgate);
        findView();
        HeaderBar headerBar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
        headerBar.setTexts(backLabel, electricName);
        initValue();
    }

    @Override
    public void findView() {
        progressBar = findViewById(R.id.seekBar);
        valueText = findViewById(R.id.topbar);
        findViewById(R.id.btn_stop).setOnClickListener(createStopListener());
        findViewById(R.id.btnReversal).setOnClickListener(createReversalListener());
    }

    @Override
    public void initValue() {
        // If "Status" is missing or unreadable, the bar starts at 0 and the label keeps its layout
        // text.
        int progress = 0;
        try {
            progress = electricData.getInt("Status");
            controlValue = progress;
            valueText.setText(progress + "%");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        progressBar.setProgress(progress);
        progressBar.setOnSeekBarChangeListener(createProgressListener());
    }

    private SeekBar.OnSeekBarChangeListener createProgressListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // The command is sent only when the finger lifts, so a drag sends a single
                // position rather than every step.
                sendCommand("setPosition?nid=" + nodeId + "&value=" + seekBar.getProgress() + "&devId=" + devId + "\r\n");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Keeps the position from before the drag in controlValue.
                controlValue = progressBar.getProgress();
            }

            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Updates only the label while dragging.
                final int value = seekBar.getProgress();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        valueText.setText(value + "%");
                    }
                });


            }
        };
    }

    protected View.OnClickListener createStopListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                sendCommand("setStopRun?nid=" + nodeId+ "&devId=" + devId);
            }
        };
    }

    protected View.OnClickListener createReversalListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // The flag flips right after sending, whatever the reply, and both directions use
                // what code 10001.
                if (reversed) {
                    sendCommandWithWhat("setReversal?nid=" + nodeId + "&value=0&devId=" + devId + "\r\n",
                            10001);
                    reversed = false;
                } else {
                    sendCommandWithWhat("setReversal?nid=" + nodeId + "&value=1&devId=" + devId + "\r\n",
                            10001);
                    reversed = true;
                }
            }
        };

    }

    @Override
    protected void onDataLoaded(JSONObject data) throws JSONException {
        Log.i("电闸门:", data.toString());
        // If nid or value cannot be read, each defaults to 0, and a nid of 0 only matches a node
        // whose id is 0.
        int nid = 0;
        int value = 0;
        try {
            nid = data.getInt("nid");
            value = data.getInt("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Values above 100 are shown as full
        if (value > 100) {
            value = 100;
        }
        // Updates for other nodes are ignored.
        if (nodeId == nid) {
            valueText.setText(value + "%");
            progressBar.setProgress(value);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
