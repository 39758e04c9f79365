package com.landalia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.shared.res.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class WifiScanAdapter extends BaseAdapter
{
	private Context context;
	private WifiManager wifiManager;
	private List<ScanResult> scanResults = new ArrayList<ScanResult>();
	private WifiInfo connectionInfo;
	private TextView emptyView;
	private RefreshHandler handler;
	private volatile boolean scanning;
	private WifiScanAdapter adapter;
	
	public WifiScanAdapter(Context c, TextView emptyView)
	{
		context = c;
		this.emptyView = emptyView;
		wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		handler = new RefreshHandler();
		scanning = true;
		adapter = this;
		new ScanThread().start();
	}
	
	// The owner calls this when its screen is destroyed; the scan thread ends within one cycle.
	public void stopScan()
	{
		scanning = false;
	}
	
	public int getCount()
	{
		// Each refresh recomputes the empty view's visibility here as a side effect of counting.
		if (!wifiManager.isWifiEnabled())
		{
			emptyView.setVisibility(View.VISIBLE);
			return 0;
		}
		
		if (scanResults == null || scanResults.size() == 0)
		{
			emptyView.setVisibility(View.VISIBLE);
			return 0;
		}
		
		emptyView.setVisibility(View.GONE);
		return scanResults.size();
	}
	
	public Object getItem(int position)
	{
		return scanResults.get(position);
	}
	
	public long getItemId(int position)
	{
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v;
		if (convertView == null)
		{
			v = LayoutInflater.from(context).inflate(R.layout.list_infrared_wifi_item, null);
		}
		else
		{
			v = convertView;
		}
		
		TextView textView = (TextView) v.findViewById(R.id.text_name);
		ImageView wifi_type = (ImageView) v.findViewById(R.id.wifi_type);
		ScanResult scanResult = scanResults.get(position);
		String capabilities = scanResult.capabilities;
		
		int type = 0;
		// WPA is checked before WEP, so a network listing both counts as type 2. Only type 0 hides
		// the lock icon.
		if (capabilities.indexOf("WPA") > 0)
		{
			type = 2;
		}
		else if (capabilities.indexOf("WEP") > 0)
		{
			type = 1;
		}
		else
		{
			type = 0;
		}
		
		if (type == 0)
		{
			wifi_type.setVisibility(View.GONE);
		}
		else
		{
			wifi_type.setVisibility(View.VISIBLE);
		}
		
		textView.setText(scanResult.SSID);
		
		return v;
	}
	
	// Polls Wi-Fi scan results and asks the adapter to refresh until stopScan is called.
	public class ScanThread extends Thread
	{
		@Override
		public void run()
		{
			while (scanning)
			{
				if (!wifiManager.isWifiEnabled())
				{
					try
					{
						// While Wi-Fi is off, refresh every second so that getCount keeps showing
						// the empty view.
						handler.sendEmptyMessage(0);
						sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					connectionInfo = wifiManager.getConnectionInfo();
					wifiManager.startScan();
					// startScan only requests a scan. The list read here is whatever scan the
					// system last completed, so new results may show up one cycle late.
					// The list is handed to the handler so that it replaces scanResults on the
					// adapter's own thread, between refreshes.
					handler.obtainMessage(1, wifiManager.getScanResults()).sendToTarget();
					
					try
					{
						sleep(15000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public class RefreshHandler extends Handler
	{
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 1)
			{
				scanResults = (List<ScanResult>) msg.obj;
			}
			// The handler is created in the constructor, so this runs on that thread's looper
			// rather than on ScanThread.
			adapter.notifyDataSetChanged();
		}
	}
}
