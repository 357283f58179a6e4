/*
 * Builds the about screen in code with no layout resource: a vertical column, centred horizontally
 * with 20 pixels of padding, that holds the app name in large text above a version line read from
 * the package manager.
 */
package com.dorroLor.sd.stat;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the app's name and its version name.
 */
public class About extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout linAbout = new LinearLayout(this);
		linAbout.setOrientation(LinearLayout.VERTICAL);
		linAbout.setGravity(Gravity.CENTER_HORIZONTAL);
		linAbout.setPadding(20, 20, 20, 20);

		TextView txtName = new TextView(this);
		txtName.setText(R.string.app_name);
		txtName.setTextSize(22);
		linAbout.addView(txtName);

		TextView txtVersion = new TextView(this);
		// The version name comes from this package's own PackageInfo. If the lookup throws, the
		// trace is printed and the TextView is still added, with no text.
		try {
			txtVersion.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		linAbout.addView(txtVersion);
		setContentView(linAbout);
	}
}
