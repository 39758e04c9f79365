/*
 * Lets the user pick how a cooking machine acts in a scene: on or off, a cooking level from 1 to
 * 7, and for some levels a cooking time. The choice is stored as JSON in sceneData. onCreate finds
 * the views, fills the time spinner's adapter, adds the ExecTimeFragment and attaches the two
 * group listeners, and only then restores any saved eleJson, so the checks made while restoring
 * run those listeners. The fields level and time are the shared state. The level listener and the
 * spinner listener write them, updateTimeOptions rebuilds the spinner list from level, and
 * saveSettings reads them when save is pressed.
 */
package com.dallatro.smarthomecellphone.scenechildactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneAssEleECookActivity extends BaseAssEleActivity {

    private RadioGroup openCloseGroup, levelGroup;
    private Spinner timeSpinner;
    private LinearLayout timeLayout;
    private ExecTimeFragment execTimeFragment;


    ArrayAdapter timeAdapter ;
    /**
     * Current level and chosen time. They start at level 1 with no time, which matches
     * updateTimeOptions(1) leaving the list empty, and saveSettings writes them as "level" and
     * "t".
     */
    int level = 1, time = 0;
    /**
     * Backing list of timeAdapter. updateTimeOptions changes it in place and then notifies the
     * adapter, so the list object must stay the same one the adapter was built with in initValue.
     */
    List<Integer> timeOptions = null;
    String iface = "cooker";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_scene_ass_ecooker);

        // findView must run before initValue, because initValue calls updateTimeOptions, which
        // sets timeLayout's visibility.
        findView();
        initValue();
        initExecTimeFragment();
        // The listeners are attached before loadSettings, so the checks it makes run them and
        // bring the level and time fields in step with the saved data.
        openCloseGroup.setOnCheckedChangeListener(createOpenCloseListener());
        levelGroup.setOnCheckedChangeListener(createLevelListener());
        loadSettings();
    }

    /**
     * The fragment gets the scene's child list as its time periods and is placed into
     * layout_exec_time. saveSettings later reads its toJson().
     */
    private void initExecTimeFragment() {
        execTimeFragment = new ExecTimeFragment();
        execTimeFragment.setTimePeriods(sceneData.getChildList());
        getSupportFragmentManager().beginTransaction().add(R.id.layout_exec_time, execTimeFragment).commit();
    }

    /**
     * 查找控件。
     */
    @Override
    public void findView() {
        super.findView();
        openCloseGroup = (RadioGroup) findViewById(R.id.openCloseRG);
        levelGroup = (RadioGroup) findViewById(R.id.levelSetRG);
        timeLayout = (LinearLayout) findViewById(R.id.time_set_ll);
    }

    /**
     * 设置炒菜机联动的属性
     */
    public void loadSettings(){
    try {
        if (eleJson != null) {
            // These locals hide the fields of the same names, so parsing here changes neither
            // field. The field level changes only through the level listener, when a button is
            // checked below.
            String iface = "";
            int level = 0;
            if (!eleJson.isNull("iface")) {
                iface = eleJson.getString("iface");
            }
            // Any iface other than "setOff", including a missing one, is shown as on.
            if (iface.equals("setOff")) {
                openCloseGroup.check(R.id.induColseRB);
                levelGroup.setVisibility(View.INVISIBLE);
                timeLayout.setVisibility(View.INVISIBLE);
            } else {
                openCloseGroup.check(R.id.induOpenRB);
                levelGroup.setVisibility(View.VISIBLE);
            }
            if (!eleJson.isNull("level")) {
                level = eleJson.getInt("level");
            }
            // Levels outside 1 to 7 (a missing key gives 0) leave the buttons as they are.
            // Otherwise buttons are unchecked in turn until one whose tag text equals the level;
            // for example, level 4 matches tag "4".
            if(level>0 && level<8) {
                for (int i = 0; i < levelGroup.getChildCount(); i++) {
                    RadioButton tmpRB = (RadioButton) levelGroup.getChildAt(i);
                    tmpRB.setChecked(false);
                    if (tmpRB.getTag().toString().equals(level + "")) {
                        tmpRB.setChecked(true);
                        break;
                    }
                }
            }
            // Rebuilds the spinner list for the saved level, so the saved time can be looked up in
            // it.
            updateTimeOptions(level);
            // Selects the saved time "t" (the key saveSettings writes); else the first entry.
            int selection = 0;
            for(int i = 0; i < timeOptions.size(); i++) {
                // optInt gives 0 when "t" is absent, and no level's list contains 0, so a missing
                // time keeps selection at 0.
                if(timeOptions.get(i) == eleJson.optInt("t")) {
                    selection = i;
                    break;
                }
            }
            timeSpinner.setSelection(selection);
        }
    } catch (JSONException e) {
        e.printStackTrace();
    }
    }

    /**
     * 初始化控件属性。
     */
    @Override
    public void initValue() {
        super.initValue();
        timeOptions = new ArrayList<>();
        timeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, timeOptions);
        timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSpinner = (Spinner) findViewById(R.id.cookerTimeSpinner);
        timeSpinner.setAdapter(timeAdapter);
        // Keeps time in step with the chosen entry. For level 5, picking position 2 in [20, 25,
        // 30, 35, 40] gives time 30.
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Levels 1, 2 and 7 have no time list, so their time is forced to 0.
                if (level == 1 || level == 2 || level == 7) {
                    time = 0;
                }
                else {
                    time = timeOptions.get(position) * 1;
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Fills the list for the starting level 1, which leaves it empty and timeLayout hidden.
        updateTimeOptions(level);

    }

    private RadioGroup.OnCheckedChangeListener createLevelListener(){
        return new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case sets time to the first entry of that level's list (level 3 gives 15,
                // level 4 gives 10, levels 5 and 6 give 20), or to 0 for levels without a list.
                // This way time already matches the first entry that is selected below.
                switch (checkedId) {
                    case R.id.level1RB:
                        time = 0;
                        level = 1;
                        break;
                    case R.id.level2RB:
                        time = 0;
                        level = 2;
                        break;
                    case R.id.level3RB:
                        time = 15;
                        level = 3;
                        break;
                    case R.id.level4RB:
                        time = 10;
                        level = 4;
                        break;
                    case R.id.level5RB:
                        time = 20;
                        level = 5;
                        break;
                    case R.id.level6RB:
                        time = 20;
                        level = 6;
                        break;
                    case R.id.level7RB:
                        time = 0;
                        level = 7;
                        break;
                }
                // Rebuilds the list for the new level and moves the spinner back to its first
                // entry. With an empty list there is nothing to select.
                updateTimeOptions(level);
                if (!timeOptions.isEmpty()) {
                    timeSpinner.setSelection(0);
                }
            }
        };
    }

    private RadioGroup.OnCheckedChangeListener createOpenCloseListener(){
        return new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.induOpenRB) {
                    levelGroup.setVisibility(View.VISIBLE);
                    // Showing the levels again also reruns updateTimeOptions, so the time row
                    // comes back for levels 3 to 6 after choosing off hid it.
                    iface = "cooker";
                    updateTimeOptions(level);
                } else if (checkedId == R.id.induColseRB) {
                    levelGroup.setVisibility(View.INVISIBLE);
                    timeLayout.setVisibility(View.INVISIBLE);
                    iface = "setOff";
                }
            }
        };
    }

    /**
     * 改变烹饪时间
     */
    public void updateTimeOptions(int newLevel)  {
        // The time row is hidden first and shown again only by cases 3 to 6. Levels 1, 2 and 7 and
        // any other value end with it hidden, and for a value outside 1 to 7 the list is left as
        // it was.
        timeLayout.setVisibility(View.INVISIBLE);
        switch (newLevel) {
            case 1:
                timeOptions.clear();
                timeAdapter.notifyDataSetChanged();
                break;
            case 2:
                timeOptions.clear();
                timeAdapter.notifyDataSetChanged();
                break;
            case 3:
                timeLayout.setVisibility(View.VISIBLE);
                timeOptions.clear();
                timeOptions.add(15);
                timeOptions.add(20);
                timeOptions.add(25);
                timeOptions.add(30);
                timeOptions.add(35);
                timeOptions.add(40);
                timeAdapter.notifyDataSetChanged();
                break;
            case 4:
                timeLayout.setVisibility(View.VISIBLE);
                timeOptions.clear();
                timeOptions.add(10);
                timeOptions.add(15);
                timeOptions.add(20);
                timeOptions.add(25);
                timeOptions.add(30);
                timeAdapter.notifyDataSetChanged();
                break;
            case 5:
                timeLayout.setVisibility(View.VISIBLE);
                timeOptions.clear();
                timeOptions.add(20);
                timeOptions.add(25);
                timeOptions.add(30);
                timeOptions.add(35);
                timeOptions.add(40);
                timeAdapter.notifyDataSetChanged();
                break;
            case 6:
                timeLayout.setVisibility(View.VISIBLE);
                timeOptions.clear();
                // i grows by two on each pass (once in the body, once in the header), so the list
                // is 20, 22, …, 60, which is 21 entries.
                for (int i = 20; i <= 60; i++) {
                    timeOptions.add(i);
                    i++;
                }
                timeAdapter.notifyDataSetChanged();
                break;
            case 7:
                timeOptions.clear();
                timeAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 保存设置
     */
    public void saveSettings(){
            JSONObject tmpJson = new JSONObject();
            try {
                // Level and time go into the JSON only when on is checked. Off writes just iface
                // "setOff", plus the ids and exec time.
                if (openCloseGroup.getCheckedRadioButtonId() == R.id.induOpenRB) {
                    tmpJson.put("iface", "cooker");
                    tmpJson.put("level", level);
                    tmpJson.put("t", time);
                } else {
                    tmpJson.put("iface", "setOff");
                }
                tmpJson.put("nid", sceneData.getNodeId());
                tmpJson.put("devId", sceneData.getDeviceId());
                // execTime is added only when the fragment returns a non-null value. toJson is
                // called twice, once to test and once to store.
                if (execTimeFragment.toJson() != null) {
                    tmpJson.put("execTime", execTimeFragment.toJson());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON and the link switch state go back inside sceneData, which is returned to
            // the caller as the "data" extra with result code 0.
            sceneData.setJsonStr(tmpJson.toString());
            sceneData.setAssScene(switchButton.isChecked());
            Intent intent = new Intent();
            intent.putExtra("data", sceneData);
            setResult(0, intent);
    }

    @Override
    public View.OnClickListener createSaveListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish(), so the caller receives the data when this
                // screen closes.
                saveSettings();
                finish();
            }
        };
    }


}
