/*
 * Handles Huawei push callbacks: a new token is logged and shown in a short toast, and each push
 * payload is decoded from UTF-8 bytes and logged.
 */
package com.dallatro.smarthomecellphone.push;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.huawei.android.hms.agent.common.HMSAgentLog;
import com.huawei.hms.support.api.push.PushReceiver;

import java.io.UnsupportedEncodingException;

/**
 * This class echo cloud push message and token receving event
 *
 */
public class HWPushReceiver extends PushReceiver {
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        HMSAgentLog.e("HMS onToken-------:" + token);
        Toast.makeText(context,"token:"+token,Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try{
            String content = new String(msg, "UTF-8");
            HMSAgentLog.e("HMS onPushMsg:" + content);

        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
      // Returns true whether or not decoding succeeded; a decoding failure is only printed.
      return true;
    }
}
