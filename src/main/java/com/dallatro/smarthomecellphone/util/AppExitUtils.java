/*
 * Keeps a static, synchronized list of open activities; exitApp finishes every one of them and
 * empties the list.
 */
package com.dallatro.smarthomecellphone.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * The screens open now, so that leaving the account (exit on the host lists) can close them all
 * at once. Screens add themselves when created and remove themselves when destroyed.
 */
public class AppExitUtils {
	private static List<Activity> activities = new LinkedList<Activity>();

	public static synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every screen still open.
	 */
	public static synchronized void exitApp() {
		// Copying and clearing first means removeActivity calls from closing screens never change
		// the list while it is being walked.
		List<Activity> open = new LinkedList<Activity>(activities);
		activities.clear();
		for (Activity activity : open) {
			// Entries that are null or already finishing are skipped.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
