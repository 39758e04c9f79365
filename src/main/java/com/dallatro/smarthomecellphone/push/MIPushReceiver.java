/*
 * Handles Xiaomi push callbacks and forwards text to the app-wide SysApplication.messageHandler:
 * the content of each arriving notification, and a status string after each register result. The
 * remaining callbacks only delegate to the superclass.
 */
package com.dallatro.smarthomecellphone.push;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MIPushReceiver extends PushMessageReceiver {
    /**
     * Set only by a successful "register" result and kept per receiver instance, so it stays null
     * until one arrives.
     */
    private String mRegId;
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
    }
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        // Only obj is filled and what stays 0, so the handler cannot tell this message from the
        // register status message by its what code.
        Message mes = new Message();
        mes.obj = message.getContent();
        SysApplication.messageHandler.sendMessage(mes);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        Log.d("小米消息推送：","onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // First command argument, or null when the argument list is missing or empty.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String log;
        if ("register".equals(command)) {
            // Result code 0 counts as success and stores the argument as mRegId; any other code
            // sends the failure text and keeps the previous mRegId.
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
                log = "注册成功";
            } else {
                log = "注册失败";
            }
        } else {
            // Any command other than "register" forwards the reason text carried by the result.
            log = message.getReason();
        }
        System.out.println("小米推送注册响应："+log+",mRegId:"+mRegId);

        Message mes = new Message();
        mes.obj = log;
        SysApplication.messageHandler.sendMessage(mes);
    }

}
