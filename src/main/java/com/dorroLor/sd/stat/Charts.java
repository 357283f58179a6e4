/*
 * Scans external storage recursively, totals file sizes in megabytes per extension, parent folder
 * name or MIME type, and shows the totals as a scrollable bar chart, largest first. A worker
 * thread fills the static extentionLog through TreeScan. buildChartSeries then sorts it and
 * publishes BarGraphView.labelList in bar order, and getChart builds the view. The progress
 * dialog, attaching the chart and the orientation locks are posted to mHandler, so they run on the
 * UI thread in the order posted. Static fields (globalContext, gChartView, ScannerDialog,
 * extentionLog, globalScanType) are shared between scan threads, posted runnables and later
 * instances, so onCreate reattaches an existing chart instead of rescanning. A long press opens a
 * context menu for the bar under the first touch point, and its item opens FileManager for that
 * bar.
 */
package com.dorroLor.sd.stat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jjoe64.graphview.BarGraphView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Charts extends Activity {
	/**
	 * Points at the Charts instance on screen. onCreate and onResume set it and a back press
	 * clears it. Posted runnables, dialogs and scan threads use it instead of this.
	 */
	public static Context globalContext = null;
	public static TextView txtFooterCol1 = null;
	public static String AllBytes = null;
	/**
	 * Static, so it outlives an activity instance: while it is non-null, onCreate reattaches it to
	 * the new layout instead of scanning again.
	 */
	public static GraphView gChartView = null;
	public static Object syncObject = new Object();
	DisplayMetrics metrics = null;
	/**
	 * A new progress dialog is shown only when none is showing, so overlapping scans share one
	 * dialog and the first scan to finish dismisses it.
	 */
	public static ProgressDialog ScannerDialog;
	public static Handler mHandler = null;
	/**
	 * Mode of the last scan started: "ext", "folder" or "mime" (onCreate and Refresh use "ext").
	 * The menu title, the FileManager lookup and its extra branch on it, and any value other than
	 * folder or ext takes the MIME branch.
	 */
	public static String globalScanType= "";
	/**
	 * Row texts for EfficientAdapter; its getCount is this length.
	 */
	public static String[] buttonChoices = new String[] { "Extension",
		"Folders", "Files" };
	/**
	 * Scan results keyed by extension with a leading dot, parent folder name or MIME type. Each
	 * value holds five strings: label, MIME type ("" for folders), total megabytes, a percentage
	 * text (the folder path in folder mode) and file count. buildChartSeries rewrites it in chart
	 * order.
	 */
	public static LinkedHashMap<String, String[]> extentionLog = null;

	/**
	 * Timer for mLongPressed: dispatchTouchEvent posts it on press and removes it when the gesture
	 * moves, lifts or is cancelled.
	 */
	final Handler handler = new Handler();

	public HorizontalScrollView horiView = null;
	public LinearLayout linCharts = null;

	/**
	 * Horizontal position of the gesture's first event minus 100, relative to the activity's
	 * window. Both bar lookups compare it against the ranges in BarGraphView.points.
	 */
	public float xPoint = 0;

	/**
	 * First event of the current gesture; non-null means xPoint is already fixed. It is cleared on
	 * lift, on cancel and after the context menu is built.
	 */
	public static MotionEvent mEvent = null;

	@Override
	protected void onResume() {
		super.onResume();
		globalContext = this;
		try {
			AlarmReceiver.isAddOnInstalled(this, AlarmReceiver.ProPackage);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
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
			// Cleared before finishing. The upgrade dialog's Yes button and the tips step check it
			// for null; other posted work fails into its catch blocks. The chart is dropped too, so
			// the next launch scans again.
			globalContext = null;
			gChartView = null;
			finish();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The first event after mEvent was cleared fixes xPoint for the whole gesture, so later
		// move events do not shift the point the menu reports.
		if (mEvent == null) {
			mEvent = event;
			xPoint = mEvent.getX() - 100;
		}

		// A press held for 1000 ms opens the chart's context menu through mLongPressed. A second
		// finger or a drag past the touch slop is a pinch or a scroll and cancels that. Lifting
		// earlier, or a cancelled gesture, cancels it too and clears mEvent, so the next touch
		// records a new point.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			handler.postDelayed(mLongPressed, 1000L);
		}
		// Only horizontal travel counts. With a slop of 24 px, a move from x 300 to 330 is 30 px
		// and cancels the long press; a purely vertical move does not.
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - 100 - xPoint)
						> ViewConfiguration.get(this).getScaledTouchSlop()) {
			handler.removeCallbacks(mLongPressed);
		}
		if ((event.getAction() == MotionEvent.ACTION_UP) || event.getAction() == MotionEvent.ACTION_CANCEL) {
			handler.removeCallbacks(mLongPressed);
			mEvent = null;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		String xLabel = null;
		try {
			try {
				float x = xPoint;
				gChartView.getViewPort();

				gChartView.getWidth();
				// Finds the first bar whose upper bound points[5][i] is at or past x. If x is also
				// at or past its lower bound points[4][i], that bar is hit; otherwise x lies
				// before it and nothing matches. points[2][i] is used as the index into labelList,
				// matching the x each bar gets in buildChartSeries.
				for (int i = 0; i < BarGraphView.points[4].length; i++) {

					if (!(x <= BarGraphView.points[5][i]))
						continue;

					if (x < BarGraphView.points[4][i])
						break;

					// Folder and extension titles use field 0 (folder name or dotted extension);
					// the MIME branch uses field 1, the MIME type. Every title appends field 4,
					// the file count, e.g. ".mp3 (42 Files)".
					if (globalScanType.equalsIgnoreCase("folder")) {
						xLabel = BarGraphView.labelList
								.get((int) (BarGraphView.points[2][i]))
								.getValue()[0]
								+ " ("
								+ BarGraphView.labelList
										.get((int) (BarGraphView.points[2][i]))
										.getValue()[4] + " Files)";
					}else if (globalScanType.equalsIgnoreCase("ext")) {
						
						xLabel = BarGraphView.labelList
								.get((int) (BarGraphView.points[2][i]))
								.getValue()[0]
								+ " ("
								+ BarGraphView.labelList
										.get((int) (BarGraphView.points[2][i]))
										.getValue()[4] + " Files)";
					}
					else {
						xLabel = BarGraphView.labelList
								.get((int) (BarGraphView.points[2][i]))
								.getValue()[1]
								+ " ("
								+ BarGraphView.labelList
										.get((int) (BarGraphView.points[2][i]))
										.getValue()[4] + " Files)";
					}

					break;
				}

				// Titles longer than 20 characters lose their line breaks and are cut to 20 plus
				// "...", so "document_archives (12 Files)" becomes "document_archives (1...". If
				// no bar matched, xLabel is null and this throws; the catch swallows it before the
				// title or the item is added.
				if (xLabel.length() > 20)
					menu.setHeaderTitle(xLabel.replaceAll("\n", "").substring(
							0, 20)
							+ "...");
				else
					menu.setHeaderTitle(xLabel);

				// Item id 1 is the case handled in onContextItemSelected.
				menu.add(Menu.NONE, 1, Menu.NONE, "View All Files");
				
				// Wakes one thread waiting on syncObject, if any; onContextItemSelected holds the
				// same lock while it starts its worker.
				synchronized (syncObject) {
					syncObject.notify();
				}
				// Clearing mEvent here lets the next touch record a new xPoint.
				mEvent = null;
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean retVal = false;
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			switch (item.getItemId()) {
			case 1:
				synchronized (syncObject) {
					// Repeats the bar lookup off the UI thread, using the same range test as
					// onCreateContextMenu, then hands the result to FileManager. If no bar
					// matches, xLabel stays null and is passed on as is.
					Thread openFilesThread = new Thread() {
						String xLabel = null;

						public void run() {
							try {
								float x = xPoint;
								for (int i = 0; i < BarGraphView.points[4].length; i++) {
									if (!(x <= BarGraphView.points[5][i]))
										continue;
									// Picks the value FileManager works from: the full folder path
									// (field 3) in folder mode, the dotted extension in ext mode,
									// otherwise the MIME type.
									if (x >= BarGraphView.points[4][i]) {
										if (globalScanType
												.equalsIgnoreCase("folder")) {
											xLabel = BarGraphView.labelList
													.get((int) (BarGraphView.points[2][i]))
													.getValue()[3];
										}else if (globalScanType
												.equalsIgnoreCase("ext")) {
											xLabel = BarGraphView.labelList
													.get((int) (BarGraphView.points[2][i]))
													.getValue()[0];
										} else {
											xLabel = BarGraphView.labelList
													.get((int) (BarGraphView.points[2][i]))
													.getValue()[1];
										}
									}
									break;
								}
								// Starts FileManager through globalContext with the label as
								// "data" and the mode as "scanType", so it opens from whichever
								// Charts instance is current.
								new Thread() {
									public void run() {
										try {
											Intent intent = new Intent(
													globalContext,
													FileManager.class);
											intent.putExtra("data", xLabel);
											intent.putExtra("scanType",
													globalScanType);
											globalContext
													.startActivity(intent);

										} catch (RuntimeException ex) {
											ex.printStackTrace();
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
								}.start();
							} catch (OutOfMemoryError ex) {
								ex.printStackTrace();
							} catch (RuntimeException ex) {
								ex.printStackTrace();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					};
					openFilesThread.start();
				}
				// The item counts as handled as soon as the worker starts; the lookup result does
				// not affect retVal.
				retVal = true;
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Opens the chart's context menu on the current instance. registerForContextMenu(gChartView)
	 * must have run first, and a null globalContext ends in the catch.
	 */
	Runnable mLongPressed = new Runnable() {
		public void run() {
			try {
				((Activity) globalContext).openContextMenu(gChartView);
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Set first because the listeners, dialogs and posted runnables below all read
			// globalContext.
			globalContext = this;
			AppFunctions.sharedMediaPrefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			mHandler = new Handler();
			LayoutInflater li = (LayoutInflater) globalContext
					.getApplicationContext().getSystemService(
							LAYOUT_INFLATER_SERVICE);
			View localView = li.inflate(R.layout.activity_charts, null);
			setContentView(localView);

			// fetch resource handles
			linCharts = (LinearLayout) findViewById(R.id.linCharts);
			final RadioButton rdbFolders = (RadioButton)findViewById(R.id.rdbFolders);
			final RadioButton rdbExtensions = (RadioButton)findViewById(R.id.rdbExtensions);
			final RadioButton rdbMimeTypes = (RadioButton)findViewById(R.id.rdbMimeTypes);
			// activate extension
			rdbExtensions.setChecked(true);
			try{
				if (globalContext.getResources()
						.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
					AlarmReceiver.isAddOnInstalled(globalContext, AlarmReceiver.ProPackage);
				}
			}catch(Exception e){e.printStackTrace();}

			// set listeners
			rdbFolders.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {						
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked)
					{
						// isPressed filters out setChecked calls made from code. Unchecking the
						// other buttons, or re-checking Extensions after a refused upgrade,
						// therefore starts no extra scan.
						if(buttonView.isPressed())
						{
							// The folder chart needs the "Professional" app version; the MIME
							// chart below uses a different check, AlarmReceiver.isAddOnInstalled.
							if("Professional".equals(SimpleCrypto.getAppVersion(globalContext, AppFunctions.sharedMediaPrefs)))
							{
								rdbExtensions.setChecked(false);
								rdbMimeTypes.setChecked(false);
								generateChoiceChart(mHandler,"folder");
							}
							else{
								final Context myContext = globalContext;
								final AlertDialog.Builder alert = new AlertDialog.Builder(myContext);
								alert.setTitle("Upgrade");
								final LinearLayout linux = new LinearLayout(myContext);
								final TextView editPlaylist = new TextView(myContext);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
								params.setMargins(10, 10, 10, 10);
								editPlaylist.setTextSize(14);
								editPlaylist.setLayoutParams(params);
								linux.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
								editPlaylist.setText("Viewing chart by folders is only available in the unlocked version. Would you like to upgrade?");
								linux.addView(editPlaylist);
								alert.setView(linux);
								alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										if(globalContext!=null)
											globalContext.startActivity(new Intent("android.intent.action.VIEW",Uri.parse("market://details?id=com.dorroLor.sd.stat.unlocker")));
										dialog.dismiss();

									}
								});

								alert.setNegativeButton("No",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) {
										final Thread update = new Thread(new Runnable() {
											public void run() {
											}
										});
										update.start();
										dialog.cancel();

									}
								});
								// The selection snaps back to Extensions without a rescan, because
								// the programmatic check is not a press; the chart on screen stays
								// as it was.
								rdbExtensions.setChecked(true);
								buttonView.setChecked(false);
								alert.show();
							}
						}
					}
				}
			});

			rdbExtensions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {						
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked)
					{
						if(buttonView.isPressed())
						{
							// Extensions needs no unlock; each tap on it runs a full new scan.
							rdbFolders.setChecked(false);
							rdbMimeTypes.setChecked(false);
							generateChoiceChart(mHandler,"ext");
						}
					}
				}
			});
			rdbMimeTypes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {						
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked)
					{
						if(buttonView.isPressed())
						{	
							// The MIME chart is gated on the add-on check, not on the app version
							// used for folders.
							if(AlarmReceiver.isAddOnInstalled(globalContext, AlarmReceiver.ProPackage)){
								rdbExtensions.setChecked(false);
								rdbFolders.setChecked(false);
								generateChoiceChart(mHandler,"mime");
							}
							else{
								final Context myContext = globalContext;
								final AlertDialog.Builder alert = new AlertDialog.Builder(myContext);
								alert.setTitle("Upgrade");
								final LinearLayout linux = new LinearLayout(myContext);
								final TextView editPlaylist = new TextView(myContext);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
								params.setMargins(10, 10, 10, 10);
								editPlaylist.setTextSize(14);
								editPlaylist.setLayoutParams(params);
								linux.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
								editPlaylist.setText("Viewing chart by mime types is only available in the unlocked version. Would you like to upgrade?");
								linux.addView(editPlaylist);
								alert.setView(linux);
								alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										if(globalContext!=null)
											globalContext.startActivity(new Intent("android.intent.action.VIEW",Uri.parse("market://details?id=com.dorroLor.sd.stat.unlocker")));
										dialog.dismiss();

									}
								});

								alert.setNegativeButton("No",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) {
										final Thread update = new Thread(new Runnable() {
											public void run() {
											}
										});
										update.start();
										dialog.cancel();

									}
								});
								rdbExtensions.setChecked(true);
								buttonView.setChecked(false);
								alert.show();
							}
						}
					}
				}
			});
			if (globalContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

				ViewTreeObserver vto = localView.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						try {
							horiView.getWidth();
						} catch (NoSuchMethodError ex) {
							ex.printStackTrace();
						} catch (OutOfMemoryError ex) {
							ex.printStackTrace();
						} catch (RuntimeException ex) {
							ex.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}
			// A chart kept from an earlier instance is moved, not rebuilt. It is detached from its
			// old parent (removeAllViews empties that parent entirely), its viewport is set again
			// for the current orientation, and it is registered for the context menu on this
			// activity.
			if (gChartView != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (gChartView != null) {
								try {
									if (gChartView.getParent() != null) {
										if (gChartView.getParent() instanceof ViewGroup) {
											((ViewGroup) gChartView.getParent())
													.removeAllViews();
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
							if (globalContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {															
								gChartView.setViewPort(0, AppFunctions.sharedMediaPrefs.getInt("chart_viewport_value", 10));
							}else{
								gChartView.setViewPort(0, AppFunctions.sharedMediaPrefs.getInt("chart_viewport_value", 10)/2);
							}
							
							gChartView.setScrollable(true);
							gChartView.setScalable(true);
							((Activity) globalContext)
									.registerForContextMenu(gChartView);
							linCharts.addView(gChartView);
						} catch (OutOfMemoryError ex) {
							ex.printStackTrace();
						} catch (RuntimeException ex) {
							ex.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			} else {
				// First launch: scans by extension on a worker thread. The three posts run in
				// order on the UI thread: lock orientation and show the dialog; attach the chart;
				// then dismiss the dialog, show the long-press tip and unlock.
				Thread scanThread = new Thread() {
					public void run() {
						try {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										lockOrientation();
										if (ScannerDialog != null
												&& !ScannerDialog.isShowing()
												|| ScannerDialog == null) {
											ScannerDialog = ProgressDialog
													.show(globalContext,
															"",
															"Generating Chart Data.\nPlease wait... ",
															true);
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							});
							// set default search directory and start scan
							File path = new File(Environment
									.getExternalStorageDirectory()
									+ File.separator);
							// Each scan starts from an empty map; TreeScan fills it and
							// buildChartSeries rewrites it in sorted order.
							extentionLog = new LinkedHashMap<String, String[]>();
							globalScanType = "ext";
							TreeScan(path.getAbsolutePath(),"ext");
							GraphViewSeries gvSeries = buildChartSeries(
									extentionLog, 2, 1); // index 2 is chartBytes
							// value and index 1 is decending order.
							gChartView = getChart(gvSeries);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										linCharts.addView(gChartView);
										((Activity) globalContext)
												.registerForContextMenu(gChartView);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							});
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										if (ScannerDialog != null
												&& ScannerDialog.isShowing()) {
											ScannerDialog.dismiss();
										}
										// globalContext is null if the user backed out during the
										// scan; the tip is then skipped.
										if (globalContext != null) {
											AppFunctions
													.showTips(
															"Please note that you can access context menus of each bar by long pressing on the bar itself.",
															"hide_chart_tips",
															globalContext);
										}
										unLockOrientation();
									} catch (IllegalArgumentException ex) {
										ex.printStackTrace();
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							});
						} catch (OutOfMemoryError ex) {
							ex.printStackTrace();
						} catch (RuntimeException ex) {
							ex.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};
				scanThread.start();
			}
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Fixes the screen to its current orientation for the length of a scan. From API 9 the sensor
	 * variants still allow the reversed landscape or portrait. While locked, a switch between
	 * landscape and portrait does not recreate the activity, so the pending posts still reach the
	 * same linCharts.
	 */
	public void lockOrientation() {
		try {
			// lock to the current orientation
			if (globalContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					} else
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					} else
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Undoes lockOrientation; each scan calls it from its last post.
	 */
	public void unLockOrientation() {
		try {
			// let the system choose the orientation again
			((Activity) globalContext)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Rescans by extension whichever radio button is checked. It adds a post that detaches the old
	 * chart before the new one is added, with the same dialog and orientation handling as the
	 * first scan.
	 */
	public void Refresh() {
		Thread scanThread = new Thread() {
			public void run() {
				try {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								lockOrientation();
								if (ScannerDialog != null
										&& !ScannerDialog.isShowing()
										|| ScannerDialog == null) {
									ScannerDialog = ProgressDialog.show(
											globalContext,
											"",
											"Generating Chart Data.\nPlease wait... ",
											true);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
					// set default search directory and start scan
					File path = new File(Environment
							.getExternalStorageDirectory() + File.separator);
					extentionLog = new LinkedHashMap<String, String[]>();
					globalScanType = "ext";
					TreeScan(path.getAbsolutePath(),"ext");
					GraphViewSeries gvSeries = buildChartSeries(extentionLog, 2,
							1); // index 2 is chartBytes value and index 1 is
								// decending order.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (gChartView != null) {
								try {
									if (gChartView.getParent() != null) {
										if (gChartView.getParent() instanceof ViewGroup) {
											((ViewGroup) gChartView.getParent())
													.removeAllViews();
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					});
					// Handed over on the UI thread, after the runnable above has removed the old
					// chart through gChartView, and only while the screen is open.
					final GraphView newChart = getChart(gvSeries);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								((Activity) globalContext)
										.registerForContextMenu(newChart);
								gChartView = newChart;
								linCharts.addView(gChartView);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								if (ScannerDialog != null
										&& ScannerDialog.isShowing()) {
									ScannerDialog.dismiss();
								}
								unLockOrientation();
							} catch (IllegalArgumentException ex) {
								ex.printStackTrace();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
				} catch (OutOfMemoryError ex) {
					ex.printStackTrace();
				} catch (RuntimeException ex) {
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		scanThread.start();
	}

	/**
	 * Same flow as Refresh, but it scans in scanType ("ext", "folder" or "mime"). The mode is
	 * stored in globalScanType before the scan, so the menu and FileManager lookups read the
	 * matching fields. The mHandler parameter shadows the field of the same name.
	 */
	public void generateChoiceChart(final Handler mHandler,final String scanType) {

		Thread scanThread = new Thread() {
			public void run() {
				try {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								lockOrientation();
								if (ScannerDialog != null
										&& !ScannerDialog.isShowing()
										|| ScannerDialog == null) {
									ScannerDialog = ProgressDialog.show(
											globalContext,
											"",
											"Generating Chart Data.\nPlease wait... ",
											true);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
					// set default search directory and start scan
					File path = new File(Environment
							.getExternalStorageDirectory() + File.separator);
					extentionLog = new LinkedHashMap<String, String[]>();
					globalScanType = scanType;
					TreeScan(path.getAbsolutePath(),scanType);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								if (gChartView != null) {
									try {
										if (gChartView.getParent() != null) {
											if (gChartView.getParent() instanceof ViewGroup) {
												((ViewGroup) gChartView
														.getParent())
														.removeAllViews();
											}
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							} catch (OutOfMemoryError ex) {
								ex.printStackTrace();
							} catch (RuntimeException ex) {
								ex.printStackTrace();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
					GraphViewSeries gvSeries = buildChartSeries(extentionLog, 2,1); // index 2 is chartBytes
																		// value and index 1 is decending order.													
					// Handed over on the UI thread, after the runnable above has removed the old
					// chart through gChartView, and only while the screen is open.
					final GraphView newChart = getChart(gvSeries);
					
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								((Activity) globalContext)
										.registerForContextMenu(newChart);
								gChartView = newChart;
								linCharts.addView(gChartView);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								if (ScannerDialog != null
										&& ScannerDialog.isShowing()) {
									ScannerDialog.dismiss();
								}
								unLockOrientation();
							} catch (IllegalArgumentException ex) {
								ex.printStackTrace();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
				} catch (OutOfMemoryError ex) {
					ex.printStackTrace();
				} catch (RuntimeException ex) {
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		scanThread.start();
	}

	/**
	 * Sorts a copy of the map's entries by field sortMode, ascending, then reverses them when
	 * sortOrderAscending is 1, so callers passing 1 get the largest first. Totals of 3.5, 12 and
	 * 0.2 MB sort to 0.2, 3.5, 12, then reverse to 12, 3.5, 0.2, which become bars at x 0, 1 and
	 * 2.
	 */
	private static GraphViewSeries buildChartSeries(
			LinkedHashMap unsortMap, final int sortMode,
			int sortOrderAscending) {
		GraphViewSeries rtnSeries = null;
		try {
			List list = new LinkedList(unsortMap.entrySet());

			Collections.sort(list, new Comparator() {
				public int compare(Object o1, Object o2) {
					// Mode 2 compares as floats, and a value that fails to parse counts as 0; when
					// the first fails, the second is never parsed and also stays 0. Other modes
					// compare the strings.
					if (sortMode == 2) {
						float f1 = 0;
						float f2 = 0;
						try {
							f1 = Float
									.parseFloat(((Map.Entry<String, String[]>) o1)
											.getValue()[sortMode]);
							f2 = Float
									.parseFloat(((Map.Entry<String, String[]>) o2)
											.getValue()[sortMode]);
						} catch (NumberFormatException ex) {
							ex.printStackTrace();
						} catch (RuntimeException ex) {
							ex.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						return Float.valueOf(f1).compareTo(f2);
					} else {
						return ((Map.Entry<String, String[]>) o1).getValue()[sortMode]
								.compareTo(((Map.Entry<String, String[]>) o2)
										.getValue()[sortMode]);
					}
				}
			});

			// Clears the static extentionLog, not unsortMap, though callers pass extentionLog
			// itself. The sorted list still holds the entries with their keys and values, so the
			// loop below refills the map in chart order.
			extentionLog.clear();

			if (sortOrderAscending == 1) {
				Collections.reverse(list);
			}
			int intI = 0;
			GraphView.GraphViewData data[] = new GraphView.GraphViewData[list
					.size()];
			Iterator it = list.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String[]> pairs = (Map.Entry<String, String[]>) it
						.next();
				String[] vals = pairs.getValue();
				try {
					// Each bar's x is its position in the sorted list and its y is the total
					// megabytes from field 2; the position advances only when the parse succeeds.
					data[intI] = new GraphView.GraphViewData(
							intI, Double.parseDouble(vals[2]));
					intI++;
				} catch (OutOfMemoryError ex) {
					ex.printStackTrace();
				} catch (RuntimeException ex) {
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				extentionLog.put(pairs.getKey(), vals);
			}
			int thickness = 240;
			GraphViewSeries.GraphViewStyle gvsbar = new GraphViewSeries.GraphViewStyle();
			gvsbar.thickness = thickness;
			// Published in bar order, so the entry at index x of labelList is the one drawn at x.
			// formatLabel and both menu lookups rely on that.
			BarGraphView.labelList = new LinkedList(extentionLog.entrySet());
			rtnSeries = new GraphViewSeries("", gvsbar, data);

		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rtnSeries;
	}

	public GraphView getChart(GraphViewSeries graphViewSeries) {

		// Labels come from the static labelList, so buildChartSeries must have run for this series
		// before the chart is drawn.
		GraphView graphView = new BarGraphView(this, "") {
			// Y values are megabytes (bytes / 1000 / 1000 in TreeScan). Over 1000 shows GB, e.g.
			// 2500 as "2.5 GB". Over 1 shows MB, e.g. 12.5 as "12.5 MB". Below 1 shows KB, e.g.
			// 0.25 as "250 KB". Exactly 1.0 matches no branch and yields "". X labels are field 0
			// of the labelList entry at that bar index, and the entry of unknown MIME types, whose
			// field 0 is null, reads "null" as its context menu title does.
			@Override
			protected String formatLabel(double value, boolean isValueX) {
				String rtnText = "";
				try {
					NumberFormat decim;
					if (isValueX) {
						rtnText = String.valueOf(BarGraphView.labelList.get((int) value)
								.getValue()[0]);
					} else {

						if (Float.parseFloat("" + value) > 1000.00) {
							decim = new DecimalFormat("#0.##");
							rtnText = decim.format(Float.parseFloat("" + value)
									/ 1000);

							rtnText += " GB";
						} else if (Float.parseFloat("" + value) > 100.00) {
							decim = new DecimalFormat("#0.##");
							rtnText = decim.format(Float.parseFloat("" + value));

							rtnText += " MB";
						} else if (Float.parseFloat("" + value) > 10.00) {
							decim = new DecimalFormat("#0.##");
							rtnText = decim.format(Float.parseFloat("" + value));

							rtnText += " MB";
						} else if (Float.parseFloat("" + value) > 1.00) {
							decim = new DecimalFormat("#0.##");
							rtnText = decim.format(Float.parseFloat("" + value));

							rtnText += " MB";
						} else if (Float.parseFloat("" + value) < 1.00) {
							decim = new DecimalFormat("#0.###");
							rtnText = decim.format(Float.parseFloat("" + value)
									* 1000);

							rtnText += " KB";
						}
					}
					return rtnText;
				} catch (OutOfMemoryError ex) {
					ex.printStackTrace();
				} catch (RuntimeException ex) {
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return "n/a";
			}
		};
		graphView.addSeries(graphViewSeries); // data

		// landscape uses the full viewport size, portrait half of it
		if (globalContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {															
			// The size comes from the "chart_viewport_value" preference, default 10. Portrait
			// halves it with integer division, so 10 gives 5 and 7 gives 3.
			graphView.setViewPort(0, AppFunctions.sharedMediaPrefs.getInt("chart_viewport_value", 10));
		}else{
			graphView.setViewPort(0, AppFunctions.sharedMediaPrefs.getInt("chart_viewport_value", 10)/2);
		}
		
		graphView.setScrollable(true);
		graphView.setScalable(true);
		return graphView;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_reports, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		boolean retVal = true;
		int id = item.getItemId();
		if (id == R.id.menu_settings) {
			Intent settingsIntent = new Intent(globalContext, Settings.class);
			globalContext.startActivity(settingsIntent);
		}
		else if (id == R.id.menu_refresh) {
			// Refresh always rescans by extension.
			Refresh();
		}
		else {
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	/**
	 * Converts dp to pixels with the display density, rounding half up: 3 dp at density 1.5 is
	 * 4.5, plus 0.5 truncates to 5. context must be an Activity; on failure the result is 0. It
	 * overwrites the metrics field.
	 */
	public int dpToPixel(int dp, Context context) {
		int transformer = 0;
		try {
			metrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			transformer = (int) (dp * metrics.density + 0.5f);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return transformer;
	}

	private static class ViewHolder {
		TextView txtCol;
	}

	/**
	 * One row per buttonChoices entry. Rows are recycled through convertView with the TextView
	 * cached in a ViewHolder tag, so findViewById runs only when a row is first inflated.
	 */
	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return buttonChoices.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.grid_items_chartbuttons, null);
				holder = new ViewHolder();

				holder.txtCol = (TextView) convertView
						.findViewById(R.id.txtCol);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txtCol.setText(buttonChoices[position]);
			return convertView;
		}
	}

	/**
	 * Returns the size class SCREENLAYOUT_SIZE_SMALL through SCREENLAYOUT_SIZE_XLARGE from the
	 * masked screenLayout bits. It returns 0 when the size is undefined, unrecognised or cannot be
	 * read.
	 */
	public int checkScreenSize(Context context) {
		int screenSize = 0;
		try {
			Configuration myConfig = context.getResources().getConfiguration();

			switch (myConfig.screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				screenSize = Configuration.SCREENLAYOUT_SIZE_SMALL;
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				screenSize = Configuration.SCREENLAYOUT_SIZE_NORMAL;
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				screenSize = Configuration.SCREENLAYOUT_SIZE_LARGE;
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				screenSize = Configuration.SCREENLAYOUT_SIZE_XLARGE;
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return screenSize;
	}
	/**
	 * Every loop in TreeScan stops once k exceeds 10.
	 */
	static int k = 0;

	/**
	 * Adds the files directly in sDir to extentionLog, then recurses depth-first into each
	 * subdirectory in the same mode. A null listing makes its for-each throw, and the catch
	 * swallows it. A null file list skips the directory and its whole subtree; a null directory
	 * list skips only the subtree.
	 */
	private static void TreeScan(String sDir,String scanType) {
		try {
			File[] faFiles = getFiles(sDir);
			if(scanType.equalsIgnoreCase("folder"))
			{
				for (File file : faFiles) {
					{
						if (k > 10)
							break;					
						Uri.fromFile(file);
						// Folder mode keys on the parent's name alone, so same-named folders in
						// different places merge into one bar, and field 3 keeps the path of the
						// last one seen. Files whose parent name is empty are skipped.
						String parentFolder = file.getParentFile().getName();
						String parentFolderPath = file.getParentFile().getPath();
						float bytes = file.length();
						// Size in decimal megabytes as float text, e.g. 2,500,000 bytes gives
						// "2.5".
						String chartBytes = bytes / 1000 / 1000 + "";					
						String percentageBytes = (Float.parseFloat(chartBytes) / 100) + "%";

						try {
							if ((parentFolder.length() > 0)) {
								if (extentionLog.containsKey(parentFolder)) {
									// A repeated key adds this file to the stored total and count:
									// a stored "3.0" with count "2", plus a 0.5 MB file, becomes
									// "3.5" and "3".
									int intVal = 1 + Integer.parseInt(extentionLog
											.get(parentFolder)[4]);
									chartBytes = Float.parseFloat(extentionLog
											.get(parentFolder)[2])+ Float.parseFloat(chartBytes)+ "";

									percentageBytes = chartBytes + "%";
									String[] extStats = new String[] {parentFolder,"",chartBytes,parentFolderPath, intVal + ""};
									extentionLog.put(parentFolder, extStats);
								} else {
									String[] extStats = new String[] {parentFolder,"",chartBytes,parentFolderPath, "1"};
									extentionLog.put(parentFolder, extStats);
								}
							}
						} catch (OutOfMemoryError ex) {
							ex.printStackTrace();
						} catch (RuntimeException ex) {
							ex.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
			else if (scanType.equalsIgnoreCase("ext")) {
				for (File file : faFiles) 
				{
					if (k > 10)
						break;

					Uri fileUri = Uri.fromFile(file);
					String fileExtension = AppFunctions
							.getExtensionFromFilename(fileUri.toString())
							.toLowerCase();
					// MimeTypeMap returns null for extensions it does not know.
					String mimeType = MimeTypeMap.getSingleton()
							.getMimeTypeFromExtension(fileExtension);
					float bytes = file.length();
					String chartBytes = bytes / 1000 / 1000 + "";

					String percentageBytes = (Float.parseFloat(chartBytes) / 100)
							+ "%";

					try {
						// Files whose extension has 11 or more characters are left out of the
						// chart.
						if (fileExtension.length() < 11) { // if the file
															// extension is at
															// most 10 chars
							if (extentionLog.containsKey("." + fileExtension)) {
								int intVal = 1 + Integer.parseInt(extentionLog
										.get("." + fileExtension)[4]);
								chartBytes = Float.parseFloat(extentionLog
										.get("." + fileExtension)[2])
										+ Float.parseFloat(chartBytes) + "";

								percentageBytes = chartBytes + "%";
								String[] extStats = new String[] {
										"." + fileExtension, mimeType,
										chartBytes, percentageBytes,
										intVal + "" };
								extentionLog.put("." + fileExtension, extStats);
							} else {
								String[] extStats = new String[] {
										"." + fileExtension, mimeType,
										chartBytes, percentageBytes, "1" };
								extentionLog.put("." + fileExtension, extStats);
							}
						}
					} catch (OutOfMemoryError ex) {
						ex.printStackTrace();
					} catch (RuntimeException ex) {
						ex.printStackTrace();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			else{
				for (File file : faFiles) 
				{
					if (k > 10)
						break;					
					Uri fileUri = Uri.fromFile(file);
					String fileExtension = AppFunctions
							.getExtensionFromFilename(fileUri.toString())
							.toLowerCase();
					String mimeType = MimeTypeMap.getSingleton()
							.getMimeTypeFromExtension(fileExtension);
					float bytes = file.length();
					String chartBytes = bytes / 1000 / 1000 + "";
					
					String percentageBytes = (Float.parseFloat(chartBytes) / 100)+ "%";
					try {
						if (fileExtension.length() < 11) { // if the file
															// extension is at
															// most 10 chars
							if (extentionLog.containsKey(mimeType)) {
								int intVal = 1 + Integer.parseInt(extentionLog
										.get(mimeType)[4]);
								chartBytes = Float.parseFloat(extentionLog
										.get(mimeType)[2])
										+ Float.parseFloat(chartBytes) + "";
								
								percentageBytes = chartBytes + "%";
								String[] extStats = new String[] {mimeType, mimeType,
										chartBytes, percentageBytes,intVal + "" };
								extentionLog.put(mimeType, extStats);
							} else {
								String[] extStats = new String[] {mimeType, mimeType,
										chartBytes, percentageBytes, "1" };
								extentionLog.put(mimeType, extStats);
							}					
						}
					} catch (OutOfMemoryError ex) {
						ex.printStackTrace();
					} catch (RuntimeException ex) {
						ex.printStackTrace();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}	
			// Subdirectories are scanned after this directory's files. Each one has its own catch,
			// so a failure in one subtree does not stop its siblings.
			File[] dirs = getDirectories(sDir);
			for (File file : dirs) {
				try {
					if (k > 10)
						break;
					TreeScan(file.getPath(),scanType);
				} catch (OutOfMemoryError ex) {
					ex.printStackTrace();
				} catch (RuntimeException ex) {
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the subdirectories of currentDir, or null when external storage is not mounted or
	 * when File.listFiles gives null because the path is not a readable directory.
	 */
	public static File[] getDirectories(String currentDir) {
		File[] fileList = null;
		try {
			String state = Environment.getExternalStorageState();

			if (state.contentEquals(Environment.MEDIA_MOUNTED)) {

				File dir = new File(currentDir);

				FilenameFilter filter = new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return new File(dir, name).isDirectory();
					}
				};

				fileList = dir.listFiles(filter);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return fileList;
	}

	/**
	 * Returns the files of currentDir, without its subdirectories, or null if external storage is
	 * not mounted.
	 */
	public static File[] getFiles(String currentDir) {
		File[] fileList = null;
		try {
			String state = Environment.getExternalStorageState();

			if (state.contentEquals(Environment.MEDIA_MOUNTED)) {

				File dir = new File(currentDir);

				FilenameFilter filter = new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return new File(dir, name).isFile();
					}
				};

				fileList = dir.listFiles(filter);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return fileList;
	}
}
