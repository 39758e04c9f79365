/*
 * Turns a Bundle describing one device and one action into a query-style command string such as
 * setSwitch?nid=..&devId=... Control type 3 takes its own path, split on aircond and Remote. Every
 * other control type picks a branch by electricType, maps the action keyword to the value that
 * device expects, and fills the branch's format with the node or electric ID, the port and the
 * device ID. Most numeric branches reset value to 0 before their switch, so a keyword they do not
 * list sends 0.
 */
package com.f.a.util;

import android.annotation.SuppressLint;
import android.os.Bundle;

/**
 * Builds the command strings used to control devices.
 */
@SuppressLint("DefaultLocale")
public class DeviceCommandBuilder {
	/**
	 * build device commands in accordance with device types
	 * 
	 * @param bundle
	 *            contains all parameter for commands
	 * @return command the command after assembling
	 */
	public static String buildCommand(Bundle bundle) {
		String command = null;
		// Missing int keys read as 0 and missing string keys as null.
		int electricID = bundle.getInt("electricID");
		int nodeID = bundle.getInt("");
		String electricType = bundle
				.getString("electricType");
		String devid = bundle.getString("");
		int eleZWavePort = bundle.getInt("eleZWavePort");
		// The keyword defaults to 1 and the control type to 0, so a bundle without them is treated
		// as a keyword-1 action on the non-3 path.
		int actionKeyword = bundle.getInt("actionKeyWord", 1);
		int eleControlType = bundle.getInt("eleControlType",
				0);
		// value and func are reused by the branches; func is set only in the DoublePanel branch.
		int value = 100;
		int func = 0;

		// action keyword: 1 = open, 2 = close, 3 = stop
		if (3 == eleControlType) {
			// Under control type 3, aircond and Remote invert the usual mapping: keyword 1 gives
			// value 0 and keyword 2 gives 1.
			if ("aircond".equals(electricType)
					|| "Remote".equals(electricType)) {
				value = 0;
				switch (actionKeyword) {
				case 1:
					value = 0;
					break;
				case 2:
					value = 1;
					break;
				}
				command = "";
				command = String.format(command, electricID, value, devid);
			} else {
				command = "";
				command = String.format(command, electricID, devid);
			}

		} else {
			// Multi-lamp switches send 255 for keyword 1 and 0 otherwise, with eleZWavePort as the
			// bit. For example, nodeID 5, port 2 and keyword 1 give
			// setSwitch?nid=5&bit=2&value=255&devId=<devid>.
			if ("multilamp2".equals(electricType)
					|| "multilamp3".equals(electricType)
					|| "multilamp4".equals(electricType)) {
				value = 0;

				switch (actionKeyword) {
				case 1:
					value = 255;
					break;
				case 2:
					value = 0;
					break;
				}
				command = "setSwitch?nid=%d&bit=%d&value=%d&devId=%s";
				command = String.format(command, nodeID, eleZWavePort, value,
						devid);
			} else if ("multidimmer".equals(electricType)) {
				// A single dimmer takes a 0-100 lightness with no bit: keyword 1 gives 100 and
				// anything else gives 0.
				value = 0;

				switch (actionKeyword) {
				case 1:
					value = 100;
					break;
				case 2:
					value = 0;
					break;
				}
				command = "setLightness?nid=%d&value=%d&devId=%s";
				command = String.format(command, nodeID, value, devid);

			} else if ("multidimmer2".equals(electricType)
					|| "multidimmer3".equals(electricType)
					|| "multidimmer4".equals(electricType)) {
				// Multi-channel dimmers add the port as the bit, so nodeID 7, port 3 and keyword 2
				// give setBitLightness?nid=7&bit=3&value=0&devId=<devid>.
				value = 0;

				switch (actionKeyword) {
				case 1:
					value = 100;
					break;
				case 2:
					value = 0;
					break;
				}
				command = "setBitLightness?nid=%d&bit=%d&value=%d&devId=%s";
				command = String.format(command, nodeID, eleZWavePort, value,
						devid);

			} else if ("daikinPPanel".equals(electricType)) {
				command = "";
				// Picks daikinOpen or daikinClose by keyword; any other keyword keeps the name
				// assigned just before the switch.
				switch (actionKeyword) {
				case 1:
					command = "daikinOpen";
					break;
				case 2:
					command = "daikinClose";
					break;
				}

				command = command + "";
				command = String.format(command, nodeID, devid);
			} else if ("doorlock".equals(electricType)
					|| "autodoor".equals(electricType)) {
				command = "";
				command = String.format(command, nodeID, devid);
			} else if ("alarm".equals(electricType)
					|| "".equals(electricType)) {
				command = "";
				switch (actionKeyword) {
				case 1:
					command = "alarmOpen";
					break;
				case 2:
					command = "alarmClose";
					break;
				}
				command = command + "";
				command = String.format(command, nodeID, devid);
			} else if ("DoublePanel".equals(electricType)
					|| "DoublePanel2".equals(electricType)
					|| "DoublePanel3".equals(electricType)) {

				// Panels send 255 or 0. The plain DoublePanel sends bit -1, while DoublePanel2 and
				// DoublePanel3 send their port, so DoublePanel2 with port 2 and keyword 1 gives
				// SetDCP?nid=..&bit=2&value=255.
				value = 0;
				switch (actionKeyword) {
				case 1:
					value = 255;
					break;
				case 2:
					value = 0;
					break;
				}
				func = eleZWavePort;
				if ("DoublePanel".equals(electricType)) {
					func = -1;
				}
				command = "SetDCP?nid=%d&bit=%d&value=%d&devId=%s";
				command = String.format(command, nodeID, func, value, devid);

			} else if ("standardswitchpanel".equals(electricType)) {

				command = "";
				switch (actionKeyword) {
				case 1:
					command = "basicOn";
					break;
				case 2:
					command = "basicOff";
					break;
				}
				command = command + "";
				command = String.format(command, nodeID, devid);

			} else if ("watervalve".equals(electricType)) {

				command = "";
				switch (actionKeyword) {
				case 1:
					command = "switchOn";
					break;
				case 2:
					command = "switchOff";
					break;
				}

				command = command + "";
				command = String.format(command, nodeID, devid);

			} else if ("DoubleControlDimmer1".equals(electricType)) {

				// Keyword 1 sets 100, and keyword 2 or any unlisted keyword leaves 0.
				value = 0;
				switch (actionKeyword) {
				case 1:
					value = 100;
					break;
				case 2:
					value = 0;
					break;
				}

				command = "";
				command = String.format(command, nodeID, value, devid);

			} else if ("curtain".equals(electricType)
					|| "cagelifter".equals(electricType)
					|| "weakelemachine".equals(electricType)) {
				// The only branch that uses keyword 3, which it maps to setStopRun alongside setOn
				// and setOff.
				command = "";
				switch (actionKeyword) {
				case 1:
					command = "setOn";
					break;
				case 2:
					command = "setOff";
					break;
				case 3:
					command = "setStopRun";
					break;
				}
				command = command + "";
				command = String.format(command, nodeID, devid);
			} else if ("".equals(electricType)
					|| "rollershutter".equals(electricType)
					|| "eleTurndoor".equals(electricType)
					|| "hanger".equals(electricType)
					|| "strongelemachine".equals(electricType)) {

				// These types invert the open mapping: keyword 1 sends position 0 and keyword 2
				// sends 100. The autowindow branch below uses the same setPosition format but
				// sends 100 for keyword 1.
				value = 0;

				switch (actionKeyword) {
				case 1:
					value = 0;
					break;
				case 2:
					value = 100;
					break;
				}
				command = "setPosition?nid=%d&value=%d&devId=%s";
				command = String.format(command, nodeID, value, devid);
			} else if ("autowindow".equals(electricType)) {

				value = 0;

				switch (actionKeyword) {
				case 1:
					value = 100;
					break;
				case 2:
					value = 0;
					break;
				}
				command = "setPosition?nid=%d&value=%d&devId=%s";
				command = String.format(command, nodeID, value, devid);
			} else if ("SolaVoicerReceiver".equals(electricType)) {

				// Keyword 1 gives sound volume 1 and keyword 2 gives 15, sent as sv.
				value = 0;
				switch (actionKeyword) {
				case 1:
					value = 1;
					break;
				case 2:
					value = 15;
					break;
				}
				command = "setSoundVolume?nid=%d&sv=%d&devId=%s";
				command = String.format(command, nodeID, value, devid);
			} else if ("VRVAircond".equals(electricType)) {
				// Uses electricID instead of nodeID. The value starts at 1, so any keyword other
				// than 2 sends Onoff=1.
				value = 1;
				switch (actionKeyword) {
				case 1:
					value = 1;
					break;
				case 2:
					value = 0;
					break;
				}

				command = "VRVairPower?eid=%d&Onoff=%d&devId=%s";
				command = String.format(command, electricID, value, devid);
			} else if (!"".equals(electricType)
					&& !"".equals(electricType)
					&& !"".equals(electricType)) {
				// Only keyword 2 has a named command here, setOff; a keyword other than 1 or 2
				// leaves command null.
				switch (actionKeyword) {
				case 1:
					command = "";
					command = String.format(command, nodeID, devid);
					break;
				case 2:
					command = "setOff?nid=%d&devId=%s";
					command = String.format(command, nodeID, devid);
					break;
				}
			} else {
				// The fallback jointSwitch starts at state 1, so only keyword 2 sends state 0.
				value = 1;
				switch (actionKeyword) {
				case 1:
					value = 1;
					break;
				case 2:
					value = 0;
					break;
				}

				command = "jointSwitch?nid=%d&state=%d&devId=%s";
				command = String.format(command, nodeID, value, devid);
			}
		}

		// Can be null, as with an unlisted keyword in the branch just above, so callers must check
		// before sending.
		return command;
	}

}
