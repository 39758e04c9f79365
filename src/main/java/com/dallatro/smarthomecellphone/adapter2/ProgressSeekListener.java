/*
 * Sends a position, lightness or volume command when the user releases a seekbar tagged with an
 * Electric, choosing the command by type.
 */
package com.dallatro.smarthomecellphone.adapter2;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

import com.dallatro.smarthomecellphone.model.Electric;

/**
 * SeekBar Listener for Electrics
 * 
 *
 */
public class ProgressSeekListener extends ElectricCommandHandler implements SeekBar.OnSeekBarChangeListener{
	private int startProgress;

	public ProgressSeekListener(Context context, BaseAdapter adapter) {
		super(context,adapter);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Remembered as the rollback value passed to sendPortCommand if the command fails.
		startProgress = seekBar.getProgress();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar.getTag() != null && seekBar.getTag() instanceof Electric) {
			Electric e = (Electric) seekBar.getTag();
			String type = e.getElectricType();
			int pro = seekBar.getProgress();
			String cmd = "";
			if (type.equals("curtain")) {
				// Curtain position tops out at 99, so 100 is sent and stored as 99.
				pro = (pro > 99) ? 99 : pro;
				cmd = "curtainPos?" + "nid=" + e.getElectricNodeId() + "&val=" + pro + "&g=1&devId=" + e.getDeviceId();
			} else if (type.equals("multidimmer")) {
				cmd = "setLightness?" + "nid=" + e.getElectricNodeId() + "&value=" + pro + "&devId=" + e.getDeviceId();
			} else if (type.equals("SolaVoicerReceiver")) {
				// Scales progress by 0.15 with truncation and a floor of 1: 100 gives 15, while 5
				// gives 0.75, which is cut to 0 and then raised to 1.
				int volume = (int) (pro * 0.15);
				volume = (volume == 0) ? 1 : volume;
				cmd = "setSoundVolume?nid=" + e.getElectricNodeId() + "&sv=" + volume+"&devId="+e.getDeviceId();
			} else if (type.equals("DoubleControlDimmer1")) {
				cmd = "SetDCD?" + "nid=" + e.getElectricNodeId() + "&value=" + pro+"&devId="+e.getDeviceId();
			}else {
				cmd = "setPosition?" + "nid=" + e.getElectricNodeId() + "&value="+ pro +"&devId=" + e.getDeviceId();
			}
			// Stored before sending so the list shows the new value at once.
			e.setElectricStatus(pro);
			sendPortCommand(e, startProgress, cmd);
		}
	}

}
