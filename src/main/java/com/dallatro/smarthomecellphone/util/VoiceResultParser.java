/*
 * Collects the recognized text from a recognizer JSON result.
 */
package com.dallatro.smarthomecellphone.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the text out of a speech recognizer result: {"sn":1,"ls":true,"ws":[{"cw":[{"w":"..."}]},...]}
 * gives the first candidate word of every segment, joined.
 */
public class VoiceResultParser {

	public static String parseVoiceJson(String json) {
		StringBuffer text = new StringBuffer();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
				// Only the first candidate of each segment is used, and segments are joined with
				// nothing between them. For example, segments "turn" and " on" give "turn on".
				text.append(candidates.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text.toString();
	}
}
