/*
 * Stand-in, picker library (com.a.a.*): builder of the time picker (com.a.a.f.c_2): custom
 * layout, which of year/month/day/hour/minute/second wheels show and their labels, divider
 * colour, text size, start date, year range, the container to show in, backdrop colour, whether
 * a tap outside closes it, the change listener, build.
 */
package com.a.a.b;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Calendar;

public class b_2 {

    final Context context;
    final com.a.a.d.g selectListener;
    int layoutRes;
    com.a.a.d.a_2 customListener;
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
    com.a.a.d.f changeListener;

    public b_2(Context context, com.a.a.d.g selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    public b_2 a(int layoutRes, com.a.a.d.a_2 customListener) {
        this.layoutRes = layoutRes;
        this.customListener = customListener;
        return this;
    }

    /** Which wheels show: year, month, day, hour, minute, second. */
    public b_2 a(boolean[] type) {
        this.type = type;
        return this;
    }

    /** Labels after the year, month, day, hour, minute and second wheels. */
    public b_2 a(String year, String month, String day, String hours, String mins, String seconds) {
        labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    /** Colour of the lines between the wheels. */
    public b_2 b(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }

    /** Text size (sp) of the labels. */
    public b_2 a(int textSize) {
        this.textSize = textSize;
        return this;
    }

    /** The date the wheels start on. */
    public b_2 a(Calendar date) {
        this.date = date;
        return this;
    }

    /** The range the year wheel covers. */
    public b_2 a(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    /** Shows the picker inside this container instead of the activity's content. */
    public b_2 a(ViewGroup decorView) {
        this.decorView = decorView;
        return this;
    }

    /** Colour of the backdrop around the picker. */
    public b_2 c(int outsideColor) {
        this.outsideColor = outsideColor;
        return this;
    }

    /** Whether a tap on the backdrop closes the picker. */
    public b_2 a(boolean outsideCancelable) {
        this.outsideCancelable = outsideCancelable;
        return this;
    }

    public b_2 a(com.a.a.d.f changeListener) {
        this.changeListener = changeListener;
        return this;
    }

    public com.a.a.f.c_2 a() {
        return new com.a.a.f.c_2(context, selectListener, layoutRes, customListener, type, labels, dividerColor,
                textSize, date, startDate, endDate, decorView, outsideColor, outsideCancelable, changeListener);
    }
}
