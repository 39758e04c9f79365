/*
 * Stand-in, Android-PickerView library (com.bigkoo.pickerview): what the option picker (OptionsPickerView) and the time picker
 * share. The picker is a panel: the app's custom layout (or a default bar with cancel / confirm)
 * above a row of wheels (NumberPicker). It shows as a dialog, or laid over a container (the one
 * given, else the activity's content) on a shaded backdrop that a tap or Back can close.
 */
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PickerBase {

    protected final Context context;
    protected final LinearLayout panel;
    protected final LinearLayout wheels;
    protected View clickView;

    private final boolean dialogMode;
    private final ViewGroup decorView;
    private final boolean outsideCancelable;
    private boolean keyBackCancelable = true;
    private final int outsideColor;
    private Dialog dialog;
    private FrameLayout overlay;

    protected PickerBase(Context context, int layoutRes, com.bigkoo.pickerview.listener.CustomListener customListener, boolean dialogMode,
                         ViewGroup decorView, boolean outsideCancelable, int outsideColor, int dividerColor) {
        this.context = context;
        this.dialogMode = dialogMode;
        this.decorView = decorView;
        this.outsideCancelable = outsideCancelable;
        this.outsideColor = outsideColor;
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);
        if (layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(layoutRes, panel, false);
            panel.addView(custom);
            if (customListener != null) {
                customListener.customLayout(custom);
            }
        } else {
            panel.addView(defaultBar());
        }
        wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        wheels.setDividerDrawable(new ColorDrawable(dividerColor));
        wheels.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        panel.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Hands the wheels' current choice to the result listener. */
    protected abstract void returnResult();

    private View defaultBar() {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = new TextView(context);
        cancel.setText(android.R.string.cancel);
        cancel.setPadding(24, 16, 24, 16);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView submit = new TextView(context);
        submit.setText(android.R.string.ok);
        submit.setPadding(24, 16, 24, 16);
        submit.setGravity(Gravity.END);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
                dismiss();
            }
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return bar;
    }

    /** Whether Back closes the picker. */
    public void setKeyBackCancelable(boolean cancelable) {
        keyBackCancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    /** Shows the picker for the given view; the result listener receives that view. */
    public void show(View v) {
        clickView = v;
        show();
    }

    /** Shows the picker. */
    public void show() {
        if (dialogMode) {
            if (dialog == null) {
                dialog = new Dialog(context);
                dialog.setContentView(panel);
                dialog.setCanceledOnTouchOutside(outsideCancelable);
                dialog.setCancelable(keyBackCancelable);
            }
            dialog.show();
            return;
        }
        if (overlay == null) {
            overlay = new FrameLayout(context);
            overlay.setBackgroundColor(outsideColor);
            overlay.setFocusable(true);
            overlay.setFocusableInTouchMode(true);
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (outsideCancelable) {
                        dismiss();
                    }
                }
            });
            overlay.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                            && keyBackCancelable) {
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
            overlay.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        if (overlay.getParent() == null) {
            ViewGroup host = decorView;
            if (host == null && context instanceof Activity) {
                host = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
            }
            if (host == null) {
                return;
            }
            host.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            overlay.requestFocus();
        }
    }

    /** Closes the picker. */
    public void dismiss() {
        // The panel is removed at once here, with no animation; the library's picker plays an exit
        // animation first and removes its view when that ends.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }
}
