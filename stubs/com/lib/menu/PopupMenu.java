/*
 * Stand-in, popup menu library (com.lib.menu): a menu of entries shown in a PopupWindow next to a
 * view. A tap on an entry closes the menu and reports the entry's position (in the order added)
 * to the OnMenuItemClickListener. How the entries are laid out is up to the subclass.
 */
package com.lib.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public abstract class PopupMenu {

    public interface OnMenuItemClickListener {
        void onItemClick(PopupMenu source, int pos);
    }

    protected final Context context;
    private final List<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
    private OnMenuItemClickListener listener;
    private PopupWindow window;

    protected PopupMenu(Context context) {
        this.context = context;
    }

    public void addItem(PopupMenuItem item) {
        items.add(item);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the menu below the anchor view. */
    public void show(View anchor) {
        LinearLayout box = createContainer();
        for (int k = 0; k < items.size(); k++) {
            View entry = createItemView(items.get(k));
            final int pos = k;
            entry.setClickable(true);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(PopupMenu.this, pos);
                    }
                }
            });
            box.addView(entry);
        }
        window = new PopupWindow(box, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0xfff5f5f5));
        window.setOutsideTouchable(true);
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    /** The box the entries go in. */
    protected abstract LinearLayout createContainer();

    /** The view of one entry. */
    protected abstract View createItemView(PopupMenuItem item);
}
