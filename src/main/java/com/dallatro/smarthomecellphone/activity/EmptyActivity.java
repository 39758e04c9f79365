/*
 * Placeholder screen showing only a header bar, with a back label and a title taken from the
 * "title" extra.
 */
package com.dallatro.smarthomecellphone.activity;

import android.os.Bundle;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

public class EmptyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this,R.layout.layout_empty);
        String title=getIntent().getStringExtra("title");
        HeaderBar headerBar=new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
        // Concatenating with "" turns a missing title extra into the text "null".
        headerBar.setTexts(getString(R.string.back),""+title);
    }

}
