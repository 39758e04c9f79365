/*
 * Shows scenes as rows with their names, highlights one selected row, and starts background icon
 * loads for scenes whose image name is not one of the built-in room pictures. getView marks a
 * position as pending and launches a RoomIconLoadTask with the last login IP. The task reports
 * back through the handler, which clears the pending mark and, when a bitmap arrived and an
 * ImageView is registered for that position, caches it by scene id and shows it. The pending, view
 * and cache maps live as long as the adapter and are not cleared by setItems.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.SceneData;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.thread.RoomIconLoadTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *摄像机项目 场景关联--房间列表 适配器
 */
public class CameraAssRoomAdapter extends BaseAdapter {
    private Context context;
    /**
     * -1 means no row is highlighted, and any position outside the list has the same effect.
     */
    private int selectedPosition = -1;
    private int layoutId = R.layout.adapter_camera_assele_room_item;
    private ArrayList<SceneData> items;
    private HashMap<Integer, ImageView> imageViews;
    private HashMap<Integer, String> pendingPositions;
    private HashMap<String, Bitmap> bitmapCache;

    public CameraAssRoomAdapter(Context context, ArrayList<SceneData> items) {
        this.context = context;
        this.items = items;
        imageViews = new HashMap<Integer, ImageView>();
        pendingPositions = new HashMap<Integer, String>();
        bitmapCache = new HashMap<String, Bitmap>();
        System.out.println("CameraAssRoomItemAdapter:"+items.size());
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<SceneData> items) {
        this.items = items;
        notifyDataSetChanged();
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
        // The row id is the scene id, not the position.
        return items.get(position).getSceneId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CameraAssRoomViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, null);
            holder = new CameraAssRoomViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (CameraAssRoomViewHolder) convertView.getTag();
        }
        holder.nameView.setText(items.get(position).getSceneName());
        // The value from getSceneTime is used here as the scene's image file name.
        String imagdir = items.get(position).getSceneTime();
        // Names of built-in room pictures need no download, so these scenes skip the loading
        // branch entirely.
        if(imagdir.equals("bathroom.png")||   imagdir.equals("garage.png")||imagdir.equals("kitchen.png")||
                imagdir.equals("livingroom.png")||imagdir.equals("bathroom.png")||imagdir.equals("bedroom.png")){

        }else{
            // A position is requested at most once while its entry stays in pendingPositions. The
            // handler removes it when the result arrives, so a later redraw can ask again.
            if(!pendingPositions.containsKey(position)) {
                if(imagdir.equals("bathroom.png")||   imagdir.equals("garage.png")||imagdir.equals("kitchen.png")||
                        imagdir.equals("livingroom.png")||imagdir.equals("bathroom.png")||imagdir.equals("bedroom.png")){

                }else{
                    pendingPositions.put(position, items.get(position).getSceneId() + "");
                    // A non-null cached bitmap for this scene id avoids a new request.
                    if (bitmapCache.containsKey(items.get(position).getSceneId()+"") &&
                            bitmapCache.get(items.get(position).getSceneId()+"") != null) {
                    }
                    else {
                        // The load task needs the address from the last saved login info.
                        String RpiIP = AppPreferences.getLastLoginInfo(CameraAssRoomAdapter.this.context).getIp();
                        new RoomIconLoadTask(position, handler,RpiIP)
                                .execute(new String[]{items.get(position).getSceneId() + ""});
                    }
                }
            }
        }

        if (selectedPosition == position) {
            convertView.setBackgroundColor(Color.parseColor("#F7F7F7"));
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

    /**
     * The no-argument Handler uses the looper of the thread that creates the adapter, so results
     * are delivered on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3000001: // image load result
                    System.out.println("GETIMG_RESULT");
                    int position = msg.arg1;
                    // The list may have been replaced and shortened by setItems while the load
                    // ran, so stale positions are ignored.
                    if (position < items.size()) {
                        pendingPositions.remove(position);
                        if (msg.obj != null) {
                            Bitmap result = (Bitmap) msg.obj;
                            if (result != null && imageViews.containsKey(position)) {
                                bitmapCache.put(items.get(position).getSceneId()+"", result);
                                ((ImageView) imageViews.get(position)).setImageBitmap(result);
                            }

                        }
                    }
                    break;

                default:
                    break;
            }
        }

    };

    class CameraAssRoomViewHolder {
        TextView nameView;
    }
}
