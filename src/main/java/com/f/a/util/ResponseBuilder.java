/*
 * Builds a JSON string whose status is always 0, whatever the argument. Its msg starts with the
 * status number for 200000, 200001 and 200002, and ends with strInfo when that is non-empty.
 */
package com.f.a.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseBuilder {

	public static String buildResponse(int status, String strInfo) {
		String msgHead = "" ;
		JSONObject response = new JSONObject();

		try {
			
			response.put("status", 0);
			
			switch (status) {
			case 200000:
			case 200001:
			case 200002:
				msgHead = "" + status;
				break;
			}
			
			if(!TextUtils.isEmpty(strInfo)){
				msgHead += strInfo;
			}
			response.put("msg", msgHead);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return response.toString();
	}
}
