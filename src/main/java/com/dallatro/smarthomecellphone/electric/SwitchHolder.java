/*
 * Extends the icon-and-name row with a SwitchButton that reflects one Electric's status. bind
 * records the list and position alongside BaseHolder's binding, and bindSwitch sets the switch
 * state, listener and tag.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.switchbutton.SwitchButton;

import java.util.List;

public class SwitchHolder extends BaseHolder {
    private SwitchButton newSwitch;
    private List<Electric> electrics;
    private int position;

    @Override
    public void bind(List<Electric> electrics, int i, boolean isChinses, Context context) {
        super.bind(electrics,i,isChinses,context);
        this.electrics=electrics;
        this.position=i;
    }

    @Override
    public ItemBinder2 findViews(View v) {
        super.findViews(v);
        newSwitch = (SwitchButton) v.findViewById(R.id.new_switch);
        return this;
    }

    /**
     * As with AddItemHolder, super(view) runs the overridden findViews, so newSwitch is assigned
     * during construction.
     */
    public SwitchHolder(View view) {
        super(view);
    }

    public void bindSwitch(CompoundButton.OnCheckedChangeListener
                                                       onCheckedChangeListener,
                           List<Electric> electrics,int pos){
        if (newSwitch != null){
            // The switch is checked for any status above 0, such as 2, and unchecked for 0 or
            // below; the tag is set to pos.
            newSwitch.setChecked(electrics.get(pos).getElectricStatus()>0);
            newSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
            newSwitch.setTag(pos);
        }
    }


}
