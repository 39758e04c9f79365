/*
 * A started service that refuses binding and only logs each start request. It returns START_STICKY
 * so that the system recreates it after killing it.
 */
package com.dallatro.smarthomecellphone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dallatro.smarthomecellphone.util.Logger;

public class KeepLiveService extends Service {
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Logger.logInfo("keepLiveService","onStartCommand");
    return START_STICKY;
  }
}
