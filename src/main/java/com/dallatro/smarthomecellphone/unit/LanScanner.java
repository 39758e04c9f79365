/*
 * Runs a one-shot background search of the phone's Wi-Fi subnet for the first address where no
 * host answers on a given port. scan stores the port and listener and starts this thread. run
 * reports the start, calls findFreeAddress and hands the result to the listener. findFreeAddress
 * strips the last dotted part from the device address, then builds candidates from that prefix
 * with indexes 1 through 255 in order, probing each with a TCP connect of up to 2500 ms; a refused
 * connection counts as a live host. A Thread can be started only once, so each instance serves a
 * single scan.
 */
package com.dallatro.smarthomecellphone.unit;

import android.content.Context;
import android.text.format.Formatter;

import com.common.net.wifi.WifiHelper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

public class LanScanner extends Thread {
    public static interface ScanListener {
        void onScanStart();

        void onScanResult(String ip);
    }

    /**
     * Written in scan on the caller's thread and in run on the worker thread, hence volatile.
     */
    private volatile boolean scanning = false;

    private int port;
    private String baseAddress = "";

    private ScanListener listener;

    public LanScanner(Context context) {
        // The device address is read once, at construction, so a later network change is not seen.
        baseAddress = Formatter.formatIpAddress(new WifiHelper(context).getIpAddress());
    }

    /**
     * @param port  扫描端口
     * @param listener  扫描回调
     */
    public void scan(int port, ScanListener listener) {
        this.port = port;
        this.listener = listener;
        // A repeat call starts no second thread; it only overwrites port and listener.
        if (!scanning) {
            scanning = true;
            this.start();
        }
    }

    /**
     * 获取网段内第一个无主机响应的IP地址
     * @param openPort 端口号
     * @return
     */
    public String findFreeAddress(int openPort) {
        // Drops the last dotted part in place, so each later call on the same instance drops
        // another part; search only once per instance.
        baseAddress = baseAddress.substring(0, baseAddress.lastIndexOf("."));
        for(int i = 1; i <= 255; i++) {
            String currentAddress = String.format("", baseAddress, i);
            if(!isHostReachable(currentAddress, openPort))
                return currentAddress;
        }
        // Returned when every candidate answered.
        return "";
    }

    /**
     * 判断IP地址上是否有主机响应指定端口
     * @param host
     * @param openPort
     * @return
     */
    private boolean isHostReachable(String host, int openPort) {
        boolean reachable = false;
        try {
            // 连接超时时间为2500毫秒
            InetSocketAddress sockaddr = new InetSocketAddress(host, openPort);
            Socket socket = SocketFactory.getDefault().createSocket();
            // A connection that completes within 2500 ms means a host is listening.
            socket.connect(sockaddr, 2500);
            reachable = true;
            try{
                socket.close();
            } catch (UnknownHostException e){
                e.printStackTrace();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            reachable = false;
        }
        /** 连接被拒绝说明该地址上有主机 */
        catch (IOException e) {
            // Any other I/O failure, such as a timeout, leaves reachable false, so that address is
            // treated as free.
            if (e.getMessage().contains("refused"))
                reachable = true;
        }
        return reachable;
    }

    /**
     * 开始扫描
     */
    @Override
    public void run() {
        // Both callbacks run on this worker thread, so a listener that touches views must post to
        // the UI thread.
        listener.onScanStart();
        String ip = findFreeAddress(port);
        scanning = true;
        listener.onScanResult(ip);
    }
}
