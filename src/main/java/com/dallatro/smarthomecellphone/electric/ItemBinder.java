/*
 * Contract for desktop-list row holders: bind fills the row from the item at index i of items.
 */
package com.dallatro.smarthomecellphone.electric;

import android.content.Context;

import com.dallatro.smarthomecellphone.model.DesktopItem;

import java.util.List;

/**
 * 功能：绑定接口
 **/
public interface ItemBinder {
    public void bind(List<DesktopItem> items, int i,boolean isChinese,Context context);
}
