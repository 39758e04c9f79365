/*
 * Lists incoming calls from the SIP core's call log and calls a caller back when a row is tapped.
 * onResume rebuilds incomingLogs from the core's logs, keeping only the incoming direction, and
 * then asks the adapter to redraw. The adapter and the click handler both index into that same
 * list, so a row position always matches an entry. The screen reuses the video-monitor layout and
 * its list view. If the SIP core is not instantiated on resume, the list keeps its earlier
 * contents.
 */
package com.dallatro.smarthomecellphone.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.AddressText;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.sipphone.sdk.SipCoreManager;
import com.sipphone.sdk.SipCoreUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneCore;

public class SipCallHistroy extends BaseActivity {

    private ListView listView;
    private CallHistoryAdapter adapter;
    /**
     * Holds every call log from the core and is replaced on each resume; it only feeds the filter
     * that fills incomingLogs.
     */
    private List<LinphoneCallLog> callLogs = new ArrayList<>();
    /**
     * Backs both the adapter and the click handler; it is cleared and refilled in place rather
     * than reassigned, so every reader sees the same list.
     */
    private List<LinphoneCallLog> incomingLogs = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_video_monitor);
        new HeaderBar(SipCallHistroy.this, R.id.tv_room_name, R.id.tv_ele_name)
                .setTexts(getString(R.string.back),getString(R.string.acs_visitRecord));
        listView = findViewById(R.id.lsv_video_monitor);
        adapter = new CallHistoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter position maps straight into incomingLogs, because getCount and
                // getItem read that same list.
                LinphoneCallLog callLog = incomingLogs.get(i);
                LinphoneAddress from = callLog.getFrom();
                LinphoneAddress to = callLog.getTo();
                System.out.println("from:displayName:"+from.getDisplayName()+"/domain:"+from.getDomain()+"/port:"+from.getPort()
                        + "/userName:" + from.getUserName()+"/transport" + from.getTransport()
                        +",startDate:"+callLog.getStartDate()+",duration:"+callLog.getCallDuration()
                        +",timestamp:"+callLog.getTimestamp()
                        +",to:displayName"+to.getDisplayName()+"/domain:"+to.getDomain()
                        + "/port:" + to.getPort() + "/userName:" + to.getUserName() + "/transport:" + to.getTransport());
                // Builds an address widget from the caller's display name and bare URI, then hands
                // it to the SIP manager, which places an outgoing call back to that caller.
                AddressText addressText = new AddressText(SipCallHistroy.this,null);
                addressText.setDisplayedName(from.getDisplayName());
                addressText.setText(from.asStringUriOnly());
                SipCoreManager.getInstance().newOutgoingCall(addressText);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SipCoreManager.isInstanciated()) {
            LinphoneCore linphoneCore = SipCoreManager.getLc();
            // Arrays.asList wraps the returned array in a fixed-size list; here it is only
            // iterated, never changed.
            callLogs = Arrays.asList(linphoneCore.getCallLogs());
            incomingLogs.clear();
            for (LinphoneCallLog call : callLogs) {
                if(call.getDirection() == CallDirection.Incoming){
                    incomingLogs.add(call);
                }
            }
            // The redraw must come after the refill; otherwise the list view would keep the old
            // count and rows.
            adapter.notifyDataSetChanged();
        }
    }

    class CallHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return incomingLogs.size();
        }

        @Override
        public Object getItem(int i) {
            return incomingLogs.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // This is view-holder recycling: the two text views are looked up once per inflated
            // row and reached through the tag when the row is reused.
            if(view == null){
                view = View.inflate(SipCallHistroy.this,R.layout.item_sip_call_histroy,null);
                viewHolder = new ViewHolder();
                view.setTag(viewHolder);
                viewHolder.deviceView = view.findViewById(R.id.device);
                viewHolder.callTimeView = view.findViewById(R.id.call_time);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }
            LinphoneAddress from = incomingLogs.get(i).getFrom();
            viewHolder.deviceView.setText(from.getDisplayName());
            // The log timestamp is turned into a string and parsed back to a Long, then formatted
            // with the history detail date format.
            String timestamp = String.valueOf(incomingLogs.get(i).getTimestamp());
            Long time = Long.parseLong(timestamp);
            viewHolder.callTimeView.setText(SipCoreUtils.timestampToHumanDate(SipCallHistroy.this, time,getString(R.string.history_detail_date_format)));

            return view;
        }

        class ViewHolder{
            TextView deviceView,callTimeView;
        }

    }

}
