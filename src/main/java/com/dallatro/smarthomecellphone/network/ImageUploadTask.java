/*
 * Uploads an image file as a multipart POST on an AsyncTask background thread. The constructor
 * seeds the form with name and rid; execute(ip, file) reaches uploadImage, which adds md5, devid
 * and roomid, picks the target by SysApplication.cameraVersion and lets postMultipart write the
 * fields and file and return the body. onPostExecute hands that string to handleResult, which
 * forwards it to the Handler as message 11111. setDeviceId must be called before execute,
 * otherwise devid is sent as the text null.
 */
package com.dallatro.smarthomecellphone.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dallatro.smarthomecellphone.unit.CryptoUtils;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.storage.AppPreferences;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 上传图片
 */

public class ImageUploadTask extends AsyncTask<Object, Integer, String> {
	
	private Handler handler;
	/**
	 * Form fields sent as the text parts of the upload; distinct from the varargs also named
	 * params in doInBackground and uploadImage.
	 */
	Map<String, String> params;
	File imageFile;
	int roomId ;
	private String deviceId;
    Context context;

	/**
	 * Returns this so it can be chained before execute.
	 */
	public ImageUploadTask setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	public ImageUploadTask(String secret,int roomId,Handler handler,Context context){
		this.handler =handler;
		params = new HashMap<String, String>();
		params.put("name",secret);
		params.put("rid", String.valueOf(roomId));
		this.roomId=roomId;
		this.context=context;
	}
	/*
	 * 开启上传图片的子线程
	 */
	@Override
	protected String doInBackground(Object... params) {
		return uploadImage(params);
	}
	

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}
	
	protected String uploadImage(Object... params){
		Log.v("UploadImgToServer","doInBackground");
		// Expects exactly the host string and the File; any other count returns null, which
		// handleResult still forwards to the Handler.
		if(params.length != 2) return null;
		String retString="";
		String ip = (String) params[0];
		imageFile = (File) params[1];
		String md5=CryptoUtils.getFileMd5ByPath(imageFile.getPath());
		Logger.logInfo("\u4e0a\u4f20\u56fe\u7247devid==",deviceId+"/rid="+roomId);
		// this.params is the form map; the unqualified params here are the execute arguments.
		this.params.put("md5", md5);
		this.params.put("devid", deviceId);
		this.params.put("roomid", roomId+"");
		try {
			if (SysApplication.cameraVersion < 330)
				retString = this.postMultipart(
						"http://" + ip + "/cgi-bin/img.cgi", this.params, imageFile);// 调用函数进行post
			else if (SysApplication.cameraVersion >= 330)
				retString=this.postMultipart(AppPreferences.resolveHost("http://203.0.113.10/scms/File/uploadImg"),this.params,imageFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retString;
	}
	
	protected void handleResult(String result){
		super.onPostExecute(result);
		if(result != null){
			Log.i("UploadImgToServer","result:"+result);
			try {
				// Parsed only as a check: a non-JSON result is logged and still forwarded
				// unchanged.
				new JSONObject(result);
				
			} catch (JSONException e) {
				e.printStackTrace();
				Log.v("UploadImgToServer","JSONException");
			}
		}
		if(handler != null) {
			Message message = handler.obtainMessage();
			message.what = 11111;
			System.out.println(params.get("rid")+"_______________"+result);
			message.obj = result;
			message.sendToTarget();
		}
	}

	/**
	 * @Description
	 * 上传图片到服务器
	 * @return String
	 */
	protected String postMultipart(String posturl,
			Map<String, String> params, File file) throws IOException {
		Log.i("UploadImgToServer","post:"+posturl);
		// A fresh random boundary per request; it must match the one declared in Content-Type and
		// used in every delimiter below.
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--";
		String LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		URL uri = new URL(posturl);
		HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
		conn.setReadTimeout(10 * 1000); // 读取超时时间
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);

		conn.setRequestMethod("POST");

		conn.setRequestProperty("connection", "keep-alive");

		conn.setRequestProperty("Charsert", "UTF-8");

		conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
		StringBuilder sb = null;
		sb = new StringBuilder();
		// Each field becomes a part: delimiter line, Content-Disposition with the name, a blank
		// line, then the value.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINEND);
			sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
			sb.append(LINEND);
			sb.append(entry.getValue() + LINEND);
		}
		
		DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
		outStream.write(sb.toString().getBytes());
		// 发送文件数据
		if (file.exists()) {
			StringBuilder sb1 = new StringBuilder();
			sb1.append(PREFIX);
			sb1.append(BOUNDARY);
			sb1.append(LINEND);
			sb1.append("Content-Disposition: form-data; name=\"ff\"; filename=\"" + file.getName()
					+ "\"" + LINEND);
			
			sb1.append("Content-Type: image/png" + LINEND);

			sb1.append(LINEND);
			outStream.write(sb1.toString().getBytes());
			InputStream is = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int len = 0;
			// Streams the file in 1 KB chunks rather than loading it whole.
			while ((len = is.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			is.close();
			outStream.write(LINEND.getBytes());
		}

		// The closing delimiter, the boundary with -- on both sides, ends the body.
		byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
		outStream.write(end_data);
		outStream.flush();
		// Reading the status sends the request; the body is collected only on 200, so other
		// non-error codes return an empty string, while error codes make getInputStream throw and
		// end in uploadImage's catch.
		int res = conn.getResponseCode();
		InputStream in = conn.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		StringBuffer result = new StringBuffer();
		if (res == 200) {
			String str;
			while( (str = br.readLine()) != null) {
				result.append(str);
			}
		}
		outStream.close();

		conn.disconnect();
		return result.toString();
	}
}
