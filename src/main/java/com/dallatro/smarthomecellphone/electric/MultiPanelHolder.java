/*
 * Fills a panel view with up to four lamp channel slots for one Electric. The constructor creates
 * four-slot arrays, and bindViews looks up the name and the four icon/name pairs by matching index
 * in panelIconIds and panelNameIds. bind shows one slot per entry of the device's channel list and
 * hides the rest. setPanelClickListener attaches a listener to those same icons, and both methods
 * take a list and a position, so they must be given matching data.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.AppConstants;

import java.util.List;

public class MultiPanelHolder implements ItemBinder2 {
	private TextView nameText;
	private ImageView[] panelIcons;
	private TextView[] panelNames;
	/**
	 * Index i here pairs with index i in panelNameIds; changing one order without the other mixes
	 * icons and names.
	 */
	private int[] panelIconIds = new int[] {
			R.id.img_panel_dimme_icon1,
			R.id.img_panel_dimme_icon2,
			R.id.img_panel_dimme_icon3,
			R.id.img_panel_dimme_icon4 };
	private int[] panelNameIds = new int[] {
			R.id.tv_panel_dimme_name1,
			R.id.tv_panel_dimme_name2,
			R.id.tv_panel_dimme_name3, 
			R.id.tv_panel_dimme_name4 };
	
	public MultiPanelHolder(View v) {
		panelIcons = new ImageView[4];
		panelNames = new TextView[4];
		bindViews(v);
	}
	
	public ItemBinder2 bindViews(View v) {
		nameText = (TextView) v.findViewById(R.id.tv_name);
		for (int i = 0; i < 4; i++) {
			panelIcons[i] = (ImageView) v.findViewById(panelIconIds[i]);
			panelNames[i] = (TextView) v.findViewById(panelNameIds[i]);
		}
		return this;
	}
	
	@Override
	public void bind(List<Electric> items, int position, boolean sectionEnabled, Context mContext) {
		// A null item list, a null channel list or an empty one leaves the views as they were,
		// slot visibility included.
		if (items != null && items.get(position).getMulitList() != null && items.get(position).getMulitList().size() > 0) {
			if (sectionEnabled && items.get(position).getElectricIsFailed() == 1) {
        		nameText.setText(AppConstants.appendFailedText(items.get(position).getElectricName(), mContext));
        	} else {
        		nameText.setText(items.get(position).getElectricName());
			}
			// Example: three channels show slots 0 to 2, tagged position:0 to position:2, and hide
			// slot 3. Channels past the fourth are not shown.
			for (int i = 0; i < 4; i++) {
				if (i < items.get(position).getMulitList().size()) {
					panelIcons[i].setVisibility(View.VISIBLE);
					panelNames[i].setVisibility(View.VISIBLE);
					panelNames[i].setText(items.get(position).getMulitList().get(i).getEleName());
					panelIcons[i].setTag(position + ":" + i);
				} else {
					panelIcons[i].setVisibility(View.INVISIBLE);
					panelNames[i].setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	public void setPanelClickListener(View.OnClickListener listener, List<Electric> items, int position) {
		if (items != null && items.get(position).getMulitList() != null && items.get(position).getMulitList().size() > 0) {
			// Stops at the shorter of the channel list and the four slots, which are the same
			// icons bind made visible.
			for (int i = 0; i < items.get(position).getMulitList().size() && i < panelIcons.length; i++) {
				panelIcons[i].setOnClickListener(listener);
			}
		}
	}
}
