/*
 * Shows the devices linked to one camera in a pull-to-refresh list and turns each on-screen
 * control into a gateway command path. setCameraInfo must run before onResume, because onResume
 * calls loadElectricList, which builds its query from cameraId, username and devId. The reply to
 * that load reaches messageHandler, whose get_result case passes the device array to
 * setElectricData. setElectricData rebuilds the Electric models, a parallel JSON array and a new
 * adapter with all its listeners. Each control records the touched indices, the value to restore
 * on failure and the value it sent, and the reply's case 6 uses them in updateDeviceStatus to
 * confirm or undo the change.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.ElectricAdapter;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.dialog.GatewayLoginDialog;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.eleactivity.Dimmer;
import com.dallatro.smarthomecellphone.model.BaseFragment;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.model.MultiElectric;
import com.dallatro.smarthomecellphone.unit.Callbacks;
import com.dallatro.smarthomecellphone.unit.MultiElectricUtils;
import com.dallatro.smarthomecellphone.unit.RefreshListView;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ElectricIntentFactory;
import com.dallatro.smarthomecellphone.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the camera's device list; besides its own commands it receives status pushes
 * through the handler list that GatewayLoginDialog exposes, but only while it is resumed.
 */
public class CameraEleFragment extends BaseFragment {

    View rootView;
    /**
     * Models shown in the list, one per accepted device; the same list object is cleared and
     * refilled on each load, and updateStatusFromPush writes to it by position.
     */
    private List<Electric> electricList;
    /**
     * Being static, this is a single reference shared by every instance of the fragment, and each
     * setElectricData call replaces it; all listeners read items from it by position.
     */
    private static ElectricAdapter electricAdapter;
    /**
     * Raw JSON objects of the accepted devices in list order; statuses are written back into them
     * and they are passed whole as intent extras.
     */
    private JSONArray electricJsonArray;
    private RefreshListView  listView;
    private ImageView emptyImage;
    /**
     * Edit flag handed to the adapter; only toggleDeleteBox flips it and refreshEditMode pushes it
     * to the adapter.
     */
    private boolean isDeleteMode = false;
    /**
     * Holds the camera name given to setCameraInfo and is sent as the username query parameter of
     * the list and delete requests.
     */
    private String username = "";
    private int cameraId;
    /**
     * Does nothing here; unregistering from push messages happens in onPause instead.
     */
    @Override
    public void pauseTasks() {
    }

    @Override
    public void resumeTasks() {
    }
    /**
     * Adapter position of the last touched device, read by updateDeviceStatus when the matching
     * reply arrives; -1 until some control sets it.
     */
    private int selectedIndex = -1;
    /**
     * Channel index inside a MultiElectrics list; only the multi-lamp and panel-lamp listeners set
     * it, so other controls leave the earlier value in place.
     */
    private int selectedMultiIndex = -1;
    /**
     * Index into the parent's Slltc list of conjoined panels, set by the room controls and the
     * panel-lamp listener.
     */
    private int selectedSubIndex = -1;
    /**
     * Value to put back on the model if the gateway reports failure, for example 0 when a switch
     * was just turned on.
     */
    private int lastValue = -1;
    /**
     * Value the last control sent, written into the JSON copy when the gateway reports success.
     */
    private int currentValue = -1;
    /**
     * Camera device id from setCameraInfo; it goes into the list and delete queries, while device
     * commands use each item's own device id.
     */
    private String devId;
    /**
     * Long-pressing a row asks for confirmation and then requests removal of that device's link to
     * this camera.
     */
    private AdapterView.OnItemLongClickListener  itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       final int position, long id) {
            Logger.logInfo("摄像头=", position + "/");

            CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());

            // The confirm button alone sends the request; cancel passes a null listener and
            // nothing is sent.
            alertDialog.createView().setMessage(getActivity().getString(R.string.sure_del_remote_ele))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tagged 7 so that case 7 of messageHandler reloads the list once the
                            // delete reply comes in.
                            Message handlerMessage = messageHandler.obtainMessage();
                            handlerMessage.what = 7;
                            // The adapter index is taken as one less than the list position, so a
                            // long press at position 3 deletes items.get(2).
                            Electric electricNew = electricAdapter.items.get(position - 1);
                            // Sends both the camera's devId and the device's own id as devId2,
                            // together with camera id, username and electric id.
                            String halfUrl = "cameraEleDelAssV2?cid=" + cameraId + "&username=" + username + "&eid=" + electricNew.getElectricId() + "&devId=" + devId + "&devId2=" + electricNew.getDeviceId();
                            sendMessage(halfUrl, handlerMessage);
                        }
                    });
            alertDialog.show();
            // Returning true marks the long press as consumed.
            return true;

        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_camera_ele, container, false);
        emptyImage = (ImageView) rootView.findViewById(R.id.img);
        listView = (RefreshListView) rootView.findViewById(R.id.gv_camera_ele);
        listView.setOnItemLongClickListener(itemLongClickListener);
        // A pull gesture waits half a second on a worker thread, then posts message 1 so the
        // reload runs on the handler's thread.
        RefreshListView.OnRefreshListener onRefresh = new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // An interrupted or failed sleep is only printed; the reload message
                            // is still sent.
                            Thread.sleep(500);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        messageHandler.sendEmptyMessage(1);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Closes the refresh indicator as soon as the message is queued, without
                        // waiting for the reload reply.
                        listView.onRefreshComplete();
                    }
                }.execute();


            }
        };
        listView.setonRefreshListener(onRefresh);

        return rootView;
    }

    @Override
    public void onPause() {
        // Removing the handler before pausing stops gateway pushes from reaching this fragment
        // while it is off screen.
        GatewayLoginDialog.getHandlers().remove(messageHandler);
        super.onPause();
    }

    @Override
    public void onResume() {

        // Each resume registers the delete-mode toggle with the camera activity, builds a fresh
        // progress dialog and reloads the list.
        CameraControlActivity.setDeleteListener(createDeleteBoxListener());
        dialog = new SendDataDialog(getActivity(), false, "camera");

        loadElectricList();
        // The handler is added to the shared list only when that list exists; onPause removes it
        // again, so it stays registered only between resume and pause.
        if(GatewayLoginDialog.getHandlers() != null){
            GatewayLoginDialog.getHandlers().add(messageHandler);
        }
        super.onResume();
    }
    /**
     * Stores the identifiers used by every query; "" + cameraName turns a null name into the text
     * "null".
     */
    public void setCameraInfo(String cameraName,int cameraId,String devid){
        this.username = "" + cameraName;
        this.cameraId = cameraId;

        this.devId = devid;
        System.out.println("cameraId"+cameraId);
        Log.d(CameraEleFragment.class.getName(),cameraName +" " +cameraId);
    }
    /**
     * Only reaches the adapter once one exists, so before the first load the flag is kept but not
     * shown.
     */
    public void refreshEditMode(){
        if(electricAdapter!=null){
            electricAdapter.setEditable(isDeleteMode);
        }
    }

    /**
     * Parses the device array from the list reply into Electric models and rebuilds the adapter
     * and every control listener; a null array leaves everything unchanged.
     */
    public void setElectricData(JSONArray data){
        if(data!=null){
            // electricJsonArray and electricList get only the supported types, so
            // updateDeviceStatus, updateStatusFromPush and the dimmer and icon clicks index both
            // with the same position.
            this.electricJsonArray = new JSONArray();
            // The same list object is cleared and reused rather than replaced.
            if(electricList==null){
                electricList = new ArrayList<Electric>();
            }else{
                electricList.clear();
            }

            Logger.logInfo("setDialogData", "CamAssedEles");
            for(int i=0;i<data.length();i++){
                JSONObject object = (JSONObject)data.opt(i);
                Electric electric = null;
                try {
                    // Devices whose type isGeneralDevice rejects are skipped entirely and never
                    // reach either list.
                    if(ElectricIntentFactory.isGeneralDevice(object.getString("ElectricType"))){

                        electric = new Electric();
                        // A missing required key makes its getter throw; the catch below then
                        // drops that whole device, because it is added to both lists only at the
                        // end of the try.
                        electric.setElectricId(object.getInt("ElectricID"));
                        electric.setElectricName(object.getString("ElectricName"));
                        electric.setElectricImg(object.getString("ElectricIcon"));
                        electric.setElectricType(object.getString("ElectricType"));
                        electric.setElectricNodeId(object.getInt("NodeId"));
                        electric.setElectricOrder(object.getInt("Order"));
                        // Status is optional; when absent the model keeps whatever default
                        // Electric has.
                        if (!object.isNull("Status")) {
                            electric.setElectricStatus(object.getInt("Status"));

                        }
                        if (!object.isNull("devId")){ //对摄像头下的devid赋值
                            electric.setDeviceId(object.getString("devId"));
                        }
                        // Channel list of the device: each entry keeps its name, ZWavePort and
                        // optional Status, in array order.
                        ArrayList<MultiElectric> list = new ArrayList<MultiElectric>();
                        if(!object.isNull("MultiElectrics")){
                            JSONArray multiElectricArray = object.getJSONArray("MultiElectrics");
                            for(int j=0;j<multiElectricArray.length();j++){
                                MultiElectric multiElectric = new MultiElectric();
                                JSONObject multiObject = (JSONObject)multiElectricArray.opt(j);
                                System.out.println("j:"+j);
                                multiElectric.setEleName(multiObject.getString("ElectricName"));
                                multiElectric.setElePort(multiObject.getInt("ZWavePort"));
                                if(!multiObject.isNull("Status")){
                                    multiElectric.setEleStatus(multiObject.getInt("Status"));
                                }
                                list.add(multiElectric);
                            }
                        }
                        // Conjoined panels become child Electric objects in the Slltc list, each
                        // with its own channel list, optional port and optional status; the room
                        // controls and panel-lamp listener address them by the sub index in their
                        // tags.
                        ArrayList<Electric> conjoinedPanelList = new ArrayList<Electric>();
                        if(!object.isNull("ConjoinedPanels")){
                            JSONArray conjoinedPanelsArray = object.getJSONArray("ConjoinedPanels");
                            for(int j=0;j<conjoinedPanelsArray.length();j++){
                                Electric conjoinedElectric = new Electric();
                                JSONObject multiObject = (JSONObject)conjoinedPanelsArray.opt(j);
                                conjoinedElectric.setElectricType(multiObject.getString("ElectricType"));
                                conjoinedElectric.setElectricName(multiObject.getString("ElectricName"));
                                conjoinedElectric.setElectricImg(multiObject.getString("ElectricIcon"));
                                ArrayList<MultiElectric> cplist = new ArrayList<MultiElectric>();
                                if(!multiObject.isNull("MultiElectrics")){
                                    JSONArray  conjoinedElectricJsonArray = multiObject.getJSONArray("MultiElectrics");
                                    for(int k=0;k<conjoinedElectricJsonArray.length();k++){
                                        MultiElectric multiElectric = new MultiElectric();
                                        JSONObject conjoinedElectricObject = (JSONObject)conjoinedElectricJsonArray.opt(k);
                                        multiElectric.setEleName(conjoinedElectricObject.getString("ElectricName"));
                                        multiElectric.setElePort(conjoinedElectricObject.getInt("ZWavePort"));
                                        if(!conjoinedElectricObject.isNull("Status")){
                                            multiElectric.setEleStatus(conjoinedElectricObject.getInt("Status"));
                                        }
                                        cplist.add(multiElectric);
                                    }
                                }
                                // Even a child without MultiElectrics gets an empty list, so later
                                // lookups never meet a missing list.
                                conjoinedElectric.setMulitList(cplist);
                                if (!multiObject.isNull("ZWavePort")) {
                                    conjoinedElectric.setElectricZwavePort(multiObject.getInt("ZWavePort"));

                                }
                                if(!multiObject.isNull("Status")){
                                    conjoinedElectric.setElectricStatus(multiObject.getInt("Status"));
                                }
                                conjoinedPanelList.add(conjoinedElectric);

                            }
                        }
                        // Both lists are attached even when empty, so getMulitList and
                        // getSlltcList never return null for parsed devices.
                        electric.setMulitList(list);
                        electric.setSlltcList(conjoinedPanelList);
                        electricList.add(electric);
                        // The same JSONObject goes into electricJsonArray, so later Status writes
                        // also change the element in the reply's array.
                        electricJsonArray.put(object);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            //如果电器数量为0，则显示提示框，否则不显示
            if(electricList != null && electricList.size()>0){
                // Hides the empty-state image when at least one device was accepted; otherwise it
                // is shown.
                emptyImage.setVisibility(View.GONE);
            }else{
                emptyImage.setVisibility(View.VISIBLE);
            }
            // A new adapter on every load, so every listener below has to be attached again.
            electricAdapter = new ElectricAdapter(getActivity(), electricList, isDeleteMode);
            // On button: the device type picks the command path, for example type watervalve with
            // node 12 sends switchOn?nid=12&devId= followed by the item's device id.
            electricAdapter.setOnButtonListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Buttons carry their adapter position as an Integer tag.
                    int position = (Integer)v.getTag();
                    selectedIndex = position;
                    Electric electric = electricAdapter.items.get(selectedIndex);
                    String eletype = electric.getElectricType();
                    Message handlerMessage = messageHandler.obtainMessage();
                    handlerMessage.what = 6;
                    // Both alarm types share the alarmOpen path.
                    if(electricAdapter.items.get(position).getElectricType().equals("alarm") || electricAdapter.items.get(position).getElectricType().equals("JTB100806")){ //alarm
                        String halfUrl = "alarmOpen?nid="+ electricAdapter.items.get(position).getElectricNodeId() + "&devId="+electricAdapter.items.get(position).getDeviceId();
                        sendMessage(halfUrl,handlerMessage);
                    }else if(electricAdapter.items.get(position).getElectricType().equals("standardswitchpanel")){
                        handlerMessage.what = 6;
                        sendMessage("basicOn?nid=" + electricAdapter.items.get(position).getElectricNodeId()+ "&devId="+electricAdapter.items.get(position).getDeviceId(), handlerMessage);
                    }else if(electricAdapter.items.get(position).getElectricType().equals("watervalve")) {
                        sendMessage("switchOn?nid=" + electricAdapter.items.get(position).getElectricNodeId()+ "&devId="+electricAdapter.items.get(position).getDeviceId(), handlerMessage);
                    }else if(eletype.equals("curtain")){ //打开窗帘开关	setOff
                        sendMessage("setOff?nid=" + electricAdapter.items.get(position).getElectricNodeId()+ "&devId="+electricAdapter.items.get(position).getDeviceId(), handlerMessage);
                    }else if(electric.getElectricType().equals("daikinPPanel")){
                        sendMessage("daikinOpen?nid="+electric.getElectricNodeId()+"&devId="+electric.getDeviceId(), handlerMessage);
                    }else if(eletype.equals("86TypeSocket")){ //打开墙壁开关（86型）
                        // 86TypeSocket sets all bits at once with bit -1; node 12 gives
                        // setSwitch?nid=12&bit=-1&value=255&devId= plus the device id.
                        String url = String.format("setSwitch?nid=%d&bit=%d&value=%d&devId=%s", electric.getElectricNodeId(), -1, 255, electric.getDeviceId());
                        sendMessage(url, handlerMessage);
                    }else{
                        // Any other type falls through to the generic setOn path.
                        sendMessage("setOn?nid=" + electricAdapter.items.get(position).getElectricNodeId()+ "&devId="+electricAdapter.items.get(position).getDeviceId(), handlerMessage);
                    }
                }

            });


            // Toggle switch: records 0 and 1 as the before and after values, sends setOn or
            // setOff, then updates the model without waiting for the reply.
            electricAdapter.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The tag is parsed from its text form, so it must print as a plain integer.
                    int position = Integer.parseInt(buttonView.getTag().toString());
                    selectedIndex = position;
                    Message handlerMessage = messageHandler.obtainMessage();
                    handlerMessage.what = 6;
                    if(isChecked){ //打开联络器
                        lastValue = 0;
                        currentValue = 1;
                        sendMessage("setOn?nid=" + electricAdapter.items.get(position).getElectricNodeId() + "&devId="+electricAdapter.items.get(position).getDeviceId(), handlerMessage);
                    }else{ //关闭联络器
                        lastValue = 1;
                        currentValue = 0;
                        sendMessage("setOff?nid=" + electricAdapter.items.get(position).getElectricNodeId()+ "&devId="+electricAdapter.items.get(position).getDeviceId(), handlerMessage);
                    }
                    // If case 6 later sees a failure, updateDeviceStatus restores lastValue on
                    // devices without MultiElectrics.
                    electricAdapter.items.get(position).setElectricStatus(currentValue);
                }
            });

            // Off button mirrors the on button; among the tracking fields only selectedIndex
            // changes, as in the on button.
            electricAdapter.setOffButtonListener(new View.OnClickListener() {

                public void onClick(View v) {
                    int position = (Integer)v.getTag();
                    selectedIndex = position;
                    Electric electric = electricAdapter.items.get(selectedIndex);
                    String eletype = electric.getElectricType();
                    Message handlerMessage = messageHandler.obtainMessage();
                    handlerMessage.what = 6;
                    if(electricAdapter.items.get(position).getElectricType().equals("alarm") || electricAdapter.items.get(position).getElectricType().equals("JTB100806")){ //alarm
                        String halfUrl = "alarmClose?nid="+ electricAdapter.items.get(position).getElectricNodeId() + "&devId="+electricAdapter.items.get(position).getDeviceId();
                        sendMessage(halfUrl,handlerMessage);
                    }else if(electricAdapter.items.get(position).getElectricType().equals("standardswitchpanel")){
                        handlerMessage.what = 6;
                        sendMessage("basicOff?nid=" + electricAdapter.items.get(position).getElectricNodeId()+ "&devId="+electricAdapter.items.get(position).getDeviceId(), handlerMessage);
                    }else if(electricAdapter.items.get(position).getElectricType().equals("watervalve")) {
                        sendMessage("switchOff?nid=" + electricAdapter.items.get(position).getElectricNodeId()+ "&devId="+electricAdapter.items.get(position).getDeviceId(), handlerMessage);
                    }else if(eletype.equals("curtain")){ //关闭窗帘
                        sendMessage("setOn?nid=" + electricAdapter.items.get(position).getElectricNodeId()+ "&devId="+electricAdapter.items.get(position).getDeviceId(), handlerMessage);
                    }else if(electric.getElectricType().equals("daikinPPanel")){
                        sendMessage("daikinClose?nid="+electric.getElectricNodeId()+"&devId="+electric.getDeviceId(), handlerMessage);
                    }else if(eletype.equals("86TypeSocket")){ //关闭墙壁开关（86型）
                        // Same socket path as the on button, with value 0 instead of 255.
                        String url = String.format("setSwitch?nid=%d&bit=%d&value=%d&devId=%s", electric.getElectricNodeId(), -1, 0, electric.getDeviceId());
                        sendMessage(url, handlerMessage);
                    }else{
                        sendMessage("setOff?nid=" + electricAdapter.items.get(position).getElectricNodeId()+ "&devId="+electricAdapter.items.get(position).getDeviceId(), handlerMessage);
                    }
                }

            });

            // Stop button: alarm uses alarmClose, every other type setStopRun; JTB100806 is not
            // special-cased here.
            electricAdapter.setStopButtonListener(new View.OnClickListener() {

                public void onClick(View v) {
                    int position = (Integer)v.getTag();
                    selectedIndex = position;
                    Message handlerMessage = messageHandler.obtainMessage();
                    handlerMessage.what = 6;
                    if(electricAdapter.items.get(position).getElectricType().equals("alarm")){ //alarm
                        sendMessage("alarmClose?nid=" + electricAdapter.items.get(position).getElectricNodeId()+ "&devId="+electricAdapter.items.get(position).getDeviceId(), handlerMessage);
                    }else{
                        sendMessage("setStopRun?nid=" + electricAdapter.items.get(position).getElectricNodeId()+ "&devId="+electricAdapter.items.get(position).getDeviceId(), handlerMessage);
                    }
                }

            });

            // Slider: the value at touch-down is kept as lastValue, and only releasing the slider
            // sends a command.
            electricAdapter.setSeekBarListener(new SeekBar.OnSeekBarChangeListener() {

                public void onStopTrackingTouch(SeekBar seekBar) {
                    int position = (Integer)seekBar.getTag();
                    selectedIndex = position;
                    Message handlerMessage = messageHandler.obtainMessage();
                    handlerMessage.what = 6;
                    // Dragging from 30 to 70 gives lastValue 30 and currentValue 70, so a failed
                    // reply would put 30 back.
                    int value = seekBar.getProgress();
                    currentValue = value;
                    // multidimmer uses setLightness, DoubleControlDimmer1 uses SetDCD, any other
                    // type setPosition, each with the raw progress as value.
                    if(electricAdapter.items.get(position).getElectricType().equals("multidimmer")){ //dimmer
                        sendMessage("setLightness?nid=" + electricAdapter.items.get(position).getElectricNodeId()+"&value="+value + "&devId="+electricAdapter.items.get(position).getDeviceId(), handlerMessage);
                    }else if(electricAdapter.items.get(position).getElectricType().equals("DoubleControlDimmer1")) {  //Double Control Dimmer
                        sendMessage("SetDCD?nid=" + electricAdapter.items.get(position).getElectricNodeId()+"&value="+value + "&devId="+electricAdapter.items.get(position).getDeviceId(), handlerMessage);
                    }else{
                        sendMessage("setPosition?nid=" + electricAdapter.items.get(position).getElectricNodeId()+"&value="+value + "&devId="+electricAdapter.items.get(position).getDeviceId(), handlerMessage);
                    }

                    // Optimistic write of the new level before the reply arrives.
                    electricAdapter.items.get(position).setElectricStatus(seekBar.getProgress());
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                    lastValue = seekBar.getProgress();
                }

                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {

                }
            });

            // Lamp icons carry tags of the form "position:channel", for example "3:1" for the
            // second channel of the fourth device.
            electricAdapter.setMultiLampClickListener( new View.OnClickListener() {

                public void onClick(View v) {
                    String[] ids = ((String)v.getTag()).split(":");

                    int position = Integer.parseInt(ids[0]);
                    int index = Integer.parseInt(ids[1]);
                    ImageView imageView = null;
                    // The view is cast only when it is an ImageView.
                    if(v instanceof ImageView){
                        imageView = (ImageView)v;
                    }
                    // Both indices are kept so updateDeviceStatus can later address the same
                    // channel.
                    selectedIndex = position;
                    selectedMultiIndex = index;

                    Message handlerMessage = messageHandler.obtainMessage();
                    handlerMessage.what = 6;
                    // multilamp toggles the whole device: a stored status of 0 sends setOn and
                    // stores 255, any non-zero status sends setOff and stores 0.
                    if (electricAdapter.items.get(position).getElectricType().equals("multilamp")) {
                        //multilamp
                        Electric electric = electricAdapter.items.get(position);
                        int status = electric.getElectricStatus();
                        if(status==0){
                            sendMessage("setOn?nid=" + electricAdapter.items.get(position).getElectricNodeId()+ "&devId="+electricAdapter.items.get(position).getDeviceId(), handlerMessage);
                            electricAdapter.items.get(position).setElectricStatus(255);
                            currentValue = 255;
                            lastValue = 0;
                            imageView.setImageResource(R.drawable.bulb_on);
                        }else{
                            sendMessage("setOff?nid=" + electricAdapter.items.get(position).getElectricNodeId()+ "&devId="+electricAdapter.items.get(position).getDeviceId(), handlerMessage);
                            electricAdapter.items.get(position).setElectricStatus(0);
                            imageView.setImageResource(R.drawable.bulb_off);
                            currentValue = 0;
                            lastValue = 255;
                        }

                    }else if(electricAdapter.items.get(position).getElectricType().equals("DoublePanel")){ //Double Panel
                        Electric electric = electricAdapter.items.get(position);
                        int status = electric.getElectricStatus();
                        if(status==0){
                            sendMessage("SetDCP?nid=" + electricAdapter.items.get(position).getElectricNodeId()+"&bit=-1&value=255" + "&devId="+electricAdapter.items.get(position).getDeviceId(), handlerMessage);
                            electricAdapter.items.get(position).setElectricStatus(255);
                            currentValue = 255;
                            lastValue = 0;
                            imageView.setImageResource(R.drawable.bulb_on);
                        }else{
                            sendMessage("SetDCP?nid=" + electricAdapter.items.get(position).getElectricNodeId()+"&bit=-1&value=0" + "&devId="+electricAdapter.items.get(position).getDeviceId(), handlerMessage);
                            electricAdapter.items.get(position).setElectricStatus(0);
                            imageView.setImageResource(R.drawable.bulb_off);
                            currentValue = 0;
                            lastValue = 255;
                        }

                    }else if(electricAdapter.items.get(position).getElectricType().equals("DoublePanel2") || electricAdapter.items.get(position).getElectricType().equals("DoublePanel3")){ //Double Panel
                        int status  = electricAdapter.items.get(position).getMulitList().get(index).getEleStatus();
                        if(status==0){
                            // A channel whose ZWavePort is 2 and status 0 sends
                            // SetDCP?nid=N&bit=2&value=255 and records 255 before the reply.
                            sendMessage("SetDCP?nid=" + electricAdapter.items.get(position).getElectricNodeId()+"&bit=" + electricAdapter.items.get(position).getMulitList().get(index).getElePort() +  "&value=255" + "&devId="+electricAdapter.items.get(position).getDeviceId(), handlerMessage);
                            electricAdapter.items.get(position).getMulitList().get(index).setEleStatus(255);
                            currentValue = 255;
                            lastValue = 0;
                            imageView.setImageResource(R.drawable.bulb_on);
                        }else{
                            sendMessage("SetDCP?nid=" + electricAdapter.items.get(position).getElectricNodeId()+"&bit=" + electricAdapter.items.get(position).getMulitList().get(index).getElePort() +"&value=0" + "&devId="+electricAdapter.items.get(position).getDeviceId(), handlerMessage);
                            currentValue = 0;
                            lastValue = 255;
                            electricAdapter.items.get(position).getMulitList().get(index).setEleStatus(0);
                            imageView.setImageResource(R.drawable.bulb_off);
                        }



                    }
                    else{
                        //single lamp panels   " MultiElectrics "
                        int status = electricAdapter.items.get(position).getMulitList().get(index).getEleStatus();

                        if(status==0){
                            sendMessage("setSwitch?nid=" + electricAdapter.items.get(position).getElectricNodeId()+"&bit=" + electricAdapter.items.get(position).getMulitList().get(index).getElePort() +  "&value=255" + "&devId="+electricAdapter.items.get(position).getDeviceId(), handlerMessage);
                            electricAdapter.items.get(position).getMulitList().get(index).setEleStatus(255);
                            currentValue = 255;
                            lastValue = 0;
                            imageView.setImageResource(R.drawable.bulb_on);
                        }else{
                            sendMessage("setSwitch?nid=" + electricAdapter.items.get(position).getElectricNodeId()+"&bit=" + electricAdapter.items.get(position).getMulitList().get(index).getElePort() + "&value=0" + "&devId="+electricAdapter.items.get(position).getDeviceId(), handlerMessage);
                            currentValue = 0;
                            lastValue = 255;
                            electricAdapter.items.get(position).getMulitList().get(index).setEleStatus(0);
                            imageView.setImageResource(R.drawable.bulb_off);
                            lastValue = 255;

                        }
                    }
                }
            });


            // Dimmer click opens the Dimmer screen for the device's JSON and the tapped channel,
            // then registers a callback so its changes flow back into this list.
            electricAdapter.setDimmerClickListener( new View.OnClickListener() {


                public void onClick(View v) {

                    String[] ids = ((String)v.getTag()).split(":");
                    int position = Integer.parseInt(ids[0]);
                    int index = Integer.parseInt(ids[1]);
                    JSONObject electricObject = null;
                    try {
                        // The JSON copy is looked up by the same position as the adapter item,
                        // which relies on both lists being built in step.
                        electricObject = electricJsonArray.getJSONObject(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    Intent intent = new Intent(getActivity(), Dimmer.class);
                    intent.putExtra("ElectricData", electricObject.toString());
                    intent.putExtra("currentControlBit", index);

                    // Started from the fragment, so any result is delivered to the fragment rather
                    // than only to the activity.
                    startActivityForResult(intent,0);

                    // The callback is set on Dimmer after the start call; it stays set until
                    // something else replaces it.
                    Dimmer.setListener(createMultiElectricStatusListener());
                }
            });

            // Icon click opens the detail screen that ElectricIntentFactory picks for the device
            // type, passing the device JSON as ElectricData.
            electricAdapter.setIconClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    try {
                        int position = (Integer)v.getTag();
                        // An out-of-range position makes getJSONObject throw here, and the catch
                        // below takes that case.
                        JSONObject electricObject = electricJsonArray.getJSONObject(position);
                        if(electricObject != null && electricJsonArray != null && position < electricJsonArray.length()){

                            Intent intent = ElectricIntentFactory.createDeviceIntent(getActivity(), electricAdapter.items.get(position).getElectricType());
                            intent.putExtra("ElectricData", electricJsonArray.getJSONObject(position).toString());
                            // Started through the host activity, so the result goes to the
                            // activity and not to this fragment.
                            getActivity().startActivityForResult(intent, 0);
                        }
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            });


            // Controls of the conjoined panels: lamp toggles, sliders, and three buttons mapped to
            // open, stop and close listeners that send values 1, 3 and 2.
            electricAdapter.setPanelLampClickListener(createMultilampSwitchListener());
            electricAdapter.setRoomSeekBarListener(createSeekBarListener());
            electricAdapter.setRoomOnClickListener(openClickListener);
            electricAdapter.setRoomOffClickListener(stopClickListener);
            electricAdapter.setRoomStopClickListener(closeClickListener);

            // Attaching the new adapter replaces whatever list the view showed before.
            listView.setAdapter(electricAdapter);

        }
    }
    /**
     * Room open button: tag "parent:child"; sends setSwitch to the parent's node with the child's
     * ZWavePort as bit and value 1.
     */
    private AdapterView.OnClickListener openClickListener = new AdapterView.OnClickListener() {


        public void onClick(View v) {

            // With tag "2:0", parent node 15 and child port 3, the path becomes
            // setSwitch?nid=15&bit=3&value=1&devId= plus the parent's device id.
            String[] ids = v.getTag().toString().split(":");
            System.out.println("slltcOpenClick:");
            // Only the two indices are updated; lastValue and currentValue are left as the
            // previous control set them.
            selectedIndex = Integer.parseInt(ids[0]);
            selectedSubIndex = Integer.parseInt(ids[1]);

            Electric parent = electricAdapter.items.get(selectedIndex);
            Electric son = parent.getSlltcList().get(selectedSubIndex);

            son.getElectricType();

            String url = String.format("setSwitch?nid=%s&bit=%d&value=%d&devId=%s", parent.getElectricNodeId(), son.getElectricZwavePort(), 1, parent.getDeviceId());

            sendCommand(url, parent.getRequestCode());
        }
    };

    /**
     * Room button wired as the off control; same path as open but with value 3.
     */
    private AdapterView.OnClickListener stopClickListener = new AdapterView.OnClickListener() {


        public void onClick(View v) {

            String[] ids = v.getTag().toString().split(":");

            selectedIndex = Integer.parseInt(ids[0]);
            selectedSubIndex = Integer.parseInt(ids[1]);

            Electric parent = electricAdapter.items.get(selectedIndex);
            Electric son = parent.getSlltcList().get(selectedSubIndex);

            son.getElectricType();

            String url = String.format("setSwitch?nid=%s&bit=%d&value=%d&devId=%s", parent.getElectricNodeId(), son.getElectricZwavePort(), 3, parent.getDeviceId());

            sendCommand(url, parent.getRequestCode());
        }
    };

    /**
     * Room button wired as the stop control; same path with value 2.
     */
    private AdapterView.OnClickListener closeClickListener = new AdapterView.OnClickListener() {


        public void onClick(View v) {

            String[] ids = v.getTag().toString().split(":");
            selectedIndex = Integer.parseInt(ids[0]);
            selectedSubIndex = Integer.parseInt(ids[1]);

            Electric parent = electricAdapter.items.get(selectedIndex);
            Electric son = parent.getSlltcList().get(selectedSubIndex);

            son.getElectricType();

            String url = String.format("setSwitch?nid=%s&bit=%d&value=%d&devId=%s", parent.getElectricNodeId(), son.getElectricZwavePort(), 2, parent.getDeviceId());

            sendCommand(url, parent.getRequestCode());
        }
    };


    /**
     * Builds the toggle for a channel of a conjoined panel; the tag must have three parts (parent,
     * child, channel), otherwise the tap is ignored.
     */
    protected View.OnClickListener createMultilampSwitchListener(){
        return new View.OnClickListener() {
            public void onClick(View v) {
                ImageView imageView = (ImageView) v;
                Logger.logInfo( "事件", "multilampSwitchOnClickListener");
                String[] ids = v.getTag().toString().split(":");//0为父元素索引，1为子元素索引，2为后代元素索引
                if (ids.length == 3) {
                    selectedIndex = Integer.parseInt(ids[0]);
                    selectedSubIndex = Integer.parseInt(ids[1]);
                    selectedMultiIndex = Integer.parseInt(ids[2]);

                    // Guards against a tag pointing past the current item list, for example after
                    // a reload shrank it.
                    if (electricAdapter != null && selectedIndex < electricAdapter.items.size()) {
                        Electric parent = electricAdapter.items.get(selectedIndex);
                        Electric son = parent.getSlltcList().get(selectedSubIndex);
                        String elecType = son.getElectricType();
                        int nid = parent.getElectricNodeId();
                        // Any child type containing DoublePanel, DoublePanel2 included, uses
                        // SetDCP; all others use setSwitch.
                        String action = elecType.contains("DoublePanel") ? "SetDCP" : "setSwitch";
                        ArrayList<MultiElectric> bits = son.getMulitList();
                        int requestCode = son.getRequestCode();
                        String devid = parent.getDeviceId();
                        //多色灯 或  多口墙板
                        boolean b = elecType.equals("multilamp") || elecType.equals("DoublePanel");
                        // Whole-child types toggle on the child's own status and send the child's
                        // ZWavePort as bit.
                        if (b) {//更新整墙电器或整排灯具
                            boolean on = son.getElectricStatus() > 0;// 某数据位的开关状态
                            if (!on) {
                                // Status 0 counts as off, so the tap sends value 255 and records 0
                                // as the value to restore.
                                sendCommand(action + "?nid=" + nid + "&bit=" + son.getElectricZwavePort() + "&value=255&devId=" + devid, requestCode);

                                lastValue = 0;
                                currentValue = 255;
                            } else {
                                sendCommand(action + "?nid=" + nid + "&bit=" + son.getElectricZwavePort() + "&value=0&devId=" + devid, requestCode);

                                lastValue = 255;
                                currentValue = 0;
                            }
                            ((Electric) electricAdapter.items
                                    .get(selectedIndex)
                                    .getSlltcList()
                                    .get(selectedSubIndex))
                                    .setElectricStatus(currentValue);

                        } else {

                            // Other types toggle the chosen channel of the child, sending that
                            // channel's ZWavePort as bit.
                            boolean on = bits.get(selectedMultiIndex).getEleStatus() > 0;
                            if (!on) {

                                sendCommand(action + "?nid=" + nid + "&bit=" + bits.get(selectedMultiIndex).getElePort() + "&value=255&devId=" + devid, requestCode);
                                lastValue = 0;
                                currentValue = 255;
                            } else {
                                sendCommand(action + "?nid=" + nid + "&bit=" + bits.get(selectedMultiIndex).getElePort() + "&value=0&devId=" + devid, requestCode);
                                lastValue = 255;
                                currentValue = 0;
                            }
                            ((MultiElectric) ((Electric) electricAdapter
                                    .items
                                    .get(selectedIndex)
                                    .getSlltcList()
                                    .get(selectedSubIndex))
                                    .getMulitList()
                                    .get(selectedMultiIndex))
                                    .setEleStatus(currentValue);
                        }
                        // Redraws at once with the optimistic status instead of waiting for the
                        // reply.
                        electricAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }

    /**
     * Builds the slider listener for conjoined-panel children; tags must be "parent:child", others
     * are ignored.
     */
    protected SeekBar.OnSeekBarChangeListener createSeekBarListener(){
        return new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger.logInfo( "事件", "seekBarChangeListener");
                String[] ids = seekBar.getTag().toString().split(":");

                if (ids.length == 2) {
                    int value = seekBar.getProgress();
                    selectedIndex = Integer.parseInt(ids[0]);
                    selectedSubIndex = Integer.parseInt(ids[1]);

                    // A tag beyond the item list puts the slider back to its touch-down value and
                    // sends nothing.
                    if (electricAdapter != null && selectedIndex < electricAdapter.items.size()) {
                        Electric parent = electricAdapter.items.get(selectedIndex);
                        Electric son = parent.getSlltcList().get(selectedSubIndex);

                        int requestCode = parent.getRequestCode();

                        currentValue = value;
                        String urlPart = null;
                        int nid = parent.getElectricNodeId();
                        String devId = parent.getDeviceId();

                        // multidimmer children use setBitLightness, rollershutter children
                        // setSwitch, with the child's ZWavePort as bit and the progress as value.
                        if (son.getElectricType().equals("multidimmer")) {
                            urlPart = "setBitLightness";
                        } else if (son.getElectricType().equals("rollershutter")) {
                            urlPart = "setSwitch";
                        }
                        sendCommand(urlPart + "?nid=" + nid + "&bit="
                                + son.getElectricZwavePort() + "&value="
                                + currentValue + "&devId=" + devId, requestCode);
                        // Optimistic write on the child before the reply.
                        son.setElectricStatus(currentValue);

                    } else {

                        seekBar.setProgress(lastValue);
                    }
                }
            }

            // Touch-down value is kept so an out-of-range tag or a failed reply can restore it.
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastValue = seekBar.getProgress();
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        };
    }
    /**
     * Wraps a command path in a message tagged 6; requestCode is accepted but every reply still
     * goes through case 6.
     */
    protected void sendCommand(String url, int requestCode){

        Message handlerMessage = messageHandler.obtainMessage();
        handlerMessage.what = 6;
        sendMessage(url, handlerMessage);

    }



    /**
     * Requests this camera's device list, tagged with the get_result resource id so the reply
     * lands in that handler case.
     */
    private void loadElectricList() {
        Message handlerMessage = messageHandler.obtainMessage();
        handlerMessage.what = R.string.get_result;
        // Example: cameraId 4 and username cam1 give cameraEleListV2?cid=4&username=cam1&devId=
        // followed by the camera's devId.
        String halfUrl = "cameraEleListV2?cid=" + cameraId + "&username=" + username + "&devId=" + devId;
        sendMessage(halfUrl, handlerMessage, false);
    }


    /**
     * Every reply is expected to carry JSON text in obj; status defaults to -1 and message to null
     * when obj is absent or cannot be read.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            JSONObject jsonObject = null;
            JSONArray data = null;
            int status = -1;
            String message = null;

            if(msg.obj != null){
                try {
                    jsonObject = new JSONObject(msg.obj.toString());
                    // A missing status key throws here, leaving status at -1 and message null, so
                    // callers treat the reply as failed.
                    status = jsonObject.getInt("status");
                    if(!jsonObject.isNull("msg")){
                        message = jsonObject.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            switch (msg.what) {

                // List reply: status 1 gives the data array, anything else shows the message and
                // falls back to an empty array.
                case R.string.get_result:
                    if (dialog!=null) {
                        dialog.dismissDialog();
                    }
                    try {


                        if (jsonObject != null && status == 1){
                            data = jsonObject.getJSONArray("data");
                        }else{
                            ToastUtil.showLong(getActivity(), message);
                        }

                        // Passing an empty array still rebuilds the adapter and shows the
                        // empty-state image.
                        if(data == null){
                            data = new JSONArray();
                        }
                        setElectricData(data);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // Delete reply: shows the message only on failure and reloads the list either way.
                case 7:
                    if (dialog!=null) {
                        dialog.dismissDialog();
                    }
                    if(message != null && status != 1){
                        ToastUtil.showLong(getActivity(), message);
                    }
                    loadElectricList();
                    break;

                // Command reply: shows any message, then confirms or undoes the change through
                // updateDeviceStatus.
                case 6:
                    if (dialog!=null) {
                        dialog.dismissDialog();
                    }
                    if (message!=null) {
                        ToastUtil.showLong(getActivity(), message);
                    }
                    updateDeviceStatus(status);
                    break;

                // Posted by the pull-to-refresh task.
                case 1:
                    loadElectricList();
                    break;

                // Pushed status change; when obj was absent jsonObject is null and
                // updateStatusFromPush returns at once.
                case 1036:
                    try {
                        System.out.println("数据更新");
                        updateStatusFromPush(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    /**
     * Confirms or undoes the last command using selectedIndex, selectedSubIndex,
     * selectedMultiIndex, lastValue and currentValue; any exception, such as an unset index, is
     * only printed.
     */
    private void updateDeviceStatus(int status){

        if(electricJsonArray != null){

            JSONObject json = electricJsonArray.optJSONObject(selectedIndex);

            try {
                String elecType = json.getString("ElectricType");
                // Any type containing SLLTC delegates to MultiElectricUtils with the selected
                // child, channel and both values.
                if(elecType.contains("SLLTC")){
                    MultiElectricUtils.updateMultiElectric(status, electricAdapter.items.get(selectedIndex).getSlltcList().get(selectedSubIndex), lastValue, currentValue, selectedMultiIndex);
                    electricAdapter.notifyDataSetChanged();
                }else{
                    if(json.isNull("MultiElectrics")){

                        // Any status other than 1, including -1 from an unreadable reply: after
                        // turning on (last 0, current 1) a status of 0 puts 0 back on both model
                        // and JSON.
                        if(status != 1){
                            electricAdapter.items.get(selectedIndex).setElectricStatus(lastValue);
                            json.put("Status", lastValue);
                        }else{
                            // On success only the JSON copy needs the new value, since the control
                            // already updated the model.
                            json.put("Status", currentValue);
                        }

                    }else{
                        int multiSize = electricAdapter.items.get(selectedIndex).getMulitList().size();
                        // Skips the update when no channel was selected.
                        if((selectedMultiIndex < 0) || (multiSize < selectedMultiIndex)){
                            return; //index越界
                        }

                        // Failure restores the channel on both the model and its JSON entry;
                        // success updates only the JSON entry.
                        if(status != 1){

                            electricAdapter.items.get(selectedIndex).getMulitList().get(selectedMultiIndex).setEleStatus(lastValue);
                            json.getJSONArray("MultiElectrics").getJSONObject(selectedMultiIndex).put("Status", lastValue);

                        }else{
                            json.getJSONArray("MultiElectrics").getJSONObject(selectedMultiIndex).put("Status", currentValue);
                        }
                    }
                    electricAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies a pushed status, read from keys nid, value and optional bit, to every loaded device
     * with that node id.
     */
    public void updateStatusFromPush(JSONObject responseJson) throws JSONException{
        if(electricJsonArray == null || electricJsonArray.length() == 0)
            return;

        if(responseJson == null)
            return;

        JSONObject currentJsonObject = null;
        int index = 0;

        // Missing nid or value throws to the caller, and the handler's catch only prints it.
        int nid = responseJson.getInt("nid");

        int value = responseJson.getInt("value");

        try {
            // bit defaults to 0 when absent; 0 means the whole device rather than a channel.
            index = !responseJson.isNull("bit") ? responseJson.getInt("bit") : 0;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The loop has no break, so several devices sharing a node id all get the value.
        for(int i=0;i<electricJsonArray.length();i++){
            currentJsonObject = electricJsonArray.getJSONObject(i);
            int currentNid = currentJsonObject.getInt("NodeId");
            String elecType = currentJsonObject.getString("ElectricType");
            if(nid == currentNid){

                if(elecType.contains("SLLTC")){
                    MultiElectricUtils.updateMultiElectric(i, electricAdapter.items, index, value);
                }else{
                    if(currentJsonObject.isNull("MultiElectrics")){
                        currentJsonObject.put("Status", value);
                        electricList.get(i).setElectricStatus(value);
                    }else{
                        // Channel bits count from 1: bit 2 updates MultiElectrics entry 1, and bit
                        // 0 changes nothing for channel devices.
                        if(index > 0){
                            currentJsonObject.getJSONArray("MultiElectrics").getJSONObject(index-1).put("Status", value);
                            electricList.get(i).getMulitList().get(index-1).setEleStatus(value);
                        }
                    }
                }

                // Hands the updated list back to the adapter after each matching device.
                if(electricAdapter != null){
                    electricAdapter.setItems(electricList);
                }
            }
        }
    }



    /**
     * Callback for the Dimmer screen: applies a channel status to every device with the given node
     * id, channel index counted from 1.
     */
    private Callbacks.ProgressCallback createMultiElectricStatusListener(){

        return new Callbacks.ProgressCallback() {

            @Override
            public void onProgress(int nid, int index, int status) {
                if(electricJsonArray != null){
                    for(int i=0;i<electricJsonArray.length();i++){
                        JSONObject json;
                        try {
                            json = electricJsonArray.getJSONObject(i);
                            int currentNid = json.getInt("NodeId");
                            String elecType = json.getString("ElectricType");
                            if(nid == currentNid){
                                // Index 1 writes entry 0; a matching device without MultiElectrics
                                // throws here, and the catch skips it.
                                json.getJSONArray("MultiElectrics").getJSONObject(index-1).put("Status", status);
                                electricAdapter.items.get(i).getMulitList().get(index-1).setEleStatus(status);
                                System.out.println("MultiElectrics:"+status+":"+index);
                                electricAdapter.notifyDataSetChanged();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    /**
     * Given to CameraControlActivity in onResume so its action flips delete mode here.
     */
    protected Callbacks.ActionCallback createDeleteBoxListener() {
        return new Callbacks.ActionCallback() {
            @Override
            public void onAction(){

                toggleDeleteBox();

            }
        };
    }
    /**
     * Flips the flag only once an adapter exists, so before the first load the toggle does
     * nothing; refreshEditMode then passes it on.
     */
    public void toggleDeleteBox(){
        Log.i("cameraEleFrg=", "openDeleteBox前/isDelete" + "=" + isDeleteMode);
        if(electricAdapter != null){
            isDeleteMode = !isDeleteMode;
            Log.i("cameraEleFrg=", "openDeleteBox后/isDelete" + "=" + isDeleteMode);
            refreshEditMode();
        }
    }
}
