/*
 * Lists CameraSettings entries as rows with a name, a device icon, and either an unread-count
 * badge or an arrow. The text shown comes from getPassword, a getHeight of 1 adds a red FAILED
 * suffix, getToken selects the icon through DeviceIconResolver, and getContrast gives the badge
 * count. highlightFailedSuffix is public and static, so other code can build the same red label
 * without an adapter.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.CameraSettings;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;

import java.util.ArrayList;

public class ShieldAdapter extends BaseAdapter {

    private int layoutId = R.layout.adapter_shield_list_item;
    private ArrayList<CameraSettings> shields;
    private Context context;

    public ShieldAdapter(Context context, ArrayList<CameraSettings> shields) {
        this.context = context;
        this.shields = shields;
    }

    public void setShields(ArrayList<CameraSettings> shields) {
        this.shields = shields;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shields.size();
    }

    @Override
    public Object getItem(int position) {
        return shields.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShieldViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, null);
            holder = new ShieldViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.ico);
            holder.stateView = (ImageView) convertView.findViewById(R.id.img_shield_state);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.ivArrowTo);
            holder.alertView = (ImageView) convertView.findViewById(R.id.ivAlertIcon);
            holder.masterLayout = (RelativeLayout) convertView.findViewById(R.id.layoutMaster);
            holder.addLayout = (LinearLayout) convertView.findViewById(R.id.add_layout);
            holder.unreadView = (TextView) convertView.findViewById(R.id.tvUnReadCount);
            convertView.setTag(holder);
        } else {
            holder = (ShieldViewHolder) convertView.getTag();
        }

        CameraSettings item = shields.get(position);

        // Visibility is forced on every bind so a recycled row always shows the master layout with
        // the add layout hidden.
        holder.masterLayout.setVisibility(View.VISIBLE);
        holder.addLayout.setVisibility(View.GONE);
        CameraSettings shieldSettings = shields.get(position);
        String shieldName = shieldSettings.getPassword();
        // Only a value of 1 adds the red FAILED suffix; every other value shows the plain name.
        if (shieldSettings.getHeight() == 1) {
            // 错误提示
            holder.nameView.setText(highlightFailedSuffix(shieldName, this.context));
        } else {
            holder.nameView.setText(shieldName);
        }
        holder.iconView.setImageResource(DeviceIconResolver.getImageIcon(shields.get(position).getToken()));

        int unreadCount = shields.get(position).getContrast();
        // For example, a count of 5 shows "5" and makes the arrow INVISIBLE, which keeps its
        // space. A count of 0 or less removes the badge with GONE and shows the arrow.
        if (unreadCount > 0) {
            holder.unreadView.setVisibility(View.VISIBLE);
            holder.unreadView.setText(unreadCount + "");
            holder.arrowView.setVisibility(View.INVISIBLE);
        } else {
            holder.unreadView.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Colours only the appended FAILED text. For example, a 4-character name with a 2-character
     * suffix gives a 6-character string, and the span covers offsets 4 to 6.
     * SPAN_EXCLUSIVE_INCLUSIVE also colours text later inserted at the span's end, but not text
     * inserted at its start.
     */
    public static SpannableString highlightFailedSuffix(String name, Context context) {
        String failedText = context.getString(R.string.FAILED);
        String nameWithFailedSuffix = name + failedText;
        SpannableString whiteSpannable = new SpannableString(nameWithFailedSuffix);
        whiteSpannable.setSpan(
                new ForegroundColorSpan(0xFFFF0000) // 0xFFFF0000 红色
                , nameWithFailedSuffix.length() - failedText.length(),
                nameWithFailedSuffix.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        return whiteSpannable;
    }


    /**
     * Caches the row's child views after the first lookup so recycled rows skip findViewById.
     */
    class ShieldViewHolder {
        TextView nameView;
        ImageView iconView;
        ImageView stateView;
        ImageView arrowView;
        ImageView alertView;
        LinearLayout addLayout;
        RelativeLayout masterLayout;
        TextView unreadView;
    }

}
