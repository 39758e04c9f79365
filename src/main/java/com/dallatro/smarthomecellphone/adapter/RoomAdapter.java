/*
 * Builds room tiles, each with a name, a type icon, a device-count badge and a photo loaded
 * through Universal Image Loader. Counts are looked up by room name in deviceCounts. When
 * SysApplication.cameraVersion is at least 500, a count is also shown only if the room's icon
 * equals its entry in roomKeys. getView sets currentRoom before calling buildImageUrl, which reads
 * it, so the two must run in that order for the same position. The setters replace the selection,
 * the room list or either map, and each triggers a redraw.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.model.SceneData;
import com.dallatro.smarthomecellphone.unit.CryptoUtils;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.SysApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class RoomAdapter extends BaseAdapter {

    private int itemLayoutId = R.layout.adapter_scene_ass_room_item;

    private Context context;
    private ArrayList<SceneData> rooms;
    /**
     * Maps a position to the photo view last bound there. Because views are recycled, an entry is
     * overwritten on rebind and can end up showing another position.
     */
    private HashMap<Integer, ImageView> photoViews;
    private HashMap<Integer, View> itemViews;
    private View firstItemView;
    private ImageView firstPhoto;
    private HashMap<String, Bitmap> bitmapCache;
    /**
     * Entries are removed by resultHandler once a result arrives for that position.
     */
    private HashMap<Integer, String> pendingUrls;
    private int selectedPosition = -1;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    private HashMap<String, Integer> deviceCounts;
    private HashMap<String, String> roomKeys;

    /**
     * The handler has no looper argument, so it runs on the thread that created the adapter.
     * Message 3000001 carries a tile position in arg1.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3000001: {
                    System.out.println("GETIMG_RESULT");
                    int index = msg.arg1;
                    // The position is checked against the current list because rooms may have
                    // shrunk since the request was made.
                    if (index < rooms.size()) {
                        pendingUrls.remove(index);
                        Bitmap b = null;
                        if (msg.obj != null) {
                            b = (Bitmap) msg.obj;
                        }
                    }
                }
                break;


                default:
                    break;
            }
        }
    };
    /**
     * Holds the room most recently bound by getView; buildImageUrl builds its path from this
     * field.
     */
    SceneData currentRoom;

    public RoomAdapter(Context context,
                       ArrayList<SceneData> rooms,
                       HashMap<String, Integer> deviceCounts,
                       HashMap<String, String> roomKeys) {
        this.context = context;
        this.rooms = rooms;
        this.deviceCounts = deviceCounts;
        this.roomKeys = roomKeys;

        photoViews = new HashMap<Integer, ImageView>();
        pendingUrls = new HashMap<Integer, String>();
        bitmapCache = new HashMap<>();
        itemViews = new HashMap<>();

        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        // RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888, which halves bitmap
        // memory but drops transparency. Images are cached both in memory and on disk.
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setRooms(ArrayList<SceneData> rooms) {
        this.rooms = rooms;
        notifyDataSetChanged();
    }

    public void setDeviceCounts(HashMap<String, Integer> deviceCounts) {
        this.deviceCounts = deviceCounts;
        notifyDataSetChanged();
    }

    public void setRoomKeys(HashMap<String, String> roomKeys) {
        this.roomKeys = roomKeys;
        notifyDataSetChanged();
    }

    /**
     * Any key outside these five leaves the ImageView unchanged, so a recycled tile keeps the
     * previous room's icon.
     */
    private void setRoomIcon(String icon, ImageView v) {
        if (icon.equals("bedroom")) {
            v.setImageResource(R.drawable.rt_bedroom);
        } else if (icon.equals("livingroom")) {
            v.setImageResource(R.drawable.rt_livingroom);
        } else if (icon.equals("kitchen")) {
            v.setImageResource(R.drawable.rt_kitchen);
        } else if (icon.equals("bathroom")) {
            v.setImageResource(R.drawable.rt_bathroom);
        } else if (icon.equals("garage")) {
            v.setImageResource(R.drawable.rt_car);
        }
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
        // Using the scene id keeps item ids stable when rooms are reordered.
        return rooms.get(position).getSceneId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoomViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayoutId, null);
            holder = new RoomViewHolder();
            holder.root = (RelativeLayout) convertView.findViewById(R.id.relative_home);
            holder.iconView = (ImageView) convertView.findViewById(R.id.ico);
            holder.photoView = (ImageView) convertView.findViewById(R.id.photo);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.countView = (TextView) convertView.findViewById(R.id.number_tv);
            holder.divider = (View) convertView.findViewById(R.id.view);

            // Fixes every tile at 180×120 dp converted to pixels for the screen density. This is
            // done only on inflation because recycled views keep their layout params.
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    DensityUtil.dpToPx(context, 180), DensityUtil.dpToPx(context, 120)));

            convertView.setTag(holder);
        } else {
            holder = (RoomViewHolder) convertView.getTag();
        }
        // The divider is updated before the range guard below, so even a row that returns early
        // reflects the selection.
        if (this.selectedPosition == position) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        if (rooms == null || rooms.size() <= position) return convertView;
        SceneData scenedata = rooms.get(position);// 取出对应位置的房间信息
        // For example, a room "Kitchen" with icon "abc" and a count of 3: on version 500 or above
        // it shows 3 only if roomKeys maps "Kitchen" to "abc", and otherwise it shows 0. Below
        // 500, a matching name alone is enough.
        int count = 0;
        // 版本 >= 500 时还要求房间图标与记录一致
        if (SysApplication.cameraVersion >= 500) {
            if (deviceCounts.containsKey(scenedata.getSceneName())
                    && scenedata.getSceneIcon() != null
                    && scenedata.getSceneIcon().equals(roomKeys.get(scenedata.getSceneName()))) {
                count = deviceCounts.get(scenedata.getSceneName());
            }
        } else {
            if (deviceCounts.containsKey(scenedata.getSceneName())) {
                count = deviceCounts.get(scenedata.getSceneName());
            }
        }
        holder.countView.setText("" + count);

        // The text is set even for zero, but a zero count hides the badge entirely.
        if (count == 0) {
            holder.countView.setVisibility(View.GONE);
        } else {
            holder.countView.setVisibility(View.VISIBLE);
        }

        holder.nameView.setText(scenedata.getSceneName());// 设置房间名称
        scenedata.getSceneTime();

        setRoomIcon(scenedata.getSceneImg(), holder.iconView);
        // Resets the photo to a fixed drawable before the load starts so a recycled tile does not
        // show the previous room's photo. postInvalidate requests a redraw and can be called from
        // any thread.
        holder.photoView.setImageResource(R.drawable.toumin);
        holder.photoView.postInvalidate();
        photoViews.put(position, holder.photoView);
        itemViews.put(position, holder.root);

        currentRoom = rooms.get(position);

        // Produces the file name as the MD5 of the room icon, a dash, then the scene id. For scene
        // id 7 that is "<hash>-7.png".
        String imagePath = String.format("%s-%d.png", CryptoUtils.md5String(currentRoom.getSceneIcon())
                , rooms.get(position).getSceneId());

        holder.photoView.setTag(position);

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(buildImageUrl(imagePath), holder.photoView, displayOptions);
        if (position == 0) {
            if (photoViews.get(0) != holder.photoView) {
                firstPhoto = holder.photoView;
            }
        }
        if (position == 0) {
            if (itemViews.get(0) != holder.root) {
                firstItemView = holder.root;
            }
        }
        return convertView;
    }

    /**
     * Places the icon hash as a folder and imagePath as the file under /RoomImg/ on the host, then
     * passes the result through AppPreferences.resolveHost. It reads currentRoom, so it is only
     * correct right after getView has set that field for the same tile.
     */
    protected String buildImageUrl(String imagePath) {

        return AppPreferences.resolveHost(String.format("http://203.0.113.5/RoomImg/%s/%s", CryptoUtils.md5String(currentRoom.getSceneIcon()) , imagePath));
    }

    class RoomViewHolder {
        RelativeLayout root;
        ImageView iconView;
        ImageView photoView;
        TextView nameView;
        TextView countView;
        View divider;
    }
}
