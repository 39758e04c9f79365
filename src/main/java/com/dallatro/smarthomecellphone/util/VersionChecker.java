/*
 * Compares the logged-in gateway's version, read from SysApplication.getCurrentUrl, against a
 * fixed or given version string.
 */
package com.dallatro.smarthomecellphone.util;

import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.VersionUtil;

/**
 * Checks on the version of the gateway logged in to (SysApplication's current version, set at
 * login).
 */
public class VersionChecker {

	/**
	 * Whether the gateway has the newer protocol (2.3.6 or later), as VersionUtil.compareAppVersion.
	 */
	public static boolean isVersionSupported() {
		return isVersionAtLeast("2.3.6");
	}

	/**
	 * Whether the gateway's version is the given one ("x.y.z") or later.
	 */
	public static boolean isVersionAtLeast(String version) {
		SysApplication app = SysApplication.getInstance();
		// Before the application object exists, every check returns false.
		if (app == null) {
			return false;
		}
		// The result is true only when compareVersions returns 1.
		return VersionUtil.compareVersions(app.getCurrentUrl(), version) == 1;
	}
}
