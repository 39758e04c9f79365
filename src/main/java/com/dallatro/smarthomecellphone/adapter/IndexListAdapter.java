/*
 * Shows a list of Label entries in which an address of exactly one character is a non-clickable
 * section index and any longer address is a normal row, each kind with its own layout. For
 * example, "A" becomes an index header and "Apple" an item, while an empty address counts as an
 * item.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.Label;

import java.util.List;

/**
 * 索引 列表 适配器
 *
 */
public class IndexListAdapter extends BaseAdapter {

    public List<Label> items;
    private Context context;
    private IndexListViewHolder holder;

    public IndexListAdapter(Context context, List<Label> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void setItems(List<Label> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public boolean isEnabled(int position) {
        // Index headers cannot be selected. Other rows fall back to the default, which is enabled.
        String str = items.get(position).getAddress();
        if (str.length() == 1) {
            return false;
        }
        return super.isEnabled(position);

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String ind = items.get(position).getAddress();
        // A fresh view and holder are made on every call and convertView is ignored, so the
        // returned layout always matches the entry's kind even when the previous row was of the
        // other kind.
        holder = new IndexListViewHolder();
        if (ind.length() == 1) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_index, null);
            holder.indexView = (TextView) convertView
                    .findViewById(R.id.indexTv);
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item2, null);
            holder.itemView = (TextView) convertView.findViewById(R.id.itemTv);

        }
        if (ind.length() == 1) {
            holder.indexView.setText(items.get(position).getAddress());
        } else {
            holder.itemView.setText(items.get(position).getAddress());
        }

        return convertView;
    }

    private class IndexListViewHolder {
        private TextView indexView;
        private TextView itemView;
    }

}
