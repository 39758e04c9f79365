/*
 * Lists gateways and probes each one's reachability in turn, setting its online and socket flags
 * so getView can swap the spinner for a status icon. testConnection(i) starts a thread that probes
 * entry i, or each child host of a merged group. Each finished probe sends 102 to mainHandler,
 * which refreshes the list and probes the next index until the last one. A plain TCP connect
 * settles local mode and sort-1 gateways, while server mode also exchanges an encrypted
 * client-link request and status reply. A one-second delayed runnable is each probe's timeout. The
 * socket, writer, reader, targetGateway and currentIndex are shared, so probes must not overlap.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.GatewayLoginDialog;
import com.dallatro.smarthomecellphone.model.FloorInfo;
import com.dallatro.smarthomecellphone.model.GatewayInfo;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.CryptoUtils;
import com.dallatro.smarthomecellphone.unit.Slippage;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.TextUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GatewayAdapter2 extends BaseAdapter {
   
    public ArrayList<GatewayInfo> gateways= new ArrayList<GatewayInfo>();
    private GatewayInfo selectedGateway;
    private boolean busy = false;
    private Context context;
    private View.OnClickListener onPrimaryClickListener;
    private View.OnClickListener onSecondaryClickListener;
    private View.OnClickListener onDetailClickListener;//详情网关
    private int mode = -1;	// 1：本地，2：服务器
    private Map<Integer,Slippage> slippages;
    private ItemClickListener clickCallback; 
    private int viewType;

    Socket socket;
    PrintWriter writer;
    BufferedReader reader;
    private CryptoUtils codec=CryptoUtils.getInstance();
    InetSocketAddress serverAddress=null;
    boolean connecting = false;
    private FloorInfo session;
    /**
     * True when the saved login has a non-empty group device id; getView then also matches rows by
     * group id.
     */
    private boolean loggedIn;
    HashMap<Integer, Message> pendingMessages = new HashMap<Integer, Message>();
    /**
     * Index of the entry being probed; testConnection writes it, and both the probe thread and
     * mainHandler read it to pick the next entry.
     */
    private int currentIndex;
	/**
	 * The gateway the current probe talks to; for a merged group it is reassigned to each child
	 * host in turn, and retryRunnable acts on whatever it holds when it fires.
	 */
	private GatewayInfo targetGateway;
    public GatewayAdapter2(Context context, ArrayList<GatewayInfo> gateways, int mode, int type){
        this.context = context;
        this.gateways = gateways;
        this.mode =  mode;
        slippages = new HashMap<>();
        viewType = type;
        session = AppPreferences.getLastLoginInfo(context);
        if(session.getGroupDevid() == null || session.getGroupDevid().equals("")){
        	loggedIn = false;
        } else {
			loggedIn = true;
		}	
    }
    public void setOnDetailClickListener(View.OnClickListener onDetailClickListener){
        this.onDetailClickListener = onDetailClickListener;
    }
    public void setOnPrimaryClickListener(View.OnClickListener onPrimaryClickListener){
        this.onPrimaryClickListener = onPrimaryClickListener;
    }
    public void setOnSecondaryClickListener(View.OnClickListener onSecondaryClickListener){
        this.onSecondaryClickListener = onSecondaryClickListener;
    }

    @Override
    public int getCount() {
        return gateways.size();
    }

    @Override
    public Object getItem(int position) {
        return gateways.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Trims and encrypts the text, then appends CRLF so each message is one line, the same framing
     * readLine uses for the replies.
     */
    public synchronized boolean sendMessage(String _msg){
		String msg = _msg.trim();
		String encrypted=codec.encrypt(msg);
		Logger.logInfo("已发送数据", msg);
		return writeAsync(encrypted+"\r\n");
	}
    /**
     * Writes on a new thread while the caller sleeps 200 ms. The result is true once that pause
     * completes and does not report whether the write happened; nothing is written while writer is
     * null.
     */
    private synchronized boolean writeAsync(final String msg){
		boolean sent = false;
		try{
			new Thread(){
				@Override
				public void run()
				{
					if(writer != null){
						try{
							writer.print(msg);
							writer.flush();
						}catch(Exception e){e.printStackTrace();}
					}
				}
			}.start();
			Thread.sleep(200);  //延时写入socket
			sent = true;
		}catch(NullPointerException e){
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return sent;
	}
    
    /**
     * Sets socket to null after closing it; the server read loop in connectGateway stops on that
     * null, and the server step is skipped when an earlier close already cleared it.
     */
    public void closeSocket(){
    		try{
			if(socket != null){
				socket.close();
				socket = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
    }
    
    
    /*
     * 测试网关是否在线，groupChild为true时测试合并组中的子网关
     * */
 private boolean connectGateway(boolean groupChild){
    	// True when the gateway answered. In local mode or for sort 1 that means the connect
    	// succeeded; in server mode it means the reply without funcid carried status 1. With
    	// groupChild false this method sets targetGateway's flags and sends 102 itself; with true
    	// the caller combines the results instead.
    	boolean online;
    	try{
    		Logger.logInfo("socket name-----:", targetGateway.getGatewayName());
    		// Arms the timeout before connecting: for a group child it only closes the socket
    		// after 1 s, while a single gateway is also marked offline by retryRunnable.
    		if(groupChild){
    			uiHandler.postDelayed(checkRunnable, 1000);
    		}else{
    			uiHandler.postDelayed(retryRunnable, 1000); //设置超时回连
    		}
    		serverAddress = new InetSocketAddress(AppPreferences.resolveHost(targetGateway.getGatewayIp()),targetGateway.getGatewayPort());
    		socket = new Socket();
    		// Waits at most 500 ms for the TCP connect; a failure throws into the catch below,
    		// which marks a single gateway offline.
    		socket.connect(serverAddress, 500);
    		if(targetGateway.getSort()==1 || mode==1){   //直连网关状态测试
    			Logger.logInfo("socket statue----remote2/local:", targetGateway.getGatewayName()+"--ok");
    			try{
    				closeSocket();
    			}catch(Exception e){e.printStackTrace();}
    			if(!groupChild){
    				uiHandler.removeCallbacks(retryRunnable);
        		}else{
        			uiHandler.removeCallbacks(checkRunnable);
        		}
    			if(!groupChild){
    				targetGateway.setHasSocket(true);
    				targetGateway.setHostOnline(true);
    				mainHandler.sendEmptyMessage(102);
    			}
    			online = true;
    		}else{
    			// Server-mode gateways other than sort 1 are not settled by the connect alone; the
    			// socket stays open for the status exchange below.
    			online = false;
    		}
		}catch(Exception e){
			Logger.logError("exception.", "socket ip error="+targetGateway.getGatewayIp());
			try{closeSocket();}catch(Exception e2){e2.printStackTrace();}
			uiHandler.removeCallbacks(groupChild ? checkRunnable : retryRunnable);
			if(!groupChild){
				targetGateway.setHasSocket(true);
				targetGateway.setHostOnline(false);
				mainHandler.sendEmptyMessage(102);
			}
			e.printStackTrace();
			online = false;
		}
    	
    	try{
			if(mode == 2){       //服务器状态测试
				if(socket != null){
					writer = new PrintWriter(socket.getOutputStream());
					reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					String clientLink = "clientlink?id="+targetGateway.getHomeId();
					sendMessage(clientLink);
					int cnt = 0;
					// Loops until readLine returns null or the socket field is cleared, which
					// happens once the status reply closes the socket. If a timeout runnable
					// closes the socket while readLine blocks, the read throws into the outer
					// catch and online stays false.
					while(cnt>-1 && (socket!=null)){
						Logger.logInfo("listenThread", "while");
						String str = reader.readLine();
						Logger.logInfo("listenThread", "read--"+str);
						if(str == null){
							cnt = -1;
						}else if(str != null){
							try {
								Logger.logInfo("clienklink-----:"+targetGateway.getGatewayName(), str);
								String statem = new String(str.getBytes(), "utf-8");
								statem = codec.decrypt(statem);
								JSONObject jsonObject = new JSONObject(statem);
								int status = jsonObject.getInt("status");
								// A reply without funcid is taken as the status answer; lines that
								// carry a funcid are skipped and reading continues.
								if(jsonObject.isNull("funcid")){
									if(!groupChild){
										 uiHandler.removeCallbacks(retryRunnable);
							        }else{
							        	// 远程组网测试
							        	uiHandler.removeCallbacks(checkRunnable);
							        }
									if(status == 1){
										online = true;
									}else{
										online = false;
									}
									
									try{closeSocket();}catch(Exception e){e.printStackTrace();} 
									if(!groupChild){
										 targetGateway.setHostOnline(online);
										 targetGateway.setHasSocket(true);
										 mainHandler.sendEmptyMessage(102);
									}
								}
								
							} catch (Exception e) {
								e.printStackTrace();
								Logger.logError("clientError--","error1");
							}
						}
							
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			Logger.logError("clientError--","error2");
		}
		return online;   
    }
    /**
     * A no-argument Handler binds to the Looper of the thread that creates the adapter, and
     * message 102 from the probe thread is handled there.
     */
    private Handler mainHandler = new Handler(){
        public void handleMessage(Message msg){
        		int what = msg.what;
        		switch(what){
        			case 102:
        				notifyDataSetChanged();   //需要在线程里顺序执行  所以需要调主线程
					// After the entry at the last index the chain stops; otherwise the next entry
					// is probed, so one testConnection(0) call walks the whole list.
					if(currentIndex != gateways.size()-1){
	            			
	            			testConnection(currentIndex+1); //不能放在子线程里
	            		}
        				break;
        			default: break;	
        		}
        	
	    	}
        
	    };
    // 超时未连通时标记为离线
    private Runnable retryRunnable = new Runnable(){
        @Override
        public void run() {
    			// Runs 1 s after a single-gateway probe starts unless a result cancelled it. It
    			// marks the gateway offline but sets hasSocket to true, so getView shows the
    			// offline icon instead of the spinner, and then 102 continues the chain.
    			targetGateway.setHostOnline(false);
			targetGateway.setHasSocket(true);
			try{
				closeSocket();
			}catch(Exception e){e.printStackTrace();}
			
			mainHandler.sendEmptyMessage(102);
        }
    };
    private Runnable checkRunnable = new Runnable(){
        @Override
        public void run() {
        		// The group-child timeout only closes the socket, so a blocked read fails and
        		// connectGateway returns false; testConnection sets the group's flags itself.
        		try{closeSocket();}catch(Exception e){e.printStackTrace();}
        }
    };
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
	        		case 1 :
	        			Logger.logInfo("GatewayLsvAdapter:", msg.toString());
	        		break;	
	        		case 102:
	        			notifyDataSetChanged();
					break;
	        		 default: break;	
            }
        }
    };
    public void testConnection(int i){
    		// Indexes at or past the end are ignored, so a call on an empty list starts no probe.
    		if(i<gateways.size()){
    			System.out.println("connTest:"+i);
        		currentIndex = i;
    			new Thread(new Runnable(){
    				public void run(){
    					if(currentIndex<gateways.size()){
    			    		targetGateway = gateways.get(currentIndex);
    			    		boolean isOnlineGroup= false;
    			    		ArrayList<GatewayInfo> childHosts = targetGateway.getChildHosts();
    			    		// Each child of a merged group is probed with groupChild true, and the
    			    		// group counts as online if any child answered. The group entry, not
    			    		// the child, then gets its flags and one 102; for example, children
    			    		// offline, online, offline give online true.
    			    		if(childHosts!=null){
    			    			for(int ii=0;ii<childHosts.size();ii++){
	    			    			targetGateway = childHosts.get(ii);
	    			    			Logger.logError("合并组--", targetGateway.getGroupName()+"/childesize-"+childHosts.size()+"onLine-"+targetGateway.getOnLinePerson());
			    			    	boolean online = connectGateway(true);
	    			    			if(online) isOnlineGroup = true;
    			    			}
    			    				
    			    			gateways.get(currentIndex).setHostOnline(isOnlineGroup);
 			    		    	gateways.get(currentIndex).setHasSocket(true);
    			    			mainHandler.sendEmptyMessage(102);
    			    		}else{
    			    			// A plain gateway's probe sets its own flags and sends 102 itself
    			    			// on success, failure or timeout.
    			    			connectGateway(false);
    			    				
    			    		}
    			    		
        				}
    				}
    					
    				
    			}).start();
    		}
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    		System.out.println("getView:"+"pos:"+position);
        // Inflates a fresh row on every call without reusing convertView, so nothing from an
        // earlier row carries over.
        View view = View.inflate(context, R.layout.activity_gatewaylsv_adapter, null);
        if(position<gateways.size()){
		        selectedGateway = gateways.get(position);
	        TextView name =(TextView) view.findViewById(R.id.tv_gateway_name);
	        ImageView imvPic =(ImageView)view.findViewById(R.id.imv_gateway);
	        TextView tvStatue = (TextView)view.findViewById(R.id.tv_gateway_state);
	        ImageView imvStatue = (ImageView)view.findViewById(R.id.ic_gateway_state);
	        TextView version =(TextView)view.findViewById(R.id.smallicon_gateway_state);
	        ProgressBar pb = (ProgressBar)view.findViewById(R.id.tv_progress_socket); 
	        pb.setTag(position);
	        name.setText(selectedGateway.getGatewayName());
	        pb.setVisibility(View.VISIBLE);
	        imvStatue.setVisibility(View.GONE);
	        version.setText(context.getString(R.string.version) +"："+ selectedGateway.getHostVersion());
	        if(this.mode == 2){
	        		tvStatue.setText("IP:"+TextUtil.maskIpAddress(selectedGateway.getGatewayIp()));
	        }else{
	        		tvStatue.setText("IP:"+selectedGateway.getGatewayIp());
	        }if(selectedGateway.getGroupDevId() != null && !"".equals(selectedGateway.getGroupDevId())){
	        		imvPic.setImageResource(R.drawable.icon_hostgroup);
	        		// In server mode a group row shows the firmware version of its first child
	        		// host instead of its own.
	        		if(mode == 2){
	        			ArrayList<GatewayInfo> lsts = selectedGateway.getChildHosts();
	        			
	        			String fwVersion = lsts.get(0).getHostVersion();
	        			version.setText(context.getString(R.string.version) +"："+ fwVersion);
	        		}
	        		
	        }else{
	        	imvPic.setImageResource(R.drawable.icon_host);
	        }
	        // Rows that match the current login show the logged-in icon only while
	        // SysApplication.retryCount is 1. In server mode they match by home id or, when a
	        // group login exists, by group id; in local mode they match by IP.
	        if(this.mode == 2 && SysApplication.retryCount==1 &&(
	        		AppPreferences.getLastLoginInfo(context).getDevid().equals(selectedGateway.getHomeId())
	        		||(loggedIn && session.getGroupDevid().equals(selectedGateway.getGroupDevId())))){
		        	 	pb.setVisibility(View.GONE);
		        	 	imvStatue.setVisibility(View.VISIBLE);
	        	 		imvStatue.setImageResource(R.drawable.icon_gateway_logined);
		    }else if(this.mode == 1 && SysApplication.retryCount==1 &&(AppPreferences.getLastLoginInfo(context).getIp().equals(selectedGateway.getGatewayIp())) ){
	        	 	pb.setVisibility(View.GONE);
	        	 	imvStatue.setVisibility(View.VISIBLE);
	        	 	imvStatue.setImageResource(R.drawable.icon_gateway_logined);
	        }else{
		        if(selectedGateway.isHasSocket()){
		        		try{
			        		pb.setVisibility(View.GONE);
			        		boolean onLine = selectedGateway.isHostOnline();
			        		// The icon kind comes from the shared GatewayLoginDialog.networkType;
			        		// the probe result only picks the lit or the gray variant.
			        		int networkType = GatewayLoginDialog.networkType;
			        		if(onLine){
			        			setNetworkIcon(networkType,true,imvStatue);
			        			imvStatue.setVisibility(View.VISIBLE);
			        		}else{
			        			setNetworkIcon(networkType,false,imvStatue);
			        			imvStatue.setVisibility(View.VISIBLE);
			        		}
			        		
		        		}catch(Exception e){e.printStackTrace();}
		        }
	        }
	        // Server-mode rows report taps through clickCallback (cloud login); local rows are
	        // left to the grid's own item click.
	        if (this.mode == 2 && clickCallback != null) {
	        	view.setOnClickListener(new View.OnClickListener() {
	        		@Override
	        		public void onClick(View v) {
	        			clickCallback.onClick(v, position);
	        		}
	        	});
	        }
        }
        return view;
    }
    
    private void setNetworkIcon(int networkType,boolean networkStatus,ImageView img){
    		// Type 0 always shows the no-network icon whatever the status; types 1 to 4 pick a lit
    		// or gray pair; any other value, negatives included, falls to the 4g pair.
    		switch(networkType){
    			case 0: img.setImageResource(R.drawable.network_no);
    				 break;
    			case 1://wlan
    				if(networkStatus){
    					img.setImageResource(R.drawable.icon_gateway_state);
    				}else{
    					img.setImageResource(R.drawable.icon_gateway_state_off);
    				}break;
    			case 2://2g
    				if(networkStatus){
    					img.setImageResource(R.drawable.network_2g);
    				}else{
    					img.setImageResource(R.drawable.network_2g_gray);
    				}break;
    			case 3://3g
    				if(networkStatus){
    					img.setImageResource(R.drawable.network_3g);
    				}else{
    					img.setImageResource(R.drawable.network_3g_gray);
    				}break;
    			case 4://4g
    				if(networkStatus){
    					img.setImageResource(R.drawable.network_4g);
    				}else{
    					img.setImageResource(R.drawable.network_4g_gray);
    				}break;
    			default://5g~
    				if(networkStatus){
    					img.setImageResource(R.drawable.network_4g);
    				}else{
    					img.setImageResource(R.drawable.network_4g_gray);
    				}break;
    		}
    }
    public interface ItemClickListener {
    		public void onClick(View view,int position);
    }
    
    
    public void setClickCallback(ItemClickListener clickCallback) {
        this.clickCallback = clickCallback;
    }
}
