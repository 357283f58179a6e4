/*
 * Holds static state shared across the app, plus small helpers: an unlocker check that returns 1
 * or 0, the upgrade notification, a launcher for the tips screen and an extension parser.
 * safeBuffer reads Home.globalContext, so it depends on that context having been set before it is
 * called. The other helpers take their Context as an argument.
 */
package com.dorroLor.sd.stat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.DisplayMetrics;

/**
 * State and helpers shared by every screen, the periodic receiver and the tips host.
 */
public class AppFunctions {

	/**
	 * These static fields start as null or false, and nothing in this class assigns them, so any
	 * reader relies on other code having set them first.
	 */
	public static SharedPreferences sharedMediaPrefs = null;
	public static boolean isLoggable = false;
	public static DisplayMetrics metrics = null;

	/** One id, so each upgrade notification replaces the one before it. */
	private static final int UNLOCKER_NOTIFICATION_ID = 1;

	/**
	 * Returns 1 when the unlocker add-on is installed, else 0.
	 */
	public static int safeBuffer() {
		return AlarmReceiver.isAddOnInstalled(Home.globalContext, AlarmReceiver.ProPackage) ? 1 : 0;
	}

	/**
	 * Posts the status-bar notification that offers the unlocker; tapping it opens the unlocker's
	 * market page.
	 */
	public static void sendIt(Context context) {
		Intent market = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + AlarmReceiver.ProPackage));
		// Request code and flags are both 0, so repeated calls with this same market intent
		// resolve to the same PendingIntent.
		PendingIntent openMarket = PendingIntent.getActivity(context, 0, market, 0);
		// Auto-cancel removes the notification once it is tapped, and the fixed id means at most
		// one of these shows at a time.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_status)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText("Upgrade to the unlocker to remove all ads.")
				.setContentIntent(openMarket)
				.setAutoCancel(true)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(UNLOCKER_NOTIFICATION_ID, notification);
	}

	/**
	 * Starts Tips_Help, which shows the tip unless the preference under key already holds true.
	 */
	public static void showTips(String tip, String key, Context context) {
		// The tip text travels under the extra "Tips" and the preference key under "Key". This
		// method never checks the preference itself, so it starts Tips_Help on every call.
		Intent tips = new Intent(context, Tips_Help.class);
		tips.putExtra("Tips", tip);
		tips.putExtra("Key", key);
		context.startActivity(tips);
	}

	/**
	 * The text after the last dot of the last path segment, e.g. "file:///sdcard/a.b/c.TXT"
	 * gives "TXT"; "" when that segment has no dot.
	 */
	public static String getExtensionFromFilename(String filename) {
		// Cutting at the last '/' first stops a dot in a folder name from being read as the
		// extension. With no '/', lastIndexOf gives -1 and the whole string is kept. So "a.b/c"
		// gives "", and "x." gives "" because nothing follows the dot.
		String lastSegment = filename.substring(filename.lastIndexOf('/') + 1);
		int dot = lastSegment.lastIndexOf('.');
		return dot < 0 ? "" : lastSegment.substring(dot + 1);
	}
}
