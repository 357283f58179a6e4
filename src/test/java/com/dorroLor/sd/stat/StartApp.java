/*
 * Builds Home through Robolectric's create, start and resume, then prints the title and each
 * laid-out row's txtCol text, so the output shows the screen as it stands right after setup.
 */
package com.dorroLor.sd.stat;

import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app the way its host does: external storage mounted, Home launched. Prints the rows
 * that Home shows. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ListView rows = home.findViewById(R.id.lstHomeOptions);
		System.out.println(((TextView) home.findViewById(R.id.txtHomeTitle)).getText());
		// getChildCount counts only the rows the ListView has laid out, so rows past the visible
		// area are not printed.
		for (int i = 0; i < rows.getChildCount(); i++) {
			System.out.println("  " + ((TextView) rows.getChildAt(i).findViewById(R.id.txtCol)).getText());
		}
	}
}
