/*
 * Builds its whole layout in code in onCreate from fields set beforehand: the constructors and
 * setStyle choose the layout, setTitle and setOnConfirmClickListener may be called before or after
 * showing. The loading layout puts a ProgressBar beside the title. The prompt layout stacks title,
 * message and a right-aligned button row. Because onCreate reads the fields only once, changes to
 * the style or to the message and button texts after the first show do not rebuild anything; only
 * the title is pushed to the live view.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The camera module's dialog. Built with a context only, or given style 2, it is a loading dialog:
 * a spinner and its title. Built with title, message and button texts, it asks a question: the
 * confirm button calls the ClickListener and closes the dialog, the cancel button cancels it
 * (a button with an empty text is left out).
 */
public class LoadingDialog extends Dialog {

    /** Spinner and title. */
    public static final int STYLE_LOADING = 2;
    /** Title, message and buttons. */
    public static final int STYLE_PROMPT = 0;

    public interface ClickListener {
        void onClick();
    }

    /**
     * onCreate tests only for STYLE_LOADING, so any other value, for example 1, builds the prompt
     * layout.
     */
    private int style;
    /**
     * The constructors and setTitle replace null with "", so the text fields are never null and
     * onCreate can call length() and setText on them without checks. A context-only dialog keeps
     * empty texts, so giving it STYLE_PROMPT shows an empty message and no buttons.
     */
    private CharSequence title = "";
    private String message = "";
    private String confirmText = "";
    private String cancelText = "";
    private ClickListener confirmListener;
    /**
     * Null until onCreate runs. Before that, setTitle only stores the text, and onCreate copies it
     * into the view.
     */
    private TextView titleView;

    public LoadingDialog(Context context) {
        super(context);
        this.style = STYLE_LOADING;
    }

    public LoadingDialog(Context context, String title, String message, String confirmText, String cancelText) {
        super(context);
        this.style = STYLE_PROMPT;
        this.title = title == null ? "" : title;
        this.message = message == null ? "" : message;
        this.confirmText = confirmText == null ? "" : confirmText;
        this.cancelText = cancelText == null ? "" : cancelText;
    }

    /** STYLE_LOADING or STYLE_PROMPT; takes effect when the dialog is first shown. */
    public void setStyle(int style) {
        this.style = style;
    }

    public void setOnConfirmClickListener(ClickListener listener) {
        this.confirmListener = listener;
    }

    @Override
    public void setTitle(CharSequence title) {
        // The window's own title bar is turned off in onCreate, so the text becomes visible only
        // through titleView.
        super.setTitle(title);
        this.title = title == null ? "" : title;
        if (titleView != null) {
            titleView.setText(this.title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android only accepts window feature requests before any content is set, which is why
        // this comes ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // Converts 16 dp to pixels, with the int cast truncating: at density 1.5 that is 24 px, at
        // density 2 it is 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setText(title);
        if (style == STYLE_LOADING) {
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            root.addView(new ProgressBar(context));
            titleView.setPadding(padding, 0, 0, 0);
            root.addView(titleView);
        } else {
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(titleView);
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setPadding(0, padding, 0, padding);
            root.addView(messageView);
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            // Cancel is added before confirm, so with END gravity confirm ends up rightmost. An
            // empty text leaves that button out entirely.
            if (cancelText.length() > 0) {
                Button cancel = new Button(context);
                cancel.setText(cancelText);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // cancel() notifies any OnCancelListener before dismissing, which is how
                        // the caller tells "cancelled" apart from confirmed.
                        cancel();
                    }
                });
                buttons.addView(cancel);
            }
            if (confirmText.length() > 0) {
                Button confirm = new Button(context);
                confirm.setText(confirmText);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before dismiss, so it can still use the dialog. The
                        // dialog closes even when no listener was set. If the listener throws,
                        // dismiss is never reached.
                        if (confirmListener != null) {
                            confirmListener.onClick();
                        }
                        dismiss();
                    }
                });
                buttons.addView(confirm);
            }
            root.addView(buttons);
        }
        setContentView(root);
    }
}
