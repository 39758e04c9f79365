/*
 * Finds devices on the local network over UDP: start() runs two threads, one broadcasting the
 * search payload three times 500 ms apart, the other binding a receiving socket and collecting
 * replies. Replies end with a newline; each is decrypted with CryptoUtils, de-duplicated and
 * parsed into the shared results JSONArray, and every datagram is answered with an ACK to its
 * sender. The volatile found flag is the only stop signal: the sending thread sets it after its
 * last send or on an I/O error, and that ends the receive loop. startSearch wraps all of this and
 * posts the collected array to a Handler once found is set.
 */
package com.dallatro.smarthomecellphone.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dallatro.smarthomecellphone.unit.CryptoUtils;
import com.dallatro.smarthomecellphone.util.Logger;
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

/**
 * 局域网设备搜索器
 */
public class DeviceSearcher {

	private final String searchPayload = "device=ANDROID&key=smarthome\r\n";	// 要搜索的数据包负载内容
	private int localPort;		// 本地要提供的接收端口
	private final int remotePort;	// 目标端口
	private final int retryCount;	// 重新搜索次数
	private final int maxAttempts;// 最大尝试次数	
	private volatile boolean running; // 是否在运行
	private DatagramSocket socket;
	/**
	 * Written by the sending thread and read by the receiving and polling threads, hence volatile;
	 * true ends the receive loop and the wait in startSearch.
	 */
	private volatile boolean found;
	private boolean listRequested;
	/**
	 * Decrypted reply strings already seen, used only to drop repeats; the receiving thread
	 * creates it on first use.
	 */
	private List<String> seenResults;
	/**
	 * Parsed replies in arrival order; it stays null until the receiving thread starts, so
	 * getResults can return null if called earlier.
	 */
	private JSONArray results;
	private int resultCode;
	
	
	/**
	 * 构造器
	 * @param localPort 本地要提供的接收端口
	 * @param remotePort 目标端口
	 * @param retryCount 重新搜索次数
	 */
	public DeviceSearcher(int localPort, int remotePort, int retryCount, int maxAttempts) {
		this.localPort = localPort;
		this.remotePort = remotePort;
		this.retryCount = retryCount;
		this.maxAttempts = maxAttempts;
		this.running = true;
		this.found = false;
		this.listRequested = false;
		this.seenResults = null;
	}

	/**
	 * 开始搜索
	 */
	public void start() {
		new Thread() {
			public void run() {
				sendSearchBroadcast();
			}
		}.start();
		
		new Thread() {
			@Override
			public void run() {
				receiveResponses();
			}
		}.start();
	}

	void sendSearchBroadcast() {
		try {
			DatagramSocket socket = new DatagramSocket(); // its own: the receiving thread keeps the field's socket
			DatagramPacket dp = new DatagramPacket(searchPayload.getBytes(), searchPayload.getBytes().length,
					InetAddress.getByName(AppPreferences.resolveHost("255.255.255.255")), 7777);
			// The three sends take about 1.5 s, and that is the listening window, since found is
			// set right after the loop.
			for (int i = 0; i < 3; i++) {
				socket.send(dp);
				Thread.sleep(500); // 延迟500ms
			}

			// resultCode is 6000002 when a list was requested and at least one reply was stored,
			// otherwise 6000001; e.g. setListRequested(true) with two replies gives 6000002.
			if (isRunning()) {
				if (listRequested && seenResults != null && seenResults.size() > 0) {
					resultCode = 6000002;
				} else {
					resultCode = 6000001;
				}
				
				found = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Setting found on a send failure lets the receive loop and startSearch's wait finish
			// instead of running on.
			found = true;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 接收响应
	 */
	void receiveResponses() {
		byte[] buffer = new byte[2048];
		try {
			if (seenResults == null) {
				seenResults = new ArrayList<String>();
			}

			if (results == null) {
				results = new JSONArray();
			}

			JSONObject jo;
			// udp接收设备回馈信息
			DatagramPacket dp;

			// The bind always starts at 7778, replacing whatever localPort the constructor
			// received.
			this.localPort = 7778;

			boolean isBound = false;
			// 端口绑定失败时依次尝试下一个端口，直到绑定成功
			while (true) {
				try {
					// 初始化一个套接字
					socket = new DatagramSocket(null);
					socket.setReuseAddress(true);
					socket.bind(new InetSocketAddress(this.localPort)); // 某端口进行数据传输
					isBound = socket.isBound();
				} catch (Exception e) {
					e.printStackTrace();
					socket = null;
					isBound = false;
					this.localPort++;
				}
				if (socket != null && isBound) {
					break;
				}
			}

			if (socket != null) {
				dp = new DatagramPacket(buffer, buffer.length);	// 接收到的数据放到buffer中
				// receive throws after 3 s without data instead of blocking indefinitely.
				socket.setSoTimeout(3000);
				StringBuffer allGetData = new StringBuffer(); // 拼接获取的结果
				while (!found) {
					socket.receive(dp); // 阻塞等待直到收到消息或者超时
					String get = new String(dp.getData(), dp.getOffset(), dp.getLength(), "utf-8");
					// A datagram without a trailing newline is a fragment: it is buffered and
					// joined to later ones, e.g. "ab" then "cd\n" is decrypted as the single reply
					// "abcd\n".
					if (!get.endsWith("\n")) {
						allGetData.append(get);
						continue;
					}
	
					String getData = allGetData + get;
					allGetData.setLength(0);
	
					// 解密
					String aes = CryptoUtils.getInstance().decrypt(getData);
	
					System.out.println("aes:" + aes);
					
					// The decrypted text is the duplicate key, so a reply heard more than once, as
					// the search is broadcast three times, is stored once; text that is not valid
					// JSON is kept in seenResults but not in results.
					if (!seenResults.contains(aes)) {
						seenResults.add(aes);
	
						// 添加到列表里面
						try {
							jo = new JSONObject(aes);
							results.put(jo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Every complete reply is acknowledged, duplicates included, from a new socket
					// to the packet's source address and port.
					sendAck(dp);
				}
				socket.close();
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void sendAck(DatagramPacket packet) {
		try {
			DatagramSocket ds = new DatagramSocket();
			DatagramPacket dp = new DatagramPacket("ACK\r\n".getBytes(), "ACK\r\n".getBytes().length, packet.getAddress(), packet.getPort());
			ds.send(dp);
			System.out.println("dp:" + new String(dp.getData()));
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setListRequested(boolean listRequested) {
		this.listRequested = listRequested;
	}
	
	public boolean isRunning() {
		synchronized (this) {
			return running;
		}
	}

	public boolean isFound() {
		return found;
	}

	public JSONArray getResults() {
		return results;
	}

	/**
	 * 开始搜索
	 * @param context
	 * @param mHandler
	 */
	public static void startSearch(Context context, final Handler mHandler) {
		Logger.logDebug("getList:", "\u5f00\u59cb\u641c\u7d22...");
		new Thread() {
			public void run() {
				// The 5000 local port is not the one bound, since receiveResponses starts from
				// 7778.
				DeviceSearcher deviceSearcher = new DeviceSearcher(5000, 7777, 3, 5);
				deviceSearcher.setListRequested(true);
				deviceSearcher.start(); // 开始发送广播
				
				// Waits in 500 ms steps until the searcher sets found.
				while (!deviceSearcher.isFound()) {
					try {
						Message msg = mHandler.obtainMessage();
						msg.what = 1; // 返回搜索数据
						msg.obj = deviceSearcher.getResults();
						Thread.sleep(500);
					} catch (Exception exception) { 
						exception.printStackTrace();
					}
				}
				
				// The Handler receives what 1 with the results array, delivered on the Handler's
				// own thread.
				Message msg = mHandler.obtainMessage();
				msg.what = 1; // 返回搜索数据
				msg.obj = deviceSearcher.getResults();
				msg.sendToTarget();

				Logger.logDebug("getList", "\u641c\u7d22\u7ed3\u675f");
			};
		}.start();
	}
}
