/*
 * Binds one Electric from a list to an icon view and a name view found in a row layout. The
 * constructor runs findViews to cache both views. bind then sets the name, the icon and the icon
 * tag from the item at the given index. setIconClickListener attaches a caller's listener and a
 * position tag to the same icon.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.AppConstants;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;

import java.util.List;

public class BaseHolder implements ItemBinder2 {

    private ImageView iconView;
    private TextView nameView;

    @Override
    public void bind(List<Electric> electrics, int i, boolean isChinese, Context context) {
        // If either view is missing, the row is left untouched, so a layout without an icon or a
        // name view does not throw here.
        if (iconView == null || nameView == null){
            return;
        }
        if (isChinese && electrics.get(i).getElectricIsFailed() == 1) {
            nameView.setText(AppConstants.appendFailedText(electrics.get(i).getElectricName(), context));
        } else {
            nameView.setText(electrics.get(i).getElectricName());
        }
        iconView.setImageResource(DeviceIconResolver.getImageIcon(electrics.get(i).getElectricImg()));
        iconView.setTag(i);
        String type = electrics.get(i).getElectricType();
        // Switch sockets swap in a state icon by prefixing the image name: image "socket" with
        // status 1 resolves "on_socket", and status 0 resolves "off_socket".
        if (type.equals("switchSocket")) {
            if (electrics.get(i).getElectricStatus() > 0) {
                iconView.setImageResource(DeviceIconResolver.getImageIcon("on_" + electrics.get(i).getElectricImg()));
            }else {
                iconView.setImageResource(DeviceIconResolver.getImageIcon("off_" + electrics.get(i).getElectricImg()));
            }
        }


    }

    public ItemBinder2 findViews(View v) {
        iconView = (ImageView) v.findViewById(R.id.icon);
        nameView = (TextView) v.findViewById(R.id.name);
        return this;
    }

    public BaseHolder(View view) {
        findViews(view);
    }

    public void setIconClickListener(View.OnClickListener listener,int position){
        if (iconView != null){
            iconView.setOnClickListener(listener);
            iconView.setTag(position);
        }
    }
}
