/*
 * Robolectric tests of the tip dialog screen and of what the scheduled alarm brings: the unlocker
 * notification for a free user and, while Charts is open, the rating prompt. Each test resets the
 * app's statics for open screens and the prompt, builds the screens it needs, and fires the alarm
 * by sending the scheduled PendingIntent. It then waits on the main looper and background threads
 * before checking notifications, dialogs and preferences.
 */
package com.dorroLor.sd.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TipsAndReceiverTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startWithNoScreenOpen() {
		// A static set in one test stays for the next in the same run, so screens and the prompt
		// left by an earlier test are cleared by hand.
		Home.globalContext = null;
		Home.checkerPendingIntent = null;
		Charts.globalContext = null;
		Charts.gChartView = null;
		GlobalReceiver.ratingDialog = null;
	}

	private Tips_Help showTip() {
		// Tips is the text shown; Key names the preference that, once true, stops the tip from
		// showing.
		Intent intent = new Intent(app, Tips_Help.class).putExtra("Tips", "Long-press a bar.").putExtra("Key", "hide_chart_tips");
		return Robolectric.buildActivity(Tips_Help.class, intent).setup().get();
	}

	private void pressOk(boolean ticked) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view holds the tip text first and the checkbox second; the box's state when
		// OK is pressed decides the preference.
		ViewGroup content = (ViewGroup) shadowOf(dialog).getView();
		assertEquals("Long-press a bar.", ((TextView) content.getChildAt(0)).getText().toString());
		CheckBox box = (CheckBox) content.getChildAt(1);
		assertEquals("Do not show this in the future", box.getText().toString());
		box.setChecked(ticked);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click posted, so the screen's finishing and the preference write are done
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aTipShowsUntilItsBoxIsTickedOnOk() {
		Tips_Help tips = showTip();
		pressOk(false);
		assertTrue(tips.isFinishing());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("hide_chart_tips", false));

		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		showTip();
		assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
		pressOk(true);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("hide_chart_tips", false));

		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		// With the key set, the screen finishes at once and opens no dialog, so the latest dialog
		// is still the previous one.
		assertTrue(showTip().isFinishing());
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cancellingATipClosesItsScreen() {
		Tips_Help tips = showTip();
		// Cancelling the dialog rather than pressing OK also ends the screen.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tips.isFinishing());
	}

	/** Fires Home's alarm, as the system does every half hour, and waits for the receiver's thread. */
	private void fireAlarm() {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		try {
			// peekNextScheduledAlarm gives null when nothing is scheduled; the
			// NullPointerException that follows then fails the test like a failed send.
			shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// Delivers the broadcast on the main looper; any work the receiver does on its own thread
		// is waited for by the callers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void aFreeUserGetsOneUnlockerNotificationWhileHomeHasBeenOpened() throws Exception {
		Robolectric.buildActivity(Home.class).setup();
		fireAlarm();
		TestSupport.waitFor(() -> shadowOf(notifications()).size() == 1);
		fireAlarm();
		// A second notification is ruled out only by waiting: after 200 ms the count must still be
		// 1.
		Thread.sleep(200);
		assertEquals(1, shadowOf(notifications()).size());
		Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Storage Stats", shadowOf(notification).getContentTitle().toString());
		assertEquals(R.drawable.ic_status, notification.getSmallIcon().getResId());
		assertEquals(Uri.parse("market://details?id=com.dorroLor.sd.stat.unlocker"),
				shadowOf(notification.contentIntent).getSavedIntent().getData());
	}

	@Test
	public void withTheUnlockerNoNotificationComes() throws Exception {
		// Installed before Home starts, so the unlocker is present by the time the alarm fires.
		TestSupport.installUnlocker();
		Robolectric.buildActivity(Home.class).setup();
		fireAlarm();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(notifications()).size());
	}

	private AlertDialog waitForRatingDialog() {
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Support Us!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void whileChartsIsOpenTheRatingPromptShowsOnceUntilRated() throws Exception {
		Robolectric.buildActivity(Home.class).setup();
		Charts charts = Robolectric.buildActivity(Charts.class).setup().get();
		fireAlarm();
		AlertDialog prompt = waitForRatingDialog();
		fireAlarm();
		// The second alarm, while the prompt is still up, must not raise another: the latest
		// dialog stays the same object.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());

		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prompt.isShowing());
		fireAlarm();
		// First waits for a dialog other than the dismissed one, then for its title.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
		AlertDialog again = waitForRatingDialog();

		// Cleared so that the next started activity is the one the positive button opens.
		shadowOf(charts).clearNextStartedActivities();
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> AppFunctions.sharedMediaPrefs.getBoolean("app_rated_1", false));
		assertEquals(Uri.parse("market://details?id=com.dorroLor.sd.stat"), shadowOf(charts).getNextStartedActivity().getData());
		fireAlarm();
		// After rating, a further alarm raises no prompt within 200 ms.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
	}
}
