/*
 * Shows the cameras in a pull-to-refresh grid and keeps their thumbnails filled with still
 * snapshots. A getCameraList request is answered through handler, whose get_result case passes the
 * JSON array to updateCameraList. That method rebuilds cameraList and the adapter and, when
 * snapshots are allowed, startSnapshots launches one SnapshotFetcher thread per camera. A tap
 * stores selectedIndex and either opens CameraControlActivity at once or first sends a control
 * request; the reply, handled in case 12345, then opens it. cameraArray and cameraList are filled
 * in the same loop, so an index into one addresses the same camera in the other.
 */
package com.dallatro.smarthomecellphone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.CameraGridAdapter;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.model.BaseFragment;
import com.dallatro.smarthomecellphone.model.CameraModel;
import com.dallatro.smarthomecellphone.unit.PullDownToRefreshGridView;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.VersionUtil;
import com.dallatro.smarthomecellphone.util.DeviceActionMenu;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraFragment extends BaseFragment {
	private LinearLayout headLayout;
	private PullDownToRefreshGridView gridView;
	private ImageView emptyImage;
	private final String tag = "CameraFragement";
	private Context context;
	/**
	 * Raw server array kept alongside cameraList so openCameraControl can hand the unchanged JSON
	 * of the chosen camera to the next screen.
	 */
	private JSONArray cameraArray = null;
	public ArrayList<CameraModel> cameraList = null;
	private CameraGridAdapter adapter = null;
	private boolean loaded = false;
	/**
	 * Set only by updateCameraList and cleared by stopSnapshots; startSnapshots does nothing while
	 * it is false.
	 */
	private boolean snapshotsEnabled = false;
	/**
	 * Position of the tapped camera, -1 when none; set by the item click listener and read again
	 * when the control reply arrives.
	 */
	private int selectedIndex = -1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The shared timer is created only on the first attach and reused on later attaches.
		if(timer == null){
			timer = new Timer();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept because fetcher threads read login preferences through it, and getActivity()
		// returns null once the fragment is detached.
		context = getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("camerea", "onResume");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen only blocks further snapshot rounds; fetcher threads that are already
		// running still finish their own retry loop.
		stopSnapshots();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragement_camera, container,  false);
		gridView = (PullDownToRefreshGridView)v.findViewById(R.id.gv_camera);
		headLayout = (LinearLayout) v.findViewById(R.id.head);
		emptyImage = (ImageView) v.findViewById(R.id.img);
		LinearLayout.LayoutParams listParmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,17.0F);
		// The grid's own view is inserted into the head layout with weighted params; it is not
		// part of the inflated layout.
		headLayout.addView(gridView.getView(), listParmas);
		gridView.setonRefreshListener(createRefreshListener());
		return v;
	}

	public void requestCameraList()
	{
		Message msg = handler.obtainMessage();
		// Tagged get_result so the reply is handled by the handler case that parses the camera
		// list.
		msg.what = R.string.get_result;
		sendMessage("getCameraList", msg);
	}

	@SuppressWarnings("unused")
	protected void updateCameraList(JSONArray list) {
		if (list != null) {
			JSONObject cameraObj = null;
			cameraArray = list;
			// The same list instance is cleared and refilled on every update, and the adapter is
			// handed that same instance.
			if (cameraList == null) {
				cameraList = new ArrayList<CameraModel>();
			} else {
				cameraList.clear();
			}

			boolean currentModel = true;
			// Defaults to true when the fragment is detached and the preference can't be read.
			if(getActivity() != null) currentModel = AppPreferences.getLastLoginModel(getActivity());

			for (int i = 0; i < list.length(); i++) {
				cameraObj = (JSONObject) list.opt(i);

				CameraModel camera = new CameraModel(currentModel);
				// A missing or mistyped key skips the remaining setters for that entry only. The
				// camera is still added with the fields set so far, so list positions stay aligned
				// with cameraArray.
				try {
					camera.setDeviceId(cameraObj.getInt("ID"));
					camera.setName(cameraObj.getString("Name"));
					if(!cameraObj.isNull("devId")){
						camera.setRtspUrl(cameraObj.getString("devId"));
					}
					camera.setPid(cameraObj.getString("Pid"));
					camera.setHomeAddress(cameraObj.getString("HomeAddress"));
					camera.setPublicAddress(cameraObj.getString("PublicAddress"));
					camera.setAccount(cameraObj.getString("Account"));
					camera.setPassword(cameraObj.getString("Password"));
					if(!cameraObj.isNull("Reversal")){
						camera.setReversal(cameraObj.getInt("Reversal"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				cameraList.add(camera);
			}

			if (adapter == null) {
				adapter = new CameraGridAdapter(getActivity(), cameraList);
			} else {
				adapter.setItems(cameraList);
			}

			// Listeners are reattached on every update and read cameraList at click time, so they
			// see the latest contents.
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(createItemClickListener());
			gridView.setOnItemLongClickListener(createItemLongClickListener());

			// An empty array, as built for status 2, makes the empty-state image visible.
			if (emptyImage != null) {
				if (cameraList.size() > 0) {
					emptyImage.setVisibility(View.GONE);
				} else {
					emptyImage.setVisibility(View.VISIBLE);
				}
			}
			// When the application's count is 2, snapshots are not started and a notice is shown
			// instead. Otherwise they start only while MainActivity.showPage is 2.
			if (((SysApplication) getActivity().getApplication()).count == 2) {
				com.dallatro.smarthomecellphone.unit.ToastUtil.showShortResource(
						getActivity(), R.string.camera_noimg_in_tcpremote);
			} else {
				if (MainActivity.showPage == 2) {
					snapshotsEnabled = true;
					startSnapshots();
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void controlCamera(int cid)
	{
		Message msg = handler.obtainMessage(); 
		// 12345 routes the reply to the matching handler case, which opens the control screen on
		// success.
		msg.what = 12345; 	
		sendMessage("cameraCtlApply?cid="+cid+"&devId=",msg);
	}
	
	public void startSnapshots() {
		if (snapshotsEnabled) {
			// Copying the adapter's items lets the background loop walk a fixed list even if a
			// refresh changes the items meanwhile. With no adapter the thread does nothing.
			final ArrayList<CameraModel> items = (adapter != null && adapter.items != null)
					? new ArrayList<CameraModel>(adapter.items) : null;
			new Thread() {
				public void run() {
					if (items != null) {
						for (int i = 0; i < items.size(); i++) {
							try {
								// Fetchers start 50 ms apart, so for ten cameras the last one
								// starts after about half a second rather than all at once.
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							SnapshotFetcher fetcher = new SnapshotFetcher(
									items.get(i));
							fetcher.start();
						}
					}
				}
			}.start();
		}
	}

	public void stopSnapshots() {
		snapshotsEnabled = false;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Defaults of status -1 and a generic error text apply when the reply is missing or is
			// not JSON, so the result cases below take their failure branches.
			int status = -1;
			String message = "";
			if (getActivity() != null)
				message = getActivity().getString(R.string.ERROR);
			JSONObject jsonObj = null;
			if (msg.obj != null) {
				try {
					jsonObj = new JSONObject(msg.obj.toString());
					status = jsonObj.getInt("status");
					message = jsonObj.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			switch (msg.what) {
			case R.string.get_result:
				dialog.dismissDialog();
				try {
					// Status 1 carries the camera array under data. Status 2 clears the grid
					// through an empty array and still shows the server message.
					if (status == 1) {
						JSONArray data = jsonObj.getJSONArray("data");
						updateCameraList(data);
					} else if (status == 2) {
						updateCameraList(new JSONArray());
						com.dallatro.smarthomecellphone.unit.ToastUtil.showLong(
								getActivity(), message);
					} else {
						com.dallatro.smarthomecellphone.unit.ToastUtil.showLong(
								getActivity(), message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				// Posted by the pull-to-refresh task after its one-second delay.
				case 0:
					requestCameraList();
					break;
			case 12345:
				dialog.dismissDialog();
				// Besides status 1, either of two fixed server message texts is also treated as
				// success.
				if (status == 1 || message.equals("您正在控制这个摄像头")||message.equalsIgnoreCase("You is controling this camera")) {
					if (cameraArray == null) {
						// Leaving here also skips the reset below, so selectedIndex keeps its
						// value.
						break;
					}
					if (selectedIndex >= 0
							&& selectedIndex < cameraArray.length()) {
						openCameraControl();
					}
				} else {
					com.dallatro.smarthomecellphone.unit.ToastUtil.showLong(
							getActivity(), message);
				}

				// Cleared after every control reply so a later reply cannot open a stale
				// selection.
				selectedIndex = -1;
				break;
			case R.string.control_back_result:
				dialog.dismissDialog();
				// Replies without a msg field are dropped without a toast.
				if(jsonObj == null || jsonObj.isNull("msg")) return;
				com.dallatro.smarthomecellphone.unit.ToastUtil.showLong(getActivity(), message);
				break;
			default:
				break;
			}
		}
	};

	protected PullDownToRefreshGridView.OnRefreshListener createRefreshListener() {
		return new PullDownToRefreshGridView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The one-second sleep runs off the UI thread and the reload request is posted as
				// message 0. onPostExecute then empties the adapter and ends the refresh animation
				// on the UI thread. The grid is refilled when the get_result reply reaches
				// updateCameraList.
				new AsyncTask<Void, Integer, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						handler.sendEmptyMessage(0);
						return null;
					}

					protected void onPostExecute(Void result) {
						onRefreshDone(result);
					}

					protected void onRefreshDone(Void result) {
						if (adapter != null) {
							adapter.clearItems();
							adapter.notifyDataSetChanged();
						}
						if (gridView != null) {
							gridView.onRefreshComplete();
						}
					}
				}.execute();
			}
		};
	}

	protected AdapterView.OnItemClickListener createItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			@SuppressWarnings("deprecation")
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position <= cameraList.size()) {
					selectedIndex = position;
					// A positive comparison result means a control request must be accepted first.
					// Otherwise the control screen opens directly with the stored selection.
					int version = VersionUtil.compareAppVersion(CameraFragment.this.getActivity());
					if(version > 0){
						controlCamera(cameraList.get(position).getDeviceId());
					}else{
						openCameraControl();
					}
				}
			}
		};
	}

	protected AdapterView.OnItemLongClickListener createItemLongClickListener() {
		return new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				DeviceActionMenu menu = new DeviceActionMenu(getActivity(),
						3, view, cameraList.get(
						position).getDeviceId());
				menu.showMenu(4);
				// Returning true consumes the long press, so onItemClick is not fired as well.
				return true;
			}
		};
	}


	protected void openCameraControl() {
		Intent intent = new Intent(getActivity(),
				CameraControlActivity.class);
		try {
			// Passes the camera's original JSON object as a string. If the index has no object,
			// the exception is printed and the activity still starts without the extra.
			intent.putExtra("camera", cameraArray
					.getJSONObject(selectedIndex).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		getActivity().startActivity(intent);
	}

	/**
	 * One-shot worker per camera. It builds the snapshot URL, makes GET attempts and pushes each
	 * decoded bitmap to the camera model.
	 */
	class SnapshotFetcher extends Thread {
		private CameraModel camera;
		private boolean stopped = false;
		private String contentLengthHeader = "Content-Length:";
		private String lineEnd = "\r\n";

		public SnapshotFetcher(CameraModel camera) {
			this.camera = camera;
		}

		@Override
		public void run() {
			String location = "";
			// One Pid value uses a snapshot.cgi path with user and pwd parameters. Every other
			// model uses a snap.jpg path that sends the account and password under two parameter
			// names each. isHoming picks the home address over the public one.
			if(camera.getPid().equals("SOLA-S5030-M")){
				if (camera.isHoming()) {
					location = camera.getHomeAddress() + "/snapshot.cgi?user="
							+ camera.getAccount() + "&pwd=" + camera.getPassword();
				} else {
					location = camera.getPublicAddress() + "/snapshot.cgi?user="
							+ camera.getAccount() + "&pwd=" + camera.getPassword();
				}
			} else{
				if (camera.isHoming()) {
					location = camera.getHomeAddress() + "/snap.jpg?s=1&user="
							+ camera.getAccount() + "&usr=" + camera.getAccount() 
							+ "&password=" + camera.getPassword()
							+ "&psw=" + camera.getPassword();
				} else {
					location = camera.getPublicAddress() + "/snap.jpg?s=1&user="
							+ camera.getAccount() + "&usr=" + camera.getAccount() 
							+ "&password=" + camera.getPassword()
							+ "&psw=" + camera.getPassword();
				}
			}

			// the query carrying the credentials is left out of the logs
			if (location.contains("www.vendor.example")) {
				// A fixed host name in the address is replaced by the IP of the last login.
				String ip = AppPreferences.getLastLoginInfo(context)
						.getIp();
				location = location.replace("www.vendor.example", ip);
				Log.v(tag, "Vendor:" + location.substring(0, location.indexOf('?')));
			}
			// Every branch above puts a '?' into location, so indexOf never returns -1 here.
			Log.v(tag, "camera:" + location.substring(0, location.indexOf('?')));
			
			// try three times only if the place holder is still shown
			int count = 0;
			// count rises once per attempt. The loop retries only while
			// camera.isPlaceholderShown() is true and fewer than three attempts have been made.
			// Example: a failed first attempt leaves count at 1 with the placeholder shown, so a
			// second attempt follows.
			while (!stopped) {
				count++;
				if (location == null || location.length() == 0)
					return;
				
				URL url;
				try {
					url = new URL(location);
					if (url == null)
						return;

					HttpURLConnection urlConnection = (HttpURLConnection) url
							.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoInput(true);
					urlConnection.setConnectTimeout(6000);
					urlConnection.setReadTimeout(5000);

					InputStream is = urlConnection.getInputStream();
					if (is != null) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = false;
						// inSampleSize 2 halves each side, so a 640x480 snapshot decodes to
						// 320x240. RGB_565 stores 2 bytes per pixel instead of 4, so the bitmap
						// needs about an eighth of the full-size ARGB memory.
						opts.inSampleSize = 2;
						opts.inPreferredConfig = Bitmap.Config.RGB_565;
						opts.inPurgeable = true;
						opts.inInputShareable = true;
						try {
							Bitmap bitmap = BitmapFactory.decodeStream(is,
									null, opts);
							if (bitmap != null) {
								camera.sendBitmap(bitmap);
							}
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						is.close();
					}

					// Every attempt, successful or not, is followed by a 500 ms pause before the
					// retry check.
					Thread.sleep(500);
				} catch (Exception e) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
				}
				if (camera.isPlaceholderShown() && count < 3) {
					continue;
				} else {
					stopped = true;
					break;
				}
			}
			// if no snapshot was fetched, show the refresh placeholder
			if (camera.isPlaceholderShown()) {
				camera.sendImageResource(R.drawable.camear_img_pulldown_refresh);
			}
		}
	}

}
