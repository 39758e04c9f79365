/*
 * Builds a dialog pinned to the bottom of the screen that lists text rows above a cancel button.
 * Callers construct it, call create() to inflate the views and build the dialog, then add rows and
 * call show(), which turns the collected SheetItems into TextViews. Tapping a row passes its
 * 1-based position to the row's listener. A row without a listener sends a broadcast with a
 * 0-based "index" extra, whose action comes from actionType or the custom action string. The
 * dialog then closes.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

import java.util.ArrayList;
import java.util.List;

public class ActionSheet {

	// 判断是否有标题
	private boolean hasTitle = false;
	// 调用者类型，决定广播ACTION
	private int actionType = 0;

	/**
	 * Each constant holds a "#RRGGBB" string that addItemViews passes to Color.parseColor.
	 */
	public enum ActionSheetColor {
		Blue("#037BFF"), Red("#FD4A2E"), Gray("#8F8F8F"), Black("#000000");

		private String hexValue;

		private ActionSheetColor(String hexValue) {
			this.hexValue = hexValue;
		}

		public String getHexValue() {
			return hexValue;
		}
	}

	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_cancel;
	private LinearLayout lLayout_content;
	private ScrollView sLayout_content;
	/**
	 * Created lazily by addItem or addItems; null or empty means show() adds no rows.
	 */
	private List<SheetItem> sheetItemList;
	private Display display;
	/**
	 * 自定义广播ACTION
	 */
	private String action;

	public ActionSheet(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public ActionSheet(Context context, int actionType) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		this.actionType = actionType;
	}

	/**
	 * 设置广播ACTION
	 * */
	public ActionSheet(Context context, String action) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		this.action = action;
	}

	/**
	 * Must run before setTitle, setCancelable, setCanceledOnTouchOutside and show, because those
	 * use the views and dialog built here.
	 */
	public ActionSheet create() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.view_actionsheet, null);
		// Sets the minimum width to the display width so the sheet spans the screen.
		view.setMinimumWidth(display.getWidth());

		sLayout_content = (ScrollView) view.findViewById(R.id.sLayout_content);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		// Bottom-left gravity with x and y of 0 pins the window to the bottom-left corner.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		return this;
	}

	public ActionSheet setTitle(String title) {
		hasTitle = true;
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(title);
		return this;
	}

	public ActionSheet setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheet setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheet addItem(String strItem, ActionSheetColor color,
			SheetClickListener listener) {
		if (sheetItemList == null) {
			sheetItemList = new ArrayList<SheetItem>();
		}
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	/**
	 * Rows added here have no color or listener, so they are drawn in Blue and report taps by
	 * broadcast.
	 */
	public ActionSheet addItems(ArrayList<String > strItems){
		if(sheetItemList == null)
			sheetItemList = new ArrayList<SheetItem>();
		for (int i = 0; i < strItems.size(); i++)
			sheetItemList.add(new SheetItem(strItems.get(i)));
		return this;
	}
	/**
	 * 设置条目布局
	 */
	private void addItemViews() {
		if (sheetItemList == null || sheetItemList.size() <= 0) {
			return;
		}

		int size = sheetItemList.size();

		// With 7 or more rows the scroll area is capped at a third of the display height; fewer
		// rows take their natural height.
		if (size >= 7) {
			LayoutParams params = (LayoutParams) sLayout_content.getLayoutParams();
			params.height = display.getHeight() / 3;
			sLayout_content.setLayoutParams(params);
		}

		// i is 1-based because it is also the index handed to the listener.
		for (int i = 1; i <= size; i++) {

			SheetItem item = sheetItemList.get(i - 1);
			String strItem = item.text;
			ActionSheetColor color = item.color;
			final SheetClickListener itemListener = item.listener;

			TextView textView = new TextView(context);
			textView.setText(strItem);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);

			// 背景图片
			if (size == 1) {
				if (hasTitle) {
					textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
				} else {
					textView.setBackgroundResource(R.drawable.actionsheet_single_selector);
				}
			} else {
				if (hasTitle) {
					if (i >= 1 && i < size) {
						textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
					} else {
						textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
					}
				} else {
					if (i == 1) {
						textView.setBackgroundResource(R.drawable.actionsheet_top_selector);
					} else if (i < size) {
						textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
					} else {
						textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
					}
				}

			}

			// 字体颜色
			if (color == null) {
				textView.setTextColor(Color.parseColor(ActionSheetColor.Blue
						.getHexValue()));
			} else {
				textView.setTextColor(Color.parseColor(color.getHexValue()));
			}

			// 高度
			float scale = context.getResources().getDisplayMetrics().density;
			// Converts 45dp to pixels with rounding; at density 2.0 this gives (int) 90.5 = 90.
			int height = (int) (45 * scale + 0.5f);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					height);
			textView.setLayoutParams(params);

			// 点击事件
			final int index = i;
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("点击item=", "index==" + index);
					// A per-row listener takes precedence over the broadcast, and the dialog is
					// dismissed in either case.
					if (itemListener != null) {
						itemListener.onClick(index);
					} else {
						sendSelectedBroadcast(index);
					}
					dialog.dismiss();
				}
			});

			lLayout_content.addView(textView);
		}

	}

	/**
	 * 发送广播
	 * */
	private void sendSelectedBroadcast(int index) {
		Intent intent = new Intent();
		intent.putExtra("index", index - 1);
		if (actionType == 1) {
			intent.setAction("SELECTED_SUPPORT_RECEIVE_ACTION");
		} else if(actionType == 2) {
			intent.setAction("SELECTED_SUPPORT_WIND_RECEIVE_ACTION");
		}else if(action != null)
			intent.setAction(action);
		context.sendBroadcast(intent);
	}

	/**
	 * The row views are built from the collected items just before the dialog is shown.
	 */
	public void show() {
		addItemViews();
		dialog.show();
	}

	public class SheetItem {
		String text;
		ActionSheetColor color;
		SheetClickListener listener;

		public SheetItem(String text, ActionSheetColor color,
				SheetClickListener listener) {
			this.text = text;
			this.color = color;
			this.listener = listener;
		}
		/**
		 * Leaves color and listener null, which addItemViews treats as Blue text and a broadcast
		 * on tap.
		 */
		public SheetItem(String text){
			this.text = text;
		}
	}

	/**
	 * Receives the row's 1-based position.
	 */
	public interface SheetClickListener {
		public void onClick(int index);
	}
}
