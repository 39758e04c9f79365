/*
 * Downloads a room image over HTTP on its own thread, saves it as PNG to filePath, and posts it to
 * a Handler. run calls downloadBitmap and writes the file only when a bitmap was decoded. It then
 * always sends a message with what 4000001, arg1 set to messageArg, and the bitmap as obj, which
 * is null on failure.
 */
package com.dallatro.smarthomecellphone.thread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dallatro.smarthomecellphone.storage.AppPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Room Icon Thread Loader
 *
 */
public class RoomImageDownloadThread extends Thread{
	private Handler handler;
	private String url;
	private String filePath;
	private int messageArg;
	
	public RoomImageDownloadThread(Handler h,String url,String filePath,int messageArg){
		this.handler=h;
		this.url=url;
		this.filePath=filePath;
		this.messageArg=messageArg;
	}
	public void run() {
		Log.v("DownRoomImageThread", "run "+filePath);
		Bitmap bitmap=downloadBitmap();
		if(bitmap!=null){
		try {
			// PNG ignores the quality argument of 100, so the saved file is lossless whatever that
			// value is.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(""+filePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		}
		Message msg=new Message();
		msg.what=4000001;
		msg.arg1=messageArg;
		msg.obj=bitmap;
		handler.sendMessage(msg);
		super.run();
	}
	protected Bitmap downloadBitmap() {
		Bitmap bitmap = null;
		Log.v("DownRoomImageThread", url);
		try {
			URL mURL = new URL(AppPreferences.resolveHost(url));
			if (mURL == null)
				return bitmap;
			HttpURLConnection mHttpURLConnection = (HttpURLConnection) mURL
					.openConnection();
			mHttpURLConnection.setRequestMethod("GET");
			mHttpURLConnection.setDoInput(true);
			// The connect timeout is 6 s and the read timeout 5 s. A timeout throws into the outer
			// catch, so the method returns null.
			mHttpURLConnection.setConnectTimeout(6000);
			mHttpURLConnection.setReadTimeout(5000);
			Log.v("DownRoomImageThread", "openConnection");
			InputStream in = mHttpURLConnection.getInputStream();
			if (in == null) {
				return null;
			}

			File sdCardFile = new File("");
			if (!sdCardFile.exists())
				sdCardFile.mkdirs();
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inInputShareable = false;
			opts.inSampleSize = 1;
			try {
				// An out-of-memory error while decoding leaves bitmap null, and run treats that
				// the same as a failed download.
				bitmap = BitmapFactory.decodeStream(in, null, opts);
			} catch (OutOfMemoryError err) {

			}

			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return bitmap;
	}
	
}
