/*
 * Counts the files on external storage by extension and shows the totals in a four-column list
 * that can be re-sorted by clicking a column header. A background thread walks the tree with
 * TreeScan, which fills the static map extentionLog. sortByComparator then orders the map,
 * rewrites each raw megabyte size as KB, MB or GB text and sums the total into AllBytes.
 * sortByComparator posts the emptying and refilling of the map through mHandler, so the main
 * thread rebuilds it in sorted order before the new adapter is attached. Each scan and sort pins
 * the screen orientation and shows the shared ScannerDialog, and its last posted step dismisses
 * the dialog and releases the orientation. The map and the total are static, so a new instance
 * reuses an earlier scan until onBackPressed clears them or Refresh rescans.
 */
package com.dorroLor.sd.stat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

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

public class FileStats extends Activity {

	/**
	 * The activity itself, set in onCreate and onResume and cleared in onBackPressed. The dialogs,
	 * intents and orientation calls all go through it.
	 */
	public Context globalContext = null;
	/**
	 * Read only in landscape, where its width is copied onto linColumns on every layout pass.
	 */
	public HorizontalScrollView horiView=null;
	
	public LinearLayout linColumns=null;
	
	/**
	 * One progress dialog shared by the scan, Refresh and the four header sorts. Each caller shows
	 * a new one only when it is null or not showing, so overlapping work never stacks two dialogs.
	 */
	public static ProgressDialog ScannerDialog;
	/**
	 * Maps "." plus the extension to {key, MIME type, size, percent, count}. The size starts as a
	 * raw megabyte number and becomes text with a unit after the first sortByComparator. Iteration
	 * order is the display order, and EfficientAdapter and the item click both index it by
	 * position.
	 */
	public static LinkedHashMap<String, String[]> extentionLog = null;
	public static TextView txtFooterCol1 = null;
	/**
	 * A plain megabyte number while sortByComparator sums the sizes, then the formatted text shown
	 * in the footer, for example "2.5 GB". It is set back to null before a rescan.
	 */
	public static String AllBytes = null;
	/**
	 * Created on the main thread in onCreate, so every Runnable posted to it runs there in the
	 * order it was posted.
	 */
	public static Handler mHandler = null;

	@Override
	protected void onResume() {
		super.onResume();
		try{
			globalContext=this;
			// Check if the Pro package AddOn is installed 
			AlarmReceiver.isAddOnInstalled(this, AlarmReceiver.ProPackage);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try{
			// Check if the Pro package AddOn is installed 
			AlarmReceiver.isAddOnInstalled(this, AlarmReceiver.ProPackage);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Clears the static scan results so the next launch rescans, then finishes the activity
	 * directly instead of calling the superclass.
	 */
	@Override
	public void onBackPressed() {
		
		try{
		AllBytes = null;
		globalContext=null;
		extentionLog.clear();
		extentionLog = null;

		this.finish();
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try{
			globalContext=this;
			// Stores the default preferences in a static field of AppFunctions.
			AppFunctions.sharedMediaPrefs = PreferenceManager.getDefaultSharedPreferences(this);

			mHandler = new Handler();
			LayoutInflater inflater = (LayoutInflater) globalContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View content = inflater.inflate(R.layout.activity_filestats, null);
			setContentView(content);
			
			horiView = (HorizontalScrollView)findViewById(R.id.horizontalScrollView);
			linColumns = (LinearLayout)findViewById(R.id.linColumns);
			final ListView listView=(ListView)findViewById(R.id.lstFileStats);
			
			try {
				// The banner is added only when isAddOnInstalled reports the Pro package missing.
				if (!AlarmReceiver.isAddOnInstalled(globalContext, AlarmReceiver.ProPackage)){
					AdView adView = new AdView(this, AdSize.BANNER,
							"YOUR_ADMOB_AD_UNIT_ID");
					AdRequest ar = new AdRequest();
					adView.loadAd(ar);

					// The banner fills the parent's width and is inserted at child index 1 of the
					// scroll view's parent.
					LinearLayout.LayoutParams adP = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					adP.gravity=Gravity.CENTER_HORIZONTAL;

					((ViewGroup) horiView.getParent()).addView(adView, 1, adP);

				}
			}catch (Exception e1) {
				e1.printStackTrace();
			}
			
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try{
						// The clicked position indexes the map's insertion order, which
						// sortByComparator set to the shown sort. For example, position 0 after a
						// count sort gives the most frequent extension, such as ".jpg".
						String fileExt=((Map.Entry) extentionLog.entrySet().toArray()[position]).getKey().toString();
						// FileManager is started with the extension key as "data" and "ext" as
						// "scanType".
						Intent i = new Intent(globalContext, FileManager.class);
						i.putExtra("data", fileExt);
						i.putExtra("scanType", "ext");
						globalContext.startActivity(i);
					} catch(NoSuchMethodError e){
						e.printStackTrace();
					}catch(OutOfMemoryError e){
						e.printStackTrace();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});
			
			// This runs only in landscape, where the column header row is stretched to the scroll
			// view's width after every layout pass.
			if (globalContext.getResources().getConfiguration().orientation ==
			Configuration.ORIENTATION_LANDSCAPE ){
				ViewTreeObserver vto = content.getViewTreeObserver(); 
				vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
					@Override 
					public void onGlobalLayout() { 
						try{
							int width  =  horiView.getWidth(); 
							linColumns.getLayoutParams().width = width;
							linColumns.invalidate();
						} catch(NoSuchMethodError e){
							e.printStackTrace();
						}catch(OutOfMemoryError e){
							e.printStackTrace();
						} catch (RuntimeException e) {
							e.printStackTrace();
						}catch (Exception e){
							e.printStackTrace();
						}
					} 
				});
			}
			
			final TextView txtCol1=(TextView)findViewById(R.id.txtHeaderCol1);
			final TextView txtCol2=(TextView)findViewById(R.id.txtHeaderCol2);
			final TextView txtCol3=(TextView)findViewById(R.id.txtHeaderCol3);
			final TextView txtCol4=(TextView)findViewById(R.id.txtHeaderCol4);
			
			// Footer showing the total memory used
			txtFooterCol1=(TextView)findViewById(R.id.txtFooterCol1);
			
			// The four header labels share one bold font loaded from the app's assets.
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/WarnockPro-Bold.otf");
			txtCol1.setTypeface(tf);
			txtCol2.setTypeface(tf);
			txtCol3.setTypeface(tf);
			txtCol4.setTypeface(tf);  	
			
			// Each header keeps its plain label as a tag, so the sort arrow can be removed or
			// swapped by rebuilding the text from the tag.
			txtCol1.setTag(txtCol1.getText().toString());
			txtCol2.setTag(txtCol2.getText().toString());
			txtCol3.setTag(txtCol3.getText().toString());
			txtCol4.setTag(txtCol4.getText().toString());
			
			// Header 1 sorts by the extension key, index 0. Each header listener keeps its own
			// sortOrder across clicks.
			txtCol1.setOnClickListener(new OnClickListener() {
				int sortOrder=0;
				
				@Override
				public void onClick(View v) {
					// The other three headers go back to their plain labels, so only the clicked
					// column shows an arrow.
					try{					
						txtCol2.setText(txtCol2.getTag().toString());
						txtCol3.setText(txtCol3.getTag().toString());
						txtCol4.setText(txtCol4.getTag().toString());
						
		    			final TextView txtCol = (TextView)v;
		    			
		    			// A plain label (no space) gets a down arrow and sortOrder 0, which sorts
		    			// ascending. Clicking while the down arrow shows switches to the up arrow
		    			// and sortOrder 1, which sorts descending, and another click switches
		    			// back.
		    			if (txtCol.getText().toString().contains(" ")){
		    				if (txtCol.getText().toString().contains(" \u25BC")){
		    					sortOrder=1;
		    					txtCol.setText(txtCol.getTag().toString()+" "+"\u25B2");
		    				} else if (txtCol.getText().toString().contains(" \u25B2")){
		    					sortOrder=0;
		    					txtCol.setText(txtCol.getTag().toString()+" "+"\u25BC");
		    				}
		    			} else {
		    				sortOrder=0;
		    				txtCol.setText(txtCol.getTag().toString()+" "+"\u25BC");
		    			}
					
						// Sorting runs off the main thread. The dialog and orientation lock are
						// posted first, and sortByComparator's own posts queue after them.
						Thread thread = new Thread() {
							public void run() {
								try{
									mHandler.post(new Runnable() {
										public void run() {
											try{
												lockOrientation();
												if(FileStats.ScannerDialog!=null && !FileStats.ScannerDialog.isShowing() || FileStats.ScannerDialog==null){
													FileStats.ScannerDialog = ProgressDialog.show(
															globalContext, "",
															"Sorting Stats.\nPlease wait... ", true);	
												}	
											} catch (Exception e){
												e.printStackTrace();
											}
										}
									});

										// A sortOrder of 1 is passed as order 1, which reverses
										// the ascending result into descending order.
										if (sortOrder==1){
											sortByComparator(extentionLog, 0, 1);
										} else {
											sortByComparator(extentionLog, 0, 0);
										}

									// This post is queued after sortByComparator's clear and put
									// posts, so the new adapter sees the fully rebuilt map.
									// Dismissing the dialog and unlocking the orientation close
									// the sort.
									mHandler.post(new Runnable() {
										public void run() {
											try{
												listView.setAdapter(null);
												listView.setAdapter(new EfficientAdapter(globalContext));
												
												if(FileStats.ScannerDialog!=null && FileStats.ScannerDialog.isShowing()){
													FileStats.ScannerDialog.dismiss();
												}
												unLockOrientation();
											} catch (IllegalArgumentException e){
												e.printStackTrace();
											} catch (Exception e){
												e.printStackTrace();
											}
										}
									});
								} catch (RuntimeException e) {
									e.printStackTrace();
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						}; thread.start();
					} catch (RuntimeException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// Header 2 sorts by MIME type, index 1, using the same arrow toggle and thread pattern
			// as header 1.
			txtCol2.setOnClickListener(new OnClickListener() {
				int sortOrder=0;
				@Override
				public void onClick(View v) {
					try{
						txtCol1.setText(txtCol1.getTag().toString());
						txtCol3.setText(txtCol3.getTag().toString());
						txtCol4.setText(txtCol4.getTag().toString());
						
		    			final TextView txtCol = (TextView)v;
		    			
		    			if (txtCol.getText().toString().contains(" ")){
		    				if (txtCol.getText().toString().contains(" \u25BC")){
		    					sortOrder=1;
		    					txtCol.setText(txtCol.getTag().toString()+" "+"\u25B2");
		    				} else if (txtCol.getText().toString().contains(" \u25B2")){
		    					sortOrder=0;
		    					txtCol.setText(txtCol.getTag().toString()+" "+"\u25BC");
		    				}
		    			} else {
		    				sortOrder=0;
		    				txtCol.setText(txtCol.getTag().toString()+" "+"\u25BC");
		    			}
					
						Thread thread = new Thread() {
							public void run() {
								try{
									mHandler.post(new Runnable() {
										public void run() {
											try{
												lockOrientation();
												if(FileStats.ScannerDialog!=null && !FileStats.ScannerDialog.isShowing() || FileStats.ScannerDialog==null){
													FileStats.ScannerDialog = ProgressDialog.show(
															globalContext, "",
															"Sorting Stats.\nPlease wait... ", true);	
												}	
											} catch (Exception e){
												e.printStackTrace();
											}
										}
									});

										if (sortOrder==1){
											sortByComparator(extentionLog, 1, 1);
										} else {
											sortByComparator(extentionLog, 1, 0);
										}

									mHandler.post(new Runnable() {
										public void run() {
											try{
												listView.setAdapter(null);
												listView.setAdapter(new EfficientAdapter(globalContext));
												
												if(FileStats.ScannerDialog!=null && FileStats.ScannerDialog.isShowing()){
													FileStats.ScannerDialog.dismiss();
												}
												unLockOrientation();
											} catch (IllegalArgumentException e){
												e.printStackTrace();
											} catch (Exception e){
												e.printStackTrace();
											}
										}
									});
								} catch (RuntimeException e) {
									e.printStackTrace();
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						}; thread.start();
					} catch (RuntimeException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// Header 3 sorts by size, index 2, where the comparator converts the unit text back to
			// megabytes.
			txtCol3.setOnClickListener(new OnClickListener() {
				int sortOrder=0;
				@Override
				public void onClick(View v) {
					try{
					txtCol1.setText(txtCol1.getTag().toString());
					txtCol2.setText(txtCol2.getTag().toString());
					txtCol4.setText(txtCol4.getTag().toString());
					
	    			final TextView txtCol = (TextView)v;
	    			
	    			if (txtCol.getText().toString().contains(" ")){
	    				if (txtCol.getText().toString().contains(" \u25BC")){
	    					sortOrder=1;
	    					txtCol.setText(txtCol.getTag().toString()+" "+"\u25B2");
	    				} else if (txtCol.getText().toString().contains(" \u25B2")){
	    					sortOrder=0;
	    					txtCol.setText(txtCol.getTag().toString()+" "+"\u25BC");
	    				}
	    			} else {
	    				sortOrder=0;
	    				txtCol.setText(txtCol.getTag().toString()+" "+"\u25BC");
	    			}
					
						Thread thread = new Thread() {
							public void run() {
								try{
									mHandler.post(new Runnable() {
										public void run() {
											try{
												lockOrientation();
												if(FileStats.ScannerDialog!=null && !FileStats.ScannerDialog.isShowing() || FileStats.ScannerDialog==null){
													FileStats.ScannerDialog = ProgressDialog.show(
															globalContext, "",
															"Sorting Stats.\nPlease wait... ", true);	
												}	
											} catch (Exception e){
												e.printStackTrace();
											}
										}
									});

										if (sortOrder==1){
											sortByComparator(extentionLog, 2, 1);
										} else {
											sortByComparator(extentionLog, 2, 0);
										}

									mHandler.post(new Runnable() {
										public void run() {
											try{
												listView.setAdapter(null);
												listView.setAdapter(new EfficientAdapter(globalContext));
												
												if(FileStats.ScannerDialog!=null && FileStats.ScannerDialog.isShowing()){
													FileStats.ScannerDialog.dismiss();
												}
												unLockOrientation();
											} catch (IllegalArgumentException e){
												e.printStackTrace();
											} catch (Exception e){
												e.printStackTrace();
											}
										}
									});
								} catch (RuntimeException e) {
									e.printStackTrace();
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						}; thread.start();
					} catch (RuntimeException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// Header 4 sorts by file count, index 4, which the comparator compares as integers.
			txtCol4.setOnClickListener(new OnClickListener() {
				int sortOrder=0;
				
				@Override
				public void onClick(View v) {
	    		try{	
					txtCol1.setText(txtCol1.getTag().toString());
					txtCol2.setText(txtCol2.getTag().toString());
					txtCol3.setText(txtCol3.getTag().toString());
					
	    			final TextView txtCol = (TextView)v;
	    			
	    			if (txtCol.getText().toString().contains(" ")){
	    				if (txtCol.getText().toString().contains(" \u25BC")){
	    					sortOrder=1;
	    					txtCol.setText(txtCol.getTag().toString()+" "+"\u25B2");
	    				} else if (txtCol.getText().toString().contains(" \u25B2")){
	    					sortOrder=0;
	    					txtCol.setText(txtCol.getTag().toString()+" "+"\u25BC");
	    				}
	    			} else {
	    				sortOrder=0;
	    				txtCol.setText(txtCol.getTag().toString()+" "+"\u25BC");
	    			}
					
						Thread thread = new Thread() {
							public void run() {
								try{
									mHandler.post(new Runnable() {
										public void run() {
											try{
												lockOrientation();
												if(FileStats.ScannerDialog!=null && !FileStats.ScannerDialog.isShowing() || FileStats.ScannerDialog==null){
													FileStats.ScannerDialog = ProgressDialog.show(
															globalContext, "",
															"Sorting Stats.\nPlease wait... ", true);	
												}	
											} catch (Exception e){
												e.printStackTrace();
											}
										}
									});
									if (sortOrder==1){
										sortByComparator(extentionLog, 4, 1);
									} else {
										sortByComparator(extentionLog, 4, 0);
									}

									mHandler.post(new Runnable() {
										public void run() {
											try{
												listView.setAdapter(null);
												listView.setAdapter(new EfficientAdapter(globalContext));

												if(FileStats.ScannerDialog!=null && FileStats.ScannerDialog.isShowing()){
													FileStats.ScannerDialog.dismiss();
												}
												unLockOrientation();
											} catch (IllegalArgumentException e){
												e.printStackTrace();
											} catch (Exception e){
												e.printStackTrace();
											}
										}
									});
								} catch (RuntimeException e) {
									e.printStackTrace();
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						}; thread.start();
					} catch (RuntimeException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}					
	});
						
			// A map that is still set comes from an earlier instance, for example one recreated
			// after rotation. It and its formatted total are shown again without a rescan.
			if (extentionLog !=null){
				txtFooterCol1.setText("Total Memory Used: "+AllBytes);
				listView.setAdapter(new EfficientAdapter(globalContext));
			} else {
				Thread thread =  new Thread() {
					public void run() {
						try{
							mHandler.post(new Runnable() {
								public void run() {
									try{
										lockOrientation();
									if(FileStats.ScannerDialog!=null && !FileStats.ScannerDialog.isShowing() || FileStats.ScannerDialog==null){
										FileStats.ScannerDialog = ProgressDialog.show(
												globalContext, "",
												"Generating File Statistics.\nPlease wait... ", true);	
									}	
								} catch (Exception e){
									e.printStackTrace();
								}
							}
						});

						// The scan starts at the external storage root. Each directory listing
						// checks the mount state, so an unmounted card yields an empty map.
						final File root = new File(Environment.getExternalStorageDirectory()+ File.separator);
						extentionLog=new LinkedHashMap<String, String[]>();
						
						// TreeScan fills the new map on this worker thread before any adapter
						// reads it. The first sort then orders by count, descending.
						TreeScan(root.getAbsolutePath());
						sortByComparator(extentionLog, 4, 1);

						// AllBytes was already formatted synchronously by the sort above, and this
						// post runs after the sort's refill posts.
						mHandler.post(new Runnable() {
							public void run() {
								try{
									txtFooterCol1.setText("Total Memory Used: "+AllBytes);
									ListView listView=(ListView)findViewById(R.id.lstFileStats);
									listView.setAdapter(new EfficientAdapter(globalContext));
								} catch (Exception e){
									e.printStackTrace();
								}
							}
						});
						mHandler.post(new Runnable() {
							public void run() {
								try{
								if(FileStats.ScannerDialog!=null && FileStats.ScannerDialog.isShowing()){
									FileStats.ScannerDialog.dismiss();
								}
								unLockOrientation();
							} catch (IllegalArgumentException e){
								e.printStackTrace();
							} catch (Exception e){
								e.printStackTrace();
							}
						}
					});
					} catch(OutOfMemoryError e){
						e.printStackTrace();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			};thread.start();
		}
}catch(OutOfMemoryError e){
	e.printStackTrace();
} catch (RuntimeException e) {
	e.printStackTrace();
}catch (Exception e) {
	e.printStackTrace();
}
	
}
	
	 /**
	  * Pins the activity to its current orientation so the screen does not rotate, and recreate
	  * the activity, while a dialog is up. unLockOrientation undoes this at the end of each scan
	  * or sort.
	  */
	 public void lockOrientation() {
		 try{
		 if (globalContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		 ((Activity) globalContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		 } else {
		 ((Activity) globalContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 }
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
		}  catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	
	 /**
	  * Hands orientation back to the system.
	  */
	 public void unLockOrientation() {
	  try{
		  ((Activity) globalContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	  } catch(OutOfMemoryError e){
		  e.printStackTrace();
	  }  catch (RuntimeException e) {
		  e.printStackTrace();
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	 }
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_reports, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Settings and refresh both return true as handled. Any other item is left to the
		// superclass.
		boolean shouldCallSuper = true;
		int id = item.getItemId();
		if (id == R.id.menu_settings) {
			Intent i = new Intent(globalContext, Settings.class);
			globalContext.startActivity(i);
			
		} else if (id == R.id.menu_refresh) {
			Refresh();
		} else {
			shouldCallSuper = super.onOptionsItemSelected(item);
		}
		return shouldCallSuper;
	}
	 
	 
	/**
	 * Rebuilds the statistics from scratch with the same steps as the first scan in onCreate,
	 * replacing the static map with a new one.
	 */
	public void Refresh() {
		// Detached here on the UI thread, so the list reads nothing while the scan rebuilds the map.
		((ListView)findViewById(R.id.lstFileStats)).setAdapter(null);
		Thread thread =  new Thread() {
		public void run() {
			try{
				mHandler.post(new Runnable() {
					public void run() {
						try{
							lockOrientation();
						if(FileStats.ScannerDialog!=null && !FileStats.ScannerDialog.isShowing() || FileStats.ScannerDialog==null){
							FileStats.ScannerDialog = ProgressDialog.show(
									globalContext, "",
									"Generating File Statistics.\nPlease wait... ", true);	
						}	
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			});
	
				final File root = new File(Environment.getExternalStorageDirectory() + File.separator);
				extentionLog=new LinkedHashMap<String, String[]>();
				// The previous total is already formatted and has to be recounted
				AllBytes = null;
				
				// TreeScan writes into the new map while no adapter is attached, then the sort by
				// count, descending, reorders it and computes the total.
				TreeScan(root.getAbsolutePath());
				sortByComparator(extentionLog, 4, 1);
	
				// This is queued after the sort's clear and put posts, so the footer and adapter
				// see the finished map.
				mHandler.post(new Runnable() {
					public void run() {
						try{
							txtFooterCol1.setText("Total Memory Used: "+AllBytes);
							ListView listView=(ListView)findViewById(R.id.lstFileStats);
							listView.setAdapter(new EfficientAdapter(globalContext));
						} catch (Exception e){
							e.printStackTrace();
						}
					}
				});
				mHandler.post(new Runnable() {
					public void run() {
						try{
						if(FileStats.ScannerDialog!=null && FileStats.ScannerDialog.isShowing()){
							FileStats.ScannerDialog.dismiss();
						}
						unLockOrientation();
					} catch (IllegalArgumentException e){
						e.printStackTrace();
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			});
			} catch(OutOfMemoryError e){
				e.printStackTrace();
			}catch (RuntimeException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};thread.start();
}
	
	
/**
 * Copies the entries into a list and sorts them by column sortMode, with ascending order for order
 * 0 and descending for order 1. It formats the sizes and the total, then posts a clear of the map
 * followed by one put per entry. Because a LinkedHashMap keeps the order in which keys are first
 * added, emptying it first lets the refill take on the sorted order. The return value is the map
 * itself.
 */
private LinkedHashMap sortByComparator(LinkedHashMap unsortMap, final int sortMode, int order){
	try{
		// The list holds the map's own entries and value arrays, so the size text rewritten below
		// is shared with the map.
		List list = new LinkedList(unsortMap.entrySet());

		// sort list based on if the sortMode is eq 0-3 or 4

		// Reads sizes back in the device's number format, which the DecimalFormats below write.
		final NumberFormat sizeFormat=NumberFormat.getInstance();
		// Collections.sort is stable, so entries that compare equal keep their previous map order.
		Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {

				int compare=0;
				// Counts are parsed as integers, so "12" sorts after "3", unlike a string
				// comparison. A count that fails to parse compares as 0.
				if (sortMode == 4 ){

					int inVal1=0; int inVal2=0;
					try{
						inVal1 = Integer.parseInt(((String[]) ((Map.Entry) (o1)).getValue())[sortMode]);
						inVal2 = Integer.parseInt(((String[]) ((Map.Entry) (o2)).getValue())[sortMode]);
					}catch (NumberFormatException e){
						e.printStackTrace();
					}catch (RuntimeException e){
						e.printStackTrace();
					}catch (Exception e){
						e.printStackTrace();
					}
					compare =((Integer)inVal1).compareTo(inVal2);
				}
				else if (sortMode == 2){

					// Sizes carry a unit suffix and are brought to megabytes before comparing,
					// e.g. "1.5 GB" becomes 1500 and "250 KB" becomes 0.25. sizeFormat reads the
					// number and ignores the unit after it. A size with no known unit stays 0.
					float inVal1=0; float inVal2=0;
					
					try{
						//First we handle K's
						if (((String[]) ((Map.Entry) (o1)).getValue())[sortMode].contains("KB")){
							inVal1 = sizeFormat.parse(((String[]) ((Map.Entry) (o1)).getValue())[sortMode]).floatValue();
							inVal1=inVal1/1000;
						}
						if (((String[]) ((Map.Entry) (o2)).getValue())[sortMode].contains("KB")){
							inVal2 = sizeFormat.parse(((String[]) ((Map.Entry) (o2)).getValue())[sortMode]).floatValue();
							inVal2=inVal2/1000;
						}
						//Next we handle G's
						if (((String[]) ((Map.Entry) (o1)).getValue())[sortMode].contains("GB")){
							inVal1 = sizeFormat.parse(((String[]) ((Map.Entry) (o1)).getValue())[sortMode]).floatValue();
							inVal1=inVal1*1000;
						}
						if (((String[]) ((Map.Entry) (o2)).getValue())[sortMode].contains("GB")){
							inVal2 = sizeFormat.parse(((String[]) ((Map.Entry) (o2)).getValue())[sortMode]).floatValue();
							inVal2=inVal2*1000;
						}
						// Finally check for MB
						if (((String[]) ((Map.Entry) (o1)).getValue())[sortMode].contains("MB")){
							inVal1 = sizeFormat.parse(((String[]) ((Map.Entry) (o1)).getValue())[sortMode]).floatValue();
						}
						if (((String[]) ((Map.Entry) (o2)).getValue())[sortMode].contains("MB")){
							inVal2 = sizeFormat.parse(((String[]) ((Map.Entry) (o2)).getValue())[sortMode]).floatValue();
						}
				
					}	catch (NumberFormatException e){
						e.printStackTrace();
					}catch (RuntimeException e){
						e.printStackTrace();
					}catch (Exception e){
						e.printStackTrace();
					}
					compare =((Float)inVal1).compareTo(inVal2);

				} else {
					// Plain string order of the text each cell shows, so an unknown extension's
					// null MIME type sorts as "null".
					compare =String.valueOf(((String[]) ((Map.Entry) (o1)).getValue())[sortMode]).compareTo(String.valueOf(((String[]) ((Map.Entry) (o2)).getValue())[sortMode]));
				}
				return compare;
			}
		});

		// The list is detached and the map emptied on the main thread, before the posts below
		// refill it, so the list never reads the map while it changes.
		mHandler.post(new Runnable() {
			public void run() {
				try{
					((ListView)findViewById(R.id.lstFileStats)).setAdapter(null);
					// The map is emptied without being replaced, so the puts posted below land in
					// the same instance the adapter reads.
					extentionLog.clear();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Reversing the ascending list gives the descending order, for example counts 3, 7, 12
		// become 12, 7, 3.
		if (order==1){
			Collections.reverse(list);
		}

		// Loop to add in KB/GB store amount
		for (Iterator it = list.iterator(); it.hasNext();) {
			final Map.Entry entry = (Map.Entry)it.next();
			// The array is shared with the map and the list, so rewriting index 2 here changes the
			// stored size.
			final String[] tmpHmExt = (String[])entry.getValue();
			
			try{

				// On the first sort this is a raw megabyte number such as "2500.0". On later sorts
				// it already has a unit, so parseFloat throws, the catch skips the rest of this
				// step, and the text stays as it is.
				String byteSize=tmpHmExt[2];
				// Sums the raw sizes into the total, for example 0.5 and 2.0 make "2.5". The first
				// value starts the sum only if it has no unit suffix.
				if (AllBytes!=null){
					AllBytes=""+(Float.parseFloat(AllBytes)+Float.parseFloat(byteSize));
				} else {
					if (!byteSize.contains(" "))
					AllBytes=""+Float.parseFloat(byteSize);
				}
				
				// A raw size above 1000 MB becomes gigabytes with at most two decimals, for
				// example "2500.0" becomes "2.5 GB". The three bands above 1 format alike as MB,
				// for example "150.0" becomes "150 MB". Exactly 1 matches no band and keeps its
				// raw text.
				if (Float.parseFloat(byteSize)>1000){
					DecimalFormat twoDecPlaces = new DecimalFormat("#0.##");
					byteSize=twoDecPlaces.format(Float.parseFloat(byteSize)/1000);
					tmpHmExt[2]=""+byteSize+" GB";
				} else if (Float.parseFloat(byteSize)>100){
					DecimalFormat twoDecPlaces = new DecimalFormat("#0.##");
					byteSize=twoDecPlaces.format(Float.parseFloat(byteSize));
					tmpHmExt[2]=""+byteSize+" MB";
				}else if (Float.parseFloat(byteSize)>10){
					DecimalFormat twoDecPlaces = new DecimalFormat("#0.##");
					byteSize=twoDecPlaces.format(Float.parseFloat(byteSize));
					tmpHmExt[2]=""+byteSize+" MB";
				}else if (Float.parseFloat(byteSize)>1){
					DecimalFormat twoDecPlaces = new DecimalFormat("#0.##");
					byteSize=twoDecPlaces.format(Float.parseFloat(byteSize));
					tmpHmExt[2]=""+byteSize+" MB";
				}else if (Float.parseFloat(byteSize)<1){
					// A size below 1 MB is shown in kilobytes with up to three decimals, for
					// example "0.0004567" becomes 0.4567 KB, written "0.457 KB".
					DecimalFormat threeDecPlaces = new DecimalFormat("#0.###");
					byteSize=threeDecPlaces.format(Float.parseFloat(byteSize)*1000);

					tmpHmExt[2]=""+byteSize+" KB";
				}
			}catch(OutOfMemoryError e){
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Each put is queued after the clear posted above, and the puts go in list order, so
			// the map is refilled in sorted order on the main thread.
			mHandler.post(new Runnable() {
				public void run() {
					try{
						extentionLog.put((String)entry.getKey(), tmpHmExt);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}


		// The total uses the same scale. With an empty map it is zero. On a re-sort the unit
		// suffix makes parseFloat throw and the formatted total stays as it was.
		if (AllBytes==null){
			// With no entries the total stays null, so it starts at zero and is shown as "0 KB".
			AllBytes="0";
		}
		// The total follows the same bands as each entry, for example "2.5" becomes "2.5 MB".
		if (Float.parseFloat(AllBytes)>1000){
			DecimalFormat twoDecPlaces = new DecimalFormat("#0.##");
			AllBytes=twoDecPlaces.format(Float.parseFloat(AllBytes)/1000);
			AllBytes=""+AllBytes+" GB";
		} else if (Float.parseFloat(AllBytes)>100){
			DecimalFormat twoDecPlaces = new DecimalFormat("#0.##");
			AllBytes=twoDecPlaces.format(Float.parseFloat(AllBytes));
			AllBytes=""+AllBytes+" MB";
		}else if (Float.parseFloat(AllBytes)>10){
			DecimalFormat twoDecPlaces = new DecimalFormat("#0.##");
			AllBytes=twoDecPlaces.format(Float.parseFloat(AllBytes));
			AllBytes=""+AllBytes+" MB";
		}else if (Float.parseFloat(AllBytes)>1){
			DecimalFormat twoDecPlaces = new DecimalFormat("#0.##");
			AllBytes=twoDecPlaces.format(Float.parseFloat(AllBytes)/1);
			AllBytes=""+AllBytes+" MB";
		}else if (Float.parseFloat(AllBytes)<1){
			DecimalFormat twoDecPlaces = new DecimalFormat("#0.##");
			AllBytes=twoDecPlaces.format(Float.parseFloat(AllBytes)*1000);
			AllBytes=""+AllBytes+" KB";
		}

	
	
	}catch(OutOfMemoryError e){
		e.printStackTrace();
	} catch (RuntimeException e) {
		e.printStackTrace();
	}catch (Exception e) {
		e.printStackTrace();
	}
	return extentionLog;
	}


/**
 * Each row reads its cells straight from extentionLog by position. The adapter holds no copy of
 * the data, so the map must not change while the adapter is attached.
 */
private class EfficientAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	public EfficientAdapter(Context context) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * The number of items in the list is the number of logged extensions.
	 */
	public int getCount() {
		// The row count is the map's current size. sortByComparator detaches the list before
		// emptying the map, so the list does not read the map while it is cleared.
		return extentionLog.size();
	}

	public Object getItem(int position) {
		// Returns the position rather than the entry. The click handler looks the entry up in the
		// map itself.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the four cell views of an inflated row. It is stored as the row's tag so a recycled
	 * row skips the lookups.
	 */
	class ViewHolder {
		TextView txtCol1;
		TextView txtCol2;
		TextView txtCol3;
		TextView txtCol4;
	}

	/**
	 * Make a view to hold each row.
	 * 
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unnecessary
		// calls to findViewById() on each row.
		ViewHolder holder;
		try{
			// When convertView is not null, we can reuse it directly, there is no need
			// to reinflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_items_filestats, null);

				// Creates a ViewHolder and store references to the children views
				// we want to bind data to.
				holder = new ViewHolder();

				holder.txtCol1 = (TextView) convertView.findViewById(R.id.txtCol1);
				holder.txtCol2 = (TextView) convertView.findViewById(R.id.txtCol2);
				holder.txtCol3 = (TextView) convertView.findViewById(R.id.txtCol3);
				holder.txtCol4 = (TextView) convertView.findViewById(R.id.txtCol4);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// The cells show the extension key, MIME type, formatted size and count, which are
			// indexes 0, 1, 2 and 4. The percent at index 3 is not shown, and a null MIME type
			// shows as "null".
			holder.txtCol1
			.setText(""+((Map.Entry)extentionLog.entrySet().toArray()[position]).getKey().toString());

			holder.txtCol2
			.setText(""+((String[]) ((Map.Entry)extentionLog.entrySet().toArray()[position]).getValue())[1]);

			holder.txtCol3
			.setText(""+((String[]) ((Map.Entry)extentionLog.entrySet().toArray()[position]).getValue())[2]);

			holder.txtCol4
			.setText(""+((String[]) ((Map.Entry)extentionLog.entrySet().toArray()[position]).getValue())[4]);
	}catch(OutOfMemoryError e){
		e.printStackTrace();
	}catch (RuntimeException e) {
		e.printStackTrace();
	}catch (Exception e) {
		e.printStackTrace();
	}

	return convertView;
}

}


/**
 * Walks the directory tree depth first and folds every file into extentionLog, keyed by "." plus
 * the lowercase extension. Each value is {key, MIME type, size in MB, percent, count}, all held as
 * strings.
 */
private void TreeScan(String sDir) {
	try{
		// When the listing comes back null, the loop below throws and the outer catch ends this
		// directory's scan, including its subdirectories.
		File[] faFiles = getFiles(sDir);
		for (File file : faFiles) {

			// Build the URI of the file
			Uri mediaUri = Uri.fromFile(file);

			// The extension is taken from the file's URI text and lowercased, so ".JPG" and ".jpg"
			// count together.
			String fileExt =AppFunctions.getExtensionFromFilename(mediaUri.toString()).toLowerCase();

			MimeTypeMap mmt=MimeTypeMap.getSingleton();
			// Null for extensions MimeTypeMap does not know, and it is stored as null.
			String mime=mmt.getMimeTypeFromExtension(fileExt);	

			float byte_size=file.length();
			// Bytes are turned into decimal megabytes as text, for example 2,500,000 bytes becomes
			// "2.5".
			String mByteSize=(""+byte_size/1000/1000);
			String mPercBytes=(""+Float.parseFloat(mByteSize)/100)+"%";

			int extAdded=0;
			try{
				// Only extensions shorter than 11 characters are counted
				if (fileExt.length() < 11) {
					if (extentionLog.containsKey("."+fileExt)){
						// A known extension adds one to its count and adds this file's megabytes
						// to the stored total, for example "2.5" plus "1.0" gives "3.5". The
						// percent becomes that sum followed by "%".
						extAdded=Integer.parseInt(extentionLog.get("."+fileExt)[4]);
						mByteSize=""+(Float.parseFloat(extentionLog.get("."+fileExt)[2])+Float.parseFloat(mByteSize));
						mPercBytes=mByteSize+"%";
						String[] extStats ={"."+fileExt, mime, mByteSize, mPercBytes, extAdded+1+""};
						extentionLog.put(("."+fileExt), extStats);

					} else {
						// The first file of an extension starts its entry with a count of "1".
						String[] extStats ={"."+fileExt, mime, mByteSize, mPercBytes, "1"};
						extentionLog.put(("."+fileExt), extStats);
					}
				}
			} catch(OutOfMemoryError e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}


		// Subdirectories are scanned after this directory's own files, each in its own try, so a
		// failure in one subtree does not stop its siblings.
		File[] saFiles = getDirectories(sDir);
		for (File file : saFiles) {
			try{
				TreeScan(file.getPath());
			} catch(OutOfMemoryError e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}catch(OutOfMemoryError e){
		e.printStackTrace();
	}catch (RuntimeException e) {
		e.printStackTrace();
	}catch (Exception e) {
		e.printStackTrace();
	}
}

public void formatFileSizes(){
	
}

/**
 * Lists the directories under currentDir. Returns null when external storage is not mounted or the
 * listing fails.
 */
public File[] getDirectories(String currentDir) {
	// Stays null when storage is not mounted or the listing fails.
	File[] fileList = null;
	try {
		String state = Environment.getExternalStorageState();

		// The mount state is checked on every call, so the scan adds nothing for a directory
		// listed while the storage is unmounted.
		if (state.contentEquals(Environment.MEDIA_MOUNTED)) {
			File d = new File(currentDir);
			FilenameFilter ff = new FilenameFilter() {

				public boolean accept(File dir, String filename) {
					// Builds a File for each name to test it, keeping only directories.
					return new File(dir, filename).isDirectory();
				}
			};
			fileList =  d.listFiles(ff);
		}

	} catch (Exception e) {
		e.printStackTrace();
	}
	return fileList;
}




/**
 * Lists the files under currentDir, without its directories. Returns null when external storage is
 * not mounted or the listing fails.
 */
public File[] getFiles(String currentDir) {
	File[] fileList = null;
	try {
		String state = Environment.getExternalStorageState();

		// Same mount check as getDirectories. A null result here makes TreeScan skip the whole
		// directory.
		if (state.contentEquals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(currentDir);
			fileList =  dir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					// Keeps only regular files, so each directory's files and its subdirectories
					// are listed by two separate calls.
					return new File(dir, filename).isFile();
				}
			});
		}

	} catch (Exception e) {
		e.printStackTrace();
	}
	return fileList;
}
	
}
