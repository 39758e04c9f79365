/*
 * Shows a list of alarm records, each held as a DeviceConfig, one row per record, and reuses row
 * views through a ViewHolder kept as the view's tag. getView fills each row from the record: name
 * as the device id, ssid parsed as a time, wifiSsid as a local picture path loaded by Universal
 * Image Loader, and type picked through a switch to choose label strings. The image listener
 * writes the load result back into record.enabled, which the row's click handler later reads. A
 * long press asks for confirmation, deletes the record through ContactDao by its id and sends a
 * refresh broadcast; the adapter's own list is left as it was.
 */
package com.landalia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalia.utils.CommonUtils;
import com.landalia.model.ContactDao;
import com.landalia.model.DeviceConfig;
import com.landalia.widget.LoadingDialog;
import com.main.app.R;

import java.util.List;

public class AlarmRecordAdapter extends BaseAdapter {

	Context context;
	/**
	 * Built once in the constructor and passed to every displayImage call, so all rows share the
	 * same placeholder and rounding.
	 */
	com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
	/**
	 * Kept by reference, so changes made by the caller show up after refresh; it must not be null,
	 * because getCount calls size() on it directly.
	 */
	List<DeviceConfig> alarmRecords;
	public AlarmRecordAdapter(Context context,List<DeviceConfig> alarmRecords){
		this.context  = context;
		this.alarmRecords = alarmRecords;
		// The same default drawable is used for an empty URI, a failed load and while loading,
		// corners are rounded with radius 10, and decoded pictures are not kept in the memory
		// cache.
		displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.alarm_default)
		.showImageOnFail(R.drawable.alarm_default)
		.showImageOnLoading(R.drawable.alarm_default)
		.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))// 设置成圆角图片
		.cacheInMemory(false)// 设置下载的图片是否缓存在内存中
		.build();// 创建配置过得DisplayImageOption对象
	}

	@Override
	public int getCount() {
		return alarmRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return alarmRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart; the delete path uses the
		// record's own id instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its six child views are looked up only once; recycled rows get
		// the same holder back from the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.list_alarm_record_item3, null);
			holder = new ViewHolder();
			holder.setRobotId((TextView) convertView.findViewById(R.id.robot_id));
			holder.setTypeText((TextView) convertView.findViewById(R.id.allarm_type));
			holder.setTimeText((TextView) convertView.findViewById(R.id.allarm_time));
			holder.setTitleText((TextView)convertView.findViewById(R.id.tv_type));
			holder.setPicture((ImageView) convertView.findViewById(R.id.iv_alarm_pictrue));
			holder.setSensorText((TextView)convertView.findViewById(R.id.allarm_name));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the image listener and both click listeners below capture this row's
		// record.
		final DeviceConfig record = alarmRecords.get(position);
		holder.getRobotId().setText(CommonUtils.formatDeviceId(record.name));
		// ssid must hold a number: a non-numeric or null ssid makes Long.parseLong throw, and the
		// row is not built.
		holder.getTimeText().setText(CommonUtils.formatTime(Long.parseLong(record.ssid)));
		Log.e("lelealarm", CommonUtils.formatTime(Long.parseLong(record.ssid))+"--"+record.wifiSsid);
		
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://"+record.wifiSsid, holder.getPicture(), displayOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
				record.enabled = false;
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				record.enabled = true;
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		// The sensor line is filled with the wifiMac text and hidden first on every bind, because
		// a recycled view may still be visible from an earlier row; only types 1, 6, 40 and 42
		// show it again.
		holder.getSensorText().setText(context.getResources().getString(R.string.sensor)+":"+  record.wifiMac);
		holder.getSensorText().setVisibility(View.GONE); // 去掉传感器的显示
		// Each known type sets the same title and its own label. Types 7 and 45 share one label,
		// and any code not listed falls to default.
		switch(record.type){
		case 1:
			holder.getTitleText().setText(R.string.allarm_type);
			holder.getTypeText().setText(R.string.allarm_type1);
			holder.getSensorText().setVisibility(View.VISIBLE);
			String sensor = "";
			// A port below 1 picks the remote label, otherwise the sensor label, and firmware is
			// appended after a colon: for example, port 0 with firmware "3" gives the remote text
			// followed by ":3".
			if(record.port<1){
				sensor = context.getResources().getString(R.string.remote);
			}else{
				sensor = context.getResources().getString(R.string.sensor);
			}
			sensor += ":"+record.firmware;
			holder.getSensorText().setText(sensor);
			break;
		case 2:
			holder.getTitleText().setText(R.string.allarm_type);
			holder.getTypeText().setText(R.string.allarm_type2);
			break;
		case 3:
			holder.getTitleText().setText(R.string.allarm_type);
			holder.getTypeText().setText(R.string.allarm_type3);
			break;
		case 5:
			holder.getTitleText().setText(R.string.allarm_type);
			holder.getTypeText().setText(R.string.allarm_type5);
			break;
		case 6:
			holder.getTitleText().setText(R.string.allarm_type);
			holder.getTypeText().setText(R.string.allarm_type6);
			holder.getSensorText().setVisibility(View.VISIBLE);
			String sensorLabel = "";
			if(record.port<1){
				sensorLabel = context.getResources().getString(R.string.remote);
			}else{
				sensorLabel = context.getResources().getString(R.string.sensor);
			}
			sensorLabel += ":"+record.firmware;
			holder.getSensorText().setText(sensorLabel);
			break;
		case 7:
			holder.getTitleText().setText(R.string.allarm_type);
			holder.getTypeText().setText(R.string.allarm_type4);
			break;
		case 45:
			holder.getTitleText().setText(R.string.allarm_type);
			holder.getTypeText().setText(R.string.allarm_type4);
			break;
		case 8:
			holder.getTitleText().setText(R.string.allarm_type);
			holder.getTypeText().setText(R.string.defence);
			break;
		case 9:
			holder.getTitleText().setText(R.string.allarm_type);
			holder.getTypeText().setText(R.string.no_defence);
			break;
		case 10:
			holder.getTitleText().setText(R.string.allarm_type);
			holder.getTypeText().setText(R.string.battery_low_alarm);
			break;
		case 13:
			holder.getTitleText().setText(R.string.allarm_type);
			holder.getTypeText().setText(R.string.alarm_type);
			break;
		case 15:
			holder.getTitleText().setText(R.string.allarm_type);
			holder.getTypeText().setText(R.string.record_failed);
			break;
		case 40:
			// Makes the sensor line visible without replacing its text, so it still shows the
			// sensor label plus wifiMac set above.
			holder.getSensorText().setVisibility(View.VISIBLE);
			holder.getTitleText().setText(R.string.allarm_type);
			holder.getTypeText().setText(R.string.alarm_type40);
			break;
		case 41:
			holder.getTitleText().setText(R.string.allarm_type);
			holder.getTypeText().setText(R.string.alarm_type41);
			break;
		case 42:
			holder.getSensorText().setVisibility(View.VISIBLE);
			holder.getTitleText().setText(R.string.allarm_type);
			holder.getTypeText().setText(R.string.door_alarm);
			break;
		case 43:
			holder.getTitleText().setText(R.string.allarm_type);
			holder.getTypeText().setText(R.string.alarm_type43);
			break;
		case 44:
			holder.getTitleText().setText(R.string.allarm_type);
			holder.getTypeText().setText(R.string.alarm_type44);
			break;
		default:
			holder.getTitleText().setText(R.string.not_know);
			// For unknown types, the raw code is shown as the type text under a "not known" title.
			holder.getTypeText().setText(String.valueOf(record.type));
			break;
		}
		// Set again on every bind so that a recycled view's listener captures the record now at
		// this position, not the record it showed before.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				LoadingDialog dialog = new LoadingDialog(context, context.getResources().getString(R.string.delete_alarm_records),
						context.getResources().getString(R.string.are_you_sure_delete)+" "+record.name+"?", context.getResources().getString(R.string.delete), context.getResources().getString(R.string.cancel));
				dialog.setOnConfirmClickListener(new LoadingDialog.ClickListener() {
					
					@Override
					public void onClick() {
						// Only the stored record is removed; alarmRecords is not changed here, so
						// the row stays until the list is updated and refresh is called.
						ContactDao.deleteAlarmRecord(context, record.id);
						Intent intent = new Intent();
						intent.setAction("com.zben.ieye.REFRESH_ALARM_RECORD");
						context.sendBroadcast(intent);
					}
				});
				dialog.show();
				// Returning true consumes the long press, so the plain click listener does not
				// also fire.
				return true;
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads the record.enabled value that the image listener set; calling
				// wifiSsid.equals needs wifiSsid to be non-null.
				Log.e("lelealarmPictruePath", "alarmPictruePath="+record.wifiSsid+"--isLoad="+record.enabled);
				if(record.wifiSsid.equals("")||record.enabled){
					return;
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Call after changing the shared list so the ListView binds its rows again.
	 */
	public void refresh(){
		notifyDataSetChanged();
	}
	
	/**
	 * Caches the six child views of one inflated row so that rebinding skips findViewById.
	 */
	class ViewHolder{
		private TextView robotId;
		private TextView typeText;
		private TextView timeText;
		private ImageView picture;
		private TextView titleText;
		private TextView sensorText;
		public TextView getTitleText() {
			return titleText;
		}

		public void setTitleText(TextView titleText) {
			this.titleText = titleText;
		}
		public TextView getRobotId() {
			return robotId;
		}

		public void setRobotId(TextView robotId) {
			this.robotId = robotId;
		}

		public TextView getTypeText() {
			return typeText;
		}

		public void setTypeText(TextView typeText) {
			this.typeText = typeText;
		}

		public TextView getTimeText() {
			return timeText;
		}

		public void setTimeText(TextView timeText) {
			this.timeText = timeText;
		}

		public ImageView getPicture() {
			return picture;
		}

		public void setPicture(ImageView picture) {
			this.picture = picture;
		}

		public TextView getSensorText() {
			return sensorText;
		}


		public void setSensorText(TextView sensorText) {
			this.sensorText = sensorText;
		}

}
}
