/*
 * Lists device kinds that can be added, mixing header rows and device rows: an Electric whose
 * electricType is "__kind__" shows only its name, and any other shows its name next to an icon
 * resolved from its image field.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;

import java.util.List;

public class ElementAddAdapter extends BaseAdapter {
    // 设备信息集合
    private List<Electric> elements;

    private Activity activity;

    public ElementAddAdapter(Activity activity,List<Electric> elements) {
        this.elements = elements;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Electric se = elements.get(position);
        // convertView is ignored and a new row is inflated on every call, so header rows and
        // device rows never share a recycled view; the Electric itself is stored as each row's
        // tag.
        View view;
        // A null electricType throws NullPointerException at equals.
        if (se.getElectricType().equals("__kind__")) {// item为分类标题类型
            view = LayoutInflater.from(activity).inflate(R.layout.adapter_ele_add_text, null);
            view.setTag(se);
            TextView tvTitle = (TextView)view.findViewById(R.id.tvKindName);
            tvTitle.setText(se.getElectricName());
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.adapter_ele_add_richtext, null);
            view.setTag(se);
            ImageView ivIcon = (ImageView)view.findViewById(R.id.ivIcon);
            TextView tvTypeName = (TextView)view.findViewById(R.id.tvTypeName);
            tvTypeName.setText(se.getElectricName());
            ivIcon.setImageDrawable(activity.getResources().getDrawable(DeviceIconResolver.getImageIcon(se.getElectricImg())));
        }
        return view;
    }

}
