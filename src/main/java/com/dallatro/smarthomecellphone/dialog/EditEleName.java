/*
 * Lets the user rename an electric device and, for a multi-channel device, each of its
 * sub-devices, with one text field per current name. onCreate reads the device and optional JSON
 * extras, initNameViews builds matching lists of old names and edit fields, and the edit button
 * starts a background thread that sends one editEleName request per changed field. Server replies
 * come back through handler as message 102, which closes the progress dialogs, shows the server's
 * text and finishes with RESULT_OK on status 1. The dismissed flag keeps the progress dialog from
 * being shown more than once per button press.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.LoginActivity;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EditEleName extends BaseActivity{

    /**
     * Index 0 holds the main device name and later entries hold the names read from
     * MultiElectrics; newNameEdits uses the same indexes, so row i pairs oldNames.get(i) with
     * newNameEdits.get(i).
     */
    private ArrayList<String> oldNames;
    private ArrayList<EditText> newNameEdits;
    private LinearLayout nameContainer;
    private int currentIndex;

    /**
     * onCreate overwrites this with the isMulti extra, which defaults to false when the extra is
     * absent.
     */
    boolean isMulti=true;
    private Electric electricData;
    private JSONObject otherData;

    private SendDataDialog sendDialog;
    private boolean dismissed=false;


    /**
     * Created while the activity is constructed, so it runs on the main thread; the worker thread
     * posts messages here instead of touching views.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Message 0 closes both progress dialogs; it is queued after a rename reply and on
                // message 110.
                case 0:
                    if (sendDialog != null) {
                        sendDialog.dismissDialog();
                        loadingDialog.dismissDialog();
                    }
                    break;
                // Sent once for each changed name, but the dismissed flag lets only the first one
                // in a button press show the dialog.
                case 1:
                    if(!dismissed)
                    {
                        dismissed = true;
                        if (sendDialog != null) {
                            sendDialog.showDialog();
                        }
                    }
                    break;
                // The reply carries status as a string, which is parsed to an int. Message 0 is
                // queued first so the dialogs close, and the first reply with status 1 finishes
                // the activity.
                case 102:
                    Log.i("修改名称返回:", msg.obj.toString());
                    JSONObject returnObj;
                    try {
                        returnObj = new JSONObject(msg.obj.toString());
                        int status = Integer.parseInt(returnObj.getString("status"));
                        String toastMsg = returnObj.getString("msg");
                        handler.sendEmptyMessage(0);
                        ToastUtil.showLong(EditEleName.this, toastMsg);
                        if(status==1){
                            finishWithResult(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 110:
                    handler.sendEmptyMessage(0);
                    break;
                // Code 1000003 sends the user to LoginActivity and closes this screen.
                case 1000003:
                    Intent intent = new Intent(EditEleName.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        };
    };




    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_electric_edit);
        // Result code 3 stays in place if the user leaves without pressing either button.
        setResult(3, null);
        oldNames = new ArrayList<String>();
        currentIndex= 0 ;
        Intent intent = getIntent();
        isMulti = intent.getBooleanExtra("isMulti",false);
        electricData =  (Electric) intent.getSerializableExtra("ElectricData");
        String otherStr = intent.getStringExtra("OtherData");
        // An absent or empty OtherData leaves otherData null; it is read only when isMulti is
        // true.
        if(otherStr!=null&&!otherStr.equals(""))
        {
            try {
                otherData = new JSONObject(otherStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            this.initNameViews();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initButtons();
    }



    private void initButtons() {
        Button returnBtn = (Button) findViewById(R.id.returnBtn);
        returnBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Result code 1002 marks an explicit return without saving.
                setResult(1002);
                finish();
            }
        });

        Button editButton = (Button) findViewById(R.id.editButton);
        editButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // With no names loaded there is nothing to compare, so no dialog or thread is
                // created.
                if(oldNames.size()>0)
                {
                    sendDialog = new SendDataDialog(EditEleName.this);
                    // Reset so that the first changed name in this run shows the progress dialog
                    // again.
                    dismissed=false;
                    new Thread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            if(newNameEdits!=null&&newNameEdits.size()>0)
                            {
                                for(int i=0;i<newNameEdits.size();i++)
                                {
                                    try {
                                        // Blank or whitespace-only fields are skipped, but the
                                        // comparison with the old name below uses the untrimmed
                                        // text.
                                        if(newNameEdits.get(i).getText()!=null &&!newNameEdits.get(i).getText().toString().trim().equals(""))
                                        {
                                            if(!newNameEdits.get(i).getText().toString().equals(oldNames.get(i)))
                                            {
                                                handler.sendEmptyMessage(1);
                                                currentIndex=i;
                                                int port = 0;
                                                // Row 0 is the main device and keeps port 0. Row i
                                                // of a multi device maps to MultiElectrics entry
                                                // i-1, so row 2 reads the ZWavePort of entry 1. A
                                                // failed lookup is logged and leaves port at 0.
                                                if(isMulti&&currentIndex>0)
                                                {

                                                    try {
                                                        port = otherData.getJSONArray("MultiElectrics").optJSONObject(currentIndex-1).getInt("ZWavePort");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                int eleID = electricData.getElectricId();
                                                // The name goes into the query as typed, without URL
                                                // encoding, and the request line ends in CR LF.
                                                String url = "editEleName?eid="+eleID+"&name="+newNameEdits.get(i).getText()
                                                        +"&port="+port+"&devId="+electricData.getDeviceId()+"\r\n";
                                                Message msg = handler.obtainMessage();
                                                msg.what = 102;
                                                sendDatatoServer(url, msg);
                                                // Adds a 20 ms pause between requests when several
                                                // names changed.
                                                Thread.sleep(20);

                                            }
                                        }

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                    }).start();

                }
            }
        });
    }







    public void initNameViews() throws JSONException {
        // The main device name is added first, so row 0 always refers to electricData.
        oldNames.add(electricData.getElectricName());
        if(isMulti)
        {
            for(int i=0;i<otherData.getJSONArray("MultiElectrics").length();i++)
            {
                // Each entry contributes its ElectricName. An entry whose name cannot be read adds
                // no row.
                JSONObject subData = (JSONObject) otherData.getJSONArray("MultiElectrics").opt(i);
                try {
                    oldNames.add(subData.getString("ElectricName"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        newNameEdits = new ArrayList<EditText>();
        nameContainer = (LinearLayout) this.findViewById(R.id.layout);
        nameContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        // Inflates one row per old name and stores its EditText at the same index, so the edit
        // thread can pair each field with its original name.
        for(int i=0;i<oldNames.size();i++)
        {
            View view = LayoutInflater.from(this).inflate(R.layout.adapter_edit_ele_name,null);
            TextView tv_old_name = (TextView) view.findViewById(R.id.tv_old_name);
            EditText etv_new_name = (EditText) view.findViewById(R.id.etv_new_name);
            newNameEdits.add(etv_new_name);
            tv_old_name.setText(oldNames.get(i));

            nameContainer.addView(view);
            nameContainer.setGravity(Gravity.CENTER_VERTICAL);
        }
    }


    /**
     * Gives RESULT_OK on success and custom code 1003 otherwise; in this class only the success
     * path is called.
     */
    public void finishWithResult(boolean success){
        if(success){
            setResult(Activity.RESULT_OK);
        } else {
            setResult(1003);
        }
        finish();
    }

}
