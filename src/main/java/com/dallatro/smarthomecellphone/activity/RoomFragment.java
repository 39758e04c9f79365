/*
 * Shows the user's rooms in a pull-to-refresh grid and lets a long press manage one room at a
 * time. Room data comes either from the cached JSON list (camera version 400 or higher with the
 * app cache on) or from a "getRoom" command, whose reply arrives in messageHandler keyed by
 * msg.what, as every command reply here does. showRooms turns the JSON into SceneData objects in
 * rooms and binds them to a RoomAdapter2. The long-press menu stores the chosen room in
 * selectedRoom and sends home-room or delete commands, or opens the edit, sort and authorization
 * screens. The handler later reads selectedRoom to apply each result to the list, the cached JSON
 * and the image caches, with SysApplication.cameraVersion deciding which features and matching
 * rules apply.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.RoomAdapter2;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.dialog.FourButtonDialog;
import com.dallatro.smarthomecellphone.dialog.OperateDialog;
import com.dallatro.smarthomecellphone.model.BaseFragment;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.model.SceneData;
import com.dallatro.smarthomecellphone.security.ObjectAuthorizeActivity;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.cache.CacheUtil;
import com.dallatro.smarthomecellphone.unit.AnimatedImageView;
import com.dallatro.smarthomecellphone.unit.CryptoUtils;
import com.dallatro.smarthomecellphone.unit.PullDownToRefreshGridView;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ImageCache;
import com.dallatro.smarthomecellphone.util.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 房间列表 F.
 */
public class RoomFragment extends BaseFragment {

    private PullDownToRefreshGridView roomGrid;

    /**
     * Last JSON array passed to showRooms. The home-room cases edit it in place and write it back
     * to the cache, and room clicks pass it whole to ElectricActivity.
     */
    private JSONArray roomArray;
    /**
     * SceneData view of roomArray, in the same order, so grid positions index both.
     */
    private ArrayList<SceneData> rooms;
    /**
     * Refreshed from the last saved login on every onResume; gives the fallback devId for rooms
     * without their own devId.
     */
    private FloorInfo currentUser;
    public RoomAdapter2 adapter;
    /**
     * Set on each long press and read later by the handler when a command reply arrives, so it
     * always names the most recently long-pressed room.
     */
    private SceneData selectedRoom;
    private OperateDialog popupMenu;
    /**
     * Passed to the adapter as the "isSortImgBtn" flag each time showRooms runs.
     */
    private boolean sortImgBtn = false;
    private boolean refreshing = false;
    private FourButtonDialog fourButtonDialog = null;
    private Context context;
    private LinearLayout headLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so that later resource lookups and activity starts have a Context.
        context = getActivity();
        Logger.logInfo("RoomFragement", "onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo("RoomFragement", "onResume");
        // Reloaded before refreshRooms so that image URLs built from the devid use the current
        // login.
        currentUser = AppPreferences.getLastLoginInfo(getActivity());
        refreshRooms();
    }

    /**
     * Fired 5 seconds after requestRooms unless the get_result reply removes it first, so a
     * missing reply still closes the progress dialog.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (dialog != null)
                dialog.dismissDialog();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo("roomFrag", "onCreateView");
        View v = inflater.inflate(R.layout.fragement_room, container, false);
        roomGrid = (PullDownToRefreshGridView) v.findViewById(R.id.gv_home);
        headLayout = (LinearLayout) v.findViewById(R.id.head);
        // Full width, wrap-content height, layout weight 17; the grid's view is hosted inside the
        // head layout, and this step is skipped if either view is missing.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 17);
        if (headLayout != null && roomGrid != null)
            headLayout.addView(roomGrid.getView(), lp);

        // Pull-to-refresh always goes to the server: message 10002 makes the handler call
        // requestRooms, never the cache path in refreshRooms.
        roomGrid.setonRefreshListener(new PullDownToRefreshGridView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // reload the room list on the handler thread
                        Message msg = messageHandler.obtainMessage();
                        // The message is only queued here; requestRooms then runs on the handler's
                        // thread, not in the background thread.
                        msg.what = 10002;
                        msg.sendToTarget();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Ends the pull animation right after the message is queued, not when the
                        // reply arrives.
                        if (roomGrid != null) roomGrid.onRefreshComplete();
                        // The host activity is told to close text speech only if it implements
                        // OnSpeakCloseListener.
                        if (getActivity() instanceof OnSpeakCloseListener) {
                            ((OnSpeakCloseListener) getActivity()).onSpeakClose("colseTextSpeak");
                        }
                    }
                };
                task.execute();
            }
        }
        );

        return v;
    }

    /**
     * Cache first: with version 400 or higher and the app cache enabled, a stored room list is
     * shown without any request. A missing cache entry, or any lower version, falls back to
     * requestRooms. Parse failures are printed and leave the grid unchanged.
     */
    public void refreshRooms() {
        try {
            if (SysApplication.cameraVersion >= 400 && AppPreferences.isAppCached(context)) {
                String roomList = CacheUtil.getRoomList();
                if (roomList != null) {
                    JSONArray roomArray = new JSONArray(roomList);
                    showRooms(roomArray);
                } else requestRooms();
            } else {
                requestRooms();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Arms the 5-second timeout, then sends the "getRoom" command; the get_result case below
     * expects the reply JSON in this message's obj.
     */
    public void requestRooms() {
        messageHandler.postDelayed(timeoutRunnable, 5000);
        Message msg = messageHandler.obtainMessage();
        msg.what = R.string.get_result;
        sendMessage("getRoom", msg);
    }

    /**
     * Single dispatcher for command replies and internal signals. It parses msg.obj as JSON into
     * status and msg, then branches on msg.what. With no obj, or an unparseable one, status stays
     * -1 and the error branches run.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String msgStr = "";
            JSONObject dataObject = null;
            int status = -1;
            // Default toast text is the ERROR string, read only while attached to an activity; a
            // reply whose "msg" is null clears it to "".
            if (getActivity() != null)
                msgStr = getResources().getString(R.string.ERROR);

            // Each message, including internal ones, first closes the progress dialog.
            dialog.dismissDialog();

            if (msg.obj != null) {
                try {
                    dataObject = new JSONObject(msg.obj.toString());
                    status = dataObject.getInt("status");
                    if (!dataObject.isNull("msg"))
                        msgStr = dataObject.getString("msg");
                    else msgStr = "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            switch (msg.what) {
                case 0:
                    refreshRooms();
                    break;
                case 10002:
                    requestRooms();
                    break;
                // Reply to getRoom: status 1 shows the "data" array and caches it; status 2 shows
                // an empty grid plus the server text; anything else only toasts.
                case R.string.get_result:
                    messageHandler.sendEmptyMessage(2);
                    // Cancels the timeout so that it can't close a dialog opened later.
                    removeCallbacks(timeoutRunnable);

                    try {
                        if (status == 1) {
                            JSONArray roomArray = dataObject.getJSONArray("data");
                            showRooms(roomArray);
                            // Cached only after showRooms has parsed it, so the next refreshRooms
                            // can skip the request.
                            CacheUtil.setRoomList(roomArray.toString());
                        } else if (status == 2) {
                            showRooms(new JSONArray());
                            ToastUtil.showLong(getActivity(), msgStr);
                        } else {
                            ToastUtil.showLong(getActivity(), msgStr);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 2:
                    if (dialog != null)
                        dialog.dismissDialog();
                    break;

                case 30000002:
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
                // Reply to an image-related command: on success the selected room's cached image
                // is dropped and the adapter gets the list again.
                case 3:
                    messageHandler.sendEmptyMessage(2);
                    if (status == 1) {
                        refreshRoomImage();
                        if (adapter != null)
                            adapter.setRooms(rooms);
                    } else {
                        ToastUtil.showLong(getActivity(), msgStr);
                    }
                    break;
                // Reply to delRoom from showDeleteDialog.
                case 4:
                    messageHandler.sendEmptyMessage(2);
                    if (status == 1) {
                        // Same devId rule as the edit menu: the room's own devId, else the
                        // logged-in devid.
                        String devId = currentUser.getDevid();
                        if (selectedRoom.getSceneIcon() != null)
                            devId = selectedRoom.getSceneIcon();
                        // Image name is md5(devId)-roomId.png; for room 7 that is "<md5>-7.png",
                        // placed under the same md5 folder by buildImageUrl.
                        String imgUrl = String.format("%s-%d.png", CryptoUtils.md5String(devId), selectedRoom.getSceneId());
                        String url = buildImageUrl(imgUrl, devId);
                        // Disk cache key is the decimal string of the full URL's hashCode; memory
                        // cache is keyed by room id, so both copies of the deleted room's image
                        // go.
                        ImageCache.getInstance().deleteDiskCache(String.valueOf(url.hashCode()));
                        ImageCache.getInstance().removeMemoryCacheById(selectedRoom.getSceneId());

                        // Below version 500, or with no app cache, the grid is redrawn and
                        // reloaded through refreshRooms. Otherwise nothing reloads here.
                        if (SysApplication.cameraVersion < 500 || !AppPreferences.isAppCached(getActivity())) {
                            if (rooms != null) {
                                if (adapter != null)
                                    adapter.setRooms(rooms);
                                adapter.notifyDataSetChanged();
                                refreshRooms();
                            }
                        }
                    } else {
                        ToastUtil.showShort(getActivity(), msgStr, false);
                    }
                    break;
                // On success the server's msg text replaces the selected room's icon field (the
                // one filled from "RoomIcon").
                case 11111:
                    messageHandler.sendEmptyMessage(2);
                    if (status == 1) {
                        if (selectedRoom != null) {
                            selectedRoom.setSceneTime(msgStr);
                            if (adapter != null)
                                adapter.setRooms(rooms);
                        }
                    } else {
                        ToastUtil.showShort(getActivity(), msgStr, false);
                    }
                    break;
                // Reply to desktopAdd: only one room may be the home room, so every flag is
                // cleared before the selected one is set, first in the SceneData list and then in
                // the cached JSON.
                case R.string.set_home_room:
                    if (dialog != null) {
                        dialog.dismissDialog();
                    }
                    if (status == 1) {
                        if (selectedRoom != null) {
                            for (int i = 0; i < rooms.size(); i++) {
                                rooms.get(i).setSceneLast(0);
                            }

                            selectedRoom.setSceneLast(1);
                            if (adapter != null) {
                                adapter.setRooms(rooms);
                            }

                            // Keeps the cached JSON matching the in-memory flags, so a later
                            // cache-based refreshRooms shows the same home room.
                            for (int i = 0; i < roomArray.length(); i++) {
                                try {
                                    JSONObject roomObject = roomArray.getJSONObject(i);
                                    // Reset happens before the match test, so an entry whose devId
                                    // lookup throws is still left at IsHp 0.
                                    roomObject.put("IsHp", 0);
                                    // From version 500, room ids are matched together with devId.
                                    // With version 520 and the selected room id 3 on "dev1", entry
                                    // {3,"dev1"} gets 1 and {3,"dev2"} stays 0.
                                    if (SysApplication.cameraVersion >= 500) {
                                        if (roomObject.getInt("RoomID") == selectedRoom.getSceneId()
                                                && roomObject.getString("devId").equals(selectedRoom.getSceneIcon())) {
                                            roomObject.put("IsHp", 1);
                                        }
                                    } else {
                                        if (roomObject.getInt("RoomID") == selectedRoom.getSceneId()) {
                                            roomObject.put("IsHp", 1);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            CacheUtil.setRoomList(roomArray.toString());
                        }
                    }
                    // Server text is toasted whether or not the command succeeded.
                    ToastUtil.showLong(getActivity(), msgStr);
                    break;
                // Reply to desktopRemove: mirrors the set case but clears only the matching room,
                // using the same version-dependent id/devId match.
                case R.string.unset_home_room:
                    if (dialog != null) {
                        dialog.dismissDialog();
                    }
                    if (status == 1) {
                        if (selectedRoom != null) {
                            selectedRoom.setSceneLast(0);
                            if (adapter != null) {
                                adapter.setRooms(rooms);
                            }
                            for (int i = 0; i < roomArray.length(); i++) {
                                try {
                                    JSONObject roomObject = roomArray.getJSONObject(i);
                                    if (SysApplication.cameraVersion >= 500) {
                                        if (roomObject.getInt("RoomID") == selectedRoom.getSceneId()
                                                && roomObject.getString("devId").equals(selectedRoom.getSceneIcon())) {
                                            roomObject.put("IsHp", 0);
                                        }
                                    } else {
                                        if (roomObject.getInt("RoomID") == selectedRoom.getSceneId()) {
                                            roomObject.put("IsHp", 0);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            CacheUtil.setRoomList(roomArray.toString());
                        }
                    }
                    ToastUtil.showLong(getActivity(), msgStr);
                    break;
            }
        }
    };

    /**
     * Rebuilds rooms from the array and binds the grid; a null array changes nothing. The adapter
     * is created once and reused, while the click listeners are recreated on every call.
     */
    protected void showRooms(JSONArray roomArray) {
        if (roomArray != null) {
            this.roomArray = roomArray;
            // The existing list object is cleared instead of replaced, so the list given to
            // RoomAdapter2 at creation is the same object being refilled.
            if (rooms == null)
                rooms = new ArrayList<SceneData>();
            else rooms.clear();

            for (int i = 0; i < roomArray.length(); i++) {
                SceneData dd = new SceneData();
                try {
                    // RoomName, RoomID, RoomIcon, Order and eleCount are required. If one is
                    // missing, the exception stops filling that entry, but the partly filled
                    // SceneData is still added, keeping positions aligned.
                    JSONObject roomObj = (JSONObject) roomArray.opt(i);
                    dd.setSceneName(roomObj.getString("RoomName"));
                    dd.setSceneId(roomObj.getInt("RoomID"));
                    dd.setSceneTime(roomObj.getString("RoomIcon"));
                    dd.setSceneSort(roomObj.getInt("Order"));
                    dd.setSceneStatus(roomObj.getInt("eleCount"));

                    if (!roomObj.isNull("devId")) {
                        dd.setSceneIcon(roomObj.getString("devId"));
                    }
                    // Keeps the old home flag for a room with the same id when the JSON lacks it;
                    // an "IsHp" value below overrides it.
                    if (selectedRoom != null && dd.getSceneId() == selectedRoom.getSceneId()) {
                        dd.setSceneLast(selectedRoom.getSceneLast());
                    }
                    if (!roomObj.isNull("IsHp")) {
                        dd.setSceneLast(roomObj.getInt("IsHp"));
                    }
                    if (!roomObj.isNull("RoomType")) {
                        dd.setSceneImg(roomObj.getString("RoomType"));
                    }
                    if (!roomObj.isNull("authority")) {
                        dd.setSceneWeek(roomObj.getInt("authority"));
                    }
                    if (!roomObj.isNull("devId")) {
                        dd.setSceneIcon(roomObj.getString("devId"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                rooms.add(dd);
            }
            Map<String, Boolean> map = new HashMap<String, Boolean>();
            map.put("isSortImgBtn", sortImgBtn);

            if (roomGrid != null) {
                // Created only once, with the first grid and list; later calls refresh it through
                // notifyDataSetChanged.
                if (adapter == null) {
                    adapter = new RoomAdapter2(getActivity(), rooms, map, roomGrid);
                }
                // The fragment registers itself as the adapter's callback on every rebind.
                adapter.setCallback(this);
                roomGrid.setAdapter(adapter);
                roomGrid.setOnItemClickListener(createItemClickListener());
                roomGrid.setOnItemLongClickListener(createLongClickListener());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds the per-room menu. Which entries appear depends on the camera version and on whether
     * the login has a group devid.
     */
    private AdapterView.OnItemLongClickListener createLongClickListener() {
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored in the field because the menu actions and the later reply handling both
                // need the room.
                selectedRoom = rooms.get(position);
                popupMenu = new OperateDialog(getActivity());
                // Home-room entries exist from version 510; the label and command depend on
                // whether the room is already the home room (sceneLast 1).
                if (SysApplication.cameraVersion >= 510) {
                    if (selectedRoom.getSceneLast() == 1) {
                        popupMenu.addOperate(context.getResources().getString(R.string.unset_home_room), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupMenu.dismiss();
                                Message msg = messageHandler.obtainMessage();
                                msg.what = R.string.unset_home_room;
                                sendMessage("desktopRemove?id=" + selectedRoom.getSceneId() + "&type=0&devId=" + selectedRoom.getSceneIcon(), msg);
                            }
                        });
                    } else {
                        popupMenu.addOperate(context.getResources().getString(R.string.set_home_room), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupMenu.dismiss();
                                Message msg = messageHandler.obtainMessage();
                                msg.what = R.string.set_home_room;
                                sendMessage("desktopAdd?id=" + selectedRoom.getSceneId() + "&type=0&devId=" + selectedRoom.getSceneIcon(), msg);
                            }
                        });
                    }
                }
                // Opens AddRoomActivity with the room and its image URL, built the same way as in
                // the delete reply handling.
                popupMenu.addOperate(context.getResources().getString(R.string.edit), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupMenu.dismiss();
                        String devId;
                        Intent intent = new Intent(getActivity(), AddRoomActivity.class);
                        selectedRoom.getSceneTime();
                        if (selectedRoom.getSceneIcon() != null)
                            devId = selectedRoom.getSceneIcon();
                        else devId = currentUser.getDevid();
                        String imgUrl = String.format("%s-%d.png", CryptoUtils.md5String(devId), selectedRoom.getSceneId());
                        String url = buildImageUrl(imgUrl, devId);
                        intent.putExtra("bitmapUrl", url);
                        intent.putExtra("room", selectedRoom);
                        context.startActivity(intent);
                    }
                });
                popupMenu.addOperate(context.getResources().getString(R.string.delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupMenu.dismiss();
                        RoomFragment.this.showDeleteDialog();
                    }
                });

                // Group devid is read only from version 500; below that it stays null, so the sort
                // entry always shows.
                String groupDevId = null;
                if (SysApplication.cameraVersion >= 500) {
                    FloorInfo floorInfo = AppPreferences.getLastLoginInfo(getActivity());
                    groupDevId = floorInfo.getGroupDevid();
                    Logger.logInfo("groupDevId=", groupDevId + "/version:" + SysApplication.cameraVersion);
                }

                // With a group devid, sorting is offered only from version 573.
                if (groupDevId == null || SysApplication.cameraVersion >= 573) {
                    popupMenu.addOperate(context.getResources().getString(R.string.sort), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            popupMenu.dismiss();

                            Intent intent = new Intent(getActivity(), RoomSortActivity.class);
                            intent.putExtra("roomList", rooms);
                            intent.putExtra("roomDevId", selectedRoom.getSceneIcon());

                            // Started for result with request code 102; the whole room list and
                            // the pressed room's devId go to the sort screen.
                            startActivityForResult(intent, 102);
                        }
                    });
                }
                // Authorization entry from version 400; objectType 0 marks the object as a room.
                if (SysApplication.cameraVersion >= 400) {
                    popupMenu.addOperate(context.getResources().getString(R.string.safe), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupMenu.dismiss();
                            Intent intent = new Intent(getActivity(), ObjectAuthorizeActivity.class);
                            intent.putExtra("authority", selectedRoom.getSceneWeek());
                            intent.putExtra("objectType", 0);
                            intent.putExtra("objectId", selectedRoom.getSceneId());
                            intent.putExtra("devId", selectedRoom.getSceneIcon());
                            getActivity().startActivity(intent);
                        }
                    });
                }
                popupMenu.show();
                // Returning true consumes the long press, so the item click doesn't also fire.
                return true;
            }
        };
    }

    /**
     * Confirmation before deletion. Cancel only closes the dialog; confirm sends delRoom with what
     * 4, and the reply is handled in that handler case.
     */
    private void showDeleteDialog() {
        CustomAlertDialog dlg = new CustomAlertDialog(getActivity());
        dlg.createView().setMessage(getString(R.string.IS_SURE_DEL) + "\"" + selectedRoom.getSceneName() + "\"?")
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = messageHandler.obtainMessage();
                        msg.what = 4;
                        int id = selectedRoom.getSceneId();
                        // Command text ends with CR LF, unlike the other commands sent here.
                        sendMessage("delRoom?id=" + id + "&devId=" + selectedRoom.getSceneIcon() + "\r\n", msg);
                    }
                });
        dlg.show();
    }

    /**
     * Opens the room's device screen with the SceneData and the whole room JSON as a string.
     */
    private AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the end of rooms are ignored, so a grid cell without a room opens
                // nothing.
                if (position < rooms.size()) {
                    Intent intent = new Intent(getActivity(), ElectricActivity.class);
                    intent.putExtra("room", (Serializable) rooms.get(position));
                    intent.putExtra("roomArray", roomArray.toString());
                    getActivity().startActivity(intent);
                }
            }
        };
    }

    /**
     * Same action as the item click, but the index comes from the clicked view's tag, which must
     * hold an Integer.
     */
    private AnimatedImageView.ClickCallback roomClickListener = new AnimatedImageView.ClickCallback() {
        @Override
        public void onClick(View view) {
            int index = (int) view.getTag();
            Logger.logInfo("roomClick:", index + "/dataSize=" + rooms.size());

            if (index < rooms.size()) {
                Intent intent = new Intent(getActivity(), ElectricActivity.class);
                intent.putExtra("room", (Serializable) rooms.get(index));
                intent.putExtra("roomArray", roomArray.toString());
                getActivity().startActivity(intent);
            }
        }
    };

    /**
     * Reloads only for the "RoomList" refresh key; other keys just reach BaseFragment.
     */
    @Override
    public void onRefresh(String param) {
        super.onRefresh(param);
        if ("RoomList".equals(param)) {
            refreshRooms();
        }
    }

    /**
     * Any reset reloads, which may come from the cache.
     */
    @Override
    public void onReset() {
        super.onReset();
        refreshRooms();
    }

    /**
     * URL is RoomImg/<md5 of devId>/<fileName> on a fixed host, passed through
     * AppPreferences.resolveHost before use.
     */
    protected String buildImageUrl(String fileName, String devId) {
        return AppPreferences.resolveHost(String.format("http://203.0.113.75/RoomImg/%s/%s", CryptoUtils.md5String(devId), fileName));
    }

    /**
     * Called after a successful image-related reply. Before version 330 the room's icon field is
     * treated as a local file path; from 330 the cached image for the room's URL is evicted
     * instead.
     */
    private void refreshRoomImage() {
        if (SysApplication.cameraVersion < 330) {
            // Deletes the old local file if present, then appends ".png" to the stored name, so
            // "abc" becomes "abc.png".
            File oldFile = new File("" + selectedRoom.getSceneTime());
            if (oldFile.exists()) oldFile.delete();
            String name = selectedRoom.getSceneTime() + ".png";
            selectedRoom.setSceneTime(name);
        } else {
            // Devid choice and cache keys match those used in the delete reply.
            String devId = currentUser.getDevid();
            if (selectedRoom.getSceneIcon() != null)
                devId = selectedRoom.getSceneIcon();
            String img = String.format("%s-%d.png", CryptoUtils.md5String(devId), selectedRoom.getSceneId());
            String url = buildImageUrl(img, devId);
            ImageCache.getInstance().deleteDiskCache(String.valueOf(url.hashCode()));
            ImageCache.getInstance().removeMemoryCacheById(selectedRoom.getSceneId());
        }
    }

    public interface OnSpeakCloseListener {
        void onSpeakClose(String action);
    }
}
