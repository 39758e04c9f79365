/*
 * Lets the user choose music for a scene, together with a volume and a repeat count. onCreate
 * reads the starting values from the intent, builds the views, copies the current picks from the
 * static AddSceneActivity.musicItems, and then asks the server for the music list. The response
 * handler turns each entry into a CheckableItem, prechecked when its id was already picked.
 * Confirming checks that the repeat count is between 1 and 999, writes the checked items back into
 * AddSceneActivity.musicItems and sets result code 3 with "repeat" and "voice" extras.
 */
package com.dallatro.smarthomecellphone.scenechildactivity;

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
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.CheckableItem;
import com.dallatro.smarthomecellphone.model.TimeOfDay;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseSceneAssMusicActivity extends BaseActivity {
	private ListView musicListView;
	private MusicAdapter musicAdapter;

	private EditText repeatEditText;
	private SeekBar volumeSeekBar;

	/**
	 * Picks at screen start, used only to precheck server entries by music id.
	 */
	private ArrayList<CheckableItem> selectedMusic = new ArrayList<>();
	/**
	 * Null until the first server reply; saveSelection does nothing while it is null or empty.
	 */
	private List<CheckableItem> musicItems;

	private int repeatCount = 1;
	private int voiceVolume = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this,R.layout.scene_ass_music_activity);
		// Must run before findView, which copies voiceVolume and repeatCount into the seek bar and
		// text field.
		readIntentExtras();
		initTopBar();
		findView();
		initValue();
		// Runs last so selectedMusic is already filled when the reply reaches isSelected.
		requestMusicList();
	}

	@Override
	public void initValue() {
		super.initValue();

		selectedMusic.clear();
		// Copied into a separate list because saveSelection clears AddSceneActivity.musicItems;
		// the old picks stay here.
		selectedMusic.addAll(AddSceneActivity.musicItems);
	}

	private void readIntentExtras(){
		Intent intent = getIntent();
		if (intent != null) {
			voiceVolume = intent.getIntExtra("voice",50);
			repeatCount = intent.getIntExtra("repeat", 1);
		}

	}

	@Override
	public void findView() {
		super.findView();
		musicListView = (ListView) findViewById(R.id.music_lv);
		volumeSeekBar = (SeekBar) findViewById(R.id.volume_seekbar);
		repeatEditText =  (EditText) findViewById(R.id.number_etxt);
		volumeSeekBar.setProgress(voiceVolume);
		repeatEditText.setText(""+repeatCount);
		// Puts the cursor after the digits, e.g. repeatCount 12 gives position 2.
		repeatEditText.setSelection(String.valueOf(repeatCount).length());

		final TextView valueText = (TextView)findViewById(R.id.seekvar_value_tv);
		valueText.setText(""+voiceVolume);
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The label updates only when the drag ends, because onProgressChanged is empty.
				valueText.setText(""+seekBar.getProgress());
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
			}
		});
	}

	public void saveSelection() {
		if(musicItems==null || musicItems.size()==0)
			return;
		// Rebuilt from the checked items in server order, so unchecked earlier picks are dropped.
		AddSceneActivity.musicItems.clear();
		for (int i=0; i< musicItems.size();i++) {
			if(musicItems.get(i).isChecked()){
				AddSceneActivity.musicItems.add(musicItems.get(i));
			}
		}
		Intent intent = new Intent();
		int nr;
		// Text that cannot be parsed falls back to 1; on the confirm path it was already checked
		// to be between 1 and 999.
		try {
			nr = Integer.parseInt(repeatEditText.getText().toString());
		}catch (Exception e){
			nr=1;
		}

		// When no music is checked, the defaults 1 and 50 are returned whatever the controls show.
		if(AddSceneActivity.musicItems.size() == 0){
			intent.putExtra("repeat", 1);
			intent.putExtra("voice", 50);
		}else {
			intent.putExtra("repeat", nr);
			intent.putExtra("voice", volumeSeekBar.getProgress());
		}
		// Code 3 is the value the caller must match when reading this result.
		setResult(3, intent);
	}

	public View.OnClickListener createConfirmListener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int nr ;
				try {
					nr = Integer.parseInt(repeatEditText.getText().toString());
				}catch (Exception e){
					// Empty, non-numeric or out-of-int text becomes 0 and fails the range check;
					// e.g. "0" or "1000" shows the toast and the screen stays open.
					nr=0;
				}

				if(0<nr && nr<=999){
					saveSelection();
					finish();
				}else{
					ToastUtil.showShortResource(ChooseSceneAssMusicActivity.this, R.string.MUSIC_PLAY_COUNT_VALUE);
				}

			}
		};
	}


	public void initTopBar(){
		ActionBar actionBar = new ActionBar(this);
		actionBar.setTitle(getString(R.string.scene_ass_music));
		actionBar.setSaveListener(createConfirmListener());
	}

	/*************************************************************************************************
	 ****************************************获取服务器音乐列表****************************************
	 ************************************************************************************************/
	private Handler resultHandler = new JsonResponseHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Matches the what code set in requestMusicList; status, json and this.msg are
				// read after super.handleMessage has run.
				case R.string.get_result:
					loadingDialog.dismissDialog();
					if (status == 1) {
						// If "data.data" is missing, array stays null and showMusicList leaves the
						// list as it was.
						JSONArray array = null;
						try {
							array = json.getJSONObject("data").getJSONArray("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						showMusicList(array);
					} else {
						ToastUtil.showLong(ChooseSceneAssMusicActivity.this, this.msg);
					}
					break;
			}
		}
	};

	private void showMusicList(JSONArray array) {
		if (array != null) {
			if(musicItems==null){
				musicItems = new ArrayList<CheckableItem>();
			}
			musicItems.clear();
			for (int i = 0; i < array.length(); i++) {
				CheckableItem item = new CheckableItem();
				// A missing field aborts the rest of that entry but the item is still added; e.g.
				// no "Artist" leaves name, size and time unset.
				try {
					JSONObject json = array.getJSONObject(i);
					int musicId = json.getInt("ID");
					if (isSelected(musicId)) {
						item.setChecked(true);
					} else {
						item.setChecked(false);
					}
					item.setMusicId(musicId);
					item.setFileName(json.getString("FileName"));
					item.setArtist(json.getString("Artist"));
					item.setName(json.getString("Name"));

					JSONObject sizeJson = json.getJSONObject("FileSize");
					item.setFileSize(sizeJson.getString("SizeStr"));
					// devId is optional; an absent or JSON null value leaves it unset.
					if(!json.isNull("devId"))
						item.setDevId(json.getString("devId"));
					TimeOfDay tod = new TimeOfDay();
					JSONObject totalTime = json.getJSONObject("TotalTime");
					tod.setTotalSeconds(totalTime.getInt("TotalSeconds"));
					tod.setMinutes(totalTime.getInt("Minutes"));
					tod.setSeconds(totalTime.getInt("Seconds"));
					item.setTotalTime(tod);			
				} catch (JSONException e) {
					e.printStackTrace();
				}
				musicItems.add(item);
			}
			// The first reply creates the adapter; later replies pass the same list to setMusics.
			if (musicAdapter == null) {
				musicAdapter = new MusicAdapter(this, musicItems);
				musicListView.setAdapter(musicAdapter);
			} else {
				musicAdapter.setMusics(musicItems);
			}
		}
	}

	/**
	 * Linear scan that stops at the first item with the same music id.
	 */
	private boolean isSelected(int musicId){
		boolean bSelected = false;
		for(int i=0; i<selectedMusic.size(); i++){
			if(selectedMusic.get(i).getMusicId() == musicId){
				bSelected = true;
				break;
			}
		}
		return bSelected;
	}

	private void requestMusicList() {
		// obtainMessage binds the message to resultHandler, so the server reply is delivered
		// there.
		Message message = resultHandler.obtainMessage();
		message.what = R.string.get_result;
		sendDatatoServer("musicList", message);
	}
}
