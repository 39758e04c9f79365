/*
 * Displays the per-device results of an operation passed in as JSON: the counts of successes and
 * failures, and a list of devices showing icon, name, room and result. launch puts the JSON object
 * into the intent as a string. onCreate parses it back into counts and ResultItem entries, then
 * binds the views, so the adapter reads a list that is already filled.
 */
package com.dallatro.smarthomecellphone.set;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairEleResultActivity extends BaseActivity {
    private JSONObject data;
    private TextView numberText;
    private TextView successText;
    private TextView failText;
    private int successCount;
    private int failureCount;
    private int time;
    private ListView listView;

    private List<ResultItem> items;

    private ResultAdapter adapter;

    /**
     * The object travels in string form under the "data" extra, which parseData reads back.
     */
    public static void launch(Context context, JSONObject data) {
        Intent intent = new Intent(context, RepairEleResultActivity.class);
        intent.putExtra("data", data.toString());
        context.startActivity(intent);
    }

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_repair_result);
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name)
                .setTexts(getString(R.string.back), getString(R.string.electric_info));
        // parseData must run first, because bindViews writes the counts and gives the adapter the
        // items list.
        parseData();
        bindViews();

    }

    private void bindViews() {
        numberText = (TextView) this.findViewById(R.id.tv_number);
        successText = (TextView) this.findViewById(R.id.successText);
        failText = (TextView) this.findViewById(R.id.failText);
        // The two ints are added before the string is appended, so 3 successes and 2 failures show
        // 5, not 32.
        numberText.setText(successCount + failureCount + "");
        successText.setText(successCount + "");
        failText.setText(failureCount + "");
        listView = (ListView) this.findViewById(R.id.lv_result);

        adapter = new ResultAdapter();
        listView.setAdapter(adapter);
    }

    private void parseData() {
        // items is created before the try, so a parse failure still leaves the adapter an empty or
        // partial list rather than null.
        items = new ArrayList<>();
        String datas = getIntent().getStringExtra("data");
        try {
            data = new JSONObject(datas);
            // The keys success, failure, time and data are required. A missing one throws, and any
            // count or entry not yet read keeps its default.
            successCount = data.getInt("success");
            failureCount = data.getInt("failure");
            time = data.getInt("time");
            JSONArray results = data.getJSONArray("data");
            for (int i = 0; i < results.length(); i++) {
                // Each entry field passes through getStringOrEmpty, so an absent key or a JSON
                // null becomes an empty string.
                JSONObject objresult = (JSONObject) results.get(i);
                ResultItem resultItem = new ResultItem();
                resultItem.nodeId = getStringOrEmpty(objresult, "nodeId");
                resultItem.eleName = getStringOrEmpty(objresult, "eleName");
                resultItem.roomName = getStringOrEmpty(objresult, "roomName");
                resultItem.msg = getStringOrEmpty(objresult, "msg");
                resultItem.icon = getStringOrEmpty(objresult, "icon");
                resultItem.time = getStringOrEmpty(objresult, "time");
                resultItem.devId = getStringOrEmpty(objresult, "devId");
                resultItem.status = getStringOrEmpty(objresult, "status");
                items.add(resultItem);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getStringOrEmpty(JSONObject json, String name) {
        // isNull is true both for a missing key and for an explicit null; for example,
        // {"msg":null} yields "".
        if (!json.isNull(name)) {
            try {
                return json.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    class ResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResultViewHolder resultViewHolder = null;
            // A recycled row already carries its holder in the tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                resultViewHolder = new ResultViewHolder();
                convertView = LayoutInflater.from(RepairEleResultActivity.this).inflate(R.layout.view_repair_result_item, null);

                resultViewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                resultViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_ele_name);
                resultViewHolder.roomText = (TextView) convertView.findViewById(R.id.tv_room_name);
                resultViewHolder.statusText = (TextView) convertView.findViewById(R.id.tv_repair_status);

                convertView.setTag(resultViewHolder);
            } else {
                resultViewHolder = (ResultViewHolder) convertView.getTag();
            }
            ResultItem resultItem = items.get(position);
            // The icon string from the entry selects the drawable through DeviceIconResolver.
            int iconId = DeviceIconResolver.getImageIcon(resultItem.icon);
            resultViewHolder.icon.setImageResource(iconId);
            resultViewHolder.nameText.setText(resultItem.eleName);
            resultViewHolder.roomText.setText(resultItem.roomName);
            // Only status "1" counts as success. Any other value, including an empty string from a
            // missing field, is shown in red as a failure.
            if (resultItem.status.equals("1")) {
                resultViewHolder.statusText.setTextColor(Color.parseColor("#1590e9"));
                resultViewHolder.statusText.setText(getString(R.string.node_success));
            } else {
                resultViewHolder.statusText.setTextColor(Color.parseColor("#FF0000"));
                resultViewHolder.statusText.setText(getString(R.string.node_fail));
            }

            return convertView;
        }

    }

    class ResultViewHolder {
        private ImageView icon;
        private TextView nameText;
        private TextView roomText;
        private TextView statusText;
    }

    class ResultItem {
        public String nodeId;
        public String eleName;
        public String roomName;
        public String msg;
        public String icon;
        public String time;
        public String devId;
        public String status;

    }
}
