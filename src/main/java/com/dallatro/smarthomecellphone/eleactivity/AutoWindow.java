/*
 * Drives a motorised window from one screen, where a seek bar sets its position from 0 to 100 and
 * a picture shows it closed, partly open or fully open. On create, the stored "Status" sets the
 * bar and picture, and the bar sends a setPosition command only when a drag ends. Stop and
 * reversal buttons send their own commands, and incoming data for the same node id moves the bar
 * and picture. findView must run before initValue, because initValue writes to the views that
 * findView looks up.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoWindow extends BaseEleActivity {
    private ImageView stateImage;
    private SeekBar positionBar;
    private final int normalImageRes = R.drawable.autowindow_normal;
    private final int openImageRes = R.drawable.autowindow_open;
    private final int fullOpenImageRes = R.drawable.autowindow_fullopen;
    private boolean reversed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_autowindow);
        findView();
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(backLabel, electricName);
        initValue();
    }

    @Override
    public void findView() {
        stateImage = (ImageView) findViewById(R.id.img_on);
        positionBar = (SeekBar) findViewById(R.id.seekBar);
        findViewById(R.id.btn_stop).setOnClickListener(createStopClickListener());
        findViewById(R.id.btnReversal).setOnClickListener(createReversalClickListener());
    }

    @Override
    public void initValue() {
        // Stays 0 if "Status" is missing or not an int, so the bar and picture then show closed.
        int position = 0;
        try {
            controlValue = electricData.getInt("Status");
            position = controlValue;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        positionBar.setProgress(position);
        // The listener is attached after setProgress, so the first value never passes through it,
        // and updateImage is called directly instead.
        positionBar.setOnSeekBarChangeListener(createSeekBarListener());
        updateImage(position);
    }

    private SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = seekBar.getProgress();
                updateImage(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stores the position held before the drag in the shared controlValue.
                controlValue = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sent once on release with the final progress, e.g. 40 gives value=40, rather
                // than on every move.
                sendCommand("setPosition?nid=" + nodeId + "&value=" + seekBar.getProgress()+"&devId="+devId+"\r\n");
            }
        };
    }

    protected View.OnClickListener createStopClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("setStopRun?nid=" + nodeId +"&devId="+devId);
            }
        };
    }

    /**
     * Maps a position to one of three pictures: 0 is closed, exactly 100 is fully open, and
     * anything between, such as 50, is partly open.
     */
    protected void updateImage(int value) {
        if (value == 0) {
            stateImage.setImageResource(normalImageRes);
        } else if (value == 100) {
            stateImage.setImageResource(fullOpenImageRes);
        } else {
            stateImage.setImageResource(openImageRes);
        }
    }

    @Override
    protected void onDataLoaded(JSONObject object) throws JSONException {
        int nid = 0;
        int value = 0;
        try {
            // If parsing fails here, nid stays 0, so the update then only applies when this
            // screen's nodeId is 0.
            nid = object.getInt("nid");
            value = object.getInt("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (nodeId == nid) {
            positionBar.setProgress(value);
            // Called directly as well, because setProgress with the bar's current value does not
            // notify the listener.
            updateImage(value);
        }
    }

    protected View.OnClickListener createReversalClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reversed starts false, so the first tap sends value=1 and later taps alternate
                // between 1 and 0; the flag flips right after the send without checking any reply.
                if (reversed) {
                    sendCommandWithWhat("setReversal?nid="+nodeId+"&value=0&devId="+devId+"\r\n",10001);
                    reversed = false;
                }
                else {
                    sendCommandWithWhat("setReversal?nid="+nodeId+"&value=1&devId="+devId+"\r\n",10001);
                    reversed = true;
                }

            }
        };
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
