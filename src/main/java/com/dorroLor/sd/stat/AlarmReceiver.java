/*
 * Decides whether the app counts as unlocked by asking the package manager about the unlocker
 * package. AppFunctions.safeBuffer and SimpleCrypto.getAppVersion both route their checks through
 * isAddOnInstalled.
 */
package com.dorroLor.sd.stat;

import android.content.Context;

/**
 * The purchase check: the unlocker is a separate package, and the app counts as unlocked only
 * while the package manager knows it.
 */
public class AlarmReceiver {

	/** The unlocker add-on's package, which every upgrade link opens. */
	public static final String ProPackage = "com.dorroLor.sd.stat.unlocker";

	/**
	 * True when the package manager knows packageName; false when not or on any error.
	 */
	public static boolean isAddOnInstalled(Context context, String packageName) {
		try {
			// Flags 0 requests no extra details. Only whether the lookup throws matters, because a
			// missing package ends in the catch below.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
