/*
 * Stand-in, Android-PickerView library (com.bigkoo.pickerview): builder of the time picker (TimePickerView): custom
 * layout, which of year/month/day/hour/minute/second wheels show and their labels, divider
 * colour, text size, start date, year range, the container to show in, backdrop colour, whether
 * a tap outside closes it, the change listener, build.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Calendar;

public class TimePickerBuilder {

    final Context context;
    final com.bigkoo.pickerview.listener.OnTimeSelectListener selectListener;
    int layoutRes;
    com.bigkoo.pickerview.listener.CustomListener customListener;
    boolean[] type = {true, true, true, false, false, false};
    String[] labels = {"", "", "", "", "", ""};
    int dividerColor = 0xffd5d5d5;
    int textSize = 18;
    Calendar date;
    Calendar startDate;
    Calendar endDate;
    ViewGroup decorView;
    int outsideColor = 0x60000000;
    boolean outsideCancelable = true;
    com.bigkoo.pickerview.listener.OnTimeSelectChangeListener changeListener;

    public TimePickerBuilder(Context context, com.bigkoo.pickerview.listener.OnTimeSelectListener selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    public TimePickerBuilder setLayoutRes(int layoutRes, com.bigkoo.pickerview.listener.CustomListener customListener) {
        this.layoutRes = layoutRes;
        this.customListener = customListener;
        return this;
    }

    /** Which wheels show: year, month, day, hour, minute, second. */
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    /** Labels after the year, month, day, hour, minute and second wheels. */
    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    /** Colour of the lines between the wheels. */
    public TimePickerBuilder setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }

    /** Text size (sp) of the labels. */
    public TimePickerBuilder setContentTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    /** The date the wheels start on. */
    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    /** The range the year wheel covers. */
    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    /** Shows the picker inside this container instead of the activity's content. */
    public TimePickerBuilder setDecorView(ViewGroup decorView) {
        this.decorView = decorView;
        return this;
    }

    /** Colour of the backdrop around the picker. */
    public TimePickerBuilder setOutSideColor(int outsideColor) {
        this.outsideColor = outsideColor;
        return this;
    }

    /** Whether a tap on the backdrop closes the picker. */
    public TimePickerBuilder setOutSideCancelable(boolean outsideCancelable) {
        this.outsideCancelable = outsideCancelable;
        return this;
    }

    public TimePickerBuilder setTimeSelectChangeListener(com.bigkoo.pickerview.listener.OnTimeSelectChangeListener changeListener) {
        this.changeListener = changeListener;
        return this;
    }

    public com.bigkoo.pickerview.view.TimePickerView build() {
        return new com.bigkoo.pickerview.view.TimePickerView(context, selectListener, layoutRes, customListener, type, labels, dividerColor,
                textSize, date, startDate, endDate, decorView, outsideColor, outsideCancelable, changeListener);
    }
}
