/*
 * Keeps one shared instance that forwards command bundles, with a result callback, to the
 * RequestManager obtained for the caller's context. getInstance must run before dispatch, because
 * getInstance sets the static device service that dispatch uses.
 */
package com.f.a.callback;

import android.content.Context;
import android.os.Bundle;

import com.sdk.login.RequestManager;

public class CloudManager {
	// Define instance
	private static CloudManager instance = null;

	private static RequestManager deviceService;

	public static Context appContext;
	public ResultCallback callback;

	// Return instance
	public static CloudManager getInstance(Context context) {
		// Runs on every call, even once the instance exists, so the context and service from the
		// latest caller replace earlier ones.
		appContext = context;
		deviceService = RequestManager.getInstance(context);

		if (instance == null) {
			synchronized (CloudManager.class) {
				if (instance == null) {
					instance = new CloudManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Dispatches a command bundle to the device service.
	 * 
	 * @param bundle
	 * @param callback
	 */
	public void dispatch(final Bundle bundle, final ResultCallback callback) {
		deviceService.request(bundle, callback);
	}

}
