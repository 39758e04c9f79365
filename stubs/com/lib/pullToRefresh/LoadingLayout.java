/*
 * Stand-in, pull-to-refresh library (com.lib.pullToRefresh): the header that opens above the list
 * while it is pulled: the pull state, an optional arrow indicator and a "last updated" line.
 */
package com.lib.pullToRefresh;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadingLayout extends LinearLayout {

    static final String PULL = "Pull to refresh";
    static final String RELEASE = "Release to refresh";
    static final String REFRESHING = "Loading...";

    private final TextView indicator;
    private final TextView state;
    private final TextView lastUpdated;

    LoadingLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        indicator = new TextView(context);
        indicator.setText("\u2193");
        indicator.setPadding(0, 0, pad, 0);
        addView(indicator);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        state = new TextView(context);
        state.setText(PULL);
        texts.addView(state);
        lastUpdated = new TextView(context);
        lastUpdated.setVisibility(GONE);
        texts.addView(lastUpdated);
        addView(texts);
    }

    /** Shows the text under the state line ("last updated ..."); empty hides it. */
    public void setLastUpdatedLabel(CharSequence label) {
        lastUpdated.setText(label);
        lastUpdated.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    void setState(String text) {
        state.setText(text);
    }

    void setIndicatorShown(boolean shown) {
        indicator.setVisibility(shown ? VISIBLE : GONE);
    }
}
