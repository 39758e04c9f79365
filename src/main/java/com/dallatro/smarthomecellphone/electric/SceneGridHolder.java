/*
 * Shows a row of scenes as a one-line grid inside a horizontal scroll view. bind acts only when
 * the row's payload is a list: it stores that list, sizes the grid so each scene gets its own
 * column, and installs a SceneAdapter that draws each scene's name and icon. It also wires taps
 * and long presses to send a local broadcast carrying the Scene and which gesture occurred. The
 * static helpers derive the column width from the screen width.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.DesktopItem;
import com.dallatro.smarthomecellphone.model.Scene;
import com.dallatro.smarthomecellphone.unit.DensityUtil;

import java.util.List;

public class SceneGridHolder implements ItemBinder {

	private List<DesktopItem> items;
	private GridView gridView;
	/**
	 * Four columns span the screen width, so this sets how wide one scene cell is, not how many
	 * columns the grid has.
	 */
	private int columnCount = 4; 
	private int columnWidth;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Multiplied by 150 dp, converted to pixels, to give the horizontal scroll offset applied on
	 * each bind.
	 */
	private int scrollIndex;
	private HorizontalScrollView scrollView;
	private SceneAdapter adapter;

	public SceneGridHolder(View convertView) {
		bindViews(convertView);
	}

	@Override
	public void bind(List<DesktopItem> items, int position,boolean failedToRemot,Context mCon) {

		// Only rows whose payload is a java.util.List are treated as scene rows; other payloads
		// leave the grid as it was, and the cast below assumes the list holds DesktopItems.
		boolean isSight = items.get(position).getObj() instanceof java.util.List<?>;

		if (isSight) {

			this.items = (List<DesktopItem>) items.get(position).getObj();

			scrollView.smoothScrollTo(scrollIndex * DensityUtil.dpToPx(mCon, 150), 0);
			
			// On a 1080 px wide screen each column is 270 px; with 6 scenes the grid becomes 1620
			// px wide with 6 columns, so scenes past the fourth are reached by scrolling.
			columnWidth = columnWidthFor(mCon, columnCount);

			applyColumns(this.items.size(),mCon);
			
			adapter = new SceneAdapter(mCon, this.items);
			
			gridView.setAdapter(adapter);

			// 获得广播管理者
			broadcastManager = LocalBroadcastManager
					.getInstance(mCon);

			// 创建广播接收者意图
			final Intent intent = new Intent("com.dallatro.solaiot.sight.LOCAL_BROADCAST");

			// 监听里面item的点击事件
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
							
								// The same Intent object is reused for every gesture; putExtra
								// overwrites doType and scene each time, so each broadcast carries
								// only the latest one.
								Scene item = (Scene) SceneGridHolder.this.items.get(position).getObj();
								intent.putExtra("doType", "onClick");
								intent.putExtra("scene", item);
								broadcastManager.sendBroadcast(intent);
						}
					});
			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
						Scene item = (Scene) SceneGridHolder.this.items.get(position).getObj();
						intent.putExtra("doType", "onLongClick");
						intent.putExtra("scene", item);
						broadcastManager.sendBroadcast(intent);
						// Returning true marks the long press as handled, so no item click is
						// delivered for the same touch.
						return true;
				}
			});
					

		}

	}

	public ItemBinder bindViews(View view) {

		gridView = (GridView) view.findViewById(R.id.sight_gv);
		scrollView = (HorizontalScrollView) view.findViewById(R.id.sight_hsv);

		return this;
	}

	protected void applyColumns(int numColumns,Context mCon) {
		// Width is one column per item times the column width, which keeps every scene in a single
		// row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth * numColumns,
				LinearLayout.LayoutParams.MATCH_PARENT);
		gridView.setNumColumns(numColumns);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(columnWidth);
	}

	public static int columnWidthFor(Context mContext, int mDeviderSize) {
		// Integer division drops the remainder: a 1080 px screen split 4 ways gives 270, and 1081
		// px would also give 270.
		return screenWidth(mContext) / mDeviderSize;
	}

	public static int screenWidth(Context mContext) {
		WindowManager wm = (WindowManager) mContext.getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		// Fills the metrics of the default display, whose widthPixels is the screen width in
		// pixels.
		wm.getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels; // 屏幕宽度（像素）
	}

	public class SceneAdapter extends BaseAdapter {

		private Context context;
		/**
		 * getView reads the outer holder's list instead, which is the same list when bind creates
		 * this adapter.
		 */
		List<DesktopItem> items;
		private int layoutId = R.layout.adapter_desktop_sight_item;

		public SceneAdapter(Context context, List<DesktopItem> items) {
			super();
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ItemHolder holder;

			// A new view is inflated only when none is recycled; its child views are cached in an
			// ItemHolder tag so reuse skips the lookups.
			if (convertView == null) {
				// 表示该控件没有被复用过，应该创建出来
				convertView = LayoutInflater.from(context).inflate(layoutId, null);

				holder = new ItemHolder();

				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_desktop_sight);

				holder.iconView = (ImageView) convertView
						.findViewById(R.id.iv_desktop_sight);

				convertView.setTag(holder);
			} else {
				// 有复用的控件，convertView不为空
				holder = (ItemHolder) convertView.getTag();
			}

			DesktopItem item = SceneGridHolder.this.items.get(position);

			holder.nameView.setText(item.getName());
			// Every scene gets the same drawable; only the name differs between cells.
			holder.iconView.setImageResource(R.drawable.scene);
			return convertView;
		}

		class ItemHolder {
			TextView nameView;
			ImageView iconView;

		}

	}

}
