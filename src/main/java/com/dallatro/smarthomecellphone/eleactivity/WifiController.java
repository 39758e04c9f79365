/*
 * Lists the remotes bound to a Wi-Fi controller and lets each row open or power its appliance.
 * onCreate installs a handler, then requestBindList asks the server for the list. The reply comes
 * back to the handler under get_result, which feeds loadElectrics. loadElectrics fills
 * electricList and electricArray in step, so one row position picks the same entry in both, and
 * row buttons read that position from their view tag. Control replies arrive under
 * control_back_result and only show as a toast when the status is not 1.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.ControlAdapter;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.ElectricIntentFactory;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiController extends BaseEleActivity {

	private ListView listView;
    private ControlAdapter adapter;
    /**
     * Appliances shown in the list. It is reused and cleared on each reload, so the adapter keeps
     * the same list object.
     */
    ArrayList<Electric> electricList;
    /**
     * Server entries that loaded into electricList. Row positions from view tags index into it directly, alongside
     * electricList.
     */
    private JSONArray electricArray;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.view_iacc);
		new HeaderBar(this,R.id.tv_room_name,R.id.tv_ele_name).setTexts(backLabel,electricName);
		listView = (ListView)findViewById(R.id.lv);
		// The handler must be assigned before requestBindList, which takes its message from it.
		handler = new Handler(){
			@Override
			public void handleMessage(Message message) {
				// Replies are JSON text in message.obj. If "status" is missing, object is already
				// set but status stays -1 and msgStr keeps the generic error text, so a control
				// reply then toasts that error. A JSON null "msg" gives an empty toast text.
				JSONObject object = null;
				int status = -1;
				String msgStr = getString(R.string.ERROR);
				if(message.obj!=null){
					try {
						object = new JSONObject(message.obj.toString());
						status =  object.getInt("status");
						if(!object.isNull("msg")){
							msgStr = object.getString("msg");
						}else msgStr = "";
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				switch(message.what){
				case R.string.control_back_result:
					loadingDialog.dismissDialog();
					if(object!=null && status!=1){
						ToastUtil.showLong(WifiController.this,msgStr);
					}
					break;
				case R.string.get_result:
					loadingDialog.dismissDialog();
					if(object!=null){
						try {
							if(status == 1){
								loadElectrics(object.getJSONArray("data"));
							}else{
								// This branch reads "msg" directly rather than msgStr; a missing
								// key throws and is only printed.
								Toast.makeText(WifiController.this,object.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					break;
				}
			}
		};
		requestBindList();
	}
	
	protected void requestBindList() {
		Message msg = handler.obtainMessage();
		// Tagging the message with get_result routes the reply to loadElectrics in the handler.
		msg.what = R.string.get_result;
		sendDatatoServer("wifiGetBindRemoters?eid="+electricId+"&devId="+devId, msg);
	}
	
	
	/**
     * 用于加载电器的数据
     * @param data	电器数据的JSON数组
     */
    protected void loadElectrics(JSONArray data){
        if(data!=null){
            // A new electricArray each time drops the entries from the previous load.
            electricArray = new JSONArray();
            if (electricList == null) {
                electricList = new ArrayList<Electric>();
            } else {
                electricList.clear();
            }
            for (int i=0; i<data.length(); i++) {
                Electric electric = new Electric();
                JSONObject object = (JSONObject)data.opt(i);
                // An entry with a required field missing is logged and left out of electricList.
                // electricArray keeps only the entries that loaded.
                try {
                    electric.setElectricId(object.getInt("ElectricID"));
                    electric.setElectricName(object.getString("ElectricName"));
                    electric.setElectricImg(object.getString("ElectricIcon"));
                    electric.setElectricType(object.getString("ElectricType"));
                    electric.setElectricNodeId(object.getInt("NodeId"));
                    electric.setDeviceId(!object.isNull("devId")?object.getString("devId"):"");
                    if(!object.isNull("Status"))
                    	electric.setElectricStatus(object.getInt("Status"));
                    electricList.add(electric);
                    electricArray.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The adapter and its four listeners are built only on the first load. Later loads
            // hand the refreshed list to setItems.
            if (adapter==null) {
                adapter = new ControlAdapter(electricList,WifiController.this);
                adapter.setPrimaryClickListener(createOnListener());
                adapter.setSecondaryClickListener(createDeviceListener());
                adapter.setTertiaryClickListener(createOffListener());
                adapter.setPowerClickListener(createPowerListener());
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent,View v, int position,long id) {
                    	openElectric(position);
                    }
                });
            }else{
                adapter.setItems(electricList);
            }
        }

    }
    
    /**
     * Chooses the screen from ElectricType via ElectricIntentFactory and passes the whole entry as
     * the "ElectricData" extra. If no intent comes back, nothing starts.
     */
    protected void openElectric(int position){
    	JSONObject object = (JSONObject)electricArray.opt(position);
        Intent intent = null;
        try {
            intent = ElectricIntentFactory.createDeviceIntent(this,object.getString("ElectricType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (intent!=null) {
            intent.putExtra("ElectricData", object.toString());
            startActivity(intent);
        }
    }
    
    protected View.OnClickListener createOnListener(){
    	return new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
                Log.i("事件", "onBtnOnClickListener");
                int position = Integer.parseInt(v.getTag().toString());
                openElectric(position);
    		}
        };
    }
    
    protected View.OnClickListener createDeviceListener(){
    	return new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
                Log.i("事件", "onBtnOnClickListener");
                int position = Integer.parseInt(v.getTag().toString());
                JSONObject object = (JSONObject)electricArray.opt(position);
                try {
                	// Only wifiProjector and wifiAir rows send a power-on; other types ignore this
                	// button. The devId here is the entry's own, empty when absent.
                	if("wifiProjector".equals(object.getString("ElectricType")) 
                			|| "wifiAir".equals(object.getString("ElectricType")) ){
                		String devId = !object.isNull("devId")?object.getString("devId"):"";
                		sendDatatoServer(ElectricIntentFactory.buildWifiPowerOnUrl(
                    			object.getString("ElectricType"), 
                    			object.getInt("ElectricID"),devId), 
                    			newControlMessage());
                	}
                } catch (JSONException e) {
                	e.printStackTrace();
                }
    		}
        };
    }
    
    protected View.OnClickListener createOffListener(){
    	return new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
                Log.i("事件", "offBtnOnClickListener");
                int position = Integer.parseInt(v.getTag().toString());
                // Positions past the adapter's items are ignored. The device id comes from the
                // Electric built from the same entry.
                if (position<adapter.items.size()) {
                    Electric electric = adapter.items.get(position);
                    JSONObject object = (JSONObject)electricArray.opt(position);
                    try {
                    	if("wifiProjector".equals(object.getString("ElectricType")) 
                    			|| "wifiAir".equals(object.getString("ElectricType")) ){
                    		sendDatatoServer(ElectricIntentFactory.buildWifiPowerOffUrl(
                        			object.getString("ElectricType"), 
                        			object.getInt("ElectricID"),electric.getDeviceId()), 
                        			newControlMessage());
                    	}
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
    		}
    	};
    }
    
    protected View.OnClickListener createPowerListener(){
    	return new View.OnClickListener(){
			@Override
			public void onClick(View v) {
                Log.i("事件", "powerOnClickListener");
                int position = Integer.parseInt(v.getTag().toString());
                JSONObject object = (JSONObject)electricArray.opt(position);
                try {
                    int eid = object.getInt("ElectricID");
                    // ZWavePort is read before the type check, so an entry without it sends
                    // nothing for any type.
                    int channel = object.getInt("ZWavePort");
                	String type = object.getString("ElectricType");
                	// These four types use the device power-on URL with this screen's devId. All
                	// other types get sendPowerCmd with the port as channel.
                	if(type.equals("wifiDVD")||type.equals("wifiFan")||type.equals("wifiDVB")
                			||type.equals("wifiTV")){
                		sendDatatoServer(ElectricIntentFactory.buildWifiPowerOnUrlDevice(
                    			type, 
                    			eid,devId), 
                    			newControlMessage());
                    }else{
	                    sendDatatoServer("sendPowerCmd?eid="+eid+
	                            "&channel="+channel+"&devId="+devId
	                            , newControlMessage());
                	}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
			}
        };
    }
    
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

}
