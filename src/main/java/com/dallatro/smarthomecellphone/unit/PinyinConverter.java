package com.dallatro.smarthomecellphone.unit;

public class PinyinConverter {
    private static b.a.a.a.b_2 format = null;
    private static String[] lastResult;
    
    public static String  toPinyin(char chs) {
    	format = new b.a.a.a.b_2();
		format.a(b.a.a.a.c_2.b);
		try {
			lastResult = b.a.a.c_2.a(chs, format);
		} catch (b.a.a.a.a.a_2 e) {
			e.printStackTrace();
		}
		String chsPinyin = null;
		if(lastResult != null)
			chsPinyin = lastResult[0];
    	return chsPinyin;
	}
	
	public static String toPinyin(String chs) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			String pinyin = toPinyin(chs.charAt(i));
			if(pinyin == null)
				builder.append(chs.charAt(i));
			else
				builder.append(pinyin);
		}
		return builder.toString();
	}
}
