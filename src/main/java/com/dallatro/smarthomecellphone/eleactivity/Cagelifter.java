/*
 * Controls a lifting cage through open, close, stop and reversal buttons, with a picture shown
 * whenever the position is above 0. The position lives in a hidden seek bar. The open and close
 * buttons set it to 100 or 0 after calling the base class's sendOn or sendOff, and incoming data
 * for this node sets it to the reported value. The bar's listener calls updateImage on every
 * progress change, so these writes also update the picture. initValue must run after onCreate has
 * looked up the bar.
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

public class Cagelifter extends BaseEleActivity {
    private ImageView stateImage;
    private SeekBar positionBar;
    private boolean reversed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_cagelifter);
        findViewById(R.id.btn_stop).setOnClickListener(createStopClickListener());
        // The down button is wired to the open listener and the up button to the close listener.
        findViewById(R.id.btn_down).setOnClickListener(createOpenClickListener());
        findViewById(R.id.btn_up).setOnClickListener(createCloseClickListener());
        findViewById(R.id.btnReversal).setOnClickListener(createReversalClickListener());
        stateImage = (ImageView) findViewById(R.id.img_cagelifter);
        // Stays hidden until a position above 0 is known.
        stateImage.setVisibility(View.INVISIBLE);
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(backLabel, electricName);
        positionBar = (SeekBar) findViewById(R.id.seekBar);
        initValue();
    }

    @Override
    public void initValue() {
        int position = 0;
        try {
            // If "Status" is missing or not an int, position stays 0 and the picture stays hidden.
            position = electricData.getInt("Status");
            controlValue = position;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        positionBar.setProgress(position);
        // Hidden, but it is still the holder of the current position that the buttons read.
        positionBar.setVisibility(View.GONE);
        positionBar.setOnSeekBarChangeListener(createSeekBarListener());
        updateImage(position);
    }

    protected void updateImage(int value) {
        // Any positive value shows the picture, e.g. 30 or 100; 0 or less hides it.
        if (value > 0) {
            stateImage.setVisibility(View.VISIBLE);
        } else {
            stateImage.setVisibility(View.INVISIBLE);
        }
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
                controlValue = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sent once when a drag ends, carrying the bar's final progress.
                sendCommand("setPosition?nid=" + nodeId + "&value=" + seekBar.getProgress() + "&devId=" + devId+"\r\n");
            }
        };
    }

    protected View.OnClickListener createCloseClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the position held before the command in the shared controlValue, then
                // moves the bar to 0.
                controlValue = positionBar.getProgress();
                sendOff();
                positionBar.setProgress(0);
                stateImage.setVisibility(View.INVISIBLE);
            }
        };
    }

    protected View.OnClickListener createOpenClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same pattern as close, but moves the bar to 100 and shows the
                // picture.
                controlValue = positionBar.getProgress();
                sendOn();
                positionBar.setProgress(100);
                stateImage.setVisibility(View.VISIBLE);
            }
        };
    }

    protected View.OnClickListener createStopClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("setStopRun?nid=" + nodeId + "&devId=" + devId);
            }
        };
    }

    protected View.OnClickListener createReversalClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reversed starts false, so the first tap sends value=1; the flag flips after each
                // send without checking a reply, and 10001 is passed as given.
                if (reversed) {
                    sendCommandWithWhat("setReversal?nid=" + nodeId + "&value=0&devId=" + devId+"\r\n",10001);
                    reversed = false;
                }
                else {
                    sendCommandWithWhat("setReversal?nid=" + nodeId + "&value=1&devId=" + devId+"\r\n",10001);
                    reversed = true;
                }

            }
        };
    }

    @Override
    protected void onDataLoaded(JSONObject object) throws JSONException {
        int nid = 0;
        int value = 0;
        try {
            nid = object.getInt("nid");
            value = object.getInt("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Caps high readings, e.g. 150 becomes 100; lower values pass through, and setProgress
        // holds them within the bar's range.
        if (value > 100){
            value = 100;
        }
        // If parsing failed, nid stays 0, so the update only applies when nodeId is 0.
        if (nodeId == nid) {
            positionBar.setProgress(value);
            updateImage(value);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
