/*
 * Hosts the floating overlay. onCreate builds a TrafficFloatView and a RadialMenuView, then runs
 * refreshTask once directly on the creating thread, which hides the menu and shows the floating
 * button. onDestroy removes the floating window. onBind returns null, so the service can only be
 * started, not bound.
 */
package com.dallatro.smarthomecellphone.alterwindow;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AlterWindowService extends Service {

	public AlterWindowService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	  public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	    }

	    @Override
	    public void onCreate() {
	        super.onCreate();
	        floatingView = new TrafficFloatView(this);
	        menuView = new RadialMenuView(this);
	        refreshTask.run();
	    }

	    @Override
	    public void onStart(Intent intent, int startId) {
			Log.v("Traffic_Service", "onStart");
	    }

	    @Override
	    public void onDestroy() {
			Log.v("Traffic_Service", "onDestroy");
	        floatingView.hide();
	        super.onDestroy();
	    }

	    public interface TrafficWindowHost{

	    }

	    /**
	     * Static, so one subscriber is shared by every instance of the service.
	     */
	    private static TrafficWindowHost windowRef;


	    public static void setWindowRef(TrafficWindowHost subscriber) {
	        windowRef = subscriber;
	    }

	    private final int intervalMs = 3000;

	    private TrafficFloatView floatingView;
	    private RadialMenuView menuView;

	    private Runnable refreshTask = new Runnable() {

	        @Override
	        public void run() {
	            menuView.hide();
	            floatingView.show();
	        }
	    };
}
