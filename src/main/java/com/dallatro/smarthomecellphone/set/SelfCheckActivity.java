/*
 * Shows a device self-check report passed in as a JSON string extra: success and failure counts, a
 * formatted total time, and per-device results grouped by room in an expandable list. onCreate
 * builds the header, the message handler and the progress dialog before showSelfCheckResult parses
 * the report and attaches a repair click listener to the adapter. A repair click stores the tapped
 * group and child in fields, shows the dialog, arms a 30-second timeout and sends an updateRouter
 * request from a background thread. The handler later reads the same fields to mark that child
 * done when the reply carries status 1.
 */
package com.dallatro.smarthomecellphone.set;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.LoginActivity;
import com.dallatro.smarthomecellphone.adapter.SelfCheckAdapter;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.TimelineItem;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfCheckActivity extends BaseActivity
{
    private SelfCheckAdapter resultAdapter;
    private Handler handler;
    private ProgressDialog progressDialog;
    /**
     * Position of the last repair click, written by the click listener and read by the 102 reply
     * case; a second click before the first reply arrives overwrites it.
     */
    private int groupIndex;
    private int childIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this,R.layout.activity_selfcheck);
        //加载头部
        HeaderBar headerBar = new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name);
        headerBar.setTexts(getString(R.string.back),getString(R.string.selfcheck_detail));
        // Created before the result list is built because the repair listener and the timeout task
        // both post through this field.
        handler = createHandler();
        initEmptyState();
        initProgressDialog();

        showSelfCheckResult();
    }

    private void initEmptyState()
    {
    }

    private void initProgressDialog()
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.is_repairing));
    }

    private void showSelfCheckResult()
    {

        Intent intent = getIntent();
        String selfcheck = intent.getStringExtra("selfcheck");
        Logger.logVerbose("luhan--selfcheck","自检结果 ： "+selfcheck);
        // A missing or empty extra leaves the list without an adapter and the counters and time
        // text untouched.
        if(selfcheck == null || selfcheck.equals(""))
        {
            return;
        }
        JSONArray jsonArray = null;
        int successCount = 0;
        int failCount = 0;
        int time = 0;
        // Keys are read in order, so a failure stops at the first bad key and later values keep
        // their defaults; for example a report with "data" but no "success" key still fills the
        // list while success, failure and time all stay 0.
        try {
            JSONObject jsonObject = new JSONObject(selfcheck);
            jsonArray = jsonObject.getJSONArray("data");
            successCount = jsonObject.getInt("success");
            failCount = jsonObject.getInt("failure");
            time = jsonObject.getInt("time");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ExpandableListView resultELV = (ExpandableListView)findViewById(R.id.resultELV);
        resultELV.setGroupIndicator(null);     // 取消自带的箭头

        // A null or empty data array yields a null map, which is what the adapter then receives.
        Map<String,List<TimelineItem>> dataMap = groupByRoom(jsonArray);

        resultAdapter = new SelfCheckAdapter(this,dataMap);
        resultELV.setAdapter(resultAdapter);

        TextView successText = (TextView)findViewById(R.id.successText);
        TextView failText = (TextView)findViewById(R.id.failText);
        TextView allTimeText = (TextView)findViewById(R.id.allTimeText);
        // Concatenating with an empty string selects the CharSequence overload of setText; passing
        // the bare int would make Android treat it as a string resource id.
        successText.setText(""+successCount);
        failText.setText(""+failCount);

        String timeStr = formatTime(time);
        SpannableString spanableInfo = new SpannableString(timeStr);
        RelativeSizeSpan span = new RelativeSizeSpan(0.4f);
        int length = timeStr.length();
        // formatTime pads every unit so its suffix is exactly four characters (" ms ", " s  ", "
        // min"), so shrinking the last four characters to 40% always hits just the unit; for "750
        // ms " that is indices 3 to 7.
        spanableInfo.setSpan(span, length-4, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        allTimeText.setText(spanableInfo);

        resultAdapter.setRepairClickListener(createItemClickListener());
    }

    /**
     * 维修listener
     */
    private View.OnClickListener createItemClickListener()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The adapter is expected to tag each repair button as "group:child", e.g. "2:5"
                // gives group 2, child 5; any other tag makes the split or parse throw.
                String tagInfo = (String)v.getTag();
                String[] info = tagInfo.split(":");
                groupIndex = Integer.parseInt(info[0]);
                childIndex = Integer.parseInt(info[1]);
                final long nodeId = resultAdapter.getChildId(groupIndex,childIndex);
                final String devId = resultAdapter.getChildName(groupIndex,childIndex);

                progressDialog.show();
                // If no reply has arrived within 30 seconds, timeoutTask sends message 0, which
                // closes the dialog.
                handler.postDelayed(timeoutTask, 30 * 1000);
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        Message msg = handler.obtainMessage();
                        msg.what = 102;
                        // For nodeId 12 and devId "abc" this sends
                        // "updateRouter?nid=12&devId=abc\r\n"; the reply comes back to the handler
                        // as this 102 message.
                        String params = "updateRouter?nid=" + nodeId + "&devId="+devId + "\r\n";
                        sendDatatoServer(params, msg);
                    }
                }.start();
            }
        };
    }

    /**
     * 按房间分组
     */
    private Map<String,List<TimelineItem>> groupByRoom(JSONArray mlists)
    {
        Map<String,List<TimelineItem>> resultMap;
        // Null or empty input returns null rather than an empty map.
        if(mlists != null && mlists.length()>0)
        {
            resultMap = new HashMap<String,List<TimelineItem>>();
            for(int i=0;i<mlists.length();i++)
            {
                // Each entry becomes one TimelineItem: subtitle holds the room name, duration the
                // count, title eleName, rawValue icon, index nodeId, timestamp time, and count the
                // status.
                JSONObject jsonObject = mlists.optJSONObject(i);
                try
                {
                    String roomName = jsonObject.getString("roomName");
                    TimelineItem timelineItem = new TimelineItem();
                    timelineItem.setSubtitle(roomName);
                    timelineItem.setDuration(jsonObject.getInt("count"));
                    timelineItem.setTitle(jsonObject.getString("eleName"));
                    timelineItem.setRawValue(jsonObject.getString("icon"));
                    timelineItem.setIndex(jsonObject.getInt("nodeId"));
                    timelineItem.setTimestamp(jsonObject.getLong("time"));

                    // devId may be absent or JSON null; the summary is then left unset instead of
                    // failing the whole entry.
                    if (!jsonObject.isNull("devId")) {
                        timelineItem.setSummary(jsonObject.getString("devId"));
                    }
                    timelineItem.setCount(jsonObject.getInt("status"));

                    // Items keep their array order within a room, but because the map is a HashMap
                    // the order of rooms is not kept.
                    if(resultMap.containsKey(roomName))
                    {
                        resultMap.get(roomName).add(timelineItem);
                    }else
                    {
                        List<TimelineItem> items = new ArrayList<TimelineItem>();
                        items.add(timelineItem);
                        resultMap.put(roomName,items);
                    }

                } catch (JSONException e)
                {
                    // The item is only put into the map after every required key is read, so an
                    // entry missing any of them is dropped entirely.
                    e.printStackTrace();
                }
            }
        }else
        {
            resultMap = null;
        }
        return  resultMap;
    }

    /**
     * Posted with a delay by the repair click; it turns the timeout into message 0 so the handler
     * does the cleanup on the main thread.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.sendToTarget();
        }
    };


    private Handler createHandler()
    {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                JSONObject jsObj;
                // Each case reads the server reply from msg.obj as JSON text.
                switch (msg.what) {

                    case 102://重新连接
                        if (msg.obj != null) {
                            try {
                                jsObj = new JSONObject(msg.obj.toString());
                                // Both branches show the server's "msg" text; only status 1 also
                                // marks the repaired child in the adapter.
                                if (jsObj.getInt("status") != 1) {
                                    ToastUtil.showLong(SelfCheckActivity.this,jsObj.getString("msg"));
                                }else
                                {
                                    resultAdapter.markChildDone(groupIndex,childIndex);
                                    ToastUtil.showLong(SelfCheckActivity.this,jsObj.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        progressDialog.dismiss();
                        break;
                    // 服务器断开
                    case 1000003:
                        Intent intent = new Intent(SelfCheckActivity.this,LoginActivity.class);
                        startActivity(intent);
                        Log.i("错误", "服务器断开");
                        finish();
                        break;
                    case 120:
                        if (msg.obj != null) {
                            try {
                                jsObj = new JSONObject(msg.obj.toString());
                                // Status 109 means "data" holds nodeId/eleName pairs, which are
                                // turned into a map for the adapter to mark matching children; any
                                // other status only shows the message.
                                if (jsObj.getInt("status") != 109) {
                                    ToastUtil.showLong(SelfCheckActivity.this,jsObj.getString("msg"));
                                }else
                                {
                                    System.out.println(jsObj.getString("data"));
                                    JSONArray dataJSONArray = jsObj.getJSONArray("data");
                                    resultAdapter.markChildrenById(buildNodeNameMap(dataJSONArray));

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        progressDialog.dismiss();
                        break;
                    case 0:
                        // Only dismisses if still showing, then cancels any timeout still queued.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        handler.removeCallbacks(timeoutTask);
                        break;

                }
            }
        };
    }

    public HashMap<Integer,String> buildNodeNameMap(JSONArray mlists)
    {
        HashMap<Integer,String> resultMap;
        // Same empty rule as groupByRoom: null or empty input gives null. A repeated nodeId keeps
        // the last eleName, and an entry missing either key is skipped.
        if(mlists != null && mlists.length()>0)
        {
            resultMap = new HashMap<Integer,String>();
            for(int i=0;i<mlists.length();i++)
            {
                JSONObject jsonObject = mlists.optJSONObject(i);
                try
                {
                    resultMap.put(jsonObject.getInt("nodeId"),jsonObject.getString("eleName"));

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }else
        {
            resultMap = null;
        }
        return  resultMap;
    }

    /**获取时间*/
    public String formatTime(int usedTime)
    {
        // Below one second the raw milliseconds are shown, e.g. 750 gives "750 ms "; up to and
        // including 60 seconds whole seconds, e.g. 5000 gives "5 s  " and 60000 gives "60 s  ";
        // above that whole minutes with the remainder dropped, e.g. 125000 gives "2 min". Negative
        // input falls into the millisecond branch.
        int second = usedTime / 1000;
        if (second <= 0)
        {
            return usedTime+" ms ";
        }
        if(second > 60)
        {
            int minute = second / 60;
            return minute + " min";
        }
        return second+" s  ";
    }
}
