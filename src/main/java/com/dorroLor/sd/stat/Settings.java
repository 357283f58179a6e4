/*
 * Shows a settings screen inside a custom header layout, built from one list of clickable entries
 * grouped into three categories. onCreate inflates the layout and calls createPreferenceHierarchy,
 * which builds the entries and assigns them to fields. It binds the resulting screen to the list,
 * may show a tip and a banner ad, and only then attaches click handlers to those fields, so the
 * hierarchy must be built first. The chart viewport entry opens a dialog whose seek bar writes the
 * integer "chart_viewport_value" (0–40, default 10) into AppFunctions.sharedMediaPrefs. The static
 * prefsContext is shared by the builder and every handler.
 */
package com.dorroLor.sd.stat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.licensing.PreferenceObfuscator;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String SHARED_PREFS_NAME = "SDStats_Settings";

	
	/**
	 * Static so the anonymous handlers and createPreferenceHierarchy can reach the activity; it
	 * holds the most recent Settings instance from onCreate.
	 */
	static Context prefsContext;
	/**
	 * Stays true until onCreate overwrites it from the application flags.
	 */
	public static boolean isDebuggable = true;

	public static PreferenceObfuscator mObsPreferences;

	/**
	 * Assigned in createPreferenceHierarchy and given click handlers in onCreate; each handler
	 * calls the entry's own getDialog().dismiss().
	 */
	SeekBarPreference AdjustChartViewPortPrefs, MoreAppsPrefs, AboutPrefs, TellFriendPrefs, UpgradePrefs,  VizSpeedPrefs, VizSensitivityPrefs;
	PreferenceCategory upgradeCat;
	PreferenceScreen root;
	/**
	 * Header container from the inflated layout; the banner ad is inserted into it at index 2.
	 */
	private LinearLayout rootView;
	private ListView preferenceView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		prefsContext = this;	
		try{
			// A non-zero result of the AND means the FLAG_DEBUGGABLE bit is set in the
			// application's flags.
			isDebuggable = (0 != ( prefsContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
			LayoutInflater mInflater = (LayoutInflater) prefsContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is looked up by name at runtime; if the name is not found getIdentifier
			// returns 0, getLayout throws, and the outer catch skips all remaining setup.
			View v = mInflater.inflate(prefsContext.getResources().getLayout(prefsContext.getResources().getIdentifier("media_preferences_view", "layout", prefsContext.getPackageName())), null);
			setContentView(v);
			
			rootView = (LinearLayout)findViewById(prefsContext.getResources().getIdentifier("linPreferencesHeader", "id", prefsContext.getPackageName()));
			TextView txtTitle = (TextView) findViewById(prefsContext.getResources().getIdentifier("txtActivityTitle", "id", prefsContext.getPackageName()));
			txtTitle.setText("Settings");	
			
			// android.R.id.list is the list id that PreferenceActivity expects to find in a custom
			// content view.
			preferenceView = (ListView) findViewById(android.R.id.list);

			// Construct the data source
			// Bind it to the Preference Screen.
			
			PreferenceScreen preferences = createPreferenceHierarchy();
			// Binding here and setting the root adapter below make the preferences render in this
			// custom layout's list rather than a default one.
			preferences.bind(preferenceView);

			preferenceView.setAdapter(preferences.getRootAdapter());
			setPreferenceScreen(preferences);
		
			try{
				// Its own try block, so a failure while showing the tip still lets the ad and the
				// click handlers be set up.
				if(AppFunctions.safeBuffer() == 0){
					AppFunctions.showTips("Please note that you can remove ads at anytime by purchasing our unlocker which disables ads on all screens.", "hide_unlocker_prompt", prefsContext);
				}
				
				
			}catch(Exception e){
				e.printStackTrace();
			}

			try{
				// The banner is only added when isAddOnInstalled reports false for
				// AlarmReceiver.ProPackage; a failure here is caught locally so the handlers below
				// are still attached.
				if(AlarmReceiver.isAddOnInstalled(this, AlarmReceiver.ProPackage) == false){
					// Create an ad view.
					AdView adView = new AdView(this, 
							AdSize.BANNER    // Use the BANNER ad size.
							,// Replace this with your publisher ID
							"YOUR_AD_PUBLISHER_ID");

					// Initiate a generic request to load it with an ad.
					AdRequest request = new AdRequest();

					adView.loadAd(request);
					// Index 2 makes the banner the third child; if the header has fewer than two
					// children addView throws, and the catch below absorbs it.
					rootView.addView(adView, 2);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// These handlers dereference fields set by createPreferenceHierarchy; an exception in
			// any setup step jumps to the outer catch and leaves later handlers unattached.
			MoreAppsPrefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					if(prefsContext != null){
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://search?q=pub:\"Sample Dev Studio\""));
						prefsContext.startActivity(intent);
					}

					MoreAppsPrefs.getDialog().dismiss();
					// Returning false leaves the click to the preference's default handling after
					// the custom action.
					return false;
				}

			});
			AboutPrefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent(prefsContext, About.class);
					startActivity(intent);
					AboutPrefs.getDialog().dismiss();
					return false;
				}

			});

			TellFriendPrefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					Intent i = new Intent(Intent.ACTION_SEND);
					// The message/rfc822 type limits the share chooser to apps that handle email.
					i.setType("message/rfc822");
					i.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
					i.putExtra( Intent.EXTRA_SUBJECT,getResources().getString(R.string.ShareSubject));
					// Html.fromHtml turns the markup in ShareBody into styled text for the mail
					// body.
					i.putExtra(Intent.EXTRA_TEXT   , Html.fromHtml(getResources().getString(R.string.ShareBody)));
					prefsContext.startActivity(i);
					TellFriendPrefs.getDialog().dismiss();
					return false;
				}

			});


			UpgradePrefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dorroLor.sd.stat.unlocker")));
					UpgradePrefs.getDialog().dismiss();
					return false;
				}

			});

			// Opens a dialog whose seek bar edits the stored chart viewport size; this handler
			// returns true, marking the click as handled.
			AdjustChartViewPortPrefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					AdjustChartViewPortPrefs.getDialog().dismiss();
					AlertDialog.Builder genericDialog;
					genericDialog = new AlertDialog.Builder(prefsContext);
					genericDialog.setTitle("Adjust Chart Viewport");
					LinearLayout linLayout = new LinearLayout(prefsContext);
					
					
					final TextView txtViewportSize = new TextView(prefsContext);

					final SeekBar barViewPort= new SeekBar(prefsContext);
					LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					parms.setMargins(10,0,10,0);

					int fontSize = 14;

					txtViewportSize.setTextSize(fontSize);
					txtViewportSize.setLayoutParams(parms);
					txtViewportSize.setTextColor(Color.WHITE);

					LinearLayout.LayoutParams barParms = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					barParms.setMargins(10,0,10,10);
					// With max 40 the seek bar and so the stored value range from 0 to 40.
					barViewPort.setMax(40);
					barViewPort.setLayoutParams(barParms);
					barViewPort.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// Each change is committed at once, so no save is needed on OK;
							// dragging to 25 stores 25 and the label reads "Viewport Size: 25".
							// Relies on AppFunctions.sharedMediaPrefs having been assigned
							// elsewhere.
							AppFunctions.sharedMediaPrefs.edit().putInt("chart_viewport_value", progress).commit();
							txtViewportSize.setText("Viewport Size: "+AppFunctions.sharedMediaPrefs.getInt("chart_viewport_value", 10));
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

					});


					linLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					linLayout.setOrientation(LinearLayout.VERTICAL);
					txtViewportSize.setText("Viewport Size: "+AppFunctions.sharedMediaPrefs.getInt("chart_viewport_value", 10));
					// The listener is already attached, so when the stored value differs from the
					// bar's initial 0 this call fires onProgressChanged and rewrites the same
					// value; a stored 0 fires nothing.
					barViewPort.setProgress(AppFunctions.sharedMediaPrefs.getInt("chart_viewport_value", 10));

					linLayout.addView(txtViewportSize);
									
					linLayout.addView(barViewPort);

					genericDialog.setView(linLayout);
					genericDialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();

						}});
					genericDialog.setNegativeButton("Reset", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Writes the default 10 without moving the bar; the next dialog reads
							// 10 from preferences.
							AppFunctions.sharedMediaPrefs.edit().putInt("chart_viewport_value", 10).commit();
							dialog.dismiss();

						}});


					genericDialog.show();

					return true;
				}
			});

		}catch(Exception e){
			e.printStackTrace();
		}
	}



	/**
	 * Builds the root screen with three categories and assigns every entry field used by onCreate;
	 * also registers this activity as a shared-preference listener whose callback is empty, so the
	 * immediate call below has no effect.
	 */
	private PreferenceScreen createPreferenceHierarchy() {
		// Root
		root = getPreferenceManager().createPreferenceScreen(this);		

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);
		this.onSharedPreferenceChanged(sharedPrefs, null);
		upgradeCat = new PreferenceCategory(this);
		upgradeCat.setTitle("Share Storage Stats");
		root.addPreference(upgradeCat);

		UpgradePrefs = new SeekBarPreference(this, null);
		UpgradePrefs.setTitle("Upgrade");
		UpgradePrefs.setSummary("Upgrade to unlock the Ad free version.");		
		upgradeCat.addPreference(UpgradePrefs);

		TellFriendPrefs = new SeekBarPreference(this, null);
		TellFriendPrefs.setTitle("Tell a friend");
		TellFriendPrefs.setSummary("Tell a friend and spread the word about Storage Stats.");		
		upgradeCat.addPreference(TellFriendPrefs);

		PreferenceCategory cat2 = new PreferenceCategory(this);
		cat2.setTitle("Chart Settings");
		root.addPreference(cat2);

		// Uses prefsContext, which onCreate has already set to this activity.
		AdjustChartViewPortPrefs = new SeekBarPreference(prefsContext, null);
		AdjustChartViewPortPrefs.setTitle("Adjust Chart Viewport");
		AdjustChartViewPortPrefs.setSummary("Click here to adjust the viewport of the chart to suit your device. The default value is 10.");
		cat2.addPreference(AdjustChartViewPortPrefs);


		PreferenceCategory cat3 = new PreferenceCategory(this);
		cat3.setTitle("General Information");
		root.addPreference(cat3);

		MoreAppsPrefs = new SeekBarPreference(prefsContext, null);
		MoreAppsPrefs.setTitle("Get More Apps");
		MoreAppsPrefs.setSummary("Click here to view more apps from us.");
		cat3.addPreference(MoreAppsPrefs);

		// About App
		AboutPrefs = new SeekBarPreference(prefsContext, null);
		AboutPrefs.setTitle("About This Application");
		AboutPrefs.setSummary("Information about Storage Stats.");
		cat3.addPreference(AboutPrefs);


		// When the add-on is installed the first category is retitled and the Upgrade entry
		// removed; UpgradePrefs is still created, so onCreate can still attach its handler.
		if(AlarmReceiver.isAddOnInstalled(prefsContext, AlarmReceiver.ProPackage)){
			upgradeCat.setTitle("Share File Organizer");
			upgradeCat.removePreference(UpgradePrefs);
		}
		return root;

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}



	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Unregisters the listener from the preference manager's shared preferences before the
	 * activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		// Unregister to avoid leaks
		getPreferenceManager().getSharedPreferences()
		.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
}
