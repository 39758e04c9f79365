/*
 * Contract for a holder that fills its views from the Electric at a position in a list, given the
 * section flag and a Context.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;

import com.dallatro.smarthomecellphone.model.Electric;

import java.util.List;

public interface ItemBinder2 {
	public void bind(List<Electric> items, int position, boolean sectionEnabled, Context mContext);
}
