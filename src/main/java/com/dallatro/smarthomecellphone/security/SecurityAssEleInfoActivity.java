/*
 * Shows a read-only list of the devices attached to a security item, passed in as the serializable
 * "eleList" extra. onCreate reads the extra, sets the header texts and finds the list view, then
 * initValue binds the list to SceneAssEleinfoItemAdapter. The list is bound only when the static
 * AddSecurityActivity.allSecurityDevices is non-null; otherwise it stays empty.
 */
package com.dallatro.smarthomecellphone.security;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.SceneAssEleinfoItemAdapter;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.SceneAssEleItem;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

/**
 * 安防显示设备列表
 *
 */
public class SecurityAssEleInfoActivity extends BaseActivity {
    private ListView eleListView;

    private ArrayList<SceneAssEleItem> eleList;

    private final String logTag = "SceneAssEleInfoActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.security_ass_ele_info_activity);
        readIntent();

        findView();
        initValue();
    }
    @Override
    public void findView() {
        super.findView();
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(getString(R.string.back), getString(R.string.scene_assed_ele_info));
        eleListView = (ListView) findViewById(R.id.data_lv);
    }
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Unchecked cast: the extra must hold an ArrayList of SceneAssEleItem, and eleList
            // stays null when the extra is absent.
            eleList = (ArrayList<SceneAssEleItem>) intent.getSerializableExtra("eleList");
        }
    }
    @Override
    public void initValue() {
        super.initValue();
        // The guard checks the static device list, not eleList, so a null eleList can still reach
        // the adapter.
        if (null != AddSecurityActivity.allSecurityDevices) {
            SceneAssEleinfoItemAdapter adapter = new SceneAssEleinfoItemAdapter(this, eleList
            );
            eleListView.setAdapter(adapter);
        }
    }

}
