/*
 * Screen for a roller shutter whose position is set in percent with a seek bar, with stop and
 * reverse buttons. The starting position comes from the Status field of electricData. Dragging
 * updates the percentage label live and sends setPosition when the finger lifts. Pushed updates in
 * onDataLoaded move the bar and label only when their nid matches this node.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卷帘
 */
public class RollerShutter extends BaseEleActivity {
	private SeekBar seekBar;
	/**
	 * Local flag for the reverse direction; starts false and flips after each reversal command is
	 * sent.
	 */
	private boolean reversed;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this,R.layout.view_rollershutter);
		findView();
		new HeaderBar(this,R.id.tv_room_name,R.id.tv_ele_name).setTexts(backLabel, electricName);
		initValue();
	}

	@Override
	public void findView() {
		seekBar=(SeekBar)findViewById(R.id.seekBar);
		titleText=(TextView)findViewById(R.id.topbar);
		findViewById(R.id.btn_stop).setOnClickListener(createStopListener());
		findViewById(R.id.btnReversal).setOnClickListener(createReversalListener());
	}

	@Override
	public void initValue() {
		// If Status is missing or unreadable, the bar starts at 0 and controlValue keeps its
		// previous value.
		int status=0;
		try {
			status=electricData.getInt("Status");
			titleText.setText(status+"%");
			controlValue=status;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		seekBar.setProgress(status);
		// Attached after setProgress, so the starting value does not pass through
		// onProgressChanged.
		seekBar.setOnSeekBarChangeListener(createSeekListener());
	}

	private android.widget.SeekBar.OnSeekBarChangeListener createSeekListener() {
		return new android.widget.SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Only the final position on release is sent, not each step of the drag.
				sendCommand("setPosition?nid="+nodeId+"&value="+seekBar.getProgress()+"&devId="+devId+"\r\n");
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stores the position before the drag starts in the base class's controlValue.
				controlValue=RollerShutter.this.seekBar.getProgress();
			}

			@Override
			public void onProgressChanged(final SeekBar seekBar, int progress,
					boolean fromUser) {
				final int value=seekBar.getProgress();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						titleText.setText(value+"%");
					}
				});
			}
		};
	}

	protected View.OnClickListener createStopListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				sendCommand("setStopRun?nid="+nodeId+"&devId="+devId);
			}
		};
	}

	protected View.OnClickListener createReversalListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The first press sends value 1 and the next value 0, alternating; the state lives
				// only here and is not read back from the device.
				if (reversed) {
					sendCommandWithWhat("setReversal?nid="+nodeId+"&value=0&devId="+devId+"\r\n",10001);
					reversed=false;
				}else {
					sendCommandWithWhat("setReversal?nid="+nodeId+"&value=1&devId="+devId+"\r\n",10001);
					reversed=true;
				}
			}
		};
	}

	@Override
	protected void onDataLoaded(JSONObject jsonObject) throws JSONException {
		Log.i("卷帘:", jsonObject.toString());
		int nid=0,value=0;
		try {
			nid=jsonObject.getInt("nid");
			value=jsonObject.getInt("value");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Updates for other nodes are ignored; if nid cannot be read it stays 0.
		if (nodeId==nid) {
			titleText.setText(value+"%");
			seekBar.setProgress(value);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
