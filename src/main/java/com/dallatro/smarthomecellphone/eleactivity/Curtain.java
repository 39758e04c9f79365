/*
 * Shows a two-panel curtain whose panel widths follow a seek bar and sends the chosen position to
 * the device. initValue halves the stored Status onto the bar and sizes the panels. Dragging
 * resizes them live and releasing sends a curtainPos command. Updates for this node that arrive in
 * onDataLoaded move the bar and panels the same way. The bar folds at 50, so positions the same
 * distance either side of 50 give the same width and command, and separate buttons send stop and
 * toggle reversal.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.HeaderBar;

import org.json.JSONException;
import org.json.JSONObject;

public class Curtain extends BaseEleActivity {

    private SeekBar seekBar;            //窗帘拉动SeekBar
    private ImageView leftImage, rightImage;
    /**
     * Starts false, so the first reversal tap sends value=1.
     */
    private boolean reversed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_curtain2g);
        findView();
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(backLabel, electricName);
        initValue();
    }

    @Override
    public void findView() {
        leftImage = (ImageView) findViewById(R.id.img_curtain_left);
        rightImage = (ImageView) findViewById(R.id.img_curtain_right);
        seekBar = (SeekBar) findViewById(R.id.seekBar);

        // Both buttons are wired here because findView runs before initValue in onCreate.
        findViewById(R.id.btn_stop).setOnClickListener(createStopListener());
        findViewById(R.id.btnReversal).setOnClickListener(createReversalListener());
    }

    @Override
    public void initValue() {
        int progress = 0;
        try {
            // If Status is missing, progress stays 0 and controlValue is left unchanged.
            progress = electricData.getInt("Status");
            controlValue = progress;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Status is halved and rounded up: 75 becomes 38. The listener is attached only
        // afterwards, so the layout has to be sized by hand on the next line.
        seekBar.setProgress((int) Math.ceil(progress / 2.0));
        seekBar.setOnSeekBarChangeListener(createSeekBarListener());

        updateCurtainLayout((int) Math.ceil(progress / 2.0));
    }

    private SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress = seekBar.getProgress();
                // Snaps 48 to 52 to 50 and mirrors anything higher, so 70 draws like 30.
                if (progress >= 48 && progress <= 52)
                    progress = 50;
                else if (progress > 52)
                    progress = 100 - progress;
                updateCurtainLayout(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stores the raw, unfolded progress into the base class field.
                controlValue = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                System.out.println("progress:" + progress);
                if (progress >= 48 && progress <= 52)
                    progress = 50;
                else if (progress > 52)
                    progress = 100 - progress;

                // Doubles the folded progress and caps it at 99: 30 sends 60, and 50 would give
                // 100 but sends 99.
                int val = progress * 2;
                if (val > 99) val = 99;
                sendCommand("curtainPos?nid=" + nodeId + "&val=" + val + "&g=1" + "&devId=" + devId);
            }
        };
    }

    protected View.OnClickListener createStopListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCommand("setStopRun?nid=" + nodeId + "&devId=" + devId);
            }
        };
    }

    @Override
    protected void onDataLoaded(JSONObject dataObj) throws JSONException {
        int n = 0;
        int value = 0;
        try {
            // If nid is missing, n stays 0, so the update applies only when nodeId is 0. If only
            // value is missing, the curtain moves to 0.
            n = dataObj.getInt("nid");
            value = dataObj.getInt("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (nodeId == n){
            seekBar.setProgress((int) Math.ceil(value / 2.0));
            updateCurtainLayout((int) Math.ceil(value / 2.0));
        }
    }

    protected void updateCurtainLayout(int progress) {
        // Each panel is progress × 2.8 dp wide by 220 dp high: 50 gives 140 dp.
        leftImage.setLayoutParams(new LinearLayout.LayoutParams(
                DensityUtil.dpToPx(this, Double.valueOf(progress * 2.8)),
                DensityUtil.dpToPx(this, 220)
        ));
        rightImage.setLayoutParams(new LinearLayout.LayoutParams(
                DensityUtil.dpToPx(this, Double.valueOf(progress * 2.8)),
                DensityUtil.dpToPx(this, 220)
        ));
        // getWidth still returns the width from the last layout pass, not from these new params.
        System.out.println("imgR:" + rightImage.getWidth());
    }

    protected View.OnClickListener createReversalListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reversed) {
                    // 10001 is passed to sendCommandWithWhat for both directions; the flag flips
                    // after the send, whatever its result.
                    sendCommandWithWhat("setReversal?nid=" + nodeId + "&value=0" + "&devId=" + devId + "\r\n", 10001);
                    reversed = false;
                } else {
                    sendCommandWithWhat("setReversal?nid=" + nodeId + "&value=1" + "&devId=" + devId + "\r\n", 10001);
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
