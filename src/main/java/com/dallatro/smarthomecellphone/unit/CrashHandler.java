/*
 * Acts as the process-wide uncaught exception handler. On a crash whose throwable has a localized
 * message, it publishes a JSON crash report through MessagePublisher, shows a toast from a helper
 * thread, waits three seconds, then closes the app and kills the process. A throwable without a
 * message goes to the handler that was the default when this object was built; if there was none,
 * the process ends at once with no report. buildStackTrace joins customInfo entries with the full
 * cause chain, and buildReport wraps that text with the device model and version details and cuts
 * the result to 500 characters.
 */
package com.dallatro.smarthomecellphone.unit;

import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.util.MessagePublisher;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CrashHandler implements UncaughtExceptionHandler {
	
	private static final String KEY_DEVICE = "dev"; 
	private static final String KEY_CONTENT = "content";
	
	private UncaughtExceptionHandler defaultHandler;
	private SysApplication app;
	
	private  Map<String,String> customInfo=new HashMap<String, String>(); 

	public CrashHandler(SysApplication app) {
		this.app = app;
		// Captures whatever handler was the default at construction; it receives the crashes that
		// handleCrash declines.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		if (!handleCrash(ex) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			// This test matches the one in handleCrash, so the three-second pause happens only
			// when a report and toast were started, leaving the toast thread time to show before
			// the process is killed.
			if (ex != null && ex.getLocalizedMessage() != null) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			app.exitApp();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	private boolean handleCrash(Throwable ex) {
		if (ex != null && ex.getLocalizedMessage() != null) {

			MessagePublisher mp=new MessagePublisher(app);
	        // The report is published on the crashing thread itself, before the toast thread is
	        // started.
	        mp.publishTopic("2", buildReport(buildStackTrace(ex)));
			
			// Toast needs a thread with a Looper, so this new thread prepares one and keeps
			// looping until the process is killed.
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					ToastUtil.showResource(app.getApplicationContext(),
							R.string.APP_ERROR_EXIT, Toast.LENGTH_SHORT);
					Looper.loop();
				}
			}.start();
			return true;
		} else {
			return false;
		}
	}

	private String buildReport(String content) {
		JSONObject rtObj = new JSONObject();
		String rtStr = null;
		try {
			rtObj.put(KEY_DEVICE, Build.MODEL);
			rtObj.put("", AppPreferences.getLastLoginInfo(app).getUid());
			rtObj.put("", getVersionInfo());
			rtObj.put(KEY_CONTENT, content);
			rtStr = rtObj.toString();
			// The limit applies to the whole serialized string, so a long trace is cut together
			// with the JSON's closing characters.
			int LONG = 500;
			if (rtStr != null && rtStr.length() > LONG) {
				rtStr = rtStr.substring(0, LONG);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null if any put or toString throws, because rtStr is still null at that point.
		return rtStr;
	}

	private String getVersionInfo() {
		// Version name and code joined by a colon; for example, name 1.2 and code 12 give
		// "1.2:12".
		return VersionUtil2.getVersionName(app) + ":"
				+ VersionUtil2.getVersionCode(app);
	}
	private String buildStackTrace(Throwable ex) {
		
		StringBuffer sbf = new StringBuffer();
		// Each custom entry becomes a key=value line placed ahead of the trace.
		for (Map.Entry<String, String> entry:customInfo.entrySet())
		{
			String key = entry.getKey();
			String value = entry.getValue();
			sbf.append(  key+  "="   +value+    "\n"   );
		}
		
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		ex.printStackTrace(pw);
		Throwable cause = ex.getCause();
		// Each cause is printed again in full after the top-level trace, which already contains
		// its own "Caused by" sections.
		while (cause != null)
		{
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		pw.close();
        String errMsg = writer.toString();
		return (sbf.append(errMsg)).toString();
	}
}
