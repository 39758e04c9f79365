/*
 * Row holder that adds an add_layout click target to the icon-and-name row that BaseHolder already
 * fills; all binding is left to BaseHolder.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.Electric;

import java.util.List;

public class AddItemHolder extends BaseHolder {

    private LinearLayout addLayout;

    @Override
    public void bind(List<Electric> electrics, int i, boolean isChinses, Context context) {
        super.bind(electrics, i, isChinses, context);
    }

    @Override
    public ItemBinder2 findViews(View v) {
        super.findViews(v);
        addLayout = (LinearLayout) v.findViewById(R.id.add_layout);
        return this;
    }


    public void setAddClickListener(View.OnClickListener listener,int position){
        if (addLayout != null){
            addLayout.setOnClickListener(listener);
            addLayout.setTag(position);
        }
    }

    /**
     * super(view) calls findViews, which dispatches to the override above, so addLayout is found
     * during construction; a field initializer on addLayout would reset it after that call.
     */
    public AddItemHolder(View view) {
        super(view);
    }
}
