/*
 * Lets the user view and change the gateway's network settings, either DHCP or a static IP
 * address, netmask, gateway and DNS. Setup sends a "getING" request tagged what=120, and its reply
 * fills ipValues and the four IpInputGroup fields and sets the DHCP box, which shows or hides
 * hideLayout. Saving builds a "modifyING?" query string and sends it tagged what=102. A reply
 * status of 205 starts a background countdown whose what=0 messages update the progress dialog
 * until the screen returns to the host list. All replies come to one Handler, which is also in
 * GatewayLoginDialog's handler list from onCreate until onDestroy.
 */
package com.dallatro.smarthomecellphone.set;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.MainActivity;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.dialog.RestartCountdown;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.dialog.GatewayLoginDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.IpInputGroup;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class IPManageActivity extends BaseActivity{

    private TextView ipText,netmaskText,gatewayText,dnsText;
    private LinearLayout hideLayout;
    private CheckBox dhcpCheck;
    private RadioButton ipRadio,dnsRadio;

    /**
     * Reference to this screen, used inside the anonymous listeners, where plain this would mean
     * the listener.
     */
    private IPManageActivity activity;
    /**
     * Four input groups in the order IP, netmask, gateway, DNS; each index matches ipValues and
     * the ipIds array built in initViews.
     */
    private IpInputGroup[] ipFields;
    private ProgressDialog progressDialog;
    /**
     * Both title and message start empty, so the dialog title is just the number: "" + 10 gives
     * "10".
     */
    private String title="";
    private String message="";
    /**
     * Static, so it is shared by every instance. onResume and countdownTask both reset it to 10
     * before it is used.
     */
    private static int countdown = 10;

    private SendDataDialog sendDialog;
    /**
     * Defaults shown until the getING reply overwrites them, in the same index order as ipFields.
     */
    private String[] ipValues={"192.168.0.1","255.255.255.0","192.168.0.1","192.168.0.1"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_ip_manage);
        activity = this;
        HeaderBar header = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
        header.setTexts(getString(R.string.back),getString(R.string.gateway_ip_manage));
        // Adding the handler lets GatewayLoginDialog deliver messages to this screen. onDestroy
        // removes it, so the add and the remove must stay paired.
        GatewayLoginDialog.getHandlers().add(handler);
        sendDialog = new SendDataDialog(this);
        // Created before initViews sends its first request, so the reply handler never finds
        // progressDialog null.
        initProgressDialog();
        initViews();
    }


    /**  初始化UI界面**/

    public void initViews(){
        //隐藏布局
        hideLayout = (LinearLayout) findViewById(R.id.hideLayer);
        // The empty listener makes the layout clickable, so taps on it are consumed instead of
        // reaching views behind it.
        hideLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });

        //TextView对象
        ipText = (TextView) findViewById(R.id.ipTV);
        netmaskText = (TextView) findViewById(R.id.netmaskTV);
        gatewayText = (TextView) findViewById(R.id.gatewayTV);
        dnsText = (TextView) findViewById(R.id.dnsTV);

        //复选框
        dhcpCheck = (CheckBox) findViewById(R.id.chkDHCP);

        //单选框
        ipRadio = (RadioButton) findViewById(R.id.inputIPRB);
        dnsRadio = (RadioButton) findViewById(R.id.inputDNSRB);

        //选中DHCP则显示隐藏布局并收起软键盘
        dhcpCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean state) {
                if(state){
                    hideLayout.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Any view in the window gives the same window token, which is all
                    // hideSoftInputFromWindow needs to close the keyboard.
                    imm.hideSoftInputFromWindow(activity.findViewById(R.id.two).getWindowToken(), 0);
                }else{
                    hideLayout.setVisibility(View.GONE);
                }
            }
        });
        // Copies ipRadio's new state onto dnsRadio and then refreshes, so refreshIpFields sees
        // both radios in the same state.
        ipRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean state) {
                dnsRadio.setChecked(state);
                refreshIpFields();    //刷新IP地址域的状态
            }
        });
        ipRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean state) {
                dnsRadio.setChecked(state);
                refreshIpFields();  //刷新IP地址域的状态
            }
        });

        //IP地址域
        int[] ipIds = new int[]{R.id.ipAddLayout,R.id.netmaskLayout,R.id.gatewayLayout,R.id.dnsAddLayout};
        LinearLayout[] ips = new LinearLayout[ipIds.length];
        ipFields = new IpInputGroup[ipIds.length];
        // Wraps each address row layout in an IpInputGroup; the array order sets which field is
        // IP, netmask, gateway or DNS.
        for(int i=0;i<ipIds.length;i++){
            ips[i] = (LinearLayout)findViewById(ipIds[i]);
            ipFields[i] = new IpInputGroup(this,ips[i]);
        }
        //保存按钮监听
        Button saveBtnOne = (Button) findViewById(R.id.saveBtn);
        saveBtnOne.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String ipAddress = ipFields[0].getIp();   	//IP地址
                String netmask = ipFields[1].getIp();     	//网络掩码
                String gateway = ipFields[2].getIp();     	//网关地址
                String dns = ipFields[3].getIp();        	//DNS地址
                //设置静态IP
                if(ipRadio.isChecked()){
                    if(ipAddress.equals("0.0.0.0")){
                        ToastUtil.showShortResource(IPManageActivity.this, R.string.INPUT_IP);
                        return;
                    }
                    if(netmask.equals("0.0.0.0")){
                        ToastUtil.showShortResource(IPManageActivity.this, R.string.INPUT_NETMASK);
                        return;
                    }
                    if(gateway.equals("0.0.0.0")){
                        ToastUtil.showShortResource(IPManageActivity.this, R.string.INPUT_GATEWAY);
                        return;
                    }
                }
                // DNS is optional: an empty value is sent as an empty dns= parameter.
                if(dns.equals("0.0.0.0")){
                    dns = "";
                }
                // what=102 sends the reply to the save branch of the handler.
                Message msg = handler.obtainMessage();
                msg.what = 102;

                String _str = "modifyING?";
                if(!dhcpCheck.isChecked()){
                    _str += "ip="+ipAddress+"&dns="+dns+"&netmask="+netmask+"&gateway="+gateway+"&type=static\r\n";
                }else{
                    _str += "type=dhcp\r\n";
                }
                // loadingDialog is dismissed at the top of handleMessage when any reply arrives.
                loadingDialog.showDialog();
                sendDatatoServer(_str, msg);
            }
        });
        // sendDialog stays up until the 120 reply, or one of the other handler branches, dismisses
        // it.
        sendDialog.showDialog();

        Message msg = handler.obtainMessage();
        msg.what = 120;
        sendDatatoServer("getING"+"\r\n", msg);

        // Shows the defaults read-only until the fetched values arrive and refreshIpFields makes
        // the fields editable.
        for(int i=0;i<4;i++){
            ipFields[i].setIpReadOnly(ipValues[i]);
        }
    }

    /**刷新IP地址域 状态**/
    public void refreshIpFields(){
        // With both radios checked, the fields become editable and are loaded from ipValues.
        // Otherwise every field is cleared and the labels get the other grey.
        if(ipRadio.isChecked()&&dnsRadio.isChecked()){
            ipText.setTextColor(Color.parseColor("#666666"));
            netmaskText.setTextColor(Color.parseColor("#666666"));
            gatewayText.setTextColor(Color.parseColor("#666666"));
            for(int i=0;i<4;i++){
                ipFields[i].enableAll();
                ipFields[i].setIp(ipValues[i]);
            }
            ipRadio.setTextColor(Color.parseColor("#666666"));
        }else{
            ipText.setTextColor(Color.parseColor("#6c6c6c"));
            netmaskText.setTextColor(Color.parseColor("#6c6c6c"));
            gatewayText.setTextColor(Color.parseColor("#6c6c6c"));
            for(int i=0;i<4;i++){
                ipFields[i].clearAll();
            }
            ipRadio.setTextColor(Color.parseColor("#6c6c6c"));
        }
    }

    /**
     * Routes each reply by msg.what. Every message, countdown ticks included, first dismisses
     * loadingDialog.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismissDialog();
            JSONObject json = null;
            switch (msg.what) {
                case 1036:
                    sendDialog.dismissDialog();
                    loadingDialog.dismissDialog();
                    try {
                        Log.i("修改IP界面返回:", msg.obj.toString());
                        json = new JSONObject(msg.obj.toString());
                        int status = json.getInt("status");
                        String message = json.getString("msg");
                        // Only status 205 acts: it resets SysApplication.retryCount and shows a
                        // RestartCountdown with the server's message. Other statuses do nothing.
                        if(status == 205){
                            SysApplication.retryCount = 0;
                            RestartCountdown restartCountdown = new RestartCountdown(IPManageActivity.this);
                            restartCountdown.setMessage(message);
                            restartCountdown.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 102:   //保存回调
                    if(msg.obj!=null){
                        try {
                            System.out.println(msg.obj.toString());
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            String message = jsonObject.getString("msg");
                            // 205 opens the non-cancelable progress dialog and starts the
                            // countdown thread. Any other status shows the server's msg as a
                            // toast.
                            if(jsonObject.getInt("status") == 205){
                                progressDialog.setMessage(message);
                                progressDialog.show();// 显示
                                new Thread(countdownTask).start();
                            }else{
                                message = jsonObject.getString("msg");
                                ToastUtil.showLong(activity,message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    loadingDialog.dismissDialog();
                    break;
                case 0:   //延迟结束退出
                    // Reads the static countdown rather than msg.obj. A tick at 3 sets the title
                    // to "3", and the tick at 0 closes both dialogs and goes to the host list.
                    progressDialog.setTitle(title + countdown);
                    if(countdown<=0){
                        sendDialog.dismissDialog();
                        handler.removeCallbacks(countdownTask);
                        progressDialog.dismiss();
                        returnToMain();
                    }
                    break;
                case 120:     //获取IP
                    sendDialog.dismissDialog();
                    if(msg.obj!=null){
                        System.out.println(msg.obj.toString());
                        try {
                            json = new JSONObject(msg.obj.toString());
                            // getString throws on a missing key. If "dns" is absent, ip, mask and
                            // gateway are already stored and only dns keeps its old value.
                            if(json.getInt("status")==1){
                                JSONObject object = json.getJSONObject("data");
                                if(object.getString("type").equals("dhcp")){
                                    dhcpCheck.setChecked(true);
                                }else{
                                    dhcpCheck.setChecked(false);
                                }
                                if(dhcpCheck.isChecked()){
                                    hideLayout.setVisibility(View.VISIBLE);
                                }else{
                                    hideLayout.setVisibility(View.GONE);
                                }
                                ipValues[0] = object.getString("ip");
                                ipValues[1] = object.getString("mask");
                                ipValues[2] = object.getString("gateway");
                                ipValues[3] = object.getString("dns");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Checking ipRadio also fires its listener, which checks dnsRadio.
                        // refreshIpFields then takes the editable branch and loads ipValues into
                        // the fields, even when parsing failed.
                        ipRadio.setChecked(true);
                        dnsRadio.setChecked(true);
                        refreshIpFields();  //刷新IP地址域、DNS地址域的状态
                    }
                    break;
                // These codes only close sendDialog.
                case 110:
                    sendDialog.dismissDialog();
                    break;
                case 1000003:
                    Log.i("修改Ip界面SERVER_INTERRUPT.....","SERVER_INTERRUPT");
                    sendDialog.dismissDialog();
                    break;
                case 1000009:
                    sendDialog.dismissDialog();
                    break;
            }
        }
    };
    /**
     *  返回主页面
     */
    public void returnToMain(){
        // finish after starting the host list, so this screen is not left on the back stack.
        MainActivity.startHostList(this);
        finish();
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);// 创建一个ProgressDialog对象
        // The dialog cannot be dismissed by touch or by back, so the countdown always runs to its
        // end.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(title + countdown);// 设置标题
        progressDialog.setMessage(message);// 设置要显示的信息
    }

    /**
     * Each pass sleeps 1 s, decrements, then posts what=0. Starting at 10, the posted values run
     * 9, 8 … 0, so the loop lasts about 10 s.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Resetting here makes each run last ten ticks, even when an earlier run left the
            // shared value at 0. An interrupted sleep skips the decrement but still posts a
            // message, so that pass adds a tick.
            countdown = 10;
            while (countdown > 0) {
                try {
                    Thread.sleep(1000);
                    countdown--;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(handler != null){
                    // The loop runs on a background thread and posts to the handler, which updates
                    // the UI on the thread the Handler was created on.
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = countdown;
                    msg.sendToTarget();
                }
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                // Only the first key event finishes the screen; auto-repeat events of a held key
                // are ignored.
                if(event.getRepeatCount() == 0){
                    this.finish();
                }
                break;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the start value whenever the screen returns to the foreground.
        countdown = 10;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sendDialog.dismissDialog();
        GatewayLoginDialog.getHandlers().remove(handler);
    }
}
