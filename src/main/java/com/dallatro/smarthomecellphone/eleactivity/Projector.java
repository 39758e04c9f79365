/*
 * Shows a projector remote whose built-in keys and user-defined buttons are coloured by whether
 * the server reports them as learned. onCreate gathers the built-in key views from five layout
 * containers, hands them and the shared customButtons list to the key controller and custom button
 * manager, then requests the button list. The reply arrives on resultHandler, which clears the
 * learned and custom state and rebuilds it through applyButtonList; that method recolours the
 * built-in keys, appends an add entry and refreshes the grid. A study flag, toggled from the
 * action bar and its popup menu, switches both helpers between control mode and select mode.
 */
package com.dallatro.smarthomecellphone.eleactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.IrRemoteButtonPanel;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.CustomButtonManager;
import com.dallatro.smarthomecellphone.util.RemoteKeyController;
import com.dallatro.smarthomecellphone.util.CommandUrlBuilder;
import com.dallatro.smarthomecellphone.dialog.TitlePopupWindow;
import com.dallatro.smarthomecellphone.model.BaseEleActivity;
import com.dallatro.smarthomecellphone.model.CustomRemoteBtn;
import com.dallatro.smarthomecellphone.model.DialogItem;
import com.dallatro.smarthomecellphone.unit.MyGridView;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Projector extends BaseEleActivity {
    public static IrRemoteButtonPanel remoteController;
    private RemoteKeyController remoteKeyController;
    private CommandUrlBuilder commandBuilder;
    private CustomButtonManager customButtonManager;
    private CustomButtonAdapter customAdapter;

	private MyGridView gridView;
	private RelativeLayout learnGuide;
	private TitlePopupWindow studyMenu;
	private TextView saveText;
	private TextView titleText;
	
	/**
	 * Built-in key views in layout traversal order; each must carry a tag holding its integer
	 * button index.
	 */
	private ArrayList<View> buttonViews = new ArrayList<View>();
	private ArrayList<CustomRemoteBtn> customButtons = new ArrayList<CustomRemoteBtn>();
	private boolean studying = false;
	/**
	 * Highest button index seen so far. It starts at 23, the top built-in index, and is only ever
	 * raised, never reset on refresh.
	 */
	private int maxBtnIndex = 23;
	/**
	 * Indexes no greater than 23 that the server reports with a channel other than -1.
	 */
	private ArrayList<Integer> learnedIndexes = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.layout_remotecontrol_projector);
		initViews();
		collectButtonViews();
		
	    // Order matters: collectButtonViews must run first so the key controller receives the
	    // filled list, and the manager gets the same customButtons list that applyButtonList fills
	    // later.
	    this.commandBuilder = new CommandUrlBuilder(controlType,
	    		electricId, devId, zWavePort,this);
	    this.remoteKeyController = new RemoteKeyController(this,
	    		electricId, devId, controlType, zWavePort, electricType, buttonViews);
	    this.customButtonManager = new CustomButtonManager(this,
	    		gridView,electricId, zWavePort,electricType,customButtons,
	    		maxBtnIndex, controlType, devId);
		// The reply is handled by resultHandler under the get_result code.
		requestButtonList(); 		
	}

	public void initViews() {
		saveText = (TextView) findViewById(R.id.btn_save);
		titleText = (TextView) findViewById(R.id.top_name);
		gridView = (MyGridView) findViewById(R.id.gridView1);
		gridView.setFocusable(false);
		learnGuide = (RelativeLayout) findViewById(R.id.rl_learnguid);
		// Closes the learning help panel that the popup menu's help item opens.
		findViewById(R.id.imbtn_readok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				learnGuide.setVisibility(View.GONE);
			}
		});

		ActionBar actionBar = new ActionBar(this);
	    actionBar.setTitle(electricName);
	    actionBar.setCancelText(backLabel);
	    actionBar.setSaveButton(getString(R.string.function), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside study mode this button opens the popup. Inside it, the same button acts
				// as finish, restoring the labels and returning both helpers to control mode.
				if(!studying){
					showStudyMenu(v);	
				}else{
					saveText.setText(getString(R.string.function));
					titleText.setText(electricName);
					studying = false;
	                remoteKeyController.setControlMode(false);
					customButtonManager.setSelectMode(false);
				}
			}
		});
	    
	    studyMenu = new TitlePopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, getWindow());
	}
	
	private void showStudyMenu(View v){
		// Items are cleared first so that opening the menu again does not stack duplicate entries.
		this.studyMenu.clearItems();
		this.studyMenu.addItem(new DialogItem(this, getString(R.string.remoter_study_model),
				new TitlePopupWindow.TitleItemClickListener() {
			@Override
			public void onItemClick(DialogItem mTitleItem, int position) {
				// Entering study mode relabels the action button to finish and appends the study
				// mode text in brackets to the device name in the title.
				saveText.setText(getString(R.string.FINISH));
				titleText.setText(electricName + "("+getString(R.string.remoter_study_model)+")");
				studying = true;
                remoteKeyController.setControlMode(true);
				customButtonManager.setSelectMode(true);
			}
		}));
		this.studyMenu.addItem(new DialogItem(this, getString(R.string.help),
				new TitlePopupWindow.TitleItemClickListener() {
			@Override
			public void onItemClick(DialogItem mTitleItem, int position) {
				learnGuide.setVisibility(View.VISIBLE);
			}
		}));
		this.studyMenu.show(v);
	}

	private void collectButtonViews(){
		// Cleared so that a second call does not add the same views twice.
		buttonViews.clear();
		int[] views = {R.id.projector_layout1, R.id.projector_layout2, 
					   R.id.projector_layout3, R.id.layout4, R.id.layout5};
		for(int i = 0; i < views.length; i++){
			collectChildButtons(views[i]);
		}
		Log.i("projector默认按钮=","size="+buttonViews.size());
	}
	
	/**
	 * In a RelativeLayout container it takes direct ImageButton and TextView children, plus
	 * ImageButtons nested up to two RelativeLayouts deep. In a LinearLayout container it takes
	 * only TextViews one RelativeLayout down. A Button counts as a TextView because it extends it,
	 * and other container types add nothing.
	 */
	private void collectChildButtons(int id){
		View inflate = findViewById(id);
		if(inflate instanceof RelativeLayout){
			RelativeLayout oneview = (RelativeLayout) inflate;
			for (int i = 0; i < oneview.getChildCount(); i++) {
				View onechild = oneview.getChildAt(i);
				if (onechild instanceof ImageButton) {
					ImageButton imgbutton = (ImageButton) onechild;
					buttonViews.add(imgbutton);
				}
				else if(onechild instanceof TextView){
					TextView textView=(TextView)onechild;
					buttonViews.add(textView);
				}else if (onechild instanceof RelativeLayout) {
					RelativeLayout oneview2 = (RelativeLayout) onechild;
					for (int j = 0; j < oneview2.getChildCount(); j++) {
						View twochild = oneview2.getChildAt(j);
						if (twochild instanceof ImageButton) {
							ImageButton imgbutton2 = (ImageButton) twochild;
							buttonViews.add(imgbutton2);
						}else if (twochild instanceof RelativeLayout) {
							RelativeLayout oneview3 = (RelativeLayout) twochild;
							for (int k = 0; k < oneview3.getChildCount(); k++) {
								View threechild = oneview3.getChildAt(k);
								if (threechild instanceof ImageButton) {
									ImageButton imgbutton2 = (ImageButton) threechild;
									buttonViews.add(imgbutton2);
								}
							}
						}
					}
				}
			}
		}else if(inflate instanceof LinearLayout){
			LinearLayout lOneView = (LinearLayout)inflate;
			for (int i = 0; i < lOneView.getChildCount(); i++) {
				View onechild = lOneView.getChildAt(i);
				if (onechild instanceof RelativeLayout) {
					RelativeLayout oneview2 = (RelativeLayout) onechild;
					for (int j = 0; j < oneview2.getChildCount(); j++) {
						View twochild = oneview2.getChildAt(j);
						if (twochild instanceof TextView) {
							TextView textView=(TextView)twochild;
							buttonViews.add(textView);
						}
					}
				}
			}
		}
	}
	
	//向服务器获得已学习的按钮和自定义按钮
	private void requestButtonList() {
		// The message's what code routes the server reply to the get_result case in resultHandler.
		Message msg = this.resultHandler.obtainMessage();
		msg.what = R.string.get_result;
		sendDatatoServer(this.commandBuilder.getQueryUrl(), msg);
	}
	
	/**
	 * Expects the caller to have cleared learnedIndexes and customButtons.
	 */
	private void applyButtonList(JSONArray buttonArray){
		try{
			for(int i = 0; i < buttonArray.length(); i++){
				JSONObject jsonObject = buttonArray.getJSONObject(i);
				int btnIndex = jsonObject.getInt("BtnIndex");
				String btnValue = jsonObject.getString("BtnValue");
				int channel = jsonObject.getInt("Channel");
				// An index up to 23 with channel -1 stays unlearned. For example, entries (5,
				// channel 0), (12, channel -1) and (30, channel 2) leave 5 learned, 12 gray and 30
				// as a custom button, with maxBtnIndex raised to 30.
				if (!learnedIndexes.contains(btnIndex) && btnIndex <= 23 && channel != -1) {
					learnedIndexes.add(btnIndex);
				}
				
				// Indexes above 23 become custom buttons whose type holds the channel, so a
				// channel of -1 later renders gray in the grid.
				if(btnIndex > 23 && !customButtons.contains(btnIndex)) {
					CustomRemoteBtn cBtn = new CustomRemoteBtn();
					cBtn.setCusIndex(btnIndex);
					cBtn.setCusBtnValue(btnValue);
					cBtn.setCusType(channel);
					customButtons.add(cBtn);
				}
	        
				if(btnIndex > this.maxBtnIndex) {
					maxBtnIndex = btnIndex;
				}
			}
			Log.i("已学习按钮索引==","size="+learnedIndexes.size());
			refreshButtonColors();
			// The add entry goes in after all server buttons, so it is always last in the grid.
			addAddButton();
			// The manager receives the list with the add entry already at its end, plus the
			// current study flag, so a refresh during study mode keeps select mode on.
			this.customButtonManager.updateButtons(customButtons, maxBtnIndex);
			this.customButtonManager.setSelectMode(this.studying);
			Log.i("cusBtns", "/自定义按钮size="+customButtons.size());
			// The adapter is created on the first reply and only notified on later ones.
			if (customAdapter == null) {
				customAdapter = new CustomButtonAdapter();
				gridView.setAdapter(customAdapter);	
			}else {
				customAdapter.notifyDataSetChanged();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	private void addAddButton() {
		CustomRemoteBtn cBtn = new CustomRemoteBtn();
		// Index -1 marks the add entry, which the adapter draws as the add icon instead of text.
		cBtn.setCusIndex(-1);
		cBtn.setCusBtnValue("添加");
		customButtons.add(cBtn);
	}
	
	private void refreshButtonColors(){
		for(int i = 0; i < buttonViews.size(); i++){
			View view = buttonViews.get(i);
			// Each view's tag is its button index as text; a view without a numeric tag makes this
			// line throw.
			int index = Integer.parseInt(view.getTag().toString());
			// ImageButtons get a learned or unlearned icon chosen by index and device type; text
			// keys turn blue when learned and gray otherwise.
			if(view instanceof ImageButton){
				((ImageButton) buttonViews.get(i)).setImageResource(
						DeviceIconResolver.getControlIcon(index, learnedIndexes.contains(index), electricType));
			}
			else if(view instanceof TextView){
				((TextView)view).setTextColor(learnedIndexes.contains(index)?
						getResources().getColor(R.color.blue):getResources().getColor(R.color.gray));
			}
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
	        // If parsing fails, status stays 0 and message stays null, which leads into the
	        // non-success branch below.
	        int status = 0;
	        String message = null;
	        JSONArray buttonArray = null;
	        try {
	          JSONObject masterObj = new JSONObject(msg.obj.toString());
	          status = masterObj.getInt("status");
	          message = masterObj.getString("msg");
	          // Status 1 with missing or null data leaves buttonArray null, which is then treated
	          // as an empty list.
	          if ((status == 1) && (!masterObj.isNull("data"))) {
	        	  buttonArray = masterObj.getJSONArray("data");
	          }
	        }
	        catch (Exception e) {
	          e.printStackTrace();
	        }
	        switch (msg.what) {
	        case R.string.get_result:
	            loadingDialog.dismissDialog();
	            // Both lists are cleared before every rebuild so entries from an earlier reply do
	            // not remain; maxBtnIndex is not reset here.
	            learnedIndexes.clear();
	            customButtons.clear();
	            if(status == 1) {
	            	applyButtonList(buttonArray != null ? buttonArray : new JSONArray());
	            }else {
	            	// On failure the grid is still rebuilt, holding only the add entry, and every
	            	// built-in key shows as unlearned.
	            	applyButtonList(new JSONArray());
	            	ToastUtil.showLong(Projector.this, message);
	            }
	        break;
	        default:
	            break;
	    }
	};
    };
    
	/**
	 * 重新获取按钮列表
	 */
	@Override
	public void onDataRefresh() {
		// Also called after a requestCode 2 activity result, so the colours reflect newly learned
		// buttons.
		requestButtonList();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode："+requestCode);
		System.out.println("resultCode："+resultCode);
		// Request code 2 closes the inherited control dialog if it is open and then reloads the
		// button list.
		if (requestCode == 2) {
			if(controlDialog.isShowing())
				controlDialog.dismiss();
			onDataRefresh();
		}	
	}
	
    /**
     * Backs the grid with customButtons, whose last entry is the add entry.
     */
    class CustomButtonAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return customButtons.size();
		}
		@Override
		public Object getItem(int position) {
			return customButtons.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated for every position; convertView is not reused.
			View customView = View.inflate(Projector.this, R.layout.item_remote_custombtn, null);
			TextView btn_Custom = (TextView) customView.findViewById(R.id.btn_custom);
			CustomRemoteBtn cBtn = customButtons.get(position);
			
			if(cBtn.getCusIndex() == -1) {
				btn_Custom.setBackgroundResource(R.drawable.remote_control_addicon);
			}else{
				String custom_name = cBtn.getCusBtnValue();
				// Names longer than four characters are cut, so "Volume+" shows as "Volu".
				if(custom_name.length()>4){
					custom_name = custom_name.substring(0, 4);
				}
				btn_Custom.setTag(cBtn.getCusIndex());
				btn_Custom.setText(custom_name);
				// A custom type of -1, taken from the channel the server reported, shows the
				// button in gray as unlearned.
				if(cBtn.getCusType() == -1) {
					btn_Custom.setTextColor(getResources().getColor(R.color.gray));
				}
				else {
					btn_Custom.setTextColor(getResources().getColor(R.color.blue));
				}
			}
			return customView;
		}
	}
}
