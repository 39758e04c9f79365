/*
 * Feeds the desktop list with rows built from DesktopItem entries. createItemView picks each row's
 * layout and ItemBinder holder from the item's device type, and bindView picks the same layout
 * again so it can cast the tagged holder, attach that layout's listeners and call bind. Listeners
 * for ordinary device controls are built once in the constructor, each given the context and this
 * adapter. The slltc group listeners and the icon click listener arrive through setters, and any
 * not yet set are passed on as null. Every notifyDataSetChanged call rebuilds the static titles
 * list and the static map of group roles, which assignPositionTypes fills from per-category
 * counts.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.util.ElectricIntentFactory;
import com.dallatro.smarthomecellphone.electric.CameraHolder;
import com.dallatro.smarthomecellphone.electric.ElectricHolder;
import com.dallatro.smarthomecellphone.electric.GroupHolder;
import com.dallatro.smarthomecellphone.electric.ItemBinder;
import com.dallatro.smarthomecellphone.electric.MultiDimmerHolder;
import com.dallatro.smarthomecellphone.electric.MultiLampHolder;
import com.dallatro.smarthomecellphone.electric.OnOffHolder;
import com.dallatro.smarthomecellphone.electric.OnOffStopHolder;
import com.dallatro.smarthomecellphone.electric.PowerHolder;
import com.dallatro.smarthomecellphone.electric.RoomHolder;
import com.dallatro.smarthomecellphone.electric.SceneGridHolder;
import com.dallatro.smarthomecellphone.electric.SectionHolder;
import com.dallatro.smarthomecellphone.electric.SingleButtonHolder;
import com.dallatro.smarthomecellphone.electric.StringHolder;
import com.dallatro.smarthomecellphone.electric.SwitchHolder2;
import com.dallatro.smarthomecellphone.adapter2.MultiDimmerOnClickListener;
import com.dallatro.smarthomecellphone.adapter2.MultiLampOnClickListener;
import com.dallatro.smarthomecellphone.adapter2.OffClickListener;
import com.dallatro.smarthomecellphone.adapter2.OpenClickListener;
import com.dallatro.smarthomecellphone.adapter2.PowerClickListener;
import com.dallatro.smarthomecellphone.adapter2.ProgressSeekListener;
import com.dallatro.smarthomecellphone.adapter2.StopClickListener;
import com.dallatro.smarthomecellphone.adapter2.SwitchToggleListener;
import com.dallatro.smarthomecellphone.model.DesktopItem;
import com.dallatro.smarthomecellphone.unit.ScreenUtil;
import com.landalia.widget.HeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DesktopListAdapter extends BaseAdapter {

    /**
     * Public and replaced by setItems; the group roles in viewTypes are recomputed only in
     * notifyDataSetChanged, so editing this list directly leaves them stale until that call.
     */
    public ArrayList<DesktopItem> items;
    private Context context;
    /**
     * A third of the screen width, e.g. a 1080 px wide screen gives 360; integer division drops
     * any remainder.
     */
    private int itemWidth;
    
    /**
     * 分组标题
     */
    public static List<String> titles;
    /** 每个位置对应的类型 */
    public static Map<Integer, Integer> viewTypes;
    /** 分组中的第一个 */
    public static final Integer POSITION_FIRST = 1;
    /** 分组中的最后一个 */
    public static final Integer POSITION_LAST = 2;
    /** 分组中间的 */
    public static final Integer POSITION_MIDDLE = 3;
    /** 分组只有一个 */
    public static final Integer POSITION_SINGLE = 4;
    
    /**
     * Read once from AppPreferences in the constructor and handed to every holder's bind call, so
     * a later change to that preference is not seen by this adapter instance.
     */
    private boolean showHints;
    
    private View.OnClickListener clickListener;// 电器点击监听
    
    private View.OnClickListener toggleListener; // 开的监听  
    
    private View.OnClickListener offListener; // 关的监听
    
    private View.OnClickListener stopListener;// 停的监听  
    
    private View.OnClickListener powerListener;

    private View.OnClickListener dimmerListener;// 灯的监听  
    
    private View.OnClickListener lampDimmerListener;// 调色灯的监听
    
    private SeekBar.OnSeekBarChangeListener seekBarListener; // 设置seekbar监听
    
    private CompoundButton.OnCheckedChangeListener switchListener; // 设置开关监听 
    
    /**
     * The six slltc listeners stay null until their setters run; bindView hands them to
     * GroupHolder as they are, null included.
     */
    private View.OnClickListener slltcTopListener; // 稳速灯上栏的监听
    
    private SeekBar.OnSeekBarChangeListener slltcSeekListener; // 稳速灯seekbar的监听 
    
    private View.OnClickListener slltcBottomListener; // 稳速灯下栏的监听
    
    private View.OnClickListener slltcModeListener;
    
    private View.OnClickListener slltcTimerListener;
    
    private View.OnClickListener slltcExtraListener;
    
    
    public void setSlltcTopListener(View.OnClickListener slltcTopListener) {
        this.slltcTopListener = slltcTopListener;
    }

    public void setSlltcSeekListener(SeekBar.OnSeekBarChangeListener slltcSeekListener) {
        this.slltcSeekListener = slltcSeekListener;
    }

    public void setSlltcBottomListener(View.OnClickListener slltcBottomListener) {
        this.slltcBottomListener = slltcBottomListener;
    }

    public void setSlltcModeListener(View.OnClickListener slltcModeListener) {
        this.slltcModeListener = slltcModeListener;
    }

    public void setSlltcTimerListener(View.OnClickListener slltcTimerListener) {
        this.slltcTimerListener = slltcTimerListener;
    }

    public void setSlltcExtraListener(View.OnClickListener slltcExtraListener) {
        this.slltcExtraListener = slltcExtraListener;
    }

    /**
     * Shared by icon rows and camera rows; bindView reads it at bind time, so rows bound before
     * this call keep the value that was set then.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to it reach getCount and getView;
     * initListeners also builds titles and viewTypes, so both exist before the first getView.
     */
    public DesktopListAdapter(ArrayList<DesktopItem> items, Context context) {
        this.items = items;
        this.context = context;
        
        showHints = AppPreferences.getNodeCheck(context);
        
        itemWidth = ScreenUtil.getScreenWidth(this.context) / 3;
        initListeners();
        
    }
    
    /**
     * Rebuilds titles and viewTypes before the base class notifies observers, so any row requested
     * after the notification sees group roles computed from the current items.
     */
    @Override
    public void notifyDataSetChanged() {
        initData();
        super.notifyDataSetChanged();
    }
    
    
    /**
     * Called only from the constructor, so these listener objects live as long as the adapter;
     * data refreshes go through notifyDataSetChanged, which calls initData but not this method.
     */
    private void initListeners(){
        initData();
        toggleListener = new OpenClickListener(context,this);
        offListener = new OffClickListener(context, this);
        stopListener = new StopClickListener(context, this);
        powerListener = new PowerClickListener(context, this);
        seekBarListener = new ProgressSeekListener(context, this);
        switchListener = new SwitchToggleListener(context, this);
        dimmerListener = new MultiLampOnClickListener(context, this);
        lampDimmerListener = new MultiDimmerOnClickListener(context, this);
    
    }
    /**
     * Both collections are static and replaced with new ones on every call, so all adapter
     * instances share them and the last instance to run this overwrites what another wrote. The
     * four titles come from string resources in a fixed order.
     */
    private void initData() {
        titles = new ArrayList<String>();
        titles.add(context.getString(R.string.desktop_normal_secne));
        titles.add(context.getString(R.string.desktop_normal_ele));
        titles.add(context.getString(R.string.desktop_normal_camera));
        titles.add(context.getString(R.string.desktop_normal_slltc));

        //  HashMap<Integer, Integer> 数据  key => item位置 value => item类型（就是以上所定义的4种）
        viewTypes = new HashMap<Integer, Integer>();
        assignPositionTypes();

    }
    /**
     * 统计出item中各种类型item的数量
     *  0房间 1安防 2电器 3可视 4稳速灯
     */
    public int countItemsOfType(int type) {
        // Walks the whole list on each call, so the five calls from assignPositionTypes scan it
        // five times. Categories 2 and 4 also match on the description, with a null description
        // allowed; a null device type throws NullPointerException at equals. A type outside 0 to 4
        // matches nothing and returns 0.
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            String deviceType = items.get(i).getDeviceType();
            if (type == 1) {
                if (deviceType.equals("Sight")
                        || deviceType.equals("StringSight")) {
                    count++;
                }
            } else if (type == 3) {
                if (deviceType.equals("Camera")
                        || deviceType.equals("StringCamera")) {
                    count++;
                }

            } else if (type == 0) {
                if (deviceType.equals("DesktopRoom")) {
                	count++;
                }
            } else if (type == 2) {
                // An item counts here if its description is "deskEle" or its type is "StringEle",
                // so an item whose device type matches another category is counted under both.
                if ((items.get(i).getDescription()!= null
                        && items.get(i).getDescription().equals("deskEle"))
                        || (items.get(i).getDeviceType().equals("StringEle"))) {
                    count++;
                }
            } else if (type == 4) {
                if ((items.get(i).getDescription()!= null
                        && items.get(i).getDescription()
                                .equals("deskSlltcEle"))
                        || (items.get(i).getDeviceType()
                                .equals("StringSlltc"))) {
                    count++;
                }
            }
        }
        return count;

    }

    /**
     * 设定相邻的窗口
     */
    public void assignPositionTypes() {
        // Roles go to consecutive positions from 0 in category order 0 to 4 using only the counts,
        // so they line up with the items only when the list is already sorted in that order.
        // Example: 2 Sight items then 1 Camera item give 0 FIRST, 1 LAST, 2 SINGLE.
        int position = 0;// position代表当前遍历到的位置
        for (int i = 0; i < 5; i++) {
            int total = countItemsOfType(i);// 统计出item中各种类型item的数量  再遍历   位置信息保存到HashMap 里面 

            for (int j = 0; j < total; j++) {
                // Stops early once every position has a role, which keeps positions inside the
                // list when the category counts add up to more than its size.
                if (position == items.size())
                    break;
                // A one-item category gets SINGLE and leaves the loop; a larger one opens with
                // FIRST, ends with LAST and has MIDDLE between, e.g. 4 items give FIRST, MIDDLE,
                // MIDDLE, LAST.
                if (j == 0) {
                    if (total == 1) {// 这个类型item 只有1个  标记为单独
                        viewTypes.put(position, POSITION_SINGLE);
                        position++;
                        break;
                    } else {// 标记为第一个 
                        viewTypes.put(position, POSITION_FIRST);
                        position++;
                    }
                } else if (j == total - 1) {
                    viewTypes.put(position, POSITION_LAST);
                    position++;
                } else {
                    viewTypes.put(position, POSITION_MIDDLE);
                    position++;

                }
            }

        }
        // Decides whether the leftover group below opens with FIRST or carries on with MIDDLE.
        boolean hasRoom = true;
        // When no item fell into any category the map stays empty, and this whole block, including
        // the leftover pass, is skipped, so those rows get no role at all.
        if (viewTypes.size() > 0) {
            // position - 1 is at least 0 here because the map is non-empty. oldPosition is an int,
            // so the == checks below unbox the Integer constants and compare values.
            int oldPosition = viewTypes.get(position - 1);//oldPosition代表已分类的最后一个item的类型
            if (oldPosition == POSITION_FIRST
                    || oldPosition == POSITION_MIDDLE) {
                viewTypes.put(position - 1, POSITION_SINGLE);// 单独出一排
                hasRoom = false;
            }
            // Items matched by none of the five categories form one trailing group. Example: 6
            // items with 2 Sight and 1 Camera leave 3, which get 3 FIRST, 4 MIDDLE, 5 LAST.
            int lastTotal = items.size() - position;// 剩下的item个数
            if (position < items.size()) {// 当前位置小于item个数 
                for (int j = 0; j < lastTotal; j++) {
                    if (lastTotal == 1) {//最后一个 
                        viewTypes.put(position, POSITION_SINGLE);
                        position++;
                        break;
                    }
                    
                    if (j == 0) {// 第一个
                        if (hasRoom) {
                            viewTypes.put(position, POSITION_FIRST);
                            position++;
                        } else {// 上边已经单独出一排
                            viewTypes.put(position, POSITION_MIDDLE);
                            position++;
                        }
                    } else if (j == lastTotal - 1) {// 最后一个
                        viewTypes.put(position, POSITION_LAST);
                        position++;
                    } else {// 中间
                        viewTypes.put(position, POSITION_MIDDLE);
                        position++;
                    }
                }
            }
        }
    }
    /**
     * 给View安装数据集合 更新
     */
    public void setItems(ArrayList<DesktopItem> items) {
        // Swaps the list reference and rebuilds the group roles for it; the old list is no longer
        // read.
        this.items = items;
        notifyDataSetChanged();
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
        // The row position doubles as its id, so an id follows the position rather than the item
        // when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused and every call inflates a new row, so the holder in its tag
        // always belongs to the layout chosen for this position.
        View v = createItemView(position);
        bindView(v, position);
        return v;
    }
    
    /**
     * 创建新的View
     * @param position 传position 的目的是判断类型
     */
    public View createItemView(int position) {
        // If the chosen layout matches no case in the switch below, no holder is made and the view
        // is returned without a tag.
        int layoutId = -1;

        String electricType = items.get(position).getDeviceType();
        //  进行分类
        if (electricType.equals("Sight")) {// 安防
            layoutId = R.layout.adapter_scene_list_item;

        } else if (electricType.equals("Camera")) {// 可视
            layoutId = R.layout.adapter_camera_desktop;

        } else if (electricType.equals("DesktopRoom")) {
            layoutId = R.layout.adapter_room_desktop;

        } else if (electricType.equals("StringSight")
                || electricType.equals("StringCamera")
                || electricType.equals("StringEle")
                || electricType.equals("StringSlltc")) {
            layoutId = R.layout.adapter_desktop_string;

        } else {// 正常布局
            layoutId = ElectricIntentFactory.getLayoutId(electricType);
        }
        // Inflating with a null parent drops the layout root's own layout params; bindView sets
        // full-width params afterwards for Sight rows and factory-chosen rows.
        View v = LayoutInflater.from(context).inflate(layoutId, null);
        ItemBinder holder = null;

        switch (layoutId) {
        case R.layout.adapter_roomlist_control_base:
            holder = new SectionHolder(v);
            break;
        case R.layout.adapter_roomlist_control_seekbar:
            holder = new ElectricHolder(v);
            break;
        case R.layout.adapter_roomlist_control_power:
            holder = new PowerHolder(v);
            break;
        case R.layout.adapter_roomlist_control_on:
            holder = new SingleButtonHolder(v);
            break;
        case R.layout.adapter_roomlist_control_onoff:
            holder = new OnOffHolder(v);
            break;
        case R.layout.adapter_roomlist_control_onoff_focus:
            holder = new OnOffHolder(v);
            break;
        case R.layout.adapter_roomlist_control_onstopoff:
            holder = new OnOffStopHolder(v);
            break;
        case R.layout.adapter_roomlist_control_switch:
            holder = new SwitchHolder2(v);
            break;
        case R.layout.adapter_electric_multilamp:
            holder = new MultiLampHolder(v);
            ((MultiLampHolder) holder).setSectionEnabled(true);
            break;
        case R.layout.adapter_electric_mulitdimmer:
            holder = new MultiDimmerHolder(v);
            ((MultiDimmerHolder) holder).setSectionEnabled(true);
            break;
        case R.layout.adapter_roomlist_control_slltc:
            holder = new GroupHolder(v);
            ((GroupHolder) holder).setSectionEnabled(true);
            break;
        case R.layout.adapter_desktop_string:
            holder = new StringHolder(v);
            break;
        case R.layout.adapter_scene_list_item:// 安防
            holder = new SceneGridHolder(v);
            break;
        case R.layout.adapter_camera_desktop:
            holder = new CameraHolder(v);
            break;
        case R.layout.adapter_room_desktop:
        	holder = new RoomHolder(v);
        	break;
        }
        if(holder != null){
            v.setTag(holder);
        }
        return v;
    }
    
    /**
     * 给View绑定数据以及监听
     */
    public void bindView(View v, int position) {
        // Must reach the same layoutId as createItemView for this position, because each case
        // casts the tag to the holder class created for that layout, and a different class throws
        // ClassCastException.
        int layoutId = -1;
        String electricType = items.get(position).getDeviceType();
        if (electricType.equals("Sight")) {
            layoutId = R.layout.adapter_scene_list_item;
            // Sight rows and factory-chosen rows span the full screen width with wrap-content
            // height; camera, room, slltc and string rows get no explicit params here.
            v.setLayoutParams(new AbsListView.LayoutParams(ScreenUtil.getScreenWidth(context),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (electricType.equals("Camera")) {
            layoutId = R.layout.adapter_camera_desktop;

        } else if (electricType.equals("DesktopRoom")) {
            layoutId = R.layout.adapter_room_desktop;
        } else if (electricType.equals("Slltc")) {
            layoutId = R.layout.adapter_roomlist_control_slltc;
        } else if (electricType.equals("StringSight")
                || electricType.equals("StringCamera")
                || electricType.equals("StringEle")
                || electricType.equals("StringSlltc")) {
            layoutId = R.layout.adapter_desktop_string;

        } else {
            layoutId = ElectricIntentFactory.getLayoutId(electricType);
            v.setLayoutParams(new AbsListView.LayoutParams(ScreenUtil.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ItemBinder holder = null;
        switch (layoutId) {
        case R.layout.adapter_roomlist_control_base:
            // Each control holder gets the full item list and the position along with the shared
            // listener, so one listener instance serves every row of that kind.
            holder = (SectionHolder) v.getTag();
            ((SectionHolder) holder).setIconClickListener(items, clickListener, position);
            break;
        case R.layout.adapter_roomlist_control_seekbar:
            holder = (ElectricHolder) v.getTag();
            ((ElectricHolder) holder).setIconClickListener(items, clickListener, position);
            ((ElectricHolder) holder).setSeekBarListener(items, seekBarListener, position);
            break;
        case R.layout.adapter_roomlist_control_power:
            holder = (PowerHolder) v.getTag();
            ((PowerHolder) holder).setIconClickListener(items, clickListener, position);
            ((PowerHolder) holder).setPowerListener(items, powerListener, position);
            break;
        case R.layout.adapter_roomlist_control_on:
            holder = (SingleButtonHolder) v.getTag();
            ((SingleButtonHolder) holder).setIconClickListener(items, clickListener, position);
            ((SingleButtonHolder) holder).setOnButtonListener(items, toggleListener, position);
            break;
        case R.layout.adapter_roomlist_control_onoff:
            holder = (OnOffHolder) v.getTag();
            ((OnOffHolder) holder).setIconClickListener(items, clickListener, position);
            ((OnOffHolder) holder).setOnButtonListener(items, toggleListener, position);
            ((OnOffHolder) holder).setOffButtonListener(items, offListener, position);
            break;
        case R.layout.adapter_roomlist_control_onoff_focus:
            holder = (OnOffHolder) v.getTag();
            ((OnOffHolder) holder).setIconClickListener(items, clickListener, position);
            ((OnOffHolder) holder).setOnButtonListener(items, toggleListener, position);
            ((OnOffHolder) holder).setOffButtonListener(items, offListener, position);
            break;
        case R.layout.adapter_roomlist_control_onstopoff:
            holder = (OnOffStopHolder) v.getTag();
            ((OnOffStopHolder) holder).setIconClickListener(items, clickListener, position);
            ((OnOffStopHolder) holder).setOffButtonListener(items, offListener, position);
            ((OnOffStopHolder) holder).setOnButtonListener(items, toggleListener, position);
            ((OnOffStopHolder) holder).setStopButtonListener(items, stopListener, position);
            break;
        case R.layout.adapter_roomlist_control_switch:
            holder = (SwitchHolder2) v.getTag();
            ((SwitchHolder2) holder).setIconClickListener(items, clickListener, position);
            ((SwitchHolder2) holder).setCheckedListener(switchListener, items, position);
            break;
         case R.layout.adapter_electric_multilamp://多色单灯
             holder = (MultiLampHolder) v.getTag();
             ((MultiLampHolder) holder).setSwitchListener(dimmerListener, items, position);
             break;
         case R.layout.adapter_electric_mulitdimmer: // 调色灯
             holder = (MultiDimmerHolder) v.getTag();
             ((MultiDimmerHolder) holder).setSwitchListener(lampDimmerListener, items, position);
             break;
        case R.layout.adapter_roomlist_control_slltc:
            // The group holder gets the six slltc listeners without the list or a position; any
            // listener not yet set is passed as null.
            holder = (GroupHolder) v.getTag();
            ((GroupHolder) holder).setOnItemClickListener(slltcTopListener);
            ((GroupHolder) holder).setOnSeekBarChangeListener(slltcSeekListener);
            ((GroupHolder) holder).setOnControlClickListener(slltcBottomListener);
            ((GroupHolder) holder).setOnButtonOnClickListener(slltcModeListener);
            ((GroupHolder) holder).setOnButtonOffClickListener(slltcTimerListener);
            ((GroupHolder) holder).setOnStopClickListener(slltcExtraListener);
            break;
        case R.layout.adapter_desktop_string:
            holder = (StringHolder) v.getTag();
            break;
        case R.layout.adapter_scene_list_item:
            holder = (SceneGridHolder) v.getTag();
            break;
        case R.layout.adapter_camera_desktop:
            holder = (CameraHolder) v.getTag();
            // The header icon's tag holds the row position, so a click handler reading that tag
            // gets back the index into items.
            HeaderView mHeaderView = (HeaderView) v.findViewById(R.id.user_icon);
            mHeaderView.setTag(position);
            ((CameraHolder) holder).setIconSize(160);
            ((CameraHolder) holder).setClickListener(clickListener);
            break;
        case R.layout.adapter_room_desktop:
        	holder = (RoomHolder) v.getTag();
            break;
        }
        if (holder instanceof SectionHolder){
            ((SectionHolder) holder).setSectionEnabled(true);
        }
        // The instanceof check above also matches subclasses of SectionHolder. bind runs last,
        // after every listener is attached, with the hint flag read at construction.
        if(holder != null){
            holder.bind(items, position, showHints, context);
        }
    }
}
