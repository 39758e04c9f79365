/*
 * Maps a device type string to what the room list and navigation need for that device: the list
 * row layout, whether it counts as a general device, the Intent that opens its detail screen, and
 * the query strings that turn a Wi-Fi device on or off. All methods are static and keep no state.
 * Each resolves the type by a chain of string comparisons in which the first match wins. Most
 * comparisons are exact and case-sensitive, while a few fold case or accept several spellings for
 * the same result.
 */
package com.dallatro.smarthomecellphone.util;

import android.app.Activity;
import android.content.Intent;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.eleactivity.Aircond;
import com.dallatro.smarthomecellphone.eleactivity.Aircond2g;
import com.dallatro.smarthomecellphone.eleactivity.Airdetector;
import com.dallatro.smarthomecellphone.eleactivity.Alarm;
import com.dallatro.smarthomecellphone.eleactivity.AutoWindow;
import com.dallatro.smarthomecellphone.eleactivity.AutoWindow1g;
import com.dallatro.smarthomecellphone.eleactivity.Autodoor;
import com.dallatro.smarthomecellphone.eleactivity.Cagelifter;
import com.dallatro.smarthomecellphone.eleactivity.CookerActivity;
import com.dallatro.smarthomecellphone.eleactivity.Curtain;
import com.dallatro.smarthomecellphone.eleactivity.Curtain2g;
import com.dallatro.smarthomecellphone.eleactivity.DAIKIN_AC;
import com.dallatro.smarthomecellphone.eleactivity.DVD;
import com.dallatro.smarthomecellphone.eleactivity.DaikinPPanelActivity;
import com.dallatro.smarthomecellphone.eleactivity.DcabinetActivity;
import com.dallatro.smarthomecellphone.eleactivity.Doorlock;
import com.dallatro.smarthomecellphone.eleactivity.FTSmartSocket;
import com.dallatro.smarthomecellphone.eleactivity.Fan;
import com.dallatro.smarthomecellphone.eleactivity.Faucet;
import com.dallatro.smarthomecellphone.eleactivity.Genaircond;
import com.dallatro.smarthomecellphone.eleactivity.GroupControlActivity;
import com.dallatro.smarthomecellphone.eleactivity.Hanger;
import com.dallatro.smarthomecellphone.eleactivity.HealthRecordActivity;
import com.dallatro.smarthomecellphone.eleactivity.IACC;
import com.dallatro.smarthomecellphone.eleactivity.IRController;
import com.dallatro.smarthomecellphone.eleactivity.InductionCookerActivity;
import com.dallatro.smarthomecellphone.eleactivity.JTBAlarm;
import com.dallatro.smarthomecellphone.eleactivity.Lockgate;
import com.dallatro.smarthomecellphone.eleactivity.MicrowaveOvenActivity;
import com.dallatro.smarthomecellphone.eleactivity.Projector;
import com.dallatro.smarthomecellphone.eleactivity.RangeHoodActivity;
import com.dallatro.smarthomecellphone.eleactivity.Remote;
import com.dallatro.smarthomecellphone.eleactivity.RollerShutter;
import com.dallatro.smarthomecellphone.eleactivity.RollershutterWXC;
import com.dallatro.smarthomecellphone.eleactivity.ScenarioPanel;
import com.dallatro.smarthomecellphone.eleactivity.SolaVoicerReceiver;
import com.dallatro.smarthomecellphone.eleactivity.TV;
import com.dallatro.smarthomecellphone.eleactivity.VrvActivity;
import com.dallatro.smarthomecellphone.eleactivity.VrvControlActivity;
import com.dallatro.smarthomecellphone.eleactivity.WaterHeaterActivity;
import com.dallatro.smarthomecellphone.eleactivity.WifiAircond;
import com.dallatro.smarthomecellphone.eleactivity.WifiController;
import com.dallatro.smarthomecellphone.eleactivity.WifiDVD;
import com.dallatro.smarthomecellphone.eleactivity.WifiFan;
import com.dallatro.smarthomecellphone.eleactivity.WifiProjector;
import com.dallatro.smarthomecellphone.eleactivity.WifiTV;
import com.dallatro.smarthomecellphone.eleactivity.WifiTopBOX;
import com.dallatro.smarthomecellphone.eleactivity.ZXT110;
import com.dallatro.smarthomecellphone.eleactivity.Zwave315;
import com.dallatro.smarthomecellphone.eleactivity.Zxt300;

/**
 * 跳转到详情页面的构建工厂
 * 
 */
public class ElectricIntentFactory {
	/*
	 * 根据设备类型返回列表项的布局
	 */
	public static int getLayoutId(String type) {
		// Types that match no branch keep this base row layout.
		int layoutId = R.layout.adapter_roomlist_control_base;
		// Seekbar rows. Because the checks run in order, "multidimmer" lands here while
		// "multidimmer2" to "multidimmer4" fall through to the multi-dimmer branch, and
		// "strongelemachine1" reaches the curtain-style branch. type must be non-null, since some
		// checks call type.equals.
		if ("autowindow".equals(type) || "rollershutter".equals(type) || "curtain2g".equals(type) || "hanger".equals(type) || "eleTurndoor".equals(type)
		        || "rollershutter10".equals(type) || "lockgate".equals(type) || "multidimmer".equals(type) || type.equals("strongelemachine")
		        || "DoubleControlDimmer1".equals(type) || type.equals("SolaVoicerReceiver")) {
			// Only the exact casing "SolaVoicerReceiver" gets this row, while createDeviceIntent
			// accepts any casing of that type.
			layoutId = R.layout.adapter_roomlist_control_seekbar;
		} else if (type.equals("dvd") || type.equals("tv") || type.equals("projector") || type.equals("fan") || type.equals("wifiDVB") || type.equals("wifiTV")
		        || type.equals("wifiDVD") || "wifiFan".equals(type)) {
			// Power-button rows for TV, DVD, projector, fan and their Wi-Fi variants, including
			// "wifiDVB".
			layoutId = R.layout.adapter_roomlist_control_power;
		} else if ("inductioncooker".equals(type) || "e-cooker".equals(type) || "microwaveoven".equals(type) || "rangehood".equals(type) || "faucet".equals(type)
		        || "cooker".equals(type) || "waterheater".equals(type) || "dcabinet".equals(type) || "alarm".equals(type) || "JTB100806".equals(type)
		        || type.equals("aircond2g") || type.equals("aircond") || type.equals("Genaircond") || type.equals("ZXT110") || type.equals("zxt110")
		        || type.equals("smartLock") || type.equals("smartlock") || "dirtCollector".equals(type) || "wifiAir".equals(type) || "wifiProjector".equals(type)
		        || type.equals("unknown") || "DAIKINPPANEL".equals(type.toUpperCase()) || "remote".equals(type.toLowerCase()) || "VRVAircond".equals(type)
		        || "WateringDevice".equals(type) || "PetFeeder".equals(type) || "FishFeeder".equals(type) || "FT145k19".equals(type) || "SLWMZN".equals(type)
		        || "86TypeSocket".equals(type)) {
			// On/off rows. "DAIKINPPANEL" and "remote" are compared after case folding, so
			// "Remote" or "DaikinPPanel" match here; both spellings of zxt110 and smartlock are
			// listed, and "unknown" also gets this row.
			layoutId = R.layout.adapter_roomlist_control_onoff;
		} else if ("standardswitchpanel".equals(type) || "watervalve".equals(type)) {
			// Switch panels and water valves use a separate on/off layout variant.
			layoutId = R.layout.adapter_roomlist_control_onoff_focus;
		} else if ("SLLTC-201F".equals(type) || "SLLTC-301F".equals(type) || "SLLTC-401F".equals(type)) {
			// The three SLLTC panel models share one dedicated row layout.
			layoutId = R.layout.adapter_roomlist_control_slltc;
		} else if ("autodoor".equals(type) || "doorlock".equals(type)) {
			layoutId = R.layout.adapter_roomlist_control_on;
		} else if ("multidimmer2".equals(type) || "multidimmer3".equals(type) || "multidimmer4".equals(type)) {
			// Numbered multi-dimmers use the multi-channel layout; plain "multidimmer" has already
			// been taken by the seekbar branch.
			layoutId = R.layout.adapter_electric_mulitdimmer;
		} else if ("multilamp".equals(type) || "multilamp2".equals(type) || "multilamp3".equals(type) || "multilamp4".equals(type)
		        || "DoublePanel".equals(type) || "DoublePanel2".equals(type) || "DoublePanel3".equals(type)) {
			// Multi-lamp types and double panels share the multi-lamp layout.
			layoutId = R.layout.adapter_electric_multilamp;
		} else if ("switchSocket".equals(type)) {
			layoutId = R.layout.adapter_roomlist_control_switch;
		} else if ("curtain".equals(type) || "weakelemachine".equals(type) || "strongelemachine1".equals(type) || "cagelifter".equals(type)
		        || "rollershutterWXC".equals(type) || type.equals("window1g")) {
			// 窗帘控制
			layoutId = R.layout.adapter_roomlist_control_onstopoff;
		} else if ("add_ele".equals(type)) {
			// "add_ele" is the add-device tile rather than a real device.
			layoutId = R.layout.adapter_electric_add;
		}
		return layoutId;
	}

	/*
	 * 是否是普通的设备类型
	 */
	public static boolean isGeneralDevice(String type) {
		// Only the six appliance types listed report false. Every other string, null included,
		// reports true, because each check calls equals on a literal.
		boolean isG = true;
		if ("inductioncooker".equals(type) || "e-cooker".equals(type) || "microwaveoven".equals(type) || "rangehood".equals(type) || "waterheater".equals(type)
		        || "dcabinet".equals(type)) {
			isG = false;
		}
		return isG;
	}

	/**
	 * Returns null when the type matches no branch, so callers must check before starting the
	 * activity. deviceType must be non-null, since each check calls a method on it.
	 */
	public static Intent createDeviceIntent(Activity context, String deviceType) {
		Intent newIntent = null;
		// Checks run top to bottom and the first match decides; no two branches accept the same
		// string, so their order does not change the result.
		if (deviceType.equals("microwaveoven")) {
			newIntent = new Intent(context, MicrowaveOvenActivity.class);
		} else if (deviceType.equals("airdetector")) {
			newIntent = new Intent(context, Airdetector.class);
		} else if (deviceType.equals("e-cooker")) {
			newIntent = new Intent(context, CookerActivity.class);
		} else if (deviceType.equals("dcabinet")) {
			newIntent = new Intent(context, DcabinetActivity.class);
		} else if (deviceType.equals("rangehood")) {
			newIntent = new Intent(context, RangeHoodActivity.class);
		} else if (deviceType.equals("waterheater")) {
			newIntent = new Intent(context, WaterHeaterActivity.class);
		} else if (deviceType.equals("inductioncooker")) {
			newIntent = new Intent(context, InductionCookerActivity.class);
		} else if (deviceType.equals("rollershutter")) {
			newIntent = new Intent(context, RollerShutter.class);
		} else if (deviceType.equals("rollershutterWXC")) {
			newIntent = new Intent(context, RollershutterWXC.class);
		} else if (deviceType.equals("autowindow")) {
			newIntent = new Intent(context, AutoWindow.class);
		} else if (deviceType.equals("curtain2g")) {
			newIntent = new Intent(context, Curtain2g.class);
		} else if (deviceType.equals("curtain")) {
			newIntent = new Intent(context, Curtain.class);
		} else if (deviceType.equals("DAIKIN_AC")) {
			newIntent = new Intent(context, DAIKIN_AC.class);
		} else if (deviceType.toUpperCase().equals("DAIKINPPANEL")) {
			newIntent = new Intent(context, DaikinPPanelActivity.class);
		} else if (deviceType.equals("aircond")) {
			newIntent = new Intent(context, Aircond.class);
		} else if (deviceType.equals("Genaircond")) {
			newIntent = new Intent(context, Genaircond.class);
		} else if (deviceType.toLowerCase().equals("remote")) {
			// Any capitalisation of remote opens the Remote screen.
			newIntent = new Intent(context, Remote.class);
		} else if (deviceType.equals("aircond2g")) {
			newIntent = new Intent(context, Aircond2g.class);
		} else if (deviceType.equals("tv")) {
			newIntent = new Intent(context, TV.class);
		} else if (deviceType.equals("dvd")) {
			newIntent = new Intent(context, DVD.class);
		} else if (deviceType.equals("projector")) {
			newIntent = new Intent(context, Projector.class);
		} else if (deviceType.equals("fan")) {
			newIntent = new Intent(context, Fan.class);
		} else if (deviceType.equals("autodoor")) {
			newIntent = new Intent(context, Autodoor.class);
		} else if (deviceType.equals("doorlock")) {
			newIntent = new Intent(context, Doorlock.class);
		} else if (deviceType.equals("faucet")) {
			newIntent = new Intent(context, Faucet.class);
		} else if (deviceType.equals("lockgate")) {
			newIntent = new Intent(context, Lockgate.class);
		} else if (deviceType.equals("eleTurndoor")) {
			// "eleTurndoor" reuses the lock-gate screen and has no screen of its own.
			newIntent = new Intent(context, Lockgate.class);
		} else if (deviceType.equals("sightpanel")|| deviceType.equals("sightpanel2")|| deviceType.equals("sightpanel3")||
		deviceType.equals("sightpanel4")||deviceType.equals("sightpanel6")) {
			// Five scene panel spellings share one screen; a spelling not listed, such as
			// "sightpanel5", falls through to null.
			newIntent = new Intent(context, ScenarioPanel.class);
		} else if (deviceType.equals("ztx300") || deviceType.equals("zxt300")) {
			// Both spellings, ztx300 and zxt300, open Zxt300.
			newIntent = new Intent(context, Zxt300.class);
		} else if (deviceType.equals("JTB300505")) {
			newIntent = new Intent(context, VrvActivity.class);
		} else if (deviceType.equals("VRVAircond")) {
			newIntent = new Intent(context, VrvControlActivity.class);
		} else if (deviceType.toLowerCase().equals("ircontroller")) {
			// ircontroller and solavoicerreceiver match in any capitalisation.
			newIntent = new Intent(context, IRController.class);
		} else if (deviceType.toLowerCase().equals("solavoicerreceiver")) {
			newIntent = new Intent(context, SolaVoicerReceiver.class);
		} else if (deviceType.equals("iacc") || deviceType.equals("IACC")) {
			// Only these two exact casings of iacc match; "Iacc" returns null.
			newIntent = new Intent(context, IACC.class);
		} else if (deviceType.equals("zwave315")) {
			newIntent = new Intent(context, Zwave315.class);
		} else if (deviceType.equals("health")) {
			newIntent = new Intent(context, HealthRecordActivity.class);
		} else if (deviceType.equals("hanger")) {
			newIntent = new Intent(context, Hanger.class);
		} else if (deviceType.equals("cagelifter")) {
			newIntent = new Intent(context, Cagelifter.class);// 升降控制
		} else if (deviceType.equals("alarm")) {
			newIntent = new Intent(context, Alarm.class);
		} else if (deviceType.equals("JTB100806")) {
			newIntent = new Intent(context, JTBAlarm.class);
		} else if (deviceType.equals("window1g")) {
			newIntent = new Intent(context, AutoWindow1g.class);
		} else if (deviceType.equals("ZXT110") || deviceType.equals("zxt110")) {
			// Only the all-upper and all-lower spellings of ZXT110 match.
			newIntent = new Intent(context, ZXT110.class);
		} else if (deviceType.equals("wifiAir")) {
			newIntent = new Intent(context, WifiAircond.class);
		} else if (deviceType.equals("wifiProjector")) {
			newIntent = new Intent(context, WifiProjector.class);
		} else if (deviceType.equals("wifiDVD")) {
			newIntent = new Intent(context, WifiDVD.class);
		} else if (deviceType.equals("wifiTV")) {
			newIntent = new Intent(context, WifiTV.class);
		} else if (deviceType.equals("wifiFan")) {
			newIntent = new Intent(context, WifiFan.class);
		} else if (deviceType.equals("wifiDVB")) {
			newIntent = new Intent(context, WifiTopBOX.class);
		} else if (deviceType.equals("wifiController")) {
			newIntent = new Intent(context, WifiController.class);
		} else if (deviceType.equals("FT145k19")) {
			newIntent = new Intent(context, FTSmartSocket.class);
		}
		else if (deviceType.equals("SLWMZN")) {
			//群控网关
			newIntent = new Intent(context, GroupControlActivity.class);
		}
		return newIntent;
	}

	/*
	 * wifi的开启命令
	 */
	public static String buildWifiPowerOnUrl(String type, int eid, String devId) {
		// eid 12 and devId "ab" give wifiBtnPower?eid=12&onoff=1&devId=ab; devId is appended as
		// given, so a null devId becomes the text null.
		return "wifiBtnPower?eid=" + eid + "&onoff=1&devId=" + devId;
	}

	/*
	 * wifi的关闭命令
	 */
	public static String buildWifiPowerOffUrl(String type, int eid, String devId) {
		// Same request with onoff=0, which turns the device off.
		return "wifiBtnPower?eid=" + eid + "&onoff=0&devId=" + devId;
	}

	/*
	 * wifi的开启命令
	 */
	public static String buildWifiPowerOnUrlDevice(String type, int eid, String devId) {
		// Builds exactly the same string as buildWifiPowerOnUrl.
		return "wifiBtnPower?eid=" + eid + "&onoff=1&devId=" + devId;
	}

}
