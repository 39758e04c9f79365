/*
 * Compares two texts by converting both with toPinyin and comparing the results as plain strings;
 * null sorts like empty text.
 */
package com.landalia.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Comparator;

/**
 * Orders texts alphabetically by their pinyin spelling, so Chinese names sort among Latin ones
 * (e.g. "北京" sorts as "beijing"). Case is ignored.
 */
public class PinyinComparator implements Comparator<String> {

    @Override
    public int compare(String left, String right) {
        return toPinyin(left).compareTo(toPinyin(right));
    }

    /** The text with each Chinese character replaced by its first pinyin reading, lower case. */
    public static String toPinyin(String text) {
        StringBuilder builder = new StringBuilder();
        if (text == null) {
            return "";
        }
        for (char c : text.toCharArray()) {
            String[] readings = null;
            // Only characters from U+4E00 to U+9FA5 are looked up; everything else, including
            // digits and Latin letters, is lowercased and kept.
            if (c >= 0x4e00 && c <= 0x9fa5) {
                readings = PinyinHelper.toHanyuPinyinStringArray(c);
            }
            // A character with no reading is kept as itself, lowercased.
            if (readings != null && readings.length > 0) {
                // Readings carry the tone as a trailing digit, e.g. "bei3".
                builder.append(readings[0].replaceAll("[0-9]", ""));
            } else {
                builder.append(Character.toLowerCase(c));
            }
        }
        return builder.toString();
    }
}
