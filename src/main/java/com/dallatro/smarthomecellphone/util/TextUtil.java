/*
 * Small string helpers: pinyin conversion of Chinese text through the pinyin4j library, a
 * version-too-low message built from a string resource, and masking of an IPv4 address.
 */
package com.dallatro.smarthomecellphone.util;

import android.content.Context;

import com.dallatro.smarthomecellphone.R;

public class TextUtil {
	/**
	 * 将字符串中的汉字转换为拼音，转换失败时返回已转换的部分
	 */
	public static String toPinyin(String string) {
		char[] chars = string.toCharArray();
		String[] pinyinchars = new String[chars.length];
		String pinyin = "";
		net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat pinyinOutputFormat = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
		pinyinOutputFormat.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
		pinyinOutputFormat.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
		pinyinOutputFormat.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
		try {
			for (char element : chars) {

				// Only chars in U+4E00 to U+9FA5 are converted. Each becomes the first reading
				// returned, in lowercase, without tone and with ü written as v; for example, "a中"
				// becomes "azhong".
				if (Character.toString(element).matches("[\\u4E00-\\u9FA5]+")) {
					pinyinchars = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(
							element, pinyinOutputFormat);
					pinyin += pinyinchars[0];
				} else {
					pinyin += Character.toString(element);
				}
			}

		} catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {

			e.printStackTrace();
		}

		return pinyin;
	}

	/**
	 * 获取汉字字符串的第一个字母(拼音)
	 * @param string
	 * @return
	 */
	public static String toPinyinInitials(String string) {
		String convert = "";
		for (int j = 0; j < string.length(); j++) {
			char word = string.charAt(j);
			String[]  value = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(word);
			// Characters pinyin4j has no reading for, such as Latin letters, are kept. For
			// example, "北京ab" gives "bjab", then "BJAB" after upper-casing.
			if (value != null) {
				convert += value[0].charAt(0);
			} else {
				convert += word;
			}
		}
		return convert.toUpperCase();
	}
	
	/**
	 * 获取app版本过低的错误信息
	 * @param context
	 * @param minVersion
	 * @return
	 */
	public static String getVersionTooLowMessage(Context context, String minVersion){
		String message = context.getResources().getString(R.string.host_version_is_too_low);
		// Every '%' in the resource text is replaced, since String.replace substitutes all
		// occurrences.
		message = message.replace("%", minVersion);
		return message;
	}

	/**
	 *获取脱敏后的ip地址
	 * @param ip
	 * @return
     */
	public static String maskIpAddress(String ip) {
		String[] strs = ip.split("\\.");
		String maskedIp = null;
		if (strs.length == 4) {
			StringBuilder sb = new StringBuilder();
			strs[1] = "*";
			strs[2] = "*";
			for (int i = 0; i < strs.length; i++) {
				sb.append(strs[i]);
				if (i < strs.length - 1) {
					sb.append(".");
				}
			}
			maskedIp = sb.toString();
		}
		return maskedIp;
	}
}
