/*
 * Sends a URL-encoded POST form synchronously: each map entry becomes a UTF-8 form field, the URL
 * is first passed through AppPreferences.resolveHost, and the raw HttpResponse is returned for the
 * caller to read.
 */
package com.dallatro.smarthomecellphone.network;

import com.dallatro.smarthomecellphone.storage.AppPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发送HTTP请求
 */
public class HttpFormPoster {
	/**
	 * 发送多个表单项
	 */
	public static HttpResponse postForm(String url, HashMap<String, String> map)
			throws ClientProtocolException, IOException {
		// A new client per call, so no connection state carries over between posts.
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(AppPreferences.resolveHost(url));

		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		for (String key : map.keySet()) {
			String value = map.get(key);
			postData.add(new BasicNameValuePair(key, value));
		}

		httppost.setEntity(new UrlEncodedFormEntity(postData, "UTF-8"));

		// Blocks until the response arrives, so on Android it must run off the main thread; I/O
		// failures propagate to the caller.
		HttpResponse response = httpclient.execute(httppost);
		return response;
	}
}
