/*
 * Checks whether a gateway answers on its TCP address and reports the result through a callback on
 * a worker thread. Each start launches a ConnectThread that connects with a 500 ms timeout. In
 * JUST_ROUTER_STATE mode, or for a host whose sort is 1, a successful connect alone counts as
 * online; ROUTER_AND_CMD instead sends an encrypted clientlink request and waits for a status
 * line. Each result is reported through onConnectResult, which updates the GatewayInfo, closes the
 * shared socket and notifies a callback. For a list, connectNextHost tries the hosts in order
 * until one is online or the last one has failed.
 */
package com.dallatro.smarthomecellphone.util;

import com.dallatro.smarthomecellphone.model.GatewayInfo;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.CryptoUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

import org.json.JSONObject;

/*
* socket
* */
public class HostConnector {

    private GatewayInfo host;
    /**
     * Shared with the worker thread. closeSocket sets it to null, and the read loop compares it
     * with its own socket to tell whether a result was already reported.
     */
    private Socket socket;
    public static final int JUST_ROUTER_STATE = 1;
    public static final int ROUTER_AND_CMD = 2;
    private int connectMode = JUST_ROUTER_STATE;
    private PrintWriter writer;
    private BufferedReader reader;
    private CryptoUtils cryptoUtils;
    private ConnectCallback resultCallback;
    /**
     * Set only by connectNextHost. When present, onConnectResult calls it instead of
     * resultCallback, so in list mode every attempt goes through it.
     */
    private ConnectCallback hostListCallback;
    private ArrayList<GatewayInfo> hostList;
    /**
     * Index of the host being tried in hostList. It starts at 0 and is never reset, so a second
     * call to connectNextHost continues from where the first one stopped.
     */
    private int hostIndex;

    public HostConnector(GatewayInfo host) {
        this.host = host;
        cryptoUtils = CryptoUtils.getInstance();
    }

    public HostConnector(ArrayList<GatewayInfo> hostList) {
        this.hostList = hostList;
        cryptoUtils = CryptoUtils.getInstance();
    }

    public HostConnector setCallback(ConnectCallback callback) {
        this.resultCallback = callback;
        return this;
    }

    public HostConnector setConnectMode(int connectMode) {
        this.connectMode = connectMode;
        return this;
    }

    public void start() {
        new ConnectThread().start();
    }

    public void connectNextHost() {
        // An empty hostList makes get throw IndexOutOfBoundsException. The single-host constructor
        // leaves hostList null, so this method needs the list constructor.
        host = hostList.get(hostIndex);
        hostListCallback = new ConnectCallback() {
            @Override
            public void onResult(GatewayInfo result) {
                Logger.logInfo("hostListConnCallBack", result.toString());
                if (result.isHostOnline()) {
                    closeSocket();
                    if (resultCallback != null) {
                        resultCallback.onResult(result);
                    }
                } else {
                    // With three hosts, a failure at index 0 or 1 moves on to the next host; a
                    // failure at index 2 passes that last offline host to resultCallback.
                    if (hostIndex < hostList.size() - 1) {
                        hostIndex += 1;
                        // This call is made inside the callback, so the next attempt starts a new
                        // ConnectThread from the previous attempt's thread.
                        connectNextHost();
                    } else {
                        closeSocket();
                        if (resultCallback != null) {
                            resultCallback.onResult(result);
                        }
                    }
                }
            }
        };
        start();
    }

    /**
     * Runs on the ConnectThread, so callbacks are not called on the thread that called start.
     */
    private void onConnectResult(boolean isReachable) {
        host.setHostOnline(isReachable);
        host.setHasSocket(true);
        closeSocket();
        if (hostListCallback != null) {
            hostListCallback.onResult(host);
        } else {
            if (resultCallback != null) {
                resultCallback.onResult(host);
            }
        }
    }

    class ConnectThread extends Thread {

        @Override
        public void run() {
            super.run();
            Socket own = null;
            try {
                InetSocketAddress addr = new InetSocketAddress(AppPreferences.resolveHost(host.getGatewayIp()), host.getGatewayPort());
                socket = own = new Socket();
                own.connect(addr, 500);
                // A gateway that takes the link but never answers clientlink counts as offline after 10 s.
                own.setSoTimeout(10000);
                if (connectMode == JUST_ROUTER_STATE || host.getSort() == 1) {
                    Logger.logInfo("socket..localOk", host.getGatewayIp());
                    host.setHostOnline(true);
                    onConnectResult(true);
                }
            } catch (Exception e) {
                onConnectResult(false);
                e.printStackTrace();
            }
            try {
                if (connectMode == ROUTER_AND_CMD) {
                    // If onConnectResult already ran, closeSocket has set socket to null. This
                    // check therefore skips the exchange after a failed connect or a connect-only
                    // success.
                    if (own != null && socket == own) {
                        writer = new PrintWriter(socket.getOutputStream());
                        reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                        String homeId = host.getHomeId();
                        String request = "clientlink?id=" + homeId;
                        sendMessage(request);
                        int end = 0;
                        // The loop ends at end of stream, or when a status reply closes the socket
                        // through onConnectResult. Replies that carry a funcid are ignored and
                        // reading continues.
                        while (end > -1 && socket == own) {
                            String line = reader.readLine();
                            if (line == null) {
                                end = -1;
                                onConnectResult(false);
                            } else {
                                line = new String(line.getBytes(), "utf-8");
                                String decrypted = cryptoUtils.decrypt(line);
                                Logger.logInfo("clientLinkResult: host=", host.getGatewayName() + "/str=" + decrypted);
                                JSONObject object = new JSONObject(decrypted);
                                boolean noFuncId = object.isNull("funcid");
                                if (noFuncId) {
                                    int status = object.getInt("status");
                                    onConnectResult(status == 1);
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // A read timeout after 10 s, a decryption failure or malformed JSON all end up
                // here and report the host as offline.
                onConnectResult(false);
                e.printStackTrace();
            }
        }
    }

    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void sendMessage(String msg) {
        msg = msg.trim();
        // Each request is sent as one encrypted line ending in CRLF, in the same line framing the
        // reply loop reads with readLine.
        String _msg = cryptoUtils.encrypt(msg) + "\r\n";
        if (writer != null) {
            writer.write(_msg);
            writer.flush();
        }
    }


    public interface ConnectCallback {
        void onResult(GatewayInfo result);
    }

}
