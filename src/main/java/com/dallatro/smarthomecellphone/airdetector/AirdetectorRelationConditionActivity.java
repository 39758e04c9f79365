/*
 * Lets the user build one threshold condition for an air detector reading: a wheel picks a
 * comparison operator, a text field takes a number, and Save returns both to the caller. The
 * incoming "conditionType" extra, shifted up by one, picks temperature, humidity or PM along with
 * its unit and upper limit. initValue stores that limit in maxValue, and the text watcher checks
 * each edit against it. The wheel listener keeps the operator position in selectedIndex, which is
 * read only when Save is pressed.
 */
package com.dallatro.smarthomecellphone.airdetector;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.wheelview.ArrayWheelAdapter;
import com.dallatro.smarthomecellphone.unit.wheelview.OnWheelChangedListener;
import com.dallatro.smarthomecellphone.unit.wheelview.WheelView;

public class AirdetectorRelationConditionActivity extends BaseActivity {


    /**
     * Set by readIntent to the extra plus one: 1 is temperature, 2 humidity, 3 PM, and anything
     * else leaves maxValue at 0.
     */
    private int conditionType;
    /**
     * Wheel entries in display order; the saved "type" extra is the string at selectedIndex.
     */
    private String []operatorArr = {"<",">","=","<=",">="};
    private EditText valueEtxt;
    /**
     * Starts at 0, so pressing Save without moving the wheel returns "<".
     */
    private int selectedIndex =0;
    /**
     * Upper bound used by the text watcher; it stays 0 for an unknown type, which then lets only 0
     * through.
     */
    private float maxValue =0.0f;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this,R.layout.activity_airdetector_relation_condition);
        // readIntent must run before initValue, which switches on conditionType.
        readIntent();
        findView();
        initValue();

    }

    @Override
    public void findView() {
        super.findView();
        valueEtxt = (EditText)findViewById(R.id.value_etxt);
        valueEtxt.addTextChangedListener(new TextWatcher() {
            // Holds the text as it was just before each edit, so an out-of-range edit can be
            // undone.
            private String beforeText = "";
            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                float curValue = 0.0f;
                // Text that does not parse, such as an empty field or a lone ".", leaves curValue
                // at 0, which is in range, so such edits are kept.
                try {
                    curValue =  Float.parseFloat(s.toString());
                }catch (Exception e){

                }
                // 超出有效范围时恢复输入前的内容
                if(curValue < 0.0f || curValue > maxValue){
                    valueEtxt.setText(beforeText);
                    // After setText the cursor is moved to the end of the restored text.
                    CharSequence text = valueEtxt.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable)text;
                        Selection.setSelection(spanText, text.length());
                    }
                }

            }
        });
        setupWheelView();
    }

    @Override
    public void initValue() {
        super.initValue();
        String actionTitle = "";
        TextView unitTxt = (TextView)findViewById(R.id.unit_txt);
        TextView vaildValueTxt = (TextView)findViewById(R.id.vaild_value_txt);
        switch (conditionType){
            case 1:
                maxValue = 50.0f;
                actionTitle = getString(R.string.airdetector_temperature);
                unitTxt.setText("℃");
                break;
            case 2:
                maxValue = 99.0f;
                actionTitle = getString(R.string.airdetector_humidity);
                unitTxt.setText("%RH");
                break;
            case 3:
                maxValue = 999.9f;
                actionTitle = getString(R.string.airdetector_pm);
                unitTxt.setText("ug/m3");
                break;
            default:
                break;
        }
        // Example: for humidity this shows 0~99.0, since maxValue is a float.
        vaildValueTxt.setText("（"+getString(R.string.airdetector_vaild_value)+"0~"+maxValue+"）");
        showConfirmDialog(actionTitle);
    }

    private void readIntent(){
        Intent intent = getIntent();
        if(intent!=null){
            // A missing extra reads as 0 and becomes type 1 (temperature) after the increment; a
            // null intent leaves conditionType at 0.
            conditionType = intent.getIntExtra("conditionType",0);
            conditionType++;
        }
    }

    private void showConfirmDialog(String title) {
        ActionBar aciton = new ActionBar(this);
        aciton.setTitle(title);
        aciton.setSaveButton(getString(R.string.save), createSaveListener());


    }

    private void setupWheelView() {
        WheelView wheel = (WheelView) findViewById(R.id.wheel);
        wheel.setVisibleItems(5);
        wheel.setCyclic(false);
        wheel.setAdapter(new ArrayWheelAdapter<String>(operatorArr));
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
                selectedIndex = newValue;
            }});
    }

    private View.OnClickListener createSaveListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type",operatorArr[selectedIndex]);
                float curValue = 0.0f;
                try {
                    // Empty or unparsable text is saved as 0.
                    curValue =  Float.parseFloat(valueEtxt.getText().toString());
                }catch (Exception e){

                }
                intent.putExtra("value",curValue);
                // Result code 1 carries the operator string under "type" and the float under
                // "value".
                setResult(1,intent);
                finish();
            }
        };
    }

}
