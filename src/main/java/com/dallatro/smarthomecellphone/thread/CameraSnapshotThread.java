/*
 * Fetches snapshots from a camera over HTTP and passes each decoded bitmap to the CameraModel. run
 * builds a snapshot URL from the camera's home address when it is on the local network, and from
 * its public address otherwise. It then polls that URL, sleeping 500 ms after each try. Polling
 * stops as soon as the camera no longer shows its placeholder, or after three attempts. If the
 * placeholder is still shown at that point, a pull-down-refresh image is sent instead.
 */
package com.dallatro.smarthomecellphone.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.CameraModel;
import com.dallatro.smarthomecellphone.storage.AppPreferences;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CameraSnapshotThread extends Thread {
	private CameraModel camera;
	private boolean stopped = false;
	private Context context;

        private String contentLengthHeader = "Content-Length:";
        private String lineBreak = "\r\n";

	public CameraSnapshotThread(CameraModel camera, Context context) {
		this.camera = camera;
		this.context=context;
	}

	@Override
	public void run() {
		String address = "";
		// The SOLA-S5030-M model uses snapshot.cgi with user and pwd. Every other model gets
		// snap.jpg with the credentials under both user/usr and password/psw.
		if (camera.getPid().equals("SOLA-S5030-M")) {
			if (camera.isHoming()) {// 内网
				address = camera.getHomeAddress() + "/snapshot.cgi?user="
						+ camera.getAccount() + "&pwd=" + camera.getPassword();
			} else {// 外网
				address = camera.getPublicAddress() + "/snapshot.cgi?user="
						+ camera.getAccount() + "&pwd=" + camera.getPassword();
			}
		} else {
			if (camera.isHoming()) {
				address = camera.getHomeAddress() + "/snap.jpg?s=1"
						+ "&user=" + camera.getAccount() + "&usr="
						+ camera.getAccount() + "&password="
						+ camera.getPassword() + "&psw=" + camera.getPassword();
			} else {
				address = camera.getPublicAddress() + "/snap.jpg?s=1"
						+ "&user=" + camera.getAccount() + "&usr="
						+ camera.getAccount() + "&password="
						+ camera.getPassword() + "&psw=" + camera.getPassword();
			}
		}
		// A fixed host name in the address is replaced with the gateway name from the last login
		// before any connection is made.
		if(address.contains("www.solaiot.com")){
			address=address.replace("www.solaiot.com", AppPreferences.getLastLoginInfo(context).getGatewayName());
			// the query string carries the credentials, so it is not logged
			Log.e("SOLA:", address.split("\\?")[0]);
		}


		Log.i("摄像头获取截图=================", camera.toString() +"/URL=="+address.split("\\?")[0]);
		int i = 0;
		while (stopped == false) {
			i++;

			if (address == null) {
				return ;
			}

			try {
				if (address.length() == 0) {
					return ;
				}
				URL url = new URL(AppPreferences.resolveHost(address));
				if (url == null) {
					return ;
				}
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.setConnectTimeout(6000);
				conn.setReadTimeout(5000);
				InputStream in = conn.getInputStream();
				if (in != null) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = false;
					// A sample size of 2 halves each dimension, so a 1280x720 snapshot decodes to
					// 640x360. RGB_565 uses 2 bytes per pixel instead of 4.
					opts.inSampleSize = 2;
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					opts.inPurgeable = true;
					opts.inInputShareable = true;

					try {
						Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
						Log.e("CameraGetImg==", "bitmap ==" + bitmap);
						if (null != bitmap) {
							camera.sendBitmap(bitmap);
						} else {
							Log.e("CameraGetImgThread.", "bitmap == null");
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					in.close();
				}
				Thread.sleep(500);
			} catch (Exception e) {
				try {
					// Failures also wait 500 ms, so repeated errors do not poll in a tight loop.
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			// i counts attempts. While the placeholder stays visible the loop runs at most three
			// times: three failed fetches end it after about 1.5 s of sleeps plus any timeouts.
			if (!camera.isPlaceholderShown() || i >= 3) {
				this.stopped = true;
				break ;
			}
		}
		System.out.println("mStopStream true");

		if (camera.isPlaceholderShown()) {
			 camera.sendImageResource(R.drawable.camear_img_pulldown_refresh);
		}
	}
}
