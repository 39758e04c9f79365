/*
 * Runs a dialog that pushes the home Wi-Fi settings to a device that offers its own fixed-SSID
 * access point. show() starts a scan, and the receiver uses the results to record the phone's
 * current access point and to detect the device's SSID. It then runs a LAN scan that fills in a
 * free IP. On submit the phone joins the device SSID, and the connect broadcast posts 4097, which
 * builds an AT-command packet and starts socketTask. socketTask writes the packet after "con_ok"
 * and reports "cfg_ok" as 4098, which rejoins the home network and checks it 30 s later.
 * timeoutTask, posted on submit and cancelled by 4098, restores the home network after 60 s.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.LanScanner;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.unit.WifiConnector;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.WifiConnectTask;
import com.wifi.admin.core.WifiAdmin;
import com.wifi.packet.AtCommandPacket;

/**
 * All UI work runs through the handler field, while socketTask runs on its own thread and talks to
 * the main thread only through handler messages and the volatile flags.
 */
public class WifiConfigDialog extends Dialog implements View.OnClickListener {

    private final int    pollDelayMs    = 10000;
    // 检测配置是否超时的延时时间
    private final int    configTimeoutMs = 60000;
	/**
	 * Delay before cfgCheckTask runs after the packet is written, and before the progress dialog
	 * closes once the device reports online.
	 */
	private final int	retryDelayMs = 10000;
	/**
	 * Busy indicator: message 1 shows it, and messages 0 and 5 hide it.
	 */
	private SendDataDialog		sendDataDialog;	
	
	
	private WifiAdmin		wifiHelper;
	/**
	 * Replaced on every scan that was requested while scanPending was set.
	 */
	private List<ScanResult>	scanResults;

	/**
	 * Built on the main thread in case 4097 and read by socketTask's thread only after that
	 * message has started the thread.
	 */
	private String packetString;
	private ConfigListener 		listener;
	private Context				context;
	private ImageView refreshImage;
	private Button submitButton;
	private CheckBox showPasswordCheck;
	private TextView ssidView;
	private EditText ipInput;
	private EditText portInput;
	private EditText passwordInput;
	private TextView findTipView;
	private WifiStateReceiver receiver;
	private LanScanner 			lanScanner;
	private ProgressDialog		progressDialog;
	/**
	 * The next seven fields describe the access point whose SSID equals the phone's current
	 * connection at scan time, excluding the device SSID. parseSecurity later rewrites authType
	 * and cipherName and sets cipherMode and authMode.
	 */
	private String apSsid;
	private String bssid;
	private String cipherName;
	private String cipherMode;
	private String authType;
	private String authMode;
	private int channel;

    /**
     * 是否检测到AP(YuanHang)
     */
    private boolean deviceFound =false;

    /**
     * 开始连接 AP
     */
    private boolean connectStarted=false;

    /**
     * 配置结果是否成功(收到 WIFI_CFG_OK)
     */
	private boolean configOk = false;

    /**
     * 配置已完成
     */
	private boolean configDone = false;
    // 是否等待扫描结果
	private boolean scanPending = false;
	/**
	 * Taken from the input fields on submit and handed to the listener from dismiss() once
	 * configDone is set.
	 */
	private String deviceIp;
	private String devicePort;
	/**
	 * The next five values are read once in the constructor, so they describe the network the
	 * phone is on at that point. That is the home network the device is told to join.
	 */
	private String gateway;//网关
	private String dnsPrimary;//一个网络的名字定义
	private String dnsSecondary;
	private String netmask;//子网掩码
	private String localIp;//本机IP
	private volatile boolean 		dismissed = false;
	private WifiInfo wifiInfo;
	/**
	 * Overwritten with the typed password on submit before any use.
	 */
	private String 					wifiPassword="CHANGE_ME";
	/**
	 * Set by socketTask once the packet is written. cfgCheckTask only acts when this is true.
	 */
	private boolean 				packetSent = false;
    /**
     * Set when cfgCheckTask has already posted 4098, so that a later "cfg_ok" from the device does
     * not post it a second time.
     */
    private volatile boolean awaitingCfgOk = false;
	public WifiConfigDialog(Context context) {
		super(context);
		this.context = context;
		setTitle(R.string.ele_add_wifi_newconfig);
		wifiHelper = new WifiAdmin(context);
        // Must run before the phone switches to the device SSID, otherwise gateway, mask and DNS
        // would come from the device's own network.
        loadDhcpInfo();
		sendDataDialog = new SendDataDialog(this.context);
		progressDialog=new ProgressDialog(this.context);
		progressDialog.setMessage(context.getString(R.string.is_config_ing));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Converts each DhcpInfo int field to dotted text. A field the platform leaves at 0 comes out
	 * as 0.0.0.0.
	 */
	private void loadDhcpInfo() {//本机IP
        DhcpInfo info = wifiHelper.getWifiManager().getDhcpInfo();
        dnsPrimary = formatIp(info.dns1);
        dnsSecondary = formatIp(info.dns2);
        gateway = formatIp(info.gateway);
        netmask = formatIp(info.netmask);
        localIp = formatIp(info.ipAddress);
	}

    private String formatIp(int ipAddress) {
        return Formatter.formatIpAddress(ipAddress);
    }

    /**
     * Dialog.show() runs onCreate on the first call, so the views, receiver and lanScanner exist
     * before any scan result can arrive.
     */
    @Override
    public void show() {//开始搜索
        super.show();
        if (wifiHelper.getWifiManager().isWifiEnabled()) {
            // Only scans started here or by the refresh icon are processed. Other scan broadcasts
            // only hide the busy indicator.
            scanPending = true;			//搜索当前链接的WIFI名称
            wifiHelper.startScan();
        }
        Logger.logVerbose("ConfigWIFIDialog", "show()");
    }

    @Override
    public void dismiss() {
        // Unregisters the receiver registered in onCreate. Android throws IllegalArgumentException
        // for a receiver that is not registered, so each dismiss must pair with one onCreate.
        super.dismiss();
		Logger.logError("configDialogDISIISS", "" + dismissed);
		context.unregisterReceiver(receiver);
            // The listener receives the typed IP and port only after the device has confirmed the
            // configuration or cfgCheckTask has assumed it. onSearchStarted is called on every
            // dismiss.
            if(listener != null && configDone) {
                listener.onConfigResult(deviceIp, devicePort);
            }
		if(listener != null){
            listener.onSearchStarted();
        }
        if(dismissed){
        }
    }
    
    /**
     * Runs on the main thread for scan results, Wi-Fi on/off changes and network connection
     * changes. It reads and writes the dialog's fields and views directly.
     */
    private class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Logger.logInfo("WiFi状态接收器=", intent.getAction().toString());
            if(intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // Sent for every scan-results broadcast, hiding the busy indicator that onCreate
                // or refresh showed.
                handler.sendEmptyMessage(0);
                if (scanPending) {
                    scanPending = false;//获取扫描结果
                    scanResults = wifiHelper.getWifiManager().getScanResults();
                    Logger.logError("ConfigWIFIDialog", "Scaning OK" + scanResults.size());
                    wifiInfo = wifiHelper.getWifiManager().getConnectionInfo();//获取wifi连接信息
                    String ssid = null;
                    // getSSID() can return the name in double quotes, while ScanResult.SSID has
                    // none, so the quotes are stripped before comparing.
                    if (wifiInfo.getSSID() != null&&wifiInfo.getSSID().trim().length()>0){
                    	ssid=wifiInfo.getSSID().replace("\"","");
						ssidView.setText(ssid);//SSID wifi连接名称
                    }
                    for (int i = 0; i < scanResults.size(); i++) {	
                        ScanResult result = scanResults.get(i);
                        System.out.println("result.SSID:"+result.SSID);
                        // If several BSSIDs share the current SSID, the last matching entry in the
                        // list decides bssid, capabilities and channel.
                        if (result.SSID.equals(ssid)&&!result.SSID.equals
                                ("YuanHang")) {
                        	apSsid = result.SSID;		//AP,接入点(WIFI)名称
                            bssid = result.BSSID;	//BSSID接入点MAC地址
                            authType = result.capabilities;//安全类型认证
                         	cipherName = result.capabilities;
                            System.out.println("level"+result.level);
                            System.out.println("capabilities"+result.capabilities);
                            System.out.println("frequency"+result.frequency);
                            getSecurityType(authType);
                            channel = channelFromFrequency(result.frequency);	// 信道
                        }
                        else if("YuanHang".equals(result.SSID)){
                            findTipView.setText(R.string.con_wifi_show_msg2);
                            findTipView.setTextColor(Color.BLUE);
                            Logger.logInfo("已搜索到YuanHang", "result.capabilities:" + result
                                    .capabilities);
                            deviceFound = true;
                        }
                    }
                    // This local shadows the devicePort field. The LAN scan uses the default port
                    // from resources, not the typed one.
                    int devicePort = Integer.valueOf(context.getString(R.string.ele_add_wifi_defaultport));
                    // onScanStart shows the busy indicator (1) and a searching hint (6). A
                    // non-empty result is wrapped as {"status":1,"IP":...} and sent as message 5,
                    // which writes it into the IP field. An empty result sends nothing.
                    lanScanner.scan(devicePort, new LanScanner.ScanListener() {
                        @Override
                        public void onScanStart() {
                            Logger.logInfo("onStart--", "寻找未被使用的IP");
                            handler.sendEmptyMessage(1);
                            Message msg = handler.obtainMessage();
                            msg.what = 6;
                            handler.sendMessage(msg);
                        }
                        
                        @Override
                        public void onScanResult(String IP) {
                            Logger.logError("寻找iP结束--", IP);
                            if (!IP.equals("")) {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("status", 1);
                                    json.put("IP", IP);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Message msg = handler.obtainMessage();
                                msg.what = 5;
                                msg.obj = json.toString();
                                handler.sendMessage(msg);
                            }
                        }
                    });
                }
            } else if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // Wi-Fi 开关状态变化不需处理
            } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // Only a fully connected state triggers anything. Joining the device SSID posts
                // 4097, which can happen on every such broadcast, but socketTask's connectStarted
                // guard runs one socket session per submit.
                Parcelable parcelable = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if(parcelable == null) {
                    return;
                } else {
                    NetworkInfo networkInfo = (NetworkInfo) parcelable;
                    if(networkInfo == null) {
                        return;
                    } else {
                        if(networkInfo.isAvailable()) {
                            if(networkInfo.isConnected()) {
                                boolean connected = (networkInfo.getState() == NetworkInfo.State.CONNECTED);
                                if(connected) {
                                    wifiInfo = wifiHelper.getWifiManager().getConnectionInfo();  //获取连接信息
                                    String ssid = null;
                                    if (wifiInfo.getSSID() != null&&wifiInfo.getSSID().trim().length()>0){
                                    	ssid=wifiInfo.getSSID().replace("\"","");
                                    }
                                    if (ssid != null) {
                                        Logger.logError("NetWorkChange", " connected is ok " + ssid + "/" + wifiInfo.getSSID());
                                        if("YuanHang".equals(ssid)){
                                        	Message msg=new Message();
                                        	msg.what = 4097;
                                        	if(handler != null){
                                        		handler.sendMessage(msg);
                                        	}
                                        }
                                        if (ssid.equals(apSsid) && configOk) { //apSsid 配置前的AP SSID号	
                                        }
                                    }
                                } else {
                                    Logger.logError("ConfigWIFIDialog", "connected is err");
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_wificonfig);
		Logger.logVerbose("ConfigWIFIDialog", "onCreate()");
		bindViews();
		// Views are bound first because the receiver writes ssidView and findTipView when a scan
		// result arrives.
		registerWifiReceiver();
		lanScanner = new LanScanner(context);
		// Shows the busy indicator until the first scan result arrives as message 0.
		handler.sendEmptyMessage(1);
	}

	
	private void bindViews() {
		ipInput = (EditText) findViewById(R.id.edIP);	

		portInput = (EditText) findViewById(R.id.edPort);

		ssidView = (TextView) findViewById(R.id.tvSID);
		passwordInput = (EditText) findViewById(R.id.edWiFiPwd);
		findTipView = (TextView) findViewById(R.id.tvFindTip);
		findTipView.setTextColor(Color.RED);
		showPasswordCheck = (CheckBox) findViewById(R.id.chkShowPwd);
		submitButton = (Button) findViewById(R.id.btnSubmitConfig);
		refreshImage = (ImageView) findViewById(R.id.ivRefresh);
		
		submitButton.setOnClickListener(this);
		refreshImage.setOnClickListener(this);	
		showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// After the input type changes, the cursor is put back at the end of the typed
				// text.
				if (isChecked) {
					passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				Editable etext = passwordInput.getText();
				Selection.setSelection(etext, etext.length());
			}
		});
	}

	private void registerWifiReceiver() {
		receiver = new WifiStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION); 
		// Registered on the outer context rather than the dialog, so it stays registered until
		// dismiss() removes it.
		context.registerReceiver(receiver, filter);
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears deviceFound so submit stays blocked until a new scan sees the device SSID
            // again.
            case R.id.ivRefresh:
                deviceFound =false;
                findTipView.setText(R.string.con_wifi_show_msg1);
                findTipView.setTextColor(Color.RED);
                handler.sendEmptyMessage(1);
                scanPending = true;
                wifiHelper.startScan();//搜索wifi 得到SSID
                break;
            case R.id.btnSubmitConfig:
                // Submit requires the device SSID seen in the last scan and non-blank IP, port and
                // password.
                if(!deviceFound) {
                    ToastUtil.showShortResource(context,R.string.con_wifi_show_msg1);
                    return;
                }
                deviceIp = ipInput.getText().toString().trim();
                devicePort = portInput.getText().toString().trim();
                wifiPassword = passwordInput.getText().toString().trim();
                if(deviceIp.equals("") || devicePort.equals("") || wifiPassword.equals(""))  {
                    ToastUtil.showShortResource(context,R.string.wifi_config_must_input);
                    return;
                }
				// The 60 s timeout covers joining the device SSID, the socket exchange and the
				// switch back. Case 4098 cancels it.
				handler.postDelayed(timeoutTask,configTimeoutMs);
				progressDialog.setMessage(context.getString(R.string.is_config_ing));
				progressDialog.show();
				// Resetting connectStarted lets socketTask run once more for this attempt.
				// configDone is cleared so an earlier success is not reported again.
				connectStarted=false;
				configDone=false;
                Logger.logError("result.SSID:", "YuanHang");
                dismissed =true;
                wifiInfo = wifiHelper.getWifiManager().getConnectionInfo();
				int disableID = wifiInfo.getNetworkId();
				Logger.logError("WIFI--disableID", disableID+"/"+wifiInfo.getSSID());
				// Leaves the current network and adds the device's SSID. Completion is not awaited
				// here but arrives as a NETWORK_STATE_CHANGED broadcast that leads to message
				// 4097.
				wifiHelper.getWifiManager().disableNetwork(disableID);
				wifiHelper.addNetwork(wifiHelper.createWifiConfig("YuanHang", "12345678", 20));
				break;
        }
    }

    /**
     * Call this before dismiss(), which is when both callbacks fire.
     */
    public void setConfigListener(ConfigListener listener) {
        this.listener = listener;
    }
    
    public interface ConfigListener {
        public void onSearchStarted();
        public void onConfigResult(String IP,String port);
    }


	/**
	 * Declared as a field initializer, so it exists before the constructor body runs. socketTask's
	 * thread and the Runnables post to it, and all view changes happen here.
	 */
	private Handler handler = new JsonResponseHandler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Logger.logError("ConfigWIFIDialog",String.format("Message.what: %d", msg.what));
			// Codes 0, 1, 5 and 6 drive the busy indicator and IP field, 3 and 60 close the
			// progress dialog, and 4097, 4098, 4 and 1200001 are the configuration steps in that
			// order.
			switch (msg.what) {

				case 0:
					sendDataDialog.dismissDialog();
					break;
				case 3:
					progressDialog.dismiss();
					break;
				case 60:
					progressDialog.dismiss();
					ToastUtil.showShortResource(context, R.string.CONFIG_TIMEOUT);
					break;
				case 1:
					sendDataDialog.showDialog();
					break;
				case 6:
					ipInput.setHint(R.string.wifi_find_ip);
					break;
				case 5:
					sendDataDialog.dismissDialog();
					try {
						ipInput.setHint(R.string.ele_add_wifi_ip);
						JSONObject jsMsg = new JSONObject(msg.obj.toString());
						String ip = jsMsg.getString("IP");
						ipInput.setText(ip);
						Logger.logInfo("Hander--","显示IP="+ip);
						Selection.setSelection(ipInput.getEditableText(), ip.length());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 4:
					// Runs 30 s after 4098 to check that the phone is back on the home network.
					// contains is used because getSSID() may include quotes, e.g. "\"Home\""
					// contains Home.
					String currentWifiSSID = getCurrentSsid();
					if (currentWifiSSID == null){
						Logger.logError("ConfigWIFIDialog", "getWifiSSID sss==NULL");
					} else {
						Logger.logError("ConfigWIFIDialog","getWifiSSID sss==" + currentWifiSSID);
					}
					Logger.logError("ConfigWIFIDialog","getWifiSSID mApCliSsid==" + apSsid);
					if (currentWifiSSID != null && apSsid != null && currentWifiSSID.contains(apSsid)) {
						progressDialog.setMessage(context.getString(R.string.is_check_wificontrol_config));
						// Hands the typed IP and port and this handler to WifiConnectTask on a new
						// thread.
						new Thread(new WifiConnectTask(deviceIp,devicePort,handler)).start();
					} else {
						handler.sendEmptyMessage(3);
						ToastUtil.showShortResource(context,R.string.WIFI_CONNECT_FAILED);
					}
					break;
                    case 1200001:					
					Logger.logInfo("handler.设备是否在线", msg.obj.toString());
					if(msg.obj != null) {
						try {
							JSONObject json = new JSONObject(msg.obj.toString());
							// Status 1 means the device answered. dismiss() then reports the
							// result through the listener, since configDone is set by now, and the
							// progress dialog closes after retryDelayMs.
							if (!json.isNull("status") && json.getInt("status") == 1) {	//在线
                                    dismiss();
									handler.sendEmptyMessageDelayed(
                                            3, retryDelayMs);

							} else {
									handler.sendEmptyMessage(3);
									ToastUtil.showShortResource(context, R.string.PLEASE_CONFIG_AGAIN);
							}
						} catch (JSONException e) {
							e.printStackTrace(); 
						}
                    }
					break;
				case 4098:
					Logger.logError("ConfigWIFIDialog", "traceOK-----WIFI_CFG_OK");
                    // Reached either from a "cfg_ok" read by socketTask or from cfgCheckTask's
                    // fallback.
                    configOk = true;
					if (progressDialog.isShowing()) {
						progressDialog.setMessage(context.getString(R.string.device_is_restart));
					}
					wifiInfo = wifiHelper.getWifiManager().getConnectionInfo();  //获取连接信息
					int disableID = wifiInfo.getNetworkId();
					wifiHelper.getWifiManager().disableNetwork(disableID);
					// By now parseSecurity has replaced authType with WPAPSK or WPA2PSK for
					// matching capabilities. For example WPA2PSK contains "WPA2", so the home
					// network is re-added with type 20.
					wifiHelper.addNetwork(wifiHelper.createWifiConfig(apSsid, wifiPassword,getSecurityType(authType)));
					// 开启30s配置匹配延时
					handler.removeCallbacks(timeoutTask);
					handler.sendEmptyMessageDelayed(4, configTimeoutMs/2);
					break;
				case 4097:	
					Logger.logError("ConfigWIFIDialog", "trace----WIFI_CFG_ING");
					AtCommandPacket pack = new AtCommandPacket();
					// Sets authMode and cipherMode from the scanned capabilities. If no pattern
					// matches, they keep their earlier values, which are null on the first run.
					parseSecurity(authType);
					pack.setNetMode("AT+netmode=4&");
					pack.setDhcpc("AT+dhcpc=static&");
					// The device is given the home SSID and typed password, the home channel, the
					// typed IP with the home netmask and gateway, the home DNS and the typed port.
					pack.setWifiConf("AT+wifi_conf=" + apSsid + "," + authMode + "," + cipherMode + "," + wifiPassword + "&");
					pack.setChannel("AT+Channel="+ channel +"&");
					pack.setNetIp("AT+net_ip="+deviceIp+","+netmask+","+ gateway +"&");
					pack.setNetDns("AT+net_dns="+ dnsPrimary + ","+ dnsSecondary +"&");
					pack.setRemotePort("AT+remoteport="+devicePort+"&");
					pack.setRemoteIp("AT+remoteip=192.168.8.245&");
					pack.setRemotePro("AT+remotepro=tcp&");
					pack.setMode("AT+mode=server&");
					pack.setUart("AT+uart=57600,8,n,1&");
					pack.setNetCommit("AT+net_commit=1&");
					// The concatenation puts remoteIp before remotePort, which is not the order
					// the setters were called in.
					packetString = pack.getNetMode()+pack.getDhcpc()+pack.getWifiConf()+pack.getChannel()+pack.getNetIp()+pack.getNetDns()+pack.getRemoteIp()+pack.getRemotePort()
							+pack.getRemotePro()+pack.getMode()+pack.getUart()+pack.getNetCommit();
					int leng = packetString.length();
					Logger.logError("mPacketString","mPacketString:"+ leng);
					// 报文头: "ST" + 长度的位数 + 补零到四位的长度
					if (leng > 0 && leng < 99) {
						packetString = "ST2" + String.valueOf(leng) + "00" +packetString + "E";
					} else if (leng > 100 && leng < 999) {
						packetString = "ST3" + String.valueOf(leng) + "0" +packetString+ "E";
					} else if (leng > 1000 && leng < 9999) {
						packetString = "ST4" + String.valueOf(leng) + packetString + "E";
					}
					
					// The header, body and "E" are followed by CRLF. socketTask sends this string
					// after the device answers "con_ok".
					packetString = packetString + "\r\n";
					Logger.logError("trace----mPacketString", "packet ready");
					new Thread(socketTask).start();
					break;
			}
		}

	};                                
	
    /**
     * Returns the SSID as the platform reports it, quotes included, or null when there is no
     * connection info.
     */
    private String getCurrentSsid() {
        String ssid = null;
        wifiInfo = wifiHelper.getWifiManager().getConnectionInfo();
        if (wifiInfo!=null ){
        	ssid = wifiInfo.getSSID();
        } else {
			Logger.logError("ConfigWIFIDialog", "getWifiSSID mWifiInfo==NULL");
		}
        return ssid;
    }

	//根据认证类型获取加密方式  设置Auth和Encry加密类型
	private void parseSecurity(String cipherName) {
		// Checks run in sequence and a later match overwrites an earlier one. For
		// "[WPA2-PSK-TKIP+CCMP]", "WPA2-PSK-TKIP" first gives TKIP, 4 and 7, then
		// "WPA2-PSK-TKIP+CCMP" overwrites them with AES, 6 and 7. "WPA2-PSK" never contains
		// "WPA-PSK", so the WPA and WPA2 checks stay distinct.
		if (cipherName != null ) {
			Logger.logVerbose("getChanel", "set_Auth_Encry:" + cipherName);
			if(cipherName.indexOf("WPA-PSK-TKIP") != -1){				
				authType = "WPAPSK";
				this.cipherName = "TKIP";//加密
				cipherMode = "4";//加密模式
				authMode = "4";//认证模式
			}
			if(cipherName.indexOf("WPA-PSK-CCMP") != -1){		
				authType = "WPAPSK";
				this.cipherName = "AES";
				cipherMode = "6";			
				authMode = "4";			
			}
			if(cipherName.indexOf("WPA-PSK-TKIP+CCMP") != -1){				
				authType = "WPAPSK";
				this.cipherName = "AES";//加密
				cipherMode = "6";//加密模式
				authMode = "4";//认证模式
			}
			if(cipherName.indexOf("WPA2-PSK-CCMP") != -1){		
				authType = "WPA2PSK";
				this.cipherName = "AES";
				cipherMode = "6";			
				authMode = "7";			
			}
			if(cipherName.indexOf("WPA2-PSK-TKIP") != -1){		
				authType = "WPA2PSK";
				this.cipherName = "TKIP";
				cipherMode = "4";			
				authMode = "7";			
			}
			if(cipherName.indexOf("WPA2-PSK-TKIP+CCMP") != -1){	
				authType = "WPA2PSK";
				this.cipherName = "AES";
				cipherMode = "6";			
				authMode = "7";			
			}
		}
	}
	/**
	 * Later checks override earlier ones, and cipherName must not be null. "[WPA2-PSK-CCMP]"
	 * contains both "WPA" and "WPA2" and ends at 20. "[WEP]" gives 18, and a string with none of
	 * the three gives 17.
	 */
	public int getSecurityType(String cipherName) {
		Logger.logVerbose("ConfigWIFIDialog","getType:" + cipherName);
		int status = 17;
		if (cipherName.contains("WEP")) {
		    status = 18;
		}
		if (cipherName.contains("WPA")) {
			status = 19;
		}
		if (cipherName.contains("WPA2")) {
			status = 20;
		}
		Logger.logVerbose("ConfigWIFIDialog", "getType:" + status);
		return status;
	}
	
	/**
	 * Maps the 2.4 GHz centre frequencies in MHz to channels 1–14, e.g. 2437 gives 6. Any other
	 * value, including 5 GHz frequencies, gives -1, which then goes into the AT+Channel field
	 * unchanged.
	 */
	private int channelFromFrequency(int frequency) {
		Logger.logVerbose("getChanel", "getChanel:" + frequency);
		if (frequency == 2412) {
			return 1;
		} else if (frequency == 2417) {
			return 2;
		} else if (frequency == 2422) {
			return 3;
		} else if (frequency == 2427) {
			return 4;
		} else if (frequency == 2432) {
			return 5;
		} else if (frequency == 2437) {
			return 6;
		} else if (frequency == 2442) {
			return 7;
		} else if (frequency == 2447) {
			return 8;
		} else if (frequency == 2452) {
			return 9;
		} else if (frequency == 2457) {
			return 10;
		} else if (frequency == 2462) {
			return 11;
		} else if (frequency == 2467) {
			return 12;
		} else if (frequency == 2472) {
			return 13;
		} else if (frequency == 2484) {
			return 14;
		} else {
			return -1;
		}
	}

	/**
	 * Posted retryDelayMs after the packet is written. If the device has not sent "cfg_ok" by
	 * then, it proceeds as if it had and marks awaitingCfgOk so that a late "cfg_ok" is not
	 * handled twice.
	 */
	private Runnable cfgCheckTask = new Runnable() {
		@Override
		public void run() {
			if (packetSent) {
				handler.sendEmptyMessage(4098);
				configDone = true;
				awaitingCfgOk = true;
			}
		}
	};
	
    /**
     * Connects to the device at a fixed address and port and reads 256-byte chunks until the
     * device closes the stream. Each chunk is matched on its own text. I/O errors are only
     * printed, which leaves timeoutTask to report failure.
     */
    private Runnable socketTask = new Runnable() {   
        @Override    
        public void run() {    
            Logger.logError("ConfigWIFIDialog", "isStartConnect:"+connectStarted);
            // This guard keeps the repeated connect broadcasts for the device SSID from opening
            // more than one session per submit.
            if (!connectStarted) {
	            connectStarted =true;
	            String deviceIp ="192.168.0.1";
	            int devicePort = 9090;
					try {
						Socket socket = new Socket(AppPreferences.resolveHost(deviceIp), devicePort);
						Logger.logError("发送指令到WiFi控制器", "socket OK");
						packetSent = false;
	                    byte[] buf = new byte[256];
	                    int len;
	                    InputStream in = socket.getInputStream();
	                    while((len = in.read(buf)) != -1)  
	                    {
	                        String result = new String(buf, 0, len);
							Logger.logError("ConfigWIFIDialog", "发送result"+len+":"+result);
							
	     			        if(result.contains("cfg_ok"))
	     			        {
	     			        	// Cancels the pending fallback. 4098 is posted here only when
	     			        	// cfgCheckTask has not already posted it.
	     			        	handler.removeCallbacks(cfgCheckTask);
	     			        	if (!awaitingCfgOk) {
	     			        		handler.sendEmptyMessage(4098);
					 				configDone =true;
	     			        	}
					 			awaitingCfgOk = false;
	     			        }  
	     			        else if(result.contains("con_ok"))
	     			        {
	     			        	// "con_ok" is the device's cue that it is ready for the packet.
	     			        	// Writing it starts the cfgCheckTask countdown.
	     			        	OutputStream os = socket.getOutputStream();
								os.write(packetString.getBytes("utf-8"));
								os.flush();
								Logger.logError("ConfigWIFIDialog", "trace--socket flush:"+packetString.length());
     	                        packetSent = true;
     	                        awaitingCfgOk = false;
     	                        handler.postDelayed(cfgCheckTask, retryDelayMs);
							}  
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
            }
        }    
     };

     /**
      * Runs only if 4098 did not cancel it within 60 s of submit. It leaves the device network and
      * rejoins the recorded home access point both through WifiAdmin (type 20) and WifiConnector
      * (WPA), then posts 60 to show the timeout toast.
      */
     private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			Logger.logInfo("ConfigWIFIDialog", "\u914d\u7f6e\u8d85\u65f6");
			progressDialog.dismiss();
			wifiInfo = wifiHelper.getWifiManager().getConnectionInfo();  //连接信息
			int disableID = wifiInfo.getNetworkId();
			wifiHelper.getWifiManager().disableNetwork(disableID);   //断开当前wifi
            //连接AP
			wifiHelper.addNetwork(wifiHelper.createWifiConfig(apSsid, wifiPassword,20));
			Logger.logInfo("ConfigWIFIDialog", "\u914d\u7f6e\u8d85\u65f6:" + apSsid);
			WifiManager wifimanage = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);	
			WifiConnector connector = new WifiConnector(wifimanage);			
			connector.connect(apSsid, wifiPassword, WifiConnector.CipherType.WIFICIPHER_WPA);
			handler.sendEmptyMessage(60);
		} 
    };

}
