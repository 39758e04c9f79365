/*
 * Collects a Wi-Fi name and password and passes them to XiaoBaiQrcodeCreateActivity. onCreate
 * snapshots the scan results into ssidList once and prefills the name with the SSID of the current
 * connection. Tapping the name opens a dropdown popup listing that snapshot, and picking an entry
 * copies its SSID into the name field. Next requires both fields to be non-empty, then sends them
 * trimmed as the ssid and psw extras.
 */
package com.dallatro.smarthomecellphone.set;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.List;

public class XiaoBaiConnActivity extends BaseActivity implements View.OnClickListener {

    private TextView  wifiNameView;
    private EditText  pswEdit;

    private WifiManager wifiManager;

    /**
     * Filled only once in onCreate, so the popup keeps showing that scan even if networks change
     * later.
     */
    private String[]  ssidList;
    private ListView  wifiListView;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_xiaobai_conn);

        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts(getString(R.string.back), getString(R.string.xiaobai_conn));

        wifiNameView = (TextView)findViewById(R.id.tv_wifiname);
        pswEdit = (EditText)findViewById(R.id.tv_wifipsw);
        findViewById(R.id.conn_next).setOnClickListener(this);
        wifiNameView.setOnClickListener(this);

        // 获取wifi服务
        wifiManager = (WifiManager)getApplicationContext().getSystemService(this.WIFI_SERVICE);
        // 返回热点
        List<ScanResult> bssidList = wifiManager.getScanResults();
        // A null scan result gives an empty array, so the popup list shows no rows.
        ssidList = new String[bssidList == null ? 0 : bssidList.size()];
        // 遍历
        if ( bssidList != null ) for (int i = 0; i < bssidList.size(); i++) {
            ScanResult scanResult = bssidList.get(i);
            ssidList[i] = scanResult.SSID;
        }

        // A reported SSID is wrapped in double quotes, which this block removes before display.
        // For example, "\"Home\"" has length 6, and substring(1, 5) gives Home.
        if ( wifiManager.getConnectionInfo() != null ) {
            String ssid = wifiManager.getConnectionInfo().getSSID();
            // 判断有没有ssid
            if ( ssid != null && !"".equals(ssid) )// 不是空的格式有的格式是";"那么length=2
            if ( ssid.length() > 2 ) { // 去掉引号
                String result = ssid.substring(1, ssid.length() - 1);
                // 显示到UI
                wifiNameView.setText(result);
            }
        }

    }

    @Override
    public void onClick( View v ) {
        switch ( v.getId() ) {
            case R.id.tv_wifiname:
                this.showWifiPopup(v);
                break;
            case R.id.conn_next:
                String name = wifiNameView.getText().toString();
                String psw = pswEdit.getText().toString();
                // Both fields must be non-empty before moving on. Trimming happens only when the
                // extras are put.
                if ( name == null || "".equals(name) || psw == null || "".equals(psw) )
                    ToastUtil.showShortResource(this, R.string.wifi_psw_empty);
                else {
                    Intent intent = new Intent(this, XiaoBaiQrcodeCreateActivity.class);
                    intent.putExtra("ssid", name.trim());
                    intent.putExtra("psw", psw.trim());
                    startActivity(intent);
                }
                break;
        }

    }

    private void showWifiPopup( View v ) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_account_popwindow, null);
        wifiListView = (ListView)contentView.findViewById(R.id.lsv_account);
        wifiListView.setAdapter(new WifiListAdapter());
        // The popup is as wide as the name field and 200dp tall.
        final PopupWindow mPopupWindow = new PopupWindow(wifiNameView.getWidth(), DensityUtil.dpToPx(this, 200));
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_roundrect_stroke_gray));
        // Outside taps can dismiss the popup, together with the background drawable set just
        // above.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setClippingEnabled(true);
        mPopupWindow.setAnimationStyle(R.style.popwindow_anim_scale);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                // position indexes ssidList directly because WifiListAdapter serves that array in
                // order.
                wifiNameView.setText(ssidList[position]);
                mPopupWindow.dismiss();
            }
        });
        // Drops below the tapped view, offset 2dp right and 5dp down.
        mPopupWindow.showAsDropDown(v, DensityUtil.dpToPx(this, 2), DensityUtil.dpToPx(this, 5));
    }

    /**
     * Serves ssidList to the popup list, with each item's id being its position.
     */
    class WifiListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ssidList.length;
        }

        @Override
        public Object getItem( int position ) {
            return ssidList[position];
        }

        @Override
        public long getItemId( int position ) {
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            // Each row is inflated fresh, and convertView is not reused.
            View view = View.inflate(XiaoBaiConnActivity.this, R.layout.adapter__xiaobai_wifilist, null);
            TextView wifiname = (TextView)view.findViewById(R.id.wifiname);
            wifiname.setText(ssidList[position]);
            return view;
        }
    }

}
