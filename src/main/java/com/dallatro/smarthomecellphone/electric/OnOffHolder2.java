/*
 * Two-button on/off row holder. bind records the list and position, relabels the buttons up/down
 * for SLWMZN devices and highlights the button that matches the device status. findViews hides the
 * off button for door lock and auto door types once a list has been recorded. The click setters
 * attach listeners and tag each button with the row position.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.Electric;

import java.util.List;

public class OnOffHolder2 extends BaseHolder {

    private TextView btnOff;
    private TextView btnOn;

    private List<Electric> datas;
    private int position;


    public OnOffHolder2(View view) {
        super(view);
    }

    @Override
    public void bind(List<Electric> dataList, int position, boolean isGatway, Context context) {
        super.bind(dataList, position, isGatway, context);
        this.datas = dataList;
        this.position = position;
        // On a null list bind returns right after super.bind and leaves the button styles
        // unchanged; otherwise it dereferences btnOn and btnOff, so findViews must have run first.
        if (dataList == null) {
            return;
        }
        System.out.println("Status更新：" + dataList.get(position).getElectricStatus());
        if (dataList.get(position).getElectricType().equals("SLWMZN")) {
            btnOn.setText(R.string.ele_up);
            btnOff.setText(R.string.ele_down);
        }
        // Only status 0 counts as off; any other value, such as 1 or 100, highlights the on button
        // with the focused shape and white text.
        if (dataList.get(position).getElectricStatus() == 0) {
            btnOn.setBackgroundResource(R.drawable.onoff_focus_shape_unfocus);
            btnOff.setBackgroundResource(R.drawable.onoff_focus_shape);
            btnOn.setTextColor(Color.parseColor("#7c7c7c"));
            btnOff.setTextColor(Color.parseColor("#ffffff"));
        } else {
            btnOn.setBackgroundResource(R.drawable.onoff_focus_shape);
            btnOff.setBackgroundResource(R.drawable.onoff_focus_shape_unfocus);
            btnOn.setTextColor(Color.parseColor("#ffffff"));
            btnOff.setTextColor(Color.parseColor("#7c7c7c"));
        }

    }

    @Override
    public ItemBinder2 findViews(View view) {

        super.findViews(view);

        this.btnOn = (TextView) view.findViewById(R.id.tv_btn_on);
        this.btnOff = (TextView) view.findViewById(R.id.tv_btn_off);

        if (datas != null) {
            String type = datas.get(position).getElectricType();
            // GONE rather than INVISIBLE, so the remaining button takes over the freed space.
            if (type.equals("doorlock") || type.equals("autodoor")) {
                btnOff.setVisibility(View.GONE);
            }
        }

        return this;
    }

    public void setBtnOnClickListener(View.OnClickListener listener, int position) {
        if (btnOn != null) {
            btnOn.setOnClickListener(listener);
            btnOn.setTag(position);
        }
    }

    public void setBtnOffClickListener(View.OnClickListener listener, int position) {
        if (btnOff != null) {
            btnOff.setOnClickListener(listener);
            btnOff.setTag(position);
        }
    }
}
