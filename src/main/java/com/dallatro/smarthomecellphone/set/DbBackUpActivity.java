/*
 * Backup center screen. Tapping the central circle asks the server for a database backup and spins
 * the circle until the reply arrives. Two icons open DbBackUpListActivity, in backup mode (type 0)
 * or restore mode (type 1). A third icon asks for confirmation and then requests that all backups
 * be cleared. Replies come back through messageHandler, keyed by the what codes 10003 and 10004.
 */
package com.dallatro.smarthomecellphone.set;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.JsonResponseHandler;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;

/**
 * 数据库恢复中心
 *
 */
public class DbBackUpActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backupLayout;
    private TextView backupText;

    private ObjectAnimator rotateAnimator;

    /**
     * True while a backup request is in flight. It blocks repeated taps on the circle until the
     * 10003 reply clears it.
     */
    private boolean backingUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_db_backup);
        new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name)
                .setTexts(getString(R.string.back), getString(R.string.settting_dbBackup));
        backupLayout = (RelativeLayout) findViewById(R.id.rl_backup);
        backupLayout.setOnClickListener(this);
        backupText = (TextView) findViewById(R.id.tv_backup);
        findViewById(R.id.img_dbbackup).setOnClickListener(this);
        findViewById(R.id.img_dbrestore).setOnClickListener(this);
        findViewById(R.id.img_dbclear).setOnClickListener(this);
        initRotateAnimator();
    }


    @Override
    public void onClick(View v) {
        // A fresh Message and Intent are prepared for every click, even though each branch uses
        // only one of them.
        Message message = messageHandler.obtainMessage();
        Intent intent = new Intent(this, DbBackUpListActivity.class);
        switch (v.getId()) {
            case R.id.rl_backup:
                if (!backingUp){
                    backingUp = true;
                    backupText.setVisibility(View.GONE);
                    // The text is hidden and the background swapped while spinning. The 10003
                    // branch of the handler restores both.
                    backupLayout.setBackgroundResource(R.drawable.db_backup_centerbg);
                    message.what = 10003;
                    sendDatatoServer("dbBackup", message, false);
                    rotateAnimator.start();
                }
                break;
            case R.id.img_dbbackup:
                intent.putExtra("type",0);
                startActivity(intent);
                break;
            case R.id.img_dbrestore:
                intent.putExtra("type",1);
                startActivity(intent);
                break;
            case R.id.img_dbclear:
                new CustomAlertDialog(DbBackUpActivity.this)
                        .createView()
                        .setTitle(getString(R.string.backup_clear))
                        .setMessage(getString(R.string.alert_clear_backup))
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Runs only when the user confirms the dialog. It reuses the
                                // Message obtained at the start of this click.
                                message.what = 10004;
                                sendDatatoServer("cleanDbBackup",message);
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * Inside this anonymous handler, this.msg refers to the handler's own field, not the Message
     * parameter. The loading dialog is dismissed for every reply, whatever its code.
     */
    private Handler messageHandler = new JsonResponseHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingDialog.dismissDialog();
            switch (msg.what) {
                case 10003:
                    backingUp = false;
                    // end() jumps the rotation to its final value and cancel() stops any further
                    // repeats, leaving the circle upright.
                    rotateAnimator.end();
                    rotateAnimator.cancel();
                    backupText.setVisibility(View.VISIBLE);
                    backupLayout.setBackgroundResource(R.drawable.backup_start);
                    ToastUtil.showLong(DbBackUpActivity.this,this.msg);
                    break;
                case 10004:
                    ToastUtil.showLong(DbBackUpActivity.this,this.msg);
                    break;
            }
        }
    };


    /**
     * 初始化动画
     */
    private void initRotateAnimator(){
        // Each full turn takes 500 ms and repeats forever with linear timing, so the circle spins
        // at two turns per second without pausing until the handler stops it.
        rotateAnimator = ObjectAnimator.ofFloat(backupLayout, "rotation", 0f, 360f);
        rotateAnimator.setDuration(500);
        rotateAnimator.setInterpolator(new LinearInterpolator());//不停顿
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

}
