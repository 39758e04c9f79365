/*
 * Row holder for a composite device whose sub-devices are listed in one card. bind acts only for
 * the SLLTC-201F, -301F and -401F types: it writes the card name, then inflates one control layout
 * per entry of getSlltcList into the ll_content container, with dividers between them.
 * ElectricIntentFactory.getLayoutId picks each layout from the sub-device type, and each control
 * is wired to one of the listener fields with tags that encode the row and sub-device index. The
 * setters only store listeners, so they must be called before bind for the controls to receive
 * them.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.model.MultiElectric;
import com.dallatro.smarthomecellphone.unit.AppConstants;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;
import com.dallatro.smarthomecellphone.util.ElectricIntentFactory;

import java.util.ArrayList;
import java.util.List;

public class RoomListHolder extends BaseHolder {
    private TextView nameView;
    private LinearLayout contentLayout;

    /**
     * data and position hold the last bind's arguments; subList is the current card's sub-device
     * list.
     */
    private List<Electric> data;
    private int position;
    private ArrayList<Electric> subList;

    /**
     * These fields are read during bind and attached to the freshly inflated controls; each setter
     * below only replaces the field.
     */
    private View.OnClickListener lampClickListener;
    private SeekBar.OnSeekBarChangeListener seekBarListener;

    private View.OnClickListener rowClickListener;
    private View.OnClickListener btnOnClickListener;
    private View.OnClickListener btnOffClickListener;
    private View.OnClickListener btnStopClickListener;
    private View.OnClickListener rootClickListener;

    @Override
    public void bind(List<Electric> dataList, int position, boolean isGateway, Context context) {
        super.bind(dataList, position, isGateway, context);
        this.data = dataList;
        this.position = position;
        if (data == null) {
            return;
        }

        // Any other type leaves the card's name and content untouched after super.bind.
        if (data.get(position).getElectricType().equals("SLLTC-201F") ||
                data.get(position).getElectricType().equals("SLLTC-301F") ||
                data.get(position).getElectricType().equals("SLLTC-401F")) {
            if (isGateway && 1 == data.get(position).getElectricIsFailed()) {
                nameView.setText(AppConstants.appendFailedText(data.get(position).getElectricName(), context));
            } else {
                nameView.setText(data.get(position).getElectricName());
            }
            // An empty sub-device list adds no views and no dividers.
            subList = data.get(position).getSlltcList();
            for (int i = 0; i < subList.size(); i++) {

                // mulitList is read for every sub-device but used only by the lamp-panel case.
                Electric subElectric = subList.get(i);
                ArrayList<MultiElectric> mulitList = subElectric.getMulitList();
                String type = subElectric.getElectricType();

                // The layout id both picks what to inflate and selects the switch case below; an
                // id with no case is inflated but left unwired.
                int layoutId = ElectricIntentFactory.getLayoutId(type);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Inflating with no parent drops the root's XML layout params, so wrap-content
                // params are set explicitly before adding.
                View view = LayoutInflater.from(context).inflate(layoutId, null);
                view.setLayoutParams(params);
                contentLayout.addView(view);

                // Dividers go only between entries: three sub-devices give two dividers, one gives
                // none.
                if (i < subList.size() - 1) {
                    addDivider(context);
                }

                // tags use the format "position:subIndex" (plus ":lampIndex" for lamp icons)
                switch (layoutId) {

                    // Slider entries get a name, an icon from DeviceIconResolver, end labels and a
                    // progress value.
                    case R.layout.adapter_roomlist_control_seekbar:
                        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
                        ImageView seekIcon = (ImageView) view.findViewById(R.id.icon);
                        TextView seekName = (TextView) view.findViewById(R.id.name);
                        TextView seekOn = (TextView) view.findViewById(R.id.tv_on);
                        TextView seekOff = (TextView) view.findViewById(R.id.tv_off);

                        seekName.setText(subElectric.getElectricName());
                        seekIcon.setImageResource(DeviceIconResolver.getImageIcon(subElectric.getElectricImg()));

                        // The tv_on view gets the ele_off string and tv_off gets ele_on;
                        // rollershutter overrides both with up/down.
                        seekOn.setText(context.getString(R.string.ele_off));
                        seekOff.setText(context.getString(R.string.ele_on));
                        if (type.equals("rollershutter")) {
                            seekOn.setText(context.getString(R.string.ele_up));
                            seekOff.setText(context.getString(R.string.ele_down));
                        }

                        if (seekBar != null) {
                            // A status above 100 is shown as 100; for example, row 2, sub-device 0
                            // with status 150 gets progress 100 and tag "2:0".
                            if (subElectric.getElectricStatus() > 100) {
                                seekBar.setProgress(100);
                            } else {
                                seekBar.setProgress(subElectric.getElectricStatus());
                            }
                        }

                        seekBar.setTag(position + ":" + i);
                        seekBar.setOnSeekBarChangeListener(seekBarListener);

                        break;
                    // On/off entries: both buttons and the entry's root view carry the same tag,
                    // so the button listeners and rootClickListener all see one position:subIndex
                    // string.
                    case R.layout.adapter_roomlist_control_onoff:

                        TextView tvName = (TextView) view.findViewById(R.id.name);
                        ImageView ivIcon = (ImageView) view.findViewById(R.id.icon);

                        tvName.setText(subElectric.getElectricName());
                        ivIcon.setImageResource(DeviceIconResolver.getImageIcon(subElectric.getElectricImg()));

                        TextView tvBtnOn = (TextView) view.findViewById(R.id.tv_btn_on);
                        TextView tvBtnOff = (TextView) view.findViewById(R.id.tv_btn_off);
                        tvBtnOn.setOnClickListener(btnOnClickListener);
                        tvBtnOff.setOnClickListener(btnOffClickListener);
                        tvBtnOn.setTag(position + ":" + i);
                        tvBtnOff.setTag(position + ":" + i);
                        view.setTag(position + ":" + i);
                        view.setOnClickListener(rootClickListener);

                        break;
                    // On/stop/off entries get three buttons with a shared tag; only
                    // rollershutterWXC changes the texts to up/down, and the root view is not made
                    // clickable here.
                    case R.layout.adapter_roomlist_control_onstopoff:

                        TextView tvName2 = (TextView) view.findViewById(R.id.name);
                        ImageView ivIcon2 = (ImageView) view.findViewById(R.id.icon);
                        tvName2.setText(subElectric.getElectricName());
                        ivIcon2.setImageResource(DeviceIconResolver.getImageIcon(subElectric.getElectricImg()));
                        TextView tvBtnOn2 = (TextView) view.findViewById(R.id.tv_btn_on);
                        TextView tvBtnOff2 = (TextView) view.findViewById(R.id.tv_btn_off);
                        TextView tvBtnStop2 = (TextView) view.findViewById(R.id.tv_btn_stop);

                        if (type.equals("rollershutterWXC")) {
                            tvBtnOn2.setText(R.string.ele_up);
                            tvBtnOff2.setText(R.string.ele_down);
                        }

                        tvBtnOn2.setOnClickListener(btnOnClickListener);
                        tvBtnOff2.setOnClickListener(btnOffClickListener);
                        tvBtnStop2.setOnClickListener(btnStopClickListener);
                        tvBtnOn2.setTag(position + ":" + i);
                        tvBtnOff2.setTag(position + ":" + i);
                        tvBtnStop2.setTag(position + ":" + i);

                        break;
                    // Plain entries only show a name and icon; taps on the rl_content area go to
                    // rowClickListener, with the tag set on that layout.
                    case R.layout.adapter_roomlist_control_base:

                        new BaseHolder(view);

                        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl_content);
                        ImageView icon = (ImageView) view.findViewById(R.id.icon);
                        TextView name = (TextView) view.findViewById(R.id.name);

                        name.setText(subElectric.getElectricName());
                        icon.setImageResource(DeviceIconResolver.getImageIcon(subElectric.getElectricImg()));
                        rl.setTag(position + ":" + i);
                        rl.setOnClickListener(rowClickListener);

                        break;
                    // Lamp-panel entries use the same four icon and name ids as MultiLampHolder2
                    // but are filled directly here.
                    case R.layout.adapter_electric_multilamp:

                        TextView tvName3 = (TextView) view.findViewById(R.id.tv_name);

                        tvName3.setText(subElectric.getElectricName());

                        int[] iconIds = {R.id.img_panel_lamp_icon1, R.id.img_panel_lamp_icon2,
                                R.id.img_panel_lamp_icon3, R.id.img_panel_lamp_icon4};
                        int[] nameIds = {R.id.tv_panel_lamp_name1, R.id.tv_panel_lamp_name2, R.id.tv_panel_lamp_name3, R.id.tv_panel_lamp_name4};

                        ImageView[] iconViews = new ImageView[4];
                        TextView[] nameViews = new TextView[4];

                        for (int j = 0; j < iconViews.length; j++) {
                            iconViews[j] = (ImageView) view.findViewById(iconIds[j]);
                            nameViews[j] = (TextView) view.findViewById(nameIds[j]);

                            // single lamps only use the first slot
                            if (type.equals("multilamp") || type.equals("DoublePanel")) {
                                // For row 2, sub-device 1, slot 0 gets the tag "2:1:0" and slots 1
                                // to 3 are hidden.
                                if (j == 0) {
                                    nameViews[0].setText(subList.get(i).getElectricName());

                                    // Any non-zero status shows the bulb lit.
                                    if (subList.get(i).getElectricStatus() == 0) {
                                        iconViews[j].setImageResource(R.drawable.bulb_off);
                                    } else {
                                        iconViews[j].setImageResource(R.drawable.bulb_on);
                                    }
                                    iconViews[0].setTag(position + ":" + i + ":" + 0);
                                    iconViews[0].setOnClickListener(lampClickListener);
                                } else {
                                    iconViews[j].setVisibility(View.INVISIBLE);
                                    nameViews[j].setVisibility(View.INVISIBLE);
                                }
                            } else {
                                // Other lamp types read lamps from getMulitList: with two lamps,
                                // slots 0 and 1 get names, bulbs and tags like "2:1:1", and slots
                                // 2 and 3 are hidden; lamps beyond four are not shown.
                                if (mulitList.size() > 0 && j < mulitList.size()) {
                                    nameViews[j].setText(mulitList.get(j).getEleName());
                                    if (mulitList.get(j).getEleStatus() == 0) {
                                        iconViews[j].setImageResource(R.drawable.bulb_off);
                                    } else {
                                        iconViews[j].setImageResource(R.drawable.bulb_on);
                                    }
                                    iconViews[j].setTag(position + ":" + i + ":" + j);
                                    iconViews[j].setOnClickListener(lampClickListener);

                                } else {
                                    iconViews[j].setVisibility(View.INVISIBLE);
                                    nameViews[j].setVisibility(View.INVISIBLE);
                                }
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Appends to contentLayout a full-width strip 1 dp high with 8 dp side margins, sizes
     * converted through DensityUtil.dpToPx, after the entry just added.
     */
    private void addDivider(Context context) {
        TextView divider = new TextView(context);
        divider.setBackgroundColor(Color.parseColor("#f1f1f1"));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 1));
        int margin = DensityUtil.dpToPx(context, 8);
        lp.setMargins(margin, 0, margin, 0);
        divider.setLayoutParams(lp);
        contentLayout.addView(divider);

    }

    public RoomListHolder(View view) {
        super(view);
    }

    @Override
    public ItemBinder2 findViews(View view) {

        // nameView and contentLayout must be found here before bind, which dereferences both for
        // the SLLTC types.
        super.findViews(view);

        this.nameView = (TextView) view.findViewById(R.id.name);
        this.contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
        return this;
    }

    /**
     * Receives taps on lamp icons tagged position:subIndex:lampIndex.
     */
    public void setLampClickListener(View.OnClickListener listener) {
        this.lampClickListener = listener;
    }

    /**
     * Attached to every slider entry at bind time.
     */
    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
        this.seekBarListener = listener;
    }

    /**
     * Attached to the rl_content area of plain entries.
     */
    public void setRowClickListener(View.OnClickListener listener) {
        this.rowClickListener = listener;
    }

    /**
     * Shared by the on buttons of on/off and on/stop/off entries; the off listener below is shared
     * the same way.
     */
    public void setBtnOnClickListener(View.OnClickListener listener) {
        this.btnOnClickListener = listener;
    }

    public void setBtnOffClickListener(View.OnClickListener listener) {
        this.btnOffClickListener = listener;
    }

    /**
     * Only on/stop/off entries have a stop button.
     */
    public void setBtnStopClickListener(View.OnClickListener listener) {
        this.btnStopClickListener = listener;
    }

    /**
     * Attached to the root view of on/off entries only.
     */
    public void setRootClickListener(View.OnClickListener listener) {
        this.rootClickListener = listener;
    }
}
