/*
 * Posts a URL-encoded form on whichever thread runs it and reports the response body to a Handler.
 * run calls postForm, then always sends a message with what 50000 and the body as obj. obj is null
 * when the request failed or the status was not 200, so the receiver must handle null. The URL
 * passes through AppPreferences.resolveHost before it is used.
 */
package com.dallatro.smarthomecellphone.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dallatro.smarthomecellphone.storage.AppPreferences;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class PostUploadThread implements Runnable {

	public PostUploadThread(String url, List<NameValuePair> params,
			Handler handler) {
		super();
		this.handler = handler;
		this.url = url;
		this.params = params;
	}

	private Handler handler;
	private String url;
	private List<NameValuePair> params;

	public void run() {
		String result = postForm(url, params);
		if (result != null) {
			Log.i("PostUploadThread", "result:" + result);
		}
		Message mss = new Message();
		mss.what = 50000;
		mss.obj = result;
		// With a null handler the result is only logged and then dropped.
		if (handler != null) {
			handler.sendMessage(mss);
		}

	}

	private String postForm(String url, List<NameValuePair> params) {

		String result = null;
		Log.v("PostUploadThread", "postData:" + url);
		try {
			HttpParams httpParams = new BasicHttpParams();
			httpParams.setParameter("charset", HTTP.UTF_8);
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(AppPreferences.resolveHost(url));
			httppost.addHeader("charset", HTTP.UTF_8);
			// Fields are sent as UTF-8 percent-encoded name=value pairs joined by &.
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));// 设置表单post实体数据
			Log.v("PostUploadThread", "setEntity");
			HttpResponse response = httpclient.execute(httppost);
			Log.v("PostUploadThread", "execute");
			// Only status 200 yields a body. Any other status, such as 404, returns null, the same
			// as an IO failure.
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			} else {
				Log.v("PostUploadThread", "!=200");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

		}
		Log.v("PostUploadThread", "return");
		return result;
	}

}
