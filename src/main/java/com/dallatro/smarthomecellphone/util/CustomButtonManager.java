/*
 * Runs the grid of user-defined infrared buttons for the Remote, TV, DVD and Projector screens,
 * which refreshParentActivity calls back after changes. Click and long-press listeners on the grid
 * turn a tapped cell into one of five server requests: send, learn, add, rename or delete a
 * button. Each request goes out through the inherited send with a Message from handler tagged by a
 * request code. handler reads the JSON reply's status and msg, dismisses the loading dialog, and
 * then refreshes the host activity, opens the learn dialog, or shows the server message.
 * selectMode switches a click from sending to learning and turns off long-press editing.
 */
package com.dallatro.smarthomecellphone.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.AirconLearnDialog;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.eleactivity.DVD;
import com.dallatro.smarthomecellphone.eleactivity.Projector;
import com.dallatro.smarthomecellphone.eleactivity.Remote;
import com.dallatro.smarthomecellphone.eleactivity.TV;
import com.dallatro.smarthomecellphone.model.CustomRemoteBtn;
import com.dallatro.smarthomecellphone.model.MessageSender;
import com.dallatro.smarthomecellphone.unit.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 自定义按键的管理器,为Remote,TV,DVD,Projector公用
 *
 */
public class CustomButtonManager extends MessageSender {

    private Context context;
    private AlertDialog operationDialog;
    private AlertDialog editDialog;

    private GridView gridView;

    /**
     * Cells of the grid in position order; a cell whose cusIndex is -1 is the add-new placeholder
     * rather than a real button.
     */
    private ArrayList<CustomRemoteBtn> buttons = new ArrayList<CustomRemoteBtn>();
    /**
     * buttonCount fixes the index given to a newly added button (count + 1); eid and slaveId, with
     * devId, identify the target device in request URLs.
     */
    private int buttonCount = 40, eid, slaveId;
    private String devId, deviceType;
    private boolean selectMode = false;
    /**
     * cusIndex of the last clicked cell, kept so that a successful learn reply opens the learn
     * dialog on that button.
     */
    private int selectedBtnId = 0;
    private AirconLearnDialog learnDialog;
    /**
     * Shown before each request and dismissed by handler when the reply arrives, except for code
     * 1204.
     */
    private SendDataDialog loadingDialog;
    private CommandUrlBuilder requestBuilder;

    /**
     * Receives the replies to every request built here: msg.what is the code the request was
     * tagged with, and msg.obj is read as JSON text.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // result stays 0 when the reply can't be parsed or lacks status, so every branch below
            // treats that as a failure; msgText stays null when msg is absent or JSON null.
            int result = 0;
            String msgText = null;
            try {
                JSONObject root = new JSONObject(msg.obj.toString());
                result = root.getInt("status");
                if (!root.isNull("msg")) {
                    msgText = root.getString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (msg.what) {
                // Rename (1008), delete (10015) and add (1578) share one outcome: on status 1 the
                // host activity reloads so the grid reflects the change, otherwise the server's
                // msg is toasted.
                case 1008: // 修改名字
                case 10015: // 删除
                case 1578: // 新建
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismissDialog();
                    }
                    if (result == 1) {
                        refreshParentActivity();
                    } else {
                        ToastUtil.showLong(context, msgText);
                    }
                    break;
                case 1056: {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismissDialog();
                    }
                    if (result == 1) {
                        // selectedBtnId was set by the click that started learning, so the dialog
                        // targets that button.
                        learnDialog.setBtnIndex(selectedBtnId);
                        learnDialog.show();
                    } else {
                        ToastUtil.showLong(context, msgText);
                    }
                }
                    break;
                case 1204:// 退出学习状态返回
                    Log.i("退出学习返回", msg.obj.toString());
                    // No method here sends code 1204, but learnDialog receives this handler in
                    // initLearnDialog; this branch refreshes without checking status and leaves
                    // loadingDialog alone.
                    refreshParentActivity();
                    break;
                case 1840: {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismissDialog();
                    }
                    //发送命令
                    if (result != 1) {
                        // A sent command has nothing to refresh, so only a failure is reported.
                        ToastUtil.showLong(context, msgText);
                    }
                }
                    break;
            }
        }

    };

    /**
     * controllerId goes only to CommandUrlBuilder, which makes the send and learn URLs; the add,
     * rename and delete URLs are formatted here from eid and devId. Listeners are bound last,
     * after the fields they read are set.
     */
    public CustomButtonManager(Context context, GridView gridView, int eid, int controllerId, String deviceType, ArrayList<CustomRemoteBtn> buttons, int buttonCount, int slaveId, String devId) {
        this.context = context;
        this.gridView = gridView;
        this.eid = eid;
        this.devId = devId;
        this.deviceType = deviceType;
        this.buttons = buttons;
        this.buttonCount = buttonCount;
        this.slaveId = slaveId;

        loadingDialog = new SendDataDialog(context);
        requestBuilder = new CommandUrlBuilder(slaveId, eid, devId, controllerId, context);

        initLearnDialog();
        bindListeners();
    }

    /**
     * The learn dialog is built once and reused; touching outside it does not close it, and it
     * shares handler so its messages reach the same switch.
     */
    private void initLearnDialog() {
        learnDialog = new AirconLearnDialog(context);
        learnDialog.setCanceledOnTouchOutside(false);
        learnDialog.setHandler(handler);
        learnDialog.setEid(eid);
        learnDialog.setDevId(devId);
    }

    // 更新自定义按键列表并重新绑定监听
    public void updateButtons(ArrayList<CustomRemoteBtn> buttons, int buttonCount) {
        // The new list replaces the old reference; the listeners read buttons and buttonCount when
        // clicked, so the next click sees the new values.
        this.buttons = buttons;
        this.buttonCount = buttonCount;
        bindListeners();
    }

    /**
     * In select mode a click starts learning instead of sending, and long-press does nothing.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * When gridView is null nothing is bound, and the grid stays without listeners.
     */
    private void bindListeners() {
        if (gridView != null) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.i("单击=", "pos=" + position);
                    // Clicks at positions past the end of buttons are ignored.
                    if (position < buttons.size()) {
                        CustomRemoteBtn currBtn = buttons.get(position);
                        // Recorded before branching so that a later 1056 reply opens the learn
                        // dialog on this button.
                        selectedBtnId = currBtn.getCusIndex();
                        if (!selectMode) {
                            // cusIndex -1 is the placeholder cell: it opens the add dialog with
                            // the next index (buttonCount 5 gives new index 6), and mode 1012
                            // routes the confirm to addIrButton.
                            if (currBtn.getCusIndex() == -1) {
                                // 新建
                                showEditDialog(buttonCount + 1, null, 1012);
                            } else {
                                // 发送按键命令
                                loadingDialog.showDialog();
                                sendButtonCommand(currBtn.getCusIndex());
                            }
                        } else {
                            // In select mode the placeholder cell does nothing, since it has no
                            // button yet to learn.
                            if (currBtn.getCusIndex() != -1) {
                                // 进入学习
                                loadingDialog.showDialog();
                                startLearning(currBtn.getCusIndex());
                            }
                        }
                    }
                }
            });

            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Long-press works on any cell in range, the placeholder included. Returning
                    // true consumes the event, so onItemClick does not also fire.
                    if (position < buttons.size() && !selectMode) {
                        int btnInfo = buttons.get(position).getCusIndex();
                        String value = buttons.get(position).getCusBtnValue();
                        Log.i("长按=", "pos=" + position + "/btnInfo=" + btnInfo + "/" + value);

                        // 编辑/删除
                        showButtonOptions(btnInfo, value);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Tagged 1056: on status 1 handler opens learnDialog, otherwise it toasts the server message.
     */
    private void startLearning(int btnInfo) {// 红外学习
        Message msg = handler.obtainMessage();
        msg.what = 1056;
        send(context, requestBuilder.getLearnUrl(btnInfo), msg);
    }

    /**
     * Tagged 1840: handler only dismisses the loading dialog, and toasts the message on failure.
     */
    private void sendButtonCommand(int btnInfo) {// 发送命令
        Message msg = handler.obtainMessage();
        msg.what = 1840;
        send(context, requestBuilder.getSendCmdUrl(btnInfo), msg);
    }

    /**
     * operationDialog is kept in a field because the edit confirm in showEditDialog dismisses it
     * later.
     */
    private void showButtonOptions(final int btnInfo, final String value) {
        // show() runs before setContentView, so the custom layout replaces the alert's built-in
        // content and its views can then be found on the window.
        operationDialog = new AlertDialog.Builder(context, R.style.myNewsDialogStyle).create();
        operationDialog.show();
        operationDialog.setContentView(R.layout.layout_selector_operation);
        Window window = operationDialog.getWindow();
        View editBtn = window.findViewById(R.id.tv_edit_custom);
        editBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Edit reuses the add dialog in mode 1013, filled in with the current value; the
                // options dialog stays open until the edit is confirmed.
                showEditDialog(btnInfo, value, 1013);
            }
        });
        View deleteBtn = window.findViewById(R.id.tv_del_custom);
        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingDialog.showDialog();
                // Delete closes the options dialog at once and sends the request with no confirm
                // step.
                operationDialog.dismiss();
                deleteIrButton(btnInfo);
            }
        });
    }

    /**
     * mode 1013 means rename and any other value means add; defalutValue fills the field only when
     * it is non-empty.
     */
    private void showEditDialog(final int btnInfo, String defalutValue, final int mode) {
        editDialog = new AlertDialog.Builder(context, R.style.myNewsDialogStyle).create();
        // A placeholder EditText makes the alert treat its content as text input, so the window
        // lets the soft keyboard open for the custom layout's field.
        editDialog.setView(new EditText(context));
        editDialog.show();
        editDialog.setContentView(R.layout.dialog_remote_control_addbtn);
        Window window = editDialog.getWindow();
        final EditText valueEdit = (EditText) window.findViewById(R.id.et_btnValue);
        if (defalutValue != null && !defalutValue.equals("")) {
            valueEdit.setText(defalutValue);
        }
        Button addBtn = (Button) window.findViewById(R.id.btn_addnewbtn);
        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String rename = valueEdit.getText().toString().trim();
                Log.i("点击添加", "value=" + rename);
                // A blank or whitespace-only name closes the dialog without any request, so
                // nothing is added or renamed.
                if (rename != null && !rename.equals("")) {
                    editDialog.dismiss();
                    loadingDialog.showDialog();
                    if (mode == 1013) {// 编辑
                        // The options dialog is open on the rename path because that path starts
                        // from a long-press, so it is closed here.
                        operationDialog.dismiss();
                        renameIrButton(btnInfo, rename);
                    } else {// 新增
                        addIrButton(btnInfo, rename);
                    }
                } else {
                    editDialog.dismiss();
                }
            }
        });
    }

    private void addIrButton(int btnInfo, String rename) {// 新增自定义红外按键
        Message msg = handler.obtainMessage();
        msg.what = 1578;
        // The trimmed name goes into the query as given: eid 3, index 6, name Light and devId d1
        // give newIR2btn?eid=3&btnIndex=6&btnValue=Light&devId=d1.
        String urlString = String.format("newIR2btn?eid=%d&btnIndex=%d&btnValue=%s&devId=%s", eid, btnInfo, rename, devId);
        send(context, urlString, msg);
    }

    private void renameIrButton(int btnInfo, String rename) {
        Message msg = handler.obtainMessage();
        msg.what = 1008;
        // Same query shape as add but against reBtnName, tagged 1008 so the shared refresh branch
        // handles the reply.
        String urlString = String.format("reBtnName?eid=%d&btnIndex=%d&btnValue=%s&devId=%s", eid, btnInfo, rename, devId);
        send(context, urlString, msg);
    }

    private void deleteIrButton(int btnInfo) {
        Message msg = handler.obtainMessage();
        msg.what = 10015;
        // Delete needs only the index, with no value.
        String urlString = String.format("delIR2btn?eid=%d&btnIndex=%d&devId=%s", eid, btnInfo, devId);
        send(context, urlString, msg);
    }

    /**
     * Casts context to the host activity chosen by deviceType so it reloads its buttons. The match
     * is case-sensitive ("Remote" versus lowercase "tv", "dvd" and "projector"), any other type
     * does nothing, and context must be an instance of the matching class or the cast throws.
     */
    private void refreshParentActivity() {
        if (deviceType.equals("Remote")) {
            ((Remote) context).onDataRefresh();
        } else if (deviceType.equals("tv")) {
            ((TV) context).onDataRefresh();
        } else if (deviceType.equals("dvd")) {
            ((DVD) context).onDataRefresh();
        } else if (deviceType.equals("projector")) {
            ((Projector) context).onDataRefresh();
        }
    }

}
