/*
 * Binds a list of Room objects as rows of a host record log in a RecyclerView. Each row shows the
 * room name in the time field, then labelled user, object, event and result lines built from the
 * other fields. The object name is looked up through HostRecordActivity.getObjectName. Taps and
 * long presses go to an optional ViewActionListener.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter2.ViewActionListener;
import com.dallatro.smarthomecellphone.model.Room;
import com.dallatro.smarthomecellphone.set.HostRecordActivity;

import java.util.List;

public class HostRecordAdapter extends RecyclerView.Adapter<HostRecordAdapter.HostRecordHolder>{
	private List<Room> records;
	private HostRecordActivity activity;
	private ViewActionListener<Room> recordClickListener;

	public HostRecordAdapter(HostRecordActivity activity,List<Room> records){
		this.records = records;
		this.activity = activity;
	}
	public void setRecordClickListener(ViewActionListener recordClickListener) {
		this.recordClickListener = recordClickListener;
	}
	

	@Override
	public HostRecordHolder onCreateViewHolder(ViewGroup p,int role){
		View view = View.inflate(p.getContext(), R.layout.item_adapter_host_record, null);
		return new HostRecordHolder(view);
	}
	
	@Override
	public void onBindViewHolder(final HostRecordHolder holder,final int position){
		final Room record = records.get(position);
        // Listeners are attached only when a listener was set before this bind, and each one
        // captures this bind's position and record.
        if (recordClickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					recordClickListener.onPrimaryAction(position, record, holder.itemView);
				}
			});

			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					recordClickListener.onSecondaryAction(position, record, holder.itemView);
					// Returning true consumes the long press, so the plain click does not also
					// fire.
					return true;
				}
			});
		}
        
		

		holder.recordTimeView.setText(record.getRoomName());
		
		StringBuilder userText = new StringBuilder(activity.getResources().getString(R.string.host_rec_user));
		// Each label is followed by a colon and two carriage returns before its value.
		userText.append(":\r\r").append(record.getRoomType());
		holder.userView.setText(userText.toString());
		
		StringBuilder objText = new StringBuilder(activity.getResources().getString(R.string.host_rec_obj));
		objText.append(":\r\r").append(activity.getObjectName(record.getRoomCount()));
		// The room code is appended only when non-empty; for example, code "A1" gives the object
		// name followed by "(A1)".
		if(!TextUtils.isEmpty(record.getRoomCode())) objText.append("(").append(record.getRoomCode()).append(")");
		holder.objView.setText(objText.toString());
		
		StringBuilder eventText = new StringBuilder(activity.getResources().getString(R.string.host_rec_event));
		eventText.append(":\r\r").append(record.getRoomRemark());
		holder.eventView.setText(eventText.toString());
		
		// State 1 shows the success text in dark gray; every other state shows the failure text in
		// red.
		if(record.getRoomState() == 1){
			holder.resultView.setText(R.string.node_success);
			holder.resultView.setTextColor(Color.parseColor("#232323"));
		}else{
			holder.resultView.setText(R.string.node_fail);
			holder.resultView.setTextColor(Color.parseColor("#e90a0a"));
		}
	}


	@Override
	public int getItemCount(){
		return records.size();
	}

	class HostRecordHolder extends RecyclerView.ViewHolder {
		 TextView recordTimeView;
		 TextView userView;
		 TextView objView;
		 TextView eventView;
		 TextView resultView;
		
		public HostRecordHolder(View itemView) {
			super(itemView);
			recordTimeView = (TextView) itemView.findViewById(R.id.recd_time);
			userView = (TextView) itemView.findViewById(R.id.tv_user);
			objView =  (TextView) itemView.findViewById(R.id.recd_obj);
			eventView =  (TextView) itemView.findViewById(R.id.recd_event);
			resultView =  (TextView) itemView.findViewById(R.id.recd_result);
		}
	}
	
}
