/*
 * Lets the user choose how a scene runs (immediately, at a clock time, or repeatedly at an
 * hour/minute/second interval) and which weekdays it repeats on, then hands the choice back to the
 * caller. getIntentData loads the current values and findView draws the matching state and wires
 * the click handlers. returnResult packs "exec", "headway" and "isRepet" into a result with code 1
 * and finishes. Repeat days live in static lists shared with WeekActivity: tapping the repeat row
 * starts WeekActivity, onStop takes over its lists, and onResume redraws them only after
 * setRepeatData has raised hasSet. getIntentData must run before findView, which branches on
 * execTime, weeks and headwayTime.
 */
package com.dallatro.smarthomecellphone.scenechildactivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.Scene;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.wheelview.ArrayWheelAdapter;
import com.dallatro.smarthomecellphone.unit.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class ChooseSceneTypeActivity extends BaseActivity {
	private ImageView immediateIcon, timingIcon, headwayIcon;
	private RelativeLayout immediateLayout, timingLayout, headwayLayout;
	private TimePicker timePicker;
	private RelativeLayout repeatLayout;
	private TextView dailyText;
	private CheckBox repeatBox;
	/**
	 * Execution time from the caller: "now" means immediate, and a value with exactly one colon,
	 * as in "07:30", means a timed scene; findView turns it into sceneType.
	 */
	private String execTime = "now";
	/**
	 * Chosen mode: 0 is immediate, 1 is timed from the TimePicker, 2 is interval from headwayTime;
	 * returnResult switches on it.
	 */
	private int sceneType;
	private final int radio1Id = R.id.radio1;
	private final int radio0Id = R.id.radio0;
	private LinearLayout typeLayout;
	private TextView repeatDaysText;
	/**
	 * Interval as "HH:mm:ss"; "00:00:00" means no interval and is refused by returnResult in mode
	 * 2.
	 */
	public String headwayTime = "00:00:00";// 环视时间
	/**
	 * Two-digit wheel labels built by initTimeValues; each label's index equals its number, so
	 * setCurrentItem(hour) selects that hour.
	 */
	public static String[] hourValues = null;//时间数组
	public static String[] minuteValues = null;//分钟数组
	public static String[] secondValues = null;//秒钟数组
	private WheelView hourWheel;//小时控件
	private WheelView minuteWheel;//分钟控件
	private WheelView secondWheel;//秒钟控件

	/**
	 * Zero-based weekday indices, where 0 is the day of weekNames[0]; static so that WeekActivity
	 * and setRepeatData can swap the list across activities.
	 */
	public static ArrayList<Integer> repeatDays = new ArrayList<Integer>();//重复天数
	/**
	 * Maps a weekday index to its localized name; joinWeekNames joins the names for display.
	 */
	public static HashMap<Integer, String> weekMap = new HashMap<Integer, String>();//星期名字列表
	/**
	 * One-based weekdays as received in the "weeks" extra; findView uses its size to pick the
	 * initial repeat display.
	 */
	private ArrayList<Integer> weeks = new ArrayList<Integer>();
	/**
	 * Raised by setRepeatData and lowered at the end of onResume; while it is raised, the repeat
	 * checkbox listener neither fills nor clears the day lists.
	 */
	private static boolean hasSet;//是否已经设置星期
	private int[] weekNames = {R.string.MON, R.string.TUE, R.string.WED, R.string.THU, R.string.FRI, R.string.SAT, R.string.SUN};
	private Scene scene;

	@SuppressWarnings("unchecked")
	private void getIntentData() {
		// The static lists outlive any single activity, so they are emptied before this caller's
		// days are loaded.
		repeatDays.clear();
		weekMap.clear();

		Intent data = getIntent();
		if (data != null) {
			execTime = data.getStringExtra("execTime");
			headwayTime = data.getStringExtra("headway");
			if (headwayTime == null) {
				headwayTime = "00:00:00";
			}
			Log.i("luhan--addScene", "getIntentData()-- headwayTime = " + headwayTime);
			weeks = (ArrayList<Integer>) data.getSerializableExtra("weeks");
			scene = (Scene) data.getSerializableExtra("scene");
			if (weeks != null) {
				// Each one-based day becomes a zero-based index: day 3 maps to index 2 and the
				// name at weekNames[2]; a repeated day is stored only once.
				for (int week : weeks) {
					if (!repeatDays.contains(week - 1)) {
						repeatDays.add(week - 1);
					}
					if (!weekMap.containsKey(week - 1)) {
						weekMap.put(week - 1, getResources().getString((weekNames[week - 1])));
					}
				}
			}
			// A missing extra falls back to immediate execution, and findView depends on execTime
			// being non-null.
			if (execTime == null) {
				execTime = "now";
			}
		}
	}

	/**
	 * Puts all seven indices 0 to 6 into both shared lists and appends days 1 to 7 to weeks, so
	 * ticking the repeat box means every day.
	 */
	private void selectAllDays() {
		if (weeks == null) {
			weeks = new ArrayList<Integer>();
		}

		for (int i = 0; i < 7; i++) {
			Log.i("每天：", "" + i);
			if (!repeatDays.contains(i)) {
				repeatDays.add(i);
			}
			if (!weekMap.containsKey(i)) {
				weekMap.put(i, getResources().getString((weekNames[i])));
			}
			weeks.add(i + 1);
		}
		Log.i("ChooseScene...repets/weekMap", repeatDays.size() + "/" + weekMap.size() + "/" + weeks.size());
	}
	/**
	 * Replaces the shared lists and raises hasSet, so the next onResume of this activity redraws
	 * the repeat row from them.
	 */
	public static void setRepeatData(ArrayList<Integer> repeats, HashMap<Integer, String> weekMap, boolean hasSet) {
		ChooseSceneTypeActivity.repeatDays = repeats;
		ChooseSceneTypeActivity.weekMap = weekMap;
		ChooseSceneTypeActivity.hasSet = hasSet;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.scene_choose_type_activity);
		initTitleBar();
		// Intent data must be loaded before findView reads it; the wheel labels are built
		// afterwards, before any interval dialog can open.
		getIntentData();
		Log.i("onCreate.repets.size1", repeatDays.size() + "");
		findView();
		initTimeValues();
	}
	/**
	 * Builds two-digit labels for the hour wheel (0 to 23) and the minute and second wheels (0 to
	 * 59); for example, 7 becomes "07".
	 */
	public void initTimeValues(){
		//初始化小时数字符串数组
		hourValues = new String[24];
		for (int i = 0 ; i < 24 ; i++){
			hourValues[i] = String.valueOf(i);
			if (hourValues[i].length() < 2){
				hourValues[i] = "0" + hourValues[i];
			}
		}
		//初始化分钟数字符串数组
		minuteValues = new String[60];
		for (int i = 0 ;i < 60 ;i++){
			minuteValues[i] = String.valueOf(i);
			if (minuteValues[i].length() < 2){
				minuteValues[i] = "0" + minuteValues[i];
			}
		}
		//初始化秒钟数字符串数组
		secondValues = new String[60];
		for (int i = 0 ;i < 60 ;i++){
			secondValues[i] = String.valueOf(i);
			if (secondValues[i].length() < 2){
				secondValues[i] = "0" + secondValues[i];
			}
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		Log.i("onStart.repets.size2", repeatDays.size() + "");
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("onPause.repets.size4", repeatDays.size() + "");
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("onStop.repets.size5", repeatDays.size() + "");
		// While WeekActivity covers this screen, the shared lists are pointed at its selection so
		// that the days picked there are kept.
		repeatDays = WeekActivity.selectedRepeats;
		weekMap = WeekActivity.weekNameMap;
		Log.i("onStop.Add.repets.size5", repeatDays.size() + "");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("onDestory.repets.size6", repeatDays.size() + "");
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("onResume.repets.size3/hasSet", repeatDays.size() + "/" + hasSet);
		// Redraws the repeat row only after setRepeatData has run: 1 to 6 days show the joined
		// names, 7 shows the daily label, and 0 unticks the box.
		if (hasSet) {
			Log.i("类型选择OnResume..repets.size/weekMap.size:=", repeatDays.size() + "/" + weekMap.size());
			if (repeatDays.size() > 0 && repeatDays.size() < 7) {
				dailyText.setVisibility(View.GONE);
				if (weekMap.size() > 0) {
					String tempStr = joinWeekNames(weekMap);
					repeatDaysText.setText(tempStr);
					repeatDaysText.setVisibility(View.VISIBLE);
				}
				// setChecked fires the checkbox listener, but hasSet is still true at this point,
				// so the listener leaves the lists alone.
				repeatBox.setChecked(true);
			} else if (repeatDays.size() == 7) {// 每天
				repeatBox.setChecked(true);
				dailyText.setVisibility(View.VISIBLE);
                repeatDaysText.setVisibility(View.INVISIBLE);
			} else if (repeatDays.size() == 0) {// 不重复
				repeatBox.setChecked(false);
				dailyText.setVisibility(View.INVISIBLE);
                repeatDaysText.setVisibility(View.INVISIBLE);
			} else {//环视
				if (!headwayTime.equals("")&& !headwayTime.equals("00:00:00")) {// 时间正确
					headwayIcon.setVisibility(View.VISIBLE);
					timingIcon.setVisibility(View.INVISIBLE);
					immediateIcon.setVisibility(View.INVISIBLE);
					typeLayout.setVisibility(View.INVISIBLE);
					sceneType = 2;
					if (SysApplication.cameraVersion < 320) {
						repeatLayout.setVisibility(View.INVISIBLE);
						this.findViewById(R.id.viewline).setVisibility(View.INVISIBLE);
					}
				}

			}
			// hasSet is lowered only after the checkbox updates above, so later manual toggles go
			// through the listener normally.
			hasSet = false;
		}
	}
	@Override
	public void findView() {
		super.findView();
		typeLayout = (LinearLayout) findViewById(R.id.ll_scene_type);
		timingLayout = (RelativeLayout) findViewById(R.id.rl_scene_timeing);
		headwayLayout = (RelativeLayout) findViewById(R.id.rl_scene_headway);
		// The interval option is shown only when SysApplication.cameraVersion is 350 or higher.
		if (SysApplication.cameraVersion < 350) {
			headwayLayout.setVisibility(View.GONE);
		}
		immediateLayout = (RelativeLayout) findViewById(R.id.rl_scene_immediatily);
		immediateIcon = (ImageView) findViewById(R.id.imv_scene_type1);
		timingIcon = (ImageView) findViewById(R.id.imv_scene_type2);
		headwayIcon = (ImageView) findViewById(R.id.imv_scene_type3);
		repeatLayout = (RelativeLayout) findViewById(R.id.rl_repet);
		repeatBox = (CheckBox) findViewById(R.id.tv_repet);
		repeatDaysText = (TextView) findViewById(R.id.tv_repetDays);
		dailyText = (TextView) findViewById(R.id.tv_daily);
		// A new scene starts unrepeated and with no days.
		if (scene == null) {
			repeatBox.setChecked(false);
			dailyText.setVisibility(View.INVISIBLE);
			weeks = new ArrayList<Integer>();
		}
		// Initial display depends on the day count: 1 to 6 days list their names, 7 shows daily,
		// and none shows interval mode if headwayTime is non-zero or an unticked box otherwise.
		if (weeks.size() < 7 && weeks.size() > 0) {// 不満７天的重复日
			repeatBox.setChecked(true);
			dailyText.setVisibility(View.GONE);
			if (weekMap.size() > 0) {
				String tempStr = joinWeekNames(weekMap);
				repeatDaysText.setText(tempStr);
				repeatDaysText.setVisibility(View.VISIBLE);
			}
		} else if (weeks.size() == 7) {// 每天
			repeatBox.setChecked(true);
			dailyText.setVisibility(View.VISIBLE);
            repeatDaysText.setVisibility(View.INVISIBLE);
		} else {
			if (!headwayTime.equals("") && !headwayTime.equals("00:00:00")) {// 环视
				headwayIcon.setVisibility(View.VISIBLE);
				timingIcon.setVisibility(View.INVISIBLE);
				immediateIcon.setVisibility(View.INVISIBLE);
				typeLayout.setVisibility(View.INVISIBLE);
				sceneType = 2;
				// Below cameraVersion 320, the repeat row and its divider are hidden for this
				// mode.
				if (SysApplication.cameraVersion < 320) {
					repeatLayout.setVisibility(View.INVISIBLE);
					this.findViewById(R.id.viewline).setVisibility(View.INVISIBLE);
				}
			} else {// 不重复
				repeatBox.setChecked(false);
				dailyText.setVisibility(View.INVISIBLE);
				repeatDaysText.setVisibility(View.INVISIBLE);
			}
		}
		repeatBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ticking selects all seven days and unticking empties both lists; both are
				// skipped while hasSet is raised.
				if (isChecked && !hasSet) {
					dailyText.setVisibility(View.VISIBLE);
					selectAllDays();
				} else if (!isChecked && !hasSet) {
					dailyText.setVisibility(View.INVISIBLE);
					repeatDays.clear();
					weekMap.clear();
					repeatDaysText.setVisibility(View.INVISIBLE);
				}
				Log.i("findview..tv_repetOnclick...", repeatBox.isChecked() + "/repets.size" + repeatDays.size());
			}
		});
		((TextView) findViewById(R.id.btn_cancel)).setText(getResources().getString(R.string.back));
		((TextView) findViewById(R.id.top_name)).setText(getResources().getString(R.string.main_scene));
		
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		timePicker.setVisibility(View.GONE);
		// The picker defaults to the current hour and minute, and is overwritten below when
		// execTime holds a time.
		Date now = new Date();
		timePicker.setCurrentHour(now.getHours());
		timePicker.setCurrentMinute(now.getMinutes());
		typeLayout.setVisibility(View.INVISIBLE);
		// "now" is immediate, exactly one colon is timed, and anything else, such as "", is
		// interval when headwayTime is non-zero and immediate otherwise.
		if (execTime.equals("now")) {
			immediateIcon.setVisibility(View.VISIBLE);
			typeLayout.setVisibility(View.GONE);
			timePicker.setVisibility(View.GONE);
			sceneType = 0;
		} else if (execTime.indexOf(":") == execTime.lastIndexOf(":") && execTime.indexOf(":") != -1) {
			sceneType = 1;
			timingIcon.setVisibility(View.VISIBLE);
			timePicker.setVisibility(View.VISIBLE);
			typeLayout.setVisibility(View.VISIBLE);
			String[] timeValues = execTime.split(":");
			if (timeValues.length == 2) {
				int hour = 0;
				int minute = 0;
				// Parsing stops at the first bad part, and that part and any after it stay 0:
				// "xx:30" gives 00:00, while "07:xx" gives 07:00.
				try {
					hour = Integer.parseInt(timeValues[0]);
					minute = Integer.parseInt(timeValues[1]); 
				} catch (Exception e) {
				}
				timePicker.setCurrentHour(hour);
				timePicker.setCurrentMinute(minute);
			}
		} else {
			if (!headwayTime.equals("") && !headwayTime.equals("00:00:00")) {
				headwayIcon.setVisibility(View.VISIBLE);
				timingIcon.setVisibility(View.INVISIBLE);
				immediateIcon.setVisibility(View.INVISIBLE);
				typeLayout.setVisibility(View.INVISIBLE);
				sceneType = 2;
				if (SysApplication.cameraVersion < 320) {
					repeatLayout.setVisibility(View.INVISIBLE);
					this.findViewById(R.id.viewline).setVisibility(View.INVISIBLE);
				}

			} else {
				sceneType = 0;
				immediateIcon.setVisibility(View.VISIBLE);
				typeLayout.setVisibility(View.GONE);
				timePicker.setVisibility(View.GONE);
			}
		}

		immediateLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				immediateIcon.setVisibility(View.VISIBLE);
				timingIcon.setVisibility(View.INVISIBLE);
				headwayIcon.setVisibility(View.INVISIBLE);
				typeLayout.setVisibility(View.INVISIBLE);
				sceneType = 0;
			}
		});
		timingLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				timingIcon.setVisibility(View.VISIBLE);
				immediateIcon.setVisibility(View.INVISIBLE);
				headwayIcon.setVisibility(View.INVISIBLE);
				typeLayout.setVisibility(View.VISIBLE);
				timePicker.setVisibility(View.VISIBLE);
				sceneType = 1;
				if (SysApplication.cameraVersion < 320) {
					repeatLayout.setVisibility(View.INVISIBLE);
					ChooseSceneTypeActivity.this.findViewById(R.id.viewline).setVisibility(View.INVISIBLE);
				}
			}
			
		});
		headwayLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				headwayIcon.setVisibility(View.VISIBLE);
				timingIcon.setVisibility(View.INVISIBLE);
				immediateIcon.setVisibility(View.INVISIBLE);
				typeLayout.setVisibility(View.INVISIBLE);
				sceneType = 2;
				if (SysApplication.cameraVersion < 320) {
					repeatLayout.setVisibility(View.INVISIBLE);
					ChooseSceneTypeActivity.this.findViewById(R.id.viewline).setVisibility(View.INVISIBLE);
				}
				// The wheels open at the stored interval; for example, "01:05:30" starts them at
				// 1, 5 and 30.
				int[] time = parseTime(headwayTime);
				int hour = time[0];
				int minute = time[1];
				int second = time[2];
				showTimePickerDialog(hour, minute, second);
			}
		});

		repeatLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// WeekActivity receives the current zero-based days; it is started without a
				// result, so its choice comes back only through the shared static lists.
				Intent intent = new Intent(ChooseSceneTypeActivity.this, WeekActivity.class);
				Log.i("启动weekAct..repets.size", repeatDays.size() + "");
				intent.putExtra("repets", repeatDays);
				intent.putExtra("scene", scene);
				startActivity(intent);
			}
		});
	}
	/**
	 * 显示小时，分钟，选择控件
	 */
	private void showTimePickerDialog(int hour, int minute, int second) {
		// The dialog is shown before its window content is set, and the content is set even when
		// the activity is finishing.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		if (!ChooseSceneTypeActivity.this.isFinishing()) {
			dialog.show();
		}
		dialog.getWindow().setContentView(R.layout.time_picker_dialog);
		// Confirming builds "HH:mm:ss" from the wheel labels (01, 05 and 30 give "01:05:30"), then
		// returns the result at once, which finishes the activity.
		dialog.getWindow().findViewById(R.id.btnOk).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuffer sb = new StringBuffer();
				sb.append(hourWheel.getCurrentItemValue()).append(":").append(minuteWheel.getCurrentItemValue()).append(":").append(secondWheel.getCurrentItemValue());
				headwayTime = sb.toString();
				dialog.dismiss();
				ChooseSceneTypeActivity.this.returnResult();
			}
		});
		// 获取相应的控件
		hourWheel =(WheelView)dialog.getWindow().findViewById(R.id.hourwheel);
		minuteWheel = (WheelView)dialog.getWindow().findViewById(R.id.minutewheel);
		secondWheel = (WheelView)dialog.getWindow().findViewById(R.id.secondwheel);
		//设置属性
		hourWheel.setAdapter(new ArrayWheelAdapter(hourValues));
		hourWheel.setCurrentItem(hour);
		hourWheel.setCyclic(true);
		hourWheel.setInterpolator(new AnticipateOvershootInterpolator());
		minuteWheel.setAdapter(new ArrayWheelAdapter(minuteValues));
		minuteWheel.setCurrentItem(minute);
		minuteWheel.setCyclic(true);
		minuteWheel.setInterpolator(new AnticipateOvershootInterpolator());
		secondWheel.setAdapter(new ArrayWheelAdapter(secondValues));
		secondWheel.setCurrentItem(second);
		secondWheel.setCyclic(true);
		secondWheel.setInterpolator(new AnticipateOvershootInterpolator());
	}
	/**
	 * 格式化星期名字
	 *
	 * @param weekNameMap 星期名字
	 */
	private String joinWeekNames(HashMap<Integer, String> weekNameMap) {
		// Joins the names with commas in the map's iteration order and drops the final comma: two
		// names A and B give "A,B", and an empty map gives "".
		StringBuilder sb = new StringBuilder();
		Collection<String> c = weekNameMap.values();
		for (Iterator it = c.iterator(); it.hasNext(); ) {
			sb.append(it.next() + ",");
		}
		if (sb.toString().endsWith(",")) {
			sb.deleteCharAt(sb.toString().lastIndexOf(","));
		}
		Log.i("weekStr...", sb.toString());
		return sb.toString();
	}

	/**
	 * Formats the picker as two-digit "HH:mm"; for example, 9 hours and 5 minutes gives "09:05".
	 */
	protected String getPickedTime() {
		int mHour = timePicker.getCurrentHour();
		int mMinute = timePicker.getCurrentMinute();
		String tempHour = mHour + "";
		String tempMinute = mMinute + "";
		if (mHour < 10) {
			tempHour = "0" + tempHour;
		}
		if (mMinute < 10) {
			tempMinute = "0" + tempMinute;
		}
		return tempHour + ":" + tempMinute;
	}

	/**
	 * "exec" is "now", the picked "HH:mm", or "" together with "headway" in interval mode. An
	 * empty or zero headway in interval mode shows a message and keeps the screen open without
	 * setting a result.
	 */
	public void returnResult() {
		Intent intent = new Intent();
		if (sceneType == 0) {
			intent.putExtra("exec", "now");
		} else if (sceneType == 1) {
			intent.putExtra("exec", getPickedTime());
		} else if (sceneType == 2) {
			if (headwayTime == null || headwayTime.equalsIgnoreCase("")) {
				Toast.makeText(ChooseSceneTypeActivity.this, getString(R.string.select_the_cycle_time), Toast.LENGTH_SHORT).show();
				return;
			} else if (headwayTime.equals("00:00:00")) {
				Toast.makeText(ChooseSceneTypeActivity.this, getString(R.string.time_is_more_than_0_seconds), Toast.LENGTH_SHORT).show();
				return;
			}
			intent.putExtra("exec", "");
			intent.putExtra("headway", headwayTime);
		}
		intent.putExtra("isRepet", repeatBox.isChecked());
		// The picked time is read here only for logging, whatever the mode.
		Log.i("getTimeStr....", getPickedTime());
		setResult(1, intent);
		finish();
	}

	/**
	 * initTitleBar wires this listener to the title bar's save action.
	 */
	public OnClickListener getConfirmListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				returnResult();
			}
		};
	}

	public void initTitleBar() {
		ActionBar bar = new ActionBar(ChooseSceneTypeActivity.this);
		bar.setTitle(getString(R.string.scene_type));
		bar.setSaveListener(getConfirmListener());
	}

	/**
	 * Splits "H:M:S" into numbers, so "01:05" gives {1, 5, 0}; a string with no colon gives {0, 0,
	 * 0}, and a non-numeric part throws NumberFormatException.
	 */
	private int[] parseTime(String headwayTime) {
		int[] time = null;
		if(headwayTime.contains(":")){
		time = new int[3];
		//分割字符串
		String[] timeStr = headwayTime.split(":");
		//将字符串加入到时间数组中
		for(int i = 0; i < timeStr.length; i++){
			time[i] = Integer.parseInt(timeStr[i]);
		}
		}else{
			time = new int[]{0,0,0};		
		}
		return time;
	}
	
}
