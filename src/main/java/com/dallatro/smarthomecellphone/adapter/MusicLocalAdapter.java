/*
 * Lists local music files and uploads a file when the upload label on its row is tapped. A tap
 * adds an UploadRequest to uploadQueue, and uploads run one at a time: the first request starts at
 * once and later ones wait. Each finished upload reports to uploadHandler, which updates the row
 * label, drops that request and starts the new head of the queue. getView sets row labels from the
 * queue state and records each position's label in uploadTextViews so the handler can find it.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.ImageUploader;
import com.dallatro.smarthomecellphone.unit.MusicLoader.MusicInfo;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicLocalAdapter extends BaseAdapter {

	/**
	 * Row views cached in the convert view's tag so a recycled row skips findViewById.
	 */
	class MusicItemHolder {
		TextView nameText;
		TextView singerText;
		Button deleteButton;
		TextView uploadText;
	}

	private Context context;

	/**
	 * The adapter's own list: the constructor and setMusicList copy entries in, so later changes
	 * to the caller's list are not seen here.
	 */
	private List<MusicInfo> musicList = new ArrayList<MusicInfo>();
	private String tag = "MusicLocalAdapter";
	/**
	 * Maps a row position to the label last bound for it. Views are recycled, so one TextView can
	 * appear under several positions, and the handler checks the view's tag before writing to it.
	 */
	private HashMap<Integer, TextView> uploadTextViews;
	/**
	 * Every uploader started is appended and none is removed here; getUploadTasks returns this
	 * same list object.
	 */
	private List<ImageUploader> uploadTasks;
	/**
	 * Read once at construction from the last login's uid, so a later login does not change it for
	 * this adapter.
	 */
	private String userId="";
	float offset=0;
	
	/**
	 * Pending and running uploads in tap order. The head is the upload in flight until the handler
	 * removes it.
	 */
	private ArrayList<UploadRequest> uploadQueue = new ArrayList<UploadRequest>();
	
	
	public  LinkedList<String> uploadIds;

	public MusicLocalAdapter(Context context, List<MusicInfo> music) {
		musicList.addAll(music);
		this.context = context;
		uploadIds = new LinkedList<String>();
		userId= AppPreferences.getLastLoginInfo(context).getUid() + "";
		uploadTextViews = new HashMap<Integer, TextView>();
		uploadTasks = new ArrayList<ImageUploader>();

	}

	public List<ImageUploader> getUploadTasks() {
		return uploadTasks;
	}
	
	/**
	 * Replaces the contents without calling notifyDataSetChanged, so the caller must call it to
	 * redraw. Queued requests keep the positions they were created with.
	 */
	public void setMusicList(List<MusicInfo> music) {
		musicList.clear();
		musicList.addAll(music);
	}
	
	@Override
	public int getCount() {
		return musicList.size();
	}

	@Override
	public Object getItem(int position) {
		return musicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MusicItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_music_location, null);
			holder = new MusicItemHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.txt_music_name);
			holder.singerText = (TextView) convertView
					.findViewById(R.id.txt_music_singer);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.btn_delete_music);
			holder.uploadText = (TextView) convertView
					.findViewById(R.id.txt_upload);
			convertView.setTag(holder);
		} else {
			holder = (MusicItemHolder) convertView.getTag();
		}
		holder.nameText.setText(musicList.get(position).getTitle());
		if(holder.nameText.getText().toString().trim().equals("未知")){
			holder.nameText.setText(R.string.unknown);
		}
		holder.singerText.setText(musicList.get(position).getArtist());
		holder.deleteButton.setTag(position);
		
		holder.uploadText.setTag(position);
		// Every bind resets the label to the blue upload prompt, or to the waiting text while the
		// row is queued, so a finished status shown before rebinding is not kept.
		holder.uploadText.setText(context.getString(isQueued(position)
				? R.string.musicfile_wait_upload : R.string.music_upload));
		holder.uploadText.setTextColor(Color.BLUE);
		
		uploadTextViews.put(position,holder.uploadText);
		holder.uploadText.setOnClickListener(uploadClickListener);
		return convertView;
	}

	private View.OnClickListener uploadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView txt = (TextView) v;
				// Only the upload prompt and the failed label accept a tap. Rows that are waiting,
				// done, too large or missing ignore further taps, while failed rows can be tried
				// again.
				if (txt.getText().toString().equals(context.getString(R.string.music_upload)) 
						|| txt.getText().toString().equals(context.getString(R.string.musicfile_upload_failed))) {
				txt.setTextColor(Color.BLUE);
				txt.setText(R.string.musicfile_wait_upload);

				// The label's tag is the row position set in getView.
				int position = Integer.parseInt(v.getTag().toString());
				MusicInfo info = null;
				info = musicList.get(position);
				File file = new File(info.getData());
				Log.v(tag,"UploadMusicToServer:"+info.getSize());
				if (file != null && file.exists()) {
					// 8388608 bytes is 8 × 1024 × 1024. A 9000000-byte file is refused here and
					// never queued.
					if (file.length() > 8388608L) {
						ToastUtil.showShortResource(
								context,
								R.string.UPLOAD_FILE_MAX_8M);

						txt.setText(R.string.musicfile_too_large);
					} else {
						UploadRequest ur = new UploadRequest();
						ur.position = position;
						ur.file = file;
						ur.statusText = txt;
						uploadQueue.add(ur);
						// 当上传队列只有一个记录时，马上执行上传动作
						// 否则继续等待，等待之前上传的文件处理完，继续执行上传
						if (uploadQueue.size() == 1) {
							Log.v(tag,"UploadMusicToServer:execute");
							ImageUploader uploader = new ImageUploader(
									context,userId,
									ur.position, uploadHandler);
							uploader.execute(
									AppPreferences.getLastLoginInfo(
											context).getOutIp(), ur.file,
									ur.statusText);
							uploadTasks.add(uploader);

						} else {
							Log.v(tag,"UploadMusicToServer:"+uploadQueue.size());
						}
					}
				} else {
					ToastUtil.showShortResource(context,
							R.string.FILE_NOTHING);
					// A missing file leaves the literal text "NULL". That text matches neither
					// accepted label, so the row ignores taps until it is bound again.
					txt.setText("NULL");
				}
			
			}

		}
	};

	
	/**
	 * 用于响应音乐文件上传完成
	 */
	private Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Only messages whose what is 11111 and whose obj is non-null are handled. obj holds
			// the JSON reply text, and arg1 is read as the row position of the finished upload.
			case 11111:

				if (msg.obj != null) {

					JSONObject res = null;
					try {
						res = new JSONObject(msg.obj.toString());
						if (!res.isNull("msg"))
							ToastUtil.showLong(context, res.getString("msg"));
						int index = msg.arg1;
						TextView textview = uploadTextViews.get(index);
						Log.v(tag,"txtMap:"+index);
						String id = "";
						if (!res.isNull("devId"))
							id = res.getString("devId");
						// The tag check skips a label that now shows another row. For example, if
						// the view bound for position 3 was reused for row 12, its tag is 12, so a
						// reply for 3 leaves it alone.
						if (textview != null && Integer.valueOf(index).equals(textview.getTag())) {
							// A missing status key throws JSONException. The catch then removes
							// the request and starts the next one, without changing the label.
							if (res.getInt("status") == 1) {
								textview.setText(R.string.musicfile_upload_success);
							} else {
								textview.setTextColor(Color.RED);
								textview
										.setText(R.string.musicfile_upload_failed);
							}
						} 
						
						// The removal must come before uploadNext, because uploadNext always
						// starts the queue head; if the finished request were left first, it would
						// be uploaded again.
						removeUpload(index);

						uploadNext();
					} catch (JSONException e) {
						e.printStackTrace();
						removeUpload(msg.arg1);
						uploadNext();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	
	/**
	 * Linear scan by position; getView uses it to keep the waiting label on rows that are still
	 * queued.
	 */
	private boolean isQueued(int position) {
		for (UploadRequest ur : uploadQueue) {
			if (ur.position == position) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes only the first request with that position.
	 */
	private void removeUpload(int position){
		for(int i = 0; i<uploadQueue.size(); i++){
			if(uploadQueue.get(i).position == position){
				uploadQueue.remove(i);
				break;
			}
		}
	}
	/**
	 * Starts the queue head with the same arguments a first tap uses. On an empty queue it does
	 * nothing, which ends the chain of uploads.
	 */
	private void uploadNext() {
		if (uploadQueue.size() > 0) {
			ImageUploader uploader = new ImageUploader(context,userId,
					uploadQueue.get(0).position, uploadHandler);
			uploader.execute(
					AppPreferences.getLastLoginInfo(context).getOutIp(), uploadQueue.get(0).file,
					uploadQueue.get(0).statusText);
			uploadTasks.add(uploader);
		}
	}
	
	/**
	 * One tapped upload: the file, the label that shows its status, and the row position used to
	 * match the reply.
	 */
	class UploadRequest {
		File file;
		
		TextView statusText;
		int position;
	}


}
