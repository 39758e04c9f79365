/*
 * Handles vivo push callbacks: a received registration id is printed and posted to the shared
 * SysApplication.messageHandler with a "VIVO Push regId:" prefix, while notification clicks are
 * ignored.
 */
package com.dallatro.smarthomecellphone.push;

import android.content.Context;
import android.os.Message;

import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

/**
 * 1.需要继承 OpenClientPushMessageReceiver
 * 2.此类是接入点ReceiveId管理类
 */
public class VIVOPushReceiver extends OpenClientPushMessageReceiver{
    @Override
    public void onReceiveRegId(Context context, String s) {
        System.out.println("VIVO注册推送服务："+s);
        Message message = new Message();
        message.obj = "VIVO Push regId:"+s;
        SysApplication.messageHandler.sendMessage(message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
    }

}
