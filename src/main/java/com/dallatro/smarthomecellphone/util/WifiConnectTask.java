/*
 * Checks whether a Wi-Fi device accepts a TCP connection at the given ip and port, blocking for up
 * to ten seconds while connecting. It posts the outcome to handler as message 1200001, whose obj
 * is a JSONObject holding ip, port and status.
 */
package com.dallatro.smarthomecellphone.util;

import android.os.Handler;
import android.os.Message;

import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务类：判断Wifi设备是否在线
 */
public class WifiConnectTask implements Runnable {

    private String ip;
    private String port;
    private Handler handler;

    public WifiConnectTask(String ip, String port, Handler handler) {
        this.handler = handler;
        this.ip = ip;
        this.port = port;

    }

    @Override
    public void run() {
        // status stays 0 on any failure after the null check, such as a non-numeric port or a
        // refused or timed-out connection; portInt stays 0 if the port doesn't parse.
        int status = 0, portInt = 0;

        Message msg = handler.obtainMessage();
        msg.what = 1200001;

        if (ip != null && port != null) // 如果地址不为空
        {
            Logger.logInfo("DeviceIsOnLine", "ip:" + ip + "port:" + port);
            try {
                portInt = Integer.parseInt(port);
                Socket testSocket = new Socket();
                // Connect blocks for at most 10000 ms; reaching the next line means the device is
                // reachable.
                testSocket.connect(new InetSocketAddress(ip, portInt), 10000); // 判断地址端口可否连接
                testSocket.setSoTimeout(10000); // 10秒超时
                Logger.logInfo("AddWifiControllerdialog", "设备在线：" + ip);
                status = 1; // 上线
                testSocket.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // -1 separates a missing address from an unreachable one.
            status = -1;
            Logger.logInfo("DeviceIsOnLine", "status:" + status);
        }
        JSONObject object = new JSONObject();
        try {
            object.put("ip", ip);
            object.put("port", portInt);
            object.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The message carries the JSONObject itself, not its text.
        msg.obj = object;
        if (handler != null) {
            handler.sendMessage(msg);
        }

        Logger.logInfo("DeviceIsOnLine", "status:" + status);
    }

}
