/*
 * Feeds an ExpandableListView with entries of the form "name:count", grouped by GroupedList and
 * ordered with PinyinComparator. The constructor builds and sorts the groups once. The view
 * methods then read groups and children by index from that fixed order, and each group header is
 * derived from the group's first entry. Tapping an entry broadcasts its split parts and closes the
 * hosting SearchListActivity.
 */
package com.landalia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.app.res.R;
import com.landalia.activity.SearchListActivity;
import com.landalia.utils.GroupedList;
import com.landalia.utils.PinyinComparator;

import java.util.Collections;

/**
 * 搜索列表的Adapter
 */
public class SearchListAdapter extends BaseExpandableListAdapter {

	/**
	 * Each entry needs at least one ':' because getChildView reads the text on both sides of it.
	 */
	private String[] searchItems;
	private LayoutInflater inflater;
	// 分组数据
	private GroupedList groupData = new GroupedList();
	private Context context;

	PinyinComparator comparator = new PinyinComparator();

	public SearchListAdapter(Context context, String[] searchItems) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.searchItems = searchItems;
		buildGroups();
	}

	/**
	 * 通过数据源来生成分组数据
	 */
	private void buildGroups() {
		// Runs only from the constructor, so searchItems is grouped once and later changes to the
		// array never show up.
		for (String item : searchItems) {
			// 根据数据的名字来生成Group
			groupData.getGroups().put(item);
		}
		// Groups are ordered before their contents, so group indices are final before the
		// per-group sorts run.
		groupData.getGroups().sortGroups(comparator);
		// 对组内的数据进行排序
		for (int i = 0; i < groupData.getGroups().getGroupCount(); i++) {
			Collections.sort(groupData.getGroups().getGroup(i), comparator);
		}
	}

	/**
	 * 通过group的索引和child的索引来获取value
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return groupData.getGroups().getChild(groupPosition, childPosition);
	}

	/**
	 * IDs are plain positions, and hasStableIds reports true. That holds only because the grouped
	 * data never changes after construction.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_searchlist_item, null);
		}
		TextView nameTextView = (TextView) convertView
				.findViewById(R.id.name);
		TextView countryCountTextView = (TextView) convertView
				.findViewById(R.id.county_count);

		// Example: "Alpha:12" splits into ["Alpha", "12"]. "A:1:2" splits into three parts; only
		// the first two are shown, but all three are broadcast.
		final String[] parts = groupData.getGroups().getChild(
				groupPosition, childPosition).split(":");
		nameTextView.setText(parts[0]);
		countryCountTextView.setText(parts[1]);
	
		// A new listener is set on every bind, so a recycled row always sends the parts of the
		// entry it is showing now.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent("com.zben.ieye.ACTION_COUNTRY_CHOOSE");
				intent.putExtra("info", parts);
				context.sendBroadcast(intent);
				((SearchListActivity) context).finish();
			}
		});

		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return groupData.getGroups().getGroup(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return groupData.getGroups().getGroup(groupPosition);
	}

	public int getGroupCount() {
		return groupData.getGroups().getGroupCount();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.title_search_list, null);
			convertView.setClickable(true);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.name);
		// The header text comes from the group's first child, so a group needs at least one entry
		// to get a title.
		String groupText = groupData.getGroups().getChild(
				groupPosition, 0);
		tv.setText(this.groupData.getGroupTitle(groupText));
		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Returns the adapter's own GroupedList, so callers see the same sorted groups the list is
	 * drawing.
	 */
	public GroupedList getGroupData(){
		return groupData;
	}
}
