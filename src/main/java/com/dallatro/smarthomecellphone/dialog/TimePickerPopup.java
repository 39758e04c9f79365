/*
 * Bottom popup with hour and minute pickers that starts from an HH:mm string and returns the
 * chosen time in the same form. While open it dims the host Activity's window to 0.75 alpha, and
 * it restores full opacity on dismiss. Picker callbacks update selectedHour and selectedMinute,
 * and the confirm button joins them with a colon for OnTimeSelectListener; the cancel button only
 * dismisses.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.unit.PickerView;
import com.dallatro.smarthomecellphone.util.Logger;

import java.util.ArrayList;

public class TimePickerPopup extends PopupWindow {
	private Context context;
	private PickerView hourPicker;
	private PickerView minutePicker;

	private ArrayList<String> hourList;
	private ArrayList<String> minuteList;

	/**
	 * Two-digit strings matching the picker entries; replaced by the constructor's input and then
	 * by picker selections.
	 */
	private String selectedHour = "00";
	private String selectedMinute = "00";

	private Button negButton, posButton;

	public interface OnTimeSelectListener {
		public void onSelected(String time);
	}

	public OnTimeSelectListener timeListener;

	public void setOnTimeSelectListener(OnTimeSelectListener timeListener) {
		this.timeListener = timeListener;
	}

	/**
	 * s must contain a colon, e.g. 07:30 gives hour 07 and minute 30; both parts should be
	 * two-digit strings so setSelected can find them in the zero-padded lists. context must be an
	 * Activity, because the background dimming casts it.
	 */
	public TimePickerPopup(Context context, String s) {
		this.context = context;
		String[] strArr = s.split(":");
		selectedHour = strArr[0];
		selectedMinute = strArr[1];
		View view = View.inflate(context, R.layout.dialog_bottomtimepicker, null);
		setContentView(view);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundAlpha(0.75f);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		setAnimationStyle(R.style.popwindow_bottom);
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackgroundAlpha(1f);
			}
		});
		initViews(view);
		// initData runs after initViews because it fills the pickers that initViews looks up.
		initData();
	}

	private void initViews(View view) {

		hourPicker = (PickerView) view.findViewById(R.id.hour_pv);
		minutePicker = (PickerView) view.findViewById(R.id.minute_pv);

		negButton = (Button) view.findViewById(R.id.btn_neg);
		posButton = (Button) view.findViewById(R.id.btn_pos);

		negButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		posButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (timeListener != null) {
					// Built from the last picker values, or from the initial ones if the user
					// moved neither picker.
					String time = selectedHour + ":" + selectedMinute;
					timeListener.onSelected(time);
				}
				dismiss();
			}
		});

		hourPicker.setOnSelectListener(new PickerView.OnSelectListener() {

			@Override
			public void onSelected(String text) {
				Logger.logInfo("hour:", text);
				selectedHour = text;
			}
		});

		minutePicker.setOnSelectListener(new PickerView.OnSelectListener() {

			@Override
			public void onSelected(String text) {
				Logger.logInfo("minute:", text);
				selectedMinute = text;
			}
		});
	}

	private void initData() {
		hourList = new ArrayList<String>();
		minuteList = new ArrayList<String>();
		// Values under 10 get a leading zero, so hours run 00 to 23 and minutes 00 to 59, e.g. 5
		// becomes 05.
		for (int i = 0; i < 24; i++) {
			if (i < 10) {
				hourList.add("0" + i);
			} else
				hourList.add("" + i);
		}

		for (int i = 0; i < 60; i++) {
			if (i < 10) {
				minuteList.add("0" + i);
			} else
				minuteList.add("" + i);
		}

		hourPicker.setData(hourList);
		minutePicker.setData(minuteList);

		hourPicker.setSelected(selectedHour);
		minutePicker.setSelected(selectedMinute);
	}

	private void setBackgroundAlpha(float alpha) {
		// The alpha is set on the whole host window's attributes.
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		lp.alpha = alpha;
		((Activity) context).getWindow().setAttributes(lp);
	}
}
