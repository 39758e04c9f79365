/*
 * Stand-in, Android-PickerView library (com.bigkoo.pickerview): the time picker, one wheel for each shown field of
 * year / month / day / hour / minute / second. Fields without a wheel keep the start date's
 * value. Built by com.bigkoo.pickerview.builder.TimePickerBuilder.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends PickerBase {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final com.bigkoo.pickerview.listener.OnTimeSelectListener selectListener;
    private final com.bigkoo.pickerview.listener.OnTimeSelectChangeListener changeListener;
    private final Calendar current;
    private final NumberPicker[] pickers = new NumberPicker[6];

    public TimePickerView(Context context, com.bigkoo.pickerview.listener.OnTimeSelectListener selectListener, int layoutRes, com.bigkoo.pickerview.listener.CustomListener customListener,
               boolean[] type, String[] labels, int dividerColor, int textSize, Calendar date,
               Calendar startDate, Calendar endDate, ViewGroup decorView, int outsideColor,
               boolean outsideCancelable, com.bigkoo.pickerview.listener.OnTimeSelectChangeListener changeListener) {
        super(context, layoutRes, customListener, false, decorView, outsideCancelable, outsideColor, dividerColor);
        this.selectListener = selectListener;
        this.changeListener = changeListener;
        current = Calendar.getInstance();
        if (date != null) {
            current.setTimeInMillis(date.getTimeInMillis());
        }
        int thisYear = current.get(Calendar.YEAR);
        int minYear = startDate != null ? startDate.get(Calendar.YEAR) : thisYear - 100;
        int maxYear = endDate != null ? endDate.get(Calendar.YEAR) : thisYear + 100;
        // Only the years of startDate and endDate bound the wheels here; the library also limits
        // the month, day and time wheels at the two ends of the range.
        int[][] ranges = {{Math.min(minYear, thisYear), Math.max(maxYear, thisYear)}, {1, 12},
                {1, current.getActualMaximum(Calendar.DAY_OF_MONTH)}, {0, 23}, {0, 59}, {0, 59}};
        for (int i = 0; i < 6; i++) {
            if (type == null || i >= type.length || !type[i]) {
                continue;
            }
            final int field = i;
            NumberPicker picker = new NumberPicker(context);
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            picker.setMinValue(ranges[i][0]);
            picker.setMaxValue(ranges[i][1]);
            picker.setValue(valueOf(i));
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    onWheel(field, newVal);
                }
            });
            pickers[i] = picker;
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.HORIZONTAL);
            cell.setGravity(android.view.Gravity.CENTER_VERTICAL);
            cell.addView(picker);
            String label = labels != null && i < labels.length ? labels[i] : null;
            if (label != null && label.length() > 0) {
                TextView text = new TextView(context);
                text.setText(label);
                // The text size is applied only to this label, and the wheel's numbers keep
                // NumberPicker's own size; in the library this size sets the text of the wheel
                // items.
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                cell.addView(text);
            }
            wheels.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** The wheel value of a field: months count from 1. */
    private int valueOf(int i) {
        int v = current.get(FIELDS[i]);
        return i == 1 ? v + 1 : v;
    }

    private void onWheel(int i, int value) {
        if (i == 0 || i == 1) {
            // Keep the day valid for the new month, and fit the day wheel to it.
            int day = current.get(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(FIELDS[i], i == 1 ? value - 1 : value);
            int max = current.getActualMaximum(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, Math.min(day, max));
            if (pickers[2] != null) {
                pickers[2].setMaxValue(max);
                pickers[2].setValue(current.get(Calendar.DAY_OF_MONTH));
            }
        } else {
            current.set(FIELDS[i], value);
        }
        if (changeListener != null) {
            changeListener.onTimeSelectChanged(current.getTime());
        }
    }

    @Override
    protected void returnResult() {
        if (selectListener != null) {
            selectListener.onTimeSelect(new Date(current.getTimeInMillis()), clickView);
        }
    }
}
