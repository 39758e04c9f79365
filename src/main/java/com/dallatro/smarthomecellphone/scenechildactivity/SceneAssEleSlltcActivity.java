/*
 * Builds the scene-editing panel for a group of linked devices and turns the user's choices back
 * into scene data. onCreate reads the "child" and "item" extras and lays out one panel per scene
 * item: switch rows for lamp, panel and cover types, and a seek bar for dimmer and rollershutter
 * types. A second pass in buildControls then applies the values saved in sceneData's multi-child
 * JSON to those widgets. The list of ElementControl objects is the shared state, filled in item
 * order, so index i in controls matches index i in sceneItems; collectResult relies on this when
 * it writes JSON per item. Saving runs collectResult, which stores the result intent, and then
 * finishes.
 */
package com.dallatro.smarthomecellphone.scenechildactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.SceneAssEleItem;
import com.dallatro.smarthomecellphone.model.SceneAssMulitEleItem;
import com.dallatro.smarthomecellphone.unit.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表设备 控制面板界面
 */
public class SceneAssEleSlltcActivity extends BaseAssEleActivity {
    private TextView nameText;
    private LinearLayout contentLayout;
    private LinearLayout singleControlLayout;
    /**
     * Holds one entry per scene item, added in the same order as sceneItems. Every branch of
     * buildControls adds exactly one, including a blank entry for unsupported types, so the two
     * lists stay index-aligned.
     */
    private List<ElementControl> controls = new ArrayList<ElementControl>();
    private LinearLayout allControlLayout;
    private SwitchButton allControlSwitch;
    private RadioGroup controlTypeGroup;
    private SeekBar valueSeekBar;
    /**
     * valueSeekBar and valueText point only at the most recently built dimmer panel; each dimmer's
     * own widgets are kept in its ElementControl.
     */
    private TextView valueText;
    private ArrayList<SceneAssMulitEleItem> childItems;//in
    private ArrayList<SceneAssEleItem> sceneItems;//in
    /**
     * Created by showExecTimeFragment during initViews; collectResult calls toJson on it, so it
     * must exist before saving.
     */
    private ExecTimeFragment execTimeFragment; //设置执行时段

    //子碎片：执行时段
    private void showExecTimeFragment(){
        System.out.println("连体面板：执行时段数量："+sceneData.getChildList());
        if(sceneData.getChildList() != null){
             System.out.println("连体面板：执行时段数量："+sceneData.getChildList().size());
        }

        // The fragment receives sceneData's child list, whatever it is, as its time periods and is
        // added into the layout_exec_time container.
        execTimeFragment = new ExecTimeFragment();
        execTimeFragment.setTimePeriods(sceneData.getChildList());
        getSupportFragmentManager().beginTransaction().add(R.id.layout_exec_time, execTimeFragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置状态栏字体颜色等
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_scene_ass_slltc);

        // Order matters here. The intent extras must be loaded before buildControls reads
        // sceneItems. initViews must find contentLayout and set the mode before buildControls adds
        // panels and overrides switch states with saved values.
        loadIntentData();
        findView();
        initViews();
        buildControls();
        refreshState();
    }

    private void loadIntentData() {
        // Both extras must be present, because the loops below iterate them directly and a null
        // list ends in a NullPointerException.
        childItems = getIntent().getParcelableArrayListExtra("child");
        sceneItems = (ArrayList<SceneAssEleItem>) getIntent().getSerializableExtra("item");

        for (SceneAssMulitEleItem childData : childItems) {
            Logger.logInfo("SceneAssEleSlltc","childData:"+childData.getEleName());
        }
        for (SceneAssEleItem sceneAssSlltcChilds : sceneItems) {
            Logger.logInfo("SceneAssEleSlltc","sceneAssSlltcChilds:"+sceneAssSlltcChilds.getElectricName());
        }
    }

    private void initViews(){
        nameText = (TextView)findViewById(R.id.name_tv);
        contentLayout = (LinearLayout)findViewById(R.id.ll_content);
        allControlLayout = (LinearLayout)findViewById(R.id.all_control_layout);
        allControlSwitch = (SwitchButton)findViewById(R.id.sb_all_control);

        controlTypeGroup = (RadioGroup)findViewById(R.id.controlTypeRG);
        // Switching between whole-panel and per-item control only swaps which layout is visible;
        // widget states in the hidden layout are kept. collectResult reads whichever mode is
        // checked.
        controlTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if(id == R.id.control_type_all_rb){//整体
                    allControlLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                }else{//单独
                    allControlLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        String name = getIntent().getStringExtra("slltcEleName");
        nameText.setText(name);

        // Control mode 2 opens the per-item panel; any other value opens the whole-panel switch, which
        // starts on only when the conjoined action is 1 (open).
        if(sceneData.getControlMode() == 2){
            allControlLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            // The listener is already registered, so check() also runs it and repeats the
            // visibility settings just above.
            controlTypeGroup.check(R.id.control_type_single_rb);
        }else{
            allControlLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            controlTypeGroup.check(R.id.control_type_all_rb);
            if(sceneData.getConjoinedAction() == 1){
                allControlSwitch.setChecked(true,false);
            }else{
                allControlSwitch.setChecked(false,false);
            }
        }

        // Runs after either branch, so the exec-time fragment is created whatever the control
        // mode.
        showExecTimeFragment();
    }

    /**
     * For each scene item, this inflates a panel into contentLayout, records its widgets in an
     * ElementControl and seeds them from the item itself. A second pass over sceneData's
     * multi-child entries then overwrites those seeds with the values saved in their JSON.
     */
    private void buildControls(){
        for(int index=0;index<sceneItems.size();index++){//控制面板创建
            SceneAssEleItem sceneAssSlltcChild = sceneItems.get(index);
            String eleType = sceneAssSlltcChild.getElectricType();
            Logger.logInfo("judgeData:",sceneAssSlltcChild.getElectricName()+"eleType:"+eleType+",port:"+sceneAssSlltcChild.getZwPort());
            // contains matches variants of multilamp and DoublePanel, such as a type named
            // multilamp2, while cover types must match exactly. The inner check below separates
            // exact names from variants.
            if(eleType.contains("multilamp") || eleType.contains("DoublePanel") ||
                    eleType.equals("curtain") || eleType.equals("rollershutterWXC") || eleType.equals("window1g")) {
                // Full width, with height wrapping the content.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                View itemView = LayoutInflater.from(this).inflate(R.layout.layout_slltc_multilamp, null);
                itemView.setLayoutParams(params);
                contentLayout.addView(itemView);

                TextView panelNameText = (TextView) itemView.findViewById(R.id.tv_panel_name);
                singleControlLayout = (LinearLayout) itemView.findViewById(R.id.single_control_layout);
                // The multilamp layout provides four channel rows. In each row, the first child is
                // its name label and sb_all_control is its switch.
                LinearLayout[] chilLayouts = new LinearLayout[4];
                SwitchButton[] switchButtons = new SwitchButton[4];
                TextView[] nameTexts = new TextView[4];
                for (int i = 0; i < chilLayouts.length; i++) { //4路
                    chilLayouts[i] = (LinearLayout) singleControlLayout.getChildAt(i);//单控
                    switchButtons[i] = (SwitchButton) chilLayouts[i].findViewById(R.id.sb_all_control);
                    nameTexts[i] = (TextView) chilLayouts[i].getChildAt(0);
                }
                //最外层
                ElementControl control = new ElementControl();
                // Exact type names get a single switch in row 0, on when getRoomId2 is non-zero.
                // Variant names get one row and one sub-control per child channel, and the parent
                // keeps no switch of its own.
                if (eleType.equals("multilamp") || eleType.equals("DoublePanel") ||
                        eleType.equals("curtain") || eleType.equals("rollershutterWXC") || eleType.equals("window1g")) { //灯泡式按钮
                    panelNameText.setText(sceneAssSlltcChild.getElectricName());

                    chilLayouts[0].setVisibility(View.VISIBLE);
                    //初始值
                    boolean target = false;
                    if (sceneAssSlltcChild.getRoomId2() != 0) {
                        target = true;
                    }
                    switchButtons[0].setChecked(target, false);
                    nameTexts[0].setText(sceneAssSlltcChild.getElectricName());

                    control.eleType = eleType;
                    control.bit = sceneAssSlltcChild.getZwPort();
                    control.name = sceneAssSlltcChild.getElectricName();
                    control.switchButton = switchButtons[0];
                } else { //多灯
                    panelNameText.setText(sceneAssSlltcChild.getElectricName());

                    ArrayList<SceneAssMulitEleItem> multiChilds = sceneAssSlltcChild.getSceneAssMultiChilds();
                    //设置值
                    List<ElementControl> subControlList = new ArrayList<>();
                    // Channel k fills row k, so only four channels have rows to fill.
                    for (int k = 0; k < multiChilds.size(); k++) {
                        SceneAssMulitEleItem multilampEleItem = multiChilds.get(k);
                        chilLayouts[k].setVisibility(View.VISIBLE);
                        //初始值
                        boolean target = false;
                        if (multilampEleItem.getValue() != 0) {
                            target = true;
                        }
                        switchButtons[k].setChecked(target, false);
                        nameTexts[k].setText(multilampEleItem.getEleName());

                        ElementControl subcontrol = new ElementControl();
                        control.eleType = eleType;
                        control.bit = sceneAssSlltcChild.getZwPort();
                        control.name = sceneAssSlltcChild.getElectricName();

                        subcontrol.eleType = eleType;
                        // Each sub-control is keyed by the channel's own port, which the saved
                        // JSON bit is compared against later.
                        subcontrol.bit = multilampEleItem.getElePort();
                        subcontrol.name = multilampEleItem.getEleName();
                        subcontrol.switchButton = switchButtons[k];
                        subControlList.add(subcontrol);
                    }
                    control.subControls = subControlList;
                }
                controls.add(control);
            }else if(eleType.contains("multidimmer") || eleType.equals("rollershutter")){  //多灰度式
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                View itemView = LayoutInflater.from(this).inflate(R.layout.layout_slltc_multidimmer, null);
                itemView.setLayoutParams(params);
                contentLayout.addView(itemView);

                TextView panelNameText = (TextView)itemView.findViewById(R.id.tv_panel_name);
                panelNameText.setText(sceneAssSlltcChild.getElectricName());

                if(eleType.contains("multidimmer") || eleType.equals("rollershutter")){//单
                    valueSeekBar = (SeekBar) itemView.findViewById(R.id.vauleSeekBar);
                    valueText = (TextView) itemView.findViewById(R.id.valueText);
                    // The bar starts at getRoomId2 and the label shows it as a percentage; for
                    // example, 40 gives "40%".
                    valueSeekBar.setProgress(sceneAssSlltcChild.getRoomId2());
                    valueText.setText(valueSeekBar.getProgress() + "%");
                    valueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        // The label updates only when the drag ends, not during it; collectResult
                        // reads the progress from the seek bar itself.
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            valueText.setText(seekBar.getProgress() + "%");
                        }
                    });

                    ElementControl control = new ElementControl();
                    control.eleType = eleType;
                    control.name = sceneAssSlltcChild.getElectricName();
                    control.bit = sceneAssSlltcChild.getZwPort();
                    control.seekBar= valueSeekBar;
                    control.valueText  = valueText;
                    controls.add(control);
                }
            }else{
                // Unsupported types still get an empty control so that controls stays aligned with
                // sceneItems; all its widgets are null.
                ElementControl control = new ElementControl();
                controls.add(control);
            }

            // Dividers go only between panels. With three items, indexes 0 and 1 each add one and
            // the last adds none.
            if(sceneItems.size() - 1 > index){//添加分割线
                addDivider(this);
            }
            Logger.logInfo("num:",""+controls.size());
        }
        // In this second pass, each saved multi-child carries a JSON string with a bit and an
        // optional value, and that value is applied to the matching control's widgets.
        ArrayList<SceneAssMulitEleItem> sceneAssMultChilds = sceneData.getSceneAssMultiChilds();
        if(sceneAssMultChilds != null){
            for(int i=0;i<sceneAssMultChilds.size();i++){
                SceneAssMulitEleItem sceneAssMultEleItem = sceneAssMultChilds.get(i);
                String jsonStr = sceneAssMultEleItem.getJsonStr();

                System.out.println(sceneData.getElectricName()+"sceneAssMultEleItem:"+sceneAssMultEleItem.getEleName()+",eleType:"+sceneAssMultEleItem.getSceneData()+"jsonStr:"+jsonStr);

                //根据bit 获取控制单位
                ElementControl target = null;
                // Any exception in this block is caught and ignored, including bad JSON, a missing
                // bit or a control lacking the expected widget. That entry then simply gets no
                // update from this lookup.
                try{
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    int bit = jsonObj.getInt("bit");
                    for(ElementControl control:controls){
                        Logger.logInfo("设置数据：",control.name);
                        if(control.bit == bit){
                            target = control;
                            break;
                        }
                    }
                    if(target != null){
                        Logger.logInfo("target---name:",target.name+",type:"+target.eleType);
                        //设置控制单位值
                        String eleType = target.eleType;
                        // A missing or JSON-null value counts as 0, which turns the switch off.
                        int value = jsonObj.isNull("value") ? 0 : jsonObj.getInt("value");
                        if (eleType.contains("multilamp")) {
                            if (eleType.equals("multilamp")){
                                //灯泡
                                if (value == 0) {
                                    target.switchButton.setChecked(false, false);
                                } else {
                                    target.switchButton.setChecked(true, false);
                                }
                            }else{
                                //多灯
                                List<ElementControl> subControlList = target.subControls;
                                for(int k=0;k<subControlList.size();k++){
                                    ElementControl subControl = subControlList.get(k);
                                    if(bit == subControl.bit){
                                        if (value == 0) {
                                            subControl.switchButton.setChecked(false, false);
                                        } else {
                                            subControl.switchButton.setChecked(true, false);
                                        }
                                    }
                                }
                            }
                        } else if (eleType.contains("multidimmer") || eleType.contains("rollershutter")) {
                            // Both dimmer and rollershutter-named types take the value directly as
                            // progress; for example, 60 sets the bar to 60 and the label to "60%".
                            target.seekBar.setProgress(value);
                            target.valueText.setText(String.valueOf(value)+"%");
                        }
                    }
                }catch (Exception e){
                }

                //按bit所在分组获取控制单位
                try{
                    // The second lookup maps the bit to a panel in groups of three: bits 1–3 go to
                    // controls[0], 4–6 to controls[1], 7–9 to controls[2] and 10–12 to
                    // controls[3]. For example, bit 5 selects the second panel, and bits outside
                    // 1–12 match nothing.
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    int bit = jsonObj.getInt("bit");
                    Logger.logInfo("选择，","bit:"+bit+",jsonStr:"+sceneAssMultEleItem.getJsonStr());
                    ElementControl groupTarget = null;
                    switch(bit){
                        case 1:
                        case 2:
                        case 3:{
                            // controls.get throws IndexOutOfBoundsException when fewer panels
                            // exist; such an entry is skipped by the catch below.
                            groupTarget = controls.get(0);
                            break;
                        }
                        case 4:
                        case 5:
                        case 6:{
                            groupTarget = controls.get(1);
                            break;
                        }
                        case 7:
                        case 8:
                        case 9:{
                            groupTarget = controls.get(2);
                            break;
                        }
                        case 10:
                        case 11:
                        case 12:{
                            groupTarget = controls.get(3);
                            break;
                        }
                    }
                    if(groupTarget != null){
                        //设置控制单位值
                        String eleType = groupTarget.eleType;
                        Logger.logInfo("s设置数据2--","bit:"+bit+",name:"+groupTarget.name+",type:"+groupTarget.eleType);
                        int value = jsonObj.isNull("value") ? 0 : jsonObj.getInt("value");
                        // For lamp and panel types, exact names use the parent switch. Variants
                        // update the sub-control whose port equals the bit.
                        if(eleType.contains("multilamp") || eleType.contains("DoublePanel")){
                            if(eleType.equals("multilamp") || eleType.equals("DoublePanel")){
                                //灯泡
                                if (value == 0) {
                                    groupTarget.switchButton.setChecked(false, false);
                                } else {
                                    groupTarget.switchButton.setChecked(true, false);
                                }
                            }else{
                                //多灯
                                List<ElementControl> subControlList = groupTarget.subControls;
                                for(int k=0;k<subControlList.size();k++){
                                    ElementControl subControl = subControlList.get(k);
                                    if(bit == subControl.bit){
                                        if (value == 0) {
                                            subControl.switchButton.setChecked(false, false);
                                        } else {
                                            subControl.switchButton.setChecked(true, false);
                                        }
                                    }
                                }
                            }
                        }else if(eleType.contains("multidimmer")){
                            // Only multidimmer-named types are handled in this lookup; a
                            // rollershutter panel is updated only by the first lookup.
                            groupTarget.seekBar.setProgress(value);
                            groupTarget.valueText.setText(String.valueOf(value)+"%");
                        }else if(eleType.equals("curtain") || eleType.equals("rollershutterWXC") || eleType.equals("window1g")){
                            // Cover types use 1 for on and 3 for off, the same codes collectResult
                            // writes. Any other value leaves the switch as it was.
                            if(value == 1){
                                groupTarget.switchButton.setChecked(true, false);
                            }else if(value == 3){
                                groupTarget.switchButton.setChecked(false, false);
                            }
                        }
                    }
                } catch (Exception e) {
                    // The stack trace is printed and the loop continues with the next saved entry.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends a separator after the latest panel: 1dp high and full width, with an 8dp inset on
     * left and right. Both sizes are passed through DensityUtil.dpToPx.
     */
    private void addDivider(Context context){
        TextView dividingLine = new TextView(context);
        dividingLine.setBackgroundColor(Color.parseColor("#f1f1f1"));
        LinearLayout.LayoutParams contenParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context,1));
        int margin = DensityUtil.dpToPx(context,8);
        contenParams.setMargins(margin,0,margin,0);
        dividingLine.setLayoutParams(contenParams);
        contentLayout.addView(dividingLine);
    }

    public void refreshState(){
        if(eleJson == null)
        return;
    }

    //根据电器类型获取控制接口名称
    private String getControlIface(String name){
        String iface = "";
        if(name.contains("DoublePanel")){
            iface = "SetDCP";
        }else if(name.contains("multilamp")) {
            iface = "setSwitch";
        }else if(name.equals("rollershutter") || name.equals("curtain") || name.equals("window1g")  || name.equals("rollershutterWXC")){
            iface = "setSwitch";
        }else if(name.contains("multidimmer")){
            iface = "setBitLightness";
        }
        return iface;
    }

    //收集信息
    public void collectResult(){ //编辑结束
        JSONObject jsonObj = new JSONObject();
        if(sceneItems != null){
            ArrayList<SceneAssMulitEleItem> multiChilds = new ArrayList<>(); //保存控制分路数据

            try{
                jsonObj.put("nid", sceneData.getNodeId());
                jsonObj.put("devId", sceneData.getDeviceId());
                jsonObj.put("value", "0");
                jsonObj.put("bit", "0");

                if (execTimeFragment.toJson() != null){ //时段
                    jsonObj.put("execTime", execTimeFragment.toJson());
                }
                // Whole-panel mode returns early. iface becomes conjoinedOpen or conjoinedClose
                // from the single switch, the per-channel list stays empty and the per-item loop
                // never runs.
                if(controlTypeGroup.getCheckedRadioButtonId() == R.id.control_type_all_rb){ //整体控制
                    if(allControlSwitch.isChecked()){
                        jsonObj.put("iface", "conjoinedOpen");
                    }else{
                        jsonObj.put("iface", "conjoinedClose");
                    }
                    sceneData.setJsonStr(jsonObj.toString());
                    sceneData.setSceneAssMultiChilds(multiChilds);
                    sceneData.setSceneAssSlltcChilds(sceneItems);
                    sceneData.setAssScene(switchButton.isChecked());

                    Intent intent = new Intent();
                    intent.putExtra("data",sceneData);
                    setResult(0,intent);
                    return;
                }else{
                    // In per-item mode, each item's JSON is written to the item itself and to a
                    // new entry in multiChilds. controls.get(i) is the panel built for item i.
                    jsonObj.put("iface", "setSwitch");
                }

                for(int i=0;i<sceneItems.size();i++){
                    SceneAssEleItem sceneAssSlltcChild = sceneItems.get(i);
                    String eleType = sceneAssSlltcChild.getElectricType();
                    Logger.logInfo("关联电器：","type:"+eleType);
                    SceneAssMulitEleItem multiChildData = new SceneAssMulitEleItem();
                    // A fresh JSON object is made per item. Inside the multi-channel loop it is
                    // reused across channels, but each channel snapshots it with toString, so each
                    // entry records that channel's bit and value.
                    JSONObject jsonObject = new JSONObject();

                    if(eleType.contains("multilamp") || eleType.contains("DoublePanel")) {
                        if (execTimeFragment.toJson() != null) { //时段
                            jsonObject.put("execTime", execTimeFragment.toJson());
                        }
                        if(eleType.equals("multilamp") || eleType.equals("DoublePanel")){//灯泡
                            jsonObject.put("iface", getControlIface(eleType));
                            jsonObject.put("eid", sceneData.getElectricId());
                            jsonObject.put("nid", sceneData.getNodeId());
                            jsonObject.put("devId", sceneData.getDeviceId());
                            jsonObject.put("bit", sceneAssSlltcChild.getZwPort());

                            // A lamp switch that is on is sent as the string "255" and off as "0".
                            // The item's status and the entry's value get the same numbers as
                            // integers.
                            if (controls.get(i).switchButton.isChecked()) {
                                jsonObject.put("value", "255");
                                sceneAssSlltcChild.setElectricStatus(255);
                                multiChildData.setValue(255);
                            } else {
                                jsonObject.put("value", "0");
                                sceneAssSlltcChild.setElectricStatus(0);
                                multiChildData.setValue(0);
                            }
                            sceneAssSlltcChild.setJsonStr(jsonObject.toString());
                            multiChildData.setJsonStr(jsonObject.toString());
                            multiChilds.add(multiChildData);
                        }else{//多灯
                            ArrayList<SceneAssMulitEleItem> sceneAssMultChilds = sceneAssSlltcChild.getSceneAssMultiChilds();
                            for(ElementControl control:controls){
                                Logger.logInfo("类型匹配：",control.eleType);
                            }
                            // Sub-control k was built from channel k of this same child list, so
                            // the k-th switch belongs to the k-th channel. The item's own JSON
                            // ends up holding the last channel's command.
                            ElementControl control = controls.get(i);
                            for(int k=0;k<sceneAssMultChilds.size();k++){ //多灯
                                SceneAssMulitEleItem channelChild = new SceneAssMulitEleItem();
                                SceneAssMulitEleItem sceneAssMultChild = sceneAssMultChilds.get(k);
                                jsonObject.put("iface", getControlIface(eleType));
                                jsonObject.put("eid", sceneData.getElectricId());
                                jsonObject.put("nid", sceneData.getNodeId());
                                jsonObject.put("devId", sceneData.getDeviceId());
                                jsonObject.put("bit", sceneAssMultChild.getElePort());
                                ElementControl childControl = control.subControls.get(k);
                                if (childControl.switchButton.isChecked()) {
                                    jsonObject.put("value", "255");
                                    sceneAssMultChild.setValue(255);
                                    channelChild.setValue(255);
                                }
                                else {
                                    jsonObject.put("value", "0");
                                    sceneAssMultChild.setValue(0);
                                    channelChild.setValue(0);
                                }
                                sceneAssSlltcChild.setJsonStr(jsonObject.toString());
                                channelChild.setJsonStr(jsonObject.toString());
                                multiChilds.add(channelChild);
                            }

                        }
                    } else if (eleType.contains("multidimmer")|| eleType.equals("rollershutter")){
                        jsonObject.put("iface", getControlIface(eleType));
                        jsonObject.put("eid", sceneData.getElectricId());
                        jsonObject.put("nid", sceneData.getNodeId());
                        jsonObject.put("devId", sceneData.getDeviceId());
                        jsonObject.put("bit", sceneAssSlltcChild.getZwPort());
                        //灰度
                        jsonObject.put("value", controls.get(i).seekBar.getProgress());
                        if (execTimeFragment.toJson() != null){ //时段
                            jsonObject.put("execTime", execTimeFragment.toJson());
                        }
                        sceneAssSlltcChild.setElectricStatus(controls.get(i).seekBar.getProgress());

                        multiChildData.setElePort(sceneAssSlltcChild.getZwPort());
                        multiChildData.setValue(controls.get(i).seekBar.getProgress());
                        sceneAssSlltcChild.setJsonStr(jsonObject.toString());
                        multiChildData.setJsonStr(jsonObject.toString());
                        multiChilds.add(multiChildData);

                    } else if(eleType.equals("curtain") || eleType.equals("rollershutterWXC") || eleType.equals("window1g")){
                        jsonObject.put("iface", getControlIface(eleType));
                        jsonObject.put("eid", sceneData.getElectricId());
                        jsonObject.put("nid", sceneData.getNodeId());
                        jsonObject.put("devId", sceneData.getDeviceId());
                        jsonObject.put("bit", sceneAssSlltcChild.getZwPort());
                        if (execTimeFragment.toJson() != null){ //时段
                            jsonObject.put("execTime", execTimeFragment.toJson());
                        }
                        // A cover switch that is on sends "1" and off sends "3", but the stored
                        // status and entry value use 255 and 0 like the lamps. buildControls reads
                        // 1 and 3 back.
                        if(controls.get(i).switchButton.isChecked()){
                            jsonObject.put("value", "1");
                            sceneAssSlltcChild.setElectricStatus(255);
                            multiChildData.setValue(255);
                        }else{
                            jsonObject.put("value", "3");
                            sceneAssSlltcChild.setElectricStatus(0);
                            multiChildData.setValue(0);
                        }
                        sceneAssSlltcChild.setJsonStr(jsonObject.toString());
                        multiChildData.setJsonStr(jsonObject.toString());
                        multiChilds.add(multiChildData);
                    }
                }
            }catch(JSONException e){
                // A JSON error stops the loop partway; the items processed so far are still saved
                // and returned below.
                e.printStackTrace();
            }

            sceneData.setJsonStr(jsonObj.toString());
            sceneData.setSceneAssMultiChilds(multiChilds);
            sceneData.setSceneAssSlltcChilds(sceneItems);
            sceneData.setAssScene(switchButton.isChecked());

            Intent intent = new Intent();
            intent.putExtra("data",sceneData);
            setResult(0,intent);
        }
    }

    @Override
    public View.OnClickListener createSaveListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collectResult(); //收集
                finish();
            }
        };
    }

    //控制单位，多路设备含各路的子控制单位
    class ElementControl{
        public String name;
        /**
         * bit is the device port from getZwPort for a panel, or the channel's port for a
         * sub-control. The saved-value pass matches JSON bits against it.
         */
        public int bit;
        public String eleType; //具体类型
        /**
         * Set for exact lamp, panel and cover types and for each sub-control. It stays null for
         * dimmers and multi-channel parents.
         */
        public SwitchButton switchButton; //电器开关
        /**
         * seekBar and valueText are set only for dimmer and rollershutter panels.
         */
        public SeekBar seekBar;
        public TextView valueText;
        /**
         * Non-null only for multi-channel variants, with one entry per channel in row order.
         */
        public List<ElementControl> subControls; //多路
    }
}
