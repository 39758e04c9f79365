/*
 * Holds one camera's connection fields and its latest picture, and builds its CGI URLs from
 * whichever address homing selects. The grid adapter binds the image view and progress bar.
 * Snapshot threads call sendBitmap or sendImageResource, which post to the main looper so views
 * are only touched there. The runnable reads the bound views when it runs, so a cell rebound in
 * the meantime receives the picture.
 */
package com.dallatro.smarthomecellphone.model;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * An IP camera of the gateway's camera list. homing says whether it is reached through its home
 * (LAN) address or its public one. Snapshot threads hand their pictures to sendBitmap, which shows
 * them on the bound image view on the main thread; until the first picture arrives the
 * placeholder counts as shown.
 */
public class CameraModel {
	/**
	 * Set once in the constructor. It picks homeAddress or publicAddress for every URL built here.
	 */
	private boolean homing;
	private int deviceId;
	private String name;
	private String pid;
	private String homeAddress;
	private String publicAddress;
	private String account;
	private String password;
	private int reversal;
	/**
	 * Holds the camera's gateway devId.
	 */
	private String rtspUrl;
	private int camState;
	/**
	 * The defence state reported for the camera: 0 off, 1 on, 2 pending, 3 and 4 warning, 5 limit.
	 */
	private int progress;
	private ImageView imageView;
	private ProgressBar progressBar;
	private Bitmap bitmap;
	private boolean placeholderShown = true;
	/**
	 * Bound to the main looper, so posts from snapshot threads run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public CameraModel(boolean homing) {
		this.homing = homing;
	}

	public boolean isHoming() {
		return homing;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getHomeAddress() {
		return homeAddress;
	}

	public void setHomeAddress(String homeAddress) {
		this.homeAddress = homeAddress;
	}

	public String getPublicAddress() {
		return publicAddress;
	}

	public void setPublicAddress(String publicAddress) {
		this.publicAddress = publicAddress;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getReversal() {
		return reversal;
	}

	public void setReversal(int reversal) {
		this.reversal = reversal;
	}

	public String getRtspUrl() {
		return rtspUrl;
	}

	public void setRtspUrl(String rtspUrl) {
		this.rtspUrl = rtspUrl;
	}

	public int getCamState() {
		return camState;
	}

	public void setCamState(int camState) {
		this.camState = camState;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * True until the first picture has been shown.
	 */
	public boolean isPlaceholderShown() {
		return placeholderShown;
	}

	/**
	 * The address the camera is reached at now.
	 */
	private String getAddress() {
		return homing ? homeAddress : publicAddress;
	}

	/**
	 * The camera's MJPEG stream.
	 */
	public String getImageUrl() {
		// Example: address A, account a and password p give A/videostream.cgi?user=a&pwd=p.
		return getAddress() + "/videostream.cgi?user=" + account + "&pwd=" + password;
	}

	/**
	 * The pan/tilt command for a direction: up, down, left, right, updown or leftright (patrol),
	 * each also with "stop" appended.
	 */
	public String getPtzUrl(String direction) {
		// A direction's position in this array is its command number: up is 0, upstop 1, and so on
		// up to rightstop 7.
		String[] directions = { "up", "upstop", "down", "downstop", "left", "leftstop", "right",
				"rightstop" };
		int command = -1;
		// The loop does not break early. The names are distinct, so at most one position matches.
		for (int i = 0; i < directions.length; i++) {
			if (directions[i].equals(direction)) {
				command = i;
			}
		}
		// The patrol directions are not in the array; they map to 26 through 29 here, and any
		// other unknown direction is sent as command -1. Example: leftrightstop gives 29.
		if (direction.equals("updown")) {
			command = 26;
		} else if (direction.equals("updownstop")) {
			command = 27;
		} else if (direction.equals("leftright")) {
			command = 28;
		} else if (direction.equals("leftrightstop")) {
			command = 29;
		}
		return getAddress() + "/decoder_control.cgi?command=" + command + "&user=" + account
				+ "&pwd=" + password;
	}

	/**
	 * Keeps the picture and shows it on the image view; may be called from any thread.
	 */
	public void sendBitmap(final Bitmap bitmap) {
		// Both fields are written on the calling thread before the post, so getBitmap and
		// isPlaceholderShown change at once while the view updates later on the main thread.
		this.bitmap = bitmap;
		placeholderShown = false;
		handler.post(new Runnable() {
			public void run() {
				// The null checks cover a camera whose cell the adapter unbound before the post
				// ran. The bitmap is still kept for the next bind.
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Shows an image resource (such as the pull-to-refresh picture) on the image view; may be
	 * called from any thread.
	 */
	public void sendImageResource(final int resId) {
		// Unlike sendBitmap, this leaves bitmap and placeholderShown unchanged, so a later rebind
		// shows the last kept picture or the placeholder, not this resource.
		handler.post(new Runnable() {
			public void run() {
				if (imageView != null) {
					imageView.setImageResource(resId);
				}
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public String toString() {
		// The addresses and credentials are left out of this text.
		return "CameraModel [deviceId=" + deviceId + ", name=" + name + ", pid=" + pid
				+ ", homing=" + homing + "]";
	}
}
