/*
 * Stand-in, SmartRefreshLayout (com.scwang.smartrefresh): the classic header, a line of text that
 * tells the pull state (pull / release / refreshing / done). setSpinnerStyle(style) sets how it shows,
 * setPrimaryColor(colour) its background and setAccentColor(colour) its text colour.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class ClassicsHeader extends LinearLayout {

    public static final String PULLING = "Pull down to refresh";
    public static final String RELEASE = "Release to refresh";
    public static final String REFRESHING = "Refreshing...";
    public static final String FINISHED = "Refresh finished";

    private final TextView title;
    private SpinnerStyle spinnerStyle = SpinnerStyle.Translate;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        setPadding(0, pad, 0, pad);
        // Only this text line is shown; the library's ClassicsHeader also shows an arrow, a
        // progress spinner and the last update time.
        title = new TextView(context);
        title.setText(PULLING);
        addView(title);
    }

    public ClassicsHeader setSpinnerStyle(SpinnerStyle style) {
        spinnerStyle = style;
        return this;
    }

    /** Background colour. */
    public ClassicsHeader setPrimaryColor(int primaryColor) {
        setBackgroundColor(primaryColor);
        return this;
    }

    /** Text colour. */
    public ClassicsHeader setAccentColor(int accentColor) {
        title.setTextColor(accentColor);
        return this;
    }

    public SpinnerStyle getSpinnerStyle() {
        return spinnerStyle;
    }

    public void setStateText(String text) {
        title.setText(text);
    }

    public CharSequence getStateText() {
        return title.getText();
    }
}
