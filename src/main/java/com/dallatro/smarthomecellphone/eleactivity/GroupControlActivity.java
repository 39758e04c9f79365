/*
 * Shows the members of a device group, taken from clickedItem's list, and sends group-wide or
 * per-member switch requests. The header buttons send setOn or setOff for the whole node. Each
 * row's up and down buttons send setSwitch for that member's port and record the member in
 * childSelectedElectric. groupHandler receives every reply, shows its msg text, then updates the
 * cached statuses by the what code (101 to 104) and redraws the list, so a change appears only
 * once a reply arrives.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.model.MultiElectric;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组控制的界面
 */
public class GroupControlActivity extends BaseEleActivity implements OnClickListener {
    /* 电器列表 */
    private ListView lsvElectrics;
    private DeviceAdapter adapter;
    /* 选中的子电器 */
    public MultiElectric childSelectedElectric;
    private List<MultiElectric> childElectrics;

    /**
     * Once the reply parses and has a msg field, that text is shown and the status change for the
     * what code is applied; no status field is read. A reply that fails to parse changes nothing.
     */
    private Handler groupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismissDialog();
            JSONObject object;
            try {
                object = new JSONObject(msg.obj.toString());
                String faild = object.getString("msg");
                ToastUtil.showLong(context, faild);
                switch (msg.what) {
                    case 101:
                        applyStateToAll(101);
                        adapter.notifyDataSetChanged();
                        break;
                    case 102:
                        applyStateToAll(102);
                        adapter.notifyDataSetChanged();
                        break;
                    case 103:
                        // 103 and 104 act on childSelectedElectric, which holds whichever row was
                        // tapped last before this reply was handled.
                        childSelectedElectric.setEleStatus(255);
                        adapter.notifyDataSetChanged();
                        break;
                    case 104:
                        childSelectedElectric.setEleStatus(0);
                        adapter.notifyDataSetChanged();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_ele_group_control);
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(backLabel, electricName);
        findViewById(R.id.tvCtrlGroupOpen).setOnClickListener(this);
        findViewById(R.id.tvCtrlGroupClose).setOnClickListener(this);
        lsvElectrics = (ListView) findViewById(R.id.lsv_ctrl_single);
        // The adapter reads this same list, so status changes made on its objects appear after
        // notifyDataSetChanged.
        childElectrics = clickedItem.getMulitList();
        adapter = new DeviceAdapter();
        lsvElectrics.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        Message msg = groupHandler.obtainMessage();
        switch (v.getId()) {
            // 开启当前所有
            case R.id.tvCtrlGroupOpen:
                msg.what = 101;
                // setOn and setOff address the node as a whole; their reply codes 101 and 102 then
                // set every member's cached status.
                sendCommandMessage(String.format("setOn?nid=%s&devId=%s", nodeId, devId), msg);
                break;
            case R.id.tvCtrlGroupClose:
                msg.what = 102;
                sendCommandMessage(String.format("setOff?nid=%s&devId=%s", nodeId, devId), msg);
                break;
        }
    }

    /**
     * 把当前所有电器设置成同样的状态
     *
     * @param command 目标状态
     */
    private void applyStateToAll(int command) {
        // 101 gives 255 and 102 gives 0; any other code also leaves 0.
        int status = 0;
        if (command == 101) {
            status = 255;
        } else if (command == 102) {
			/* 关闭 */
            status = 0;
        }
        for (MultiElectric electric : childElectrics) {
            electric.setEleStatus(status);
        }
    }

    class DeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return childElectrics.size();
        }

        @Override
        public Object getItem(int position) {
            return childElectrics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled: the holder is built once per inflated view and fetched back
            // through its tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.adapter_roomlist_control_onoff, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.upText = (TextView) convertView.findViewById(R.id.tv_btn_on);
                holder.downText = (TextView) convertView.findViewById(R.id.tv_btn_off);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            /* 设置图标 */
            holder.icon.setImageResource(R.drawable.juanlian);
            holder.upText.setText(getString(R.string.ele_up));
            holder.downText.setText(getString(R.string.ele_down));
            // The position is stored on the buttons at every bind because a recycled view may now
            // show another row; the shared listeners read it back.
            holder.upText.setTag(position);
            holder.downText.setTag(position);
            holder.upText.setOnClickListener(upClickListener);
            holder.downText.setOnClickListener(downClickListener);
            System.out.println(childElectrics.get(position).getEleStatus());
            // Status 0 highlights the down button; any other value highlights up.
            if (childElectrics.get(position).getEleStatus() == 0) {
                holder.upText.setBackgroundResource(R.drawable.onoff_focus_shape_unfocus);
                holder.downText.setBackgroundResource(R.drawable.onoff_focus_shape);
            } else {
                holder.downText.setBackgroundResource(R.drawable.onoff_focus_shape_unfocus);
                holder.upText.setBackgroundResource(R.drawable.onoff_focus_shape);
            }
            holder.nameText.setText(childElectrics.get(position).getEleName());
            return convertView;
        }

        private OnClickListener upClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                MultiElectric electric = childElectrics.get(position);
                childSelectedElectric = electric;
                Message msg = groupHandler.obtainMessage();
                msg.what = 103;
                // Up sends value 0 for the member's port bit; reply code 103 then sets its cached
                // status to 255, which highlights up.
                sendCommandMessage(String.format("setSwitch?nid=%d&bit=%d&devId=%s&value=%d", nodeId,
                        electric.getElePort(), devId, 0), msg);
            }
        };

        private OnClickListener downClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                MultiElectric electric = childElectrics.get(position);
                childSelectedElectric = electric;
                Message msg = groupHandler.obtainMessage();
                msg.what = 104;
                // Down sends value 255; reply code 104 then sets the cached status to 0, which
                // highlights down.
                sendCommandMessage(String.format("setSwitch?nid=%d&bit=%d&devId=%s&value=%d",
                        nodeId, electric.getElePort(), devId, 255), msg);
            }
        };

        class ViewHolder {
            TextView nameText;
            TextView downText;
            TextView upText;
            ImageView icon;
        }
    }
}
