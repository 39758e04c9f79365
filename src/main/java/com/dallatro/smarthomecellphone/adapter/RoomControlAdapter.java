/*
 * Builds one list row per Electric entry and chooses the row layout from the entry's type through
 * ElectricIntentFactory.getLayoutId. createItemView inflates that layout and stores a matching
 * holder as the view's tag. bindItemView reads the tag back, casts it by the same layout id, wires
 * the adapter's listeners with the row position and then calls the holder's bind. Listeners are
 * set through the setters before rows are drawn; the setters do not call notifyDataSetChanged, so
 * rows already on screen keep their old listeners until they are redrawn.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.electric.AddItemHolder;
import com.dallatro.smarthomecellphone.electric.BaseHolder;
import com.dallatro.smarthomecellphone.electric.DoorHolder;
import com.dallatro.smarthomecellphone.electric.ItemBinder2;
import com.dallatro.smarthomecellphone.electric.MultiLampHolder2;
import com.dallatro.smarthomecellphone.electric.MultiPanelHolder;
import com.dallatro.smarthomecellphone.electric.OnOffHolder2;
import com.dallatro.smarthomecellphone.electric.PowerHolder2;
import com.dallatro.smarthomecellphone.electric.RoomListHolder;
import com.dallatro.smarthomecellphone.electric.SeekBarHolder;
import com.dallatro.smarthomecellphone.electric.ShutterHolder;
import com.dallatro.smarthomecellphone.electric.SwitchHolder;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.util.ElectricIntentFactory;

import java.util.ArrayList;

public class RoomControlAdapter extends BaseAdapter {
    /**
     * This field is public and is handed whole to the holders, which read their own entry by
     * position; replace it through setItems so the list redraws.
     */
    public ArrayList<Electric> items;
    private Context context;
    /**
     * Each click handler is shared by all rows, and bindItemView decides per layout which control
     * gets which listener.
     */
    private View.OnClickListener toggleListener;
    private View.OnClickListener onListener;
    private View.OnClickListener powerListener;
    private View.OnClickListener modeListener;
    private View.OnClickListener stopListener;
    private View.OnClickListener offListener;
    private View.OnClickListener moreListener;
    private View.OnClickListener minusListener;
    private View.OnClickListener plusListener;
    private View.OnClickListener lightSettingListener;
    // never assigned, so the slltc root listener is always null
    private View.OnClickListener slltcExtraListener;
    private View.OnClickListener cageLifterListener;
    /**
     * seekBarListener goes to plain seek bar rows, while dimmerSeekListener goes to the slltc row.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private CompoundButton.OnCheckedChangeListener switchCheckedListener;
    private View.OnClickListener multilampListener;
    private View.OnClickListener dimmerListener;
    private SeekBar.OnSeekBarChangeListener dimmerSeekListener;
    /**
     * Copied from AppPreferences.getNodeCheck once at construction and passed to each holder's
     * bind, so a later change to that preference is not seen by this adapter.
     */
    private boolean hasFeature;

    public RoomControlAdapter(ArrayList<Electric> items, Context context) {
        this.items = items;
        this.context = context;
        hasFeature = AppPreferences.getNodeCheck(this.context);
    }

    public void setItems(ArrayList<Electric> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    public void setToggleListener(View.OnClickListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    public void setOnListener(View.OnClickListener onListener) {
        this.onListener = onListener;
    }

    public void setPowerListener(View.OnClickListener powerListener) {
        this.powerListener = powerListener;
    }

    public void setStopListener(View.OnClickListener stopListener) {
        this.stopListener = stopListener;
    }

    public void setOffListener(View.OnClickListener offListener) {
        this.offListener = offListener;
    }

    public void setMoreListener(View.OnClickListener moreListener) {
        this.moreListener = moreListener;
    }

    public void setMinusListener(View.OnClickListener minusListener) {
        this.minusListener = minusListener;
    }

    public void setPlusListener(View.OnClickListener plusListener) {
        this.plusListener = plusListener;
    }

    public void setCageLifterListener(View.OnClickListener cageLifterListener) {
        this.cageLifterListener = cageLifterListener;
    }

    public void setMultilampListener(View.OnClickListener multilampListener) {
        this.multilampListener = multilampListener;
    }

    public void setLightSettingListener(View.OnClickListener lightSettingListener) {
        this.lightSettingListener = lightSettingListener;
    }

    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

    public void setSwitchCheckedListener(CompoundButton.OnCheckedChangeListener switchCheckedListener) {
        this.switchCheckedListener = switchCheckedListener;
    }

    public void setModeListener(View.OnClickListener modeListener) {
        this.modeListener = modeListener;
    }

    public void setDimmerListener(View.OnClickListener dimmerListener) {
        this.dimmerListener = dimmerListener;
    }

    public void setDimmerSeekListener(SeekBar.OnSeekBarChangeListener dimmerSeekListener) {
        this.dimmerSeekListener = dimmerSeekListener;
    }

    /**
     * Two layouts share a holder class: onoff and onoff_focus both use OnOffHolder2, and onstopoff
     * and its cagelifter form both use ShutterHolder. A layout id not in this switch is still
     * inflated, but it carries no holder tag.
     */
    public View createItemView(int position) {
        // The entry's type maps to a layout resource id, and that id is also the key that selects
        // which holder to build.
        int layoutType = ElectricIntentFactory.getLayoutId(items.get(position).getElectricType());
        View convertView = LayoutInflater.from(context).inflate(layoutType, null);
        Object view = null;
        switch (layoutType) {
            case R.layout.adapter_roomlist_control_base:
                view = new BaseHolder(convertView);
                break;
            case R.layout.adapter_roomlist_control_onoff:
                view = new OnOffHolder2(convertView);
                break;
            case R.layout.adapter_roomlist_control_power:
                view = new PowerHolder2(convertView);
                break;
            case R.layout.adapter_roomlist_control_onstopoff:
                view = new ShutterHolder(convertView);
                break;
            case R.layout.adapter_roomlist_control_on:
                view = new DoorHolder(convertView);
                break;
            case R.layout.adapter_roomlist_control_seekbar:
                view = new SeekBarHolder(convertView);
                break;
            case R.layout.adapter_roomlist_control_slltc:
                view = new RoomListHolder(convertView);
                break;
            case R.layout.adapter_roomlist_control_onoff_focus:
                view = new OnOffHolder2(convertView);
                break;
            case R.layout.adapter_roomlist_control_onstopoff_cagelifter:
                view = new ShutterHolder(convertView);
                break;
            case R.layout.adapter_roomlist_control_switch:
                view = new SwitchHolder(convertView);
                break;
            case R.layout.adapter_electric_add:
                view = new AddItemHolder(convertView);
                break;
            case R.layout.adapter_electric_multilamp:
                view = new MultiLampHolder2(convertView);
                break;
            case R.layout.adapter_electric_mulitdimmer:
                view = new MultiPanelHolder(convertView);
                break;
        }
        if (view != null) {
            convertView.setTag(view);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Every call builds a fresh row through createItemView and ignores the recycled
        // convertView, so the tag read in bindItemView belongs to this position's layout.
        convertView = createItemView(position);
        // The same background is set on every row type.
        convertView.setBackgroundResource(R.drawable.ele_shape_bg);
        bindItemView(convertView, position);
        return convertView;
    }

    /**
     * convertView must come from createItemView for a position with the same layout type, because
     * the tag is cast to the holder class chosen there; a view of another type fails with
     * ClassCastException. Most holders receive the position with each listener, so one shared
     * listener can tell rows apart.
     */
    public void bindItemView(View convertView, int position) {
        // The layout id is recomputed from the same entry, so this switch takes the same branch
        // that createItemView took for this position.
        int layoutType = ElectricIntentFactory.getLayoutId(items.get(position).getElectricType());
        ItemBinder2 view = null;
        switch (layoutType) {
            case R.layout.adapter_roomlist_control_base:
                view = (BaseHolder) convertView.getTag();
                ((BaseHolder) view).setIconClickListener(toggleListener, position);

                break;
            case R.layout.adapter_roomlist_control_onoff:
                view = (OnOffHolder2) convertView.getTag();
                ((OnOffHolder2) view).setIconClickListener(toggleListener, position);
                ((OnOffHolder2) view).setBtnOnClickListener(onListener, position);
                ((OnOffHolder2) view).setBtnOffClickListener(offListener, position);
                break;
            case R.layout.adapter_roomlist_control_power:
                view = (PowerHolder2) convertView.getTag();
                ((PowerHolder2) view).setIconClickListener(toggleListener, position);
                ((PowerHolder2) view).setPowerClickListener(powerListener, position);
                break;
            case R.layout.adapter_roomlist_control_onstopoff:
                view = (ShutterHolder) convertView.getTag();
                ((ShutterHolder) view).setIconClickListener(toggleListener, position);
                ((ShutterHolder) view).setBtnOffClickListener(offListener, position);
                ((ShutterHolder) view).setBtnOnClickListener(onListener, position);
                ((ShutterHolder) view).setBtnStopClickListener(stopListener, position);
                break;
            case R.layout.adapter_roomlist_control_on:
                view = (DoorHolder) convertView.getTag();
                ((DoorHolder) view).setIconClickListener(toggleListener, position);
                ((DoorHolder) view).setBtnOnClickListener(onListener, position);
                break;
            case R.layout.adapter_roomlist_control_seekbar:
                // The seek bar row also receives the context and the entry's electric type for its
                // labels.
                view = (SeekBarHolder) convertView.getTag();
                ((SeekBarHolder) view).setIconClickListener(toggleListener, position);
                ((SeekBarHolder) view).setSeekBarChangeListener(seekBarListener, position);
                ((SeekBarHolder) view).setLabels(context, items.get(position).getElectricType());
                break;
            case R.layout.adapter_roomlist_control_slltc:
                // Unlike the other holders, RoomListHolder's listeners take no position. Its on,
                // off and stop buttons get the more, minus and plus listeners, and its seek bar
                // uses dimmerSeekListener rather than seekBarListener.
                view = (RoomListHolder) convertView.getTag();
                ((RoomListHolder) view).setLampClickListener(lightSettingListener);
                ((RoomListHolder) view).setSeekBarListener(dimmerSeekListener);
                ((RoomListHolder) view).setRowClickListener(modeListener);
                ((RoomListHolder) view).setBtnOnClickListener(moreListener);
                ((RoomListHolder) view).setBtnOffClickListener(minusListener);
                ((RoomListHolder) view).setBtnStopClickListener(plusListener);
                ((RoomListHolder) view).setRootClickListener(slltcExtraListener);
                break;
            case R.layout.adapter_roomlist_control_onoff_focus:
                view = (OnOffHolder2) convertView.getTag();
                ((OnOffHolder2) view).setIconClickListener(toggleListener, position);
                ((OnOffHolder2) view).setBtnOnClickListener(onListener, position);
                ((OnOffHolder2) view).setBtnOffClickListener(offListener, position);
                break;
            case R.layout.adapter_roomlist_control_onstopoff_cagelifter:
                // Compared with the plain shutter case, onListener and offListener are swapped
                // here: the off button gets onListener and the on button gets offListener.
                view = (ShutterHolder) convertView.getTag();
                ((ShutterHolder) view).setIconClickListener(toggleListener, position);
                ((ShutterHolder) view).setBtnOffClickListener(onListener, position);
                ((ShutterHolder) view).setBtnOnClickListener(offListener, position);
                ((ShutterHolder) view).setBtnStopClickListener(stopListener, position);
                break;
            case R.layout.adapter_roomlist_control_switch:
                // bindSwitch, like the multilamp and dimmer panel cases below, is handed the whole
                // items list together with the position rather than a single entry.
                view = (SwitchHolder) convertView.getTag();
                ((SwitchHolder) view).setIconClickListener(toggleListener, position);
                ((SwitchHolder) view).bindSwitch(switchCheckedListener, items, position);
                break;
            case R.layout.adapter_electric_add:
                // The add row uses cageLifterListener for its add click.
                view = (AddItemHolder) convertView.getTag();
                ((AddItemHolder) view).setAddClickListener(cageLifterListener, position);
                break;
            case R.layout.adapter_electric_multilamp:
                view = (MultiLampHolder2) convertView.getTag();
                ((MultiLampHolder2) view).setListeners(multilampListener, items, position);
                break;

            case R.layout.adapter_electric_mulitdimmer:
                view = (MultiPanelHolder) convertView.getTag();
                ((MultiPanelHolder) view).setPanelClickListener(dimmerListener, items, position);
                break;
        }
        // bind runs after the listeners are set and receives the full list, the position,
        // hasFeature and the context, from which the holder fills in the row.
        view.bind(items, position, hasFeature, context);
    }
}
