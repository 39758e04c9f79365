/*
 * Renames a health record item. onCreate reads the DeviceItem from the "data" extra and sets up
 * the action bar, whose save action checks the name length and sends updateHealtheqpNote; it also
 * prefills the edit field from the "name" extra. The handler receives the server reply as message
 * R.string.get_result and shows its text. On status 1 it calls submitName, which returns the
 * renamed item to the caller with RESULT_OK. A TextWatcher limits typed input to CJK ideographs,
 * ASCII letters and digits.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.DeviceItem;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EditHealthRecordName extends BaseActivity {

    private EditText nameEdit;
    /**
     * Holds this activity for use inside the anonymous handler and listener classes.
     */
    private EditHealthRecordName activity;
    private DeviceItem healthRecord;

    private String oldName;

    private SendDataDialog sendDialog;

    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            // This is the fallback toast text when the reply is missing or has no msg field.
            String tip = activity.getString(R.string.ERROR);
            JSONObject jobj = null;
            if(msg.obj!=null){
                try {
                    jobj = new JSONObject(msg.obj.toString());
                    int status = jobj.getInt("status");
                    if (!jobj.isNull("msg"))
                        tip = jobj.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            switch (msg.what) {
                // The string resource id doubles as the message code that updateName sets.
                case R.string.get_result:
                    if (sendDialog.isShowing()) {
                        sendDialog.dismissDialog();
                    }
                    // A null object means the body was absent or was not valid JSON, so the
                    // default error text is shown.
                    if (jobj == null) {
                        ToastUtil.showLong(activity, tip);
                        break;
                    }
                    try {
                        int status = jobj.getInt("status");
                        // A reply without msg throws here and is only logged, so neither a toast
                        // nor a result follows.
                        tip = jobj.getString("msg");
                        ToastUtil.showLong(activity, tip.trim());
                        if(status==1)
                            submitName();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private void readIntentName(){
        Intent intent = getIntent();
        if(intent!=null)
            oldName =  intent.getStringExtra("name");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addele_name_activity);
        sendDialog = new SendDataDialog(this);
        activity = this;
        healthRecord  = (DeviceItem) activity.getIntent().getSerializableExtra("data");
        showNameDialog();
        // Must run before findView, which prefills the field from oldName.
        readIntentName();
        findView();
    }

    public void findView() {
        nameEdit = (EditText) findViewById(R.id.ele_name_edtTxt);
        nameEdit.addTextChangedListener(new TextWatcher() {
            // previousText is captured before every edit so that an invalid change can be rolled
            // back.
            String previousText = "", currentText = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 判断字符串
                currentText = s.toString();
                Pattern p = Pattern
                        .compile("([\u4E00-\u9FA5\uf900-\ufa2d]|[a-zA-Z0-9])+");
                Matcher m = p.matcher(s.toString());

                // Only growing text is checked. The setText rollback below re-enters this watcher
                // as a shrink, so it is not checked again and cannot loop.
                if (previousText.length() < currentText.length()) // 如果删除字符，则不需要检测
                {
                    // The whole text must match. For example, "Room1" passes, but typing a space
                    // gives "Room1 ", which is restored to "Room1" with the cursor at the end.
                    if (!m.matches()) // 不是英文或中文字符，返回原来的字符
                    {
                        nameEdit.setText(previousText);
                        Selection.setSelection(nameEdit.getText(), nameEdit
                                .getText().length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                previousText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The watcher is already attached, so an old name containing characters outside the
        // pattern is rolled back and the field stays empty.
        if(oldName!=null)
            nameEdit.setText(oldName);
    }

    /**
     * Runs only after the server accepted the name. If the field is empty, the screen stays open.
     */
    public void submitName(){
        Intent dataIntent = new Intent();
        String itemName = nameEdit.getText().toString();
        if(itemName!=null&&!itemName.equals("")){
            healthRecord.setItemName(itemName);
            dataIntent.putExtra("data", healthRecord);
            this.setResult(Activity.RESULT_OK, dataIntent);
            finish();
        }
    }

    private void updateName(String name) {
        Message msg = handler.obtainMessage();
        msg.what = R.string.get_result;
        String url;
        try {
            // The name is URL-encoded as UTF-8, the item order is sent as Addtime and the item
            // remark as devId. Any formatting or encoding error is logged and nothing is sent.
            url = String.format("updateHealtheqpNote?nid=%d&Addtime=%d&Name=%s&devId=%s", healthRecord.getItemId(), healthRecord.getItemOrder(), URLEncoder.encode(name, "utf-8"), healthRecord.getItemRemark());
            sendDatatoServer(url, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public View.OnClickListener createConfirmListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString();
                name = name == null ? "" : name;
                // Names must be 1 to 20 characters long; any other length shows a hint and sends
                // nothing.
                if (name.length() < 1 || name.length() > 20) {
                    ToastUtil.showLong(EditHealthRecordName.this, getString(R.string.ele_add_name_length));
                    return;
                }
                updateName(name);
            }
        };
    }

    /**
     * Sets the action bar title and routes its save action to the length check in
     * createConfirmListener.
     */
    public void showNameDialog(){
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle(getString(R.string.ele_add_lbl_name));
        actionBar.setSaveListener(createConfirmListener());
    }
}
