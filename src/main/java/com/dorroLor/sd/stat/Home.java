package com.dorroLor.sd.stat;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Calendar;

public class Home extends Activity {
	public static String[] homeOptions = { "Stats", "Charts", "Settings" };
	public static Context globalContext = null;
	public static Handler mHandler = null;	
	public static PendingIntent checkerPendingIntent;
	@Override
	protected void onResume() {
		super.onResume();
		try {
			AlarmReceiver.isAddOnInstalled(this, AlarmReceiver.ProPackage);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Refreshed on every resume so the adapter and the alarm setup use the activity that is
		// live now.
		globalContext = this;

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			AlarmReceiver.isAddOnInstalled(this, AlarmReceiver.ProPackage);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		try {
			AlarmReceiver.isAddOnInstalled(this, AlarmReceiver.ProPackage);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			super.onBackPressed();
			finish();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The number of items in the list is determined by the number of
		 * home options in our array.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return homeOptions.length;
		}

		/**
		 * Since the data comes from an array, just returning the index is
		 * sufficent to get at the data. If we were using a more complex data
		 * structure, we would return whatever object represents one row in the
		 * list.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the
			// convertView supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_items_home, null);

				// Creates a ViewHolder and store references to the two children
				// views
				// we want to bind data to.
				holder = new ViewHolder();

				holder.imgIcon = (ImageView) convertView
						.findViewById(R.id.imgIcon);
				holder.txtCol = (TextView) convertView.findViewById(R.id.txtCol);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the child views.
				holder = (ViewHolder) convertView.getTag();
			}
			// Bundle the data efficiently with the holder.

			holder.imgIcon.setImageResource(globalContext.getResources()
					.getIdentifier("icon_"+homeOptions[position].toLowerCase(),
							"drawable", globalContext.getPackageName()));

			
			// The icon above is found by name, "icon_" plus the lower-cased label, e.g. "Charts"
			// gives icon_charts, so a new option needs a drawable with the matching name. A row
			// labelled Exit gets no text, only its icon.
			if(!homeOptions[position].equalsIgnoreCase("Exit"))
				holder.txtCol.setText(homeOptions[position]);
			

			return convertView;
		}

		class ViewHolder {
			ImageView imgIcon;
			TextView txtCol;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			try {
				AlarmReceiver.isAddOnInstalled(this, AlarmReceiver.ProPackage);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			setContentView(R.layout.activity_home);

			globalContext = this;
			mHandler = new Handler();
			// Assigned before setAlarms so the first broadcast, 3 seconds later, finds the
			// preferences already set.
			AppFunctions.sharedMediaPrefs = PreferenceManager.getDefaultSharedPreferences(this);

			ListView lstHomeOptions = (ListView) findViewById(R.id.lstHomeOptions);

			// Use our own list adapter
			lstHomeOptions.setAdapter(new EfficientAdapter(globalContext));

			try {
				// The banner is added only when the pro add-on is missing. It goes in as the third
				// child of the list's parent, so the order of views in activity_home decides where
				// it lands.
				if (!AlarmReceiver.isAddOnInstalled(globalContext,
						AlarmReceiver.ProPackage)) {
					// Create an ad.
					AdView adView = new AdView(this, AdSize.BANNER,
							"YOUR_AD_UNIT_ID");

					// Initiate a generic request to load it with an ad.
					AdRequest request = new AdRequest();

					// Load the AdView with the ad request.
					adView.loadAd(request);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					
					params.gravity = Gravity.CENTER_HORIZONTAL;
					((ViewGroup) lstHomeOptions.getParent()).addView(adView, 2,
							params);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			lstHomeOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View row,
						int position, long id) {
					try {
						Intent intent = null;
						// Positions follow the order of homeOptions, and anything other than 0 or
						// 1 opens Settings, so reordering the array means changing this mapping
						// too.
						if (position == 0)
							intent = new Intent(globalContext, FileStats.class);
						else if (position == 1)
							intent = new Intent(globalContext, Charts.class);
						else
							intent = new Intent(globalContext,Settings.class);
													
						globalContext.startActivity(intent);
						
					} catch (OutOfMemoryError oem) {
						oem.printStackTrace();
					} catch (RuntimeException rte) {
						rte.printStackTrace();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			});
			
			setAlarms();
			
		} catch (OutOfMemoryError oem) {
			oem.printStackTrace();
		} catch (RuntimeException rte) {
			rte.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	/**
	 * Runs once per process: the static pending intent is kept after the first call, so recreating
	 * Home does not register the alarm a second time.
	 */
	public void setAlarms(){
		if(checkerPendingIntent==null){
			Intent checker = new Intent(globalContext,GlobalReceiver.class);
			checkerPendingIntent = PendingIntent.getBroadcast(globalContext, 0, checker,0);	
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
						
			// The first broadcast comes 3 seconds from now, then every half hour; e.g. created at
			// 12:00:00, it fires at 12:00:03, then about 12:30:03. RTC_WAKEUP wakes the device for
			// each one.
			calendar.add(Calendar.SECOND, 3); 
			long intervalTime = AlarmManager.INTERVAL_HALF_HOUR;
			
			AlarmManager alarms = (AlarmManager)getSystemService(Context.ALARM_SERVICE);	
			alarms.setRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), intervalTime, checkerPendingIntent);
		}
	}


}
