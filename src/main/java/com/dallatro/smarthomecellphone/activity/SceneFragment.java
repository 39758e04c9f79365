/*
 * Shows the user's scenes in a pull-to-refresh grid and runs a scene when its tile is tapped.
 * Scenes are loaded either from a local cache or by a server command that depends on the version.
 * Every load request and every server reply passes through messageHandler, and the message's what
 * code picks the branch: the pull-down gesture, the delayed timer set in onResume and each command
 * result all post there. Loaded JSON goes through setScenes into sceneList, then through
 * updateAdapter into the grid. After a scene runs, markLatest reorders the cached list before
 * refreshScenes reads it again.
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
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.SceneListAdapter;
import com.dallatro.smarthomecellphone.model.BaseFragment;
import com.dallatro.smarthomecellphone.model.Scene;
import com.dallatro.smarthomecellphone.scenechildactivity.AddSceneActivity;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.cache.CacheUtil;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.PullDownToRefreshGridView;
import com.dallatro.smarthomecellphone.unit.ScreenUtil;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.DeviceActionMenu;
import com.dallatro.smarthomecellphone.util.Logger;

import java.util.ArrayList;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneFragment extends BaseFragment implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * These result codes are string resource ids reused as Message.what values; since they are
     * case labels in messageHandler they must be compile-time constants distinct from each other
     * and from 0, 2, 66 and 200.
     */
    private final static int GET_COMMAND = R.string.get_result;
    private final static int RUN_COMMAND = R.string.control_back_result;// 执行情景
    private final static int RESULT_ADD_SCENE = R.string.ADD;//添加规则
    private final static int RESULT_DELETE = R.string.DELETE;//删除
    /**
     * Holds the last array passed to setScenes, updated even when no activity is attached and
     * sceneList is left alone.
     */
    private JSONArray sightJsonArray;
    private PullDownToRefreshGridView sceneGridView;
    private SceneListAdapter sceneAdapter;
    /**
     * Rebuilt in place by setScenes; both click listeners index into it by grid position, so it
     * must match what the adapter shows.
     */
    public ArrayList<Scene> sceneList = new ArrayList<Scene>();
    private TextView titleView;
    private TextView timeView;
    private ImageView indicatorView;
    private int layoutMode = 0;
    /**
     * Pixel values filled by onGlobalLayout and read by updateIndicatorLayout.
     */
    int centerOffset = 0, indicatorWidth = 0, indicatorHeight = 0, leftOffset = 0, rightOffset = 0;
    private ImageView emptyImage;
    private LinearLayout headLayout;
    /**
     * True while a delayed refresh from onResume is pending, so a second resume inside the 300 ms
     * window does not schedule another.
     */
    private boolean timerScheduled = false;
    /**
     * Cleared in onResume so the next layout pass measures the views again; later passes skip the
     * work once it is set.
     */
    private boolean layoutMeasured = false;
    private boolean listLoaded = false;
    private RoomFragment.OnSpeakCloseListener speakListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void setOnSpeakListener(RoomFragment.OnSpeakCloseListener listener) {
        speakListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        // Runs on the first layout pass after a resume, and only if both views were found.
        // Example: screen width 1080, titleView left 100, timeView left 400 and indicatorWidth 150
        // px give centerOffset 540 + 400 - 100 = 840, leftOffset 100 - 150 = -50 and rightOffset
        // 540 + 400 - 150 = 790.
        if (!layoutMeasured && (titleView != null && timeView != null)) {

            layoutMeasured = true;

            int w = ScreenUtil.getScreenWidth(getActivity());
            indicatorHeight = DensityUtil.dpToPx(getActivity(), 40);
            indicatorWidth = DensityUtil.dpToPx(getActivity(), 50);
            int timeLeft = titleView.getLeft(), indicatorLeft = timeView.getLeft();
            centerOffset = ScreenUtil.getScreenWidth(getActivity()) / 2 + indicatorLeft - timeLeft;
            leftOffset = timeLeft - indicatorWidth;
            rightOffset = w / 2 + indicatorLeft - indicatorWidth;

            // Positions the indicator first, then binds the grid now that the views have been laid
            // out.
            updateIndicatorLayout();
            updateAdapter();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logVerbose("SceneFragement", "onResume");
        // Looks up timeView again if any view reference is missing.
        resumeTasks();

        if (!timerScheduled) {
            timerScheduled = true;

            // The task runs on the timer's thread, so it posts what=2 and messageHandler calls
            // refreshScenes on its own thread; nothing is posted unless MainActivity.showPage is
            // 1.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerScheduled = false;
                    if (MainActivity.showPage == 1) {
                        Message msg = messageHandler.obtainMessage();
                        msg.what = 2;
                        msg.sendToTarget();
                    }
                }
            }, 300);
        }

        layoutMeasured = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragement_scene, container, false);
        sceneGridView = (PullDownToRefreshGridView) view.findViewById(R.id.gv_sence);
        timeView = (TextView) view.findViewById(R.id.tv_scene_time);
        emptyImage = (ImageView) view.findViewById(R.id.img);
        headLayout = (LinearLayout) view.findViewById(R.id.head);
        // The grid's own view goes into the head layout with a weight of 17.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
        headLayout.addView(sceneGridView.getView(), params);
        sceneGridView.setonRefreshListener(new PullDownToRefreshGridView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // doInBackground only posts what=0, and messageHandler then calls requestScenes;
                // after that, onPostExecute asks speakListener, if one is set, to close.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        if (speakListener != null) speakListener.onSpeakClose("colseTextSpeak");
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        {
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 0;
                            msg.sendToTarget();
                        }

                        return null;
                    }
                }.execute();
            }
        });
        // Registered so the offsets are computed after layout, because getLeft returns 0 until the
        // views are positioned.
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return view;
    }


    public SceneFragment() {
    }

    @Override
    public void pauseTasks() {
        // Searches the activity's whole view hierarchy, not just this fragment's view.
        timeView = (TextView) getActivity().findViewById(R.id.tv_scene_time);
    }

    @Override
    public void resumeTasks() {
        if (titleView == null || timeView == null || indicatorView == null) {
            pauseTasks();
        }
    }

    protected AdapterView.OnItemClickListener getItemClickListener() {

        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A scene id of 0 marks the entry that opens AddSceneActivity; other taps do
                // nothing here, since running a scene goes through the adapter listener.
                if (position <= sceneList.size() && sceneList.get(position).getSceneId() == 0) {
                    startActivity(new Intent(getActivity(), AddSceneActivity.class));
                }
            }
        };
    }


    // Moves the executed scene to the front of the cached list and marks it as the latest one
    private void markLatest(int sightId) {
        try {

            String sightListString = CacheUtil.getSightList();
            if (sightListString != null) {


                JSONArray allArrys = new JSONArray(sightListString), newArrys = null;

                int j = 0;
                // Marks the first entry whose ID matches with Lastest 1 and moves it to the front
                // of a new array. Example: cached IDs [3, 5, 7] with sightId 5 become [5, 3, 7],
                // where 5 is marked 1 and 3 and 7 are marked -1.
                for (j = 0; j < allArrys.length(); j++) {
                    JSONObject child = allArrys.optJSONObject(j);
                    if (sightId == child.getInt("ID")) {
                        newArrys = new JSONArray();
                        child.put("Lastest", 1);
                        newArrys.put(child);
                        allArrys.remove(j);
                        break;
                    }
                }

                if (newArrys != null) {
                    // The remaining entries keep their order and are marked -1.
                    for (int k = 0; k < allArrys.length(); k++) {
                        allArrys.getJSONObject(k).put("Lastest", -1);
                        newArrys.put(allArrys.opt(k));
                    }
                }
                // newArrys is non-null here only when an ID matched; otherwise the catch below
                // runs and the cache keeps its old contents.
                CacheUtil.setSightList(newArrys.toString());
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @SuppressWarnings("deprecation")
    private void requestScenes() {
        Message handlerMsg = messageHandler.obtainMessage();
        handlerMsg.what = GET_COMMAND;
        String cmd = null;
        // Chooses the list command by version: 350 and up gives getSightListV3, 320 to 349 gives
        // getSightListV2, 1 to 319 gives getSightList, and 0 or below leaves cmd null. Example:
        // version 330 selects getSightListV2.
        if (SysApplication.cameraVersion >= 350) {
            cmd = "getSightListV3";
        } else if (SysApplication.cameraVersion < 350 && SysApplication.cameraVersion >= 320) {
            cmd = "getSightListV2";
        } else if (SysApplication.cameraVersion > 0 && SysApplication.cameraVersion < 320) {
            cmd = "getSightList";
        }
        sendMessage(cmd, handlerMsg);
    }


    public void refreshScenes() {
        try {
            // The cached list is used only from version 400 with caching enabled; a missing cache
            // falls back to a server request, and JSON parse errors are printed and ignored.
            if (SysApplication.cameraVersion >= 400 && AppPreferences.isAppCached(getActivity())) {
                String scenes = CacheUtil.getSightList();
                if (scenes != null) {
                    setScenes(new JSONArray(scenes));
                } else {
                    requestScenes();
                }
            } else {
                requestScenes();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void runScene(int sceneId, String devId) {

        Message handlerMsg = messageHandler.obtainMessage();
        handlerMsg.what = RUN_COMMAND;
        // Example: scene 12 on device d1 sends executeSight?sid=12&devId=d1, tagged for the
        // RUN_COMMAND case in messageHandler.
        sendMessage("executeSight?sid=" + sceneId + "&devId=" + devId, handlerMsg, true);
    }


    @SuppressWarnings("static-access")
    protected void setScenes(JSONArray array) {
        if (array != null) {
            sightJsonArray = array;

            // With no activity attached, only sightJsonArray changes; sceneList and the grid stay
            // as they were.
            if (getActivity() != null) {

                if (sceneList == null) sceneList = new ArrayList<>();
                else {
                    sceneList.clear();
                }
                JSONObject obj;
                // ID, Name, ExecTime, Sort, Status and Icon are read with getters that throw when
                // the key is absent, while the other keys are optional. On a JSONException the
                // scene is still added with whatever fields were set before the failure.
                for (int i = 0; i < array.length(); i++) {
                    Scene scene = new Scene();
                    scene.list.clear();
                    try {
                        obj = (JSONObject) array.opt(i);
                        scene.setSceneId(obj.getInt("ID"));
                        scene.setName(obj.getString("Name"));
                        scene.setTime(obj.getString("ExecTime"));
                        if (!obj.isNull("Headway")) {
                            scene.setHeadway(obj.getString("Headway"));
                        }
                        scene.setSort(obj.getInt("Sort"));
                        // Any Status above 0 counts as enabled, and only enabled scenes run when
                        // tapped.
                        scene.setStatus(obj.getInt("Status") > 0);
                        scene.setImgName(obj.getString("Icon"));
                        if (!obj.isNull("IsRepeat")) {
                            scene.setIsRepeat(obj.getInt("IsRepeat"));
                        }
                        if (!obj.isNull("Lastest")) {
                            scene.setLast(obj.getInt("Lastest"));
                        }
                        // For scheduled scenes, each weekTime entry overwrites the time and
                        // appends its week. Example: [{time 08:00, week 1}, {time 09:00, week 3}]
                        // leaves the time as 09:00 and the list as [1, 3].
                        if (!obj.getString("ExecTime").equals("now")) {
                            if (!obj.isNull("weekTime")) {
                                JSONArray array1 = obj.getJSONArray("weekTime");
                                for (int j = 0; j < array1.length(); j++) {
                                    JSONObject obj1 = array1.getJSONObject(j);
                                    scene.setTime(obj1.getString("time"));
                                    scene.list.add(obj1.getInt("week"));
                                }

                            }
                        }
                        if (!obj.isNull("authority")) {
                            scene.setAuthority(obj.getInt("authority"));
                        }

                        if (!obj.isNull("devId")) {
                            scene.setDevId(obj.getString("devId"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sceneList.add(scene);
                }
                updateAdapter();
            }
        }
    }

    protected void updateAdapter() {
        // The adapter is reused only while the grid still holds one; otherwise a new adapter is
        // built over sceneList and bound along with the item click listener.
        if (sceneAdapter != null && sceneGridView.getAdapter() != null) {
            sceneAdapter.setScenes(sceneList);
        } else {
            if (sceneGridView == null) {
                pauseTasks();
            }
            sceneAdapter = new SceneListAdapter(getActivity(), sceneList);
            sceneGridView.setAdapter(sceneAdapter);
            sceneGridView.setOnItemClickListener(getItemClickListener());
        }
        // The item listener is set again on every call, including when the adapter is reused.
        sceneAdapter.setItemListener(getAdapterListener());
        if (sceneList.size() > 0) {
            emptyImage.setVisibility(View.GONE);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
        }
    }

    protected void updateIndicatorLayout() {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(indicatorWidth, indicatorHeight);
        // layoutMode 1 places the indicator at rightOffset and any other value at leftOffset.
        if (layoutMode == 1) {
            params.leftMargin = rightOffset;
        } else {
            params.leftMargin = leftOffset;
        }
        indicatorView.setLayoutParams(params);
    }

    private SceneListAdapter.SceneItemListener getAdapterListener() {
        return new SceneListAdapter.SceneItemListener() {

            @Override
            public void onItemLongClick(View v, int pos) {
                DeviceActionMenu mDeviceActionMenu = new DeviceActionMenu(getActivity(), 2, sceneList.get(pos));
                mDeviceActionMenu.setDevId(sceneList.get(pos).getDevId());
                mDeviceActionMenu.showMenu(4);

            }

            @Override
            public void onClick(View v, int pos) {
                Logger.logInfo("ItemMainLayoutListener", pos + "");
                // Disabled scenes ignore taps.
                if (pos <= sceneList.size() && sceneList.get(pos).getStatus()) {
                    runScene(sceneList.get(pos).getSceneId(), sceneList.get(pos).getDevId());
                }


            }
        };
    }


    /**
     * This is the status used when a message has no object or its JSON fails to parse, so neither
     * the status 1 nor the status 2 branch matches.
     */
    protected final byte RESULT_STATUS_NORMAL = -1;


    @Override
    public void onRefresh(String action) {
        super.onRefresh(action);
        // Only the SightList action reloads the list.
        if ("SightList".equals(action)) {
            refreshScenes();
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        refreshScenes();
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so every branch below runs
     * on that thread.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Every message first dismisses any open dialog.
            if (dialog != null) {
                dialog.dismissDialog();
            }
            JSONObject ret = null;
            int status = RESULT_STATUS_NORMAL;
            int sid = -1;
            String resultMsg = "";
            // A message's object is parsed as a JSON reply; a null msg becomes an empty string, a
            // null sid becomes -1, and a parse failure keeps the defaults.
            if (msg.obj != null) {
                try {
                    ret = new JSONObject(msg.obj.toString());
                    status = ret.getInt("status");
                    resultMsg = ret.isNull("msg") ? "" : ret.getString("msg");
                    sid = ret.isNull("sid") ? -1 : ret.getInt("sid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            switch (msg.what) {
                case 200://sort

                    Logger.logInfo("sortSightList", ret.toString());
                    if (status == 1) {
                        listLoaded = true;
                        refreshScenes();
                    } else {
                        ToastUtil.showLong(getActivity(), resultMsg);
                    }
                    break;
                case 0:

                    // Sent by the pull-down refresh; this always asks the server and skips the
                    // cache.
                    requestScenes();

                    break;
                case RUN_COMMAND:
                    if (dialog != null) {
                        dialog.dismissDialog();
                    }
                    ToastUtil.showLong(getActivity(), resultMsg);
                    // markLatest runs before refreshScenes so that, when the cached path applies,
                    // the reloaded list shows the run scene first.
                    if (sid != -1) {
                        markLatest(sid);
                    }

                    refreshScenes();

                    break;
                // Adding only shows the message; the list is not reloaded here.
                case RESULT_ADD_SCENE:

                    if (dialog != null) {
                        dialog.dismissDialog();
                    }
                    ToastUtil.showLong(getActivity(), resultMsg);
                    break;
                case RESULT_DELETE:
                    if (dialog != null) {
                        dialog.dismissDialog();
                    }
                    ToastUtil.showLong(getActivity(), resultMsg);
                    refreshScenes();
                    break;
                // Reloads only when the cached path in refreshScenes would not apply.
                case 66:
                    if (SysApplication.cameraVersion < 400 || !AppPreferences.isAppCached(getActivity())) {
                        refreshScenes();
                    }
                    break;
                case 2:
                    refreshScenes();
                    break;
                case GET_COMMAND:

                    Logger.logVerbose("handler...", ret.toString());
                    // Ends the pull-down animation whatever the status is.
                    sceneGridView.onRefreshComplete();
                    if (dialog != null) {
                        dialog.dismissDialog();
                    }
                    try {
                        if (status == 1) {
                            JSONArray dataJsonArray = ret.getJSONArray("data");
                            setScenes(dataJsonArray);
                            // The server list is cached only when the request succeeds, for later
                            // cached loads in refreshScenes.
                            CacheUtil.setSightList(dataJsonArray.toString());
                        } else if (status == 2) {//没有情景时,提供默认，这里为空
                            setScenes(new JSONArray());
                            ToastUtil.showLong(getActivity(), resultMsg);
                        } else {
                            ToastUtil.showLong(getActivity(), resultMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };
}
