/*
 * Holds app-wide static helpers: a lookup that says whether a device model string accepts a given
 * command code, a builder that appends a red localized failure suffix to message text, the
 * feedback endpoint string and a table of question string resource IDs. The command lookup is a
 * chain of string comparisons on the model name. Each group of models maps to exactly one accepted
 * code, except one model that accepts two, and any model not listed gets false. The members share
 * no state, so they can be called in any order.
 */
package com.dallatro.smarthomecellphone.unit;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.dallatro.smarthomecellphone.R;

public class AppConstants {

	/** 反馈URL地址 */
	public static String feedbackUrl = "http://203.0.113.10/scms/User/feedback";

	// 判断指定类型的设备是否支持该命令
	public static boolean isCommandSupported(String mg, int cmd) {

		// Every comparison calls equals on the literal, so a null mg matches no branch and falls
		// through to the final false instead of throwing. For example, ("ProjectorLifter", 1)
		// returns true and ("ProjectorLifter", 0) returns false.
		if ("ProjectorLifter".equals(mg))
		{
			switch (cmd) {
				case 1 :
					return true;
				default :
					return false;
			}
		}
		else if ("CurtainRoller".equals(mg))
		{
			switch (cmd) {
				case 1 :
					return true;
				default :
					return false;
			}
		}
		else if ("ElectricDoor".equals(mg))
		{
			switch (cmd) {
				case 1 :
					return true;
				default :
					return false;
			}
		}
		else if ("multilamp4".equals(mg)|| "unknown".equals(mg)||"multilamp".equals(mg)||"multilamp2".equals(mg)||"multilamp3".equals(mg)
				||"multidimmer".equals(mg)||"multidimmer2".equals(mg)||"multidimmer3".equals(mg)||"multidimmer4".equals(mg)
				|| "sightpanel".equals(mg) || "sightpanel2".equals(mg) || "sightpanel3".equals(mg) ||
				"sightpanel4".equals(mg)||"daikinPPanel".equals(mg)|| "sightpanel6".equals(mg)|| "doorlock".equals(mg) || "faucet".equals(mg) || "alarm".equals(mg) || "standardswitchpanel".equals(mg)
				|| "".equals(mg) || "".equals(mg) || "".equals(mg)|| "watervalve".equals(mg)|| "switchSocket".equals(mg)|| "smartLock".equals(mg)
				|| "DoublePanel".equals(mg)|| "DoublePanel2".equals(mg)|| "DoublePanel3".equals(mg)|| "".equals(mg)|| "autodoor".equals(mg)
				||"DoubleControlDimmer1".equals(mg)) {
			// Models in this group accept only command 0.
			switch (cmd) {
				case 0:
					return true;
				default:
					return false;
			}
		}
		else if ("microwaveoven".equals(mg)
				|| "e-cooker".equals(mg)
				|| "dcabinet".equals(mg)|| "rangehood".equals(mg)|| "waterheater".equals(mg)|| "dirtCollector".equals(mg)
				|| "inductioncooker".equals(mg) ) {
			// Models in this group accept only command 4. Matching is case-sensitive, so
			// inductioncooker is handled here while InductionCooker is handled by its own branch
			// further down, with the same rule.
			switch (cmd) {
				case 4:
					return true;
				default:
					return false;
			}
		} else if ("curtain".equals(mg) || "".equals(mg)|| "eleTurndoor".equals(mg)|| "cagelifter".equals(mg)|| "lockgate".equals(mg)
				|| "autowindow".equals(mg)|| "hanger".equals(mg) || "".equals(mg)  || "strongelemachine".equals(mg)
				|| "weakelemachine".equals(mg) || "rollershutter".equals(mg) || "strongelemachine1".equals(mg)){
					switch (cmd) {
						case 1:
							return true;
						default:
							return false;
					}
				}
				else if("AutomaticDoors".equals(mg)){
					switch (cmd) {
						case 1:
							return true;
						default:
							return false;
					}
				}
				else if ("".equals(mg) || "IACC".equals(mg)||"".equals(mg)|| "ircontroller".equals(mg)|| "VRVAircond".equals(mg)) {
			switch (cmd) {
				case 3:
					return true;
				default:
					return false;
			}
		} else if ("electrolux".equals(mg)) {
			// This is the only branch that accepts two codes: 2 and 4 return true, and
			// ("electrolux", 3) returns false.
			switch (cmd) {
				case 2:
					return true;
				case 4:
					return true;
				default:
					return false;
			}
		} else if ("".equals(mg) || "".equals(mg) ||"projector".equals(mg) || "aircond".equals(mg)|| "".equals(mg)||"DAIKIN_AC".equals(mg)||"".equals(mg)|| "Remote".equals(mg)) {
			switch (cmd) {
				case 2:
					return true;
				default:
					return false;
			}
		} else if("wifiController".equals(mg)
				||"".equals(mg)
				||"wifiProjector".equals(mg)||"".equals(mg)||"wifiTV".equals(mg)||"".equals(mg)||"".equals(mg))
		{
			switch(cmd)
			{
				case 5:
					return true;
				default :
					return false;
			}
		}
		else if ("video".equals(mg)) {
			switch (cmd) {
				case 4:
					return true;
				default:
					return false;
			}
		} else if ("InductionCooker".equals(mg)) {
			switch (cmd) {
				case 4:
					return true;
				default:
					return false;
			}
		} else if ("rollershutter10".equals(mg)) {
			switch (cmd) {
				case 1:
					return true;
				default:
					return false;
			}
		} else
			if ("ZWdoormagnetic".equals(mg) || "ZWsmokeDetectors".equals(mg)
					|| "ZWinfraredSensors".equals(mg) || "ZWnormalSensor".equals(mg) || "airdetector".equals(mg)|| "ZWflameSensor".equals(mg)
					|| "".equals(mg) ) {
				// Sensor and detector models accept only command 6.
				switch (cmd) {
					case 6:
						return true;
					default:
						return false;
				}
			}

			else if("FishFeeder".equals(mg) || "PetFeeder".equals(mg) || "WateringDevice".equals(mg)
					){
				// Feeder and watering models accept only command 7.
				switch (cmd) {
					case 7:
						return true;
					default:
						return false;
				}
			}
		// Reached only when mg matches no listed model, null included, because every matched
		// branch returns from its own switch.
		return false;

	}

	//错误信息上“失败”标红处理
	public static SpannableString appendFailedText(String text, Context context)
	{
		// The span covers exactly the appended suffix. For text "Save" and a two-character suffix,
		// finalText has length 6 and the red span runs from index 4 to 6.
		String append = context.getString(R.string.FAILED);
		String finalText = text + append;

		SpannableString ss = new SpannableString(finalText);
		// SPAN_EXCLUSIVE_INCLUSIVE makes text later inserted at the end of the span red as well,
		// while text inserted before its start stays uncolored.
		ss.setSpan(
				  new ForegroundColorSpan(Color.RED),
				  finalText.length() - append.length(),
				  finalText.length(),
				  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		return ss;
	}

	//问题字符串资源ID
	public static int[] questionIds = {R.string.question1, R.string.question2, R.string.question3,
			R.string.question4, R.string.question5, R.string.question6};

}
