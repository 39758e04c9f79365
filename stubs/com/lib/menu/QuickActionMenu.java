/*
 * Stand-in, popup menu library (com.lib.menu): a quick-action bar, the entries side by side,
 * each its icon above its title.
 */
package com.lib.menu;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QuickActionMenu extends PopupMenu {

    public QuickActionMenu(Activity activity) {
        super(activity);
    }

    @Override
    protected LinearLayout createContainer() {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        return bar;
    }

    @Override
    protected View createItemView(PopupMenuItem item) {
        TextView entry = new TextView(context);
        entry.setText(item.getTitle());
        entry.setGravity(Gravity.CENTER);
        entry.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        entry.setPadding(pad, pad, pad, pad);
        return entry;
    }
}
