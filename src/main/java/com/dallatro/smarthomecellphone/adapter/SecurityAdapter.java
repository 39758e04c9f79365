/*
 * Shows security scenes as swipeable Slippage rows. Each row has a name, the first linked device's
 * name, an on/off SlideSwitch, and edit and delete actions that appear after sliding. Switch
 * changes, edit and delete clicks, taps and long presses go to listeners set by the host, and
 * positions travel in view tags. Every bound Slippage is kept by position so the adapter can
 * report whether any row is open (screen 1) and close them all, which setDevices does after a
 * refresh. The context must be a MainActivity, because it is cast and used to turn pager scrolling
 * off and back on around swipes.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.MainActivity;
import com.dallatro.smarthomecellphone.model.Scene;
import com.dallatro.smarthomecellphone.unit.SlideSwitch;
import com.dallatro.smarthomecellphone.unit.Slippage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SecurityAdapter extends BaseAdapter {
    private int layoutId = R.layout.adapter_security_list_item_slippage;
    private Context context;
    private MainActivity activity;
    private ArrayList<Scene> devices;
    private SwitchListener switchListener;

    private View.OnClickListener editListener;
    private View.OnClickListener deleteListener;
    /**
     * Maps a position to the Slippage last bound there. A tap or long press on a row at screen 1
     * closes every row instead of reaching itemClickListener.
     */
    private Map<Integer, Slippage> slippages;

    /**
     * Set when some row reports screen 1 and cleared by a matching shouldIntercept or by any
     * scrolling change. It is the value shouldIntercept returns.
     */
    private boolean passwordPending = false;
    private String pendingPassword;

    private ItemClickListener itemClickListener;

    public interface SwitchListener {
        public void onSwitchChanged(Scene scene, boolean isOn);
    }

    public SecurityAdapter(Context context, ArrayList<Scene> devices) {
        this.context = context;
        // A context that is not a MainActivity makes this cast throw ClassCastException.
        this.activity = (MainActivity) context;
        this.devices = devices;
        this.slippages = new HashMap<>();
    }

    public void setEditListener(View.OnClickListener listener) {
        this.editListener = listener;
    }

    public void setDeleteListener(View.OnClickListener listener) {
        this.deleteListener = listener;
    }

    public void setSwitchListener(SwitchListener listener) {
        this.switchListener = listener;
    }

    public void setDevices(ArrayList<Scene> devices) {
        this.devices = devices;
        notifyDataSetChanged();
        // Closing after the refresh resets every Slippage recorded from earlier binds, since the
        // map keeps all of them.
        closeAllSlippages();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The scene id serves as the item id, so it stays with the scene when positions shift.
        return devices.get(position).getSceneId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SecurityViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, null);
            holder = new SecurityViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.deviceView = (TextView) convertView.findViewById(R.id.device);
            holder.switchView = (SlideSwitch) convertView.findViewById(R.id.guardSwitch);
            holder.switchView.setTag(position);
            convertView.setTag(holder);
        } else {
            holder = (SecurityViewHolder) convertView.getTag();
        }
        holder.nameView.setText(devices.get(position).getName());
        if (devices.get(position).getSecurityEle() != null
                && devices.get(position).getSecurityEle().size() > 0) {
            holder.deviceView.setText(((Scene.SecurityEle) devices.get(position).getSecurityEle().get(0)).getElectricName());
        } else {
            holder.deviceView.setText("--");
        }
        if (devices.get(position).getStatus()) {
            holder.switchView.setState(true);
        } else {
            holder.switchView.setState(false);
        }
        // The listener is replaced on every bind, so it always matches the row's current position.
        // The final position parameter is what lets the anonymous class capture it, and
        // devices.get runs when the slide happens, against the list held at that moment.
        holder.switchView.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void onSwitchOn() {
                if (SecurityAdapter.this.switchListener != null) {
                    SecurityAdapter.this.switchListener.onSwitchChanged(devices.get(position), true);
                }
            }

            @Override
            public void onSwitchOff() {
                if (SecurityAdapter.this.switchListener != null) {
                    SecurityAdapter.this.switchListener.onSwitchChanged(devices.get(position), false);
                }
            }
        });
        // The shared edit and delete listeners come from the host, and the position tags set below
        // are how they tell which row was clicked.
        TextView editView = (TextView) convertView.findViewById(R.id.edit_tv);
        editView.setOnClickListener(editListener);
        TextView deleteView = (TextView) convertView.findViewById(R.id.delete_tv);
        deleteView.setOnClickListener(deleteListener);
        deleteView.setTag(position);
        editView.setTag(position);
        Slippage sl = (Slippage) convertView.findViewById(R.id.layout);
        View addView = (View) convertView.findViewById(R.id.add_layout);

        // Every bind forces the slide layout to show and hides the other two layouts, so recycled
        // rows cannot keep another mode.
        LinearLayout nomalView = (LinearLayout) convertView.findViewById(R.id.ll_nomal_tv);
        nomalView.setVisibility(View.GONE);
        sl.setVisibility(View.VISIBLE);
        addView.setVisibility(View.GONE);

        sl.setTag(position);
        sl.setScreenListener(new Slippage.ScreenListener() {
            // Pager scrolling is turned off first. If a row is pending and the string matches the
            // stored one, pending is cleared and false is returned so the touch is not
            // intercepted. On a mismatch, every row is closed and true stays returned.
            @Override
            public boolean shouldIntercept(String password) {
                activity.setPagerScrollable(false);
                if (passwordPending) {
                    if (pendingPassword.equals(password)) {
                        passwordPending = false;
                    } else {
                        int index = Integer.parseInt(pendingPassword);
                        closeAllSlippages();
                    }
                }
                return passwordPending;
            }

            // Reaching screen 1 stores the string passed with it and marks pending. Pager
            // scrolling is turned back on for any screen.
            @Override
            public void onScreenSelected(int screen, String password) {
                if (screen == 1) {
                    passwordPending = true;
                    pendingPassword = password;
                }
                activity.setPagerScrollable(true);
            }

            // Any change in scrolling state, starting or stopping, clears the pending mark.
            @Override
            public void onScrollingChanged(boolean isScrolling) {
                passwordPending = false;
            }
        });

        // The Slippage is recorded under this position so isAnySlippageOpen and closeAllSlippages
        // can reach it.
        slippages.put(position, sl);
        View layoutView = (View) convertView.findViewById(R.id.layout1);
        layoutView.setTag(position);

        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped row's position is read from its tag. If that row is open at screen 1,
                // the tap only closes every row.
                int index = Integer.parseInt(v.getTag().toString());
                if (slippages.get(index).getCurrentScreen() == 1) {
                    closeAllSlippages();
                } else {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(v, position);
                    }
                }
            }
        });

        // Returning false after closing leaves the long press unconsumed; returning true consumes
        // it after the listener has been told.
        layoutView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int index = Integer.parseInt(v.getTag().toString());
                if (slippages.get(index).getCurrentScreen() == 1) {
                    closeAllSlippages();
                    return false;
                } else {
                    if (itemClickListener != null) {
                        itemClickListener.onItemLongClick(v, position);
                    }
                    return true;
                }
            }
        });

        return convertView;
    }

    /**
     * Returns true as soon as any tracked row is at screen 1, and false for an empty map.
     */
    public boolean isAnySlippageOpen() {
        for (int key : slippages.keySet()) {
            if (slippages.get(key).getCurrentScreen() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets screen 0 on every Slippage in the map, including ones that now show a different
     * position after recycling.
     */
    public void closeAllSlippages() {
        for (int key : slippages.keySet()) {
            slippages.get(key).setCurrentScreen(0);
        }
    }

    class SecurityViewHolder {
        TextView nameView;
        TextView deviceView;
        SlideSwitch switchView;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ItemClickListener {
        public void onItemLongClick(View view, int position);

        public void onClick(View view, int position);
    }
}
