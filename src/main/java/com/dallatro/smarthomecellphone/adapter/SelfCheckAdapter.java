/*
 * Shows check results in an expandable list in which each map key is a group and its TimelineItem
 * list holds the children. The group order is the iteration order of the map's entry set, captured
 * at construction, so each position indexes first into groupNames and then into the map. A child
 * with a count of 1 counts as done: its row shows the success text in blue and hides the repair
 * area, while any other count shows the failure text in red and wires the repair listener.
 * markChildDone and markChildrenById set that count and redraw.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.TimelineItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelfCheckAdapter extends BaseExpandableListAdapter{
	
	private Context context;
	private List<String> groupNames;
	private Map<String, List<TimelineItem>> childrenMap;
	private View.OnClickListener repairClickListener;
	public SelfCheckAdapter(Context context,Map<String, List<TimelineItem>> childrenMap){
		super();
		this.context = context;
		this.childrenMap = childrenMap;
		this.groupNames = new ArrayList<String>();
		// Group names are captured once, so keys added to the map later do not appear as groups.
		groupNames = buildGroupNames(childrenMap);
	}
	
	public List<String> buildGroupNames(Map<String, List<TimelineItem>> childrenMap)
	{
		List<String> groupNames = new ArrayList<String>();
		// A null or empty map gives an empty list, so the adapter shows no groups.
		if(childrenMap == null || childrenMap.size() == 0)
			return groupNames;
		
		Iterator<Map.Entry<String, List<TimelineItem>>> iter = childrenMap.entrySet().iterator();
		if(iter == null)
			return groupNames;
		
		while(iter.hasNext())
		{
			groupNames.add(iter.next().getKey());
		}
		
		return groupNames;
	}
	
	public void setRepairClickListener(View.OnClickListener repairClickListener) {
		this.repairClickListener = repairClickListener;
	}
	
	/**
	 * Changes the item inside the shared map, so the mark stays in the data the caller holds, then
	 * redraws.
	 */
	public void markChildDone(int groupPosition,int childPosition)
	{
		((TimelineItem)getChild(groupPosition, childPosition)).setCount(1);
		notifyDataSetChanged();
	}
	
	/**
	 * Marks every child whose index is a key of childMap, scanning all groups; the map's values
	 * are never read. Each match calls markChildDone and so notifies once, so three matches give
	 * three redraws. A null or empty map does nothing.
	 */
	public void markChildrenById(HashMap<Integer,String> childMap)
	{
		if(childMap != null && childMap.size() > 0)
		{
			for(int i = 0 ;i < groupNames.size();i++)
			{
				for(int j = 0 ;j < getChildrenCount(i) ;j++)
				{
					// keys are Integer, so the long id is narrowed before the lookup
					if(childMap.containsKey((int) getChildId(i, j)))
						markChildDone(i, j);
				}
			}
		}
	}
	
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childrenMap.get(groupNames.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Returns the item's index, which is what markChildrenById matches against its keys;
		// hasStableIds still reports false.
		return childrenMap.get(groupNames.get(groupPosition)).get(childPosition).getIndex();
	}

	public String getChildName(int groupPosition, int childPosition) {
		return childrenMap.get(groupNames.get(groupPosition)).get(childPosition).getSummary();
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ChildHolder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_selfcheck_child_item, null);
			holder = new ChildHolder();
			holder.title = (TextView) convertView.findViewById(R.id.selfcheck_line);
			holder.icon = (ImageView) convertView.findViewById(R.id.eleImg);
			holder.name = (TextView) convertView.findViewById(R.id.eleNameText);
			holder.count = (TextView) convertView.findViewById(R.id.countText);
			holder.time = (TextView) convertView.findViewById(R.id.timeText);
			holder.status = (TextView) convertView.findViewById(R.id.statusText);
			holder.repairText = (TextView)convertView.findViewById(R.id.tv_repair);
			holder.repairLayout=(RelativeLayout)convertView.findViewById(R.id.rl_repair);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		TimelineItem child = childrenMap.get(groupNames.get(groupPosition)).get(childPosition);
		// getNumber is used as a drawable resource id, getDuration as the number shown before the
		// count label, and getTimestamp as a duration in milliseconds.
		holder.icon.setImageResource(child.getNumber());
		holder.name.setText(child.getTitle());
		holder.count.setText(child.getDuration() + context.getString(R.string.count));
		holder.time.setText(formatDuration(child.getTimestamp()));

		
		if(child.getCount() == 1) {
			holder.repairLayout.setVisibility(View.GONE);
			holder.status.setText(R.string.node_success);
			holder.status.setTextColor(Color.parseColor("#1590E9"));
			// Clearing the listener keeps a recycled row that was failing from still firing
			// repair.
			holder.repairText.setOnClickListener(null);
		} else {
			holder.repairLayout.setVisibility(View.VISIBLE);
			holder.status.setText(R.string.node_fail);
			holder.status.setTextColor(Color.parseColor("#ff0000"));
			holder.repairText.setVisibility(View.VISIBLE);
			holder.repairText.setOnClickListener(repairClickListener);
		}
		
		// The tag encodes both positions as group:child, for example "2:5", so a click handler can
		// read which child the repair text belongs to.
		holder.repairText.setTag(groupPosition + ":" + childPosition);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childrenMap.get(groupNames.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupNames.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupNames.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Group rows are inflated anew on each call; the arrow points up when the group is
		// expanded and down when it is collapsed.
		convertView = LayoutInflater.from(context).inflate(R.layout.view_selfcheck_parent_item, null);
		TextView roomName = (TextView) convertView.findViewById(R.id.roomName);
		ImageView arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
		roomName.setText(groupNames.get(groupPosition));
		if(isExpanded) {
			    arrow.setImageResource(R.drawable.sefl_check_up);
		} else {
			    arrow.setImageResource(R.drawable.sefl_check_down);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable, so the repair text is the only click target this adapter
		// sets on a child row.
		return false;
	}
	
	class ChildHolder {
		TextView title;
		ImageView icon;
		TextView name;
		TextView count;
		TextView time;
		TextView status;
		TextView repairText;
		RelativeLayout repairLayout;
	}
	
	
		/**
		 * 显示节点处理时间
		 */
		public String formatDuration(long millis) {

			// Uses integer division. 750 ms gives sec 0 and prints "750 ms ". 125000 ms gives 125
			// s and prints "2 min", with the remainder dropped. 60000 ms prints "60 s  ", because
			// the minute branch needs more than 60. Zero or negative input takes the ms branch.
			long sec = millis / 1000;

			if (sec <= 0) {

				return millis + " ms ";

			} else if (sec > 60) {

				return (sec / 60) + " min";

			}

			else
				return sec + " s  ";
		}


}
