/*
 * Row holder for door devices. bind records the list and position. findViews then greys out the on
 * button for door lock and auto door types, but only if a list was recorded before it ran.
 * setBtnOnClickListener wires the on button and tags it with the row position.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.Electric;

import java.util.List;

public class DoorHolder extends BaseHolder {

    private TextView btnOn;

    private List<Electric> datas;
    private int position;


    public DoorHolder(View view) {
        super(view);
    }

    @Override
    public void bind(List<Electric> dataList, int position, boolean isGatway, Context context) {
        super.bind(dataList, position, isGatway, context);
        this.datas = dataList;
        this.position = position;
    }

    @Override
    public ItemBinder2 findViews(View view) {

        super.findViews(view);

        this.btnOn = (TextView) view.findViewById(R.id.tv_btn_on);
        // Restyling happens only when bind ran earlier, because datas stays null until then; the
        // unfocused background and grey text are the same inactive style OnOffHolder2 uses.
        if (datas != null) {
            String type = datas.get(position).getElectricType();
            if (type.equals("doorlock") || type.equals("autodoor")) {
                btnOn.setBackgroundResource(R.drawable.onoff_focus_shape_unfocus);
                btnOn.setTextColor(Color.parseColor("#7c7c7c"));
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
}
