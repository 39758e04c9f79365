/*
 * Shows a list of Electric accessories and lets the user attach one to a camera device. The list
 * starts empty in onCreate and is swapped out whole whenever a local broadcast with the
 * change-room action arrives. The adapter reads the elements field on every call, so notifying it
 * is enough to show the new list. Tapping a row opens a confirmation dialog. Confirming builds a
 * request string from CameraAssEleActivity's static camera fields plus the element's ids and hands
 * it to sendMessage with a message taken from resultHandler. That handler reads status and msg
 * from the JSON reply, closes the send dialog and toasts the message.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.model.BaseFragment;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能摄像头添加配件Fragment
 *
 */
public class ElementListFragment extends BaseFragment{
    /**
     * Created in initList, so it exists only after onCreateView; the broadcast receiver refreshes
     * it through notifyDataSetChanged.
     */
    private ElementAdapter adapter;
    private ListView elementList;
    /**
     * Inflated for every new row in getView; the layout must contain the name, is_ass_cb, icon and
     * add_layout views that getView looks up.
     */
    private int itemLayout = R.layout.adapter_scene_ass_ele_item;
    private ArrayList<Electric> elements;
    private LocalBroadcastManager broadcastManager;

    /**
     * 接收配件列表广播
     */
    BroadcastReceiver changeRoomReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Swaps in the whole list reference rather than merging, so rows shown before the
            // broadcast are dropped; the adapter and click handler pick up the new list through
            // the field.
            elements = (ArrayList<Electric>) intent.getSerializableExtra("");
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册广播接收者
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CHANGE_ROOM_BROADCAST");
        // Registered through LocalBroadcastManager, so only broadcasts sent through it inside this
        // process reach the receiver; onDestroy removes it, tying registration to the fragment's
        // lifetime rather than its view's.
        broadcastManager.registerReceiver(changeRoomReceiver, intentFilter);

        //配件列表
        elements = new ArrayList<Electric>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ele_list, null);

        // A new SendDataDialog is made each time the view is built; resultHandler dismisses this
        // inherited dialog field when the add request answers.
        dialog = new SendDataDialog(getActivity(), false, "camera");

        initList(view);
        return view;
    }

    /**
     * 配件列表初始化
     */
    private void initList(View rootView) {
        elementList = (ListView) rootView.findViewById(R.id.listView_ele);
        adapter = new ElementAdapter();
        elementList.setAdapter(adapter);
        elementList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
                                    long arg3) {
                //判断能否添加
                boolean isCanAdd = false;
                // Position must index the current list: with 3 elements, positions 0 to 2 open the
                // dialog and any other tap does nothing.
                if(elements!=null&&position<elements.size()){
                    isCanAdd = true;
                }
                if(isCanAdd){
                    confirmAddElement(position);
                }
            }
        });
    }

    /**
     * 确认添加设备名对话框
     * @param position：选中的设备位置
     */
    private void confirmAddElement(final int position) {
        CustomAlertDialog customAlert = new CustomAlertDialog(getActivity());
        // The message puts the chosen element's name in quotes between two string resources; the
        // name is read now, while the positive button reads the list again when clicked.
        customAlert.createView().setMessage(getString(R.string.CAMERA_ADD_ASS_ELE_1)
                + "\"" + elements.get(position).getElectricName() + "\""
                + getString(R.string.CAMERA_ADD_ASS_ELE_2))
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.sure),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //添加到设备
                                addElementToDevice(elements.get(position));
                            }
                        });
        customAlert.show();
    }

    private void addElementToDevice(Electric electric) {
        Logger.logInfo("",CameraAssEleActivity.devId+"/");
        // Joins the camera id and name with the element's ids into one query-style string carrying
        // username, devId and devId2 parameters; the camera values are static fields of
        // CameraAssEleActivity and must be set before this runs.
        String eleParam = "" + CameraAssEleActivity.cameraId + "&username="
                + CameraAssEleActivity.cameraName + ""
                + electric.getElectricId() + "&devId="
                + CameraAssEleActivity.devId + "&devId2="
                + electric.getDeviceId();
        Message msg = resultHandler.obtainMessage();
        // Tagged 2 so resultHandler's case 2 closes the send dialog and shows the reply; any other
        // value falls to default and does nothing.
        msg.what = 2;
        sendMessage(eleParam, msg);
    }
    /**
     * Caches a row's views so a recycled row skips the findViewById lookups; it is stored as the
     * row view's tag.
     */
    class ElementViewHolder{
        ImageView iconView, checkView;
        TextView nameView;
    }

    /**
     * 配件列表Adapter
     */
    class ElementAdapter extends BaseAdapter{
        /**
         * Works directly on the fragment's elements field with no copy of its own, so replacing
         * elements and calling notifyDataSetChanged is all a refresh needs; item ids are simply
         * positions.
         */
        public ElementAdapter(){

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ElementViewHolder holder = null;
            // Inflates and caches views only for a fresh row; a recycled convertView already
            // carries its holder in the tag.
            if(convertView==null){
                convertView = LayoutInflater.from(getActivity()).inflate(itemLayout, null);
                holder = new ElementViewHolder();
                holder.nameView=(TextView) convertView.findViewById(R.id.name);
                holder.checkView=(ImageView) convertView.findViewById(R.id.is_ass_cb);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            }else{
                holder = (ElementViewHolder) convertView.getTag();
            }
            Electric electric = elements.get(position);
            // add_layout is looked up on every bind instead of being cached in the holder.
            LinearLayout add_layout = (LinearLayout) convertView.findViewById(R.id.add_layout);
            // An element of type "add" shows add_layout in place of the icon and check mark; other
            // types show both and hide add_layout. Both branches set all three views because
            // recycled rows keep whatever the last bind left.
            if(electric.getElectricType().equals("add")){
                add_layout.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                holder.checkView.setVisibility(View.GONE);
            }else{
                add_layout.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.checkView.setVisibility(View.VISIBLE);
            }
            holder.nameView.setText(electric.getElectricName());
            // The icon comes from the element's image key first, then the four sensor types below
            // override it with fixed drawables; e.g. type ZWflameSensor shows fire whatever its
            // image key is.
            holder.iconView.setImageResource(DeviceIconResolver.getImageIcon(electric.getElectricImg()));
            String electricType = electric.getElectricType();
            if(electricType.equals("ZWsmokeDetectors")){//烟雾传感器
                holder.iconView.setImageResource(R.drawable.smoke);
            }else if(electricType.equals("ZWflameSensor")){//火焰探测器
                holder.iconView.setImageResource(R.drawable.fire);
            }else if(electricType.equals("ZWinfraredSensors")){//红外探测器
                holder.iconView.setImageResource(R.drawable.hongwai);
            }else if(electricType.equals("ZWdoormagnetic")){//门磁
                holder.iconView.setImageResource(R.drawable.menci);
            }
            return convertView;
        }
    }
    /**
     * 处理添加配件返回结果
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // context stays set after detach, when getActivity() is null; the toast below then skips.
            String retMsg = context.getString(R.string.ERROR);
            // retMsg starts as the generic error text and is only replaced after both keys parse,
            // so a null or unparsable reply toasts that error; e.g. {"status":1} sets status, then
            // getString("msg") throws and the error text is shown.
            int status = -1;

            if (msg.obj != null) {
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    status = json.getInt("status");
                    retMsg = json.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Only what = 2, set in addElementToDevice, is handled.
            switch (msg.what) {
                case 2:
                    if (dialog != null) {
                        dialog.dismissDialog();
                    }
                    if (retMsg != null) {
                        ToastUtil.showLong(getActivity(), retMsg);

                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Unregisters before super.onDestroy, matching the registration made in onCreate, so the
     * receiver is active for the whole fragment lifetime.
     */
    @Override
    public void onDestroy() {
        //注销广播接收者
        broadcastManager.unregisterReceiver(changeRoomReceiver);

        super.onDestroy();
    }
}
