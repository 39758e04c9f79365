/*
 * Read-only details screen for one device. start() puts a caller's Bundle into the launching
 * Intent. onCreate then reads the name, node id and level from it, and findView binds them to
 * three text views and wires the cancel button to close the screen. readExtras must run before
 * findView, which displays the fields that readExtras fills.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

/**
 * 设备详情界面
 *
 */
public class DeviceInfoActivity extends BaseActivity {

    private String eleName;

    private int nodeId;
    private String level;

    private TextView eleNameView;
    private TextView nodeIdView;
    private TextView levelView;

    /**
     * Expects the keys "eleName" (string), "nodeId" (int) and "Level" (string, with a capital L).
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, DeviceInfoActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_device_info);
        readExtras();
        findView();
    }

    @Override
    public void findView() {
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceInfoActivity.this.finish();
            }
        });
        eleNameView = (TextView) findViewById(R.id.tv_eleName);
        nodeIdView = (TextView) findViewById(R.id.tv_nodeId);
        levelView = (TextView) findViewById(R.id.tv_Level);

        eleNameView.setText(eleName);
        // nodeId is 0 when the bundle lacks it or no extras were passed.
        nodeIdView.setText(nodeId + "");
        // A level of "3" displays "Level 3"; a null level displays "Level null".
        levelView.setText("Level " + level);
    }

    public void readExtras() {
        Bundle bundle = this.getIntent().getExtras();
        // With no extras every field keeps its default: null strings and a nodeId of 0.
        if (bundle != null) {
            eleName = bundle.getString("eleName");
            nodeId = bundle.getInt("nodeId");
            level = bundle.getString("Level");
        }
    }

}
