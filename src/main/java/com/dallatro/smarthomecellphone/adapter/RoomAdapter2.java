/*
 * Binds a list of SceneData rooms to grid cells showing a name, a home marker and a picture.
 * getView builds each cell, records its ImageView and container by position, shows a type icon,
 * asks Universal Image Loader for the room picture and starts a thread that checks the server's
 * MD5 of that picture against the disk-cached copy. Background work reports back through the
 * handler, which refreshes the grid or puts a delivered Bitmap into the recorded view.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.activity.RoomFragment;
import com.dallatro.smarthomecellphone.model.SceneData;
import com.dallatro.smarthomecellphone.network.HttpFormPoster;
import com.dallatro.smarthomecellphone.thread.RoomIconLoadTask;
import com.dallatro.smarthomecellphone.thread.RoomImageDownloadThread;
import com.dallatro.smarthomecellphone.unit.CryptoUtils;
import com.dallatro.smarthomecellphone.unit.EmptyModel;
import com.dallatro.smarthomecellphone.unit.PullDownToRefreshGridView;
import com.dallatro.smarthomecellphone.unit.ScreenUtil;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.util.ImageCache;
import com.dallatro.smarthomecellphone.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RoomAdapter2 extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so changes made elsewhere to this list show here after
	 * notifyDataSetChanged; setRooms swaps it for another list.
	 */
	public ArrayList<SceneData> rooms;
	
	private int itemLayout = R.layout.adapter_room_item;
	private int viewMode = 1;
	private Map<String, Boolean> flags;
	public EmptyModel imageCache;
	
	/**
	 * These maps are keyed by list position and hold the last view built for that position; the
	 * handler finds its target view here by the index in msg.arg1.
	 */
	private HashMap<Integer, ImageView> imageViews;
	private HashMap<Integer, View> backgrounds;
	private HashMap<Integer, String> imageUrls;
	
	private ImageView firstPhoto;
	private View firstBackground;
	private Map<Integer,ImageButton> imageButtons;
	private Map<Integer,ImageButton> extraButtons;
	
	private RoomFragment callback;
	/**
	 * Written for each row during getView, so after a pass it holds the device id of the last row
	 * bound, which buildImageUrl and the handler then use.
	 */
	private String devId;
	
	
	private ImageLoader imageLoader ;
	private  DisplayImageOptions displayOptions;
	
	/**
	 * Images are fetched through the ImageLoader singleton with memory and disk caching on and
	 * RGB_565 decoding, two bytes per pixel rather than four for ARGB_8888.
	 */
	public RoomAdapter2(Context context,ArrayList<SceneData> rooms,Map<String, Boolean> flags, PullDownToRefreshGridView list) {
		super();
		this.context = context;
		this.rooms = rooms;
		this.flags=flags;
		this.imageCache = new EmptyModel();
		imageViews = new HashMap<Integer, ImageView>();
		backgrounds = new HashMap<Integer, View>();
		imageUrls = new HashMap<Integer, String>();
		
		imageButtons= new HashMap<Integer, ImageButton>();
		extraButtons= new HashMap<Integer, ImageButton>();
		
		imageLoader = ImageLoader.getInstance();
		displayOptions =new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

	}
	
	private RoomAdapter2() {
		super();
	}
	
	public void setRooms(ArrayList<SceneData> rooms){
		this.rooms = rooms;
		RoomAdapter2.this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return rooms.size();
	}

	@Override
	public Object getItem(int position) {
		return rooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (position < rooms.size()) {
			final ViewHolder holder;
			// A fresh row is inflated on every call, so each bind also replaces the entry for this
			// position in imageViews and backgrounds.
			convertView = LayoutInflater.from(context).inflate(itemLayout,
					null);
			holder = new ViewHolder();
			holder.container = (RelativeLayout) convertView.findViewById(R.id.relative_home);
			holder.photoView = (ImageView) convertView.findViewById(R.id.photo);
			holder.homeIcon = (ImageView) convertView
					.findViewById(R.id.iv_is_home_room);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);

			 convertView.setLayoutParams(new AbsListView.LayoutParams(ScreenUtil.getScreenWidth(context)/2,ScreenUtil.getScreenWidth(context)/3));

			convertView.setTag(holder);
			holder.photoView.setTag(position);
			         
			holder.nameView.setText(rooms.get(position).getSceneName());
		    holder.photoView.setImageResource(R.drawable.toumin);
	        holder.photoView.postInvalidate();
	        
	        imageViews.put(position, holder.photoView);
	        backgrounds.put(position, holder.container);
	       
			SceneData room = rooms.get(position);
			// Only a sceneLast value of 1 shows the home marker; any other value hides it and
			// frees its layout space.
			if (room.getSceneLast() == 1) {
				holder.homeIcon.setVisibility(View.VISIBLE);
			} else {
				holder.homeIcon.setVisibility(View.GONE);
			}
			// Rooms without a sceneIcon fall back to the account's device id, which then feeds the
			// image name, the MD5 check and buildImageUrl.
			devId = room.getSceneIcon();
			if(devId==null){
				devId = SysApplication.accountInfo.getDevid();
			}
			final String roomDevId = devId;
			setRoomTypeImage(room.getSceneImg(), holder.photoView);
			if(SysApplication.cameraVersion<330){
				// Below cameraVersion 330 the icon is also loaded by RoomIconLoadTask from the
				// scene time, and that task is given this adapter's handler.
				new RoomIconLoadTask(position,handler).execute(rooms.get(position).getSceneTime());
			}
			
			// The file name joins the MD5 of the device id and the scene id; scene 7 gives
			// "<md5>-7.png". The handler rebuilds the same name from the devId field.
			String imageName = String.format("%s-%d.png",
					CryptoUtils.md5String(devId),
					rooms.get(position).getSceneId());
			final String imagePath = buildImageUrl(imageName);
			holder.photoView.setTag(position);
			// Loads asynchronously, from memory or disk cache when present, and replaces the type
			// icon once decoded.
			imageLoader.displayImage(imagePath, holder.photoView, displayOptions);
			
			File cacheDir = imageLoader.getDiskCache().getDirectory();
			com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(imagePath, new com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache(cacheDir) {});
			
			// Compare the server's image MD5 with the cached file and drop stale caches
			new Thread(new Runnable() {
				@Override
				public void run() {
				      try{
				    	String requestUrl = "http://203.0.113.10/scms/File/getFileMd5";
						HashMap<String,String> params = new HashMap<String,String>();
						params.put("devid", roomDevId);
						params.put("roomid", String.valueOf(rooms.get(position).getSceneId()));
						HttpResponse response = HttpFormPoster.postForm(requestUrl, params);
						if (response == null) {
							Logger.logError("response is null", requestUrl);
						} else {						
							int statusCode = response.getStatusLine()
									.getStatusCode();
							if (statusCode == 200) {
								String result = EntityUtils.toString(response.getEntity());
								String cacheName = imagePath;
								// The image loader's disk cache file for this URL supplies the
								// local MD5, and the JSON field data holds the server's.
								File cacheFile = imageLoader.getDiskCache().get(cacheName);
								String localMd5 = CryptoUtils.getFileMd5(cacheFile);
								JSONObject jsonObject = new JSONObject(result);
								String webMd5 = jsonObject.getString("data");
								// On mismatch the ImageCache entries keyed by the URL's hashCode
								// and by scene id are removed, and code 1008 makes the handler
								// refresh the grid. A non-200 status leaves the cache untouched,
								// and any exception is printed and swallowed.
								if(!webMd5.equals(localMd5)){
									String imageName = String.format("%s-%d.png",
											CryptoUtils.md5String(roomDevId),
											rooms.get(position).getSceneId());

									String imgUrl = imagePath;
									ImageCache.getInstance().deleteDiskCache(String.valueOf(imgUrl.hashCode()));
									ImageCache.getInstance().removeMemoryCacheById(rooms.get(position).getSceneId());
									handler.sendEmptyMessage(1008);
								}
							}
						}
				      }catch(Exception e){
				    	  e.printStackTrace();
				      }
				}
			}).start();
			
			if (position == 0) {
				if (imageViews.get(0) != holder.photoView) {
					firstPhoto = holder.photoView;
				}
			}
			if (position == 0) {
				if (backgrounds.get(0) != holder.container) {
					firstBackground = holder.container;
				}
			} 
			 // Final cell size, replacing the one set above: half the screen wide and a third of
			 // it plus 30dp high; on a 1080px screen that is 540 by 360px plus 30dp.
			 convertView.setLayoutParams(new AbsListView.LayoutParams(ScreenUtil.getScreenWidth(context)/2,ScreenUtil.getScreenWidth(context)/3 + DensityUtil.dpToPx(context, 30)));

		}
		return convertView;
	}
	
	/**
	 * Created without a Looper argument, so it runs on the thread that built the adapter; the MD5
	 * thread, RoomIconLoadTask and RoomImageDownloadThread are all given this handler.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Rebinds every visible cell, which restarts the image load and the MD5 check for
			// each.
			case 1008:
				notifyDataSetChanged();
				break;
				
			case 3000001: {
				// arg1 is the row index and obj an optional Bitmap; an index at or past the
				// current list size is ignored.
				int index = msg.arg1;
				if(index<rooms.size()){
					imageUrls.remove(index);
					int roomid = rooms.get(index).getSceneId();
					String fileName = String.format("%s-%d.png", CryptoUtils.md5String(devId),roomid);
					if(msg.obj!=null){
						Bitmap b = (Bitmap) msg.obj;
						if(b!=null){
							if(index>=0&&index<rooms.size()){
								if(imageViews.containsKey(index)){
								    imageViews.get(index).setImageBitmap(b);
								    System.out.println("setImageBitmap:"+index);
								    if (index == 0&&firstPhoto!=null) {
										firstPhoto.setImageBitmap(b);
									}
								}
							}
							// A delivered picture also swaps the container background to the
							// toumin drawable.
							if(backgrounds.containsKey(index)){
								backgrounds.get(index).setBackgroundResource(R.drawable.toumin);
								if (index==0&&firstBackground!=null) {
									firstBackground.setBackgroundResource(R.drawable.toumin);
								}
							}
						}else{
							if(SysApplication.cameraVersion<330){
								new RoomIconLoadTask(index,RoomAdapter2.this.handler,devId).execute(rooms.get(index).getSceneId()+"");
							}else{
								new RoomImageDownloadThread(handler,buildImageUrl(fileName),fileName,index).start();
							}
						}
					}else{
						// With no Bitmap and cameraVersion 330 or above, the picture is fetched
						// again with RoomImageDownloadThread, which is given this handler and the
						// row index.
						if(SysApplication.cameraVersion>=330){
							new RoomImageDownloadThread(handler,buildImageUrl(fileName),fileName,index).start();
						}
					}
				}
				break;
			}
				
			// Same as 3000001 with a Bitmap, but never starts a new download; a missing index or a
			// null Bitmap changes nothing.
			case 4000001:
				if(msg.obj!=null){
					int index = msg.arg1;
					Bitmap b = (Bitmap) msg.obj;
					if(imageViews.containsKey(index)){
						if(b!=null){
							imageViews.get(index).setImageBitmap(b);
						    if (index == 0&&firstPhoto!=null) {
								firstPhoto.setImageBitmap(b);
							}
						}
					}
				    if(backgrounds.containsKey(index)){
				    	if(b!=null){
				    		backgrounds.get(index).setBackgroundResource(R.drawable.toumin);
						    if (index==0&&firstBackground!=null) {
								firstBackground.setBackgroundResource(R.drawable.toumin);
							}
				    	}
					}
			    }
				break;

			default:
				break;
			}
		};
	};
	
	public class ViewHolder {
		RelativeLayout container;
		ImageView photoView;
		ImageView homeIcon;
		TextView nameView;
	}
	/**
	 * Matches exact lowercase names; any other value keeps the current image. sceneImg must not be
	 * null.
	 */
	private void setRoomTypeImage(String sceneImg,ImageView holder){
		if(sceneImg.equals("bedroom")){
			holder.setImageResource(R.drawable.rt_bedroom);
		}else if(sceneImg.equals("livingroom")){
			holder.setImageResource(R.drawable.rt_livingroom);
		}else if(sceneImg.equals("kitchen")){
			holder.setImageResource(R.drawable.rt_kitchen);
		}else if(sceneImg.equals("bathroom")){
			holder.setImageResource(R.drawable.rt_bathroom);
		}else if(sceneImg.equals("garage")){
			holder.setImageResource(R.drawable.rt_car);
		}
	}

	public void setCallback(RoomFragment callback) {
		this.callback = callback;
	}
	
	/**
	 * Builds the picture URL under a folder named by the MD5 of the current devId field, then
	 * passes it through AppPreferences.resolveHost and logs it.
	 */
	protected String buildImageUrl(String imageName){
		String md5 = CryptoUtils.md5String(devId);
		String imgPath = AppPreferences.resolveHost(String.format("http://203.0.113.10/RoomImg/%s/%s",md5,imageName));
		Logger.logInfo("ImgUrl--", ""+imgPath);
		return imgPath;
	}
}
