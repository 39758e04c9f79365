/*
 * Builds and shows a dialog from a shared layout with an optional title, an optional message and
 * up to two buttons. createView must be called first: it inflates the layout, hides every part and
 * sets the width, and the setters then fill in text and record which parts were set. show calls
 * updateButtons, which reveals only what was set and picks button backgrounds by how many buttons
 * exist. When nothing was given, it falls back to a default title and a single dismiss button.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

public class CustomAlertDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout container;
	private TextView titleText;
	private TextView messageText;
	private Button positiveButton, negativeButton;
	private ImageView divider;
	private Display display;
	private boolean hasTitle = false;
	private boolean hasMessage = false;
	private boolean hasPositive = false;
	private boolean hasNegative = false;

	/**
	 * The default display is kept to size the dialog in createView.
	 */
	public CustomAlertDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public CustomAlertDialog createView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_alertdialog, null);
		container = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		titleText = (TextView) view.findViewById(R.id.txt_title);
		titleText.setVisibility(View.GONE);
		messageText = (TextView) view.findViewById(R.id.txt_msg);
		messageText.setVisibility(View.GONE);
		negativeButton = (Button) view.findViewById(R.id.btn_neg);
		negativeButton.setVisibility(View.GONE);
		positiveButton = (Button) view.findViewById(R.id.btn_pos);
		positiveButton.setVisibility(View.GONE);
		divider = (ImageView) view.findViewById(R.id.img_line);
		divider.setVisibility(View.GONE);
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// The width is 85 percent of the display width, e.g. a 1080-pixel display gives 918, and
		// the height wraps the content.
		container.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public CustomAlertDialog setTitle(String title) {
		hasTitle = true;
		// An empty title falls back to the title string resource.
		if ("".equals(title)) {
			titleText.setText(context.getString(R.string.title));
		} else {
			titleText.setText(title);
		}
		return this;
	}

	public CustomAlertDialog setMessage(String msg) {
		hasMessage = true;
		if ("".equals(msg)) {
			messageText.setText("");
		} else {
			messageText.setText(msg);
		}
		return this;
	}

	public CustomAlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public CustomAlertDialog setPositiveButton(String text,
			final View.OnClickListener listener) {
		hasPositive = true;
		// Empty text falls back to the sure string. The click runs the caller's listener, if any,
		// and then always dismisses, so the listener does not have to close the dialog.
		if ("".equals(text)) {
			positiveButton.setText(context.getString(R.string.sure));
		} else {
			positiveButton.setText(text);
		}
		positiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public CustomAlertDialog setNegativeButton(String text,
			final View.OnClickListener listener) {
		hasNegative = true;
		// Empty text falls back to the cancel string, and the click likewise dismisses after the
		// caller's listener.
		if ("".equals(text)) {
			negativeButton.setText(context.getString(R.string.cancel));
		} else {
			negativeButton.setText(text);
		}
		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	private void updateButtons() {
		/** init dialog visibility */
		if (!hasTitle && !hasMessage) {
			titleText.setText(context.getString(R.string.msg_alert_title));
			titleText.setVisibility(View.VISIBLE);
		}

		/** dialog has title */
		if (hasTitle) {
			titleText.setVisibility(View.VISIBLE);
		}

		if (hasMessage) {
			messageText.setVisibility(View.VISIBLE);
		}

		/** dialog has no button */
		if (!hasPositive && !hasNegative) {
			positiveButton.setText(context.getString(R.string.sure));
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton
					.setBackgroundResource(R.drawable.alertdialog_single_selector);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		/** dialog has two buttons */
		if (hasPositive && hasNegative) {
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton
					.setBackgroundResource(R.drawable.alertdialog_right_selector);
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton
					.setBackgroundResource(R.drawable.alertdialog_left_selector);
			divider.setVisibility(View.VISIBLE);
		}
		/** dialog has only positive button */
		if (hasPositive && !hasNegative) {
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton
					.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}
		/** dialog has only negative button */
		if (!hasPositive && hasNegative) {
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton
					.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}

	}

	/**
	 * Visibility is decided only here, so every setter must run before show.
	 */
	public void show() {
		updateButtons();
		dialog.show();
	}

	/**
	 * Does nothing if createView has not been called.
	 */
	public void cancel() {
		if (dialog != null) {
			dialog.cancel();
		}
	}
}
