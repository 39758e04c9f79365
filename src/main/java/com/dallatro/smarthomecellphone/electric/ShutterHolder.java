/*
 * Three-button (on, stop, off) row holder. bind resets all three buttons to the unfocused
 * background and grey text regardless of device status, and relabels on/off as up/down for
 * rollershutterWXC. The click setters attach listeners and tag each button with the row position.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.Electric;

import java.util.List;

public class ShutterHolder extends BaseHolder {

    private TextView btnOn;
    private TextView btnStop;
    private TextView btnOff;

    private List<Electric> datas;
    private int position;

    public ShutterHolder(View view) {
        super(view);
    }

    @Override
    public void bind(List<Electric> dataList, int position, boolean isGatway, Context context) {
        super.bind(dataList, position, isGatway, context);
        this.datas = dataList;
        this.position = position;
        // bind stops after super.bind on a null list; otherwise it dereferences the buttons, so
        // findViews must have run before bind.
        if (dataList == null) {
            return;
        }
        // Every button gets the same inactive look; the device status is not read here.
        btnOn.setBackgroundResource(R.drawable.onoff_focus_shape_unfocus);
        btnOff.setBackgroundResource(R.drawable.onoff_focus_shape_unfocus);
        btnStop.setBackgroundResource(R.drawable.onoff_focus_shape_unfocus);
        btnOn.setTextColor(Color.parseColor("#7c7c7c"));
        btnOff.setTextColor(Color.parseColor("#7c7c7c"));
        btnStop.setTextColor(Color.parseColor("#7c7c7c"));
        // Only the on and off texts change; stop keeps its layout text.
        if (dataList.get(position).getElectricType().equals("rollershutterWXC")) {
            btnOn.setText(R.string.ele_up);
            btnOff.setText(R.string.ele_down);
        }
    }

    @Override
    public ItemBinder2 findViews(View view) {

        super.findViews(view);

        this.btnOn = (TextView) view.findViewById(R.id.tv_btn_on);
        this.btnOff = (TextView) view.findViewById(R.id.tv_btn_off);
        this.btnStop = (TextView) view.findViewById(R.id.tv_btn_stop);

        return this;
    }

    /**
     * Each setter does nothing when its button was not found.
     */
    public void setBtnOnClickListener(View.OnClickListener listener, int position) {
        if (btnOn != null) {
            btnOn.setOnClickListener(listener);
            btnOn.setTag(position);
        }
    }

    public void setBtnStopClickListener(View.OnClickListener listener, int position) {
        if (btnStop != null) {
            btnStop.setOnClickListener(listener);
            btnStop.setTag(position);
        }
    }

    public void setBtnOffClickListener(View.OnClickListener listener, int position) {
        if (btnOff != null) {
            btnOff.setOnClickListener(listener);
            btnOff.setTag(position);
        }
    }
}
