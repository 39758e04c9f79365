/*
 * Holder that adds a power icon to the base row; bind only defers to BaseHolder, and
 * setPowerClickListener attaches the listener and tags the icon with the row position as an
 * Integer.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.Electric;

import java.util.List;

public class PowerHolder2 extends BaseHolder {

    private ImageView powerIcon;

    public PowerHolder2(View view) {
        super(view);
    }

    @Override
    public void bind(List<Electric> dataList, int position, boolean isGateway, Context context) {
        super.bind(dataList, position, isGateway, context);
    }

    @Override
    public ItemBinder2 findViews(View view) {

        super.findViews(view);

        this.powerIcon = (ImageView) view.findViewById(R.id.img_control_power);

        return this;
    }

    public void setPowerClickListener(View.OnClickListener listener, int position) {
        // Does nothing when findViews has not found the icon.
        if (powerIcon != null) {
            powerIcon.setOnClickListener(listener);
            powerIcon.setTag(position);
        }
    }
}
