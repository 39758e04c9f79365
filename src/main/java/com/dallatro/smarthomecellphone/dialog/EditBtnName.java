/*
 * Lets the user rename an appliance's buttons: each current name gets a row with an input for the
 * new one, and every row whose text changed is sent to the server as a rename command. Names come
 * from the Serializable Electric extra and, for multi appliances, from the MultiElectrics array in
 * the OtherData JSON extra. The names and nameInputs lists are filled in the same order, so a
 * row's index picks both its old name and its button index. The edit button sends the commands on
 * a worker thread, while the handler shows the send dialog once per submit and reacts to each
 * reply. The result code tells the caller how the screen was left.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * 修改电器名称的类
 *
 */
public class EditBtnName extends BaseActivity {
    private SendDataDialog sendDialog;
    private Electric electricData;//传输的数据
    private JSONObject otherData;//传输的数据
    private int index;//第几个电器
    private ArrayList<String> names;//名字列表
    private ArrayList<EditText> nameInputs;//可输入的控件
    private LinearLayout layout;

    /**
     * Its initial true is replaced in onCreate by the isMulti extra, which defaults to false.
     */
    boolean isMulti = true;
    /**
     * Reset on each submit, so the first changed row shows the send dialog and later rows in the
     * same submit do not.
     */
    private boolean nameChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_electric_edit);
        // The caller receives 3 if the screen closes without the back button or a successful
        // rename.
        setResult(3, null);
        names = new ArrayList<>();
        index =0;
        Intent intent = getIntent();
        isMulti = intent.getBooleanExtra("isMulti", false);
        electricData = (Electric) intent.getSerializableExtra("ElectricData");
        String otherDataStr = intent.getStringExtra("OtherData");//电器的信息   接下来初始化可输入name的控件
        // A missing or empty OtherData leaves otherData null.
        if(otherDataStr != null && !otherDataStr.equals(""))
            try {
                otherData = new JSONObject(otherDataStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        //放入名

        try {
            // If isMulti is set and MultiElectrics cannot be read, initNames throws after adding
            // only the first name. No rows are built, nameInputs stays null, and the edit button
            // then sends nothing.
            initNames();//初始化名字列表
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bindListeners();//绑定事件
    }

    private void bindListeners() {
        //绑定返回按钮事件
        Button backBtn = (Button) findViewById(R.id.returnBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back reports 1002, which differs from the 3 set in onCreate and from the codes
                // given by finishWithResult.
                setResult(1002);
                finish();

            }
        });
        //绑定确定按钮事件
        Button editBtn = (Button) findViewById(R.id.editButton);
        editBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(names.size() > 0){
                    sendDialog = new SendDataDialog(EditBtnName.this);
                    nameChanged=false;
                    // Requests are built off the UI thread, and each row's text is read from its
                    // input here.
                    new Thread(new Runnable(){
                        public void run(){
                            //如果输入框不为空并且名称发生了改变,那么就向服务器发送请求修改名称
                            if(nameInputs != null && nameInputs.size() > 0){
                                for (int i = 0; i < nameInputs.size(); i++) {
                                    try {
                                        // A row is sent only if its trimmed text is non-blank and
                                        // its untrimmed text differs from the old name, so adding
                                        // a trailing space to an unchanged name counts as a
                                        // change.
                                        if(nameInputs.get(i).getText() != null
                                                && !nameInputs.get(i).getText().toString().trim().equals("")
                                                && !nameInputs.get(i).getText().toString().equals(names.get(i))){
                                            // Asks the UI thread to show the send dialog;
                                            // nameChanged limits this to one show per submit.
                                            handler.sendEmptyMessage(1);
                                            index = i;
                                            int btnIndex = electricData.getElectricNodeId();
                                            // Row 0 is the main appliance and uses its node id. In
                                            // multi mode, row i uses the ZWavePort of
                                            // MultiElectrics entry i - 1, because names puts the
                                            // main name first. If that lookup fails, the node id
                                            // is kept.
                                            if(isMulti && index > 0){
                                                try {
                                                    btnIndex = otherData.getJSONArray("MultiElectrics").optJSONObject(index - 1).getInt("ZWavePort");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            int deviceType = electricData.getElectricId();
                                            electricData.getElectricName();

                                            Message msg = handler.obtainMessage();
                                            msg.what = 102;
                                            String sysCmd = String.format("reBtnName?eid=%d&btnIndex=%d&btnValue=%s&devId=%s\r\n", deviceType, btnIndex, nameInputs.get(i).getText(),electricData.getDeviceId());
                                            // One control type uses a different command, whose
                                            // index and name parameters replace btnIndex and
                                            // btnValue.
                                            if(electricData.getControlType()==10000123){
                                                sysCmd =String.format("wifiModifyRemoterBtnName?eid=%d&index=%d&name=%s&devId=%s\r\n", deviceType, btnIndex, nameInputs.get(i).getText(),electricData.getDeviceId());
                                            }
                                            sendDatatoServer(sysCmd, msg);
                                            // Pauses 20 ms between successive requests.
                                            Thread.sleep(20);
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

    /**
     * 获取name列表
     * @throws JSONException
     */
    public void initNames() throws JSONException{
        names.add(electricData.getElectricName());
        if(isMulti){
            // Each MultiElectrics entry adds its ElectricName after the main name.
            for (int i = 0; i < otherData.getJSONArray("MultiElectrics").length(); i++) {
                JSONObject ojb = (JSONObject) otherData.getJSONArray("MultiElectrics").opt(i);
                try {
                    names.add(ojb.getString("ElectricName"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        nameInputs = new ArrayList<EditText>();
        layout = (LinearLayout) findViewById(R.id.layout);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        for (int i = 0; i < names.size(); i++) {
            // One row per name; its EditText goes into nameInputs at the same index as that name.
            View view = LayoutInflater.from(EditBtnName.this).inflate(R.layout.adapter_edit_ele_name, null);
            TextView tvOldName = (TextView) view.findViewById(R.id.tv_old_name);
            EditText etvNewName = (EditText) view.findViewById(R.id.etv_new_name);
            nameInputs.add(etvNewName);
            tvOldName.setText(names.get(i));
            layout.addView(view);
        }
    }

    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // Code 0 is the single place the send dialog is hidden; other cases post 0
                    // rather than dismissing it directly.
                    if(sendDialog!=null){
                        sendDialog.dismissDialog();
                    }
                    break;
                case 1:
                    if(!nameChanged){
                        nameChanged=true;
                        if(sendDialog!=null){
                            sendDialog.showDialog();
                        }
                    }
                    break;
                case 110:
                    // Code 110 reuses the dismiss path of code 0.
                    handler.sendEmptyMessage(0);
                    break;

                case 102:
                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        // status is read as a string and then parsed, so both numeric and string
                        // values in the reply work.
                        int status = Integer.parseInt(json.getString("status"));
                        String jsonStr = json.getString("msg");
                        handler.sendEmptyMessage(0);
                        // The first successful reply closes the screen with RESULT_OK; a failure
                        // only shows the message, so the user can edit and submit again.
                        if (status == 1) {
                            ToastUtil.showLong(EditBtnName.this, jsonStr);
                            finishWithResult(true);
                        } else {
                            ToastUtil.showLong(EditBtnName.this, jsonStr);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1000003:
                    // Code 1000003 sends the user to the login screen and closes this one.
                    Intent intent = new Intent(EditBtnName.this,LoginActivity.class);
                    EditBtnName.this.startActivity(intent);
                    EditBtnName.this.finish();
                    break;
            }
        }
    };

    public void finishWithResult(boolean result) {
        if (result) {
            // true gives RESULT_OK, false gives 1003.
            setResult(RESULT_OK);
        } else {
            setResult(1003);
        }
        finish();
    }
}
