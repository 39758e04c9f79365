/*
 * Stand-in, Android-PickerView library (com.bigkoo.pickerview): the option picker, one wheel over a list of items
 * (each shown by its toString()). Built by com.bigkoo.pickerview.builder.OptionsPickerBuilder.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

public class OptionsPickerView extends PickerBase {

    private final com.bigkoo.pickerview.listener.OnOptionsSelectListener selectListener;
    private final NumberPicker wheel;

    public OptionsPickerView(Context context, com.bigkoo.pickerview.listener.OnOptionsSelectListener selectListener, int layoutRes, com.bigkoo.pickerview.listener.CustomListener customListener,
               boolean dialogMode) {
        super(context, layoutRes, customListener, dialogMode, null, true, 0x60000000, 0xffd5d5d5);
        this.selectListener = selectListener;
        wheel = new NumberPicker(context);
        wheel.setWrapSelectorWheel(false);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /** Sets the items the wheel offers. */
    public void setPicker(List<?> items) {
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, texts.length - 1));
        wheel.setDisplayedValues(texts.length > 0 ? texts : null);
        wheel.setValue(0);
    }

    /** Turns the wheel to this position. */
    public void setSelectOptions(int option1) {
        wheel.setValue(Math.max(wheel.getMinValue(), Math.min(option1, wheel.getMaxValue())));
    }

    /** Hands the chosen position to the result listener. */
    public void returnData() {
        returnResult();
    }

    @Override
    protected void returnResult() {
        if (selectListener != null) {
            // The second and third positions are always 0, since this stub builds a single wheel;
            // the library's option picker can show up to three linked wheels and reports the
            // position of each.
            selectListener.onOptionsSelect(wheel.getValue(), 0, 0, clickView);
        }
    }
}
