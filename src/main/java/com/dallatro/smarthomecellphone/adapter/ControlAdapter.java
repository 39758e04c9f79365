/*
 * Shows a list of Electric items, choosing each row's layout from the item's electric type through
 * ElectricIntentFactory.getLayoutId. getView builds a row in two steps. createItemView inflates
 * the layout and tags the view with a matching holder, then bindItemView gives that holder the
 * caller-set click and switch listeners and calls bind with the list, the position, the permission
 * flag and the context. The listener setters take effect only for rows bound afterwards, because
 * each bind reads the listener fields as they are at that moment.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.electric.AddItemHolder;
import com.dallatro.smarthomecellphone.electric.BaseHolder;
import com.dallatro.smarthomecellphone.electric.ItemBinder2;
import com.dallatro.smarthomecellphone.electric.OnOffHolder2;
import com.dallatro.smarthomecellphone.electric.PowerHolder2;
import com.dallatro.smarthomecellphone.electric.RoomListHolder;
import com.dallatro.smarthomecellphone.electric.SeekBarHolder;
import com.dallatro.smarthomecellphone.electric.SwitchHolder;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.util.ElectricIntentFactory;

import java.util.ArrayList;

public class ControlAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Public, and replaced as a whole by setItems; holders receive this same list reference in
	 * bind, so they read the adapter's current list.
	 */
	public ArrayList<Electric> items;
	/**
	 * Read from AppPreferences.getNodeCheck once in the constructor and passed to every holder's
	 * bind, so later preference changes never reach this adapter.
	 */
	private boolean hasPermission;
	private CompoundButton.OnCheckedChangeListener switchCheckListener;
    private View.OnClickListener addClickListener;
    
    public void setAddClickListener(View.OnClickListener addClickListener) {
        this.addClickListener = addClickListener;
    }

	/**
	 * Roles by holder: primary is the icon click for every holder except the add item,
	 * OnOffHolder2 gets secondary for its on button and tertiary for its off button, and power
	 * goes only to PowerHolder2.
	 */
	private View.OnClickListener primaryClickListener, secondaryClickListener, tertiaryClickListener, powerClickListener;

	public void setSwitchCheckListener(CompoundButton.OnCheckedChangeListener switchCheckListener) {
        this.switchCheckListener = switchCheckListener;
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

	public ControlAdapter(ArrayList<Electric> items, Context context) {
		this.items = items;
		this.context = context;
		this.hasPermission = AppPreferences.getNodeCheck(this.context);
	}

	/**
	 * Swaps in the new list by reference, not a copy, and redraws.
	 */
	public void setItems(ArrayList<Electric> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Inflates the row layout for the item at position and stores a holder built over it as the
	 * view's tag; bindItemView depends on that tag's type. A layout with no case here leaves the
	 * view untagged.
	 */
	public View createItemView(int position)
	{
		View view = null;
		BaseHolder holder = null;

		// the item layout depends on the control type of the electric
		int layoutRes = ElectricIntentFactory.getLayoutId(items.get(position).getElectricType());
		
		view = LayoutInflater.from(context).inflate(layoutRes,null);
		
		switch (layoutRes){
		case R.layout.adapter_roomlist_control_onoff:
			  holder = new OnOffHolder2(view);
			  break;
		// Both on/off layouts share OnOffHolder2, so the binding below treats them the same way.
		case R.layout.adapter_roomlist_control_onoff_focus:
			  holder = new OnOffHolder2(view);
			  break;
		case R.layout.adapter_roomlist_control_switch:
			  holder = new SwitchHolder(view);
			  break;
		case R.layout.adapter_roomlist_control_slltc:
			  holder = new RoomListHolder(view);
			  break;
		case R.layout.adapter_roomlist_control_power:
			  holder = new PowerHolder2(view);
			  break;
		case R.layout.adapter_roomlist_control_base:
			  holder = new BaseHolder(view);
			  break;
		case R.layout.adapter_electric_add:
              holder = new AddItemHolder(view);
              // The add row's inner layout gets its background here, once, when the view is
              // created.
              view.findViewById(R.id.add_layout).setBackgroundResource(R.drawable.scene_add_item_bg);
              break;
		case R.layout.adapter_roomlist_control_seekbar:
			  holder = new SeekBarHolder(view);
			  break;
		}
		
		if(holder != null)
		{
			view.setTag(holder);
		}
		
        return view;
	}
	
	/**
	 * Precondition: view must come from createItemView for the same position, because the tag is
	 * cast to the holder type that the item's layout implies. A view inflated for another layout
	 * would fail the cast, and every layout handled in createItemView also needs a case here,
	 * since holder.bind runs on the result.
	 */
	public void bindItemView(View view,int position){
		ItemBinder2 holder = null;
		
		int layoutRes = ElectricIntentFactory.getLayoutId(items.get(position).getElectricType());
		System.out.println("position:"+position);
		switch (layoutRes){
		  case R.layout.adapter_electric_add:
              holder = (AddItemHolder) view.getTag();
              ((AddItemHolder) holder).setAddClickListener(addClickListener,position);
              break;
		  case R.layout.adapter_roomlist_control_onoff:
			  holder = (OnOffHolder2) view.getTag();
			  ((OnOffHolder2) holder).setIconClickListener(primaryClickListener, position);
			  ((OnOffHolder2) holder).setBtnOnClickListener(secondaryClickListener,position);
			  ((OnOffHolder2) holder).setBtnOffClickListener(tertiaryClickListener, position);
			  break;
		  case R.layout.adapter_roomlist_control_onoff_focus:
			  holder = (OnOffHolder2) view.getTag();
			  ((OnOffHolder2) holder).setIconClickListener(primaryClickListener, position);
			  ((OnOffHolder2) holder).setBtnOnClickListener(secondaryClickListener,position);
			  ((OnOffHolder2) holder).setBtnOffClickListener(tertiaryClickListener, position);
			  break;
		  case R.layout.adapter_roomlist_control_switch:
			  // SwitchHolder receives the check listener together with the whole list and the
			  // position.
			  holder = (SwitchHolder) view.getTag();
			  ((SwitchHolder) holder).setIconClickListener(primaryClickListener, position);
			  ((SwitchHolder) holder).bindSwitch(switchCheckListener, items, position);
			  break;
		  case R.layout.adapter_roomlist_control_slltc:
			  holder = (RoomListHolder) view.getTag();
			  ((RoomListHolder) holder).setIconClickListener(primaryClickListener, position);
			  break;
		  case R.layout.adapter_roomlist_control_power:
			  holder = (PowerHolder2) view.getTag();
			  ((PowerHolder2) holder).setIconClickListener(primaryClickListener, position);
			  ((PowerHolder2) holder).setPowerClickListener(powerClickListener, position);
			  
			  break;
		  case R.layout.adapter_roomlist_control_base:
			  System.out.println("adapter_roomlist_control_base BaseHolder");
			  holder = (BaseHolder) view.getTag();
			  ((BaseHolder) holder).setIconClickListener(primaryClickListener, position);
			  break;
		  case R.layout.adapter_roomlist_control_seekbar:
			  holder = (SeekBarHolder) view.getTag();
			  ((SeekBarHolder) holder).setIconClickListener(primaryClickListener, position);
			  break;

		}
		
		// Shared final step: every holder type, the add item included, binds its content from the
		// list entry at position, using the permission flag.
		holder.bind(items, position, hasPermission, context);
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
		// Ids are plain positions, so they change whenever the list is replaced or reordered.
		return i;
	}


	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// A fresh view is inflated on every call and the passed view is not reused, so the tag
		// always matches the current item's layout even when rows differ in type.
		view = createItemView(position);
		bindItemView(view,position);
		return view;
	}
}
