/*
 * Turns the unlocker-package check into an edition name, using the same package lookup as
 * AppFunctions.safeBuffer.
 */
package com.dorroLor.sd.stat;

import android.content.Context;
import android.content.SharedPreferences;

public class SimpleCrypto {

	/**
	 * "Professional" when the unlocker add-on is installed, else "Free".
	 */
	public static String getAppVersion(Context context, SharedPreferences prefs) {
		return AlarmReceiver.isAddOnInstalled(context, AlarmReceiver.ProPackage) ? "Professional" : "Free";
	}
}
