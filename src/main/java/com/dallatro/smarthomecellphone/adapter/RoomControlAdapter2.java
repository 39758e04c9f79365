/*
 * Shows the devices of a room as control rows whose layout depends on each Electric's type.
 * getView builds a fresh view with createItemView, which picks the layout through
 * ElectricIntentFactory and tags the view with the matching holder. bindItemView then reads that
 * tag back by the same layout id and wires the shared click and switch listeners with the row's
 * position. Last, it lets the holder fill the row from the device list. Listeners must be set
 * before rows are bound, since each bind hands the holders whatever listeners are set at that
 * moment.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.electric.AddItemHolder;
import com.dallatro.smarthomecellphone.electric.BaseHolder;
import com.dallatro.smarthomecellphone.electric.ItemBinder2;
import com.dallatro.smarthomecellphone.electric.OnOffHolder2;
import com.dallatro.smarthomecellphone.electric.PowerHolder2;
import com.dallatro.smarthomecellphone.electric.RoomListHolder;
import com.dallatro.smarthomecellphone.electric.SeekBarHolder;
import com.dallatro.smarthomecellphone.electric.SwitchHolder;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.util.ElectricIntentFactory;

import java.util.ArrayList;

public class RoomControlAdapter2 extends BaseAdapter{
	public ArrayList<Electric> devices;
	private Context context;
	private View.OnClickListener primaryClickListener;
	private View.OnClickListener secondaryClickListener;
	private View.OnClickListener tertiaryClickListener;
	private View.OnClickListener powerClickListener;
	private CompoundButton.OnCheckedChangeListener switchCheckedListener;
	private View.OnClickListener addClickListener;
	/**
	 * Read once from AppPreferences.getNodeCheck at construction and passed to every holder's
	 * bind; later changes to that preference are not seen by this adapter.
	 */
	private boolean userSession;


	public void setAddClickListener(View.OnClickListener addClickListener) {
		this.addClickListener = addClickListener;
	}

	public void setSwitchCheckedListener(CompoundButton.OnCheckedChangeListener switchCheckedListener) {
		this.switchCheckedListener = switchCheckedListener;
	}

	public void setPrimaryClickListener(View.OnClickListener primaryClickListener) {
		this.primaryClickListener = primaryClickListener;
	}

	public void setSecondaryClickListener(View.OnClickListener secondaryClickListener) {
		this.secondaryClickListener = secondaryClickListener;
	}

	public void setTertiaryClickListener(View.OnClickListener tertiaryClickListener) {
		this.tertiaryClickListener = tertiaryClickListener;
	}

	public void setPowerClickListener(View.OnClickListener powerClickListener) {
		this.powerClickListener = powerClickListener;
	}

	public RoomControlAdapter2(ArrayList<Electric> devices,Context context){
		this.devices = devices;
		this.context = context;
		userSession = AppPreferences.getNodeCheck(this.context);
	}
	/**
	 * Replaces the list reference and redraws; the adapter reads the given list directly, so later
	 * changes to it appear after the next refresh.
	 */
	public void setDevices(ArrayList<Electric> devices){
		this.devices=devices;
		notifyDataSetChanged();
	}
	public View createItemView(int position){
		int layoutRes = ElectricIntentFactory.getLayoutId(devices.get(position).getElectricType());
		View view = LayoutInflater.from(context).inflate(layoutRes,null);
        BaseHolder holder = null;
        // Both on/off layouts share OnOffHolder2; a layout not listed here leaves the view without
        // a tag.
        switch(layoutRes){
	        case 	R.layout.adapter_roomlist_control_base: 
	        			holder = new BaseHolder(view);
	        			break;
	        case 	R.layout.adapter_electric_add:
        				holder = new AddItemHolder(view);
        				view.findViewById(R.id.add_layout).setBackgroundResource(R.drawable.scene_add_item_bg);
        				break;
	        case 	R.layout.adapter_roomlist_control_onoff: 
        				holder = new OnOffHolder2(view);
        				break;
	        case R.layout.adapter_roomlist_control_onoff_focus: 
	    				holder = new OnOffHolder2(view);
	    				break;
	        case	R.layout.adapter_roomlist_control_power:  
        				holder = new PowerHolder2(view);
        				break;
	        case  R.layout.adapter_roomlist_control_seekbar: 
        				holder = new SeekBarHolder(view);
        				break;
	        case R.layout.adapter_roomlist_control_slltc: 
        				holder = new RoomListHolder(view);
        				break;
	        case R.layout.adapter_roomlist_control_switch: 
        				holder = new SwitchHolder(view);
						break;
        }
        if (holder != null){
            view.setTag(holder);
        }
        return view;
	}
	public void bindItemView(View view, int position){
		// The layout id is recomputed from the same device type, so each cast below matches the
		// holder createItemView stored for this view; the two switches must list the same layouts.
		int layoutRes = ElectricIntentFactory.getLayoutId(devices.get(position).getElectricType());

        ItemBinder2 binder = null;
        switch(layoutRes){
	        case R.layout.adapter_roomlist_control_onoff: 
	        		binder = (OnOffHolder2)view.getTag();
	        		((OnOffHolder2) binder).setIconClickListener(primaryClickListener,position);
	        		((OnOffHolder2) binder).setBtnOnClickListener(secondaryClickListener, position);
	        		((OnOffHolder2) binder).setBtnOffClickListener(tertiaryClickListener, position);
	        		break;
	        case R.layout.adapter_roomlist_control_onoff_focus: 
	        		binder = (OnOffHolder2)view.getTag();
	        		((OnOffHolder2) binder).setIconClickListener(primaryClickListener,position);
	        		((OnOffHolder2) binder).setBtnOnClickListener(secondaryClickListener, position);
	        		((OnOffHolder2) binder).setBtnOffClickListener(tertiaryClickListener, position);
	        		break;
	        case	R.layout.adapter_roomlist_control_power:
	        		// A power device with level 0 gets a light gray background; other levels keep
	        		// the layout's own background, which holds because views are never recycled.
	        		if(devices.get(position).getElectricLevel() == 0){
	        			view.setBackgroundColor(context.getResources().getColor(R.color.gray_light));
	        		}
	        		binder = (PowerHolder2)view.getTag();
	        		((PowerHolder2) binder).setIconClickListener(primaryClickListener,position);
	        		((PowerHolder2) binder).setPowerClickListener(powerClickListener, position);
	        		break;
	        case R.layout.adapter_roomlist_control_slltc: 
	        		binder = (RoomListHolder)view.getTag();
	        		((RoomListHolder) binder).setIconClickListener(primaryClickListener,position);
	        		break;
	        case R.layout.adapter_roomlist_control_switch: 
	        		binder = (SwitchHolder)view.getTag();
	        		((SwitchHolder) binder).setIconClickListener(primaryClickListener,position);
	        		((SwitchHolder) binder).bindSwitch(switchCheckedListener, devices,position);
					break;
	        case R.layout.adapter_roomlist_control_seekbar:
	        		binder = (SeekBarHolder)view.getTag();
	        		((SeekBarHolder) binder).setIconClickListener(primaryClickListener,position);
	        		break;
	        case R.layout.adapter_roomlist_control_base: 
		        		System.out.println("adapter_roomlist_control_base BaseHolder");
	        			binder = (BaseHolder)view.getTag();
	        			((BaseHolder) binder).setIconClickListener(primaryClickListener,position);
	        			break;
	        case R.layout.adapter_electric_add:
						binder = (AddItemHolder)view.getTag();
						((AddItemHolder)binder).setAddClickListener(addClickListener,position);
						break;
		}
		
        // Every holder is filled the same way once its listeners are set, through the ItemBinder2
        // bind call with the list, position, session flag and context.
        binder.bind(devices,position, userSession,context);
	}
	
	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids change when devices are inserted or removed.
		return  position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new view is inflated on every call, so a row never inherits
		// a holder or background from a device of another type.
		View view = createItemView(position);
		bindItemView(view,position);
		return view;
	}


}
