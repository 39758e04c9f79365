/*
 * Shows a list of MusicItem rows, marks the one that is playing, and turns touches on a row into
 * swipes or taps. A swipe reveals or hides the row's delete button, and a tap is reported to an
 * ItemClickListener. getView binds each row and makes the adapter itself the touch listener of the
 * row's content view, tagged with its position. onTouch stores the down coordinates in startX and
 * startY and compares them with the coordinates of the up or cancel event. setPlayingMessage sets
 * the playing state, and removeMessage and insertMessage change the shared list in place and
 * redraw.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.MusicItem;

import java.util.ArrayList;

public class MusicSwipeAdapter extends BaseAdapter implements View.OnTouchListener {

	public interface ItemClickListener {
		void onItemClick(int position);// 条目被点击
	}

	class MusicSwipeHolder {
		TextView nameText;
		TextView singerText;
		Button deleteButton;
		View contentView;
		ImageView iconView;
		ImageView audioIconView;
	}

	private Context context;
	/**
	 * Shared by every delete button; a swipe that reveals a button stores the row position in its
	 * tag.
	 */
	private View.OnClickListener deleteClickListener;
	private ItemClickListener itemClickListener;
	/**
	 * Held by reference, so removeMessage and insertMessage also change the caller's list.
	 */
	private ArrayList<MusicItem> messages;
	private View inflatedView;
	private int playingPosition = -1;
	/**
	 * The item treated as playing; while it is null, every row is drawn without the highlight.
	 */
	private MusicItem playingMessage;
	private final String tag = "MusicUserAdapter";
	/**
	 * When true, getView hides delete buttons; a left swipe sets it back to false.
	 */
	private boolean editMode = false;

	public MusicSwipeAdapter(Context context, ArrayList<MusicItem> messages) {
		this.messages = messages;
		this.context = context;
		inflatedView = LayoutInflater.from(context).inflate(
				R.layout.adapter_music_message, null);

	}

	public void setEditMode(boolean on) {
		this.editMode = on;
	}

	public void setPlayingPosition(int position) {
		this.playingPosition = position;
		notifyDataSetChanged();
	}

	public void setPlayingMessage(MusicItem msg) {
		this.playingMessage = msg;
		notifyDataSetChanged();
	}

	public void setMessages(ArrayList<MusicItem> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	public void setDeleteClickListener(View.OnClickListener click) {
		this.deleteClickListener = click;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MusicSwipeHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_music_message, null);
			holder = new MusicSwipeHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.txt_music_name);
			holder.singerText = (TextView) convertView
					.findViewById(R.id.txt_music_singer);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.btn_delete_music);
			holder.contentView = convertView.findViewById(R.id.content);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.img_music_icon);
			holder.audioIconView = (ImageView) convertView
					.findViewById(R.id.iv_music_audio);
			convertView.setTag(holder);
		} else {
			holder = (MusicSwipeHolder) convertView.getTag();
		}
		String name = messages.get(position).getName();
		String fileName = messages.get(position).getFileName();
		if(messages.get(position).getName().equals("") || messages.get(position).getName().equals("未知")){
			holder.nameText.setText(messages.get(position).getFileName());
		}else{
			holder.nameText.setText(messages.get(position).getName());
		}

		holder.iconView.setImageResource(R.drawable.icon_note);
		if (playingMessage != null) {
			if (!name.equals("未知")) {
				if (name.equals(playingMessage.getName())) {
					holder.iconView.setImageResource(R.drawable.icon_player);
				}
			} else {
				if (!fileName.equals("未知")) {
					if (fileName.equals(playingMessage.getFileName())) {
						Log.v(tag, "name:" + fileName + "curr:"
								+ playingMessage.getFileName());
						holder.iconView.setImageResource(R.drawable.icon_player);
					}
				}
			}
		}
		// Every bind hides the delete button, so a recycled row never shows a button that was
		// revealed on another row.
		holder.deleteButton.setOnClickListener(deleteClickListener);
		holder.deleteButton.setVisibility(View.GONE);
		holder.singerText.setText(messages.get(position).getArtist());
		if(holder.nameText.getText().toString().trim().equals("未知")){
			holder.nameText.setText(R.string.unknown);
		}
		if(holder.singerText.getText().toString().trim().equals("未知")){
			holder.singerText.setText(R.string.unknown);
		}

		// The content view carries the position, and onTouch parses it back from the tag.
		holder.contentView.setTag(position);
		holder.contentView.setOnTouchListener(this);
		holder.audioIconView.setVisibility(View.VISIBLE);
		Log.d(tag, "position:" + position + "  currentPos:" + playingPosition);

		if (playingMessage != null) {

			Log.d(tag, "position1:" + messages.get(position).getName()
					+ "  currentPos1:" + playingMessage.getName());
			Log.d(tag, "position2:" + messages.get(position).getDevId()
					+ "  currentPos2:" + playingMessage.getDevId());
		}
		// A row counts as playing only when both its name and its device id equal the playing
		// item's, and for the "未知" name also its file name.
		if (playingMessage != null
				&& messages.get(position).getName()
						.equals(playingMessage.getName())
				&& messages.get(position).getDevId()
						.equals(playingMessage.getDevId())
				&& (!name.equals("未知") || fileName.equals(playingMessage.getFileName()))) {
			// Playing rows get the playing icon, the highlight name color and the lit audio icon;
			// all other rows get the plain set, so a recycled row always loses an old highlight.
			holder.iconView.setImageResource(R.drawable.music_playing);
			holder.nameText.setTextColor(Color.parseColor("#1590E9"));
			holder.audioIconView
					.setImageResource(R.drawable.music_audio_light);
		} else {
			holder.iconView.setImageResource(R.drawable.music_play1);
			holder.nameText.setTextColor(Color.parseColor("#333333"));
			holder.audioIconView.setImageResource(R.drawable.music_audio_gray);
		}
		if (editMode) {
			holder.deleteButton.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Set on ACTION_DOWN and read on the following up or cancel event. startX is relative to the
	 * view (getX), while startY is a screen coordinate (getRawY), so the vertical offset measures
	 * finger travel on screen even if the row moves with the list.
	 */
	float startX = 0;
	float startY = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A missing or non-numeric tag leaves position at 0.
		int position = 0;
		try {
			position = Integer.parseInt(v.getTag().toString());
		} catch (Exception e) {
		}
		switch (event.getAction()) {
		// Down only records the start point; the final return true claims the gesture so the
		// matching up event reaches this listener.
		case MotionEvent.ACTION_DOWN:
			Log.v(tag, "ACTION_DOWNstartX:" + startX);
			startX = event.getX();
			startY = event.getRawY();
			Log.v(tag, "ACTION_DOWNstartX:" + startX + "startY:" + startY
					+ "getRawY" + event.getRawY());
			break;
		case MotionEvent.ACTION_UP: {
			float endX = event.getX();
			float endY = event.getRawY();
			Log.v(tag, "ACTION_UP startX:" + startX + "endX" + endX);
			Log.v(tag, "ACTION_UP startY:" + startY + "endY" + endY + "getRawY"
					+ event.getRawY());
			Button del = (Button) v.findViewById(R.id.btn_delete_music);

			if (del != null) {
				float offsetx = startX - endX;
				float offsety = startY - endY;
				// A vertical move of more than 70 px counts as a list scroll, and returning false
				// leaves the event to other handlers.
				if (offsety > 70 || offsety < -70) {
					return false;
				}

				// offsetx is start minus end, so a positive value means a leftward move. For
				// example, down at x 200 and up at x 150 gives 50, which is over 30 and reveals
				// the button.
				if (offsetx > 30) {// 向左滑动，显示删除按钮

					editMode = false;
					fadeIn(del);

					del.setVisibility(View.VISIBLE);
					del.setTag(position);
					del.setOnClickListener(deleteClickListener);

					return true;
				} else if (offsetx < -30) {// 向右滑动，隐藏删除按钮
					fadeOut(del);
					del.setVisibility(View.GONE);
					return true;
				} else {
					Log.v(tag, "else:");
					// A move of less than 10 px counts as a tap (200 to 195 gives 5). It is
					// reported only when a listener is set and the delete button is hidden. Moves
					// between 10 and 30 px fall through to return false.
					if (offsetx > -10 && offsetx < 10) {
						if(itemClickListener!=null){
							if(del.getVisibility() == View.GONE 
									|| del.getVisibility()== View.INVISIBLE ){
							itemClickListener.onItemClick(position);
							Log.v(tag, "itemOnClickListener:" + position);
							return true;
					}
						}
				}
			}
				return false;
			}
			break;
		}
		// Cancel and outside events use the same swipe thresholds but never report a tap.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE: {
			float endX = event.getX();
			float endY = event.getRawY();
			Log.v(tag, "ACTION_UP startX:" + startX + "endX" + endX);
			Log.v(tag, "ACTION_UP startY:" + startY + "endY" + endY + "getRawY"
					+ event.getRawY());
			Button del = (Button) v.findViewById(R.id.btn_delete_music);

			if (del != null) {
				float offsetx = startX - endX;
				float offsety = startY - endY;
				if (offsety > 70 || offsety < -70) {
					return false;
				}

				if (offsetx > 30) {// 向左滑动，显示删除按钮

					editMode = false;
					fadeIn(del);

					del.setVisibility(View.VISIBLE);
					del.setTag(position);
					del.setOnClickListener(deleteClickListener);

					return true;
				} else if (offsetx < -30) {// 向右滑动，隐藏删除按钮
					fadeOut(del);
					del.setVisibility(View.GONE);
					return true;
				}
				return false;
			}
			break;
		}
		// Other actions, such as moves, are reported as handled.
		default:
			return true;
		}

		return true;
	}

	/**
	 * Removes the first element equal to the given item from the shared list, then redraws.
	 */
	public void removeMessage(MusicItem message) {
		messages.remove(message);
		notifyDataSetChanged();
	}

	/**
	 * pos must be between 0 and the list size, or add throws; rows from pos onward move down by
	 * one.
	 */
	public void insertMessage(MusicItem message, int pos) {
		messages.add(pos, message);
		notifyDataSetChanged();
	}

	public void setItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}
	/**
	 * Attaches a 1000 ms alpha ramp from 0.1 to 1.0. Callers set the visibility right after this
	 * call.
	 */
	public void fadeIn(View view) {
		Animation animation = new AlphaAnimation(
				0.1f, 1.0f);
		animation.setDuration(1000);
		view.setAnimation(animation);

	}
	public void fadeOut(View view) {
		Animation animation = new AlphaAnimation(
				1.0f, 0.1f);
		animation.setDuration(1000);
		view.setAnimation(animation);
	}
}
