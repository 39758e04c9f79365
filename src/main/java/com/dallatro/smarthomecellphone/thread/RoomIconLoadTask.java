/*
 * Loads a room icon from a fixed directory on external storage in the background and posts it to a
 * Handler. doInBackground passes the first execute argument, an icon file name, to loadIcon.
 * loadIcon scans the directory for a file with exactly that name and decodes it at full size.
 * onPostExecute then sends a message with what 3000001, arg1 set to the caller's messageArg, and
 * the bitmap as obj. obj is null when the directory, the file or the decode is missing.
 */
package com.dallatro.smarthomecellphone.thread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dallatro.smarthomecellphone.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RoomIconLoadTask  extends AsyncTask{

	String fileName;
	String roomName;
	String requestedName;
	Handler handler;
	/**
	 * Copied into arg1 of the result message, so the receiver can tell requests apart.
	 */
	int messageArg;
	private final String iconDir = "/mnt/sdcard/boke/roomico/";
	@Override
	protected Object doInBackground(Object... params) {
		
		return loadIcon((String[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		sendResult((Bitmap)result);
	}
	public RoomIconLoadTask(int messageArg,Handler handler){
		super();
		this.messageArg=messageArg;
		this.handler=handler;
	}
	public RoomIconLoadTask(int messageArg,Handler handler,String roomname){
		super();
		this.messageArg=messageArg;
		this.handler=handler;
		this.roomName=roomname;
	}
 protected Bitmap loadIcon(String... fileName){

	 requestedName=fileName[0];
	 Bitmap bitmap=decodeCachedIcon();
	 // The value returned is the one decoded for the requested name; the earlier result is
	 // overwritten.
	 bitmap =decodeIconByName(requestedName);
	 Logger.logInfo("下载失败.....:", "//"+(bitmap==null));
	 return bitmap;
 }
 protected void sendResult(Bitmap bitmap){
		Message msg=new Message();
		msg.what=3000001;
		msg.arg1=messageArg;
		msg.obj=bitmap;
		handler.sendMessage(msg);
	 super.onPostExecute(bitmap);
 }
 /**
  * Lists the directory and compares names exactly, stopping at the first match. A missing or empty
  * directory, or no match, gives null.
  */
 private Bitmap decodeIconByName(String fileName){
	 Bitmap bitmap=null;
	 File iconDirfile=new File(iconDir);
	 if(iconDirfile.exists()){
		File[] dirs=iconDirfile.listFiles();
		if(dirs==null||dirs.length<=0){
			return null;
		}
		for(int i=0;i<dirs.length;i++){
			if(dirs[i].getName().equals(fileName)){
				FileInputStream inputStream =null;
				try {
					inputStream = new FileInputStream(dirs[i]);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					break;
				}

				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inInputShareable = false;
				// A sample size of 1 keeps the icon at full resolution.
				opts.inSampleSize = 1;
				try{
					if (inputStream != null) {
						bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						bitmap = null;
					}
				}catch(OutOfMemoryError error){
					// An out-of-memory error during decoding leaves bitmap null here, so null is
					// returned.
					return bitmap;
				}

				break;
			}
		}
	 }
	 return bitmap;
 }

 /**
  * Does the same scan as decodeIconByName, but matches against the fileName field instead of a
  * parameter.
  */
 private Bitmap decodeCachedIcon() {
	 Bitmap bitmap=null;
	 File iconDirfile=new File(iconDir);
	 if(iconDirfile.exists()){
		File[] dirs=iconDirfile.listFiles();
		if(dirs==null||dirs.length<=0){
			return null;
		}
		for(int i=0;i<dirs.length;i++){
			if(dirs[i].getName().equals(fileName)){
				FileInputStream inputStream =null;
				try {
					inputStream = new FileInputStream(dirs[i]);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					break;
				}

				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inInputShareable = false;
				opts.inSampleSize = 1;
				try{
					if (inputStream != null) {
						bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						bitmap = null;
					}
				}catch(OutOfMemoryError error){
					return bitmap;
				}

				break;
			}
		}
	 }
	 return bitmap;
 }
 

	
}
