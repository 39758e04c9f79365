/*
 * Shows local music for upload and stops the user leaving by accident while any upload task held
 * by the adapter is unfinished. findView builds the adapter from MusicLoader's current list,
 * installs the pull-to-refresh listener and title click handling, and attaches the adapter last. A
 * refresh reloads the list on a background thread and swaps it into the same adapter. The back key
 * and title clicks go through confirmExitIfUploading, and onDestroy cancels each remaining task
 * and empties the task list.
 */
package com.dallatro.smarthomecellphone.set;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.MusicLocalAdapter;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.DragSortAndOnRefreshListView;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ImageUploader;
import com.dallatro.smarthomecellphone.unit.MusicLoader;

import java.util.List;

/**
 * 本地音乐上传界面
 *
 */
@SuppressLint("NewApi")
public class LocalMusicUploadActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so every instance shares it; reset to false in onCreate and onDestroy.
     * confirmExitIfUploading declares a local of the same name and does not read this field.
     */
    public static boolean isUploading;
    private MusicLocalAdapter adapter;
    private DragSortAndOnRefreshListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_local_music);
        findView();
        initValue();
        isUploading = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isUploading = false;

        // The adapter and its task list may both be absent; cancel(true) is called on each
        // non-null task not already cancelled, then the list is cleared.
        if (adapter != null && adapter.getUploadTasks() != null) {

            List<ImageUploader> tasks = adapter.getUploadTasks();
            if (tasks.size() > 0) {
                for (ImageUploader imageUploader : tasks) {
                    if (imageUploader != null && !imageUploader.isCancelled()) {
                        imageUploader.cancel(true);
                    }
                }
                tasks.clear();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When an upload is unfinished, the dialog is shown and the key is consumed, so the
            // Activity stays until the user confirms; otherwise the default back handling runs.
            if (confirmExitIfUploading()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initValue() {
    }


    @Override
    public void findView() {
        // 设置 title
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(getString(R.string.back), getString(R.string.music_local));

        MusicLoader loader = MusicLoader.getInstance(getContentResolver());

        // The adapter starts with the list as loaded now; refreshes later replace it through
        // setMusicList.
        adapter = new MusicLocalAdapter(this, loader.getMusicList());

        listView = (DragSortAndOnRefreshListView) findViewById(R.id.lv_music);

        /**
         * 设置 listView 的条目高度
         */
        int height = DensityUtil.dpToPx(this, 70);
        listView.setmItemHeightNormal(height);

        listView.setonRefreshListener(createRefreshListener());

        findViewById(R.id.tv_room_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmExitIfUploading()) {
                 //如果正在上传，那么弹出窗口
                } else {
                    //没有上传，退出
                    finish();
                }
            }
        });

        // Setting a click listener on the same view again replaces the previous one, so this
        // listener handles title clicks.
        findViewById(R.id.tv_room_name).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A true result means the confirm dialog is already showing, so nothing more
                // happens here.
                if (confirmExitIfUploading()) {
                } else {
                    finish();
                }
            }
        });
        listView.setAdapter(adapter);
    }

    private boolean confirmExitIfUploading() {
        // Returns true only when some task reports isFinished() false. With no adapter, no task
        // list or all tasks finished, it returns false and the caller exits directly.
        if (adapter != null && adapter.getUploadTasks() != null) {
            boolean isUploading = false;
            List<ImageUploader> tasks = adapter.getUploadTasks();
            for (ImageUploader imageUploader : tasks) {
                if (!imageUploader.isFinished()) {
                    isUploading = true;
                    // One unfinished task is enough, so the scan stops at the first.
                    break;
                }
            }

            if (isUploading) {
                new AlertDialog.Builder(this).setTitle(getString(R.string.musicm_upload_tip)).setMessage(getString(R.string.musicm_upload_msg))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming finishes the Activity, after which onDestroy cancels
                                // the remaining tasks.
                                finish();
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog and leaves the uploads running.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

                return true;
            }
        }

        return false;
    }


    //刷新，在线程中
    private DragSortAndOnRefreshListView.OnRefreshListener createRefreshListener() {
        return new DragSortAndOnRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new AsyncTask<Void, Integer, List<MusicLoader.MusicInfo>>() {
                    @Override
                    protected List<MusicLoader.MusicInfo> doInBackground(Void... params) {
                        //停顿500ms
                        try {
                            // The 500 ms pause runs on the background thread, so the refresh state
                            // lasts at least that long without blocking the UI.
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return MusicLoader.getInstance(getContentResolver()).getMusicList();
                    }

                    @Override
                    protected void onPostExecute(List<MusicLoader.MusicInfo> result) {
                        // onPostExecute runs on the UI thread, so the refresh can be ended and the
                        // new list put into the adapter before the views are told to redraw.
                        listView.onRefreshComplete();
                        adapter.setMusicList(result);
                        adapter.notifyDataSetChanged();
                    }

                }.execute();
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

}
