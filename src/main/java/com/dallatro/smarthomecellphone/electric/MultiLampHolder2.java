/*
 * Holder for a panel of up to four lamps. The constructor sizes two four-slot view arrays and
 * fills them from the item view. bind writes the panel name and each lamp's bulb image, label and
 * tag. setListeners then attaches a click listener to the icons of the lamps that exist. The id
 * arrays and view arrays are index-aligned, so slot i in each refers to the same lamp.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.AppConstants;

import java.util.List;

public class MultiLampHolder2 implements ItemBinder2 {
    private TextView nameView;

    private int[] iconIds = {R.id.img_panel_lamp_icon1, R.id.img_panel_lamp_icon2,
            R.id.img_panel_lamp_icon3, R.id.img_panel_lamp_icon4};

    private ImageView[] iconViews;

    private int[] nameIds = {R.id.tv_panel_lamp_name1, R.id.tv_panel_lamp_name2,
            R.id.tv_panel_lamp_name3, R.id.tv_panel_lamp_name4};

    private TextView[] nameViews;

    public MultiLampHolder2(View view) {
        // The arrays must exist before bindViews fills them, hence allocation comes first.
        iconViews = new ImageView[4];
        nameViews = new TextView[4];
        bindViews(view);
    }

    public ItemBinder2 bindViews(View view) {

        this.nameView = (TextView) view.findViewById(R.id.tv_name);

        for (int i = 0; i < 4; i++) {
            iconViews[i] = (ImageView) view.findViewById(iconIds[i]);
            nameViews[i] = (TextView) view.findViewById(nameIds[i]);
        }

        return this;
    }

    @Override
    public void bind(List<Electric> dataList, int position, boolean isGateway, Context context) {
        if (dataList == null) return;
        if (dataList.get(position).getMulitList() == null || dataList.get(position).getMulitList().size() <= 0)
            return;
        // A gateway item flagged failed (value 1) has its name passed through
        // AppConstants.appendFailedText; otherwise the plain name is shown.
        if (isGateway && 1 == dataList.get(position).getElectricIsFailed()) {
            this.nameView.setText(AppConstants.appendFailedText(dataList.get(position).getElectricName(), context));
        } else {
            this.nameView.setText(dataList.get(position).getElectricName());
        }
        // Lamps beyond the fourth are not shown; with two lamps, slots 0 and 1 are made visible
        // and slots 2 and 3 invisible, which keeps their space in the layout.
        for (int i = 0; i < 4; i++) {
            if (i < dataList.get(position).getMulitList().size()) {
                // Visibility is set back explicitly because an earlier bind with fewer lamps may
                // have hidden this slot.
                iconViews[i].setVisibility(View.VISIBLE);
                nameViews[i].setVisibility(View.VISIBLE);

                if (dataList.get(position).getMulitList().get(i).getEleStatus() == 0) {
                    iconViews[i].setImageResource(R.drawable.bulb_off);
                } else {
                    iconViews[i].setImageResource(R.drawable.bulb_on);
                }
                nameViews[i].setText(dataList.get(position).getMulitList().get(i).getEleName());
                // tag format: "position:lampIndex"
                iconViews[i].setTag(position + ":" + i);
            } else {
                iconViews[i].setVisibility(View.INVISIBLE);
                nameViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setListeners(View.OnClickListener clickListener,
                             List<Electric> dataList, int position) {
        if (dataList == null) return;
        if (dataList.get(position).getMulitList() == null || dataList.get(position).getMulitList().size() <= 0)
            return;
        // Bounded by both the lamp count and the four slots, so a list longer than four never
        // indexes past the arrays.
        for (int i = 0; i < dataList.get(position).getMulitList().size() && i < iconViews.length; i++) {
            iconViews[i].setOnClickListener(clickListener);
        }
    }
}
