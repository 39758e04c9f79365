/*
 * Builds ListView rows for a list of Electric devices by choosing one of seven row layouts from
 * each device's type string, then wiring the row's controls to listeners supplied by the hosting
 * screen. getView asks layoutForType for a layout, and inflateLayout inflates it and stores a
 * holder of its child views as the view tag. bindHolder then recomputes the same layout id to cast
 * that tag back and call the matching bind method. Each bind method copies name, icon and status
 * into the views and tags every control with the row position, or with a colon-separated
 * "row:child[:sub]" string for grouped and multi-channel devices, so one shared listener can tell
 * which device was touched. setItems and setEditable redraw the list, while the listener setters
 * only affect rows bound afterwards.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.ElectricIntentFactory;
import com.dallatro.smarthomecellphone.electric.BaseHolder;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.model.MultiElectric;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;
import com.dallatro.smarthomecellphone.unit.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 电器列表通用适配器，根据当前位置电器的类型
 * 为每个item设置相应的布局，包含了多个listener接口
 */
public class ElectricAdapter extends BaseAdapter {

    /**
     * Used to inflate every row and group child, to build divider views and to read the label
     * strings shown at the ends of seek bars.
     */
    private Context context;
    /**
     * When true, each bind method except the group binder shows the row's delete container.
     * Otherwise the container is INVISIBLE, so it still takes its space and the row content does
     * not shift when edit mode is toggled.
     */
    private boolean editable = false;
    /**
     * Backing list read by every bind method through items.get(position). It must be non-null
     * because getCount calls size() on it. Because the field is public, outside code can swap it
     * without going through setItems, and the list then only redraws on the next
     * notifyDataSetChanged.
     */
    public List<Electric> items;

    /**
     * 电器列表使用的监听器
     */
    private View.OnClickListener deleteClickListener;
    /**
     * Each of these row listeners receives the touched view and reads the device from the view's
     * tag. That tag is the Integer row position, or the string "position:index" for multi-lamp and
     * dimmer channel icons, so one listener instance serves every row.
     */
    private View.OnClickListener iconClickListener;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private View.OnClickListener multiLampClickListener;
    private View.OnClickListener dimmerClickListener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private View.OnClickListener onButtonListener;
    private View.OnClickListener offButtonListener;
    private View.OnClickListener stopButtonListener;

    /**
     * 电器组合相关的监听器
     */
    private View.OnClickListener panelLampClickListener;

    /**
     * 房间列表中使用的监听器
     */
    private View.OnClickListener roomItemClickListener;
    /**
     * The room listeners, together with roomItemClickListener, are attached only to child rows
     * inside SLLTC groups, and their tags are "groupPosition:childIndex" strings.
     */
    private SeekBar.OnSeekBarChangeListener roomSeekBarListener;
    private View.OnClickListener roomOnClickListener;
    private View.OnClickListener roomOffClickListener;
    private View.OnClickListener roomStopClickListener;

    /**
     * Holds the given list as is. Listeners start out null, so controls bound before the setters
     * run get a null click handler.
     */
    public ElectricAdapter(Context context, List<Electric> items, boolean editable) {
        super();
        this.context = context;
        this.items = items;
        this.editable = editable;

    }

    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    /**
     * Redraws all rows so every delete container switches visibility together.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the backing list and redraws. The list reference is stored directly, so later
     * changes to it show up on the next redraw.
     */
    public void setItems(List<Electric> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Like the other listener setters, this only stores the reference and does not call
     * notifyDataSetChanged. Rows already on screen keep the listener they were bound with until
     * they are bound again.
     */
    public void setDeleteClickListener(View.OnClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    public void setIconClickListener(View.OnClickListener iconClickListener) {
        this.iconClickListener = iconClickListener;
    }

    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

    public void setMultiLampClickListener(View.OnClickListener multiLampClickListener) {
        this.multiLampClickListener = multiLampClickListener;
    }

    public void setDimmerClickListener(View.OnClickListener dimmerClickListener) {
        this.dimmerClickListener = dimmerClickListener;
    }

    public void setRoomOnClickListener(View.OnClickListener roomOnClickListener) {
        this.roomOnClickListener = roomOnClickListener;
    }

    public void setRoomOffClickListener(View.OnClickListener roomOffClickListener) {
        this.roomOffClickListener = roomOffClickListener;
    }

    public void setRoomStopClickListener(View.OnClickListener roomStopClickListener) {
        this.roomStopClickListener = roomStopClickListener;
    }

    public void setOnButtonListener(View.OnClickListener onButtonListener) {
        this.onButtonListener = onButtonListener;
    }

    public void setOffButtonListener(View.OnClickListener offButtonListener) {
        this.offButtonListener = offButtonListener;
    }

    public void setPanelLampClickListener(View.OnClickListener listener) {
        this.panelLampClickListener = listener;
    }

    public void setRoomSeekBarListener(SeekBar.OnSeekBarChangeListener roomSeekBarListener) {
        this.roomSeekBarListener = roomSeekBarListener;
    }

    public void setStopButtonListener(View.OnClickListener stopButtonListener) {
        this.stopButtonListener = stopButtonListener;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever items before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item's type must be non-null, because layoutForType calls equals on it.
        String eleType = items.get(position).getElectricType();
        // 获得当前电器对应的布局
        int layout = layoutForType(eleType);
        // A fresh view and holder are inflated on every call rather than reusing convertView. This
        // is what lets bindSlltcHolder add child views to an empty container each time.
        View view = inflateLayout(layout);
        // bindHolder derives the layout id from the same item, so the holder class it casts the
        // tag to is the one inflateLayout stored.
        bindHolder(view, position);
        return view;
    }

    /**
     * 根据电器类型判断应该使用哪一个布局资源
     *
     * @param eleType 电器类型
     * @return 布局资源id
     */
    private int layoutForType(String eleType) {
        System.out.println("eleType:" + eleType);
        // Fallback for any type not matched below: the icon-and-text layout bound by
        // bindBaseHolder.
        int layoutId = R.layout.ele_base;
        // 下面是排除所有类型后，剩下的就是普通的点击启动的电器
        if (eleType.equals("multidimmer2") || eleType.equals("multidimmer3") || eleType.equals("multidimmer4")
                || eleType.equals("multilamp2") || eleType.equals("multilamp3")
                || eleType.equals("multilamp4") || eleType.equals("multilamp")
                || eleType.equals("DoublePanel2") || eleType.equals("DoublePanel3") || eleType.equals("DoublePanel")) {
            // The branches are tested in order and the first match wins. Multi-channel lamps,
            // dimmers and panels share the four-row layout, and how many rows are shown is decided
            // later from the sub-device list in bindMultiHolder.
            layoutId = R.layout.ele_multi;
        } else if (eleType.equals("autodoor") || eleType.equals("faucet") || eleType.equals("doorlock")
                || eleType.equals("alarm") || eleType.equals("window1g") || eleType.equals("smartLock")
                || eleType.equals("smartlock") || eleType.equals("JTB100806")
                || eleType.equals("standardswitchpanel") || eleType.equals("watervalve") || eleType.equals("daikinPPanel")
                || eleType.equals("SLWMZN") || eleType.equals("86TypeSocket") || eleType.equals("FT145k19")
                || eleType.equals("dirtCollector")) {//标准按钮开关
            // equals is case-sensitive, which is why "smartLock" and "smartlock" both appear in
            // this list.
            layoutId = R.layout.ele_onoff;
        } else if (eleType.equals("switchSocket")) {
            // Only this exact type reaches bindSwitchHolder.
            layoutId = R.layout.ele_switch;
        } else if (eleType.equals("multidimmer") || eleType.equals("autowindow")
                || eleType.equals("curtain2g") || eleType.equals("hanger")
                || eleType.equals("lockgate") || eleType.equals("rollershutter") || eleType.equals("eleTurndoor")
                || eleType.equals("strongelemachine")
                || eleType.equals("DoubleControlDimmer1")) {//滑动条
            // "strongelemachine" lands here, while "strongelemachine1" goes to the three-button
            // layout, because equals does not match prefixes.
            layoutId = R.layout.ele_seekbar;
        } else if (eleType.equals("curtain") || "cagelifter".equals(eleType) || eleType.equals("weakelemachine") || eleType.equals("strongelemachine1") || eleType.equals("rollershutterWXC")) {//三个按钮
            layoutId = R.layout.ele_onoffstop;
        } else if (eleType.contains("SLLTC")) {//组合
            // Tested last and with contains, so any type with SLLTC anywhere in it becomes a group
            // row unless an earlier exact match caught it first.
            layoutId = R.layout.ele_slltc;
        }
        return layoutId;
    }


    /**
     * 为holder绑定数据
     */
    private void bindHolder(View view, int position) {
        // This dispatch must use the same mapping as getView. A new layout needs a case here, a
        // holder case in inflateLayout and a bind method; without the case here, the row keeps its
        // XML defaults.
        String eleType = items.get(position).getElectricType();
        int layoutId = layoutForType(eleType);
        switch (layoutId) {
            case R.layout.ele_slltc: {
                bindSlltcHolder((SimpleHolder) view.getTag(), position);
                break;
            }
            case R.layout.ele_base: { // 带删除图标的图文布局基本单元
                bindBaseHolder((IconTextHolder) view.getTag(), position);
                break;
            }
            case R.layout.ele_onoffstop: {
                bindOnOffStopHolder((TripleButtonHolder) view.getTag(), position);
                break;
            }
            case R.layout.ele_seekbar: {
                bindSeekBarHolder((SeekBarHolder) view.getTag(), position);
                break;
            }
            case R.layout.ele_onoff: {
                bindOnOffHolder((DualButtonHolder) view.getTag(), position);
                break;
            }
            case R.layout.ele_multi: {
                bindMultiHolder((ListHolder) view.getTag(), position);
                break;
            }
            case R.layout.ele_switch: {
                //插座布局
                bindSwitchHolder((SwitchItemHolder) view.getTag(), position);
                break;
            }
        }
    }


    /**
     * 加载电器列表中需要的布局
     *
     * @param layout 布局资源id
     * @return 响应布局根布局对应的view
     */
    private View inflateLayout(int layout) {
        // Inflated without a parent. Each case below builds the holder class that bindHolder will
        // cast the tag to, so the two switches must stay in step.
        View view = LayoutInflater.from(context).inflate(layout, null);

        switch (layout) {
            case R.layout.ele_base: {
                IconTextHolder holder = new IconTextHolder();
                holder.icon = (ImageView) view.findViewById(R.id.img1);
                holder.title = (TextView) view.findViewById(R.id.info1);
                holder.container = (LinearLayout) view.findViewById(R.id.deleteImg);
                view.setTag(holder);
                break;
            }
            case R.layout.ele_multi: {
                ListHolder holder = new ListHolder();
                holder.title = (TextView) view.findViewById(R.id.LampTopName);
                // The four rows are kept in order in holder.rows, so a row's index equals its
                // sub-device index in bindMultiHolder. This caps the display at four channels.
                LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.linearLayout1);
                LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.linearLayout2);
                LinearLayout layout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
                LinearLayout layout4 = (LinearLayout) view.findViewById(R.id.linearLayout4);
                holder.container = (LinearLayout) view.findViewById(R.id.deleteImg);
                holder.rows = new ArrayList<LinearLayout>();
                holder.rows.add(layout1);
                holder.rows.add(layout2);
                holder.rows.add(layout3);
                holder.rows.add(layout4);
                view.setTag(holder);
                break;
            }
            case R.layout.ele_onoff: {
                DualButtonHolder holder = new DualButtonHolder();
                holder.icon = (ImageView) view.findViewById(R.id.img1);
                holder.name = (TextView) view.findViewById(R.id.info1);
                holder.primaryButton = (Button) view.findViewById(R.id.OnBtn);
                holder.secondaryButton = (Button) view.findViewById(R.id.OffBtn);
                holder.container = (LinearLayout) view.findViewById(R.id.deleteImg);
                view.setTag(holder);
                break;
            }
            case R.layout.ele_onoffstop: {
                TripleButtonHolder holder = new TripleButtonHolder();
                holder.name = (TextView) view.findViewById(R.id.info1);
                holder.icon = (ImageView) view.findViewById(R.id.img1);
                holder.name = (TextView) view.findViewById(R.id.info1);
                holder.firstButton = (Button) view.findViewById(R.id.OnBtn);
                holder.secondButton = (Button) view.findViewById(R.id.OffBtn);
                holder.thirdButton = (Button) view.findViewById(R.id.StopBtn);
                holder.container = (LinearLayout) view.findViewById(R.id.deleteImg);
                view.setTag(holder);
                break;
            }
            case R.layout.ele_seekbar: {
                SeekBarHolder holder = new SeekBarHolder();
                holder.icon = (ImageView) view.findViewById(R.id.img1);
                holder.title = (TextView) view.findViewById(R.id.info1);
                // valueText and unitText are the labels at the two ends of the bar, filled per
                // type in bindSeekBarHolder.
                holder.valueText = (TextView) view.findViewById(R.id.tv_on);
                holder.unitText = (TextView) view.findViewById(R.id.tv_off);
                holder.seekBar = (SeekBar) view.findViewById(R.id.LampBar);
                holder.container = (LinearLayout) view.findViewById(R.id.deleteImg);
                view.setTag(holder);
                break;
            }
            case R.layout.ele_slltc: {//组合
                SimpleHolder holder = new SimpleHolder();
                holder.title = (TextView) view.findViewById(R.id.info1);
                // For groups, the holder keeps the content area, which bindSlltcHolder fills with
                // one inflated child view per grouped device.
                holder.container = (LinearLayout) view.findViewById(R.id.ll_content);
                view.setTag(holder);
                break;
            }
            case R.layout.ele_switch: {
                SwitchItemHolder holder = new SwitchItemHolder();
                holder.icon = (ImageView) view.findViewById(R.id.img1);
                holder.title = (TextView) view.findViewById(R.id.info1);
                holder.switchView = (SwitchButton) view.findViewById(R.id.new_switch);
                holder.container = (LinearLayout) view.findViewById(R.id.deleteImg);
                view.setTag(holder);
                break;
            }
        }

        return view;
    }


    /**
     * 绑定/组合类型
     */
    private void bindSlltcHolder(SimpleHolder holder, int position) {
        holder.title.setText(items.get(position).getElectricName());
        // getSlltcList must be non-null. An empty list leaves the group showing only its title.
        ArrayList<Electric> electricList = items.get(position).getSlltcList();
        for (int i = 0; i < electricList.size(); i++) {
            Electric e = electricList.get(i);
            ArrayList<MultiElectric> multiElectricList = e.getMulitList();
            String eleType = e.getElectricType();
            // Child layouts come from ElectricIntentFactory, not from layoutForType. A returned id
            // that is not one of the cases below is still added to the container but left with its
            // XML defaults.
            int type = ElectricIntentFactory.getLayoutId(eleType);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View view = LayoutInflater.from(context).inflate(type, null);
            view.setLayoutParams(params);
            // Each child is added before its divider, and the last child gets none. For three
            // children, the container holds c0, divider, c1, divider, c2.
            holder.container.addView(view);
            //每一个非最后电器底部加分割线
            if (i < (electricList.size() - 1)) {
                addDivider(context, holder.container);
            }
            switch (type) {
                //带子灯的按钮
                case R.layout.adapter_electric_multilamp: {
                    TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                    tv_name.setText(e.getElectricName());
                    tv_name.setVisibility(View.GONE);
                    // Each multi-lamp child has four fixed slots, and the slot index matches the
                    // sub-device index.
                    int[] iconIds = {R.id.img_panel_lamp_icon1, R.id.img_panel_lamp_icon2, R.id.img_panel_lamp_icon3, R.id.img_panel_lamp_icon4};
                    int[] nameIds = {R.id.tv_panel_lamp_name1, R.id.tv_panel_lamp_name2, R.id.tv_panel_lamp_name3, R.id.tv_panel_lamp_name4};
                    ImageView[] iv_lampIcons = new ImageView[iconIds.length];
                    TextView[] tv_lampNames = new TextView[nameIds.length];
                    for (int index = 0; index < iv_lampIcons.length; index++) {
                        iv_lampIcons[index] = (ImageView) view.findViewById(iconIds[index]);
                        tv_lampNames[index] = (TextView) view.findViewById(nameIds[index]);
                        // multilamp and DoublePanel children are single lamps: slot 0 shows the
                        // child itself with a status of 0 meaning off, and slots 1 to 3 are
                        // hidden.
                        if (eleType.equals("multilamp") || eleType.equals("DoublePanel")) {
                            if (index == 0) {
                                tv_lampNames[0].setText(electricList.get(i).getElectricName());
                                if (electricList.get(i).getElectricStatus() == 0) {
                                    iv_lampIcons[index].setImageResource(R.drawable.bulb_off);
                                } else {
                                    iv_lampIcons[index].setImageResource(R.drawable.bulb_on);
                                }
                                // The tag format "groupPosition:childIndex:slot" lets
                                // panelLampClickListener locate the lamp. For example, a group at
                                // row 2 whose second child is touched gives "2:1:0".
                                iv_lampIcons[0].setTag(position + ":" + i + ":" + "0");
                                iv_lampIcons[0].setOnClickListener(panelLampClickListener);
                            } else {
                                iv_lampIcons[index].setVisibility(View.INVISIBLE);
                                tv_lampNames[index].setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // Slots past the sub-device count are hidden. With two sub-lamps,
                            // slots 0 and 1 are bound, and slots 2 and 3 become INVISIBLE but keep
                            // their space.
                            if (multiElectricList.size() > 0 && index < multiElectricList.size()) {
                                tv_lampNames[index].setText(multiElectricList.get(index).getEleName());
                                if (multiElectricList.get(index).getEleStatus() == 0) {
                                    iv_lampIcons[index].setImageResource(R.drawable.bulb_off);
                                } else {
                                    iv_lampIcons[index].setImageResource(R.drawable.bulb_on);
                                }
                                // For example, row 4, first child, third sub-lamp gives "4:0:2".
                                iv_lampIcons[index].setTag(position + ":" + i + ":" + index);
                                iv_lampIcons[index].setOnClickListener(panelLampClickListener);
                            } else {
                                iv_lampIcons[index].setVisibility(View.INVISIBLE);
                                tv_lampNames[index].setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    break;
                }
                case R.layout.adapter_roomlist_control_base: {
                    new BaseHolder(view);
                    RelativeLayout contentlayout = (RelativeLayout) view.findViewById(R.id.rl_content);
                    ImageView icon = (ImageView) view.findViewById(R.id.icon);
                    TextView title = (TextView) view.findViewById(R.id.name);
                    title.setText(e.getElectricName());
                    int imageResourId = DeviceIconResolver.getImageIcon(e.getElectricImg());
                    icon.setImageResource(imageResourId);
                    // The whole content area is the click target, tagged
                    // "groupPosition:childIndex" for roomItemClickListener.
                    contentlayout.setTag(position + ":" + i);
                    contentlayout.setOnClickListener(roomItemClickListener);

                    break;
                }
                //房间界面控制中ON/OFF样式控制界面
                case R.layout.adapter_roomlist_control_onoff: {
                    TextView title = (TextView) view.findViewById(R.id.name);
                    title.setText(e.getElectricName());
                    ImageView icon = (ImageView) view.findViewById(R.id.icon);
                    icon.setImageResource(DeviceIconResolver.getImageIcon(e.getElectricImg()));
                    TextView tv_onBtn = (TextView) view.findViewById(R.id.tv_btn_on);
                    TextView tv_offBtn = (TextView) view.findViewById(R.id.tv_btn_off);
                    // Both buttons carry the same tag, so the on and off listeners resolve the
                    // same child device and differ only in the action they take.
                    tv_onBtn.setOnClickListener(roomOnClickListener);
                    tv_offBtn.setOnClickListener(roomOffClickListener);
                    tv_onBtn.setTag(position + ":" + i);
                    tv_offBtn.setTag(position + ":" + i);
                    break;
                }
                //房间界面控制中ON/OFF+STOP样式控制界面
                case R.layout.adapter_roomlist_control_onstopoff: {
                    TextView title = (TextView) view.findViewById(R.id.name);
                    title.setText(e.getElectricName());
                    ImageView icon = (ImageView) view.findViewById(R.id.icon);
                    icon.setImageResource(DeviceIconResolver.getImageIcon(e.getElectricImg()));

                    TextView tv_onBtn = (TextView) view.findViewById(R.id.tv_btn_on);
                    TextView tv_offBtn = (TextView) view.findViewById(R.id.tv_btn_off);
                    TextView tv_stopBtn = (TextView) view.findViewById(R.id.tv_btn_stop);
                    // Only rollershutterWXC relabels the on and off buttons to up and down; the
                    // stop button keeps its layout text and all listeners stay the same.
                    if (eleType.equals("rollershutterWXC")) {
                        tv_onBtn.setText(R.string.ele_up);
                        tv_offBtn.setText(R.string.ele_down);
                    }

                    tv_onBtn.setOnClickListener(roomOnClickListener);
                    tv_offBtn.setOnClickListener(roomOffClickListener);
                    tv_stopBtn.setOnClickListener(roomStopClickListener);

                    tv_onBtn.setTag(position + ":" + i);
                    tv_offBtn.setTag(position + ":" + i);
                    tv_stopBtn.setTag(position + ":" + i);
                    break;
                }
                //房间控制界面中的滑动条控制界面
                case R.layout.adapter_roomlist_control_seekbar: {
                    SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
                    ImageView icon = (ImageView) view.findViewById(R.id.icon);
                    TextView name = (TextView) view.findViewById(R.id.name);
                    TextView onDesc = (TextView) view.findViewById(R.id.tv_on);
                    TextView offDesc = (TextView) view.findViewById(R.id.tv_off);

                    name.setText(e.getElectricName());
                    icon.setImageResource(DeviceIconResolver.getImageIcon(e.getElectricImg()));
                    // These are the default end labels. A rollershutter child overrides both with
                    // the up and down strings.
                    onDesc.setText(context.getString(R.string.ele_off));
                    offDesc.setText(context.getString(R.string.ele_on));
                    if (e.getElectricType().equals("rollershutter")) {//特殊处理下卷帘
                        onDesc.setText(context.getString(R.string.ele_up));
                        offDesc.setText(context.getString(R.string.ele_down));
                    }
                    if (seekBar != null) {
                        // Status is clamped to 100 before display. For example, a status of 150
                        // shows as 100, while 40 shows as 40.
                        if (e.getElectricStatus() > 100) {
                            seekBar.setProgress(100);
                        } else {
                            seekBar.setProgress(e.getElectricStatus());
                        }
                    }
                    seekBar.setTag(position + ":" + i);
                    // The listener is attached after setProgress, so setting the initial progress
                    // does not reach roomSeekBarListener on this fresh view.
                    seekBar.setOnSeekBarChangeListener(roomSeekBarListener);
                    break;
                }
            }
        }
    }


    /**
     * Adds a full-width strip 1dp high with 8dp side margins, with the dp values converted to
     * pixels through DensityUtil, as a separator between group children.
     */
    private void addDivider(Context context, LinearLayout container) {
        TextView tv = new TextView(context);
        tv.setBackgroundColor(Color.parseColor("#f1f1f1"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 1));
        int margin = DensityUtil.dpToPx(context, 8);
        params.setMargins(margin, 0, margin, 0);
        tv.setLayoutParams(params);
        container.addView(tv);
    }

    /**
     * 绑定标准开关类型电器
     *
     * @param holder   对应的holder
     * @param position listview中电器的index值
     */
    private void bindOnOffHolder(DualButtonHolder holder, int position) {
        //set the resource
        // 需要根据电器标识获得响应的图标id
        int imageResourId = DeviceIconResolver.getImageIcon(items.get(position).getElectricImg());
        holder.icon.setImageResource(imageResourId);
        // The icon, both buttons and the delete container are all tagged with the Integer row
        // position for the shared listeners.
        holder.icon.setTag(position);

        holder.name.setText(items.get(position).getElectricName());
        holder.primaryButton.setOnClickListener(onButtonListener);
        holder.secondaryButton.setOnClickListener(offButtonListener);
        holder.primaryButton.setTag(position);
        holder.secondaryButton.setTag(position);
        // 门锁类电器隐藏第二个按钮
        if (items.get(position).getElectricType().equals("doorlock") || items.get(position).getElectricType().equals("autudoor")) {
            // GONE removes the button from layout entirely, so it takes no space, unlike
            // INVISIBLE.
            holder.secondaryButton.setVisibility(View.GONE);
        } else {
            holder.secondaryButton.setVisibility(View.VISIBLE);
        }

        // 针对单开关、水阀的特殊处理

        if (items.get(position).getElectricType().equals("standardswitchpanel") || items.get(position).getElectricType().equals("watervalve")) {
            // A status of 0 gives the off button the focused shape and the on button the unfocused
            // one; any other status reverses this. Other types keep the backgrounds from the
            // layout.
            if (items.get(position).getElectricStatus() == 0) {
                holder.primaryButton.setBackgroundResource(R.drawable.onoff_focus_shape_unfocus);
                holder.secondaryButton.setBackgroundResource(R.drawable.onoff_focus_shape);
            } else {
                holder.primaryButton.setBackgroundResource(R.drawable.onoff_focus_shape);
                holder.secondaryButton.setBackgroundResource(R.drawable.onoff_focus_shape_unfocus);
            }
        }
        if (editable) {
            holder.container.setVisibility(View.VISIBLE);
        } else {
            holder.container.setVisibility(View.INVISIBLE);
        }
        holder.container.setOnClickListener(deleteClickListener);
        holder.container.setTag(position);

    }


    /**
     * 针对带有ON/OFF/STOP三个按钮的电器类型。
     *
     * @param holder   对应的视图holder
     * @param position listview中电器的index值
     */
    private void bindOnOffStopHolder(TripleButtonHolder holder, int position) {
        holder.icon.setImageResource(DeviceIconResolver.getImageIcon(items.get(position).getElectricImg()));
        holder.icon.setTag(position);
        holder.name.setText(items.get(position).getElectricName());
        holder.firstButton.setOnClickListener(onButtonListener);
        holder.secondButton.setOnClickListener(offButtonListener);
        holder.thirdButton.setOnClickListener(stopButtonListener);

        // All three buttons carry the same position tag, so the listeners are told apart by which
        // button fired, not by the tag.
        holder.firstButton.setTag(position);
        holder.secondButton.setTag(position);
        holder.thirdButton.setTag(position);

        // 对于卷帘门特殊处理，按钮标识改为上升，下将。
        if (items.get(position).getElectricType().equals("rollershutterWXC")) {
            // Only the text changes; the same on and off listeners still fire.
            holder.firstButton.setText(R.string.ele_up);
            holder.secondButton.setText(R.string.ele_down);
        }

        if (items.get(position).getElectricType().equals("doorlock") || items.get(position).getElectricType().equals("autudoor")) {
            holder.secondButton.setVisibility(View.GONE);
        } else {
            holder.secondButton.setVisibility(View.VISIBLE);
        }
        if (editable) {
            holder.container.setVisibility(View.VISIBLE);
        } else {
            holder.container.setVisibility(View.INVISIBLE);
        }
        holder.container.setOnClickListener(deleteClickListener);
        holder.container.setTag(position);

    }


    /**
     * 针对插座类型的电器绑定数据
     *
     * @param holder   对应的视图holder
     * @param position listview中电器的index值
     */
    private void bindSwitchHolder(SwitchItemHolder holder, int position) {
        // 只有switchSocket类型才使用on/off图标
        if (items.get(position).getElectricType().equals("switchSocket")) {
            // The image key is prefixed before lookup. For example, image key "socket" with status
            // 1 looks up "on_socket", and with status 0 looks up "off_socket".
            if (items.get(position).getElectricStatus() > 0) {
                holder.icon.setImageResource(DeviceIconResolver.getImageIcon("on_" + items.get(position).getElectricImg()));
            } else {
                holder.icon.setImageResource(DeviceIconResolver.getImageIcon("off_" + items.get(position).getElectricImg()));
            }

        } else {
            holder.icon.setImageResource(DeviceIconResolver.getImageIcon(items.get(position).getElectricImg()));
        }
        holder.icon.setTag(position);
        holder.title.setText(items.get(position).getElectricName());
        // 选中状态
        holder.switchView.setChecked(items.get(position).getElectricStatus() > 0);
        // The checked state is set before the listener is attached, so binding does not report a
        // change to checkedChangeListener.
        holder.switchView.setOnCheckedChangeListener(checkedChangeListener);
        holder.switchView.setTag(position);

        if (editable) {
            holder.container.setVisibility(View.VISIBLE);
        } else {
            holder.container.setVisibility(View.INVISIBLE);
        }
        holder.container.setOnClickListener(deleteClickListener);
        holder.container.setTag(position);
    }


    /**
     * 针对带有滑动条的电器绑定数据
     *
     * @param holder   对应的视图holder
     * @param position listview中电器的index值
     */
    private void bindSeekBarHolder(SeekBarHolder holder, int position) {
        // The end labels depend on type: dimmers and autowindow read off then on, shutters and
        // lifts read up then down, curtain2g uses the on and ele_he strings, and any other type
        // reads on then off.
        String eleType = items.get(position).getElectricType();

        // 根据电器类型设置滑动条两端的文字信息
        if (eleType.equals("autowindow") || eleType.equals("multidimmer")||eleType.equals("DoubleControlDimmer1")) {
            holder.valueText.setText(context.getString(R.string.ele_off));
            holder.unitText.setText(context.getString(R.string.ele_on));
        } else if (eleType.equals("rollershutter") || eleType.equals("hanger") || eleType.equals("eleTurndoor")
                || eleType.equals("lockgate") || eleType.equals("cagelifter")) {// 卷帘门等特殊电器
            holder.valueText.setText(context.getString(R.string.ele_up));
            holder.unitText.setText(context.getString(R.string.ele_down));

        }
        else if(eleType.equals("curtain2g")) {
            holder.valueText.setText(context.getString(R.string.ele_on));
            holder.unitText.setText(context.getString(R.string.ele_he));
        }else {// 针对其余的电器使用on/off
            holder.valueText.setText(context.getString(R.string.ele_on));
            holder.unitText.setText(context.getString(R.string.ele_off));
        }

        holder.icon.setImageResource(DeviceIconResolver.getImageIcon(items.get(position).getElectricImg()));
        holder.icon.setTag(position);
        holder.title.setText(items.get(position).getElectricName());
        holder.seekBar.setTag(position);
        //设置进度
        int progress = items.get(position).getElectricStatus();
        // Progress is set before the listener is attached, so binding does not notify
        // seekBarListener.
        holder.seekBar.setProgress(progress);
        //设置滑动监听器
        holder.seekBar.setOnSeekBarChangeListener(seekBarListener);
        if (editable) {
            holder.container.setVisibility(View.VISIBLE);
        } else {
            holder.container.setVisibility(View.INVISIBLE);
        }
        holder.container.setOnClickListener(deleteClickListener);
        holder.container.setTag(position);
    }


    /**
     * 布局头部部分绑定资源
     *
     * @param holder   对应的视图holder
     * @param position listview中电器的index值
     */
    private void bindBaseHolder(IconTextHolder holder, int position) {
        // Only this layout wires the icon to iconClickListener, using the row position as the
        // icon's tag.
        Electric electric = items.get(position);
        holder.icon.setImageResource(DeviceIconResolver.getImageIcon(electric.getElectricImg()));
        holder.icon.setTag(position);
        // 设置图标的点击监听器
        holder.icon.setOnClickListener(iconClickListener);
        holder.title.setText(electric.getElectricName());
        // 如果允许编辑，则显示删除图景。
        if (editable) {
            holder.container.setVisibility(View.VISIBLE);
        } else {
            holder.container.setVisibility(View.INVISIBLE);
        }
        holder.container.setOnClickListener(deleteClickListener);
        holder.container.setTag(position);
    }

    /**
     * 多个按钮的开关控制界面绑定数据。
     * 不同种类的按钮用法类似，只是按钮数目特色这里集中使用
     *
     * @param holder   对应的视图holder
     * @param position 电器在列表中的index
     */
    private void bindMultiHolder(ListHolder holder, int position) {

        // The delete container is set up before the type branch, so single-lamp and multi-channel
        // rows both get it.
        if (editable) {
            holder.container.setVisibility(View.VISIBLE);
        } else {
            holder.container.setVisibility(View.INVISIBLE);
        }

        holder.container.setOnClickListener(deleteClickListener);
        holder.container.setTag(position);
        Electric e = items.get(position);
        String eleType = e.getElectricType();

        // multilamp and DoublePanel are single lamps: only row 0 is bound, a status above 0 shows
        // bulb_on, and the title view is left as inflated.
        if (eleType.equals("multilamp") || eleType.equals("DoublePanel")) {
            LinearLayout layout = holder.rows.get(0);
            layout.setVisibility(View.VISIBLE);
            // 默认配置
            ImageView icon = (ImageView) layout.findViewById(R.id.img1);
            TextView name = (TextView) layout.findViewById(R.id.info1);
            name.setText(e.getElectricName());

            if (e.getElectricStatus() > 0) {
                icon.setImageResource(R.drawable.bulb_on);
            } else {
                icon.setImageResource(R.drawable.bulb_off);
            }
            icon.setOnClickListener(multiLampClickListener);
            // The tag "position:0" has the same "position:index" shape as the multi-channel
            // branch, so multiLampClickListener can parse both the same way.
            icon.setTag(position + ":0");
        } else {
            holder.title.setText(e.getElectricName());
            // 逐行判定是否需要显示
            for (int index = 0; index < holder.rows.size(); index++) {
                LinearLayout layout = holder.rows.get(index);
                // 只显示有对应子电器的行
                if (index < items.get(position).getMulitList().size()) {
                    layout.setVisibility(View.VISIBLE);
                    ImageView icon = (ImageView) layout.findViewById(R.id.img1);
                    icon.setTag(position + ":" + index);
                    TextView name;
                    // Each row has its own name id, info1 to info4, so the lookup depends on the
                    // row index. With four rows the default case is not reached.
                    switch (index) {
                        case 0:
                            name = (TextView) layout.findViewById(R.id.info1);
                            break;
                        case 1:
                            name = (TextView) layout.findViewById(R.id.info2);
                            break;
                        case 2:
                            name = (TextView) layout.findViewById(R.id.info3);
                            break;
                        case 3:
                            name = (TextView) layout.findViewById(R.id.info4);
                            break;
                        default:
                            name = null;
                            break;
                    }
                    if (name != null) {
                        name.setText(e.getMulitList().get(index).getEleName());
                    }
                    // 多路调光器图标使用的是特色图标（dimmer）
                    if (eleType.equals("multidimmer2") || eleType.equals("multidimmer3") || eleType.equals("multidimmer4")) {
                        icon.setImageResource(R.drawable.dimmer);
                        icon.setOnClickListener(dimmerClickListener);
                    } else {
                        if (e.getMulitList().get(index).getEleStatus() > 0) {
                            icon.setImageResource(R.drawable.bulb_on);
                        } else {
                            icon.setImageResource(R.drawable.bulb_off);
                        }
                        icon.setOnClickListener(multiLampClickListener);
                    }
                } else {
                    // INVISIBLE rather than GONE, so an unused row keeps its space.
                    layout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

}
