/*
 * Stand-in, popup menu library (com.lib.menu): one menu entry, an icon and a title, both given
 * as resources.
 */
package com.lib.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class PopupMenuItem {

    private final Drawable icon;
    private final CharSequence title;

    public PopupMenuItem(Context context, int iconRes, int titleRes) {
        icon = context.getResources().getDrawable(iconRes);
        title = context.getText(titleRes);
    }

    public Drawable getIcon() {
        return icon;
    }

    public CharSequence getTitle() {
        return title;
    }
}
