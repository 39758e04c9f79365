/*
 * Finds hosts on the local network by UDP broadcast and hands their decrypted JSON replies to a
 * callback. startDiscovery resets the shared state and starts two threads. One broadcasts the
 * discovery string three times, a second apart, and then sets discoveryDone. The other binds a
 * receive socket and collects replies until it sees discoveryDone or a receive times out. Each
 * complete reply is decrypted, deduplicated, parsed into the results array and answered with an
 * ACK, and when listening ends for any reason, message 20 to the Handler makes its thread pass
 * results to the callback.
 */
package com.sdk.login;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galnobex.callback.JsonArrayCallback;
import com.f.a.util.AesCipher;
import com.f.a.util.DebugLog;
import com.dallatro.smarthomecellphone.storage.AppPreferences;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDiscovery {
    private static DeviceDiscovery instance;
    private String tag = getClass().getSimpleName();

    private List<String> devices;
    private int resultCode;
    private volatile boolean running;
    /**
     * 发现主机的广播消息
     */
    private final String discoverMessage = "device=ANDROID&key=smarthome" + "\r\n";
    /**
     * Parsed replies in arrival order; startDiscovery nulls it and listen recreates it, so
     * getResults returns null in between.
     */
    private JSONArray results;
    private JsonArrayCallback callback;
    private DatagramSocket socket;
    private int listenPort;
    /**
     * Written by the send thread and polled by the listen loop only after a receive returns, so a
     * blocked receive ends through its 5 second timeout, not through this flag.
     */
    private boolean discoveryDone;
    private final int sendPort;
    private final int retries;
    private final int ackCount;

    private DeviceDiscovery(int listenPort, int sendPort, int retries, int ackCount) {
        this.listenPort = listenPort;
        this.sendPort = sendPort;
        this.retries = retries;
        this.ackCount = ackCount;
    }

    /**
     * Double-checked lazy creation; the first call also constructs the Handler field on the
     * calling thread, which therefore needs a Looper.
     */
    public static DeviceDiscovery getInstance() {
        if (instance == null) {
            synchronized (DeviceDiscovery.class) {
                if (instance == null) {
                    instance = new DeviceDiscovery(5000, 7777, 3, 5);
                }
            }
        }
        return instance;
    }

    /**
     * Clears devices and results so the listen thread builds fresh ones; the callback and ack flag
     * are set through the static instance, which is the object getInstance returns.
     */
    public void startDiscovery(JsonArrayCallback callback) {
        running = true;
        discoveryDone = false;
        listEnabled = false;
        devices = null;
        results = null;
        instance.callback = callback;
        instance.setAckEnabled(true);
        instance.startThreads();
    }

    private void notifyResults() {
        if (callback != null) {
            callback.onData(getResults());
        }
    }

    public void startThreads() {

        //发送
        Thread sendThread = new Thread() {

            @Override
            public void run() {

                sendBroadcast();
            }
        };
        sendThread.start();
        // 接收
        listenThread = new Thread() {

            @Override
            public void run() {

                listen();
            }
        };
        listenThread.start();
    }

    void sendBroadcast() {

        try {
            DatagramSocket socket = new DatagramSocket();
            DatagramPacket dp;
            dp = new DatagramPacket(discoverMessage.getBytes(), discoverMessage.getBytes().length,
                    InetAddress.getByName(AppPreferences.resolveHost("255.255.255.255")), 7777);
            int i = 0;
            // Three sends with a one second sleep after each, so discovery is marked done about
            // three seconds after the first send.
            while (i < 3) {
                //udp send
                socket.send(dp);
                i++;
                Log.i(tag, "SendTo: i=" + i);
                Thread.sleep(1000);
            }
            // Example: ack mode on with two devices recorded gives 6000002; ack mode on with none,
            // or ack mode off, gives 6000001.
            if (isRunning()) {  //结束发现

                if (listEnabled) {
                    if (devices != null && devices.size() > 0) {
                        resultCode = 6000002;
                    } else {    //未发现主机
                        resultCode = 6000001;
                    }
                } else {    //无需确认
                    resultCode = 6000001;
                }
                discoveryDone = true;
                Log.i(tag, "SendTo: end");
            }
        } catch (IOException e) {
            // A send failure or interrupt leaves discoveryDone false, so the listen loop then ends
            // only when a receive times out or fails.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    void listen() {

        byte[] buffer = new byte[2048];

        try {
            if (devices == null) {
                devices = new ArrayList<String>();
            }

            if (results == null) {
                results = new JSONArray();
            }

            //在某些错误发生后尽量去重新连接端口，避免发生异常
            listenPort = 7778;
            boolean bound;
            // Tries ports upward until one binds; the socket is created unbound so SO_REUSEADDR
            // can be set before bind. Example: if 7778 throws, 7779 is tried next.
            do {
                try {
                    socket = new DatagramSocket(null);
                    socket.setReuseAddress(true);
                    socket.bind(new InetSocketAddress(listenPort));
                    bound = socket.isBound();
                } catch (Exception e) {
                    e.printStackTrace();
                    socket = null;
                    bound = false;
                    listenPort++;//端口被占用则换下一个端口
                }
            } while (socket == null || !bound);
            if (socket == null) return;//未绑定成功

            DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
            socket.setSoTimeout(5000);

            StringBuffer data = new StringBuffer();
            //如果发送udp结束，则不再监听，即使以发现
            while (!discoveryDone) {
                socket.setSoTimeout(5000);
                // Blocks up to 5 seconds; a timeout throws SocketTimeoutException, an IOException
                // caught below, which ends listening. With no replies at all, listening ends about
                // 5 seconds after binding.
                socket.receive(dp);

                String s = new String(dp.getData(), dp.getOffset(), dp.getLength(), "utf-8");
                // A reply counts as complete only when its text ends in a newline; earlier pieces
                // wait in data. Example: packets abc then def plus newline are joined before
                // decryption.
                if (!s.endsWith("\n")) {
                    data.append(s);
                    continue;
                }
                s = data + s;
                data.setLength(0);
                //解密设备数据
                s = AesCipher.getDefault().decrypt(s);
                DebugLog.info("s:", s + "");
                // Duplicates are compared on the decrypted text; a reply that is not valid JSON is
                // still recorded in devices but left out of results.
                if (devices != null && !devices.contains(s)) {
                    devices.add(s);

                    try {
                        results.put(new JSONObject(s));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Every complete reply, duplicates included, gets an ACK sent back to its source
                // address and port.
                sendAck(dp);
            }

            System.out.println("receive end");
        } catch (SocketException e) {
            System.out.println("receive SocketException");
            e.printStackTrace();
        } catch (IOException e) {
            System.out.println("receive IOException");
            e.printStackTrace();
        } finally {
            System.out.println("final");
            // Runs after success, timeout or error alike, so each listen run notifies once; the
            // callback then runs on the Handler's thread, not this one.
            handler.sendEmptyMessage(20);
            socket.close();
        }

    }

    private void sendAck(DatagramPacket dp) {
        DatagramSocket ackSocket;
        try {
            ackSocket = new DatagramSocket();
            DatagramPacket temp = new DatagramPacket("ACK\r\n".getBytes(), "ACK\r\n".getBytes().length,
                    dp.getAddress(), dp.getPort());
            ackSocket.send(temp);
            System.out.println("dp:" + new String(temp.getData()));
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean listEnabled;
    private Thread listenThread;
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 20:
                    Log.i(tag, "handleMessage: ");
                    notifyResults();
                    break;
            }
            return true;
        }
    });

    public void setAckEnabled(boolean ackEnabled) {

        listEnabled = ackEnabled;
    }

    public JSONArray getResults() {

        return results;
    }

    public boolean isRunning() {

        synchronized (this) {
            return running;
        }
    }
}
