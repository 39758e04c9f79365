/*
 * Lets the user reorder a device's appliances by drag and drop and save the new order in one
 * request. The list arrives as the "eleList" extra, which start() packs. SortAdapter wraps that
 * same list, so each drop edits the list the save button reads. Saving maps each appliance id to
 * its 1-based position in an editEleSortBatch request, and resultHandler finishes the activity on
 * status 1 or toasts the server message otherwise.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.unit.dslv.DragSortListView;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ElectricSortActivity extends BaseActivity {
    private DragSortListView sortListView;
    private List<Electric> electrics;
    private SortAdapter sortAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_electric_sort);
        ActionBar be = new ActionBar(this);
        be.setTitle(getString(R.string.sort_ele));
        be.setSaveButton(getString(R.string.save), new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // what is set to the get_result resource id; resultHandler does not check it.
                Message msg = resultHandler.obtainMessage();
                msg.what = R.string.get_result;
                StringBuilder url = new StringBuilder();
                url.append("editEleSortBatch");

                // Example: ids 7, 3, 9 in that order give editEleSortBatch?7=1&3=2&9=3&devId=...,
                // with devId taken from item 0, so at least one appliance is needed.
                for (int index = 0; index < electrics.size(); index++) {
                    if (index == 0) {
                        url.append("?").append(electrics.get(0).getElectricId()).append("=").append(index + 1);
                    } else {
                        url.append("&").append(electrics.get(index).getElectricId()).append("=").append(index + 1);
                    }
                }
                url.append("&devId=").append(electrics.get(0).getDeviceId());
                sendDatatoServer(url.toString(), msg);
            }
        });
        // The adapter keeps this same list object, so its edits change electrics directly.
        electrics = (List<Electric>) getIntent().getSerializableExtra("eleList");

        // 加载电器列表
        sortListView = (DragSortListView) findViewById(R.id.dslvList_ele);
        sortListView.setmNoScroller(false);
        sortListView.setFocusable(false);
        sortAdapter = new SortAdapter(electrics);
        sortListView.setDropListener(new DragSortListView.DropListener() {

            @Override
            public void drop(int from, int to) {
                // Remove then insert at the target index: dragging A from 0 to 2 in [A,B,C] gives
                // [B,C,A].
                if (from != to) {
                    Electric item = electrics.get(from);
                    sortAdapter.removeItem(from);
                    sortAdapter.insertItem(item, to);
                }
            }
        });
        sortListView.setAdapter(sortAdapter);
    }

    public static void start(Context context, ArrayList<Electric> electrics) {
        Intent intent = new Intent(context, ElectricSortActivity.class);
        intent.putExtra("eleList", electrics);
        context.startActivity(intent);
    }

    /**
     * Every reply dismisses the loading dialog; a JSON parse failure is only logged and the
     * activity stays open.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingDialog.dismissDialog();
            if (msg.obj != null) {
                try {
                    JSONObject job = new JSONObject(msg.obj.toString());
                    int resultCode = job.getInt("status");
                    if (resultCode != 1) {
                        ToastUtil.showLong(context, job.getString("msg"));
                    } else {
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Holds the caller's list without wrapping it in a new one, so removeItem and insertItem
     * reorder the activity's electrics and refresh the view.
     */
    class SortAdapter extends BaseAdapter {
        private List<Electric> items;

        public SortAdapter(List<Electric> items) {
            this.items = items;
        }

        public void removeItem(int index) {
            items.remove(index);
            notifyDataSetChanged();
        }

        public void insertItem(Electric item, int to) {
            items.add(to, item);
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
            // The id is just the position, so it changes as items move.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ele_sort, parent, false);
            TextView tx = (TextView) convertView.findViewById(R.id.sort_ele);
            ImageView iv = (ImageView) convertView.findViewById(R.id.imv_scene_ass_ele_type);
            tx.setText(items.get(position).getElectricName());
            iv.setImageResource(DeviceIconResolver.getImageIcon(items.get(position).getElectricImg()));
            return convertView;
        }
    }

}
