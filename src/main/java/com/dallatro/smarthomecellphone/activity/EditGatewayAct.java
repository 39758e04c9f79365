/*
 * Renames a gateway. onCreate reads the GatewayInfo extra "editItem" and the value of
 * SysApplication.status into sysId. initViews shows the current name in a label and in the edit
 * field. Save reads the field, and updateGateway calls WebServiceApi.modifyGw on a new thread,
 * then shows the server's message and finishes on the UI thread.
 */
package com.dallatro.smarthomecellphone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.GatewayInfo;
import com.dallatro.smarthomecellphone.network.WebServiceApi;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EditGatewayAct extends Activity {

    private GatewayInfo host;
    private TextView gatewayNameView;
    private EditText gatewayNameEdit;
    private Button saveButton;
    private String gatewayName;
    private int sysId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_edit_gateway);
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(null, getString(R.string.edit_gateway));
        host = (GatewayInfo) getIntent().getSerializableExtra("editItem");
        // Read once at creation and passed as the first argument of modifyGw.
        sysId = SysApplication.status;
        initViews();
    }

    private void initViews() {
        gatewayNameView = (TextView) findViewById(R.id.tv_gateway_name);
        gatewayNameEdit = (EditText) findViewById(R.id.et_gateway_name);
        saveButton = (Button) findViewById(R.id.save);
        // Requires the "editItem" extra; a null host would throw here.
        gatewayNameView.setText(host.getGatewayName());
        gatewayNameEdit.setText(host.getGatewayName());
        saveButton.setOnClickListener(saveClickListener);
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The text is sent as typed, with no empty check.
            gatewayName = gatewayNameEdit.getText().toString();
            updateGateway(host, gatewayName);
        }
    };

    private void updateGateway(final GatewayInfo gateway, final String gwName) {
        // The web-service call runs on a separate thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Passes the gateway's existing sort value, the constant 1 and the gateway
                    // object along with the new name.
                    JSONObject jsonObj = WebServiceApi.modifyGw(EditGatewayAct.this.sysId, gateway.getDevId(),
                            gwName, gateway.getSort(), 1, gateway);
                    // A null reply shows the failure message, and the screen stays open.
                    if (jsonObj == null) {
                        ToastUtil.showShortResource(EditGatewayAct.this, R.string.modify_fail);
                    } else {
                        // A reply without "msg" throws JSONException, which is printed, and the
                        // screen stays open.
                        final String msg = jsonObj.getString("msg");
                        // The toast and finish are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showLong(EditGatewayAct.this, msg);
                                EditGatewayAct.this.finish();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }
}
