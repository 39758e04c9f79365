/*
 * Builds a QR code for setting up a new robot. It starts from the last-login gateway and the ssid
 * and psw extras, and the host can be switched through SelectHostActivity. The create button first
 * asks for the admin password and sends checkAdminPw with the credentials and host identifiers. A
 * status-1 reply's data object becomes the QR content, qrReady turns true, and the button becomes
 * Finish. After that, tapping the image opens the full viewer, and Finish returns to the robot
 * list.
 */
package com.dallatro.smarthomecellphone.set;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.SelectHostActivity;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.QrCodeCreator;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.ItemDetail;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.model.GatewayInfo;
import com.dallatro.smarthomecellphone.unit.Callbacks;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.dialog.AdminAuthorizeDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoBaiQrcodeCreateActivity extends BaseActivity implements View.OnClickListener{
    private ImageView qrCodeView;
    private TextView hostNameView;
    private Button createButton;
    private QrCodeCreator qrCodeGenerator;

    /**
     * Start as the last-login gateway's values and are replaced when another host is picked. All
     * three go into the checkAdminPw request.
     */
    private String devId = null, homeId = null, hostName = null;
    private String qrContent;
    /**
     * Stays false until a successful checkAdminPw reply. Once true, a tap on the image opens the
     * viewer instead of doing nothing, and the button finishes instead of asking for the admin
     * password.
     */
    private boolean qrReady;
    /**
     * Read from the launching intent's ssid and psw extras and sent unchanged in the request.
     */
    private String ssid, psw;
    private FloorInfo homeSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_xiaobaiqrcode_create);
        HeaderBar headerBar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
        headerBar.setTexts(getString(R.string.back), getString(R.string.xiaobai_qrcode_create));

        homeSettings = AppPreferences.getLastLoginInfo(this);
        devId = homeSettings.getDevid();
        homeId = homeSettings.getGatewayHomeId();
        hostName = homeSettings.getGatewayName();

        ssid = this.getIntent().getStringExtra("ssid");
        psw = this.getIntent().getStringExtra("psw");

        qrCodeView = (ImageView)findViewById(R.id.img_qrcode);
        hostNameView = (TextView)findViewById(R.id.tv_hostname);
        createButton = (Button)findViewById(R.id.createQrCode);
        hostNameView.setText(homeSettings.getGatewayName());
        createButton.setOnClickListener(this);
        hostNameView.setOnClickListener(this);
        qrCodeView.setOnClickListener(this);

        qrCodeGenerator = new QrCodeCreator();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_qrcode:
                if (qrReady) {
                    ItemDetail item = new ItemDetail();
                    item.setName(getString(R.string.xiaobai));
                    // Wraps the generated content in an ItemDetail, so the same viewer used for
                    // listed robots can show it.
                    item.setConfig(this.qrContent);
                    Intent intent = new Intent(this, XiaoBaiQrcodActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("params", item);
                    startActivity(intent);
                }
                break;
            case R.id.tv_hostname:
                Intent intent = new Intent(XiaoBaiQrcodeCreateActivity.this, SelectHostActivity.class);
                // onActivityResult tests the value 13, but against the result code, not this
                // request code.
                startActivityForResult(intent, 13);
                break;
            case R.id.createQrCode:
                if (qrReady) {
                    // CLEAR_TOP returns to an existing list screen and removes the screens above
                    // it, and finish closes this one as well. The list reloads in its own
                    // onResume.
                    Intent listIntent = new Intent(this, XiaoBaiListActivity.class);
                    listIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(listIntent);
                    this.finish();
                } else {
                    AdminAuthorizeDialog dialog = new AdminAuthorizeDialog(XiaoBaiQrcodeCreateActivity.this);
                    dialog.setDialogTitle(getString(R.string.verify)).setTip(getString(R.string.enter_admin_psw)).setSecure(true).setInputListener(new Callbacks.StringCallback() {
                        @Override
                        public void onResult(String psw) {
                            // The parameter psw is the admin password and hides the field of the
                            // same name. That is why the intent's value is read as
                            // XiaoBaiQrcodeCreateActivity.this.psw. Empty input sends nothing.
                            if (psw == null || psw.equals("")) {
                                return;
                            }
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 100003;
                            // Company is a fixed literal. The host values are whichever gateway is
                            // current when the password is entered.
                            String url = String.format("checkAdminPw?PW=%s&ssid=%s&psw=%s&Company=%s&homeId=%s&devId=%s&serverName=%s",
                                    psw.trim(), ssid, XiaoBaiQrcodeCreateActivity.this.psw, "Example Home", homeId, devId, hostName);
                            sendDatatoServer(url, msg);
                        }
                    });
                    dialog.show();
                }
                break;
        }
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Parsing mirrors the list screen: on bad JSON, json stays null and status stays 0, so
            // the reply takes the failure branch.
            loadingDialog.dismissDialog();
            JSONObject json = null;
            int status = 0;
            String message = null;
            try {
                json = new JSONObject(msg.obj.toString());
                status = json.getInt("status");
                message = !json.isNull("msg") ? json.getString("msg") : null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (msg.what) {
                case 100003:
                    if (status == 1) {
                        try {
                            // The data object's JSON text becomes both the QR image and qrContent.
                            // A reply without data throws here and leaves qrReady false, so the
                            // user can try again.
                            String content = json.getJSONObject("data").toString();
                            Bitmap bitmap = qrCodeGenerator.createQrCode(content, 600, 600);
                            qrCodeView.setImageBitmap(bitmap);
                            qrReady = true;
                            createButton.setText(getString(R.string.FINISH));
                            qrContent = content;
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        ToastUtil.showLong(XiaoBaiQrcodeCreateActivity.this, message);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, so the selection applies only when SelectHostActivity
        // returns 13 as its result. A missing intent or host extra keeps the current host.
        switch (resultCode) {
            case 13:
                if (data != null) {
                    GatewayInfo h = (GatewayInfo) data.getSerializableExtra("host");
                    if (h != null) {
                        this.devId = h.getDevId();
                        this.homeId = h.getHomeId();
                        this.hostName = h.getGatewayName();
                        this.hostNameView.setText(h.getGatewayName());
                    }
                }
                break;
        }
    }
}
