/*
 * Controls a motorised window with on and off buttons instead of a position bar. The seek bar is
 * hidden, and the down and up buttons are relabelled off and on and call the base class's sendOff
 * and sendOn. Each tap swaps the picture at once to closed or partly open. Stop and reversal send
 * the same commands as the slider screen, and data for this node still sets the hidden bar and
 * picks the picture by position.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoWindow1g extends BaseEleActivity {
    private ImageView stateImage;
    private SeekBar positionBar;
    private final int normalImageRes = R.drawable.autowindow_normal;
    private final int openImageRes = R.drawable.autowindow_open;
    private final int fullOpenImageRes = R.drawable.autowindow_fullopen;
    private boolean reversed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_autowindow1g);
        findView();
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(backLabel, electricName);
        initValue();
    }

    @Override
    public void findView() {
        stateImage = (ImageView) findViewById(R.id.img_on);
        positionBar = (SeekBar) findViewById(R.id.seekBar);
        // Hidden, yet onDataLoaded still writes its progress, so the lookup above is still needed.
        positionBar.setVisibility(View.GONE);
        findViewById(R.id.btn_stop).setOnClickListener(createStopClickListener());
        findViewById(R.id.btnReversal).setOnClickListener(createReversalClickListener());
        Button button = (Button) findViewById(R.id.btn_down);
        // The layout's down button becomes the off control and its up button the on control.
        button.setText(R.string.ele_off);
        button.setOnClickListener(createDownClickListener());
        button = (Button) findViewById(R.id.btn_up);
        button.setText(R.string.ele_on);
        button.setOnClickListener(createUpClickListener());
    }

    @Override
    public void initValue() {
        try {
            // Only the stored status is read and no picture is chosen here, so the image stays as
            // the layout sets it until a button or incoming data changes it.
            controlValue = electricData.getInt("Status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected View.OnClickListener createDownClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOff();
                // The picture changes right after sendOff, without waiting for the device to
                // report back.
                stateImage.setImageResource(R.drawable.autowindow_normal);
            }
        };
    }

    protected View.OnClickListener createUpClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOn();
                // Uses the partly open picture, not the fully open one; a later report for this
                // node can change it through updateImage.
                stateImage.setImageResource(R.drawable.autowindow_open);
            }
        };
    }

    protected View.OnClickListener createStopClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built from the base class's nodeId and devId only; no position is sent.
                sendCommand("setStopRun?nid=" + nodeId +"&devId="+devId);
            }
        };
    }

    /**
     * 0 shows closed, exactly 100 fully open, and any other value, e.g. 30, partly open.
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
            nid = object.getInt("nid");
            // A failed parse leaves nid at 0, so the update then only applies if nodeId is 0.
            value = object.getInt("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (nodeId == nid) {
            positionBar.setProgress(value);
            updateImage(value);
        }
    }

    protected View.OnClickListener createReversalClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts false, so the first tap sends value=1; the flag flips after each send
                // without checking any reply, and 10001 is passed along as given.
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
