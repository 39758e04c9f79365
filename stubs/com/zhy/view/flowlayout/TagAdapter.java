/*
 * Stand-in for FlowLayout's TagAdapter (com.zhy.view.flowlayout): the tag data, the view for each
 * tag (getView, written by the app) and the positions to show as selected (setSelectedList).
 * A TagFlowLayout showing this adapter redraws when the selection is set.
 */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {

    private final List<T> data;
    private final Set<Integer> preChecked = new HashSet<Integer>();
    private TagFlowLayout host;

    public TagAdapter(T[] data) {
        this.data = new ArrayList<T>(Arrays.asList(data));
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /** Marks these positions as the selected ones (replacing the previous selection). */
    public void setSelectedList(int... positions) {
        preChecked.clear();
        for (int p : positions) {
            preChecked.add(p);
        }
        if (host != null) {
            host.applySelection(preChecked);
        }
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    Set<Integer> getPreCheckedList() {
        return preChecked;
    }

    void attach(TagFlowLayout layout) {
        host = layout;
    }
}
