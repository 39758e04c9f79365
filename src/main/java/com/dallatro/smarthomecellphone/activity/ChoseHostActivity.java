/*
 * Lets the user pick a gateway host and then opens SelectElectricActivity for that host's devId.
 * Tapping the host row starts SelectHostActivity with request code 13. onActivityResult reads the
 * returned "host" extra into selectedHost and shows its name. The title bar's Next button only
 * proceeds once selectedHost is set, and the extras it sends depend on the launch type read from
 * the starting intent.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.GatewayInfo;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

public class ChoseHostActivity extends BaseActivity {

    private TextView selectedHostText;
    private RelativeLayout selectHostLayout;
    /**
     * Stays null until a result for request code 13 carries a "host" extra, so Next shows a toast
     * until then.
     */
    private GatewayInfo selectedHost = null;
    /**
     * Taken from the "type" extra, defaulting to 0; only values 1 and 2 are handled by the Next
     * button.
     */
    private int launchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_chose_host);
        setupTitleBar();
        readLaunchType();
        initViews();
    }

    private void readLaunchType() {
        launchType = getIntent().getIntExtra("type", 0);
    }

    private void initViews() {
        selectedHostText = (TextView) findViewById(R.id.sel_host);
        selectHostLayout = (RelativeLayout) findViewById(R.id.rl_select_host);
        selectHostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChoseHostActivity.this, SelectHostActivity.class);
                // Request code 13 must match the case in onActivityResult, or the chosen host is
                // never read.
                startActivityForResult(intent, 13);
            }
        });
    }

    public void setupTitleBar() {
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle(getString(R.string.select_host));
        actionBar.setCancelText(getString(R.string.back));
        actionBar.setSaveButton(getString(R.string.next), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedHost != null) {
                    Intent intent = new Intent(ChoseHostActivity.this, SelectElectricActivity.class);
                    // For any launch type other than 1 or 2, for example the default 0, Next does
                    // nothing and the screen stays open.
                    switch (launchType) {
                        case 1: {
                            // Type 1 sends room id 0 with the "just-315sec" flag and this host's
                            // devId, then closes this screen.
                            intent.putExtra("roomid", 0);
                            intent.putExtra("just-315sec", true);
                            intent.putExtra("devId", selectedHost.getDevId());
                            startActivity(intent);
                            finish();
                            break;
                        }
                        case 2:{
                            intent.putExtra("just-health", true);
                            intent.putExtra("devId", selectedHost.getDevId());
                            // Type 2 sends the "just-health" flag; this activity finishes straight
                            // away, so it will not stay open for the 1001 result.
                            startActivityForResult(intent, 1001);
                            finish();
                            break;
                        }
                    }
                } else {

                    ToastUtil.showLong(ChoseHostActivity.this, getString(R.string.please_select_host));
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
        super.onActivityResult(requestCode, resultCode, mIntent);
        switch (requestCode) {
            case 13:
                if (mIntent != null) {
                    // The cast relies on the "host" extra holding a serialized GatewayInfo.
                    selectedHost = (GatewayInfo) mIntent.getSerializableExtra("host");
                    Logger.logVerbose("Security315Frag","回调回来的devId = " + selectedHost.getDevId());
                    if (selectedHost != null)
                        selectedHostText.setText(selectedHost.getGatewayName());
                }
                break;
        }
    }

}
