/*
 * Maps string keys from the smart-home data to Android drawable resource IDs for display. The keys
 * are device type codes, image file names, remote-control key positions with their on/off state,
 * 315 sensor types and room types. Every method is static and keeps no state, so calls can come in
 * any order and each result depends only on the arguments. Each lookup is a chain of string
 * comparisons, almost all exact and case-sensitive, with a fallback icon when nothing matches, and
 * each method has its own fallback. Only getImageIcon goes through the null-tolerant stringsEqual
 * helper; the other lookups call equals or switch on their argument directly, so a null key can
 * throw NullPointerException there.
 */
package com.dallatro.smarthomecellphone.unit;

import com.dallatro.smarthomecellphone.R;

/**
 * 设备图标和房间图标统一解析器
 */
public class DeviceIconResolver {

	/**
	 * Returns true only when both strings are non-null and equal by String.equals. Two nulls give
	 * false, so a null name never matches any entry in getImageIcon and falls through to its
	 * fallback. The result is a boxed Boolean, which unboxes inside the if conditions that use it.
	 */
	public static Boolean stringsEqual(String s1, String s2) {
		if ((s1 != null) && (s2 != null)) {
			if (s1.equals(s2)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * 根据设备type获取设备类图标
	 * @param type 设备类型
	 * @return 设备类图标的资源ID
	 */
	public static int getDeviceIcon(String type){
		// This starting value is replaced on every path, because the chain below ends in an else
		// that assigns prompt_no_icon. An unknown type therefore yields prompt_no_icon rather than
		// prompt_slltc. Matching uses String.equals on type, so it is case-sensitive, and a null
		// type throws NullPointerException at the first comparison.
		int devIcon = R.drawable.prompt_slltc;
		// Branches are tested top to bottom and the first match wins. The type strings in the
		// chain are all distinct, so reordering the branches would not change any result. For
		// example "sightpanel3" fails every earlier test and lands on prompt_sightpanel, while
		// "SightPanel" matches nothing and gets prompt_no_icon.
		if (type.equals("BloodBPM")) {//血压计，高压低压，脉搏
			devIcon = R.drawable.addele_xueya;
		} else if (type.equals("JBF")) {//人体身体成分分析器
			devIcon = R.drawable.addele_tizhi;
		} else if (type.equals("ElectronicWeight")) {//电子称
			devIcon = R.drawable.addele_tizhong;
		} else if (type.equals("inductioncooker")) {
			devIcon = R.drawable.promp_inductioncooker;
		} else if (type.equals("autodoor")){
			devIcon = R.drawable.prompt_autodoor;
		} else if (type.equals("autowindow")){
			devIcon = R.drawable.prompt_autowindow;
		} else if (type.equals("dcabinet")){
			devIcon = R.drawable.prompt_dcabinet;
		} else if (type.equals("smartLock")||type.equals("doorlock")) {
			devIcon = R.drawable.prompt_doorlock;
		}else if (type.equals("e-cooker")) {
			devIcon = R.drawable.prompt_e_cooker;
		} else if (type.equals("waterheater")) {
			devIcon = R.drawable.prompt_heater;
		} else if (type.equals("microwaveoven")) {
			devIcon = R.drawable.prompt_microwaveoven;
		} else if (type.equals("rangehood")) {
			devIcon = R.drawable.prompt_rangehood;
		} else if (type.equals("JTB300505")) {
			devIcon = R.drawable.prompt_vrv_controler;
		} else if (type.equals("daikinPPanel")) {
			devIcon = R.drawable.prompt_vrv;
		} else if (type.equals("JTB100806")) {
			devIcon = R.drawable.prompt_jtb100806;
		} else if (type.equals("alarm")) {
			devIcon = R.drawable.prompt_alarm;
		}else if (type.equals("standardswitchpanel")) {
			devIcon = R.drawable.prompt_standardswitchpanel;
		} else if (type.equals("SLLTC-201F")||type.equals("SLLTC-301F")||type.equals("SLLTC-401F")) {
			devIcon = R.drawable.prompt_slltc;
		} else if (type.equals("watervalve")) {
			devIcon = R.drawable.prompt_watervalve;
		} else if (type.equals("sightpanel")|| type.equals("sightpanel2")|| type.equals("sightpanel3")|| type.equals("sightpanel4")) {
			devIcon = R.drawable.prompt_sightpanel;
		} else if (type.equals("multidimmer")|| type.equals("multidimmer2")|| type.equals("multidimmer3")|| type.equals("multidimmer4")|| type.equals("DoubleControlDimmer1")) {
			devIcon = R.drawable.prompt_multidimmer;
		} else if (type.equals("multilamp")|| type.equals("multilamp2")|| type.equals("multilamp3")|| type.equals("multilamp4")|| type.equals("DoublePanel")|| type.equals("DoublePanel2")|| type.equals("DoublePanel3")) {
			devIcon = R.drawable.prompt_light;
		} else if (type.equals("curtain")|| type.equals("curtain2g")|| type.equals("rollershutter")
				|| type.equals("eleTurndoor")|| type.equals("cagelifter")|| type.equals("rollershutterWXC")) {
			devIcon = R.drawable.prompt_curtain;
		} else if (type.equals("ZWsmokeDetectors")) {
			devIcon = R.drawable.prompt_zw_smokedetectors;
		} else if (type.equals("ZWinfraredSensors")) {
			devIcon = R.drawable.prompt_zw_infraredsensors;
		} else if (type.equals("ZWflameSensor")) {
			devIcon = R.drawable.prompt_zw_flamesensor;
		} else if (type.equals("Waterdetector")) {
			devIcon = R.drawable.prompt_zw_waterdetector;
		} else if (type.equals("JTB100310")) {
			devIcon = R.drawable.prompt_zw_sos;
		}else if (type.equals("SLSSZ010F")) {
			devIcon = R.drawable.prompt_sos2;
		}else if (type.equals("airdetector")) {
			devIcon = R.drawable.prompt_zw_airdetector;
		}else if (type.equals("ZWdoormagnetic")) {
			devIcon = R.drawable.prompt_zw_doormagnetic;
		} else if (type.equals("WirelessDoor")) {
			devIcon = R.drawable.prompt_zw_wirelessdoor;
		} else if (type.equals("zwave315")) {
			devIcon = R.drawable.prompt_315;
		} else if (type.equals("ircontroller")) {
			devIcon = R.drawable.prompt_ir;
		} else if (type.equals("switchSocket")) {
			devIcon = R.drawable.prompt_switchsocket;
		} else if (type.equals("FT145k19")) {
			devIcon = R.drawable.img_guid_ft145k19;
		} else if (type.equals("SLWMZN")) {
			devIcon = R.drawable.prompt_slwzn;
		} else if (type.equals("86TypeSocket")) {
			devIcon = R.drawable.prompt_socket86;	
		} else {
			// Reached by any type not listed above, including codes that differ from a listed one
			// only in letter case.
			devIcon = R.drawable.prompt_no_icon;
		}
		return devIcon;
	}

	/**
	 * 根据设备类型和按键开关状态、Tag获取各按键的图标资源
	 * @param Ordinal 各按键在该类界面中的排序值
	 * @param ClickState 该按键的开关状态
	 * @param tag 设备类型
	 * @return 该按键的开关状态的图标资源
	 */
	public static int getControlIcon(int Ordinal, boolean ClickState,String tag){
		// dvdIcon starts at dvd_playon and keeps that value whenever no case assigns. That happens
		// for an Ordinal outside 0 to 32, for a tag other than "dvd", "tv" or "projector", and for
		// a key the given tag lacks. For example getControlIcon(13, true, "projector") returns
		// dvd_playon, because case 13 handles only dvd and tv.
		int dvdIcon = R.drawable.dvd_playon;
		// Ordinal is the key's position in the remote layout, and ClickState picks the on drawable
		// when true and the off drawable when false. An out-of-range Ordinal goes to the empty
		// default without reading tag, so even a null tag returns dvd_playon there. Every case
		// from 0 to 32 calls tag.equals, which throws on a null tag.
		switch (Ordinal){
			// Keys 0 and 1 and keys 3 to 9 are shared by all three device tags, each using one
			// common on/off drawable pair for that key.
			case 0:
				// 开机
				if (ClickState) {
					if(tag.equals("dvd") ||tag.equals("tv")||tag.equals("projector")){
						dvdIcon = R.drawable.poweron;
					}
				} else {
					if(tag.equals("dvd")||tag.equals("tv")||tag.equals("projector")){
						dvdIcon =R.drawable.poweroff;
					}
				}
				break;

			case 1:// 静音
				if (ClickState) {
					if(tag.equals("dvd") ||tag.equals("tv")||tag.equals("projector")){
						dvdIcon = R.drawable.mute_on;
					}


				} else {
					if(tag.equals("dvd") ||tag.equals("tv")||tag.equals("projector")){
						dvdIcon = R.drawable.mute_off;
					}
				}
				break;

			// The submenu slot shows a different drawable for each device: a mouse icon for tv and
			// a location icon for projector.
			case 2:// 子菜单
				if (ClickState) {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.delievron;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.dvd_mouse;// 滑鼠
					}else if(tag.equals("projector")){
						dvdIcon = R.drawable.projector_loactionon;
					}
				} else {
					if(tag.equals("dvd")){
						dvdIcon =R.drawable.deliver;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.dvd_mouseoff;// 滑鼠
					}else if(tag.equals("projector")){
						dvdIcon = R.drawable.projector_loactionoff;
					}
				}
				break;

			case 3:// 菜单
				if (ClickState) {
					if(tag.equals("dvd") ||tag.equals("tv")||tag.equals("projector")){
						dvdIcon = R.drawable.menu;
					}
				} else {
					if(tag.equals("dvd") ||tag.equals("tv")||tag.equals("projector")){
						dvdIcon = R.drawable.menuoff;
					}
				}
				break;

			case 4:// 上箭头
				if (ClickState) {
					if(tag.equals("dvd") ||tag.equals("tv")||tag.equals("projector")){
						dvdIcon = R.drawable.dvd_toparrow;
					}
				} else {
					if(tag.equals("dvd") ||tag.equals("tv")||tag.equals("projector")){
						dvdIcon = R.drawable.dvd_toparrowoff;
					}
				}
				break;

			case 5:// 左箭头
				if (ClickState) {
					if(tag.equals("dvd") ||tag.equals("tv")||tag.equals("projector")){
						dvdIcon = R.drawable.dvd_leftarrow;
					}

				} else {
					if(tag.equals("dvd") ||tag.equals("tv")||tag.equals("projector")){
						dvdIcon = R.drawable.dvd_leftarrowoff;
					}
				}
				break;

			case 6:// 下箭头
				if (ClickState) {
					if(tag.equals("dvd") ||tag.equals("tv")||tag.equals("projector")){
						dvdIcon = R.drawable.dvd_bottoparrow;
					}
				} else {
					if(tag.equals("dvd") ||tag.equals("tv")||tag.equals("projector")){
						dvdIcon = R.drawable.dvd_bottoparrowoff;
					}
				}
				break;

			case 7:// 右箭头
				if (ClickState) {
					if(tag.equals("dvd") ||tag.equals("tv")||tag.equals("projector")){
						dvdIcon = R.drawable.dvd_rightarrow;
					}

				} else {
					if(tag.equals("dvd") ||tag.equals("tv")||tag.equals("projector")){
						dvdIcon = R.drawable.dvd_rightarrowoff;
					}
				}
				break;

			case 8:// 确定
				if (ClickState) {
					if(tag.equals("dvd") ||tag.equals("tv")||tag.equals("projector")){
						dvdIcon = R.drawable.dvd_okon;
					}
				} else {
					if(tag.equals("dvd") ||tag.equals("tv")||tag.equals("projector")){
						dvdIcon = R.drawable.dvd_okonoff;
					}
				}
				break;

			case 9:// 返回
				if (ClickState) {
					if(tag.equals("dvd") ||tag.equals("tv")||tag.equals("projector")){
						dvdIcon = R.drawable.dvd_back;
					}
				} else {
					if(tag.equals("dvd") ||tag.equals("tv")||tag.equals("projector")){
						dvdIcon = R.drawable.dvd_backoff;
					}
				}
				break;

			// For volume keys dvd has its own drawables, while tv and projector share the tv
			// drawables. For example (10, false, "projector") gives tv_addoff and (10, true,
			// "dvd") gives dvd_sound_addon.
			case 10:// 加音量
				if (ClickState) {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.dvd_sound_addon;
					} else if (tag.equals("tv")||tag.equals("projector")) {
						dvdIcon = R.drawable.tv_addon;
					}
				} else {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.dvd_sound_addoff;
					}
					else if (tag.equals("tv")||tag.equals("projector")) {
						dvdIcon = R.drawable.tv_addoff;
					}
				}
				break;

			case 11:// 减音量
				if (ClickState) {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.dvd_sound_minuson;
					}else if(tag.equals("tv")||tag.equals("projector")){
						dvdIcon = R.drawable.tv_minuson;
					}

				} else {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.dvd_sound_minusoff;
					}else if(tag.equals("tv")||tag.equals("projector")){
						dvdIcon = R.drawable.tv_minusonoff;
					}
				}
				break;

			// From case 12 through 32, projector is handled only in cases 14, 15 and 16. In every
			// other case in that range a projector key keeps the dvd_playon default.
			case 12:// 开始
				if (ClickState) {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.dvd_playon;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.tv_xinyuanon;
					}

				} else {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.dvd_playonoff;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.tv_xinyuanoff;
					}
				}
				break;

			case 13:// 暂停
				if (ClickState) {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.dvd_pauseon;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.tv_avion;
					}

				} else {
					if(tag.equals("dvd")){
						dvdIcon =R.drawable.dvd_pauseonoff;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.tv_avioff;
					}
				}
				break;

			// At this position tv and projector share the tv_asound drawables instead of a stop
			// icon; only dvd gets the stop drawables.
			case 14:// 停止
				if (ClickState) {
					if (tag.equals("dvd")) {
						dvdIcon = R.drawable.dvd_stopon;
					}else if(tag.equals("tv")||tag.equals("projector")){
						dvdIcon = R.drawable.tv_asoundon;
					}
				} else {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.dvd_stoponoff;
					}else if(tag.equals("tv")||tag.equals("projector")){
						dvdIcon = R.drawable.tv_asoundoff;
					}
				}
				break;

			case 15:// 上一曲
				if (ClickState) {
					if (tag.equals("dvd")) {
						dvdIcon = R.drawable.dvd_beforebgm1;
					}else if(tag.equals("tv")||tag.equals("projector")){
						dvdIcon = R.drawable.tv_msoundon;
					}

				} else {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.dvd_beforebgm1off;
					}else if(tag.equals("tv")||tag.equals("projector")){
						dvdIcon = R.drawable.tv_msoundoff;
					}
				}
				break;

			case 16:// 下一曲
				if (ClickState) {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.dvd_nextbgm1;
					}else if(tag.equals("tv")){
						// In the next-track slot tv shows the dvdmain drawables and projector
						// shows its search drawables.
						dvdIcon = R.drawable.dvdmain;
					}else if(tag.equals("projector")){
						dvdIcon = R.drawable.projector_searchon;
					}

				} else {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.dvd_nextbgm1off;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.dvdmainoff;
					}else if(tag.equals("projector")){
						dvdIcon = R.drawable.projector_searchoff;
					}
				}
				break;

			// From here the tv numeric keypad runs two positions ahead of dvd's. tv shows num1 at
			// 17 and num2 at 18, so at 19 dvd shows num1 but tv shows num3. The shift continues
			// until tv shows num0 at 26, while dvd reaches num0 only at 28.
			case 17:// 快退
				if (ClickState) {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.dvd_kuaitui1;
					}
					else if(tag.equals("tv")){
						dvdIcon = R.drawable.num1;
					}
				} else {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.dvd_kuaitui1off;
					}
					else if(tag.equals("tv")){
						dvdIcon = R.drawable.num1off;
					}
				}
				break;

			case 18:// 快进
				if (ClickState) {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.dvd_kuaijin1;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.num2;
					}
				} else {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.dvd_kuaijin1off;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.num2off;
					}
				}
				break;

			case 19:// 1
				if (ClickState) {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.num1;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.num3;
					}
				} else {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.num1off;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.num3off;
					}
				}
				break;

			case 20:// 2
				if (ClickState) {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.num2;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.num4;
					}
				} else {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.num2off;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.num4off;
					}
				}
				break;

			case 21:// 3
				if (ClickState) {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.num3;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.num5;
					}
				} else {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.num3off;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.num5off;
					}
				}

				break;

			case 22:// 4
				if (ClickState) {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.num4;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.num6;
					}
				} else {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.num4off;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.num6off;
					}
				}
				break;

			case 23:// 5
				if (ClickState) {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.num5;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.num7;
					}
				} else {
					if(tag.equals("dvd")){
						dvdIcon =R.drawable.num5off;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.num7off;
					}
				}
				break;

			case 24:// 6
				if (ClickState) {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.num6;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.num8;
					}
				} else {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.num6off;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.num8off;
					}
				}
				break;

			case 25:// 7
				if (ClickState) {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.num7;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.num9;
					}
				} else {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.num7off;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.num9off;
					}
				}
				break;

			case 26:// 8
				if (ClickState) {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.num8;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.num0;
					}
				} else {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.num8off;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.num0off;
					}
				}
				break;

			// With its digits finished at 26, tv uses positions 27 to 30 for its own function keys
			// (sleep, huikan, usb, suofang). dvd continues with 9, 0, dot and delete at the same
			// positions.
			case 27:// 9
				if (ClickState) {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.num9;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.tv_sleep;
					}
				} else {
					if(tag.equals("dvd")){
						dvdIcon =R.drawable.num9off;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.tv_sleepoff;
					}
				}
				break;

			case 28:// 0
				if (ClickState) {
					if(tag.equals("dvd")){
						dvdIcon =R.drawable.num0;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.tv_huikanoff;
					}
				} else {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.num0off;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.tv_huikan;
					}
				}
				break;

			case 29:// .
				if (ClickState) {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.numdot;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.tv_usb;
					}
				} else {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.numdotoff;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.tv_usboff;
					}
				}

				break;

			case 30:// del
				if (ClickState) {
					if(tag.equals("dvd")){
						dvdIcon = R.drawable.numdel;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.tv_suofang;
					}
				} else {
					if(tag.equals("dvd")){
						dvdIcon =R.drawable.numdeloff;
					}else if(tag.equals("tv")){
						dvdIcon = R.drawable.tv_suofangoff;
					}
				}
				break;

			// Cases 31 and 32 exist only for tv. dvd and projector requesting these positions keep
			// dvd_playon.
			case 31:// hua zhi
				if (ClickState) {
					if (tag.equals("tv")) {
						dvdIcon = R.drawable.tv_huazhi;
					}
				} else {
					if(tag.equals("tv")){
						dvdIcon = R.drawable.tv_huazhioff;
					}
				}
				break;

			case 32:// ding jing
				if (ClickState) {
					if (tag.equals("tv")) {
						dvdIcon = R.drawable.tv_dingjing;
					}
				} else {
					if(tag.equals("tv")){
						dvdIcon = R.drawable.tv_dingjingoff;
					}
				}
				break;
			// No assignment happens here, so the starting dvd_playon is returned for any Ordinal
			// not covered above.
			default:
		}
		return dvdIcon;
	}

	/**
	 * 根据imageName图片名称获取图片资源ID
	 * @param imageName 图片名称
	 * @return 该图片的Resource ID
	 */
	public static int getImageIcon(String imageName)
	{
		// The 0 is replaced at once by air2g, and then again by the first chain below, whose final
		// else always assigns. So after that chain IconID holds either a matched drawable or
		// not_img, and the returned ID is never 0.
		int IconID = 0;
		
		IconID = R.drawable.air2g;
		// First chain: device and appliance image file names, compared exactly through
		// stringsEqual. A null imageName fails every stringsEqual test and also the explicit null
		// check on the switch-socket branch. A null name therefore ends at not_img and nothing in
		// this method throws.
		if (stringsEqual(imageName,"dimmer.png"))
		{
			IconID = R.drawable.multidimmer;
		}
		else if (stringsEqual(imageName,"unknown.png"))
		{
			IconID = R.drawable.not_img;	
		}
		else if (stringsEqual(imageName,"strongelemachine.png")||stringsEqual(imageName,"strongelemachine1.png"))
		{
			IconID = R.drawable.strongelemachine;
		}
		else if (stringsEqual(imageName,"weakelemachine.png"))
		{
			IconID = R.drawable.weakelemachine;	
		}
		else if (stringsEqual(imageName,"wifiAir.png"))
		{
			IconID = R.drawable.air2g;	
		}
		else if (stringsEqual(imageName,"wifiProjector.png"))
		{
			IconID = R.drawable.projector;	
		}
		else if (stringsEqual(imageName,"wifiDVD.png"))
		{
			IconID = R.drawable.dvd;		
		}
		else if (stringsEqual(imageName,"wifiTV.png"))
		{
			IconID = R.drawable.tv;	
		}
		else if (stringsEqual(imageName,"wifiFan.png"))
		{
			IconID = R.drawable.fan;	
		}
		else if (stringsEqual(imageName,"wifiDVB.png"))
		{
			IconID = R.drawable.set_top_box;	
		}
		else if (stringsEqual(imageName,"wifiController.png"))
		{
			IconID = R.drawable.wifi;
		}
		
		else if (stringsEqual(imageName,"sightpanel.png")||stringsEqual(imageName,"sightpanel2.png")||stringsEqual(imageName,"sightpanel3.png")||stringsEqual(imageName,"sightpanel4.png")
				||stringsEqual(imageName,"sightpanel5.png"))
		{
			IconID = R.drawable.sightpannel;
		}
		else if (stringsEqual(imageName,"sightpanel6.png"))
		{
			IconID = R.drawable.sightpannel;
		}
		else if (stringsEqual(imageName,"DAIKIN_AC.png"))
		{
			IconID = R.drawable.aircond2;	
		}
		else if (stringsEqual(imageName,"daikinPPanel.png"))
		{
			IconID = R.drawable.daikin_ac;		
		}
		else if (stringsEqual(imageName,"dirtCollector.png"))
		{
			IconID = R.drawable.dirtcollector_ico;		
		}
		
		else if (stringsEqual(imageName,"fan.png"))
		{
			IconID = R.drawable.fan;	
		}
		else if (stringsEqual(imageName,"ZXT110.png") || stringsEqual(imageName,"zxt110.png"))
		{
			IconID = R.drawable.zxt110_ico;	
		}
		else if (stringsEqual(imageName,"JTB300505.png"))
		{
			IconID = R.drawable.icon_vrv;	
		}
		else if (stringsEqual(imageName,"smartlock.png")||stringsEqual(imageName,"smartLock.png"))
		{
			IconID = R.drawable.smartlock_ico;	
		}else if (stringsEqual(imageName,"on_switchSocket.png")||(null!=imageName&&imageName.toLowerCase().equals("switchsocket.png")))
		{
			IconID = R.drawable.switchsocket_on;	
		}
		else if (stringsEqual(imageName,"off_switchSocket.png"))
		{
			IconID = R.drawable.switchsocket_off;	
		}
		else if (stringsEqual(imageName,"faucet.png"))
		{
			IconID = R.drawable.faucet;	
		}
		else if (stringsEqual(imageName,"doorlock.png"))
		{
			IconID = R.drawable.doorlock;	
		}
		else if (stringsEqual(imageName,"multidimmer.png"))
		{
			IconID = R.drawable.multidimmer;	
		}
		else if (stringsEqual(imageName,"cagelifter.png"))
		{
			IconID = R.drawable.catelifter;	
		}
		else if (stringsEqual(imageName,"multilamp2.png"))
		{
			IconID = R.drawable.multilamp2;	
		}
		else if (stringsEqual(imageName,"multilamp.png"))
		{
			IconID = R.drawable.lamp;
		}
		else if (stringsEqual(imageName,"multilamp3.png"))
		{
			IconID = R.drawable.multilamp3;	
		}
		else if (stringsEqual(imageName,"multilamp4.png"))
		{
			IconID = R.drawable.multilamp4;	
		} 
		else if (stringsEqual(imageName,"multidimmer2.png"))
		{
			IconID = R.drawable.multidimmer2;	
		}
		else if (stringsEqual(imageName,"multidimmer3.png"))
		{
			IconID = R.drawable.multidimmer3;	
		}
		else if (stringsEqual(imageName,"multidimmer4.png"))
		{
			IconID = R.drawable.multidimmer4;	
		}
		
		else if (stringsEqual(imageName,"lockgate.png"))
		{
			IconID = R.drawable.dianzamen;	
		}
		else if (stringsEqual(imageName,"eleTurndoor.png"))
		{
			IconID = R.drawable.dianzamen;	
		}
		else if (stringsEqual(imageName,"rollershutter.png")||stringsEqual(imageName,"rollershutterWXC.png"))
		{
			IconID = R.drawable.juanlian;	
		}
		else if (stringsEqual(imageName,"dvd.png"))
		{
			IconID = R.drawable.dvd;			
		}
		else if (stringsEqual(imageName,"curtain.png"))
		{
			IconID = R.drawable.curtain;
		}
		else if (stringsEqual(imageName,"curtain2g.png"))
		{
			IconID = R.drawable.curtain;
		}
		else if (stringsEqual(imageName,"tv.png"))
		{
			IconID = R.drawable.tv;	
		}
		else if (stringsEqual(imageName,"ztx.png") || stringsEqual(imageName,"ztx300.png") || stringsEqual(imageName,"zxt300.png"))
		{
			IconID = R.drawable.zxt;	
		}
		else if (stringsEqual(imageName,"lamp.png"))
		{
			IconID = R.drawable.lamp;	
		}
		else if (stringsEqual(imageName,"waterheater.png"))
		{
			IconID = R.drawable.waterheater;	
		}
		else if (stringsEqual(imageName,"dcabinet.png"))
		{
			IconID = R.drawable.dcabinet;	
		}
		else if (stringsEqual(imageName,"rangehood.png"))
		{
			IconID = R.drawable.hood;	
		}
		else if (stringsEqual(imageName,"inductioncooker.png"))
		{
			IconID = R.drawable.diancilu;	
		}
		else if (stringsEqual(imageName,"microwaveoven.png"))
		{
			IconID = R.drawable.microwave;	
		}
		else if (stringsEqual(imageName,"hanger.png"))
		{
			IconID = R.drawable.dianyijia;
		}
		else if (stringsEqual(imageName,"autowindow.png"))
		{
			IconID = R.drawable.tuichuangji;
		}
		else if (stringsEqual(imageName,"window1g.png"))
		{
			IconID = R.drawable.tuichuangji;
		}
		else if (stringsEqual(imageName,"ecooker.png") || stringsEqual(imageName,"e-cooker.png"))
		{
			IconID = R.drawable.cooker;
		}
		else if (stringsEqual(imageName,"aircond.png")||stringsEqual(imageName,"aircond2g.png"))
		{
			IconID = R.drawable.air2g;
		}
		else if (stringsEqual(imageName,"VRVaircond.png"))
		{
			IconID = R.drawable.icon_vrvircond;
		}
		else if(stringsEqual(imageName,"IACC.png"))
		{
			IconID =R.drawable.iacc;
		}
		else if(stringsEqual(imageName,"alarm.png"))
		{
			IconID =R.drawable.alarm;
		}
		else if (stringsEqual(imageName,"JTB100806.png")) {
			IconID =R.drawable.jtb100806;
		}
		else if (stringsEqual(imageName,"standardswitchpanel.png")) {
			IconID =R.drawable.standardswitchpanel;
		}
		else if (stringsEqual(imageName,"SLLTC-201F.png")||
				stringsEqual(imageName,"SLLTC-301F.png")||
				stringsEqual(imageName,"SLLTC-401F.png")) {
			IconID =R.drawable.slltc;
		}
		else if (stringsEqual(imageName,"watervalve.png")) {
			IconID =R.drawable.watervalve;
		}
		else if (stringsEqual(imageName,"projector.png")) {
			IconID =R.drawable.projector;
		}
		else if (stringsEqual(imageName,"autodoor.png")) {
			IconID =R.drawable.zidongmen;
		}
		else if(stringsEqual(imageName,"airdetector.png")){
			IconID = R.drawable.airdetector;
		}
		else if(stringsEqual(imageName,"DoublePanel.png")||stringsEqual(imageName,"DoublePanel2.png")||stringsEqual(imageName,"DoublePanel3.png")){
			IconID = R.drawable.doublepanel;
		}else if(stringsEqual(imageName,"DoubleControlDimmer1.png")){
			IconID = R.drawable.doublecontroldimmer;
		}
		else if(stringsEqual(imageName, "FT145k19.png")){
			IconID = R.drawable.ic_ft145k19;
		}
		else if(stringsEqual(imageName, "SLWMZN.png")){
			IconID = R.drawable.ic_slwzn;
		}
		else if(stringsEqual(imageName, "86TypeSocket.png")){
			IconID = R.drawable.ic_socket86;
		}
		else if(stringsEqual(imageName, "SLSSZ010F.png")){
			IconID = R.drawable.ic_emergency_call;
		}
		else
		{
			IconID = R.drawable.not_img;
		}
		
		// This second chain runs after the first in every call and changes IconID only on a match;
		// otherwise the first chain's result stands. Example: "sleep.png" matches nothing in the
		// first chain, so IconID is not_img, and then this chain sets scene. "fan.png" gets fan
		// above and is left alone here. A new name belongs in only one chain, or the second
		// chain's drawable wins.
		if (stringsEqual(imageName,"sleep.png"))
		{
			IconID = R.drawable.scene;
		}
		else if (stringsEqual(imageName,"getup.png"))
		{
			IconID = R.drawable.scene;
		}
		else if (stringsEqual(imageName,"inhome.png"))
		{
			IconID = R.drawable.scene;
		}
		else if (stringsEqual(imageName,"outhome.png"))
		{
			IconID = R.drawable.scene;
		}
		else if (stringsEqual(imageName,"openall.png"))
		{
			IconID = R.drawable.scene;
		}
		else if (stringsEqual(imageName,"closeall.png"))
		{
			IconID = R.drawable.scene;
		}
		
		
		else if (stringsEqual(imageName,"sleep_close.png"))
		{
			IconID = R.drawable.scene_item_unenable;
		}
		else if (stringsEqual(imageName,"getup_close.png"))
		{
			IconID = R.drawable.scene_item_unenable;
		}
		else if (stringsEqual(imageName,"inhome_close.png"))
		{
			IconID = R.drawable.scene_item_unenable;
		}
		else if (stringsEqual(imageName,"outhome_close.png"))
		{
			IconID = R.drawable.scene_item_unenable;
		}
		else if (stringsEqual(imageName,"openall_close.png"))
		{
			IconID = R.drawable.scene_item_unenable;
		}
		else if (stringsEqual(imageName,"closeall_close.png"))
		{
			IconID = R.drawable.scene_item_unenable;
		}
		// 自定义情景模式
		else if (stringsEqual(imageName,"custommodel.png"))
		{
			IconID = R.drawable.scene;
		}
		else if (stringsEqual(imageName,"custommodel_close.png"))
		{
			IconID = R.drawable.scene_item_unenable;
		}
		
		// 智能家居相关图标资源ID
		else if (stringsEqual(imageName,"ZWsmokeDetectors.png"))
		{
			IconID = R.drawable.smoke;
		}
		else if (stringsEqual(imageName,"ZWinfraredSensors.png"))
		{
			IconID = R.drawable.hongwai;
		}
		else if (stringsEqual(imageName,"ZWdoormagnetic.png"))
		{
			IconID = R.drawable.menci;
		}
		else if (stringsEqual(imageName,"WirelessDoor.png"))
		{
			IconID = R.drawable.ic_wirelessdoor;
		}
		else if (stringsEqual(imageName,"315reomter.png"))
		{
			IconID = R.drawable.remote_315;
		}
		else if (stringsEqual(imageName,"ZWflameSensor.png"))
		{
			IconID = R.drawable.fire;
		}
		else if (stringsEqual(imageName,"ZWnormalSensor.png"))
		{
			IconID = R.drawable.normal_sensor;
		}
		else if(stringsEqual(imageName, "JTB100310.png"))
		{
			IconID = R.drawable.jtb100310;
		}
		else if(stringsEqual(imageName, "BloodBPM.png"))
		{
			IconID = R.drawable.bloodbpm;
		}
		else if(stringsEqual(imageName, "ElectronicWeight.png"))
		{
			IconID = R.drawable.electronicweight;
		}
		else if(stringsEqual(imageName, "JBF.png"))
		{
			IconID = R.drawable.jbf;
		}
		else if(stringsEqual(imageName, "Remote.png"))
		{
			IconID = R.drawable.remote;
		}
		else if(stringsEqual(imageName, "Genaircond.png"))
		{
			IconID = R.drawable.genaircond;
		}
		else if(stringsEqual(imageName, "ircontroller.png"))
		{
			IconID = R.drawable.ir;
		}
		else if (stringsEqual(imageName, "SolaVoicerReceiver.png")){
			IconID = R.drawable.solavoicerreceiver;
		}
		else if (stringsEqual(imageName, "strongelemachine1.png")){
			IconID = R.drawable.strongelemachine;
		}
		else if (stringsEqual(imageName, "weakelemachine.png")){
			IconID = R.drawable.weakelemachine;
		}
		else if (stringsEqual(imageName, "strongelemachine1.png")){
			IconID = R.drawable.strongelemachine;
		}
		else if (stringsEqual(imageName, "icon_health_bmi.png")){
			IconID = R.drawable.icon_health_bmi;
		}
		else if (stringsEqual(imageName, "icon_health_bw.png")){
			IconID = R.drawable.icon_health_bw;
		}
		else if (stringsEqual(imageName, "icon_health_fr.png")){
			IconID = R.drawable.icon_health_fr;
		}
		else if (stringsEqual(imageName, "icon_health_hp.png")){
			IconID = R.drawable.icon_health_hp;
		}
		else if (stringsEqual(imageName, "icon_health_jtbw.png")){
			IconID = R.drawable.icon_health_jtbw;
		}
		else if (stringsEqual(imageName, "icon_health_kcal.png")){
			IconID = R.drawable.icon_health_kcal;
		}
		else if (stringsEqual(imageName, "icon_health_lp.png")){
			IconID = R.drawable.icon_health_lp;
		}
		else if (stringsEqual(imageName, "icon_health_mw.png")){
			IconID = R.drawable.icon_health_mw;
		}
		else if (stringsEqual(imageName, "icon_health_p.png")){
			IconID = R.drawable.icon_health_p;
		}
		else if (stringsEqual(imageName, "icon_health_qec.png")){
			IconID = R.drawable.icon_health_qec;
		}
		else if (stringsEqual(imageName, "icon_health_twbr.png")){
			IconID = R.drawable.icon_health_twbr;
		}
		else if (stringsEqual(imageName, "icon_health_w.png")){
			IconID = R.drawable.icon_health_w;
		}
		else if (stringsEqual(imageName, "zwave315.png")){
			IconID = R.drawable.a315_zwave315;
		}
		else if (stringsEqual(imageName, "315remoter.png")){
			IconID = R.drawable.a315_yaokongqi;
		}
		else if (stringsEqual(imageName, "smokeDetectors.png")){
			IconID = R.drawable.a315_yanwuganying;
		}
		else if (stringsEqual(imageName, "infraredSensors.png")){
			IconID = R.drawable.a315_hongwai;
		}
		else if (stringsEqual(imageName, "doormagnetic.png")){
			IconID = R.drawable.a315_menci;
		}
		else if (stringsEqual(imageName, "flameSensor.png")){
			IconID = R.drawable.a315_huoyan;
		}
		else if (stringsEqual(imageName, "brokenSensors.png")){
			IconID = R.drawable.a315_posuiganying;
		}
		else if (stringsEqual(imageName, "315NormalSensor.png")){
			IconID = R.drawable.a315_biaozhun;
		}
		else if (stringsEqual(imageName, "Waterdetector.png")) {
			IconID = R.drawable.waterdetector;
		}
		else if (stringsEqual(imageName, "FishFeeder.png")) {
			IconID = R.drawable.ele_feedfish;
		}
		else if (stringsEqual(imageName, "PetFeeder.png")) {
			IconID = R.drawable.ele_feeddog;
		}
		else if (stringsEqual(imageName, "WateringDevice.png")) {
			IconID = R.drawable.ele_feedflower;
		}
		return IconID;
	}

	/**
	 * 根据315传感器Type字符串获取图标
	 * @param sensorType 传感器Type字符串
	 * @return 传感器图标的资源ID
	 */
	public static int get315SensorIcon(String sensorType){
		// Any unmatched type falls back to a315_yaokongqi, the same drawable the "315remoter"
		// branch assigns. Types such as "flameSensor", which getImageIcon maps to a315_huoyan
		// through "flameSensor.png", are not handled here and also get a315_yaokongqi. Matching is
		// exact and case-sensitive. A null sensorType throws NullPointerException at the first
		// equals call.
		int deviceIcon = R.drawable.a315_yaokongqi; // 遥控器
		if (sensorType.equals("smokeDetectors")){
			//烟雾传感器
			deviceIcon = R.drawable.a315_yanwuganying;
		} else if (sensorType.equals("infraredSensors")){
			//红外传感器
			deviceIcon = R.drawable.a315_hongwai;
		} else if (sensorType.equals("doormagnetic")){
			//门磁
			deviceIcon = R.drawable.a315_menci;
		} else if (sensorType.equals("315remoter")){
			//遥控器
			deviceIcon = R.drawable.a315_yaokongqi;
		} else if (sensorType.equals("brokenSensors")){
			//破碎传感器
			deviceIcon = R.drawable.a315_posuiganying;
		}
		return deviceIcon;
	}


	/**
	 * 根据房间类型字符串获取图标
	 * @param roomType 房间类型字符串
	 * @return 房间类型图标
	 */
	public static int getRoomIcon(String roomType) 
	{
		// rt_bedroom is the default, so "bedroom" and any unlisted room type give the same icon.
		// Matching is case-sensitive, so "Kitchen" also gets rt_bedroom.
		int house_icon = R.drawable.rt_bedroom; // 默认为卧室
		// A switch on a null String throws NullPointerException rather than falling through, so a
		// null roomType never reaches the bedroom default.
		switch (roomType) {
		case "livingroom":
			house_icon = R.drawable.rt_livingroom;
			break;
		case "bedroom":
			house_icon = R.drawable.rt_bedroom;
			break;
		case "kitchen":
			house_icon = R.drawable.rt_kitchen; // 厨房
			break;
		case "bathroom":
			house_icon = R.drawable.rt_bathroom; // 厕所
			break;
		case "garage":
			// "garage" is the one room type whose drawable name differs from its key: it maps to
			// rt_car.
			house_icon = R.drawable.rt_car; // 车库
			break;
		}
		// Only the five listed keys change the result; anything else returns the bedroom drawable
		// set at the top.
		return house_icon;
	}

}
