/*
 * Robolectric tests for Settings and About. Home is set up before Settings opens, as in the app.
 * The tests check the row titles, the ad and unlocker tip shown to a free user, what each row
 * starts and the viewport seek-bar dialog. They also check that the upgrade row, tip and ad all
 * disappear once the unlocker is installed.
 */
package com.dorroLor.sd.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Settings settings;
	private ListView rows;

	/** Opens Settings from Home, as the app does. */
	private void open() {
		Robolectric.buildActivity(Home.class).setup();
		settings = Robolectric.buildActivity(Settings.class).setup().get();
		rows = settings.findViewById(android.R.id.list);
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			titles.add(((Preference) rows.getAdapter().getItem(i)).getTitle().toString());
		}
		return titles;
	}

	private Intent click(String title) {
		int row = titles().indexOf(title);
		// A null view is enough for performItemClick, because the position alone picks the
		// preference by the index of its title.
		rows.performItemClick(null, row, row);
		// Idling lets the click's started activity be recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(settings).getNextStartedActivity();
	}

	@Test
	public void settingsShowsItsRowsAndEachRowOpensWhatItNames() {
		open();
		assertEquals("Settings", ((TextView) settings.findViewById(R.id.txtActivityTitle)).getText().toString());
		assertEquals(Arrays.asList("Share Storage Stats", "Upgrade", "Tell a friend", "Chart Settings",
				"Adjust Chart Viewport", "General Information", "Get More Apps", "About This Application"), titles());
		assertTrue(((LinearLayout) settings.findViewById(R.id.linPreferencesHeader)).getChildAt(2) instanceof AdView);
		Intent tip = shadowOf(settings).getNextStartedActivity();
		assertEquals(Tips_Help.class.getName(), tip.getComponent().getClassName());
		// For a free user, Settings starts Tips_Help with the key hide_unlocker_prompt.
		assertEquals("hide_unlocker_prompt", tip.getStringExtra("Key"));

		assertEquals(Uri.parse("market://details?id=com.dorroLor.sd.stat.unlocker"), click("Upgrade").getData());
		Intent share = click("Tell a friend");
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Tell a friend sends an email-type share intent with the app's subject string and a text
		// that names the app.
		assertEquals("message/rfc822", share.getType());
		assertEquals(settings.getString(R.string.ShareSubject), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Storage Stats"));
		assertEquals("market", click("Get More Apps").getData().getScheme());
		assertEquals(About.class.getName(), click("About This Application").getComponent().getClassName());
	}

	@Test
	public void withTheUnlockerThereIsNoUpgradeRowTipOrAd() {
		TestSupport.installUnlocker();
		open();
		assertTrue(!titles().contains("Upgrade"));
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertEquals(2, ((ViewGroup) settings.findViewById(R.id.linPreferencesHeader)).getChildCount());
	}

	@Test
	public void theViewportDialogStoresTheBarsValueAndResetStoresTen() {
		open();
		click("Adjust Chart Viewport");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Adjust Chart Viewport", shadowOf(dialog).getTitle().toString());
		SeekBar bar = (SeekBar) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1);
		// The seek bar is the dialog view's second child, with a maximum of 40. Moving it stores
		// the value at once, before any button is pressed.
		assertEquals(40, bar.getMax());
		bar.setProgress(25);
		assertEquals(25, AppFunctions.sharedMediaPrefs.getInt("chart_viewport_value", 10));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button resets the stored viewport to 10. The default passed to getInt is 0,
		// so a missing value would fail this check.
		assertEquals(10, AppFunctions.sharedMediaPrefs.getInt("chart_viewport_value", 0));
	}

	@Test
	public void aboutShowsTheAppsNameAndVersion() {
		ViewGroup about = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(About.class).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Storage Stats", ((TextView) about.getChildAt(0)).getText().toString());
		// The version line is "Version " followed by the package's versionName.
		assertEquals("Version 1.0", ((TextView) about.getChildAt(1)).getText().toString());
	}
}
