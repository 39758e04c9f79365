/*
 * Shows an editing form for one floor's connection settings, filled from a FloorInfo and list
 * position passed in the launching Intent. onCreate fills the fields and decides whether this
 * floor is the one last logged into, matching by IP in home mode and by outside account otherwise.
 * On save, the click listener checks each field in turn and rejects an IP or outside account
 * already used by another stored floor. It also refuses to change the login key of the connected
 * current floor, then writes the FloorInfo through ServerListDao. After a successful update it
 * refreshes the saved login info for the current floor and returns the object and position with
 * result code 1.
 */
package com.dallatro.smarthomecellphone.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.storage.ServerListDao;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

/**
 * 功能：编辑楼层属性界面
 */

public class EditFloorActivity extends BaseActivity{

    //主机名称编辑框
    private EditText hostNameEdit;
    //用户名编辑框
    private EditText userEdit;
    //密码编辑框
    private EditText passwordEdit;
    //IP地址编辑框
    private EditText ipAddressEdit;
    //IP端口编辑框
    private EditText ipPortEdit;
    //外网账号
    private EditText outAccountEdit;
    //外网密码
    private EditText outPasswordEdit;

    //取消按钮、保存按钮
    private Button cancelButton, saveButton;

    //楼层信息及其在列表中的位置
    private FloorInfo floorInfo;
    /**
     * List index read from the "p" extra; it is never used here except to be echoed back in the
     * result Intent.
     */
    private int floorPosition;
    //是否为当前楼层
    private boolean isCurrentFloor = false;
    //当前位置为到家模式还是离家模式
    private boolean inHomeMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(EditFloorActivity.this,R.layout.activity_edit_floor);
        hostNameEdit = (EditText) findViewById(R.id.edt_editfloor_hostname);
        userEdit = (EditText) findViewById(R.id.edt_editfloor_user);
        passwordEdit = (EditText) findViewById(R.id.edt_editfloor_password);
        ipAddressEdit = (EditText) findViewById(R.id.edt_editfloor_ip_address);
        ipPortEdit = (EditText) findViewById(R.id.edt_editfloor_ip_port);
        outAccountEdit = (EditText) findViewById(R.id.edt_editfloor_out_account);
        outPasswordEdit = (EditText) findViewById(R.id.edt_editfloor_out_password);

        Intent intent = getIntent();
        floorInfo = (FloorInfo) intent.getSerializableExtra("floorInfo");
        // Falls back to -1 when the caller does not supply a position.
        floorPosition = intent.getIntExtra("p", -1);



        //获取当前模式
        inHomeMode = AppPreferences.getLastLoginModel(this);
        // Without a FloorInfo the fields stay empty and isCurrentFloor stays false.
        if (floorInfo != null) {
            hostNameEdit.setText(floorInfo.getName());
            userEdit.setText(floorInfo.getAccount());
            passwordEdit.setText(floorInfo.getPassword());
            ipAddressEdit.setText(floorInfo.getIp());
            // Appending "" turns the numeric port into text for the field.
            ipPortEdit.setText(floorInfo.getPort() + "");
            outAccountEdit.setText(floorInfo.getOutAccount());
            outPasswordEdit.setText(floorInfo.getOutPassword());
            //判断是不是当前楼层
            if (inHomeMode) {
                // Home mode identifies the current floor by its LAN IP, matching the key used to
                // log in that way.
                if (AppPreferences.getLastLoginInfo(EditFloorActivity.this).getIp().equals(floorInfo.getIp())) {
                    isCurrentFloor = true;
                }
            } else {
                // Away mode identifies the current floor by the outside account instead of the IP.
                if (AppPreferences.getLastLoginInfo(EditFloorActivity.this).getOutAccount().equals(floorInfo.getOutAccount())) {
                    isCurrentFloor = true;
                }
            }
        }
        /* 取消按钮 */
        cancelButton = (Button) findViewById(R.id.btn_editfloor_cancel);
        /* 保存按钮 */
        saveButton = (Button) findViewById(R.id.btn_editfloor_save);
        /* 保存监听 */
        saveButton.setOnClickListener(clickListener);
        /* 取消监听 */
        cancelButton.setOnClickListener(clickListener);
    }

    /**
     * Both buttons share this listener, which dispatches on the view id. A failed check shows a
     * toast and leaves through break, so the form stays open with the user's input intact.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_editfloor_cancel:
                    finish();
                    break;
                case R.id.btn_editfloor_save:
                    /* 主机名称 */
                    String hostName = hostNameEdit.getText().toString().trim();
                    /* 用户名 */
                    String user = userEdit.getText().toString().trim();
                    /* 密码 */
                    String password = passwordEdit.getText().toString().trim();
                    /* Ip地址 */
                    String ipaddress = ipAddressEdit.getText().toString().trim();
                    /* 端口号 */
                    String ipport = ipPortEdit.getText().toString().trim();

                    //判断主机名称12个字节以内
                    try {
                        // Length is measured in GBK bytes, where a Chinese character takes 2
                        // bytes. For example "一楼客厅" is 8 bytes and passes, while 7 Chinese
                        // characters (14 bytes) fail. An encoding exception is only printed, and
                        // the remaining checks still run.
                        if (hostName == null || hostName.length() <= 0
                                || hostName.getBytes("GBK").length > 12) {
                            ToastUtil.showLong(EditFloorActivity.this, getString(R.string.TRUE_FLOORNAME));
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    /* 判断用户名 */
                    if (user == null || user.length() < 2 || user.length() > 10 || containsNonAscii(user)) {
                        // Reached when the user name has fewer than 2 or more than 10 characters,
                        // or any non-ASCII character.
                        ToastUtil.showLong(EditFloorActivity.this, getString(R.string.TRUE_USERNAME));
                        break;
                    }

                    /* 判断密码 */
                    if (password == null || password.length() < 3 || password.length() > 10 || containsNonAscii(password)) {
                        // Reached when the password has fewer than 3 or more than 10 characters,
                        // or any non-ASCII character.
                        ToastUtil.showLong(EditFloorActivity.this, getString(R.string.TRUE_PASWWORD));
                        break;
                    }

                    /* 判断IP */
                    if (ipaddress != null && ipaddress.length() > 0
                            && !isValidIp(ipaddress)) {
                        // The IP is optional: an empty field skips this check, and only non-empty
                        // text must pass isValidIp.
                        ToastUtil.showLong(EditFloorActivity.this, getString(R.string.TRUE_IP));
                        break;
                    }

                    //判断端口号
                    if (ipport != null && ipport.length() > 0) {
                        // -1 marks unparseable text so the range check rejects it. For example
                        // "80a" gives -1 and fails, and 65535 also fails because the upper bound
                        // is 65534. An empty field skips the check entirely.
                        int pr = -1;
                        try {
                            pr = Integer.parseInt(ipport);
                        } catch (Exception e) {
                        }
                        if (pr < 0 || pr > 65534) {
                            ToastUtil.showLong(EditFloorActivity.this, getString(R.string.TRUE_PORT));
                            break;
                        }
                    }

                    /* 外网账号 */
                    String outaccount = outAccountEdit.getText().toString().trim();
                    /* 外网密码 */
                    String outPassword = outPasswordEdit.getText().toString().trim();

                    /* 判断外网账号 */
                    if (outaccount != null && outaccount.length() > 0) {
                        // The outside account is optional; when given it must be 3 to 10 ASCII
                        // characters.
                        if (outaccount.length() < 3 || outaccount.length() > 10 || containsNonAscii(outaccount)) {
                            ToastUtil.showLong(EditFloorActivity.this, getString(R.string.TRUE_OUTNAME));
                            break;
                        }

                    }


                    /* 判断外网密码 */
                    if (outPassword != null && outPassword.length() > 0) {
                        // The outside password is optional; when given it must be 3 to 20 ASCII
                        // characters.
                        if (outPassword == null || outPassword.length() < 3 || outPassword.length() > 20 || containsNonAscii(outPassword)) {
                            ToastUtil.showLong(EditFloorActivity.this, getString(R.string.TRUE_OUTPASSWORD));
                            break;
                        }
                    }

                    ServerListDao serverListDao = new ServerListDao(EditFloorActivity.this);
                    // Every stored floor is loaded so the edited IP and outside account can be
                    // checked for uniqueness.
                    ArrayList<FloorInfo> serverList = serverListDao.getAllServers();
                    //循环判断IP和外网账号是否已被其他楼层使用
                    if (serverList != null) {
                        for (int i = 0; i < serverList.size(); i++) {
                            if (ipaddress.equalsIgnoreCase(serverList.get(i).getIp())
                                    && serverList.get(i).getId() != floorInfo.getId() && !ipaddress.equals("0.0.0.0") && !ipaddress.equals("")) {
                                ToastUtil.showLong(EditFloorActivity.this, getString(R.string.HAd_IP));
                                return;
                            }
                            // An empty outside account may repeat; a non-empty one must not match
                            // another floor's account, ignoring case.
                            if (!outaccount.equals("") && outaccount.equalsIgnoreCase(serverList.get(i).getOutAccount())
                                    && serverList.get(i).getId() != floorInfo.getId()) {
                                ToastUtil.showLong(EditFloorActivity.this, getString(R.string.HAd_OUTNAME));
                                return;
                            }
                        }
                    }

                    // Changing the login key is only restricted while this is the current floor
                    // and the application reports a live connection.
                    SysApplication sysApplication = (SysApplication) getApplication();
                    //如果连接上主机
                    if (isCurrentFloor && sysApplication.connected) {
                        //如果是到家模式
                        if (inHomeMode) {
                            // In home mode the connected floor's IP must still equal the saved
                            // login IP, otherwise the save is refused.
                            if (!AppPreferences.getLastLoginInfo(EditFloorActivity.this).getIp().equals(ipaddress.trim())) {
                                ToastUtil.showLong(EditFloorActivity.this, getString(R.string.INHOME_NO_EDIT_IP));
                                break;
                            }
                        }
                        //如果是离家模式
                        else {
                            // In away mode the connected floor's outside account must still equal
                            // the saved one.
                            if (!AppPreferences.getLastLoginInfo(EditFloorActivity.this).getOutAccount().equals(outaccount.trim())) {
                                ToastUtil.showLong(EditFloorActivity.this, getString(R.string.OUTHOME_NO_EDIT_OUTNAME));
                                break;
                            }
                        }
                    }

                    // The validated values are written into the same FloorInfo object before the
                    // database call, so the object already holds them even if the update fails.
                    floorInfo.setName(hostName.trim());
                    floorInfo.setAccount(user.trim());
                    floorInfo.setPassword(password.trim());
                    floorInfo.setIp(ipaddress.trim());
                    floorInfo.setOutAccount(outaccount.trim());
                    floorInfo.setOutPassword(outPassword.trim());
                    // The port is only replaced when the field has text; an empty field keeps the
                    // old port.
                    if (ipPortEdit.getText() != null && !ipPortEdit.getText().toString().equals("")) {
                        try {
                            floorInfo.setPort(Integer.parseInt(ipport));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ServerListDao sserverListDao = new ServerListDao(EditFloorActivity.this);
                    //数据库更新成功
                    if (sserverListDao.updateServer(floorInfo)) {
                        //是当前楼层
                        if (isCurrentFloor) {
                            // The saved login info is refreshed for the current floor so that
                            // later comparisons, like those in onCreate, see the new values.
                            AppPreferences.saveLastLoginInfo(EditFloorActivity.this, floorInfo);
                        }
                        //返回结果数据
                        Intent intent = new Intent();
                        intent.putExtra("p", floorPosition);//当前楼层位置
                        intent.putExtra("floorInfo", floorInfo);//信息
                        // The caller receives result code 1 with the position and edited object.
                        // When updateServer returns false, the screen stays open without a
                        // message.
                        setResult(1, intent);
                        finish();
                    }
                    break;
            }

        }
    };


    /**
     * This override and onResume only call the superclass.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 功能： 判断IP是否合法
     */
    public boolean isValidIp(String ip) {
        boolean valid = false;
        if (ip == null || ip.equals("")) {
            return valid;
        }
        ip = ip.replace(".", ":");
        String[] parts = ip.split(":");
        if (parts == null || parts.length != 4) {
            return valid;
        }

        for (int i = 0; i < parts.length; i++) {
            if (parts[i] == null || ip.equals("")) {
                return valid;
            }

            // An empty middle part, as in "1..2.3", makes parseInt throw and is rejected here.
            // Leading zeros such as "010" parse and pass.
            try {
                int value = Integer.parseInt(parts[i]);
                if (value < 0 || value > 255) {
                    return valid;
                }
            } catch (Exception e) {
                return valid;
            }
        }

        valid = true;
        return valid;
    }


    //检查content是否含有非ascii字符
    public boolean containsNonAscii(String content ) {
        // Compares the character count with the byte count in the platform default charset. On
        // Android that is UTF-8, where any non-ASCII character takes several bytes. For example
        // "ab中" has 3 characters and 5 bytes, so it returns true.
        if (null != content) {
            return content.length() != content.getBytes().length;
        }
        return false;
    }
}
