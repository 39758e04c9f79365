/*
 * Stand-in, SmartRefreshLayout (com.scwang.smartrefresh): the classic footer, a line of text that
 * tells the load-more state (pull / release / loading / no more data). setPrimaryColor(colour) sets its
 * background and setAccentColor(colour) its text colour.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ClassicsFooter extends LinearLayout {

    public static final String PULLING = "Pull up to load more";
    public static final String RELEASE = "Release to load more";
    public static final String LOADING = "Loading...";
    public static final String NOTHING = "No more data";

    private final TextView title;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(0, pad, 0, pad);
        // Only this text line is shown; the library's ClassicsFooter also shows an arrow and a
        // progress spinner beside its text.
        title = new TextView(context);
        title.setText(PULLING);
        addView(title);
    }

    /** Background colour. */
    public ClassicsFooter setPrimaryColor(int primaryColor) {
        setBackgroundColor(primaryColor);
        return this;
    }

    /** Text colour. */
    public ClassicsFooter setAccentColor(int accentColor) {
        title.setTextColor(accentColor);
        return this;
    }

    public void setStateText(String text) {
        title.setText(text);
    }

    public CharSequence getStateText() {
        return title.getText();
    }
}
