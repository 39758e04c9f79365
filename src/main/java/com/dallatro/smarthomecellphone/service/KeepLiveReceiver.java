/*
 * Reacts to a broadcast by printing its action, showing its "msg" extra in a short toast, and then
 * bringing the SPhoneHome screen to the front.
 */
package com.dallatro.smarthomecellphone.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dallatro.smarthomecellphone.activity.SPhoneHome;

public class KeepLiveReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    System.out.println("onReceiver:"+intent.getAction());
    Toast.makeText(context,"SoLa接收消息:"+intent.getStringExtra("msg"),Toast.LENGTH_SHORT).show();
    //开启主界面
    Intent intentHome = new Intent(context, SPhoneHome.class);
    // NEW_TASK is needed because a receiver's Context is not an Activity. CLEAR_TOP removes any
    // activities stacked above an existing SPhoneHome instead of adding another copy.
    intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intentHome);
  }
}
