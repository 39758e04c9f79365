/*
 * Lets the user choose which other panel, or which channel of another panel, a given panel channel
 * is linked to, and then sends the bind, unbind or rebind command. onCreate reads the panel being
 * configured and any existing link from the intent. It then loads the rooms, and after that the
 * candidate panels for the linked panel's room or for all rooms; every server reply comes back
 * through one handler keyed by msg.what. The candidates live in panels and panelChildren, which
 * both the expandable list and the flat dimmer list read, and only one of those lists is shown.
 * Taps change the linked flags and the linkedPanel/channelBit pair, and the save button sends that
 * pair.
 */
package com.dallatro.smarthomecellphone.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.RoomAdapter;
import com.dallatro.smarthomecellphone.dialog.CommonDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.model.Room;
import com.dallatro.smarthomecellphone.model.SceneAssEleItem;
import com.dallatro.smarthomecellphone.model.SceneAssMulitEleItem;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every adapter in this class inflates a fresh row view on each getView call instead of reusing
 * convertView, which is why the ViewHolder lint check is suppressed.
 */
@SuppressLint("ViewHolder")
public class ChooseLinkagePanelActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance of this activity. readIntent overwrites it on each
     * create with the intent's extra, which may be null. It holds the currently chosen target
     * panel: null means nothing is chosen, and the save button then unbinds or refuses to save.
     */
    public static Electric linkedPanel;
	
	private HashMap<String, Integer> idByName = new HashMap<>();
	/**
	 * selectedRoomIndex indexes rooms, where 0 is the leading entry that makes the screen load the
	 * panels of every room. roomId is the link's room at first and afterwards the room last shown.
	 * resultPort holds the port returned by onActivityResult.
	 */
	private int selectedRoomIndex = 0, roomId, resultPort;
	/**
	 * channelIndex is the channel of the configured panel, from the "position" extra with a
	 * default of 1. channelBit is the chosen channel on the target panel, and -1 when the target
	 * is a DoublePanel. linkType is read and sent only when cameraVersion is at least 563.
	 */
	private int channelIndex, channelBit = 0, linkType;
	/**
	 * True when the intent already carried a linked panel. It decides whether save sends a bind,
	 * or an unbind or rebind.
	 */
	private boolean isBound = false;
	private ArrayList<SceneAssEleItem> boundPanels = new ArrayList<>();
	private PopupWindow popuWindow;

	private Electric elePanel;
	private SceneAssEleItem pendingPanel;
	private ImageButton moreBtn;
	private GridView roomGv, popupGridView;
	private TextView roomNameView;
	private HorizontalScrollView roomScroll;
	private ExpandableListView panelLsv;
	private ListView dimmerLsv;
	private ArrayList<Room> rooms;
	private RoomAdapter rTab;
	private Room currentRoom;
	private String devId;
	private RoomGridAdapter roomAdapter;
	private PanelExpandAdapter panelExpandadapter;
	private DimmerAdapter dimmerAdapter;
	private ArrayList<SceneAssEleItem> panels = new ArrayList<>();
	/**
	 * Maps each group in panels to the child rows the expandable list shows. markSelectedPanels
	 * fills it, so it must run for the current panels before the list asks for child counts.
	 */
	private HashMap<SceneAssEleItem, ArrayList<SceneAssMulitEleItem>> panelChildren = new HashMap<>();
	private ArrayList<Integer> boundNodeIds=new ArrayList<>();
	private CommonDialog bindConflictDialog;
	
	private OnClickListener moreClkLis = new OnClickListener() {

		@Override
		public void onClick(View v) {
			showRoomPopup(v);
		}
	};
	/**
	 * Popup counterpart of the room grid's own listener. It swaps in an empty panels list and
	 * notifies both adapters, which read the field directly, so the old rows disappear until the
	 * new reply arrives. Position 0 loads every panel; any other position loads by room id and
	 * room code.
	 */
	private OnItemClickListener popupItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			popuWindow.dismiss();
			panels = new ArrayList<>();
			panels.clear();
			if (dimmerAdapter != null) dimmerAdapter.notifyDataSetChanged();
			if (panelExpandadapter != null) panelExpandadapter.notifyDataSetChanged();
			selectedRoomIndex = position;
			Logger.logInfo("roomPosition:", "" + selectedRoomIndex);
			if(selectedRoomIndex==0){
				requestAllPanels();
			}else{
				requestPanelsByRoom(rooms.get(position).getRoomId(),rooms.get(position).getRoomCode());
			}
		}
	};
	/**
	 * Only a panel that is free or already linked reacts to a tap; a panel bound elsewhere is
	 * ignored. Tapping the linked panel unlinks it and clears linkedPanel. Tapping a free panel
	 * first clears the flags on every other free or linked panel, so at most one stays linked, and
	 * then sets bind and link on this one.
	 */
	private OnItemClickListener dimmerItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SceneAssEleItem p = panels.get(position);
			Logger.logInfo("dimerClick=", "isBind=" + p.isBind() + "/isAssSence=" + p.isAssScene());
			if (!p.isBind() || p.isAssScene()) {
				if (p.isAssScene()) {
					p.setBind(false);
					p.setAssScene(false);
					linkedPanel = null;
				} else {
					for (int i = 0; i < panels.size(); i++) {
						SceneAssEleItem pInfo = panels.get(i);
						if ((!pInfo.isBind() || pInfo.isAssScene()) && pInfo.getElectricNodeId() != p.getElectricNodeId()) {
							panels.get(i).setBind(false);
							panels.get(i).setAssScene(false);
						}
					}
					p.setBind(true);
					p.setAssScene(true);
					linkedPanel = p;
				}
			}
			dimmerAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Four cases. Not bound and nothing chosen shows a toast. Not bound with a choice sends
	 * bindPanel (what 1). Already bound with nothing chosen sends unbindPanel (what 2). Already
	 * bound with a choice sends revertBinding (what 3).
	 */
	private OnClickListener saveClkLis = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (linkedPanel != null)
				Logger.logInfo("ChooseLinkAct..", "保存/当前面板:" + elePanel.getElectricName() + "/路数" + channelIndex + "/要关联面板：" + linkedPanel.getElectricName()+"/路数"+channelBit);
			if (!isBound) {
				if (linkedPanel == null) {
					ToastUtil.showShortResource(ChooseLinkagePanelActivity.this, R.string.not_select_linkage_panel);
				} else {
					bindPanel(elePanel.getElectricNodeId(), channelIndex, linkedPanel.getElectricNodeId(), channelBit,elePanel.getDeviceId(),linkedPanel.getDeviceId());
				}
			} else {
				if (linkedPanel == null) {
					unbindPanel(elePanel.getElectricNodeId(),channelIndex,elePanel.getDeviceId());
				} else {
					revertBinding(elePanel.getElectricNodeId(), channelIndex, linkedPanel.getElectricNodeId(), channelBit,elePanel.getDeviceId(),linkedPanel.getDeviceId());
				}
			}

		}
	};
	/**
	 * Rows bound to another panel but not linked here are ignored. Tapping the linked row unlinks
	 * it and resets channelBit to 0. Otherwise the old link is found by node id and cleared: for a
	 * DoublePanel its single synthetic child, and for other panels the child whose port equals
	 * channelBit. Then this row is linked. For example, tapping port 2 of panel A while port 1 of
	 * panel B is linked clears B's port 1 and leaves linkedPanel=A and channelBit=2.
	 */
	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			Logger.logInfo("childClickListener","groupPos:"+groupPosition+"/childPos:"+childPosition);
			SceneAssEleItem p = panels.get(groupPosition);
			ArrayList<SceneAssMulitEleItem> list = panelChildren.get(p);
			SceneAssMulitEleItem item = list.get(childPosition);
			if (item.isBind() && !item.isLinked()) {
				return true;
			}
			if (item.isLinked()) {
				item.setLinked(false);
				item.setBind(false);
				linkedPanel = null;
				channelBit=0;
			} else {
				if (linkedPanel != null) {
					for (SceneAssEleItem pInfo : panels) {
						System.out.println("pName:" + pInfo.getElectricName() + ",bit:" + pInfo.getElectricNodeId());
						if (pInfo.getElectricNodeId() == linkedPanel.getElectricNodeId()) {
							if (pInfo.getElectricType().equals("DoublePanel")) {
								SceneAssMulitEleItem sItem = panelChildren.get(pInfo).get(0);
								sItem.setLinked(false);
								sItem.setBind(false);
								break;
							}
							ArrayList<SceneAssMulitEleItem> lastList = pInfo.getSceneAssMultiChilds();
							for (SceneAssMulitEleItem sItem : lastList) {
								System.out.println("name---:"+sItem.getEleName()+",bit:"+channelBit);
								if (sItem.getElePort() == channelBit) {
									sItem.setLinked(false);
									sItem.setBind(false);
									break;
								}
							}
							break;
						}
					}
				}
				
				// For panels other than DoublePanel, panelChildren holds this same list object, so
				// clearing the flags here also clears them in the rows shown.
				list = p.getSceneAssMultiChilds();
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setLinked(false);
				}
				item.setLinked(true);
				linkedPanel = p;
				channelBit = item.getElePort();
				// A DoublePanel is represented by one synthetic child, so -1 is sent as its bit
				// instead of a port.
				if (p.getElectricType().equals("DoublePanel")) {
					channelBit = -1;
				}

			}
			panelExpandadapter.notifyDataSetChanged();
			return true;
		}
	};
	/**
	 * super.handleMessage runs first. The cases below then read the inherited status, msg and json
	 * fields. msg.what tells which request this reply belongs to.
	 */
	private Handler handler = new JsonResponseHandler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadingDialog.dismissDialog();
			switch (msg.what) {
			case 1:
				if (status == 1) {
					ToastUtil.showLong(ChooseLinkagePanelActivity.this, this.msg);
					finish();
				} else if (status == 3 && SysApplication.cameraVersion >= 332) {
					try {
						JSONObject data = json.getJSONArray("data").getJSONObject(0);
						int nodeId = data.getInt("nid");
						int port = data.getInt("bit");
						showBindConflict(this.msg, nodeId, port);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLong(ChooseLinkagePanelActivity.this, this.msg);
				}
				break;
			case 2:
				ToastUtil.showLong(ChooseLinkagePanelActivity.this, this.msg);
				if (status == 1) {
					finish();
				}
				break;
			case 3:
				ToastUtil.showLong(ChooseLinkagePanelActivity.this, this.msg);
				if (status == 1) {
					finish();
				}
				break;
			// Reply to deleteSightElement. On success the same bind is sent again, using the
			// current elePanel, channelIndex, linkedPanel and channelBit.
			case 4:
				loadingDialog.dismissDialog();
				if (status == 1) {
					Logger.logInfo("重新绑定:","nid1:"+elePanel.getElectricNodeId()+"/bit1:"+channelIndex+"/nid2:"+linkedPanel.getElectricNodeId()+"/bit2"+channelBit);
					bindPanel(elePanel.getElectricNodeId(), channelIndex, linkedPanel.getElectricNodeId(), channelBit,elePanel.getDeviceId(),linkedPanel.getDeviceId());
				}else{
					ToastUtil.showLong(ChooseLinkagePanelActivity.this, this.msg);
				}
				break;
			// Room list reply. A missing data array leaves data null, and parseRooms then does
			// nothing.
			case 101:
				loadingDialog.dismissDialog();
				if (status == 1) {
					JSONArray data = null;
					try {
						data = json.getJSONArray("data");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					parseRooms(data);
					
				}else{
					ToastUtil.showLong(ChooseLinkagePanelActivity.this, this.msg);
				}
				break;
			case 102:	
				loadingDialog.dismissDialog();
				// currentRoom and the room header are updated before the status check, so the
				// header follows the chosen room even when loading its panels fails.
				currentRoom = rooms.get(selectedRoomIndex);
				refreshRoomHeader();
				if(status==1){
					JSONArray data = null;
					try {
						data = json.getJSONArray("data");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					parsePanels(data);
				}else{
					ToastUtil.showLong(ChooseLinkagePanelActivity.this, this.msg);
					// On failure the list is emptied, and whichever adapter matches the configured
					// panel's type is created or refreshed so that the empty state shows.
					panels.clear();
					if (elePanel.getElectricType().equals("DoubleControlDimmer1")) {
						if(dimmerAdapter==null){
							dimmerAdapter = new DimmerAdapter();
							dimmerLsv.setAdapter(dimmerAdapter);
						}else{
							dimmerAdapter.notifyDataSetChanged();
						}
					}else{
						if(panelExpandadapter==null){
							panelExpandadapter = new PanelExpandAdapter();
							panelLsv.setAdapter(panelExpandadapter);
						}else{
							panelExpandadapter.notifyDataSetChanged();;
						}
					}
				}

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be inflated before initTitleBar and findView look up views. readIntent
		// must run before findView, because findView picks the list from elePanel's type.
		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_choose_linkage_panel);
		initTitleBar();
		readIntent();
		findView();
		requestRooms();
	}

	/**
	 * Reads the panel being configured ("eleObj"), its channel, and the existing link
	 * ("assElepanel"). When a link exists, its node id, Z-Wave port, room and device id seed
	 * boundNodeIds, channelBit, roomId and devId, and the screen starts in rebind mode.
	 */
	private void readIntent() {

		Intent intent = this.getIntent();
		elePanel = (Electric) intent.getSerializableExtra("eleObj");
		channelIndex = intent.getIntExtra("position", 1);
		linkedPanel = (Electric) intent.getSerializableExtra("assElepanel");
		if(SysApplication.cameraVersion>=563){
			linkType = intent.getIntExtra("linkType", 0);
		}
		Logger.logInfo("双控面板/路数",elePanel.getElectricName()+"/路数:"+channelIndex);
		if (linkedPanel!= null) {
			boundNodeIds.add(linkedPanel.getElectricNodeId());
			channelBit = linkedPanel.getElectricZwavePort();
			roomId = linkedPanel.getRoomId();
			devId = linkedPanel.getDeviceId();
			isBound = true;
			Logger.logInfo("修改",linkedPanel.getElectricName()+"/已绑定节点"+linkedPanel.getElectricNodeId()+"/已绑定路数:"+channelBit+"/类型:"+linkedPanel.getElectricType());
		}else{
			 isBound = false;
			 Logger.logInfo("绑定:","当前未绑定");
		}
	}

	public void initTitleBar() {
		ActionBar titleBar = new ActionBar(this);
		titleBar.setTitle(getResources().getString(R.string.select_linkage_panel));
		((TextView) findViewById(R.id.btn_save)).setOnClickListener(saveClkLis);
		((TextView) findViewById(R.id.btn_cancel)).setText(R.string.back);
		findViewById(R.id.btn_cancel).setOnClickListener(null);
		findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Builds the query-style command. For example, nid1=5, bit1=1, nid2=9 and bit2=2 give
	 * "bindDCP?nid=5&bit=1&nid2=9&bit2=2&devId=…&devId2=…". A DoubleControlDimmer1 uses bindDCD
	 * with node ids only, and "&type=" is appended when cameraVersion is at least 563.
	 */
	private void bindPanel(int nid1, int bit1, int nid2, int bit2,String devId,String devId2) {
		String cmd = "bindDCP?nid=" + nid1 + "&bit=" + bit1 + "&nid2=" + nid2 + "&bit2=" + bit2+"&devId="+devId+"&devId2="+devId2;
		switch (elePanel.getElectricType()) {
		case "DoubleControlDimmer1":
			cmd = "bindDCD?nid=" + nid1 +  "&nid2=" + nid2+"&devId="+devId+"&devId2="+devId2;
			break;
		}
		if(SysApplication.cameraVersion>=563){
			cmd += ("&type=" + linkType);
		}
		Message msg = handler.obtainMessage();
		msg.what = 1;
		sendDatatoServer(cmd, msg);
	}

	/**
	 * A DoubleControlDimmer1 uses delDCDRel without a bit; every other type sends delDCPRel with
	 * the channel.
	 */
	private void unbindPanel(int nid, int bit,String devId) {
		String cmd = "delDCPRel?nid=" + nid + "&bit=" + bit+"&devId="+devId;
		if (elePanel.getElectricType().equals("DoubleControlDimmer1")) {
			cmd = "delDCDRel?nid=" + nid +"&devId="+devId;
		}
		Message msg = handler.obtainMessage();
		msg.what = 2;
		sendDatatoServer(cmd, msg);
	}
	
	/**
	 * 重新绑定面板
	 */
	private void revertBinding(int nid1, int bit1, int nid2, int bit2,String devId,String devId2) {
		// Same parameter layout as bindPanel but with the RevDCPRel/RevDCDRel commands. Its reply
		// is handled as what 3.
		String cmd = "RevDCPRel?nid=" + nid1 + "&bit=" + bit1 + "&nid2=" + nid2 + "&bit2=" + bit2+"&devId="+devId+"&devId2="+devId2;
		if (elePanel.getElectricType().equals("DoubleControlDimmer1")) {
			cmd = "RevDCDRel?nid=" + nid1 +  "&nid2=" + nid2+"&devId="+devId+"&devId2="+devId2;
		}
		if(SysApplication.cameraVersion>=563){
			cmd += ("&type=" + linkType);
		}
		Message msg = handler.obtainMessage();
		msg.what = 3;
		sendDatatoServer(cmd, msg);
	}
	
	/**
	 * Sent only from the conflict dialog. Its reply (what 4) triggers a fresh bindPanel on
	 * success.
	 */
	private void deleteSightElement(int nodeId,int port) {
		String cmd = "DelSightEle?nid=" + nodeId + "&bit=" + port;
	
		Message msg = handler.obtainMessage();
		msg.what = 4;
		sendDatatoServer(cmd, msg);
	}
	

	@Override
	public void findView() {
		super.findView();	
		moreBtn = (ImageButton) findViewById(R.id.btn_more);
		moreBtn.setOnClickListener(moreClkLis);
		roomGv = (GridView) findViewById(R.id.room_gv);
		panelLsv = (ExpandableListView) findViewById(R.id.room_ele_lv);
		dimmerLsv = (ListView) findViewById(R.id.doubleControlDimmerLsv);
		// Only one of the two lists is visible and has a click listener. The dimmer list serves
		// DoubleControlDimmer1 panels, and the expandable list serves all other types.
		if (elePanel.getElectricType().equals("DoubleControlDimmer1")) {
			panelLsv.setVisibility(View.GONE);
			dimmerLsv.setVisibility(View.VISIBLE);
			dimmerLsv.setOnItemClickListener(dimmerItemListener);
		}else{
			panelLsv.setVisibility(View.VISIBLE);
			dimmerLsv.setVisibility(View.GONE);
			panelLsv.setOnChildClickListener(childClickListener);
		}
		roomScroll = (HorizontalScrollView) findViewById(R.id.room_hsv);
		roomNameView = (TextView) findViewById(R.id.choose_room_name_tv);
		roomNameView.setTextColor(Color.parseColor("#000000"));
		roomNameView.setText("");
	}

	
	/**
	 * A new popup and a new RoomGridAdapter over the shared rooms list are built on each tap. The
	 * arrow icon is flipped here and flipped back by PopupDismissListener.
	 */
	private void showRoomPopup(View view) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_window, null);
		popupGridView = (GridView) contentView.findViewById(R.id.select_gv);
		popupGridView.setAdapter(new RoomGridAdapter());
		popupGridView.setOnItemClickListener(popupItemListener);		

		// 初始化popupWindow
		popuWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popuWindow.setTouchable(true);
		popuWindow.setAnimationStyle(R.style.alph_popwin_anim_style);

		popuWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popwindow_bg));
		popuWindow.setOnDismissListener(new PopupDismissListener());
		popuWindow.showAsDropDown(view);
		moreBtn.setImageResource(R.drawable.sefl_check_up);
	}

	private void requestRooms() {
		Message msg = handler.obtainMessage();
		msg.what = 101;
		sendDatatoServer("getRoom", msg);
	}

	/**
	 * Sizes the room grid as one row, 80dp wide per room and 50dp high. For example, 4 rooms give
	 * 4 columns and a width of 320dp, which the surrounding horizontal scroll view can scroll.
	 */
	protected void setRoomGridColumns(int size) {

		LayoutParams params = new LayoutParams(DensityUtil.dpToPx(this, 80)*size, DensityUtil.dpToPx(this,50));
		roomGv.setNumColumns(size);
		roomGv.setGravity(Gravity.CENTER);
		roomGv.setHorizontalSpacing(5);
		roomGv.setLayoutParams(params);
	}

	class RoomGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rooms.size();
		}

		@Override
		public Object getItem(int position) {
			return rooms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = View.inflate(ChooseLinkagePanelActivity.this, R.layout.room_panel_item, null);
			TextView textView = (TextView) convertView.findViewById(R.id.tv_roomName);
			textView.setText(rooms.get(position).getRoomName());
			// The cell at selectedRoomIndex gets the highlighted background, and every other cell
			// gets the plain one.
			if (selectedRoomIndex == position) {
				textView.setBackgroundResource(R.drawable.edit_gatewayname);
			} else {
				textView.setBackgroundResource(R.drawable.edit_gateway_bg);
			}
			return convertView;
		}

	}
	class PopupDismissListener implements OnDismissListener{

		@Override
		public void onDismiss() {
			
			moreBtn.setImageResource(R.drawable.sefl_check_down);
		}}
	/**
	 * The devId parameter carries the room code. Both this request and requestAllPanels reply as
	 * what 102. For example, room 3 sends "getDCPByRid?rid=3&devId=…", or getDCDByRid for a
	 * DoubleControlDimmer1.
	 */
	private void requestPanelsByRoom(int roomId,String devId) {

		String cmd = "getDCPByRid";
		switch (elePanel.getElectricType()) {			
		case "DoubleControlDimmer1":
			cmd = "getDCDByRid";
			break;	
		}
		Message msg = handler.obtainMessage();
		msg.what = 102;
		sendDatatoServer(cmd+"?rid="+roomId+"&devId="+devId, msg);
	}
	
	private void requestAllPanels() {

		String cmd = "getAllDCP";
		switch (elePanel.getElectricType()) {			
		case "DoubleControlDimmer1":
			cmd = "getAllDCD";
			break;	
		}
		Message msg = handler.obtainMessage();
		msg.what = 102;
		sendDatatoServer(cmd, msg);
	}

	
	/**
	 * Rebuilds rooms with a leading unnamed-id entry at index 0, followed by one entry per server
	 * room. A room missing any required key is skipped through the JSONException. RoomType and
	 * devId are optional, and devId becomes the room code.
	 */
	private void parseRooms(JSONArray data) {
		JSONObject roomObj;
		if (data != null) {
			if (rooms == null) {
				rooms = new ArrayList<>();
			} else {
				rooms.clear();
			}
			Room room = new Room();
			room.setRoomName("全部");
			rooms.add(room);
			for (int i = 0; i < data.length(); i++) {
				room = new Room();
				roomObj = data.optJSONObject(i);
				try {
					room.setRoomId(roomObj.getInt("RoomID"));
					room.setRoomName(roomObj.getString("RoomName"));
					room.setRoomIcon(roomObj.getString("RoomIcon"));
					room.setRoomCount(roomObj.getInt("eleCount"));
					room.setRoomOrder(roomObj.getInt("Order"));
					if(!roomObj.isNull("RoomType")){
						room.setRoomType(roomObj.getString("RoomType"));
					}
					if(!roomObj.isNull("devId")){
						room.setRoomCode(roomObj.getString("devId"));
					}
					rooms.add(room);
				} catch (JSONException e) {
						e.printStackTrace();
					}
			}
			setRoomGridColumns(rooms.size());
			if (roomAdapter == null) {
				roomAdapter = new RoomGridAdapter();
				roomGv.setAdapter(roomAdapter);
			} else {
				roomAdapter.notifyDataSetChanged();
			}
			// Same flow as the popup listener, plus a refresh of the grid highlight. Positions
			// past the end of rooms are ignored.
			roomGv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long id) {
					if (rooms == null || rooms.size() <= postion) {
						return;
					}
					panels = new ArrayList<>();
					panels.clear();
					if (dimmerAdapter != null) dimmerAdapter.notifyDataSetChanged();
					if (panelExpandadapter != null) panelExpandadapter.notifyDataSetChanged();
					selectedRoomIndex = postion;
					Logger.logInfo("roomPosition:", "" + selectedRoomIndex);
					roomAdapter.notifyDataSetChanged();
					if(selectedRoomIndex==0){
						requestAllPanels();
					}else{
						requestPanelsByRoom(rooms.get(postion).getRoomId(),rooms.get(postion).getRoomCode());
					}		
				}
			});
			// Picks the last room whose id equals roomId. roomId comes from the linked panel when
			// there is one, so the grid opens on that panel's room.
			for (int i=0;i<rooms.size();i++) {
				if(rooms.get(i).getRoomId()==roomId)
				selectedRoomIndex=i;
			}
			// If the linked panel has a nonzero room id, only that room's panels are loaded;
			// otherwise all panels are loaded.
			if(linkedPanel!=null&&linkedPanel.getRoomId()!=0)
			requestPanelsByRoom(linkedPanel.getRoomId(),rooms.get(selectedRoomIndex).getRoomCode());
			else requestAllPanels();
		}
	}

	private void refreshRoomHeader() {
		roomNameView.setText("");
		roomNameView.setText(currentRoom.getRoomName());
		// Scrolls so that the selected cell sits at the left edge. For example, index 3 scrolls to
		// 240dp.
		roomScroll.smoothScrollTo(selectedRoomIndex * DensityUtil.dpToPx(this, 80), 0);
		if (rTab != null) {
			rTab.setSelectedPosition(selectedRoomIndex);
		}
		// Records the room now shown, which onActivityResult later reloads.
		roomId = rooms.get(selectedRoomIndex).getRoomId();
		if (roomAdapter != null) {
			roomAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Turns the panel reply into SceneAssEleItem groups. An entry missing a required key is
	 * dropped through the JSONException. ZWavePort and IsBind are read only for DoublePanel and
	 * DoubleControlDimmer1 entries. The panel whose node id matches linkedPanel is marked as
	 * linked, and among its MultiElectrics the child whose port equals channelBit is marked too.
	 */
	private void parsePanels(JSONArray data) {

		if (data != null) {
			if (panels == null) {
				panels = new ArrayList<>();
			} else {
				panels.clear();
			}
			
			for (int i = 0; i < data.length(); i++) {
				SceneAssEleItem panel = new SceneAssEleItem();
				JSONObject ele = data.optJSONObject(i);
				try {
					String eType = ele.getString("ElectricType");
					panel.setElectricId(ele.getInt("ElectricID"));
					panel.setElectricName(ele.getString("ElectricName"));
					panel.setElectricImg(ele.getString("ElectricIcon"));
					panel.setElectricIsFailed(ele.getInt("IsFailed"));
					panel.setRoomName(ele.getString("RoomName"));
					panel.setElectricType(eType);
					panel.setElectricNodeId(ele.getInt("NodeId"));
					if(!ele.isNull("devId")){
						panel.setDeviceId(ele.getString("devId"));
					}
					
					// 当前面板本身不加入列表
					if (elePanel.getElectricNodeId()== panel.getElectricNodeId()) {
						continue;
					}
					panel.setElectricOrder(ele.getInt("Order"));
					if (eType.equals("DoublePanel") || eType.equals("DoubleControlDimmer1")) {
						panel.setElectricZwavePort(ele.getInt("ZWavePort"));
						panel.setBind(ele.getInt("IsBind") == 1);
					} 
					panel.setSelected(0);
					panel.setAssScene(false);
					if(linkedPanel!=null){
						if(linkedPanel.getElectricNodeId()==panel.getElectricNodeId()){
							panel.setAssScene(true);
						}						
					}
					ArrayList<SceneAssMulitEleItem> list = new ArrayList<>();				
					if (!ele.isNull("MultiElectrics")) {
						JSONArray arr = ele.getJSONArray("MultiElectrics");

						for (int k = 0; k < arr.length(); k++) {
							SceneAssMulitEleItem item = new SceneAssMulitEleItem();
							JSONObject tempObj = (JSONObject) arr.opt(k);
							item.setEleName(tempObj.getString("ElectricName"));
							item.setElePort(tempObj.getInt("ZWavePort"));
							if (!tempObj.isNull("Status")) {
								item.setEleStatus(tempObj.getInt("Status"));
							}
							item.setBind(tempObj.getInt("IsBind") == 1);
							if (panel.isAssScene()) {
								if (channelBit == item.getElePort()) {
									item.setLinked(true);
									Logger.logInfo("ChooseLinkPanelActivity","联动面板:"+item.getEleName()+",port:"+item.getElePort());
								}
							}
							list.add(item);
						}
						
					}
					panel.setSceneAssMultiChilds(list);
					panels.add(panel);
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
			
				// When the expandable adapter already exists, markSelectedPanels must run before
				// notifying it, so that panelChildren has entries for the new groups. On first
				// creation the constructor does this.
				if (elePanel.getElectricType().equals("DoubleControlDimmer1")) {
					if (dimmerAdapter == null) {
						dimmerAdapter = new DimmerAdapter();
						dimmerLsv.setAdapter(dimmerAdapter);
					} else {
						dimmerAdapter.notifyDataSetChanged();
					}
				} else {
					if (panelExpandadapter == null) {
						panelExpandadapter = new PanelExpandAdapter();
						panelLsv.setAdapter(panelExpandadapter);
					} else {
						panelExpandadapter.markSelectedPanels();
						panelExpandadapter.notifyDataSetChanged();
					}
				}							
		}
	}

	class PanelExpandAdapter extends BaseExpandableListAdapter {

		public PanelExpandAdapter() {
			markSelectedPanels();
		}
		/**
		 * Panels other than DoublePanel that have channels use their own child list, and the child
		 * on channelBit is marked when the panel is linked. Every other panel, including each
		 * DoublePanel, gets one synthetic child built from its own name, status, port and bind
		 * flag, and that child is linked when the panel is.
		 */
		private void markSelectedPanels() {
			for (int i = 0; i < panels.size(); i++) {
				SceneAssEleItem p = panels.get(i);
				if (!p.getElectricType().equals("DoublePanel") && (p.getSceneAssMultiChilds() != null && p.getSceneAssMultiChilds().size() > 0)) {
					ArrayList<SceneAssMulitEleItem> assEles = p.getSceneAssMultiChilds();
					if(p.isAssScene()){
						for (int j=0;j<assEles.size();j++) {
							SceneAssMulitEleItem assEle = assEles.get(j);
							if(assEle.getElePort()==channelBit){
								assEle.setLinked(true);		
							}
						}
					}
					
					panelChildren.put(p, assEles);
				} else {
					ArrayList<SceneAssMulitEleItem> list = new ArrayList<>();
					SceneAssMulitEleItem item = new SceneAssMulitEleItem();
					item.setEleStatus(p.getElectricStatus());
					item.setEleName(p.getElectricName());
					item.setElePort(p.getElectricZwavePort());
					item.setBind(p.isBind());
					Logger.logInfo("一位双控..initData:",p.getElectricName()+"/"+p.isAssScene());
					if (p.isAssScene()) {
						item.setLinked(true);
					}
					list.add(item);
					
					panelChildren.put(p, list);					
				}
			}
		}


		@Override
		public int getGroupCount() {
			return panels.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			SceneAssEleItem p = panels.get(groupPosition);
			ArrayList<SceneAssMulitEleItem> list = panelChildren.get(p);
			return list.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return panels.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			SceneAssEleItem p = panels.get(groupPosition);
			ArrayList<SceneAssMulitEleItem> list = panelChildren.get(p);
			return list.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			convertView = View.inflate(ChooseLinkagePanelActivity.this, R.layout.item_parent_layout, null);
			TextView tvPName = (TextView) convertView.findViewById(R.id.doublepanel_name);
			ImageView arrowImg = (ImageView) convertView.findViewById(R.id.item_parent_arrow);
			TextView whichRoomTextTextView = (TextView) convertView.findViewById(R.id.tv_which_room);
			SceneAssEleItem p = panels.get(groupPosition);
			tvPName.setText(p.getElectricName());
			// The room name is shown only in the all-rooms view (index 0). INVISIBLE keeps its
			// space in the row.
			if (selectedRoomIndex != 0) {
				whichRoomTextTextView.setVisibility(View.INVISIBLE);
			}else{
				whichRoomTextTextView.setVisibility(View.VISIBLE);
				whichRoomTextTextView.setText(p.getRoomName());
			}
			whichRoomTextTextView.setText(p.getRoomName());
			if (isExpanded) {
				arrowImg.setImageResource(R.drawable.sefl_check_up);
			} else {
				arrowImg.setImageResource(R.drawable.sefl_check_down);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			convertView = View.inflate(ChooseLinkagePanelActivity.this, R.layout.adapter_linkage_panel_item, null);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_linkage_item_name);
			ImageView selectedImg = (ImageView) convertView.findViewById(R.id.img_scene_bufang);
			TextView tvHadBind = (TextView) convertView.findViewById(R.id.tv_hadBind);
			convertView.setTag(childPosition);
			ArrayList<SceneAssMulitEleItem> list = panelChildren.get(panels.get(groupPosition));
			SceneAssMulitEleItem sItem = list.get(childPosition);
			if (sItem != null) {
				tvName.setText(sItem.getEleName());
			}
			// There are three row states: linked here shows the check mark, bound elsewhere shows
			// the already-bound label, and free shows the empty mark.
			if (sItem.isLinked()) {
				tvHadBind.setVisibility(View.GONE);
				selectedImg.setVisibility(View.VISIBLE);
				selectedImg.setImageResource(R.drawable.selected);
			} else {
				if (sItem.isBind() && !sItem.isLinked()) {
					selectedImg.setVisibility(View.GONE);
					tvHadBind.setVisibility(View.VISIBLE);
				} else if (!sItem.isBind() && !sItem.isLinked()) {
					selectedImg.setImageResource(R.drawable.unselected);
				}
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	class DimmerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return panels.size();
		}

		@Override
		public Object getItem(int position) {
			return panels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {

			convertView = View.inflate(ChooseLinkagePanelActivity.this, R.layout.adapter_linkage_panel_item, null);
			TextView tvDimmerName = (TextView) convertView.findViewById(R.id.tv_linkage_item_name);
			ImageView selectedImg = (ImageView) convertView.findViewById(R.id.img_scene_bufang);
			TextView tvHadbInd = (TextView) convertView.findViewById(R.id.tv_hadBind);
			ImageView dimmerImg = (ImageView) convertView.findViewById(R.id.imv_linkage);
			SceneAssEleItem p = panels.get(position);
			tvDimmerName.setText(p.getElectricName());
			dimmerImg.setImageResource(R.drawable.doublecontroldimmer);
			// Same three states as the channel rows, using isAssScene as the linked flag. A linked
			// dimmer also has bind set, so the isAssScene check has to come first.
			if (p.isAssScene()) {
				tvHadbInd.setVisibility(View.GONE);
				selectedImg.setVisibility(View.VISIBLE);
				selectedImg.setImageResource(R.drawable.selected);
			} else if (p.isBind() && !p.isAssScene()) {
				selectedImg.setVisibility(View.GONE);
				tvHadbInd.setVisibility(View.VISIBLE);

			} else if (!p.isBind() && !p.isAssScene()) {
				selectedImg.setImageResource(R.drawable.unselected);
			}
			return convertView;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// On status 1 the pending panel becomes the link on the returned port, and the list is
		// reloaded for the stored roomId and devId. Missing extras default to -1.
		case 16:
			if(data!=null){
				int status = data.getIntExtra("status", -1);
				resultPort = data.getIntExtra("port", -1);
				if(status==1){
					linkedPanel=pendingPanel;
					channelBit=resultPort;
					pendingPanel.setAssScene(true);
					requestPanelsByRoom(roomId,devId);
				}
				Logger.logInfo("onActivityResult已绑定:",status+"/路数:"+resultPort+"bit2:"+channelBit);
			}
			
			break;

		}
	
	}
	
	/**
	 * Shown when a bind conflicts with an existing element. Confirming sends deleteSightElement
	 * with the node and port taken from the server's reply.
	 */
	private void showBindConflict(String msg,final int nodeId,final int port) {
		Resources res = getResources();
		bindConflictDialog = new CommonDialog(this, R.style.dialog2);
		bindConflictDialog.setTitle(res.getString(R.string.point_out));
		bindConflictDialog.setMessage(res.getString(R.string.double_control_hasbind_ntf));
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				bindConflictDialog.dismiss();
				deleteSightElement(nodeId,port);
			}
		};
		bindConflictDialog.setSaveText(res.getString(R.string.ok));
		bindConflictDialog.setSaveListener(listener);
		bindConflictDialog.show();
	}

}
