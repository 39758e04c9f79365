/*
 * Form screen that collects a house's alias, login account, password, optional IP and port, and
 * optional external account and password. Saving checks each field in order and stops at the first
 * failure with a toast. It then rejects an IP or external account that a stored server already
 * uses. Only after that does it build a FloorInfo and hand it to ServerListDao, closing the screen
 * when the insert succeeds.
 */
package com.dallatro.smarthomecellphone.set;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.storage.ServerListDao;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

/**
 * 添加房子页面
 *
 */
public class AddFloorActivity extends BaseActivity {

    private EditText hostNameEdit;
    private EditText userEdit;
    private EditText passwordEdit;
    private EditText ipAddressEdit;
    private EditText ipPortEdit;
    private EditText outAccountEdit;
    private EditText outPasswordEdit;

    private Button cancelButton;
    private Button saveButton;
    /**
     * Holds the FloorInfo built on the current save attempt. It is reset to null after a failed
     * insert so the next save rebuilds it from the fields.
     */
    private FloorInfo floor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before any content view is set, so it has to come
        // before inflateWithStatusBar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_add_floor);
        hostNameEdit = (EditText) findViewById(R.id.edt_addfloor_hostname);
        userEdit = (EditText) findViewById(R.id.edt_addfloor_user);
        passwordEdit = (EditText) findViewById(R.id.edt_addfloor_password);
        ipAddressEdit = (EditText) findViewById(R.id.edt_addfloor_ip_address);
        ipPortEdit = (EditText) findViewById(R.id.edt_addfloor_ip_port);
        outAccountEdit = (EditText) findViewById(R.id.edt_addfloor_out_account);
        outPasswordEdit = (EditText) findViewById(R.id.edt_addfloor_out_password);

        cancelButton = (Button) findViewById(R.id.btn_addfloor_cancel);
        saveButton = (Button) findViewById(R.id.btn_addfloor_save);
        cancelButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);

    }

    /**
     * A single listener serves both buttons. In the save branch, each failed check uses break to
     * leave the switch, so nothing after it runs and nothing is stored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_addfloor_cancel:
                    finish();
                    break;
                case R.id.btn_addfloor_save:
                    String hostName = hostNameEdit.getText().toString().trim();
                    String user = userEdit.getText().toString().trim();
                    String password = passwordEdit.getText().toString().trim();
                    String ip = ipAddressEdit.getText().toString().trim();
                    String port = ipPortEdit.getText().toString().trim();

                    //判断别名
                    try {
                        // The alias limit is counted in GBK bytes, not characters. Twelve ASCII
                        // letters pass, and so do six Chinese characters at two bytes each, but
                        // seven Chinese characters (14 bytes) fail.
                        if (hostName == null || hostName.length() <= 0
                                || (hostName.getBytes("GBK").length > 12)) {
                            ToastUtil.showShortResource(AddFloorActivity.this, R.string.TRUE_FLOORNAME);
                            break;
                        }
                    } catch (Exception e1) {
                        // If GBK encoding throws, the error is only printed and the alias is
                        // treated as acceptable, so validation goes on to the user name.
                        e1.printStackTrace();
                    }

                    //判断用户名
                    if (user == null || user.length() < 2 || user.length() > 10
                            || containsMultiByte(user)) {
                        ToastUtil.showShortResource(AddFloorActivity.this, R.string.TRUE_USERNAME);
                        break;
                    }

                    //判断密码
                    if (password == null || password.length() < 3 || password.length() > 10
                            || containsMultiByte(password)) {
                        ToastUtil.showShortResource(AddFloorActivity.this, R.string.TRUE_PASWWORD);
                        break;
                    }

                    //判断ipAddress
                    if (ip != null && ip.length() > 0) {
                        if (!isValidIp(ip)) {
                            ToastUtil.showShortResource(AddFloorActivity.this, R.string.TRUE_IP);
                            break;
                        }
                    }
                    //判断端口
                    if (port != null && port.length() > 0) {
                        // An unparsable port leaves i at -1, which falls into the rejection below.
                        // For example, "80" passes, while "abc" and "65535" are both rejected.
                        int i = -1;
                        try {
                            i = Integer.parseInt(port);
                        } catch (Exception e) {
                        }
                        if (i < 0 || i > 65534) {
                            ToastUtil.showShortResource(AddFloorActivity.this, R.string.TRUE_PORT);
                            break;
                        }
                    }

                    String outAccount = outAccountEdit.getText().toString().trim();
                    String outPassword = outPasswordEdit.getText().toString().trim();
                    //判断外部账号
                    if (outAccount != null && outAccount.length() > 0
                            && (outAccount.length() < 3 || outAccount.length() > 10 || containsMultiByte(outAccount))) {
                        ToastUtil.showShortResource(AddFloorActivity.this, R.string.TRUE_OUTNAME);
                        break;
                    }

                    //判断外部密码
                    if (outPassword != null && outPassword.length() > 0) {
                        if (outPassword == null || outPassword.length() < 3
                                || outPassword.length() > 20 || containsMultiByte(outPassword)) {
                            ToastUtil.showShortResource(AddFloorActivity.this, R.string.TRUE_OUTPASSWORD);
                            break;
                        }
                    }

                    // 判断是否已经存在相同的服务器
                    ArrayList<FloorInfo> servers = new ServerListDao(AddFloorActivity.this).getAllServers();
                    if (servers != null) {
                        for (int i = 0; i < servers.size(); i++) {
                            if (ip.equalsIgnoreCase(servers.get(i).getIp())
                                    && !ip.equals("0.0.0.0") && !ip.equals("")) {
                                ToastUtil.showShortResource(AddFloorActivity.this, R.string.HAd_IP);
                                // Returning here ends the click handler the same way break would,
                                // so no FloorInfo is built.
                                return;
                            }
                            if (!outAccount.equals("")
                                    && outAccount.equalsIgnoreCase(servers.get(i).getOutAccount())) {
                                ToastUtil.showShortResource(AddFloorActivity.this, R.string.HAd_OUTNAME);
                                return;
                            }
                        }
                    }

                    // A FloorInfo is only created when none is pending. Because of the reset
                    // below, a failed insert does not leave stale field values for the next
                    // attempt.
                    if (floor == null) {
                        floor = new FloorInfo();
                        floor.setName(hostName.trim());
                        floor.setAccount(user.trim());
                        floor.setPassword(password.trim());
                        floor.setIp(ip.trim());
                        floor.setOutAccount(outAccount.trim());
                        floor.setOutPassword(outPassword.trim());

                        // The port is set only when the field is non-empty. Otherwise it keeps
                        // FloorInfo's default value.
                        if (ipPortEdit.getText() != null
                                && !ipPortEdit.getText().toString().equals("")) {
                            try {
                                floor.setPort(Integer.parseInt(port));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    // On success the screen closes. On failure the screen stays open with its
                    // fields intact so the user can edit and save again.
                    if (new ServerListDao(AddFloorActivity.this).addServer(floor)) {
                        finish();
                    } else {
                        floor = null;
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        return result;
    }

    public boolean isValidIp(String ip) {
        boolean result = false;

        if (ip != null && !ip.equals("")) {
            String ipIn = ip.replace(".", ":");

            // String.split discards trailing empty strings, so "1.2.3." yields only three parts
            // and fails the length check. In ".1.2.3", the leading "" fails parseInt instead.
            String array[] = ipIn.split(":");
            if (array != null && array.length == 4) {
                for (int i = 0; i < array.length; i++) {
                    String temp = array[i];
                    int t = -1;
                    if (temp == null || ipIn.equals("")) {
                        break;
                    }
                    try {
                        t = Integer.parseInt(temp);
                    } catch (Exception e) {
                        break;
                    }
                    if (t >= 0 && t <= 255) {
                        if (i == 3) {
                            result = true;
                        }
                    } else {
                        break;
                    }
                }
            }
        }

        return result;
    }


    /**
     * 如果能把一个字符串的长度和该字符串的getBytes方法返回数组的长度比较，如果两者不相等就说明有双字节字符
     */
    public boolean containsMultiByte(String username) {
        if (username == null) {
            return false;
        }
        return username.length() != username.getBytes().length;
    }
}
