/*
 * Turns Chinese text into toneless Hanyu Pinyin with the pinyin4j library, one character at a
 * time. The char overload builds a fresh output format on each call and returns the first reading
 * pinyin4j gives. The String overload copies any character that has no reading unchanged.
 */
package com.dallatro.smarthomecellphone.unit;

public class PinyinConverter {
    private static net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = null;
    private static String[] lastResult;
    
    public static String  toPinyin(char chs) {
    	format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
		format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
		try {
			// pinyin4j returns null for a non-Chinese character, and in that case chsPinyin stays
			// null.
			lastResult = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(chs, format);
		} catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		String chsPinyin = null;
		// A polyphonic character yields several readings, and only the one at index 0 is kept.
		if(lastResult != null)
			chsPinyin = lastResult[0];
    	return chsPinyin;
	}
	
	public static String toPinyin(String chs) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			// A character with no reading is appended as is, so a string mixing a Chinese
			// character and "1" gives that character's reading followed by "1". A null chs throws
			// at length().
			String pinyin = toPinyin(chs.charAt(i));
			if(pinyin == null)
				builder.append(chs.charAt(i));
			else
				builder.append(pinyin);
		}
		return builder.toString();
	}
}
