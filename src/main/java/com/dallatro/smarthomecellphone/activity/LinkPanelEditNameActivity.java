/*
 * Lets the user rename a linkage panel and its ports, then sends every filled-in name to the
 * server in one request. onCreate reads the Electric passed as "ElectricData" and shows its name.
 * For each entry of its slltc list it adds a row with the port name and a new EditText, and
 * entries that carry a multi list also get one indented row per sub-port. Each EditText is tagged
 * with a JSON object holding its port and an Ismulti flag, then collected in etchildnames. The
 * title bar's save button calls submitNames, which turns the non-empty fields into a JSON array;
 * the handler reads the server reply, shows its message and closes the screen on success.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.Electric;
import com.dallatro.smarthomecellphone.model.MultiElectric;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联动面板重命名
 * extends BaseActivity
 */

public class LinkPanelEditNameActivity extends BaseActivity {

    private LinearLayout llpanel;
    private EditText et_name_panel;
    private Electric electricData;
    /**
     * Editable fields in the order their rows were added. submitNames reads them back and relies
     * on each tag holding the port JSON.
     */
    ArrayList<EditText> etchildnames = new ArrayList<>();
    /**
     * Expects msg.obj to be a JSON reply with "msg" and "status". The loading dialog is dismissed
     * first whatever the reply, and a null obj or a reply missing either key leaves the screen
     * open with no toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingDialog.dismissDialog();

            if (msg.obj != null) {
                try {
                    JSONObject obj = new JSONObject(msg.obj.toString());
                    String info = obj.getString("msg");
                    int status = obj.getInt("status");
                    ToastUtil.showLong(context, info);
                    // Only status 1 closes the screen; any other status keeps the edits so the
                    // user can save again.
                    if (status == 1) {

                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_link_panel_edit_name);
        initTitleBar();
        llpanel = (LinearLayout) findViewById(R.id.llPanel);
        et_name_panel = (EditText) findViewById(R.id.slltcpanel_name);
        TextView linkagePanelTv = (TextView) findViewById(R.id.linkage_panel);
        int _10dp = DensityUtil.dpToPx(this, 10);
        int _20dp = DensityUtil.dpToPx(this, 20);
        // Requires the starting intent to carry an Electric under "ElectricData". Its slltc list
        // decides how many port rows are built.
        electricData = (Electric) getIntent().getSerializableExtra("ElectricData");
        ArrayList<Electric> childlists = electricData.getSlltcList();
        linkagePanelTv.setText(electricData.getElectricName());
        for (int i = 0; i < childlists.size(); i++) {
            RelativeLayout.LayoutParams outparmes = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            outparmes.setMargins(_10dp, 0, _10dp, 0);
            RelativeLayout rl_out_item = (RelativeLayout) LayoutInflater.from(this)
                    .inflate(R.layout.linkpanel_editname_outer, null);
            rl_out_item.setLayoutParams(outparmes);
            llpanel.addView(rl_out_item);
            // A divider follows every row: 10dp indents on both sides for port rows, and a 20dp
            // start with a 10dp end for sub-port rows.
            addDivider(this, 10, 10);
            Electric electricChildMode = childlists.get(i);
            //填充端口名字//
            TextView tv_child_name = (TextView) rl_out_item.findViewById(R.id.slltcpanel_child_name);
            tv_child_name.setText(electricChildMode.getElectricName());
            EditText editText = new EditText(context);
            RelativeLayout.LayoutParams edit_lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            edit_lp.addRule(RelativeLayout.CENTER_VERTICAL);
            edit_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            edit_lp.rightMargin = _10dp;
            editText.setLayoutParams(edit_lp);
            editText.setTextSize(14);
            editText.setTextColor(getResources().getColor(R.color.blue_nvg));
            editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            editText.setGravity(Gravity.CENTER_VERTICAL);
            editText.setHint(getString(R.string.hint_input_new_name));
            editText.setHintTextColor(Color.parseColor("#959599"));
            rl_out_item.addView(editText);
            JSONObject tagobj = new JSONObject();
            try {
                // Ports are numbered from 1 by their position in the list, because port 0 is used
                // for the panel's own name in submitNames. For example, the third entry gets
                // {"port":3,"Ismulti":0}.
                tagobj.put("port", i + 1);

                tagobj.put("Ismulti", 0);

                editText.setTag(tagobj.toString());
                etchildnames.add(editText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A non-empty multi list marks a branch panel, whose sub-ports get their own rows
            // below the port row.
            if (electricChildMode.getMulitList() != null && electricChildMode.getMulitList().size() > 0)//判断是否是分路面板
            {
                ArrayList<MultiElectric> multiElectrics = electricChildMode.getMulitList();
                for (MultiElectric multiElectric : multiElectrics) {
                    outparmes.setMargins(_20dp, 0, _10dp, 0);
                    RelativeLayout rl_inner_item = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.linkpanel_editname_inner, null);
                    rl_inner_item.setLayoutParams(outparmes);
                    llpanel.addView(rl_inner_item);
                    addDivider(this, 20, 10);
                    //填充子端口名字
                    TextView tv_multichild_name = (TextView) rl_inner_item.findViewById(R.id.slltcpanel_multichild_name);
                    tv_multichild_name.setText(multiElectric.getEleName());
                    JSONObject tagobj2 = new JSONObject();
                    EditText et_newchildname = (EditText) findViewById(R.id.slltcpanel_et_newchildname);
                    EditText newchildedit = new EditText(context);
                    newchildedit.setTextColor(Color.BLUE);
                    newchildedit.setTextSize(14);
                    newchildedit.setGravity(Gravity.CENTER_VERTICAL);
                    newchildedit.setHint(getString(R.string.hint_input_new_name));
                    newchildedit.setHintTextColor(Color.parseColor("#959599"));
                    RelativeLayout.LayoutParams newchildedit_lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
                    newchildedit_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    newchildedit_lp.addRule(RelativeLayout.CENTER_VERTICAL);
                    newchildedit_lp.rightMargin = _10dp;
                    newchildedit.setLayoutParams(newchildedit_lp);
                    rl_inner_item.addView(newchildedit);
                    try {
                        // Sub-ports use the port number the MultiElectric carries rather than a
                        // list position. Their Ismulti of 1 tells them apart from ordinary ports.
                        tagobj2.put("port", multiElectric.getElePort());
                        tagobj2.put("Ismulti", 1);
                        et_newchildname.setTag(tagobj2.toString());
                        // This tag is the JSONObject itself, not a string. submitNames still
                        // parses it, because JSONObject.toString yields the same JSON text.
                        newchildedit.setTag(tagobj2);
                        etchildnames.add(newchildedit);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    public void initTitleBar() {

        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle(getString(R.string.ele_op_rename));
        // Save triggers submitNames; a JSON error while building the request is printed and
        // nothing is sent.
        actionBar.setSaveListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            submitNames();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    private void submitNames() throws JSONException {
        JSONArray jarray = new JSONArray();
        String panelname = et_name_panel.getText().toString();
        // The panel name is sent only when typed, as port 0 with Ismulti 0.
        if (panelname != null && panelname.length() > 0) {
            JSONObject obj = new JSONObject();
            obj.put("name", panelname);
            obj.put("port", 0);
            obj.put("Ismulti", 0);
            jarray.put(obj);
        }
        for (EditText et : etchildnames) {
            System.out.println(et.getTag());
            String name = et.getText().toString();
            // Empty fields are skipped, so only renamed ports reach the server. Example: panel
            // "Hall" and port 2 "Lamp" give
            // [{"name":"Hall","port":0,"Ismulti":0},{"port":2,"Ismulti":0,"name":"Lamp"}].
            if (name != null && !name.equals("")) {
                String tagStr = et.getTag().toString();
                JSONObject objtmp = new JSONObject(tagStr);
                objtmp.put("name", name);
                jarray.put(objtmp);
            }

        }

        // The message comes from this activity's handler, which processes the reply. If nothing
        // was typed, the request still goes out with the empty array "[]".
        Message msg = handler.obtainMessage();
        // %d takes the electric id as an integer. The names parameter is the JSON array text
        // placed directly into the query, followed by the device id.
        String src = "editConjoinedPanelName?eid=%d&names=%s&devId=%s";
        src = String.format(src, electricData.getElectricId(),
                jarray.toString(), electricData.getDeviceId());
        sendDatatoServer(src, msg);
    }

    /**
     * Appends a 1dp-high light-grey line to llpanel, with start and end margins given in dp and
     * converted to pixels.
     */
    private void addDivider(Context context, int startPaddingDp, int endPaddingDp) {

        TextView tv_divider = new TextView(context);
        tv_divider.setBackgroundColor(Color.parseColor("#f1f1f1"));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT,
                        com.dallatro.smarthomecellphone.unit.DensityUtil.dpToPx(context, 1));
        lp.setMargins(com.dallatro.smarthomecellphone.unit.DensityUtil.dpToPx(context, startPaddingDp), 0,
                com.dallatro.smarthomecellphone.unit.DensityUtil.dpToPx(context, endPaddingDp),
                0);
        tv_divider.setLayoutParams(lp);
        llpanel.addView(tv_divider);

    }
}
