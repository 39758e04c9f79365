/*
 * Lets the user choose a panel template for each of up to four slots of a composite device, then
 * passes the choices to AddElectricActivity. onCreate reads the device, room id and device id from
 * the launching intent, sets up the action bar, registers a broadcast receiver and shows one
 * clickable slot per panel. Tapping a slot asks the server for templates. The handler parses the
 * reply into the shared templates list and opens an action sheet tagged with that slot's action
 * string. The receiver maps the chosen index back into templates, draws a preview in the slot and
 * records it in selectedPanels.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.dialog.ActionSheet;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.ElectricIntentFactory;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddSlltcActivity extends BaseActivity {
		
	/**
	 * @FieldsPanelCount 面板个数
	 */
    private int panelCount=2;
    
    private Electric selectedElement;
    private int roomId;//房间id
    private String devId;//设备id

    /**
     * Per-slot views indexed 0 to 3. initViews fills slot i, and showPanelView later updates the
     * same zero-based slot.
     */
    private RelativeLayout[] panelLayouts=new RelativeLayout[4];
    private ImageView[] panelIcons=new ImageView[4];
    private TextView[] panelNames=new TextView[4];
    /**
     * Preview inflated into each slot, kept so that a later choice for that slot can remove it
     * before adding a new one.
     */
    private View[] panelViews=new View[4];
    private PanelSelectReceiver panelReceiver;
    
    /**
     * Templates from the most recent server reply. The list is cleared on every reply, so a
     * broadcast index refers to the list last shown in the picker.
     */
    private List<Electric> templates=new ArrayList<Electric>();
    /**
     * Chosen template per slot, zero-based. initSelectedPanels pre-fills it with four nulls so
     * that set() by slot index works, and a null entry means the slot has no choice yet.
     */
    private List<Electric> selectedPanels=new ArrayList<Electric>();
    
    private Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            JSONObject jobj;
            String statusString ="";
            String messageString = "";
            try {
            // Status and message are read first for every message. If parsing fails, both keep
            // their initial values, and because the status is then not "1", the reply takes the
            // error branch.
            jobj = new JSONObject(msg.obj.toString());
            statusString = jobj.getInt("status")+"";
            if(!jobj.isNull("msg")){
                messageString = jobj.getString("msg");
            }
            } catch (Exception e) {
            e.printStackTrace();
            }
            switch (msg.what) {
            // 33 is the what-code set by requestPanelTemplates, and arg1 carries the 1-based slot
            // that asked.
            case 33:
                // The loading dialog is dismissed on both outcomes, success and error, before the
                // reply is handled.
                loadingDialog.dismissDialog();
                if(statusString.equals("1")){
                    String modList = msg.obj.toString();
                    // The whole reply string is passed on, and handleTemplateList parses it again
                    // to read its data array.
                    handleTemplateList(modList,msg.arg1);
                }else{
                    ToastUtil.showLong(AddSlltcActivity.this, messageString);
                }
                break;
            default:
                break;
            }
        };
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_add_slltc);
		// The order matters. readIntent sets selectedElement and panelCount, which setupButtons
		// needs for the title and the finish check and initViews needs for the visible slot count.
		// The receiver is registered before any slot can be tapped.
		readIntent();
		initSelectedPanels();
		setupButtons();
		registerPanelReceiver();
		initViews();
	}

	/**
	 * Expects the extras selectedEle (an Electric), roomid and devId. If selectedEle is missing,
	 * getElectricType on the next line throws a NullPointerException.
	 */
	private void readIntent() {
		selectedElement=(Electric) getIntent().getSerializableExtra("selectedEle");
		String electricType =selectedElement.getElectricType();
        if(electricType.equalsIgnoreCase("")){
            panelCount=2;
        }else if(electricType.equalsIgnoreCase("")){
            panelCount=3;
        }else if(electricType.equalsIgnoreCase("")){
            panelCount=4;
        }
		// roomId and devId are not used here; they are only forwarded to AddElectricActivity when
		// the user finishes.
		roomId=getIntent().getExtras().getInt("roomid");
		devId=getIntent().getExtras().getString("devId");
	}

	private void initSelectedPanels() {
		for(int i=0;i<4;i++){
			selectedPanels.add(null);
		}
	}
	
	public void setupButtons(){
		ActionBar actionBar=new ActionBar(this);
		String addTitle=getString(R.string.ele_add);
		String title=addTitle+""+selectedElement.getElectricName()+")";
		actionBar.setTitle(title);
		// Finish checks that the slots required for the device type have a choice. It then
		// forwards the device, the room id, the device id and the four-entry selection list, and
		// closes this screen.
		actionBar.setSaveButton(getString(R.string.FINISH), new OnClickListener() {
            @Override
            public void onClick(View v) {
                String electricType=selectedElement.getElectricType();
                if(electricType.equals("")){
                    if(selectedPanels.get(0)==null||selectedPanels.get(1)==null){
                        ToastUtil.showLong(AddSlltcActivity.this, getString(R.string.please_select_panel));
                        return;
                    }
                }else if(electricType.equals("")){
                    if(selectedPanels.get(0)==null||selectedPanels.get(1)==null||selectedPanels.get(2)==null){
                        ToastUtil.showLong(AddSlltcActivity.this, getString(R.string.please_select_panel));
                        return;
                    }
                }else if(electricType.equals("")){
                    if(selectedPanels.get(0)==null||selectedPanels.get(1)==null||
                            selectedPanels.get(2)==null||selectedPanels.get(3)==null){
                        ToastUtil.showLong(AddSlltcActivity.this, getString(R.string.please_select_panel));
                        return;
                    }
                }
                Intent intent=new Intent (AddSlltcActivity.this,AddElectricActivity.class);
                intent.putExtra("selectedEle", selectedElement);
                intent.putExtra("roomid", roomId);
                intent.putExtra("devId", devId);
                // The cast holds because selectedPanels is an ArrayList. Slots without a choice
                // travel as null entries.
                intent.putExtra("selectedEleList", (Serializable)selectedPanels);
                startActivity(intent);
                finish();
            }
        });
        actionBar.setCancelButton(getString(R.string.back), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving part-way through asks for confirmation, and only the positive button
                // calls finish().
                CustomAlertDialog alertDialog = new CustomAlertDialog(AddSlltcActivity.this);
                alertDialog.createView().setMessage(getString(R.string.finish_while_adding)).setPositiveButton(getString(R.string.sure), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
            }
        });
	}
	
	@Override
	public void onBackPressed() {
	    // The back key gets the same confirmation as the action bar's back button instead of the
	    // default immediate finish.
	    CustomAlertDialog alertDialog = new CustomAlertDialog(AddSlltcActivity.this);
        alertDialog.createView().setMessage(getString(R.string.finish_while_adding)).setPositiveButton(getString(R.string.sure), new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setNegativeButton(getString(R.string.cancel), null).show();
	}
	
	private void registerPanelReceiver() {
		// One receiver handles all four slot actions. Each action string names a slot and must
		// match the strings passed to showPanelPicker in handleTemplateList.
		panelReceiver=new PanelSelectReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.dallatro.smarthomecellphone.select.panel1");
		intentFilter.addAction("com.dallatro.smarthomecellphone.select.panel2");
		intentFilter.addAction("com.dallatro.smarthomecellphone.select.panel3");
		intentFilter.addAction("com.dallatro.smarthomecellphone.select.panel4");
		// The receiver is registered here and unregistered in onDestroy, so selections only arrive
		// while this activity exists.
		registerReceiver(panelReceiver,intentFilter);
	}

	private void initViews() {
		final TextView[] tvNames={(TextView) findViewById(R.id.tv_panel1),
				(TextView) findViewById(R.id.tv_panel2),
				(TextView) findViewById(R.id.tv_panel3),
				(TextView) findViewById(R.id.tv_panel4)};
		//***********布局转化***********//
		RelativeLayout r1 = (RelativeLayout) findViewById(R.id.rl_add1);
		RelativeLayout r2 = (RelativeLayout) findViewById(R.id.rl_add2);
		RelativeLayout r3 = (RelativeLayout) findViewById(R.id.rl_add3);
		RelativeLayout r4 = (RelativeLayout) findViewById(R.id.rl_add4);
		panelLayouts[0] = r1;
		panelLayouts[1] = r2;
		panelLayouts[2] = r3;
		panelLayouts[3] = r4;
		
		// All four slots start hidden, so any slot beyond panelCount stays hidden.
		for(int i=0;i<tvNames.length;i++){//设置默认不显示
			tvNames[i].setVisibility(View.INVISIBLE);
			panelLayouts[i].setVisibility(View.INVISIBLE);
		}
		for(int i=0;i<panelCount;i++){//设置显示项数目及点击事件
			// Captured 1-based index. requestPanelTemplates and the handler carry it as 1 to 4,
			// while the arrays use 0 to 3.
			final int panelIndex=i+1;
			tvNames[i].setVisibility(View.VISIBLE);
			panelLayouts[i].setVisibility(View.VISIBLE);
			panelLayouts[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					requestPanelTemplates(panelIndex);
				}
			});
		}
		
		// Plus icons and labels for each slot; showPanelView hides them once the slot has a
		// preview.
		ImageView iv1 = (ImageView) findViewById(R.id.icon_add1);
		ImageView iv2 = (ImageView) findViewById(R.id.icon_add2);
		ImageView iv3 = (ImageView) findViewById(R.id.icon_add3);
		ImageView iv4 = (ImageView) findViewById(R.id.icon_add4);
		panelIcons[0] = iv1;
		panelIcons[1] = iv2;
		panelIcons[2] = iv3;
		panelIcons[3] = iv4;

		TextView tv1 = (TextView) findViewById(R.id.tv_add1);
		TextView tv2 = (TextView) findViewById(R.id.tv_add2);
		TextView tv3 = (TextView) findViewById(R.id.tv_add3);
		TextView tv4 = (TextView) findViewById(R.id.tv_add4);
		panelNames[0] = tv1;
		panelNames[1] = tv2;
		panelNames[2] = tv3;
		panelNames[3] = tv4;
	}
	
	/**
	 * @requestPanelTemplates 发送请求 得到模板列表 
	 */
	private void requestPanelTemplates(int panelIndex){
		// The handler reads the reply JSON from obj and the requesting slot from arg1, which it
		// uses to pick that slot's picker action.
		Message msg=handler.obtainMessage();
		msg.what=33;
		msg.arg1=panelIndex;
		sendDatatoServer("getConjoinedEleTempl", msg);
	}
	
	private void showPanelPicker(Context context,ArrayList<String> list,String action){
		// The picker cannot be dismissed by the back key or an outside touch, so it closes only
		// through its own items. The action string given to ActionSheet is one that
		// PanelSelectReceiver listens for.
		ActionSheet dialog=new ActionSheet(context,action).
				create().
				setTitle(getString(R.string.select_panel)).
				setCancelable(false).
				setCanceledOnTouchOutside(false).
				addItems(list);
		dialog.show();
	}
	
	//得到模板列表 之后显示相应的选项数目
	private void handleTemplateList(String msg,final int panelIndex) {
		// The list is cleared before parsing. A reply that fails part-way leaves only the
		// templates read so far and shows no picker.
		templates.clear();
		try {
			// Each data entry needs TemplateIcon, Type and TemplateName. A missing key throws
			// JSONException, which the catch below only logs.
			JSONArray mJsonArray = new JSONObject(msg).getJSONArray("data");
			for(int i=0;i<mJsonArray.length();i++){
				JSONObject mJsonObject= (JSONObject)mJsonArray.get(i);
				Electric electric=new Electric();
				electric.setElectricImg(mJsonObject.getString("TemplateIcon"));
				electric.setElectricType(mJsonObject.getString("Type"));
				electric.setElectricName(mJsonObject.getString("TemplateName"));
				templates.add(electric);
			}
		
			final ArrayList<String> name=new ArrayList<String>();
			// Picker rows follow the order of templates, so a row position equals the templates
			// index that the receiver looks up.
			for(int i=0;i<templates.size();i++) name.add(templates.get(i).getElectricName());
			// Maps slots 1 to 4 to their action strings; any other value shows no picker.
			switch (panelIndex) {
			case 1:
				showPanelPicker(AddSlltcActivity.this,name,"com.dallatro.smarthomecellphone.select.panel1");
				break;
			case 2:
				showPanelPicker(AddSlltcActivity.this,name,"com.dallatro.smarthomecellphone.select.panel2");
				break;
			case 3:
				showPanelPicker(AddSlltcActivity.this,name,"com.dallatro.smarthomecellphone.select.panel3");
				break;
			case 4:
				showPanelPicker(AddSlltcActivity.this,name,"com.dallatro.smarthomecellphone.select.panel4");
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @showPanelView 显示面板资料 
	 */
	public void showPanelView(Electric template,int panelIndex) {
		// When a choice is replaced, the earlier preview in this zero-based slot is removed first
		// so previews never stack.
		if(panelViews[panelIndex]!=null){
			panelLayouts[panelIndex].removeView(panelViews[panelIndex]);
		}
		String type=template.getElectricType();
		//***********布局转化***********//
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The layout is chosen from the template's Type. The branches below assume that layout
		// holds the ids they look up; otherwise findViewById returns null and the calls on the
		// result throw.
		View panelView= LayoutInflater.from(this).inflate(ElectricIntentFactory.getLayoutId(type), null);
		panelView.setLayoutParams(params);
		panelViews[panelIndex]=panelView;
		panelLayouts[panelIndex].addView(panelView);
		
		//***********设置加号不显示***********//
		panelIcons[panelIndex].setVisibility(View.INVISIBLE);
		panelNames[panelIndex].setVisibility(View.INVISIBLE);

		//***********设置电器名称及图标***********//
		if(type.contains("multilamp")){
			TextView title = (TextView) panelView.findViewById(R.id.tv_name);
			title.setText(template.getElectricName());
			ImageView[] ivs=new ImageView[4];
			int[] iconIds={R.id.img_panel_lamp_icon1,
					R.id.img_panel_lamp_icon2,
					R.id.img_panel_lamp_icon3,
					R.id.img_panel_lamp_icon4};
			int[] nameIds={R.id.tv_panel_lamp_name1,
					R.id.tv_panel_lamp_name2,
					R.id.tv_panel_lamp_name3,
					R.id.tv_panel_lamp_name4
			};
			for(int i=0;i<ivs.length;i++){
				ivs[i]=(ImageView) panelView.findViewById(iconIds[i]);
				ivs[i].setImageResource(R.drawable.bulb_off);
			}
			
			TextView[] tvs=new TextView[4];
			for(int i=0;i<tvs.length;i++){
				tvs[i]=(TextView) panelView.findViewById(nameIds[i]);
				tvs[i].setText(getString(R.string.switch_)+(i+1));
			}
			
			// The numeric suffix gives the number of visible switches. For multilamp3, index is 3,
			// so the loop hides only the fourth switch and shows switches 1 to 3. Plain multilamp
			// shows one switch, and an unlisted multilamp type keeps 0 and hides all four.
			int index=0;
			if(type.equals("multilamp")){
				index=1;
			}else if(type.equals("multilamp2")){
				index=2;
			}else if(type.equals("multilamp3")){
				index=3;
			}else if(type.equals("multilamp4")){
				index=4;
			}
			for(int i=index;i<ivs.length;i++){
				ivs[i].setVisibility(View.INVISIBLE);
				tvs[i].setVisibility(View.INVISIBLE);
			}
			
		}else if(type.contains("multidimmer")){
			// Plain multidimmer uses a single-icon layout, and numbered variants use the
			// four-channel layout below.
			if(type.equals("multidimmer")){
				((ImageView)panelView.findViewById(R.id.icon)).setImageResource(R.drawable.multidimmer);
				((TextView)panelView.findViewById(R.id.name)).setText(template.getElectricName());
			}else{
				TextView title = (TextView) panelView.findViewById(R.id.tv_name);
				title.setText(template.getElectricName());
				ImageView[] ivs=new ImageView[4];
				int[] iconIds={R.id.img_panel_dimme_icon1,
						R.id.img_panel_dimme_icon2,
						R.id.img_panel_dimme_icon3,
						R.id.img_panel_dimme_icon4};
				int[] nameIds={R.id.tv_panel_dimme_name1,
						R.id.tv_panel_dimme_name2,
						R.id.tv_panel_dimme_name3,
						R.id.tv_panel_dimme_name4
				};
				for(int i=0;i<ivs.length;i++){
					ivs[i]=(ImageView) panelView.findViewById(iconIds[i]);
					ivs[i].setImageResource(R.drawable.multidimmer);
				}
				
				TextView[] tvs=new TextView[4];
				for(int i=0;i<tvs.length;i++){
					tvs[i]=(TextView) panelView.findViewById(nameIds[i]);
					tvs[i].setText(getString(R.string.dimming_)+(i+1));
				}
				
				// Same suffix rule as multilamp: for example, multidimmer2 leaves two channels
				// visible and hides the other two.
				int index=0;
				if(type.equals("multidimmer")){
					index=1;
				}else if(type.equals("multidimmer2")){
					index=2;
				}else if(type.equals("multidimmer3")){
					index=3;
				}else if(type.equals("multidimmer4")){
					index=4;
				}
				for(int i=index;i<ivs.length;i++){
					ivs[i].setVisibility(View.INVISIBLE);
					tvs[i].setVisibility(View.INVISIBLE);
				}
			}
		}else if(type.contains("sightpanel")){
			((ImageView)panelView.findViewById(R.id.icon)).setImageResource(R.drawable.sightpannel);
			((TextView)panelView.findViewById(R.id.name)).setText(template.getElectricName());
		}else if(type.equals("DoublePanel")||type.equals("DoublePanel2")||type.equals("DoublePanel3")){
			int[] iconIds={R.id.img_panel_lamp_icon1,
					R.id.img_panel_lamp_icon2,
					R.id.img_panel_lamp_icon3,
					R.id.img_panel_lamp_icon4};
			int[] nameIds={R.id.tv_panel_lamp_name1,
					R.id.tv_panel_lamp_name2,
					R.id.tv_panel_lamp_name3,
					R.id.tv_panel_lamp_name4
			};
			
			ImageView[] ivs=new ImageView[4];
			TextView[] tvs=new TextView[4];
			TextView title = (TextView) panelView.findViewById(R.id.tv_name);
			title.setText(template.getElectricName());
			
			for(int i=0;i<iconIds.length;i++){
				ivs[i]=(ImageView) panelView.findViewById(iconIds[i]);
				tvs[i]=(TextView)panelView.findViewById(nameIds[i]);
			}
			
			// DoublePanel starts with all four entries hidden, and the loop below reveals the
			// first index entries.
			for(int i=0;i<ivs.length;i++){
				ivs[i].setVisibility(View.INVISIBLE);
				tvs[i].setVisibility(View.INVISIBLE);
			}
			
			int index=0;
			if(type.equals("DoublePanel")){
				index=1;
			}else if(type.equals("DoublePanel2")){
				index=2;
			}else if(type.equals("DoublePanel3")){
				index=3;
			}
			// Labels count from 0. For DoublePanel2 with template name Hall, the two visible
			// entries read Hall-0 and Hall-1.
			for(int i=0;i<index;i++){
				ivs[i].setVisibility(View.VISIBLE);
				tvs[i].setVisibility(View.VISIBLE);
				tvs[i].setText(template.getElectricName()+"-"+i);
			}
			
		}else if(type.equals("rollershutter")){//卷帘
			// A roller shutter reuses the on and off labels as up and down.
			TextView tvOn = (TextView) panelView.findViewById(R.id.tv_on);
			TextView tvOff = (TextView) panelView.findViewById(R.id.tv_off);
			tvOn.setText(getString(R.string.ele_up));
			tvOff.setText(getString(R.string.ele_down));
			TextView title = (TextView) panelView.findViewById(R.id.name);
			title.setText(template.getElectricName());
			ImageView icon = (ImageView) panelView.findViewById(R.id.icon);
			icon.setImageResource(R.drawable.juanlian);
		}else if(type.equals("curtain")||type.equals("rollershutterWXC")||type.equals("")){
			TextView title = (TextView) panelView.findViewById(R.id.name);
			title.setText(template.getElectricName());
			ImageView icon = (ImageView) panelView.findViewById(R.id.icon);
			// rollershutterWXC shares the curtain branch but uses the roller shutter icon, and
			// curtain gets the curtain icon.
			if(type.equals("rollershutterWXC")){
				icon.setImageResource(R.drawable.juanlian);
			}else if(type.equals("")){
			    icon.setImageResource(R.drawable.tuichuangji);
			}else{
				icon.setImageResource(R.drawable.curtain);
			}
		}
	}
	
	
	/**
	 * Receives the picker's choice: the index extra selects from templates, and the action names
	 * the slot.
	 */
	class PanelSelectReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int index=intent.getIntExtra("index", 0);
			// An index outside the current templates list is ignored, including the default 0 when
			// templates is empty.
			if(index<0||index>=templates.size()){
				return;
			}
			Electric template=templates.get(index);
			if(action.equals("com.dallatro.smarthomecellphone.select.panel1")){
				// The preview is drawn before the choice is stored, and both use the same
				// zero-based slot.
				showPanelView(template, 0);
				selectedPanels.set(0, template);
			}else if(action.equals("com.dallatro.smarthomecellphone.select.panel2")){
				showPanelView(template, 1);
				selectedPanels.set(1, template);
			}else if(action.equals("com.dallatro.smarthomecellphone.select.panel3")){
				showPanelView(template, 2);
				selectedPanels.set(2, template);
			}else if(action.equals("com.dallatro.smarthomecellphone.select.panel4")){
				showPanelView(template, 3);
				selectedPanels.set(3, template);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an onCreate that failed before registerPanelReceiver ran.
		if(panelReceiver!=null){
			unregisterReceiver(panelReceiver);
		}
	}
	
	
}
