/*
 * Popup menu of DialogItem rows, anchored below a view. Adding or clearing items only marks the
 * list dirty. show rebuilds the adapter from the current items, dims the host window to half
 * opacity and places the popup under the anchor. Tapping a row dismisses the popup, which restores
 * full opacity, and then calls the tapped item's own listener with the item and its position.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.DialogItem;
import com.dallatro.smarthomecellphone.unit.ScreenUtil;
import com.dallatro.smarthomecellphone.unit.DensityUtil;

import java.util.ArrayList;

public class TitlePopupWindow extends PopupWindow {

	public static interface TitleItemClickListener {
		public void onItemClick(DialogItem item, int position);
	}

	private int screenWidth;
	private int screenHeight;

	protected final int offset = 10;
	/**
	 * addItem and clearItems set this flag and updateList clears it, so the adapter is rebuilt at
	 * most once per change, and only when the popup is next shown.
	 */
	private boolean dirty;
	private Rect anchorRect = new Rect();
	private final int[] location = new int[2];

	private Context context;
	private Window window;
	private TitleItemClickListener listener;
	private int selected = 0;

	private ListView listView;
	private ArrayList<DialogItem> items = new ArrayList<DialogItem>();

	public TitlePopupWindow(Context context, int width, int height, Window window) {
		super();
		this.context = context;
		this.window = window;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

		// 设置弹窗的宽度和高度
		this.screenWidth = ScreenUtil.getScreenWidth(this.context);//获取屏幕宽度
		this.screenHeight = ScreenUtil.getScreenHeight(this.context);//获取屏幕高度
		// The width is fixed at 150 dp, and the height wraps to fit the rows.
		setWidth(DensityUtil.dpToPx(this.context, 150));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// With a background drawable set, touches outside the popup dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		setContentView(LayoutInflater.from(context).inflate(R.layout.title_popup, null));
		setAnimationStyle(R.style.operation_popwindow_anim_style_up);

		initList();
	}

	private void initList() {
		listView = (ListView) getContentView().findViewById(R.id.title_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is dismissed first, so the window alpha is restored before the item's
				// listener runs.
				dismiss();
				if (items.get(position) != null)
					items.get(position).getListener().onItemClick(items.get(position), position);
			}
		});
	}

	private void setWindowAlpha(float alpha, Window window) {
		WindowManager.LayoutParams params = window.getAttributes();
		params.alpha = alpha;
		window.setAttributes(params);
	}

	public void show(View anchor) {
		setWindowAlpha(0.5f, window);
		// The dismiss listener is replaced on every show; it returns the host window to full
		// opacity.
		setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setWindowAlpha(1.0f, window);
			}
		});
		anchor.getLocationOnScreen(location);
		anchorRect.set(location[0], location[1], location[0] + anchor.getWidth(), location[1]
			+ anchor.getHeight());

		if (dirty) {
			updateList();
		}

		// With Gravity RIGHT, x is the gap from the screen's right edge. For example, with a
		// screen 1080 px wide, an anchor at x 960 that is 120 px wide, and 10 dp = 30 px: 1080 −
		// 960 − 60 − 30 = 30. That puts the popup's right edge 10 dp to the right of the anchor's
		// centre. y is the anchor's bottom.
		showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, screenWidth - location[0]
			- anchor.getWidth() / 2 - DensityUtil.dpToPx(context, 10), location[1] + anchor.getHeight());
	}

	private void updateList() {
		dirty = false;
		listView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				if (convertView == null) {
					convertView = View.inflate(context, R.layout.item_titlepopup, null);
					viewHolder = new ViewHolder();
					viewHolder.title = (TextView) convertView.findViewById(R.id.text_title);
					viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon_title);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				DialogItem item = items.get(position);
				viewHolder.icon.setImageDrawable(item.icon);
				viewHolder.title.setText(item.title);
				// The background follows the row's place in the list. A lone row is rounded all
				// round, the first row is rounded on top, the last row is rounded at the bottom,
				// and middle rows get the plain selector. With three rows, positions 0, 1 and 2
				// take top, plain and bottom.
				if (items.size() == 1) {
					convertView.setBackgroundResource(R.drawable.selector_circle_dialog_oneitem);
				} else if (position == 0) {
					convertView.setBackgroundResource(R.drawable.selector_circle_dialog_topitem);
				} else if (position > 0 && position < items.size() - 1) {
					convertView.setBackgroundResource(R.drawable.selector_listview_item);
				} else {
					convertView.setBackgroundResource(R.drawable.selector_circle_dialog_bottomitem);
				}

				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public int getCount() {
				return items.size();
			}

			class ViewHolder {
				TextView title;
				ImageView icon;
			}
		});
	}

	/**
	 * Null items are ignored; a new row appears on the next show.
	 */
	public void addItem(DialogItem item) {
		if (item != null) {
			items.add(item);
			if (item.getListener() != null)
				setItemClickListener(item.getListener());
			dirty = true;
		}
	}

	/**
	 * The list is marked dirty only when something was removed, so clearing an empty list causes
	 * no rebuild.
	 */
	public void clearItems() {
		if (!items.isEmpty()) {
			items.clear();
			dirty = true;
		}
	}

	public void setItemClickListener(TitleItemClickListener l) {
		listener = l;
	}
}
