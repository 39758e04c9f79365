/*
 * Lets the user set up a microwave oven action inside a scene: on or off, a fire level chosen from
 * tagged radio buttons, a time value from a 0–95 spinner, and an execution time from a fragment.
 * onCreate inflates the layout, looks up the views, builds the fragment and the spinner, and
 * registers the on/off listener. Only after that does it call restoreState, so the stored eleJson
 * drives the widgets. On save, submitSettings writes the choices into sceneData as a JSON string
 * and returns it in the result Intent under "data" before the activity finishes.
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

import org.json.JSONException;
import org.json.JSONObject;

public class SceneAssEleMicrowaveovenActivity extends BaseAssEleActivity {

    private final String logTag = "SceneAssEleMicrowaveovenActivity";

    private RadioGroup openCloseGroup;
    private RadioGroup fireSetGroup;
    private Spinner timeSpinner;
    private LinearLayout timeSetLayout;
    private ExecTimeFragment execTimeFragment;
    /**
     * Holds the last spinner choice. It starts at 0 and only the spinner's selection callback
     * changes it, so submitSettings sends whatever the spinner last reported.
     */
    int selectedTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.view_scene_ass_microwaveoven);
        findView();
        openCloseGroup = (RadioGroup) findViewById(R.id.openCloseRG);
        fireSetGroup = (RadioGroup) findViewById(R.id.fireSetRG);
        timeSetLayout = (LinearLayout) findViewById(R.id.time_set_ll);
        // The fragment is created here because submitSettings later calls its toJson, so it must
        // exist before the save button can be used.
        initExecTimeFragment();
        initValue();
        // The listener is attached before restoreState, so a check call there that changes the
        // selection also shows or hides the fire group and time layout, just as a user tap does.
        openCloseGroup.setOnCheckedChangeListener(createOpenCloseListener());
        restoreState();
    }

    private void initExecTimeFragment() {
        execTimeFragment = new ExecTimeFragment();
        // The fragment is given sceneData's child list before it is placed in layout_exec_time;
        // commit schedules the add rather than running it at once.
        execTimeFragment.setTimePeriods(sceneData.getChildList());
        getSupportFragmentManager().beginTransaction().add(R.id.layout_exec_time, execTimeFragment).commit();
    }

    public void restoreState() {
        try {
            // With no stored element JSON the whole restore is skipped and the widgets keep their
            // initial state.
            if (eleJson != null) {
                String stateStr = "";
                // A missing or JSON-null iface leaves stateStr empty, which falls into the else
                // branch. Anything other than exactly "setOff" therefore restores as on.
                if (!eleJson.isNull("iface")) {
                    stateStr = eleJson.getString("iface");
                }
                if (stateStr.equals("setOff")) {
                    openCloseGroup.check(R.id.induColseRB);
                    fireSetGroup.setVisibility(View.INVISIBLE);
                    timeSetLayout.setVisibility(View.INVISIBLE);
                } else {
                    // Only the fire group is made visible here; the time layout's visibility is
                    // left to the listener, which runs if this check changes the selection.
                    openCloseGroup.check(R.id.induOpenRB);
                    fireSetGroup.setVisibility(View.VISIBLE);
                }
                int fire = 0;
                if (!eleJson.isNull("fire")) {
                    fire = eleJson.getInt("fire");
                }
                // Only fire values 1 to 7 are applied; 0, the default when the key is absent,
                // leaves the group as it was. For fire 3, buttons are unchecked one by one until
                // the button tagged "3" is checked, and the loop stops there without visiting the
                // rest.
                if (fire > 0 && fire < 8) {
                    for (int i = 0; i < fireSetGroup.getChildCount(); i++) {
                        RadioButton rb = (RadioButton) fireSetGroup.getChildAt(i);
                        rb.setChecked(false);
                        if (rb.getTag().toString().equals("" + fire)) {
                            rb.setChecked(true);
                            break;
                        }
                    }
                }
                int time = 0;
                if (!eleJson.isNull("time")) {
                    time = eleJson.getInt("time");
                }
                // The spinner position equals its value, so a stored time is restored by selecting
                // that position. Values outside 0–95 are ignored and the spinner keeps its current
                // position.
                if (time < 96 && time >= 0) {
                    timeSpinner.setSelection(time);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initValue() {
        super.initValue();
        timeSpinner = (Spinner) findViewById(R.id.time10minSpi);
        // The items are 0..95, so position and value are the same; restoreState relies on this
        // when it selects the stored time.
        final Integer[] values = new Integer[96];
        for (int i = 0; i < values.length; i++) {
            values[i] = i;
        }
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this,
                android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSpinner.setAdapter(adapter);
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies the chosen value into the field that submitSettings reads. This callback
                // also follows restoreState's setSelection, so a restored time is carried into the
                // save.
                selectedTime = values[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * INVISIBLE is used rather than GONE, so the hidden fire group and time layout still take up
     * their space.
     */
    private RadioGroup.OnCheckedChangeListener createOpenCloseListener() {
        return new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.induOpenRB) {
                    fireSetGroup.setVisibility(View.VISIBLE);
                    timeSetLayout.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.induColseRB) {
                    fireSetGroup.setVisibility(View.INVISIBLE);
                    timeSetLayout.setVisibility(View.INVISIBLE);
                }
            }
        };
    }

    /**
     * When the open button is checked, this sends iface "microWaveOven" with the fire tag and
     * selectedTime; otherwise it sends only iface "setOff". nid and devId are always added, and
     * execTime is added when the fragment returns one. The fire tag is read even in the off case,
     * so a checked fire button is a precondition.
     */
    public void submitSettings() {
        JSONObject jsonObject = new JSONObject();
        View fireRB = findViewById(fireSetGroup.getCheckedRadioButtonId());
        String fireStr = fireRB.getTag().toString();

        try {
            if (openCloseGroup.getCheckedRadioButtonId() == R.id.induOpenRB) {
                jsonObject.put("iface", "microWaveOven");
                // fire is stored as the tag string, while restoreState reads it back with getInt;
                // org.json converts numeric strings for getInt.
                jsonObject.put("fire", fireStr);
                jsonObject.put("time", selectedTime);
            } else {
                jsonObject.put("iface", "setOff");
            }
            jsonObject.put("nid", sceneData.getNodeId());
            jsonObject.put("devId", sceneData.getDeviceId());
            if (execTimeFragment.toJson() != null) {
                jsonObject.put("execTime", execTimeFragment.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a JSONException occurs above, the partly filled object is still saved here.
        sceneData.setJsonStr(jsonObject.toString());
        sceneData.setAssScene(switchButton.isChecked());
        Intent intent = new Intent();
        intent.putExtra("data", sceneData);
        // The updated sceneData is returned under the "data" extra, with RESULT_CANCELED as the
        // result code.
        setResult(RESULT_CANCELED, intent);
    }

    @Override
    public View.OnClickListener createSaveListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result must be set before finish so that this Intent is the one delivered.
                submitSettings();
                finish();
            }
        };
    }
}
