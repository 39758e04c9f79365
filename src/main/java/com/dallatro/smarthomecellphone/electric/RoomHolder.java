/*
 * Binds a SceneData room card on the desktop list: a large image sized from the screen width, the
 * room name, and taps that open either the room's device screen or the all-rooms screen. The image
 * is fetched through Universal Image Loader from a URL built from the hashed icon and the scene
 * id, and it is cached in memory and on disk. The room field holds the last bound room, and the
 * card's click listener reads it at tap time.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.activity.AllRoomActivity;
import com.dallatro.smarthomecellphone.activity.ElectricActivity;
import com.dallatro.smarthomecellphone.activity.MainActivity;
import com.dallatro.smarthomecellphone.model.DesktopItem;
import com.dallatro.smarthomecellphone.model.SceneData;
import com.dallatro.smarthomecellphone.unit.CryptoUtils;
import com.dallatro.smarthomecellphone.unit.ScreenUtil;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.util.Logger;

import java.util.List;

public class RoomHolder implements ItemBinder {

    private RelativeLayout roomLayout;
    private ImageView roomImage;
    private TextView roomName;
    private TextView allRoomsView;
    private SceneData room;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    public RoomHolder(View view) {
        findViews(view);
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // RGB_565 decoding uses two bytes per pixel instead of four, which halves bitmap memory
        // for the full-width room images.
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public void bind(List<DesktopItem> items, int i,boolean isChinese,Context context) {
        Object obj = items.get(i).getObj();
        // Non-room rows are ignored. When MainActivity.isNoHomeRoom is set, the card is hidden and
        // nothing else is bound.
        if (obj instanceof SceneData) {
            if (MainActivity.isNoHomeRoom) {
                roomLayout.setVisibility(View.GONE);
                return;
            }
            //此处进行空值防护
            room = (SceneData) obj;
            // A missing sceneIcon is filled with SysApplication.accountInfo.getAccount(), which
            // changes the shared SceneData, so later binds and the URL below use that value.
            if (room.getSceneIcon() == null) {
                room.setSceneIcon(SysApplication.accountInfo.getAccount());
            }
            // The card is full screen width and two thirds as tall: 1080 px wide gives 720, and
            // integer division rounds down.
            int width = ScreenUtil.getScreenWidth(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width * 2 / 3);
            roomLayout.setLayoutParams(params);
            // Sets a room-type drawable first. It is replaced at once for id -2, and by the loaded
            // image otherwise.
            setRoomIcon(room.getSceneImg(), roomImage);
            if (room.getSceneId() == -2) {
                roomImage.setImageResource(R.drawable.icon_default_room);
            } else {
                // The file name is the MD5 of sceneIcon, a dash and the scene id, so id 7 gives
                // "<md5>-7.png". buildImageUrl hashes the same sceneIcon again for the folder.
                String file = String.format("%s-%d.png", CryptoUtils.md5String(
                        room.getSceneIcon()), room.getSceneId());
                String path = buildImageUrl(room.getSceneIcon(), file);
                imageLoader.displayImage(path, roomImage, imageOptions);
            }
            // Id -2 marks the all-rooms entry; any other id opens ElectricActivity with the room
            // as an extra and an empty roomArray.
            roomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (room.getSceneId() == -2) {
                        AllRoomActivity.start(context);
                    } else {
                        Intent intent = new Intent(context, ElectricActivity.class);
                        intent.putExtra("room", room);
                        intent.putExtra("roomArray", "");
                        context.startActivity(intent);
                    }
                }
            });
            roomName.setText(room.getSceneName());
            allRoomsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AllRoomActivity.start(context);

                }
            });
        }
    }

    public ItemBinder findViews(View v) {
        roomLayout = (RelativeLayout) v.findViewById(R.id.rl_home_room);
        roomImage = (ImageView) v.findViewById(R.id.iv_home_room);
        roomName = (TextView) v.findViewById(R.id.tv_home_room_name);
        allRoomsView = (TextView) v.findViewById(R.id.tv_all_room);
        return this;
    }

    /**
     * Only the five named room types set a drawable; any other value leaves the icon as it was.
     */
    private void setRoomIcon(String type, ImageView icon) {
        if (type.equals("bedroom")) {
            icon.setImageResource(R.drawable.rt_bedroom);
        } else if (type.equals("livingroom")) {
            icon.setImageResource(R.drawable.rt_livingroom);
        } else if (type.equals("kitchen")) {
            icon.setImageResource(R.drawable.rt_kitchen);
        } else if (type.equals("bathroom")) {
            icon.setImageResource(R.drawable.rt_bathroom);
        } else if (type.equals("garage")) {
            icon.setImageResource(R.drawable.rt_car);
        }
    }

    /**
     * Formats the room-image URL with the hashed path as the folder and file as the name, then
     * passes it through AppPreferences.resolveHost before logging and returning it.
     */
    protected String buildImageUrl(String path, String file) {
        String url = AppPreferences.resolveHost(String.format("http://203.0.113.10/RoomImg/%s/%s",
                CryptoUtils.md5String(path), file));
        Logger.logInfo("ImgUrl--", "" + url);
        return url;
    }
}
