/*
 * Supplies an AdapterView, such as a grid, with one ImageView per Drawable in the list given to
 * the constructor, and uses the position as the item id. Each cell is built once in code and then
 * reused through convertView, so only the image changes from row to row.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dallatro.smarthomecellphone.unit.DensityUtil;

import java.util.ArrayList;

public class DrawableGridAdapter extends BaseAdapter {

    private ArrayList<Drawable> drawables;
    private Context context;

    public DrawableGridAdapter(Context context, ArrayList<Drawable> drawables) {
        this.drawables = drawables;
        this.context = context;
    }

    @Override
    public int getCount() {
        return drawables.size();
    }

    @Override
    public Object getItem(int position) {
        return drawables.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView itemView;
        if (convertView == null) {
            itemView = new ImageView(context);
            // The sizes are converted from dp, so each cell is 150 by 100 dp at any screen
            // density; the padding set below is in raw pixels.
            itemView.setLayoutParams(new AbsListView.LayoutParams(DensityUtil.dpToPx(context,150), DensityUtil.dpToPx(context,100)));
            itemView.setBackgroundColor(Color.rgb(38, 96, 166));
            itemView.setPadding(0, 5, 0, 5);
        } else {
            itemView = (ImageView) convertView;
        }

        Drawable drawable = drawables.get(position);
        // A null entry skips setImageDrawable, so a reused cell keeps whatever image it already
        // holds.
        if (drawable != null) {
            itemView.setImageDrawable(drawable);
        }
        return itemView;
    }
}
