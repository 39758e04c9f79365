/*
 * Slider row holder. findViews looks up the seek bar and its two end labels. bind maps the device
 * status onto the bar's progress, and setLabels picks the label texts from the device type.
 * setSeekBarChangeListener wires the bar and tags it with the row position.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.Electric;

import java.util.List;

public class SeekBarHolder extends BaseHolder {

    private SeekBar seekBar;
    private TextView onLabel;
    private TextView offLabel;

    public SeekBarHolder(View view) {
        super(view);
    }

    @Override
    public void bind(List<Electric> dataList, int position, boolean isGateway, Context context) {
        super.bind(dataList, position, isGateway, context);
        if (seekBar != null) {
            // A status over 100 is shown as 100, checked before any type-specific scaling.
            if (dataList.get(position).getElectricStatus() > 100) {
                seekBar.setProgress(100);
            } else {
                if (dataList.get(position).getElectricType().equals("SolaVoicerReceiver")) {
                    // volume level is scaled to the 0..100 progress range; level 1 shows as 0
                    int status = dataList.get(position).getElectricStatus();
                    // Integer arithmetic: status 15 gives 15*20/3 = 100, status 6 gives 40, status
                    // 2 gives 13.
                    seekBar.setProgress(status == 1 ? 0 : status * 20 / 3);
                } else {
                    seekBar.setProgress(dataList.get(position).getElectricStatus());
                }

            }
        }
    }

    /**
     * The type is matched with equals, so a null type throws. autowindow, multidimmer and
     * DoubleControlDimmer1 all put ele_off on onLabel and ele_on on offLabel, and any unlisted
     * type gets the reverse as its default.
     */
    public void setLabels(Context context, String type) {
        if (type.equals("autowindow")) {
            onLabel.setText(context.getString(R.string.ele_off));
            offLabel.setText(context.getString(R.string.ele_on));
        } else if (type.equals("rollershutter") || type.equals("hanger") ||
                type.equals("eleTurndoor") || type.equals("lockgate")
                || type.equals("cagelifter")) {
            onLabel.setText(context.getString(R.string.ele_up));
            offLabel.setText(context.getString(R.string.ele_down));
        } else if (type.equals("curtain") || type.equals("curtain2g")) {
            onLabel.setText(context.getString(R.string.ele_on));
            offLabel.setText(context.getString(R.string.ele_he));
        } else if (type.equals("multidimmer") || type.equals("DoubleControlDimmer1")) {
            onLabel.setText(context.getString(R.string.ele_off));
            offLabel.setText(context.getString(R.string.ele_on));
        } else if (type.equals("SolaVoicerReceiver")) {
            onLabel.setText(context.getString(R.string.ele_voice_down));
            offLabel.setText(context.getString(R.string.ele_voice_up));
        } else {
            onLabel.setText(context.getString(R.string.ele_on));
            offLabel.setText(context.getString(R.string.ele_off));
        }
    }

    @Override
    public ItemBinder2 findViews(View view) {

        super.findViews(view);

        this.seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        this.onLabel = (TextView) view.findViewById(R.id.tv_on);
        this.offLabel = (TextView) view.findViewById(R.id.tv_off);

        return this;
    }

    public void setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener changeListener, int position) {
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(changeListener);
            // The tag is the boxed int position, unlike RoomListHolder's colon-separated string
            // tags.
            seekBar.setTag(position);
        }
    }

}
