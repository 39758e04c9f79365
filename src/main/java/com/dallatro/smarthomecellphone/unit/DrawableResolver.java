/*
 * Picks a localized background drawable resource for a logical name according to the language
 * setting stored in AppPreferences, and returns 0 when nothing matches. Setting 1 selects the
 * English table, setting 2 the Chinese table, and setting 0 decides from the device locale. Any
 * other setting leaves the result at 0, so callers must treat 0 as no resource.
 */
package com.dallatro.smarthomecellphone.unit;

import android.content.Context;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.storage.AppPreferences;

import java.util.Locale;

public class DrawableResolver {
	/**
	 * 根据语言设置获取相应的Drawable资源索引
	 * @param context - 获取语言设置
	 * @param dwnm - drawable name 按照不同语言，该参数名称对应的drawable资源
	 * 不识别的名称返回0表示无资源可加
	 * @return
	 */
	public static int resolveBackground(Context context, String dwnm) {
		int res = 0;
		
		// Null inputs return 0 before the preferences are read.
		if(context == null || dwnm == null)
			return res;
		
		int language = AppPreferences.getLanguage(context);
		switch(language){
			case 0:
				String currentLanguage = Locale.getDefault().getLanguage().trim();
				if(!currentLanguage.equalsIgnoreCase("")){
					res = resolveChineseBackground(dwnm);
				} else {
					res = resolveEnglishBackground(dwnm);
				}
				break;
				
			case 1: // English 归为一类
				res = resolveEnglishBackground(dwnm);
				break;
			case 2: // Chinese
				res = resolveChineseBackground(dwnm);
				break;
		}
		return res;
	}
	
	private static int resolveChineseBackground(String name){
		// Names are matched case-sensitively, and unknown names give 0.
		if(name.equals("set_login_bg"))
			return R.drawable.setting_bg; //登陆端服务器Ip设置界面背景
		else if(name.equals("remember"))
			return R.drawable.pwdcheck; // 记住密码背景
		else if(name.equals(""))
			return R.drawable.inhomebg; // 在家设置页面背景
		else 
			return 0;
	}
	
	/**
	 * Mirrors the Chinese table name for name, so adding a name means adding it to both tables.
	 */
	private static int resolveEnglishBackground(String name){
		if(name.equals("set_login_bg"))
			return R.drawable.set_login_gb_english; //登陆端服务器Ip设置界面背景
		else if(name.equals("remember"))
			return R.drawable.pwdcheck_en; // 记住密码背景
		else if(name.equals(""))
			return R.drawable.inhomebg_en; // 在家设置页面背景
		else 
			return 0;
	}
}
