/*
 * Binds a list of Electric devices to rows showing each device's name and icon, for a
 * scene-association screen. Rows are reused through a view holder stored as the row's tag. The
 * icon resource comes from DeviceIconResolver using the device's image name, with an on_ or off_
 * prefix for switch sockets.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;

import java.util.ArrayList;

/**
 * 摄像机项目 场景关联--电器设备 适配器
 */
public class CameraAssEleAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Electric> items;
    private int layoutId = R.layout.adapter_camera_assele_ele_item;

    public CameraAssEleAdapter(Context context, ArrayList<Electric> items) {
        this.context = context;
        this.items = items;
    }
    /**
     * Replaces the backing list with the one given, keeping that reference, and redraws all rows.
     */
    public void setItems(ArrayList<Electric> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift if the list is reordered or replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CameraAssEleViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, null);
            holder = new CameraAssEleViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img_item);
            convertView.setTag(holder);
        } else {
            holder = (CameraAssEleViewHolder) convertView.getTag();
        }
        holder.nameView.setText(items.get(position).getElectricName());
        holder.iconView.setImageResource(DeviceIconResolver.getImageIcon(items.get(position).getElectricImg()));
        // getElectricType must not be null here. For a switch socket the icon shows its state:
        // image "socket" with status 1 resolves "on_socket", and status 0 or below resolves
        // "off_socket". The icon set on the line above is overwritten in both branches.
        if(items.get(position).getElectricType().equals("switchSocket")){
            if(items.get(position).getElectricStatus()>0){
                holder.iconView.setImageResource(DeviceIconResolver.getImageIcon
                        ("on_"+items.get(position).getElectricImg()));
            }else{
                holder.iconView.setImageResource(DeviceIconResolver.getImageIcon
                        ("off_"+items.get(position).getElectricImg()));
            }
        }else{
            holder.iconView.setImageResource(DeviceIconResolver.getImageIcon(items.get(position).getElectricImg()));
        }
        return convertView;
    }


    class CameraAssEleViewHolder {
        TextView nameView;
        ImageView iconView; //设备图标
    }
}
