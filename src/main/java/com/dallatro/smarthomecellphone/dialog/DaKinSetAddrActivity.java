/*
 * Shows and changes a device address from 1 to 255 for the unit named by the nid and devId extras.
 * On creation it fills the spinner, adds its handler to GatewayLoginDialog's handler list and asks
 * the server for the current address. That reply shows the value and moves the spinner to it.
 * Pressing set sends the chosen address, and a success reply copies it into the displayed text.
 * onDestroy takes the handler off the shared list and drops its pending messages.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DaKinSetAddrActivity extends BaseActivity implements View.OnClickListener {

    private Spinner addressSpinner;
    private List<String> addressList;
    private Button setButton;
    private TextView addressText;
    private DaKinSetAddrActivity activity;
    private ImageView backImage;
    /**
     * Node id from the intent, -1 when the extra is missing; it is sent with both the get and the
     * set command.
     */
    private int nid;
    private SendDataDialog sendDialog;
    private String devId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dakin_setaddr);
        nid = getIntent().getIntExtra("nid",-1);
        devId = getIntent().getStringExtra("devId");
        // Registering here lets messages dispatched through GatewayLoginDialog's handler list
        // reach this screen; onDestroy removes it again.
        GatewayLoginDialog.getHandlers().add(handler);
        initViews();
        requestAddress();
    }

    private void initViews() {
        activity = this;
        sendDialog = new SendDataDialog(this);

        addressList = new ArrayList<String>();
        addressSpinner = (Spinner) activity.findViewById(R.id.spVal);
        ArrayAdapter<String> addressAdatper = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, addressList);
        
        addressSpinner.setAdapter(addressAdatper);
        // Entries are the strings "1" to "255", so an address value maps to spinner position value
        // - 1.
        for(int i=1; i<=255; i++){
            addressList.add("" + i);
        }
        // The adapter was bound before the list was filled, so it must be told the data changed.
        addressAdatper.notifyDataSetChanged();
        
        setButton = (Button) activity.findViewById(R.id.btnSet);
        
        addressText = (TextView) activity.findViewById(R.id.tvAddr);
        backImage = (ImageView) activity.findViewById(R.id.img_back_roomlist);

        backImage.setOnClickListener(this);
        setButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back_roomlist:
                activity.finish();
                break;
            case R.id.btnSet:
                setAddress();
                break;
        }
    }

    private void requestAddress(){
        Message msg = handler.obtainMessage();
        // A string resource id serves as the message code, and the handler matches replies against
        // the same id.
        msg.what = R.string.get_result;
        String sysCmd = "daikinGetAdd?nid=" + nid;
        sendDatatoServer(sysCmd, msg);
    }

    private void setAddress(){
        Message msg = handler.obtainMessage();
        msg.what = R.string.ADD;
        Object item = addressSpinner.getSelectedItem();
        // Nothing is sent when the spinner has no selection.
        if(item != null){
            String itemStr = item.toString();
            // The selected string is parsed back to an int, e.g. item "12" sends address=12.
            String sysCmd = String.format("daikinSetAdd?nid=%d&address=%d&devId=%s", nid, Integer.valueOf(itemStr),devId);
            sendDatatoServer(sysCmd, msg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        GatewayLoginDialog.getHandlers().remove(handler);
        // Drops queued messages for this handler so none run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    private Handler handler=new Handler(){

        public void handleMessage(Message msg) {

            // Defaults hold when parsing fails. If msg.obj is not JSON, json stays null. If json
            // parses but has no status, status stays 0 and text keeps the error string. If only
            // msg is missing, text keeps the error string.
            JSONObject json = null;
            int status = 0;
            String text = getString(R.string.ERROR);

            try {
                json = new JSONObject(msg.obj.toString());
                status = json.getInt("status");
                text = json.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            switch (msg.what) {
                case R.string.get_result:
                    sendDialog.dismissDialog();
                    loadingDialog.dismissDialog();
                    if(json != null) {
                        if(status == 1){
                            try { 
                                int value = json.getInt("value");
                                addressText.setText("" + value);
                                // Address 1 selects position 0 and 255 selects position 254,
                                // matching the list built in initViews.
                                addressSpinner.setSelection(value - 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            ToastUtil.showLong(activity, text);
                        }
                    }else
                        ToastUtil.showLong(activity, text);
                    break;
                case R.string.ADD:
                    sendDialog.dismissDialog();
                    loadingDialog.dismissDialog();
                    if(status == 1){
                        // Shows the spinner's current item rather than a value from the reply, so
                        // it reflects whatever is selected when the reply arrives.
                        addressText.setText("" + addressSpinner.getSelectedItem());
                    }else{
                        ToastUtil.showLong(activity, text);
                    }
                    break;
                case R.string.control_back_result:

                    // Only failures are reported, and loadingDialog is left as is on this code.
                    if (status != 1) {
                        ToastUtil.showLong(activity, text);
                    }
                    sendDialog.dismissDialog();

                    break;
                // Unlike get_result, this code applies value without checking status and does not
                // dismiss loadingDialog.
                case 1036:
                    sendDialog.dismissDialog();
                    if(json != null) {
                        try {
                            int value = json.getInt("value");
                            addressText.setText("" + value);
                            addressSpinner.setSelection(value - 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else
                        ToastUtil.showLong(activity, text);
                    break;
            }
        }
    };

}
