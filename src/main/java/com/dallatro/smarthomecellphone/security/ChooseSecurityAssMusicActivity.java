/*
 * Lets the user pick which music tracks a security scene plays, plus a repeat count and a volume.
 * onCreate reads the voice and repeat extras and builds the views. initValue then copies the
 * static AddSceneActivity.musicItems list into selectedMusic as the previous selection, and
 * requestMusicList asks the server for "musicList". musicHandler passes the reply to
 * parseMusicList, which turns the tracks into CheckableItems, pre-checks those already selected
 * and shows them through MusicAdapter. The confirm button checks the repeat count, writes the
 * checked items back into AddSceneActivity.musicItems and returns repeat and voice with result
 * code 3.
 */
package com.dallatro.smarthomecellphone.security;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.MusicAdapter;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.CheckableItem;
import com.dallatro.smarthomecellphone.model.TimeOfDay;
import com.dallatro.smarthomecellphone.scenechildactivity.AddSceneActivity;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安防配置音乐
 */
public class ChooseSecurityAssMusicActivity extends BaseActivity {

    private SeekBar volumeSeekBar;
    private EditText repeatEdit;
    private ListView musicListView;

    private List<CheckableItem> musicItems;
    private MusicAdapter musicAdapter;
    /**
     * Snapshot of the earlier selection, filled in initValue. Only isMusicSelected reads it, to
     * pre-check rows; toggling rows in the list does not change it.
     */
    private ArrayList<CheckableItem> selectedMusic = new ArrayList<>();
    /**
     * Defaults used when the intent lacks the matching extras; saveResult also returns 1 and 50
     * when no track is checked.
     */
    private int repeatCount = 1;
    private int voiceVolume = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.security_ass_music_activity);
        readIntent();
        setupTitleBar();
        findView();
        initValue();

        // Requested after initValue, so selectedMusic already holds the previous picks when the
        // reply reaches parseMusicList.
        requestMusicList();

    }
    @Override
    public void initValue() {
        super.initValue();

        selectedMusic.clear();
        // Copies the elements rather than keeping a reference, so the clear of the shared list in
        // saveResult cannot empty this snapshot.
        selectedMusic.addAll(AddSceneActivity.musicItems);

    }
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            voiceVolume = intent.getIntExtra("voice", 50);
            repeatCount = intent.getIntExtra("repeat", 1);
        }
    }

    @Override
    public void findView() {
        super.findView();
        musicListView = (ListView) findViewById(R.id.music_lv);
        volumeSeekBar = (SeekBar) findViewById(R.id.volume_seekbar);
        repeatEdit = (EditText) findViewById(R.id.number_etxt);

        // The number label is written once here and then updated only when a drag ends, so it can
        // lag behind the thumb while the user drags.
        volumeSeekBar.setProgress(voiceVolume);
        final TextView volumeText = (TextView) findViewById(R.id.seekvar_value_tv);
        repeatEdit.setText("" + repeatCount);
        // Puts the cursor after the digits; for a repeat count of 12 it sits at position 2.
        repeatEdit.setSelection(String.valueOf(repeatCount).length());
        volumeText.setText("" + voiceVolume);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                volumeText.setText("" + seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
    }

    public void saveResult() {
        // If the list never loaded or came back empty, nothing is written, setResult is not called
        // and the shared list keeps its old contents.
        if (null != musicItems) {
            if (musicItems.size() == 0) {
                return;
            }
        } else {
            return;
        }
        // Replaces the contents of the static list that is shared with AddSceneActivity with only
        // the checked rows, in list order.
        AddSceneActivity.musicItems.clear();
        for (int i = 0; i < musicItems.size(); i++) {
            if (musicItems.get(i).isChecked()) {
                AddSceneActivity.musicItems.add(musicItems.get(i));
            }
        }
        Intent intent = new Intent();
        int repeatValue = 1;
        try {
            // The confirm listener has already required 1–999, so the fallback of 1 is reached
            // only if the text changed in between.
            repeatValue = Integer.parseInt(repeatEdit.getText().toString());
        } catch (Exception e) {
        }
        // With no track checked, the defaults 1 and 50 are returned whatever the edit box and seek
        // bar show.
        if (AddSceneActivity.musicItems.size() == 0) {
            intent.putExtra("repeat", 1);
            intent.putExtra("voice", 50);
        } else {
            intent.putExtra("repeat", repeatValue);
            intent.putExtra("voice", volumeSeekBar.getProgress());
        }

        // Result code 3 rather than RESULT_OK; the calling activity has to match this value.
        setResult(3, intent);
    }

    public View.OnClickListener createConfirmListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String repeatText = repeatEdit.getText().toString();
                // Starting at 0 makes empty or non-numeric text fail the range check: "abc" gives
                // 0 and shows the toast, "1000" shows the toast, and "5" saves and finishes.
                int repeatValue = 0;
                try {
                    repeatValue = Integer.parseInt(repeatText);
                } catch (Exception e) {
                }
                if (repeatValue > 0 && repeatValue <= 999) {
                    saveResult();
                    finish();
                } else {
                    ToastUtil.showShortResource(ChooseSecurityAssMusicActivity.this, R.string.MUSIC_PLAY_COUNT_VALUE);
                }
            }
        };
    }

    public void setupTitleBar() {
        ActionBar bar = new ActionBar(this);
        bar.setTitle(getString(R.string.scene_ass_music));
        bar.setSaveListener(createConfirmListener());
    }

    /**
     * Reads status, json and msg, which are fields of JsonResponseHandler inspected after
     * super.handleMessage; the loading dialog is dismissed before the status is checked.
     */
    private Handler musicHandler = new JsonResponseHandler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case R.string.get_result:
                    loadingDialog.dismissDialog();
                    if (status == 1) {
                        JSONArray array = null;
                        try {
                            // Expects the track array nested as data.data. If either level is
                            // missing, array stays null and parseMusicList leaves the list
                            // unchanged.
                            array = json.getJSONObject("data").getJSONArray("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        parseMusicList(array);
                    } else {
                        ToastUtil.showLong(ChooseSecurityAssMusicActivity.this, this.msg);
                    }
                    break;
            }
        }
    };

    /**
     * Rebuilds musicItems from the server array. The adapter is created on the first call and
     * handed the same list object on later calls, so refilling this list is what the screen shows.
     */
    private void parseMusicList(JSONArray array) {
        if (null != array) {
            if (null == musicItems) {
                musicItems = new ArrayList<>();
            }
            musicItems.clear();
            for (int i = 0; i < array.length(); i++) {
                CheckableItem item = new CheckableItem();
                // A JSON error on one entry is only logged. The partly filled item is still added,
                // so the row count always equals the array length.
                try {
                    JSONObject obj = array.getJSONObject(i);
                    int musicId = obj.getInt("ID");
                    if (isMusicSelected(musicId)) {
                        item.setChecked(true);
                    } else {
                        item.setChecked(false);
                    }
                    item.setMusicId(musicId);
                    item.setFileName(obj.getString("FileName"));
                    item.setArtist(obj.getString("Artist"));
                    // devId is optional and stays unset on the item when the server sends null or
                    // omits it.
                    if (!obj.isNull("devId")) {
                        item.setDevId(obj.getString("devId"));
                    }
                    item.setName(obj.getString("Name"));
                    item.setFileSize(obj.getJSONObject("FileSize").getString(
                            "SizeStr"));
                    TimeOfDay totalTime = new TimeOfDay();
                    JSONObject timeObj = obj.getJSONObject("TotalTime");
                    totalTime.setTotalSeconds(timeObj.getInt("TotalSeconds"));
                    totalTime.setMinutes(timeObj.getInt("Minutes"));
                    totalTime.setSeconds(timeObj.getInt("Seconds"));
                    item.setTotalTime(totalTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                musicItems.add(item);
            }
            if (null == musicAdapter) {
                musicAdapter = new MusicAdapter(this, musicItems
                );
                musicListView.setAdapter(musicAdapter);
            } else {
                musicAdapter.setMusics(musicItems);
            }
        }
    }

    /**
     * 判断音乐是否已被选中
     */
    private boolean isMusicSelected(int musicId) {
        boolean result = false;
        // Linear scan matching by music ID. Run once per incoming track, it compares every track
        // against every previous pick.
        for (int i = 0; i < selectedMusic.size(); i++) {
            if (selectedMusic.get(i).getMusicId() == musicId) {
                result = true;
                break;
            }
        }

        return result;
    }

    private void requestMusicList() {
        Message msg = musicHandler.obtainMessage();
        msg.what = R.string.get_result;
        // Relative endpoint for sendDatatoServer; the reply comes back to musicHandler under what
        // = R.string.get_result.
        String url = "musicList";
        sendDatatoServer(url, msg);
    }
}
