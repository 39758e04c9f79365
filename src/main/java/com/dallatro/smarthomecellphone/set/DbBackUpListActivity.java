/*
 * Lists the server's database backups and lets the user select entries in edit mode. In backup
 * mode (type 0), several entries can be deleted at once. In restore mode (type 1), a single entry
 * can be restored. Requests go out through sendDatatoServer with what codes 102 (list), 103
 * (restore) and 104 (delete). Every reply is parsed in responseHandler, and a successful delete
 * triggers a reload. Selection state lives both in each DbBackUp's valid flag and in
 * selectedVersions, and the two are kept in step.
 */
package com.dallatro.smarthomecellphone.set;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.DbBackUp;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.RefreshListView;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备份列表页面
 */
public class DbBackUpListActivity extends BaseActivity implements View.OnClickListener {

    private RefreshListView listView;
    private TextView editButton;
    private BackupAdapter adapter;
    private TextView countText;

    /**
     * When false, row taps are ignored and the check marks are hidden.
     */
    private boolean editMode;
    private ArrayList<DbBackUp> backupList;
    /**
     * Holds the createTime strings of the selected rows, not their versions. These strings are
     * what the delete and restore requests send.
     */
    private ArrayList<String> selectedVersions;
    private int backupType; // 0：备份列表；1：恢复列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_dbbackuplist);
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name)
                .setTexts(getString(R.string.back), getString(R.string.backup_list));

        backupType = getIntent().getIntExtra("type", 0);
        backupList = new ArrayList<>();
        selectedVersions = new ArrayList<>();
        listView = (RefreshListView) findViewById(R.id.backuplistview);
        editButton = (TextView) findViewById(R.id.tv_edit);
        countText = (TextView) findViewById(R.id.two);

        listView.setonRefreshListener(refreshListener);
        adapter = new BackupAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        editButton.setOnClickListener(this);
        loadBackupList();
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Logger.logInfo("clickPos=", "" + position);
            // In restore mode every flag and the selection list are cleared first, so tapping a
            // row always leaves at most one item selected.
            if (editMode) {
                //恢复模式只能单选
                if (backupType == 1) {
                    selectedVersions.clear();
                    for (int i = 0; i < backupList.size(); i++) {
                        backupList.get(i).setValid(false);
                    }
                }
                // The click position is offset by one from backupList, so list position 1 maps to
                // index 0.
                DbBackUp backup = backupList.get(position - 1);
                if (!backup.getValid()) {
                    backup.setValid(true);
                    selectedVersions.add(backup.getCreateTime());
                } else {
                    backup.setValid(false);
                    // remove(Object) drops the first equal string, which keeps the list in step
                    // with the flag that was just cleared.
                    selectedVersions.remove(backup.getCreateTime());
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    private RefreshListView.OnRefreshListener refreshListener = new RefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadBackupList();
        }
    };


    /**
     * 获取备份列表
     */
    private void loadBackupList() {
        // Code 102 routes the reply to the branch that rebuilds backupList.
        Message message = responseHandler.obtainMessage();
        message.what = 102;
        sendDatatoServer("getDbBackupList", message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit:
                // The first tap enters edit mode and relabels the button as the action for this
                // mode. The next tap performs that action, or leaves edit mode if nothing is
                // selected.
                if (!editMode) {
                    selectedVersions.clear();
                    editMode = true;
                    if (backupType == 0)
                        editButton.setText(getString(R.string.delete));
                    else
                        editButton.setText(getString(R.string.recovery));
                } else {
                    if (selectedVersions.size() > 0) {
                        if (backupType == 0) {
                            // Joins the selected times with commas and no trailing separator. For
                            // example, ["t1","t2"] becomes "t1,t2".
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < selectedVersions.size(); i++) {
                                sb.append(selectedVersions.get(i));
                                if (i != selectedVersions.size() - 1)
                                    sb.append(",");
                            }
                            Message message = responseHandler.obtainMessage();
                            message.what = 104;
                            sendDatatoServer("delDbBackup?t="+sb.toString(),message);
                        }else if (backupType==1){
                            Message message = responseHandler.obtainMessage();
                            message.what = 103;
                            // Restore sends only the first entry. Single selection in type 1 means
                            // there is only one.
                            sendDatatoServer("recoveryDb?t=" + selectedVersions.get(0), message);
                        }
                    } else {
                        editMode = false;
                        editButton.setText(getString(R.string.edit));
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses the loading dialog before any parsing. A null reply returns early. If the JSON
     * fails to parse, status stays 0 and message stays "", so the list branch treats it as a
     * failure.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingDialog.dismissDialog();
            int status = 0;
            JSONObject obj = null;
            String message = "";
            try {
                if (msg.obj == null) {
                    return;
                }
                obj = new JSONObject(msg.obj.toString());
                status = obj.getInt("status");
                if (!obj.isNull("msg")) {
                    message = obj.getString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (msg.what) {
                case 102:
                    // The old rows and the selection are discarded before parsing, and the
                    // pull-to-refresh indicator is stopped whatever the outcome.
                    backupList.clear();
                    selectedVersions.clear();
                    listView.onRefreshComplete();

                    if (status == 1) {
                        try {
                            JSONArray array = obj.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject dataobj = array.getJSONObject(i);
                                DbBackUp backUp = new DbBackUp();
                                backUp.setVersion(dataobj.getString("version"));
                                // The server's key is "creatime". It fills createTime, which later
                                // identifies the backup in delete and restore requests.
                                backUp.setCreateTime(dataobj.getString("creatime"));
                                backupList.add(backUp);
                            }
                            Logger.logInfo("data.size=", "" + backupList.size());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        ToastUtil.showLong(DbBackUpListActivity.this, message);
                    // The count is refreshed even on failure, so it then shows 0.
                    countText.setText("" + backupList.size());
                    adapter.notifyDataSetChanged();
                    break;
                case 103:
                    ToastUtil.showLong(DbBackUpListActivity.this, message);
                    selectedVersions.clear();
                    break;
                case 104:
                    ToastUtil.showLong(DbBackUpListActivity.this, message);
                    selectedVersions.clear(); //删除之后清空选择数据
                    // After a delete the list is fetched again to reflect what the server now
                    // holds.
                    loadBackupList();
                    break;
            }
        }
    };

    /**
     * 备份列表适配器
     */
    class BackupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The adapter reads backupList directly, so every change to it must be followed by
            // notifyDataSetChanged.
            return backupList.size();
        }

        @Override
        public Object getItem(int postion) {
            return backupList.get(postion);
        }

        @Override
        public long getItemId(int postion) {
            return postion;
        }

        @Override
        public View getView(int postion, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses recycled rows through a ViewHolder stored in the view's tag, so findViewById
            // runs only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(DbBackUpListActivity.this, R.layout.adapter_item_dbbackup, null);
                holder.versionText = (TextView) convertView.findViewById(R.id.version);
                holder.createTimeText = (TextView) convertView.findViewById(R.id.createTime);
                holder.checkImage = (ImageView) convertView.findViewById(R.id.img_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DbBackUp backUp = backupList.get(postion);
            holder.versionText.setText("" + backUp.getVersion());
            holder.createTimeText.setText("" + backUp.getCreateTime());
            // Check marks appear only in edit mode. A filled circle marks a selected item and a
            // gray outline marks an unselected one.
            if (editMode) {
                holder.checkImage.setVisibility(View.VISIBLE);
                if (backUp.getValid()) {
                    holder.checkImage.setImageResource(R.drawable.shape_circle_fill_blue);
                } else {
                    holder.checkImage.setImageResource(R.drawable.shape_circle_stroke_gray);
                }
            } else {
                holder.checkImage.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView versionText;
            TextView createTimeText;
            ImageView checkImage;
        }
    }

}
