/*
 * Handles owner verification: it takes a phone number and an ID card number, checks only their
 * lengths, and sends them to the web service on a background AsyncTask. When the result's status
 * is 1, it marks the app logged in and starts the SIP call setup. For any response that parses, it
 * then opens VerifyStatusActivity with the status and message and closes itself. The loading
 * dialog shown before the task starts is dismissed when the task ends, whatever the result.
 */
package com.dallatro.smarthomecellphone.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.network.WebServiceApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业主验证
* @ClassName: VerifyActivity
* @Description: 业主验证
 */
public class VerifyActivity extends BaseActivity {

    private EditText phoneInput, idInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_verify);
        new HeaderBar(VerifyActivity.this, R.id.tv_room_name, R.id.tv_ele_name)
                .setTexts(getString(R.string.back), getString(R.string.submission));
        phoneInput = (EditText) findViewById(R.id.etphone);
        idInput = (EditText) findViewById(R.id.etID);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = phoneInput.getText().toString();
                String number = idInput.getText().toString();
                // The phone must be exactly 11 characters and the ID exactly 18; only the lengths
                // are checked, not the characters, so the server gets anything of the right
                // length.
                if (mobile == null || number == null
                        || mobile.length() != 11 || number.length() != 18) {
                    ToastUtil.showLong(context, getString(R.string.input_phone_and_idcard));
                }else {
                    loadingDialog.showDialog();
                    VerifyTask myTask = new VerifyTask(mobile,number);
                    myTask.execute();
                }
            }
        });
    }

    class VerifyTask extends AsyncTask<Void, Void, String> {
        /**
         * All values are captured in the constructor on the UI thread, so doInBackground uses the
         * inputs and tokens as they were at click time. devUser comes from the push token, signKey
         * from the device token, and country is fixed to "cn".
         */
        private String country, phone, idCard, devUser, signKey;

        public VerifyTask(String mobile,String number) {
            phone = mobile;
            idCard = number;
            country = "cn";
            devUser = SysApplication.pushToken;
            signKey = SysApplication.deviceToken;
            Logger.logInfo("myTask:", "mobile:" + phone + ",number:" + idCard + ",devUser:" + devUser);
        }

        @Override
        protected String doInBackground(Void... params) {

            // Runs off the main thread and returns the raw response string that onPostExecute
            // parses.
            return WebServiceApi.registerBindFreeView(devUser, phone, signKey,idCard,country);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed first, so it closes even when the result is null or not
            // valid JSON. In those cases the screen stays open for another try.
            loadingDialog.dismissDialog();
            if (null != result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        SysApplication.isLoggedIn = true;
                        MainActivity.startSipCall();
                    }
                    String text=null;
                    // A missing or JSON-null msg leaves text null, and that null is what the
                    // status screen then receives.
                    if(!jsonObject.isNull("msg")){
                        text = jsonObject.getString("msg");
                    }
                    VerifyStatusActivity.start(context,status,text);
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }


}
