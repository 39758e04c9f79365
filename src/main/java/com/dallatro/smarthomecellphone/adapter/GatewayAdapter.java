/*
 * Builds one row per GatewayInfo showing its name, host version and IP, from the list passed in at
 * construction. Each getView call inflates a new row from adapter_add_gateway instead of reusing
 * convertView, and the item id is the position.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.GatewayInfo;

import java.util.ArrayList;

public class GatewayAdapter extends BaseAdapter {


    private Context context;

    private ArrayList<GatewayInfo> gateways;

    public GatewayAdapter(Context context, ArrayList<GatewayInfo> list) {
        this.context = context;
        this.gateways = list;
    }

    @Override
    public int getCount() {
        return gateways.size();
    }

    @Override
    public Object getItem(int position) {
        return gateways.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View v = View.inflate(context, R.layout.adapter_add_gateway, null) ;
        TextView txt_name = (TextView) v.findViewById(R.id.tv_gateway_name);
        TextView txt_version = (TextView) v.findViewById(R.id.version);
        TextView txt_ip = (TextView) v.findViewById(R.id.ip);
        // The current gateway is written to the package-level field, so after a call that field
        // holds the last row bound.
        gatewayInfo = gateways.get(position);
        // The version label joins a localized prefix and the value with a full-width colon, while
        // the IP label uses a plain colon.
        txt_version.setText(context.getString(R.string.version)+"："+gatewayInfo.getHostVersion());
        txt_ip.setText("IP:"+gatewayInfo.getGatewayIp());
        txt_name.setText(gatewayInfo.getGatewayName());
        return v;
    }
    GatewayInfo gatewayInfo;
}
