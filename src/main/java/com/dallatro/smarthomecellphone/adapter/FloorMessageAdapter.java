/*
 * Shows a list of FloorInfo entries as rows giving a name plus a two-line account and address
 * summary, with edit and delete icons whose click handlers come from outside. Each row's icons
 * carry the row index as their tag, so the shared edit and delete listeners find the tapped entry
 * with getTag(). sortMode, set through setSortMode, picks which of the edit strip and sort icon
 * show on each row. setFloors, removeFloor and insertFloor change the list and redraw, and because
 * the adapter holds the caller's list by reference, its edits show in that list too.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.FloorInfo;

import java.util.ArrayList;

public class FloorMessageAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<FloorInfo> floors;
    private View.OnClickListener editListener;
    /**
     * 0 hides the edit strip, 1 shows it and hides the sort icon, 2 hides only the sort icon, and
     * 3 shows the sort icon and hides the edit strip; any other value keeps the layout's own
     * visibilities.
     */
    private int sortMode = 0;
    private View.OnClickListener deleteListener;

    public FloorMessageAdapter(ArrayList<FloorInfo> floors, Context context) {
        this.floors = floors;
        this.context = context;
    }

    public void setDeleteListener(View.OnClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setEditListener(View.OnClickListener editListener) {
        this.editListener = editListener;
    }

    public void setFloors(ArrayList<FloorInfo> floors) {
        this.floors = floors;
        notifyDataSetChanged();
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return floors.size();
    }

    @Override
    public Object getItem(int i) {
        return floors.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A new row is inflated on every call and the incoming convertView is not reused, so each
        // row starts from the layout file's default visibilities before the sortMode switch below
        // changes them.
        FloorViewHolder vh = new FloorViewHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.adapter_floor_message, null);
        vh.hostnameView = (TextView) convertView.findViewById(R.id.tv_floor_hostname);
        vh.messageView = (TextView) convertView.findViewById(R.id.tv_floor_message);
        vh.editIconView = (ImageView) convertView.findViewById(R.id.img_floor_edit_icon);
        vh.deleteIconView = (ImageView) convertView.findViewById(R.id.img_floor_delete_icon);
        vh.sortIconView = (ImageView) convertView.findViewById(R.id.img_floor_sort_icon);
        vh.editLayout = (LinearLayout) convertView.findViewById(R.id.line_floor_edit);
        convertView.setTag(vh);
        String hostUserName = floors.get(i).getName();
        String hostMessage = buildMessage(floors.get(i));
        vh.hostnameView.setText(hostUserName);
        vh.messageView.setText(hostMessage);
        // The index tag is how the shared listeners learn which entry was tapped; it is set on
        // every bind because one listener object serves all rows.
        vh.editIconView.setTag(i);
        vh.deleteIconView.setTag(i);
        vh.editIconView.setOnClickListener(editListener);
        vh.deleteIconView.setOnClickListener(deleteListener);
        switch (sortMode) {
            case 0:
                vh.editLayout.setVisibility(View.INVISIBLE);
                break;
            case 1:
                vh.editLayout.setVisibility(View.VISIBLE);
                vh.sortIconView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                vh.sortIconView.setVisibility(View.INVISIBLE);
                break;
            case 3:
                vh.sortIconView.setVisibility(View.VISIBLE);
                vh.editLayout.setVisibility(View.INVISIBLE);
                break;
        }
        System.out.println("arg1:"+convertView.toString());
        return convertView;
    }



    private String buildMessage(FloorInfo floor) {
        String localportUserName = floor.getAccount();
        String portUserName = floor.getOutAccount();
        String ip = floor.getIp();
        //ip:port
        if (localportUserName == null) {
            localportUserName = "";
        }
        if (portUserName == null) {
            portUserName = "";
        }
        if (ip == null || ip.equals("0.0.0.0")) {
            ip = "";
        }
        String port = floor.getPort() == 0 ? "" : "" + floor.getPort();
        return context.getString(R.string.user_name) + ":" + localportUserName + " & "+context.getString(R.string.out_user_name) + ":" + portUserName + "\n" +
                context.getString(R.string.in_ip_address) + ":" + ip + ":" + port;
    }

    /**
     * Removes the first element equal to floor from the shared list, if there is one; when floor
     * is absent only the redraw happens.
     */
    public void removeFloor(FloorInfo floor) {
        floors.remove(floor);
        notifyDataSetChanged();
    }

    /**
     * position must lie between 0 and the current size inclusive, otherwise ArrayList.add throws
     * IndexOutOfBoundsException.
     */
    public void insertFloor(FloorInfo floor, int position) {
        floors.add(position, floor);
        notifyDataSetChanged();
    }

    class FloorViewHolder {
        TextView hostnameView;
        TextView messageView;
        ImageView editIconView;
        ImageView deleteIconView;
        ImageView sortIconView;
        LinearLayout editLayout;
    }
}
