/*
 * Stand-in, Android-PickerView library (com.bigkoo.pickerview): builder of the option picker (OptionsPickerView):
 * custom layout with its listener, dialog mode, build.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;

public class OptionsPickerBuilder {

    private final Context context;
    private final com.bigkoo.pickerview.listener.OnOptionsSelectListener selectListener;
    private int layoutRes;
    private com.bigkoo.pickerview.listener.CustomListener customListener;
    private boolean dialogMode;

    public OptionsPickerBuilder(Context context, com.bigkoo.pickerview.listener.OnOptionsSelectListener selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    /** Uses this layout above the wheels; the listener gets the inflated view. */
    public OptionsPickerBuilder setLayoutRes(int layoutRes, com.bigkoo.pickerview.listener.CustomListener customListener) {
        this.layoutRes = layoutRes;
        this.customListener = customListener;
        return this;
    }

    /** Shows the picker as a dialog rather than over the activity's content. */
    public OptionsPickerBuilder isDialog(boolean dialogMode) {
        this.dialogMode = dialogMode;
        return this;
    }

    public com.bigkoo.pickerview.view.OptionsPickerView build() {
        return new com.bigkoo.pickerview.view.OptionsPickerView(context, selectListener, layoutRes, customListener, dialogMode);
    }
}
