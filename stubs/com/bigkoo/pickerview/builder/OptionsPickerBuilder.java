/*
 * Stand-in, picker library (com.a.a.*): builder of the option picker (com.a.a.f.b_2):
 * custom layout with its listener, dialog mode, build.
 */
package com.a.a.b;

import android.content.Context;

public class a_2 {

    private final Context context;
    private final com.a.a.d.e selectListener;
    private int layoutRes;
    private com.a.a.d.a_2 customListener;
    private boolean dialogMode;

    public a_2(Context context, com.a.a.d.e selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    /** Uses this layout above the wheels; the listener gets the inflated view. */
    public a_2 a(int layoutRes, com.a.a.d.a_2 customListener) {
        this.layoutRes = layoutRes;
        this.customListener = customListener;
        return this;
    }

    /** Shows the picker as a dialog rather than over the activity's content. */
    public a_2 a(boolean dialogMode) {
        this.dialogMode = dialogMode;
        return this;
    }

    public com.a.a.f.b_2 a() {
        return new com.a.a.f.b_2(context, selectListener, layoutRes, customListener, dialogMode);
    }
}
