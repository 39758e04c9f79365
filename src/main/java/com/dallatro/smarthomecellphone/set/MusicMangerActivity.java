/*
 * Shows the user's music list on a remote player and controls playback (play, pause, seek, volume,
 * delete, reorder). Each command goes through sendDatatoServer with a Message taken from handler,
 * and handler's switch on msg.what and the reply's status updates the list, the now-playing panel
 * or the volume dialog. The usual start-up chain is requestMusicList, then a list reply that calls
 * loadMusicList and requestMusicInfo, then an info reply that fills currentMusic through
 * updateCurrentMusic or updateCurrentMusicWithDevice. MusicChangeReceiver handles pushed
 * broadcasts with the same 407/408/409 statuses as handler's case 1036. Between server updates, a
 * background ticker advances the shared currentMusic by one second each second and redraws the
 * progress row.
 */
package com.dallatro.smarthomecellphone.set;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.MusicSwipeAdapter;
import com.dallatro.smarthomecellphone.dialog.GatewayLoginDialog;
import com.dallatro.smarthomecellphone.dialog.MusicFunctionDialog;
import com.dallatro.smarthomecellphone.dialog.VolumeDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.MusicItem;
import com.dallatro.smarthomecellphone.model.TimeOfDay;
import com.dallatro.smarthomecellphone.unit.DialogUtil;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.DragSortAndOnRefreshListView;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ScreenUtil;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicMangerActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "MusicMangerActivity";

    private DragSortAndOnRefreshListView listView;
    private MusicSwipeAdapter adapter;

    /**
     * Backing list for the adapter: the same instance is passed to the adapter's constructor and
     * to setMessages, and list positions double as adapter positions in the item and delete
     * callbacks.
     */
    private ArrayList<MusicItem> musicList;

    // 控制面板
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView nameText, singerText, timeText, totalTimeText;
    private LinearLayout progressView;
    /**
     * Built once in initVolumeDialog and initActionDialog, and dismissed in onDestroy if still
     * showing.
     */
    private VolumeDialog volumeDialog;
    private MusicFunctionDialog actionMenu;

    /**
     * Now-playing state shared by the UI thread and the ticker thread; it is never null after
     * initValue, because initCurrentMusic fills every field that showMusicInfo reads.
     */
    private MusicItem currentMusic;
    /**
     * Set only by the delete-all confirmation; the 65556 reply reads it to decide whether to blank
     * the now-playing panel, then clears it.
     */
    private boolean isDeleting = false; //是否是删除所有音乐
    /**
     * Loop flag for playerRunnable; setting it to false is what ends a running ticker, while an
     * interrupt alone only cuts one sleep short.
     */
    private boolean isPlayerRunning = false;

    public MusicChangeReceiver musicChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_music);
        HeaderBar headerBar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
        headerBar.setTexts(getString(R.string.back),
                getString(R.string.manager_music));

        // findView must run before initValue, because the list request made there can reach
        // loadMusicList, which needs listView to attach the adapter.
        findView();
        initValue();
        registerMusicReceiver();
    }

    @Override
    public void findView() {
        listView = (DragSortAndOnRefreshListView) findViewById(R.id.lv_music);
        // Pull-to-refresh reloads the list; dropping a dragged row reorders it in the adapter
        // only, with no server request here.
        listView.setonRefreshListener(createRefreshListener());
        listView.setDropListener(createDropListener());

        findViewById(R.id.btn_function).setOnClickListener(this);
        findViewById(R.id.btn_function).setVisibility(View.VISIBLE);

        playButton = ((ImageView) findViewById(R.id.img_player_play));
        playButton.setOnClickListener(this);
        findViewById(R.id.img_player_volume).setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(createProgressSeekListener());

        nameText = (TextView) findViewById(R.id.txt_music_name);
        singerText = (TextView) findViewById(R.id.txt_music_singer);
        timeText = ((TextView) findViewById(R.id.txt_music_time));
        totalTimeText = (TextView) findViewById(R.id.txt_music_total_time);
        progressView = (LinearLayout) findViewById(R.id.ll_progress_view);
    }

    @Override
    public void initValue() {
        musicList = new ArrayList<MusicItem>();
        initCurrentMusic();
        initVolumeDialog();
        initActionDialog();
        // Registers this activity's handler with GatewayLoginDialog's shared list; onDestroy
        // removes it again so the list does not keep a dead activity's handler.
        GatewayLoginDialog.getHandlers().add(handler);

        requestMusicList();
    }

    private DragSortAndOnRefreshListView.OnDropListener createDropListener() {
        return new DragSortAndOnRefreshListView.OnDropListener() {
            @Override
            public void onDrop(int from, int to) {
                // Removes the row and reinserts it at the drop index, so dragging from 2 to 0
                // moves item 2 to the top and shifts items 0 and 1 down one place.
                MusicItem item = (MusicItem) adapter.getItem(from);
                Log.i(TAG, "-->--" + from + "-->>--" + to);
                adapter.removeMessage(item);
                adapter.insertMessage(item, to);
            }
        };
    }

    private DragSortAndOnRefreshListView.OnRefreshListener createRefreshListener() {
        return new DragSortAndOnRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Runs the request off the UI thread between fixed pauses of 300 ms and 200 ms.
                // onRefreshComplete therefore always fires at least half a second after the pull,
                // whether or not the list reply has arrived yet.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(300);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        requestMusicList();
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.i(TAG, "onResume musicInfo");
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // onPostExecute runs on the UI thread, which is where the refresh header
                        // may be hidden.
                        listView.onRefreshComplete();
                    }
                }.execute();
            }
        };
    }

    private void initCurrentMusic() {
        // Empty strings and empty TimeOfDay objects let showMusicInfo and the ticker read name,
        // file name and times before any server reply, without null checks.
        currentMusic = new MusicItem();
        currentMusic.setTotalTime(new TimeOfDay());
        currentMusic.setCurrentTime(new TimeOfDay());
        currentMusic.setFileName("");
        currentMusic.setName("");
        currentMusic.setArtist("");
        currentMusic.setPos(0);
    }

    private void initVolumeDialog() {
        volumeDialog = new VolumeDialog(this, createVolumeSeekListener());
        volumeDialog.setContentView(R.layout.dialog_change_music_volume);
        // Makes the volume dialog's window 60% opaque; the same alpha is used for the action menu.
        volumeDialog.getWindow().getAttributes().alpha = 0.6f;
    }

    private void initActionDialog() {
        actionMenu = new MusicFunctionDialog(
                this,
                createAddOnlineListener(),
                createAddLocalListener(),
                createDeleteAllListener()
        );

        WindowManager.LayoutParams actionParams = actionMenu.getWindow().getAttributes();
        // Shifts the menu from its default window position. For example, with a 1080 by 1920
        // screen and dpToPx returning 375, x is 540 and y is -(960 - 375) = -585.
        actionParams.x = ScreenUtil.getScreenWidth(this) / 2;
        actionParams.y = -(ScreenUtil.getScreenHeight(this) / 2 - DensityUtil.dpToPx(this, 125));
        actionParams.alpha = 0.6f;
    }

    private View.OnClickListener createAddOnlineListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionMenu.isShowing())
                    actionMenu.dismiss();
                Intent intent = new Intent(MusicMangerActivity.this, ServerMusicMangerActivity.class);
                // Request code 0x001 is not checked: onActivityResult reloads the list for any
                // result from any activity.
                startActivityForResult(intent, 0x001);
            }
        };
    }

    private View.OnClickListener createAddLocalListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionMenu.isShowing())
                    actionMenu.dismiss();
                // Started without a result, so returning from the upload screen does not reload
                // the list by itself.
                startActivity(new Intent(MusicMangerActivity.this, LocalMusicUploadActivity.class));
            }
        };
    }

    private View.OnClickListener createDeleteAllListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionMenu.isShowing())
                    actionMenu.dismiss();
                DialogUtil.buildTwoButtonDialog(
                        MusicMangerActivity.this,
                        getString(R.string.IS_DEL_USER_MUSIC),
                        getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag must be set, and the id strings built, before
                                // musicList.clear(); otherwise getSortIds and getDeleteDevIds
                                // would return empty strings and removeMusic would send nothing.
                                // The local list is emptied at once, without waiting for the
                                // server reply.
                                isDeleting = true;
                                removeMusic(getSortIds(), getDeleteDevIds());
                                musicList.clear();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        },
                        getString(R.string.cancel),
                        null
                ).show();
            }
        };
    }

    private SeekBar.OnSeekBarChangeListener createVolumeSeekListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Volume is sent only when the finger lifts, so dragging the thumb sends a single
                // request instead of one per step.
                setVolume(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        };
    }

    /**
     * Joins every music id in list order with commas: ids 3, 7 and 9 give "3,7,9", one item gives
     * "3", and an empty list gives "", which makes removeMusic skip the request.
     */
    private String getSortIds() {
        StringBuffer sortId = new StringBuffer();
        if (musicList.size() > 0) {
            sortId.append(musicList.get(0).getMusicId());
            if (musicList.size() > 1) {
                for (int i = 1; i < musicList.size(); i++) {
                    sortId.append(",")
                            .append(musicList.get(i).getMusicId());
                }
            }
        }

        Log.v(TAG, "getSortID():" + sortId.substring(0));
        return sortId.substring(0);
    }

    /**
     * Builds the device ids the same way and in the same order as getSortIds, so the nth entry of
     * each string belongs to the same track.
     */
    private String getDeleteDevIds() {
        StringBuffer sortId = new StringBuffer();
        if (musicList.size() > 0) {
            sortId.append(musicList.get(0).getDevId());
            if (musicList.size() > 1) {
                for (int i = 1; i < musicList.size(); i++) {
                    sortId.append(",")
                            .append(musicList.get(i).getDevId());
                }
            }
        }

        Log.v(TAG, "getDelAllDevId():" + sortId.substring(0));
        return sortId.substring(0);
    }

    private void loadMusicList(JSONArray array) {
        // A null array leaves the list and adapter untouched; an empty array clears the list and
        // hands the empty list to the adapter.
        if (array != null) {
            Log.v(TAG, "setData:" + array.toString());
            musicList.clear();
            for (int i = 0; i < array.length(); i++) {
                MusicItem musicItem = new MusicItem();
                // A missing or mistyped field stops the parse of that one item only; the item is
                // still added below with whatever fields were set before the failure.
                try {
                    JSONObject musicJsOb = array.getJSONObject(i);
                    musicItem.setMusicId(musicJsOb.getInt("ID"));
                    musicItem.setFileName(musicJsOb.getString("FileName"));
                    musicItem.setArtist(musicJsOb.getString("Artist"));
                    musicItem.setName(musicJsOb.getString("Name"));
                    // devId is optional; when it is absent or JSON null, the item keeps whatever
                    // devId MusicItem starts with.
                    if (!musicJsOb.isNull("devId")) {
                        musicItem.setDevId(musicJsOb.getString("devId"));
                    }
                    // FileSize and TotalTime are nested objects: the display size comes from
                    // FileSize.SizeStr, and the total time from the three fields of TotalTime.
                    musicItem.setFileSize(musicJsOb.getJSONObject("FileSize").getString("SizeStr"));
                    TimeOfDay totalTime = new TimeOfDay();
                    JSONObject timeJO = musicJsOb.getJSONObject("TotalTime");
                    totalTime.setTotalSeconds(timeJO.getInt("TotalSeconds"));
                    totalTime.setMinutes(timeJO.getInt("Minutes"));
                    totalTime.setSeconds(timeJO.getInt("Seconds"));
                    musicItem.setTotalTime(totalTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                musicList.add(musicItem);
            }
            Log.v(TAG, "dataList:" + musicList.size());
            // The adapter is created on the first load only; later loads hand it the refreshed
            // list through setMessages instead of replacing it.
            if (adapter == null) {
                adapter = new MusicSwipeAdapter(this, musicList);
                listView.setAdapter(adapter);
            } else {
                adapter.setMessages(musicList);
            }
            // Listeners are set again on every load, so they are in place whether the adapter was
            // just created or reused.
            adapter.setItemClickListener(createItemClickListener());
            adapter.setDeleteClickListener(createDeleteClickListener());
        }
    }

    private MusicSwipeAdapter.ItemClickListener createItemClickListener() {
        return new MusicSwipeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Guards against a click position left over from a longer list after the list
                // shrank.
                if (position < musicList.size()) {
                    Log.v(TAG, "itemOnTouchClickListener:" + position);
                    Log.v(TAG, "currentPlayerMusic.getPos():" + currentMusic.getPos());

                    playMusic(musicList.get(position));
                }
            }
        };
    }

    private View.OnClickListener createDeleteClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "delOnClickListener:");
                // The delete button's tag holds the row position as text; a tag that does not
                // parse as an integer throws NumberFormatException here.
                int position = Integer.parseInt(v.getTag().toString());
                if (position < musicList.size()) {
                    MusicItem musicItem = musicList.get(position);
                    String playPath = currentMusic.getFileName();
                    // Compares only the last path segment of the playing file: "/music/a.mp3"
                    // gives "a.mp3". With no slash, lastIndexOf returns -1 and the whole name is
                    // used. A match blocks the deletion and shows a toast.
                    String playFileName = playPath.substring(playPath.lastIndexOf("/") + 1);
                    if (playFileName.equals(musicItem.getFileName())) {
                        ToastUtil.showLong(
                                MusicMangerActivity.this,
                                getString(R.string.musicm_no_delete));
                    } else {
                        // The request is sent and the row is dropped locally right away; the 65556
                        // reply shows a toast only when its status is not 1.
                        removeMusic("" + musicList.get(position).getMusicId(),
                                "" + musicList.get(position).getDevId());
                        musicList.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }

    /**
     * 更新卡片的音乐状态
     */
    private void updateCurrentMusic(JSONObject result, String startPos) {
        // Copies the info reply into currentMusic and then redraws the panel. The device id comes
        // from the reply's own devId field when present. startPos is the one-based play position
        // sent beside the reply, for example "3" becomes index 2. A parse failure midway keeps the
        // fields already set, and the panel is redrawn anyway.
        if (result != null) {
            try {
                TimeOfDay totalTime = new TimeOfDay();
                TimeOfDay curTime = new TimeOfDay();
                int pos = 0;
                currentMusic.setEndFlag(result.getInt("End"));
                if (!result.isNull("FileName")) {
                    currentMusic.setFileName(result.getString("FileName"));
                }
                currentMusic.setArtist(result.getString("Artist"));
                currentMusic.setPlayPos(result.getInt("pos"));
                currentMusic.setName(result.getString("Name"));
                if (!result.isNull("devId")) {
                    currentMusic.setDevId(result.getString("devId"));
                }
                JSONObject totalTimeOb = result.getJSONObject("TotalTime");
                totalTime.setTotalSeconds(totalTimeOb.getInt("TotalSeconds"));
                totalTime.setMinutes(totalTimeOb.getInt("Minutes"));
                totalTime.setSeconds(totalTimeOb.getInt("Seconds"));
                currentMusic.setTotalTime(totalTime);
                JSONObject curTimeOb = result.getJSONObject("CurTime");
                curTime.setTotalSeconds(curTimeOb.getInt("TotalSeconds"));
                curTime.setMinutes(curTimeOb.getInt("Minutes"));
                curTime.setSeconds(curTimeOb.getInt("Seconds"));
                currentMusic.setCurrentTime(curTime);
                // Converts the one-based position to the adapter's zero-based index; a non-numeric
                // startPos throws, is caught below, and skips the pause-state update after it.
                pos = Integer.valueOf(startPos) - 1;

                // A missing or null isPause counts as 0; showMusicInfo treats only 1 as the state
                // that shows the pause image.
                int isPause = !result.isNull("isPause") ? result.getInt("isPause") : 0;
                currentMusic.setPos(pos);
                currentMusic.setPauseState(isPause);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            showMusicInfo(currentMusic);
            if (adapter != null) {
                // Lets the adapter mark the row at currentMusic's position and show the current
                // track's details.
                adapter.setPlayingPosition(currentMusic.getPos());
                adapter.setPlayingMessage(currentMusic);
            }
        }
    }

    /**
     * 更新卡片的音乐状态
     */
    private void updateCurrentMusicWithDevice(JSONObject result, String startPos, String devId) {
        if (result != null) {
            try {
                TimeOfDay totalTime = new TimeOfDay();
                TimeOfDay curTime = new TimeOfDay();
                int pos;

                currentMusic.setEndFlag(result.getInt("End"));
                if (!result.isNull("FileName")) {
                    currentMusic.setFileName(result.getString("FileName"));
                }
                currentMusic.setArtist(result.getString("Artist"));
                currentMusic.setPlayPos(result.getInt("pos"));
                currentMusic.setName(result.getString("Name"));
                // Same as updateCurrentMusic except the device id is taken from the outer message,
                // used when the reply envelope carries devId next to Sub.
                currentMusic.setDevId(devId);
                JSONObject totalTimeOb = result.getJSONObject("TotalTime");
                totalTime.setTotalSeconds(totalTimeOb.getInt("TotalSeconds"));
                totalTime.setMinutes(totalTimeOb.getInt("Minutes"));
                totalTime.setSeconds(totalTimeOb.getInt("Seconds"));
                currentMusic.setTotalTime(totalTime);
                JSONObject curTimeOb = result.getJSONObject("CurTime");
                curTime.setTotalSeconds(curTimeOb.getInt("TotalSeconds"));
                curTime.setMinutes(curTimeOb.getInt("Minutes"));
                curTime.setSeconds(curTimeOb.getInt("Seconds"));
                currentMusic.setCurrentTime(curTime);
                pos = Integer.valueOf(startPos) - 1;

                int isPause = !result.isNull("isPause") ? result.getInt("isPause") : 0;
                currentMusic.setPos(pos);
                currentMusic.setPauseState(isPause);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            showMusicInfo(currentMusic);
            if (adapter != null) {
                adapter.setPlayingPosition(currentMusic.getPos());
                adapter.setPlayingMessage(currentMusic);
            }
        }
    }

    private void playMusic(MusicItem music) {
        Log.v(TAG, "playerMusic:" + music.getName());
        runMusic(music.getMusicId(), music.getDevId());
    }

    /**
     * Draws currentMusic into the panel and restarts or stops the local ticker. Every call here
     * passes currentMusic, which is why the name test reads that field directly. The seek bar
     * works in whole seconds: a 3:05 track sets max 185, and progress follows CurTime's total
     * seconds.
     */
    private void showMusicInfo(MusicItem musicInfo) {
        Log.v(TAG, "musicInfo " + musicInfo.toString());

        if (musicInfo.getPauseState() == 1) {
            playButton.setImageResource(R.drawable.music_pause);
        } else {
            playButton.setImageResource(R.drawable.music_play);
        }
        seekBar.setMax(musicInfo.getTotalTime().getTotalSeconds());
        // An empty name, or the literal 未知, falls back to the file name.
        if (!(currentMusic.getName().equals("")
                || currentMusic.getName().equals("未知"))) {
            nameText.setText(musicInfo.getName());
        } else {
            nameText.setText(musicInfo.getFileName());
        }
        singerText.setText(musicInfo.getArtist());
        // The literal 未知 in either text view is swapped for the localized R.string.unknown
        // resource.
        if (nameText.getText().toString().trim().equals("未知"))
            nameText.setText(R.string.unknown);
        if (singerText.getText().toString().trim().equals("未知"))
            singerText.setText(R.string.unknown);
        timeText.setText(musicInfo.getCurrentTime().toString());
        totalTimeText.setText(musicInfo.getTotalTime().toString());
        seekBar.setProgress(musicInfo.getCurrentTime().getTotalSeconds());
        progressView.setVisibility(View.VISIBLE);

        // The flag is cleared before the new thread starts. The old ticker, woken by the
        // interrupt, sees false and leaves its loop. The new thread waits on the class lock until
        // then, and then passes the guard in playerRunnable.
        isPlayerRunning = false;
        if (musicInfo.isPlaying()) {
            if (playerThread != null) {
                playerThread.interrupt();
            }
            playerThread = new Thread(playerRunnable);
            playerThread.start();
        } else {
            if (playerThread != null) {
                playerThread.interrupt();
            }
        }
    }

    private SeekBar.OnSeekBarChangeListener createProgressSeekListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the finger lifts; the ticker keeps moving the bar until
                // seekProgress interrupts it.
                seekProgress(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        };
    }

    private void removeMusic(String id, String devId) {
        // A null or empty id sends nothing, which is what happens for delete-all on an empty list.
        if (id != null && !id.equals("")) {
            Message msg = handler.obtainMessage();
            msg.what = 65556;
            sendDatatoServer("musicUserRemove?mid=" + id + "&devId=" + devId,
                    msg);
        }
    }

    private void requestMusicList() {
        Message msg = handler.obtainMessage();
        // The what value selects which handler case processes the reply to this command.
        msg.what = 65541;
        sendDatatoServer("musicUserList", msg);
    }

    private void requestMusicInfo() {
        Message msg = handler.obtainMessage();
        msg.what = 65542;
        sendDatatoServer("musicInfo", msg);
    }

    private void runMusic(int musicID, String devId) {
        Message msg = handler.obtainMessage();
        // Run, info, pause and seek all use what 65542, so each of their replies goes through the
        // same now-playing update.
        msg.what = 65542;
        sendDatatoServer("musicRun?id=" + musicID + "&devId=" + devId, msg);
    }

    private void pauseMusic(MusicItem currentMusic) {
        String devId = currentMusic.getDevId();
        // Stops the current tick sleep at once, so the bar pauses visibly before the server
        // replies.
        if (playerThread != null)
            playerThread.interrupt();
        Message msg = handler.obtainMessage();
        msg.what = 65542;
        sendDatatoServer("musicPause?devId=" + devId, msg);
    }

    private void requestVolume() {
        Message msg = handler.obtainMessage();
        msg.what = 65554;
        sendDatatoServer("getVoice", msg);
    }

    private void seekProgress(int seekProgress) {
        String deviceId = "";
        if (currentMusic != null) {
            deviceId = currentMusic.getDevId();
        }
        // Clearing the flag and interrupting ends the ticker. The 65542 reply's showMusicInfo then
        // starts a fresh one from the server's position if the track is playing.
        isPlayerRunning = false;
        if (playerThread != null) {
            playerThread.interrupt();
        }
        Message msg = handler.obtainMessage();
        msg.what = 65542;
        sendDatatoServer("musicProgress?val=" + seekProgress
                + "&devId=" + deviceId, msg);
    }

    private void setVolume(int volume) {
        Message msg = handler.obtainMessage();
        msg.what = 65555;
        // Volume carries no device id, unlike run, pause and progress.
        sendDatatoServer("musicVoice?val=" + volume, msg);
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Defaults used when the reply is missing or unparseable: the generic error text, and
            // status -1, which matches none of the success branches below.
            String msgResult = getString(R.string.ERROR);
            int status = -1;
            JSONObject jsonOb = null;
            // The reply's msg field replaces the error text only when it is present and not JSON
            // null.
            if (msg.obj != null) {
                try {
                    jsonOb = new JSONObject(msg.obj.toString());
                    status = jsonOb.getInt("status");
                    if (!jsonOb.isNull("msg")) {
                        msgResult = jsonOb.getString("msg");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            switch (msg.what) {
                // These two codes only hide or show the shared loading dialog; the other cases
                // send 65558 to hide it once their reply arrives.
                case 65558:
                    loadingDialog.dismissDialog();
                    break;
                case 65559:
                    loadingDialog.showDialog();
                    break;
                // A resource id is used as a what value here; a toast appears only when the reply
                // carried its own msg.
                case R.string.control_back_result:
                    handler.sendEmptyMessage(65558);
                    if (jsonOb != null && !jsonOb.isNull("msg")) {
                        ToastUtil.showLong(MusicMangerActivity.this, msgResult);
                    }
                    break;
                // Shows the reply text in every case, and reloads the list only when the status is
                // 1.
                case 1009:
                    handler.sendEmptyMessage(0);
                    ToastUtil.showLong(MusicMangerActivity.this, msgResult);
                    if (status == 1) {
                        requestMusicList();
                    }
                    break;
                // Delete reply: after a delete-all, the panel is reset to an empty track with zero
                // times, whatever the status. isDeleting is cleared after every delete reply, so a
                // later single delete does not blank the panel.
                case 65556:
                    handler.sendEmptyMessage(65558);
                    if (isDeleting) {
                        if (currentMusic == null) {
                            currentMusic = new MusicItem();
                        }
                        currentMusic.setPauseState(0);
                        currentMusic.setArtist("");
                        currentMusic.setFileName("");
                        currentMusic.setFileSize("");
                        currentMusic.setEndFlag(1);
                        currentMusic.setName("");
                        currentMusic.setPos(1);
                        TimeOfDay totalTime = new TimeOfDay();
                        totalTime.setTotalSeconds(0);
                        TimeOfDay curTime = new TimeOfDay();
                        curTime.setTotalSeconds(0);
                        currentMusic.setCurrentTime(curTime);
                        currentMusic.setTotalTime(totalTime);
                        showMusicInfo(currentMusic);
                    }
                    isDeleting = false;
                    if (status != 1) {
                        ToastUtil.showLong(MusicMangerActivity.this, msgResult);
                    }
                    break;
                // List reply: status 1 with a non-empty array loads it and then asks for the
                // now-playing info. An empty array under status 1 leaves the current list
                // untouched. Status 2 clears the list and shows the message.
                case 65541:
                    handler.sendEmptyMessage(65558);
                    try {
                        if (status == 1) {
                            final JSONObject dataOb =
                                    jsonOb.getJSONObject("data");
                            JSONArray array =
                                    dataOb.getJSONArray("data");
                            if (array != null && array.length() > 0) {
                                loadMusicList(array);
                                requestMusicInfo();
                            }
                        } else if (status == 2) {
                            loadMusicList(new JSONArray());
                            ToastUtil.showLong(MusicMangerActivity.this, msgResult);
                        } else {
                            ToastUtil.showLong(MusicMangerActivity.this, msgResult);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.v(TAG, "get_result JSONException");
                    }
                    break;
                // Player notice: 407 refreshes now-playing data from the msg field, parsed as
                // JSON, and Sub; 408 stops the ticker and closes the screen; 409 replaces the
                // list. The same statuses are handled in MusicChangeReceiver.
                case 1036:
                    try {
                        if (status == 407) {
                            if (!jsonOb.isNull("devId")) {
                                updateCurrentMusicWithDevice(
                                        new JSONObject(msgResult),
                                        jsonOb.getString("Sub"),
                                        jsonOb.getString("devId")
                                );
                            } else {
                                updateCurrentMusic(
                                        new JSONObject(msgResult),
                                        jsonOb.getString("Sub")
                                );
                            }
                            if (adapter != null) {
                                adapter.setEditMode(true);
                                adapter.notifyDataSetChanged();
                            }
                        } else if (status == 408) {
                            isPlayerRunning = false;
                            if (playerThread != null) {
                                playerThread.interrupt();
                            }
                            finish();
                        } else if (status == 409) {
                            JSONObject dataOb = jsonOb.getJSONObject("data");
                            JSONArray array = dataOb.getJSONArray("data");
                            loadMusicList(array);
                            if (array != null && array.length() > 0) {
                                // For example, Sub 1 marks row 0.
                                int playPos = dataOb.getJSONObject("TotalSize").getInt("Sub") - 1;
                                if (adapter != null) {
                                    adapter.setPlayingPosition(playPos);
                                    adapter.setPlayingMessage(currentMusic);
                                }
                            } else {
                                if (currentMusic == null) {
                                    currentMusic = new MusicItem();
                                }
                                currentMusic.setPauseState(0);
                                currentMusic.setArtist("");
                                currentMusic.setFileName("");
                                currentMusic.setFileSize("");
                                currentMusic.setEndFlag(1);
                                currentMusic.setName("");
                                currentMusic.setPos(1);
                                TimeOfDay totalTime = new TimeOfDay();
                                totalTime.setTotalSeconds(0);
                                TimeOfDay curTime = new TimeOfDay();
                                curTime.setTotalSeconds(0);
                                currentMusic.setCurrentTime(curTime);
                                currentMusic.setTotalTime(totalTime);
                                showMusicInfo(currentMusic);
                            }
                            adapter.setEditMode(true);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    break;
                // Reply to run, info, pause and seek. The msg field is itself a JSON string
                // describing the track; Sub and devId sit beside it in the outer object.
                case 65542:
                    handler.sendEmptyMessage(65558);
                    if (status == 1) {
                        try {
                            JSONObject result = new JSONObject(msgResult);
                            if (!jsonOb.isNull("devId")) {
                                updateCurrentMusicWithDevice(
                                        result, jsonOb.getString("Sub"), jsonOb.getString("devId")
                                );
                            } else {
                                updateCurrentMusic(result, jsonOb.getString("Sub"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.showLong(MusicMangerActivity.this, msgResult);
                    }
                    break;
                case 65555:
                    handler.sendEmptyMessage(65558);
                    if (status != 1) {
                        ToastUtil.showLong(MusicMangerActivity.this, msgResult);
                    }
                    break;
                // Volume reply: data holds the level as a string, for example "40" sets the dialog
                // to 40.
                case 65554:
                    handler.sendEmptyMessage(65558);
                    if (status == 1) {
                        int value;
                        try {
                            value = Integer.valueOf(jsonOb.getString("data"));
                            volumeDialog.setVolume(value);
                        } catch (JSONException e) {
                            Log.e(MusicMangerActivity.class.getName(), e.getMessage(), e);
                        }
                    } else {
                        ToastUtil.showLong(MusicMangerActivity.this, msgResult);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Current ticker thread, replaced on each showMusicInfo call that finds the track playing, and
     * interrupted and dropped in onDestroy.
     */
    private Thread playerThread;
    private Runnable playerRunnable = new Runnable() {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            // The class-wide lock lets only one ticker run its loop at a time; a second one waits
            // here and then returns at once if the flag is still set.
            synchronized (MusicMangerActivity.class) {
                if (isPlayerRunning) {
                    return;
                }
                isPlayerRunning = true;
                while (isPlayerRunning) {
                    // Stops once a non-zero current time reaches the total. For a 180-second track
                    // the loop ticks until it reaches 180. With both at 0, the zero test lets one
                    // tick through to 1, which then meets 1 >= 0 and stops.
                    if (currentMusic.getCurrentTime().getTotalSeconds() != 0
                            && currentMusic.getCurrentTime().getTotalSeconds() >= currentMusic.getTotalTime().getTotalSeconds()) {
                        Log.i(TAG, "playerRun musicInfo");
                        break;
                    }

                    // advance the local progress by one second
                    currentMusic.getCurrentTime().setTotalSeconds(currentMusic.getCurrentTime().getTotalSeconds() + 1);

                    // The text and seek bar are updated on the UI thread, because this loop runs
                    // on a background thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timeText.setText(currentMusic.getCurrentTime().toString());
                            totalTimeText.setText(currentMusic.getTotalTime().toString());
                            seekBar.setProgress(currentMusic.getCurrentTime().getTotalSeconds());
                            progressView.setVisibility(View.VISIBLE);
                        }
                    });
                    // An interrupt here is caught and only shortens one sleep; the loop then goes
                    // on unless the flag was cleared or the end was reached.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Reset after the loop ends at the track's end, so the next showMusicInfo can
                // start a ticker that passes the guard.
                isPlayerRunning = false;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_player_play:
                // When not playing, the button sends a seek to the currently shown second instead
                // of a run request for the track.
                if (currentMusic.isPlaying()) {
                    pauseMusic(currentMusic);
                } else {
                    seekProgress(currentMusic.getCurrentTime().getTotalSeconds());
                }
                break;
            case R.id.img_player_volume:
                // Requests the current level before showing the dialog; the 65554 reply then moves
                // the dialog's slider.
                if (!volumeDialog.isShowing()) {
                    requestVolume();
                    volumeDialog.show();
                }
                break;
            case R.id.btn_function:
                if (!actionMenu.isShowing()) {
                    actionMenu.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the list for any request code and result, including a cancelled one.
        requestMusicList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes registerMusicReceiver; the null check covers the case where registration never
        // ran.
        if (musicChangeReceiver != null)
            unregisterReceiver(musicChangeReceiver);

        // Pairs with the add in initValue.
        GatewayLoginDialog.getHandlers().remove(handler);
        if (volumeDialog.isShowing()) {
            volumeDialog.dismiss();
        }
        if (actionMenu.isShowing()) {
            actionMenu.dismiss();
        }
        // Interrupting and clearing the flag stops the ticker, which would otherwise keep touching
        // this activity's views after it is gone.
        if (playerThread != null) {
            playerThread.interrupt();
            playerThread = null;
        }
        isPlayerRunning = false;
    }

    private void registerMusicReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this exact action string reach MusicChangeReceiver.
        filter.addAction("com.dallatro.smarthome.music.change");
        musicChangeReceiver = new MusicChangeReceiver();

        registerReceiver(musicChangeReceiver, filter);
    }

    /**
     * Handles pushed player changes whose data extra is the same JSON envelope that handler
     * receives under case 1036. For 407 it asks for fresh info instead of parsing the push itself.
     */
    class MusicChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, and a data extra that is missing or not JSON ends in
            // the JSONException log below.
            if (intent.getAction().equals("com.dallatro.smarthome.music.change")) {
                String response = intent.getStringExtra("data");
                Logger.logInfo("jdoe--music", "musicChangeReceiver接收到：" + response);
                try {
                    JSONObject jsonOb = new JSONObject(response);
                    int status = jsonOb.getInt("status");
                    if (status == 407) {
                        requestMusicInfo();
                        if (adapter != null) {
                            adapter.setEditMode(true);
                            adapter.notifyDataSetChanged();
                        }
                    } else if (status == 408) {
                        isPlayerRunning = false;
                        if (playerThread != null) {
                            playerThread.interrupt();
                        }
                        finish();
                    } else if (status == 409) {
                        JSONObject dataOb = jsonOb.getJSONObject("data");
                        JSONArray array = dataOb.getJSONArray("data");
                        // Same list replacement as handler's 409 branch: TotalSize.Sub, one-based,
                        // selects the playing row, and an empty array blanks the panel.
                        loadMusicList(array);
                        if (array != null &&
                                array.length() > 0) {
                            int playPos =
                                    dataOb.getJSONObject("TotalSize").getInt(
                                            "Sub") - 1;
                            if (adapter != null) {
                                adapter.setPlayingPosition(playPos);
                                adapter.setPlayingMessage(currentMusic);
                            }
                        } else {
                            if (currentMusic == null) {
                                currentMusic = new MusicItem();
                            }
                            currentMusic.setPauseState(0);
                            currentMusic.setArtist("");
                            currentMusic.setFileName("");
                            currentMusic.setFileSize("");
                            currentMusic.setEndFlag(1);
                            currentMusic.setName("");
                            currentMusic.setPos(1);
                            TimeOfDay totalTime = new TimeOfDay();
                            totalTime.setTotalSeconds(0);
                            TimeOfDay curTime = new TimeOfDay();
                            curTime.setTotalSeconds(0);
                            currentMusic.setCurrentTime(curTime);
                            currentMusic.setTotalTime(totalTime);
                            showMusicInfo(currentMusic);
                        }
                        adapter.setEditMode(true);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e1) {
                    Log.e(TAG, e1.getMessage(), e1);
                }

            }
        }
    }
}
