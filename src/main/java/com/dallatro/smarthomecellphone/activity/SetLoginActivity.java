/*
 * Edits the saved gateway connection settings (IP, port, name and password) and can fill IP and
 * port from servers discovered on the network. The fields start from UserInfo.getGatewayInfo, and
 * Save writes them back through setGatewayInfo. Search opens a ServerListDialog and runs
 * DeviceSearcher on a background thread with its own looper. The searcher reports through handler,
 * which gathers the found servers in foundServers and lists their names in the dialog. Choosing a
 * server posts that server's first data entry back to handler, which copies its IP and port into
 * the fields.
 */
package com.dallatro.smarthomecellphone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.ServerListDialog;
import com.dallatro.smarthomecellphone.model.UserInfo;
import com.dallatro.smarthomecellphone.network.DeviceSearcher;
import com.dallatro.smarthomecellphone.unit.DrawableResolver;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetLoginActivity extends Activity {
    // 输入框
    private EditText nameInput;
    private EditText ipInput;
    private EditText portInput;
    private EditText powerInput;
    private UserInfo userInfo;

    private Button searchButton;
    private ServerListDialog serverDialog;
    /**
     * Each element is a server report whose data array's first object holds name, ip and port. The
     * array persists across searches in this activity, so later searches add to earlier results.
     * Dialog positions index into it.
     */
    private JSONArray foundServers = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_setlogin);
        applyLoginBackground();

        userInfo = UserInfo.getGatewayInfo(this);

        Button Savepage = (Button) findViewById(R.id.Savebutton);
        //输入框控件
        ipInput = (EditText) findViewById(R.id.strAccInputLabelText);
        ipInput.setText(userInfo.getiP());

        portInput = (EditText) findViewById(R.id.strPswInputLabelText);
        portInput.setText(userInfo.getPort());

        powerInput = (EditText) findViewById(R.id.PowerText);
        powerInput.setText(userInfo.getPassword());

        nameInput = (EditText) findViewById(R.id.NameText);
        nameInput.setText(userInfo.getName());

        //查找网关
        searchButton = (Button) findViewById(R.id.rakethrough);

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                //调用搜索条件,服务列表
                serverDialog = new ServerListDialog(SetLoginActivity.this, R.style.dialog);
                serverDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // Positions beyond the collected servers are ignored. If the chosen report
                        // lacks the expected data, msg.obj stays null and handler shows the
                        // no-server toast instead of filling the fields.
                        if (foundServers != null && position < foundServers.length()) {
                            Message msg = handler.obtainMessage();
                            msg.what = 0;
                            try {
                                JSONArray dataArray = foundServers.getJSONObject(position).getJSONArray("data");
                                msg.obj = dataArray.getJSONObject(0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            msg.sendToTarget();
                            serverDialog.dismiss();
                        }
                    }
                });
                serverDialog.show();
                //开启线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Looper.prepare gives this thread a message queue so the searcher can
                            // use handlers on it; loop() then blocks the thread until that looper
                            // is quit.
                            Looper.prepare();
                            // Results go to handler, which was created with the activity on the
                            // main thread, so its view updates run on the UI thread.
                            DeviceSearcher.startSearch(SetLoginActivity.this, handler);
                            Looper.loop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        Savepage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //将输入框数据存入缓存数据
                String inputIP = "";
                String inputPort = "";
                String inputName = "";
                String inputPsd = "";
                if (ipInput.getText() != null) {
                    inputIP = ipInput.getText().toString().trim();
                }
                if (portInput.getText() != null) {
                    inputPort = portInput.getText().toString().trim();
                }
                if (nameInput.getText() != null) {
                    inputName = nameInput.getText().toString().trim();
                }
                if (powerInput.getText() != null) {
                    inputPsd = powerInput.getText().toString().trim();
                }
                userInfo.setiP(inputIP);
                userInfo.setPort(inputPort);
                System.out.println("name:" + inputName);
                userInfo.setName(inputName);
                userInfo.setPassword(inputPsd);
                // Persists the edited values. Leaving the screen without pressing Save keeps the
                // old settings.
                userInfo.setGatewayInfo(SetLoginActivity.this);
                finish();
            }
        });
    }

    private void applyLoginBackground() {
        RelativeLayout loginLayout = (RelativeLayout) findViewById(R.id.login_set_layout);
        loginLayout.setBackgroundResource(DrawableResolver.resolveBackground(this, "set_login_bg"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 applies a chosen server object, what 1 treats obj as JSON array text of found
            // servers, and what 2 marks the end of the search.
            switch (msg.what) {
                case 0:
                    if (msg.obj == null) {
                        ToastUtil.showShortResource(SetLoginActivity.this, R.string.NO_FIND_SERVER);
                        return;
                    }
                    if (msg.obj instanceof JSONObject) {
                        try {
                            JSONObject jsonObj = (JSONObject) msg.obj;
                            ipInput.setText(jsonObj.getString("ip"));
                            portInput.setText(jsonObj.getString("port"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    if (msg.obj != null) {
                        try {
                            JSONArray jsonArray = new JSONArray(msg.obj.toString());
                            if (jsonArray != null && jsonArray.length() > 0) {

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    boolean contain = false;
                                    // Reports are deduplicated by their JSON text. A server
                                    // reported twice with identical text is kept once, while any
                                    // difference in the text adds a second entry.
                                    for (int j = 0; j < foundServers.length(); j++) {
                                        if (foundServers.get(j).toString().equals(jsonObject.toString())) {
                                            contain = true;
                                            break;
                                        }
                                    }

                                    if (!contain) {
                                        foundServers.put(jsonObject);
                                    }
                                }
                                // The dialog receives the full accumulated name list each time,
                                // read from data[0].name of every stored report. A report without
                                // that path throws, and the dialog is not updated.
                                ArrayList<String> serverIpList = new ArrayList<>();
                                for (int i = 0; i < foundServers.length(); i++) {
                                    String name = foundServers.getJSONObject(i).getJSONArray("data")
                                            .getJSONObject(0).getString("name");
                                    serverIpList.add(name);
                                }
                                if (serverDialog != null && serverDialog.isShowing()) {
                                    serverDialog.addItems(serverIpList);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                case 2:
                    if (serverDialog != null && serverDialog.isShowing()) {
                        serverDialog.hideProgress();
                    }

                    // The no-server toast appears only if nothing has been found in any search so
                    // far, since foundServers is never cleared.
                    if (foundServers == null || foundServers.length() == 0) {
                        ToastUtil.showShortResource(SetLoginActivity.this, R.string.NO_FIND_SERVER);
                    }
                    break;
            }

        }
    };
}
