/*
 * Robolectric tests for Home. They check its three option rows with their labels and icons, the
 * screen each row opens, the ad shown to a free user and the half-hourly alarm it schedules for
 * GlobalReceiver. With the unlocker installed, the ad is left out.
 */
package com.dorroLor.sd.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void homeShowsItsRowsAnAdAndOpensEachScreenAndSetsTheAlarm() {
		// Home.checkerPendingIntent is static, so it is reset to keep a value from an earlier test
		// out of this one.
		Home.checkerPendingIntent = null;
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ListView rows = home.findViewById(R.id.lstHomeOptions);

		String[] labels = { "Stats", "Charts", "Settings" };
		int[] icons = { R.drawable.icon_stats, R.drawable.icon_charts, R.drawable.icon_settings };
		Class<?>[] screens = { FileStats.class, Charts.class, Settings.class };
		assertEquals(3, rows.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(labels[i], ((TextView) rows.getChildAt(i).findViewById(R.id.txtCol)).getText().toString());
			ImageView icon = rows.getChildAt(i).findViewById(R.id.imgIcon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			rows.performItemClick(rows.getChildAt(i), i, i);
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}

		// The ad is the third child of the list's parent.
		assertTrue(((ViewGroup) rows.getParent()).getChildAt(2) instanceof AdView);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm repeats every half hour and its PendingIntent targets GlobalReceiver.
		assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());
		assertEquals(GlobalReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void withTheUnlockerInstalledHomeShowsNoAd() {
		TestSupport.installUnlocker();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ListView rows = home.findViewById(R.id.lstHomeOptions);
		// Without the ad, the list's parent holds only two children.
		assertEquals(2, ((ViewGroup) rows.getParent()).getChildCount());
	}
}
