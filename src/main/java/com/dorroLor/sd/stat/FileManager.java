/*
 * Scans external storage for files chosen by the launching intent's "scanType" and "data" extras
 * (one folder's direct files, files with a given extension, or files of a given MIME type anywhere
 * below the storage root), lists them in a table with a checkbox per row, and lets the user open,
 * sort, tick and delete them. Scan results live in the static extentionLog map, keyed by path,
 * whose iteration order is kept equal to the list's row order so that rows, context menus and
 * checkboxes can look entries up by position. Scanning, sorting and deleting run on background
 * threads, while dialogs, map rebuilds and adapter resets are posted through mHandler to the main
 * thread. sortByComparator queues its own map rebuild on that handler, so each caller posts its
 * adapter refresh afterwards and the handler runs them in that order. checkedIndices and slot 4 of
 * each entry together record which rows are ticked for batch deletion.
 */
package com.dorroLor.sd.stat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FileManager extends Activity  {
	/**
	 * The live activity instance, used as the context for dialogs, toasts and the orientation lock
	 * from every thread and inner class; set in onCreate and onResume, cleared by onBackPressed
	 * and onDestroy.
	 */
	public static Context globalContext = null;
	/**
	 * Intent that launched the activity; its "scanType" extra selects folder, ext or (any other
	 * value) MIME mode, and "data" holds the folder path, extension or MIME type for that mode.
	 */
	public static Intent globalIntent = null;
	/**
	 * Total size of all scanned files. TreeScan keeps it as float text in megabytes;
	 * sortByComparator then replaces it with a unit string such as "12.5 MB".
	 */
	public static String AllBytes = null;
	/**
	 * One entry per listed file, keyed by its path, holding a six-slot String[] of stats. Static,
	 * so it outlives an activity recreated after onDestroy; only onBackPressed clears it.
	 */
	public static LinkedHashMap<String, String[]> extentionLog = null;
	public HorizontalScrollView horiView = null;
	public LinearLayout linColumns = null;	
	/**
	 * Row positions of ticked checkboxes, without duplicates; they index into extentionLog's
	 * iteration order, so any removal or reorder of the map must shift or clear them.
	 */
	public static ArrayList<Integer> checkedIndices = new ArrayList<Integer>();
	/**
	 * Each "No" button notifies one thread waiting on this lock, if any.
	 */
	public static Object waitLock = new Object();
	/**
	 * Created in onCreate on the main thread, so everything posted to it runs on the UI thread in
	 * posting order.
	 */
	public static Handler mHandler = null;
	/**
	 * The single progress dialog shared by scanning, sorting and delete-all; callers show a new
	 * one only when none is showing, and dismiss it only when it is.
	 */
	public static ProgressDialog ScannerDialog;
	public static ListView listView = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-points the shared context at this instance when it returns to the foreground.
		FileManager.globalContext=this;
		try {
			// The returned value is ignored here; exceptions are printed and the resume continues.
			AlarmReceiver.isAddOnInstalled(this, AlarmReceiver.ProPackage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			AlarmReceiver.isAddOnInstalled(this, AlarmReceiver.ProPackage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
    public void onBackPressed() {
    	try {
			// Dropping extentionLog and AllBytes here forces onCreate to scan again on the next
			// launch; clear() runs before the null so any other holder of the same map also sees
			// it empty.
			FileManager.globalContext=null;
			FileManager.extentionLog.clear();
			FileManager.extentionLog=null;
	    	FileManager.AllBytes=null;
			this.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    protected void onDestroy() {
    	super.onDestroy();
    	try {
    		// extentionLog is left in place here, so a recreated activity (for example after a
    		// configuration change) shows the scanned list again instead of rescanning.
    		FileManager.globalContext=null;
			FileManager.AllBytes=null;
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		try {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			// Slot 1, the file name, of the long-pressed row; it is found by position in
			// entrySet().toArray(), which matches the row only because the map's order is kept
			// equal to the list's order.
			String Title = ((String[])((Map.Entry)extentionLog.entrySet().toArray()[info.position]).getValue())[1]; 
			// Long names lose their line breaks and are cut to 20 characters plus "...":
			// "a_very_long_document_name.pdf" (29 characters) becomes "a_very_long_document...".
			if(Title.length()>20) {
				menu.setHeaderTitle(Title.replaceAll("\n", "").substring(0, 20)+"...");
			} else {
				menu.setHeaderTitle(Title);
			}
			// Item ids 1 and 2 are the two cases handled in onContextItemSelected.
			menu.add(Menu.NONE, 1, Menu.NONE, "Open");
			menu.add(Menu.NONE, 2, Menu.NONE, "Delete");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean onContextItemSelected(MenuItem item) {
		try {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
			switch (item.getItemId()) {
			case 1:// Open
				// Slot 5 holds the full path.
				String selectedPath=((String[])((Map.Entry)extentionLog.entrySet().toArray()[info.position]).getValue())[5]; 
				File sfile = new File(selectedPath);
				if(sfile.exists()) {
					Uri sTarget = Uri.fromFile(sfile);
					// The extension decides the MIME type; for an unknown extension
					// getMimeTypeFromExtension returns null and the intent is sent with a null
					// type.
					String sExtension = AppFunctions.getExtensionFromFilename(sTarget.toString()).toLowerCase();
					String sMimeType = MimeTypeMap.getSingleton()
							.getMimeTypeFromExtension(sExtension);
					Intent sViewIntent = new Intent(Intent.ACTION_VIEW);
					sViewIntent.setDataAndType(sTarget, sMimeType);
			        sViewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						startActivity(sViewIntent);
					} catch (ActivityNotFoundException e) {
						// Shows a short toast when no installed app handles ACTION_VIEW for this
						// URI and type.
						if (globalContext != null) { 
							Toast.makeText(globalContext,"No Application " +
									"available to view this File.", Toast.LENGTH_SHORT).show();
						}
					}
				}
				// Returns true, marking the item handled, even when the file no longer exists and
				// nothing is opened.
				return true;
			case 2:// Delete
				// This worker only posts the confirmation dialog to the main thread; the deletion
				// itself runs on a second worker started from the "Yes" button.
				new Thread() {
		    		public void run() {
		    			try {
			    			mHandler.post(new Runnable() {
								public void run() {
									try {
										AlertDialog.Builder dialog = new AlertDialog.Builder(globalContext);
										dialog.setIcon(android.R.drawable.ic_dialog_alert);
										dialog.setTitle("Warning!");
										dialog.setMessage("You are about to delete this file, "
												+ "would you like to continue?");
										dialog.setPositiveButton("Yes",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface arg0,
													int arg1) {
														new Thread() {
													    	public void run() {
													    		try {
													    			// The path is read again when "Yes" is pressed,
													    			// using the position captured when the menu opened.
													    			String selectedPath=((String[])((Map.Entry)extentionLog.entrySet().toArray()[info.position]).getValue())[5]; 
																	File fileToDelete = new File(selectedPath);
																	// The file is deleted on the worker; success decides
																	// below whether the entry and the ticks are updated.
																	final boolean success = fileToDelete.delete();  
																	// The key is taken on the worker, before the post,
																	// so the main-thread step removes that exact entry
																	// by key rather than by position.
																	final Object deletedKey=((Map.Entry)extentionLog.entrySet().toArray()[info.position]).getKey();
													    			mHandler.post(new Runnable() {
							    										public void run() {
							    											try {
																				// The map entry is removed, on the main thread,
																				// only if the file was actually deleted, and the
																				// ticked positions after it move up one row; the
																				// list is refreshed either way.
																				if (success) {
																					extentionLog.remove(deletedKey);
																					// The cast makes this remove(Object), dropping the
																					// value equal to the position rather than the
																					// element at that index. Example: ticks [2, 5, 7],
																					// deleting row 5, leave [2, 7], and the loop below
																					// shifts them to [2, 6].
																					checkedIndices.remove((Integer) info.position);
																					for(int i=0;i<checkedIndices.size();i++) {
																						if(checkedIndices.get(i)>info.position)
																							checkedIndices.set(i,checkedIndices.get(i)-1);
																					}
																		    	}
																				// Setting a null adapter first and then a new one
																				// makes the list read the updated map from scratch.
																				listView.setAdapter(null);
																				listView.setAdapter(new EfficientAdapter(FileManager.globalContext));
																				Toast.makeText(globalContext,success ? "File deleted successfully." : "File could not be deleted.", Toast.LENGTH_LONG).show();
							    											} catch (Exception e) {
							    												e.printStackTrace();
							    											}
													    				}
													    			});
													    		} catch (OutOfMemoryError e) {
																	e.printStackTrace();	
																} catch (RuntimeException e) {
																	e.printStackTrace();
																} catch (Exception e) {
																	e.printStackTrace();	
																}
													    	}
													    }.start();
													}
												});
										dialog.setNegativeButton("No",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
													int arg1) {
														dialog.cancel();
														// Cancelling leaves the file and the list untouched.
														synchronized(waitLock) {
															waitLock.notify();
														}
													}
												});
										dialog.show();	
									} catch (Exception e) {
										e.printStackTrace();	
									}
								}
			    			});
						} catch (OutOfMemoryError e) {
							e.printStackTrace();	
						} catch (RuntimeException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();	
						}
					}
				}.start();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The statics are pointed at this instance first, since every listener below reaches
			// the activity through them.
			globalContext=this;
			globalIntent=this.getIntent();
			// Stores the default preferences in the shared AppFunctions field for code that reads
			// them there.
			AppFunctions.sharedMediaPrefs=PreferenceManager.getDefaultSharedPreferences(this);
			// Must be created here, on the main thread, before any worker posts to it.
			mHandler = new Handler();
			LayoutInflater mInflator =(LayoutInflater)globalContext.getApplicationContext().
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view=mInflator.inflate(R.layout.activity_filelist, null);
			setContentView(view);
			horiView=(HorizontalScrollView)findViewById(R.id.horizontalScrollView);
			linColumns=(LinearLayout)findViewById(R.id.linColumns);
			listView = (ListView) findViewById(R.id.lstFileList);
			try {
				// When AlarmReceiver.isAddOnInstalled returns false, a banner is built and
				// inserted as the second child of the scroll view's parent; a failure here is
				// printed and the rest of the screen is still set up.
				if(!AlarmReceiver.isAddOnInstalled(globalContext, AlarmReceiver.ProPackage)) {
					AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
				    AdRequest request = new AdRequest();
					adView.loadAd(request);
					LinearLayout.LayoutParams adView_LayoutParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					adView_LayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
					((ViewGroup) horiView.getParent()).addView(adView, 1, adView_LayoutParams);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A tap opens the row's file the same way as the context menu's "Open".
			listView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView parent, View view,
						int position, long id) {
					try {
						String selectedPath=((String[])((Map.Entry)extentionLog.entrySet().toArray()[position]).getValue())[5]; 
						File sfile = new File(selectedPath);
						if(sfile.exists()) {
							Uri sTarget = Uri.fromFile(sfile);
							String sExtension = AppFunctions.getExtensionFromFilename(sTarget.toString()).toLowerCase();
							String sMimeType = MimeTypeMap.getSingleton()
									.getMimeTypeFromExtension(sExtension);
							Intent sViewIntent = new Intent(Intent.ACTION_VIEW);
							sViewIntent.setDataAndType(sTarget, sMimeType);
					        sViewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							try {
								startActivity(sViewIntent);
							} catch (ActivityNotFoundException e) {
								if (globalContext != null) { 
									Toast.makeText(globalContext,"No Application " +
											"available to view this File.", Toast.LENGTH_SHORT).show();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();	
					}
				}
			}); 
			// Long presses on rows open the menu built in onCreateContextMenu.
			registerForContextMenu(listView);
			// In landscape only, every layout pass sets the header row's width to the scroll
			// view's width.
			if (globalContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				ViewTreeObserver vto = view.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						try {
							int width = horiView.getWidth();
							linColumns.getLayoutParams().width = width;
							linColumns.invalidate();
						} catch (NoSuchMethodError e) {
							e.printStackTrace();	
						} catch (OutOfMemoryError e) {
							e.printStackTrace();	
						} catch (RuntimeException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();	
						}
					}
				});
			}
			final TextView txtCol1=(TextView)findViewById(R.id.txtHeaderCol1);
			final TextView txtCol2=(TextView)findViewById(R.id.txtHeaderCol2);
			final TextView txtCol3=(TextView)findViewById(R.id.txtHeaderCol3);
			final TextView txtCol4=(TextView)findViewById(R.id.txtHeaderCol4);
			Button btnDelete=(Button)findViewById(R.id.btnDelete);		
			final LinearLayout linButtonBorder=(LinearLayout)findViewById(R.id.linButtonBorder);
			// Loads a font from the app's assets for the four header cells.
			Typeface myTF=Typeface.createFromAsset(getAssets(), "fonts/WarnockPro-Bold.otf");
			txtCol1.setTypeface(myTF);
			txtCol2.setTypeface(myTF);
			txtCol3.setTypeface(myTF);
			txtCol4.setTypeface(myTF);
			// Each header's plain label is kept in its tag, so the sort arrow can be removed by
			// resetting the text from the tag.
			txtCol1.setTag(txtCol1.getText().toString());
			txtCol2.setTag(txtCol2.getText().toString());
			txtCol3.setTag(txtCol3.getText().toString());
			txtCol4.setTag(txtCol4.getText().toString());
			// Left empty; the delete action is driven by the touch listener below.
			btnDelete.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				}
			});
			// Handles both the delete button's pressed look and its batch-delete confirmation.
			btnDelete.setOnTouchListener(new OnTouchListener() {
				LinearLayout.LayoutParams oldParams=null; 
				public boolean onTouch(View view, MotionEvent event) {
					try {
						// On press, margins of 1 give the border a pushed-in look, and the
						// confirmation dialog is posted.
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							oldParams=(LinearLayout.LayoutParams)linButtonBorder.getLayoutParams();
							oldParams.setMargins(1, 1, 1, 1);
							linButtonBorder.setLayoutParams(oldParams);
							new Thread() {
					    		public void run() {
					    			try {
						    			mHandler.post(new Runnable() {
											public void run() {
												try {
													AlertDialog.Builder dialog = new AlertDialog.Builder(globalContext);
													dialog.setIcon(android.R.drawable.ic_dialog_alert);
													dialog.setTitle("Warning!");
													// The count shown is the number of ticked positions.
													dialog.setMessage("You have selected "+checkedIndices.size()+" file(s) to be " +
																	"deleted, would you like to continue?");
													dialog.setPositiveButton("Yes",
															new DialogInterface.OnClickListener() {
																// Counter shared by the worker and the posted toast;
																// it is reset to 0 after the report.
																int filesDeleted=0;
																public void onClick(DialogInterface arg0,
																int arg1) {
																	new Thread() {
																    	public void run() {
																    		try {
																    			// A positional snapshot of the map, so the values in
																    			// checkedIndices index straight into it.
																    			List<Map.Entry<String, String[]>> list =
																		        		new LinkedList<Map.Entry<String, String[]>>(extentionLog.entrySet());
																    			// Removed from extentionLog on the main thread, with
																    			// the refresh below.
																    			final List<String> deletedKeys=new ArrayList<String>();
																				// With nothing ticked, no deletion runs and nothing
																				// is posted, so no toast appears and the list is not
																				// refreshed.
																				if(checkedIndices.size()>0) {
																					for(int i=0;i<checkedIndices.size();i++) {
																						int index=checkedIndices.get(i);
																						Map.Entry<String, String[]> entry=list.get(index);
																						String[] fileStats=entry.getValue();
																						try {
																							// Only entries whose slot 4 reads "true" are
																							// deleted; a failed delete neither counts nor
																							// removes the entry.
																							if(Boolean.parseBoolean(fileStats[4])) {
																								String selectedPath=fileStats[5]; 
																								File fileToDelete = new File(selectedPath);
																								boolean success = fileToDelete.delete();  
																								if (success) {
																									filesDeleted+=1;
																									deletedKeys.add(entry.getKey());
																								}
																							}
																						} catch (OutOfMemoryError e) {
																							e.printStackTrace();	
																						} catch (RuntimeException e) {
																							e.printStackTrace();
																						} catch (Exception e) {
																							e.printStackTrace();	
																						}
																					}
																					// The map changes and the refresh happen together on
																					// the main thread.
																					mHandler.post(new Runnable() {
																						public void run() {
																							try {
																								extentionLog.keySet().removeAll(deletedKeys);
																								// All ticks are dropped after the batch, since
																								// removed entries shift the positions of those after
																								// them.
																								checkedIndices.clear();
																								listView.setAdapter(null);
																								listView.setAdapter(new EfficientAdapter(FileManager.globalContext));
																								Toast.makeText(globalContext,filesDeleted+" file(s) deleted successfully.", Toast.LENGTH_LONG).show();
																								filesDeleted=0; 
																							} catch (Exception e) {
																								e.printStackTrace();
																							}
																						}
																					});
																				}
																    		} catch (OutOfMemoryError e) {
																				e.printStackTrace();	
																			} catch (RuntimeException e) {
																				e.printStackTrace();
																			} catch (Exception e) {
																				e.printStackTrace();	
																			}
																    	}
																    }.start();
																}
															});
													dialog.setNegativeButton("No",
															new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog,
																int arg1) {
																	dialog.cancel();
																	synchronized(waitLock) {
																		waitLock.notify();
																	}
																}
															});
													dialog.show();	
												} catch (Exception e) {
													e.printStackTrace();	
												}
											}
						    			});
									} catch (OutOfMemoryError e) {
										e.printStackTrace();	
									} catch (RuntimeException e) {
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();	
									}
								}
							}.start();
							// Returning true claims the gesture, so the matching ACTION_UP also
							// comes to this listener.
							return true;
						}
						// On release, margins 3, 4, 2, 2 restore the raised border.
						if(event.getAction() == MotionEvent.ACTION_UP) {
							oldParams=(LinearLayout.LayoutParams)linButtonBorder.getLayoutParams();
							oldParams.setMargins(3, 4, 2, 2);
							linButtonBorder.setLayoutParams(oldParams);
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();	
					} catch (RuntimeException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();	
					}
					return false;
				}
			});
			txtCol1.setOnClickListener(new OnClickListener() {
				// 0 keeps the comparator's ascending order, 1 reverses it; kept on the listener so
				// it persists between clicks.
				int sortOrder=0; 
				public void onClick(View view) {
					try {
						// The other headers lose their arrows, so only the clicked one shows the
						// current sort.
						txtCol2.setText(txtCol2.getTag().toString());
						txtCol3.setText(txtCol3.getTag().toString());
						txtCol4.setText(txtCol4.getTag().toString());
						TextView txtCol=(TextView)view;
						// Cycle: a plain label (no space) gets a down arrow and order 0; a label
						// ending in the down arrow gets the up arrow and order 1; a label ending
						// in the up arrow goes back to the down arrow and order 0.
						if(txtCol.getText().toString().contains(" ")) {
							if(txtCol.getText().toString().contains(" "+"\u25BC")) {
								sortOrder=1;
								txtCol.setText(txtCol.getTag().toString()+" "+"\u25B2");
							} else if(txtCol.getText().toString().contains(" "+"\u25B2")) {
								sortOrder=0;
								txtCol.setText(txtCol.getTag().toString()+" "+"\u25BC");
							}
						} else {
							sortOrder=0;
							txtCol.setText(txtCol.getTag().toString()+" "+"\u25BC");
						}
						// The sort runs off the main thread; the dialog and the refresh are posted
						// around it.
						new Thread() {
							public void run() {
								try {
									mHandler.post(new Runnable() {
										public void run() {
											try {
										    	// Locks orientation so the activity is not recreated
										    	// while the sort dialog is up.
										    	lockOrientation();
										    	// Shows a new dialog only when none is currently
										    	// showing.
										    	if((ScannerDialog!=null && !ScannerDialog.isShowing()) || ScannerDialog==null) {
										    		ScannerDialog= ProgressDialog.show(globalContext,"",
										    				"Sorting Stats.\nPlease wait... ", true);
										    	}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
									if(sortOrder==1) {
										// Header 1 sorts on slot 0 of each entry.
										sortByComparator(extentionLog,0,1);
									} else {
										sortByComparator(extentionLog,0,0);
									}
									// Posted after sortByComparator's own posts, so the adapter is
									// set only once the map has been rebuilt; then the dialog is
									// dismissed and orientation unlocked.
									mHandler.post(new Runnable() {
										public void run() {
											try {
												listView.setAdapter(null);
												listView.setAdapter(new EfficientAdapter(FileManager.globalContext));
												if (ScannerDialog!=null && ScannerDialog.isShowing())
													ScannerDialog.dismiss();
												unLockOrientation();
											} catch (IllegalArgumentException e) {
												e.printStackTrace();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								} catch (RuntimeException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();	
								}
							}
						}.start();
					} catch (RuntimeException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();	
					}
				}
			}); 
			// Same toggle, threads and refresh as header 1, sorting on slot 1, the file name,
			// compared as text.
			txtCol2.setOnClickListener(new OnClickListener() {
				int sortOrder=0;
				public void onClick(View view) {
					try {
						txtCol1.setText(txtCol1.getTag().toString());
						txtCol3.setText(txtCol3.getTag().toString());
						txtCol4.setText(txtCol4.getTag().toString());
						TextView txtCol=(TextView)view;
						if(txtCol.getText().toString().contains(" ")) {
							if(txtCol.getText().toString().contains(" "+"\u25BC")) {
								sortOrder=1;
								txtCol.setText(txtCol.getTag().toString()+" "+"\u25B2");
							} else if(txtCol.getText().toString().contains(" "+"\u25B2")) {
								sortOrder=0;
								txtCol.setText(txtCol.getTag().toString()+" "+"\u25BC");
							}
						} else {
							sortOrder=0;
							txtCol.setText(txtCol.getTag().toString()+" "+"\u25BC");
						}
						new Thread() {
							public void run() {
								try {
									mHandler.post(new Runnable() {
										public void run() {
											try {
										    	lockOrientation();
										    	if((ScannerDialog!=null && !ScannerDialog.isShowing()) || ScannerDialog==null) {
										    		ScannerDialog= ProgressDialog.show(globalContext,"",
										    				"Sorting Stats.\nPlease wait... ", true);
										    	}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
									if(sortOrder==1) {
										sortByComparator(extentionLog,1,1);
									} else {
										sortByComparator(extentionLog,1,0);
									}
									mHandler.post(new Runnable() {
										public void run() {
											try {
												listView.setAdapter(null);
												listView.setAdapter(new EfficientAdapter(FileManager.globalContext));
												if (ScannerDialog!=null && ScannerDialog.isShowing())
													ScannerDialog.dismiss();
												unLockOrientation();
											} catch (IllegalArgumentException e) {
												e.printStackTrace();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								} catch (RuntimeException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();	
								}
							}
						}.start();
					} catch (RuntimeException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();	
					}
				}
			});
			// Same as header 1, sorting on slot 2, the size text, which the comparator turns back
			// into megabytes before comparing.
			txtCol3.setOnClickListener(new OnClickListener() {
				int sortOrder=0;
				public void onClick(View view) {
					try {
						txtCol1.setText(txtCol1.getTag().toString());
						txtCol2.setText(txtCol2.getTag().toString());
						txtCol4.setText(txtCol4.getTag().toString());
						TextView txtCol=(TextView)view;
						if(txtCol.getText().toString().contains(" ")) {
							if(txtCol.getText().toString().contains(" "+"\u25BC")) {
								sortOrder=1;
								txtCol.setText(txtCol.getTag().toString()+" "+"\u25B2");
							} else if(txtCol.getText().toString().contains(" "+"\u25B2")) {
								sortOrder=0;
								txtCol.setText(txtCol.getTag().toString()+" "+"\u25BC");
							}
						} else {
							sortOrder=0;
							txtCol.setText(txtCol.getTag().toString()+" "+"\u25BC");
						}
						new Thread() {
							public void run() {
								try {
									mHandler.post(new Runnable() {
										public void run() {
											try {
										    	lockOrientation();
										    	if((ScannerDialog!=null && !ScannerDialog.isShowing()) || ScannerDialog==null) {
										    		ScannerDialog= ProgressDialog.show(globalContext,"",
										    				"Sorting Stats.\nPlease wait... ", true);
										    	}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
									if(sortOrder==1) {
										sortByComparator(extentionLog,2,1);
									} else {
										sortByComparator(extentionLog,2,0);
									}
									mHandler.post(new Runnable() {
										public void run() {
											try {
												listView.setAdapter(null);
												listView.setAdapter(new EfficientAdapter(FileManager.globalContext));
												if (ScannerDialog!=null && ScannerDialog.isShowing())
													ScannerDialog.dismiss();
												unLockOrientation();
											} catch (IllegalArgumentException e) {
												e.printStackTrace();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								} catch (RuntimeException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();	
								}
							}
						}.start();
					} catch (RuntimeException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();	
					}
				}
			});
			// Same toggle, threads and refresh as header 1.
			txtCol4.setOnClickListener(new OnClickListener() {
				int sortOrder=0; 
				public void onClick(View view) {
					try {
						txtCol1.setText(txtCol1.getTag().toString());
						txtCol2.setText(txtCol2.getTag().toString());
						txtCol3.setText(txtCol3.getTag().toString());
						TextView txtCol=(TextView)view;
						if(txtCol.getText().toString().contains(" ")) {
							if(txtCol.getText().toString().contains(" "+"\u25BC")) {
								sortOrder=1;
								txtCol.setText(txtCol.getTag().toString()+" "+"\u25B2");
							} else if(txtCol.getText().toString().contains(" "+"\u25B2")) {
								sortOrder=0;
								txtCol.setText(txtCol.getTag().toString()+" "+"\u25BC");
							}
						} else {
							sortOrder=0;
							txtCol.setText(txtCol.getTag().toString()+" "+"\u25BC");
						}
						new Thread() {
							public void run() {
								try {
									mHandler.post(new Runnable() {
										public void run() {
											try {
										    	lockOrientation();
										    	if((ScannerDialog!=null && !ScannerDialog.isShowing()) || ScannerDialog==null) {
										    		ScannerDialog= ProgressDialog.show(globalContext,"",
										    				"Sorting Stats.\nPlease wait... ", true);
										    	}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
									if(sortOrder==1) {
										// Header 4 sorts by the date, column 3.
										sortByComparator(extentionLog,3,1);
									} else {
										sortByComparator(extentionLog,3,0);
									}
									mHandler.post(new Runnable() {
										public void run() {
											try {
												listView.setAdapter(null);
												listView.setAdapter(new EfficientAdapter(FileManager.globalContext));
												if (ScannerDialog!=null && ScannerDialog.isShowing())
													ScannerDialog.dismiss();
												unLockOrientation();
											} catch (IllegalArgumentException e) {
												e.printStackTrace();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								} catch (RuntimeException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();	
								}
							}
						}.start();
					} catch (RuntimeException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();	
					}
				}
			});
			// A list left from an earlier instance is shown straight away without rescanning.
			if(extentionLog!=null) {
				listView.setAdapter(new EfficientAdapter(FileManager.globalContext));
			} else {
				// First scan: runs on a worker, with the progress dialog and orientation lock
				// posted first.
				new Thread() {
					public void run() {
						try {
							mHandler.post(new Runnable() {
								public void run() {
									try {
								    	lockOrientation();
								    	if((ScannerDialog!=null && !ScannerDialog.isShowing()) || ScannerDialog==null) {
								    		ScannerDialog= ProgressDialog.show(globalContext,"",
								    				"Loading Files.\nPlease wait... ", true);
								    	}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							File root = new File(Environment.getExternalStorageDirectory()+File.separator);
							// A fresh map for this scan; AllBytes keeps adding to its current
							// value, which is null on first launch and after onBackPressed or
							// onDestroy.
							extentionLog=new LinkedHashMap<String, String[]>();
							// Folder mode scans the folder given in "data" without recursion; the
							// other modes scan from the external storage root downward.
							String scanType = FileManager.globalIntent.getStringExtra("scanType");
							if (scanType.equalsIgnoreCase("folder")) {
								String folder = FileManager.globalIntent.getStringExtra("data");
								TreeScan(folder,scanType);
							} else {
								TreeScan(root.getAbsolutePath(),scanType);
							}
							// Orders on slot 4 in reverse and turns sizes and AllBytes into unit
							// strings; its posts rebuild the map before the adapter post below
							// runs.
							sortByComparator(extentionLog,4,1);
							// Attaches the adapter once the rebuild posted by sortByComparator has
							// run.
							mHandler.post(new Runnable() {
								public void run() {
									try {
										ListView listView = (ListView) findViewById(R.id.lstFileList);
										listView.setAdapter(new EfficientAdapter(FileManager.globalContext));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							// Dismisses the dialog and unlocks orientation after the list is
							// filled.
							mHandler.post(new Runnable() {
								public void run() {
									try {
										if (ScannerDialog!=null && ScannerDialog.isShowing())
											ScannerDialog.dismiss();
										unLockOrientation();
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						} catch (RuntimeException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fixes the orientation to the current one, landscape or portrait, so a rotation cannot
	 * recreate the activity while background work and its dialog run.
	 */
	public void lockOrientation() {
		try {
			if (globalContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				((Activity)globalContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				((Activity)globalContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lets the system choose the orientation again after the matching lockOrientation.
	 */
	public void unLockOrientation() {
		try {
			((Activity)globalContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates the menu holding the settings and delete-all items.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_file_manager, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status=true;
		int id = item.getItemId();
		if (id == R.id.menu_settings) {
			Intent settingsIntent = new Intent(globalContext, Settings.class);
			globalContext.startActivity(settingsIntent);
		} else if (id == R.id.menu_deleteAll) {
			// Picks the same starting folder as the scan: the "data" folder in folder mode, the
			// storage root otherwise.
			File root = new File(Environment.getExternalStorageDirectory()+File.separator);
			String scanType = globalIntent.getStringExtra("scanType");
			if (scanType.equalsIgnoreCase("folder")) {
				String folder = globalIntent.getStringExtra("data");
				deleteAllFiles(folder,scanType);
			} else {
				deleteAllFiles(root.getAbsolutePath(),scanType);
			}
		} else {
			status=super.onOptionsItemSelected(item);
		}
		return status;
	}

	/**
	 * Posts a confirmation dialog to the main thread; on "Yes" a progress dialog appears and a
	 * worker walks folder again with listFilesBelow, deletes what matches the scan mode, and posts
	 * a toast with the count.
	 */
	public void deleteAllFiles(final String folder,final String scanType) {
		new Thread() {
    		public void run() {
    			try {
	    			mHandler.post(new Runnable() {
						public void run() {
							try {
								AlertDialog.Builder dialog = new AlertDialog.Builder(globalContext);
								dialog.setIcon(android.R.drawable.ic_dialog_alert);
								dialog.setTitle("Warning!");
								// The message counts the listed entries, 0 if nothing was scanned;
								// the deletion itself walks the disk again rather than using those
								// entries.
								int numFiles=0;
								if(extentionLog!=null) {
									numFiles=extentionLog.size();
								}
								dialog.setMessage("You are about to delete all "+numFiles+
										" files in this list, would you like to continue?");
								dialog.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {
											// Incremented on the worker, then read and reset in
											// the posted toast.
											int filesDeleted=0;
											public void onClick(DialogInterface arg0,
											int arg1) {
												try {
													if((ScannerDialog!=null && !ScannerDialog.isShowing()) || ScannerDialog==null) {
											    		ScannerDialog= ProgressDialog.show(globalContext,"",
											    				"Deleting all Files.\nPlease wait... ", true);
											    	}
												} catch (Exception e) {
													e.printStackTrace();
												}
												new Thread() {
											    	public void run() {
											    		try {
															// getFiles already applies the extension filter in
															// ext mode, so that branch and the folder branch
															// delete every file listed.
															List<File> files=listFilesBelow(folder,scanType);
															// Folder mode deletes only the direct files of
															// folder; the other modes also those in every
															// folder below it.
															if (scanType.equalsIgnoreCase("folder")) {
																for(File file:files) {
																	try {
																		if(file.delete())
																			filesDeleted+=1;
																	} catch (OutOfMemoryError e) {
																		e.printStackTrace();
																	} catch (RuntimeException e) {
																		e.printStackTrace();
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
														    	}
															} else if (scanType.equalsIgnoreCase("ext")) {
																for(File file:files) {
																	try {
																		if(file.delete())
																			filesDeleted+=1;
																	} catch (OutOfMemoryError e) {
																		e.printStackTrace();
																	} catch (RuntimeException e) {
																		e.printStackTrace();
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
														    	}
															} else {
																// MIME mode needs the same type check TreeScan used,
																// because getFiles lists every file in this mode.
																String selectedMimeType = FileManager.globalIntent.getStringExtra("data");
																// Only files whose MIME type, taken from the
																// extension, matches the "data" extra are deleted.
																// Unknown types are null, and match a null "data",
																// which the Mime chart's bar of them hands on.
																for(File f:files) {
																	Uri selectedUri = Uri.fromFile(f);	
																	String filename=f.getName();
																	String path = f.getPath();
																	String extension = AppFunctions.getExtensionFromFilename(selectedUri.toString()).toLowerCase();
																	String mimeType = MimeTypeMap.getSingleton()
																			.getMimeTypeFromExtension(extension);
																	String date=DateUtils.formatDateTime(globalContext, 
																			f.lastModified(), DateUtils.FORMAT_NUMERIC_DATE);
																	float fBytes=f.length();
																	String totalBytes=""+(fBytes/1000/1000);
																	try {
																		if(String.valueOf(mimeType).equalsIgnoreCase(String.valueOf(selectedMimeType))) {
																			if(f.delete())
																				filesDeleted+=1;
																		}
																	} catch (OutOfMemoryError e) {
																		e.printStackTrace();
																	} catch (RuntimeException e) {
																		e.printStackTrace();
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
														    	}
															}
											    		} catch (OutOfMemoryError e) {
															e.printStackTrace();	
														} catch (RuntimeException e) {
															e.printStackTrace();
														} catch (Exception e) {
															e.printStackTrace();	
														}
											    		try {
															// The toast and the dialog dismissal go to the main
															// thread; they are posted even if the walk threw, so
															// the dialog still closes.
															mHandler.post(new Runnable() {
																public void run() {
																	try {
																		// Detaching the adapter empties the visible list.
																		listView.setAdapter(null);
																		Toast.makeText(globalContext,filesDeleted+" file(s) deleted successfully.", Toast.LENGTH_LONG).show();
																		filesDeleted=0;
																		if (ScannerDialog!=null && ScannerDialog.isShowing())
																			ScannerDialog.dismiss();
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																}
															});
											    		} catch (OutOfMemoryError e) {
															e.printStackTrace();	
														} catch (RuntimeException e) {
															e.printStackTrace();
														} catch (Exception e) {
															e.printStackTrace();	
														}
											    	}
											    }.start();
											}
										});
								dialog.setNegativeButton("No",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
											int arg1) {
												dialog.cancel();
												synchronized(waitLock) {
													waitLock.notify();
												}
											}
										});
								dialog.show();	
							} catch (Exception e) {
								e.printStackTrace();	
							}
						}
	    			});
				} catch (OutOfMemoryError e) {
					e.printStackTrace();	
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();	
				}
			}
		}.start();
	}

	/**
	 * The files that getFiles lists in folder and, outside folder mode, in every folder below it.
	 */
	private List<File> listFilesBelow(String folder, String scanType) {
		// Collects files depth first: this folder's files, then those of each subfolder in listing
		// order.
		List<File> found = new ArrayList<File>();
		File[] files = getFiles(folder);
		if (files != null) {
			found.addAll(Arrays.asList(files));
		}
		// Either listing may be null, when storage is not mounted or listing fails, and is then
		// skipped.
		File[] dirs = scanType.equalsIgnoreCase("folder") ? null : getDirectories(folder);
		if (dirs != null) {
			for (File d : dirs) {
				found.addAll(listFilesBelow(d.getPath(), scanType));
			}
		}
		return found;
	}

	private LinkedHashMap sortByComparator(LinkedHashMap unsortMap,final int sortMode,final int order) {
		try {
			// Sorts a copy of the entries; the map itself changes only through the posts below.
			List list = new LinkedList(unsortMap.entrySet());
			// Reads sizes back in the device's number format, which the DecimalFormats below write.
			final NumberFormat sizeFormat=NumberFormat.getInstance();
			Collections.sort(list, new Comparator() {
				public int compare(Object o1, Object o2) {
					int value=0;
					// Mode 4 compares slot 4 as integers; a failed parse leaves that value, and
					// any not yet parsed, at 0, so such entries compare equal and the stable
					// Collections.sort keeps them in their current order.
					if(sortMode==4) {
						int value1=0,value2=0;
						try{
							value1=Integer.parseInt(((String[])((Map.Entry)(o1)).getValue())[sortMode]);
							value2=Integer.parseInt(((String[])((Map.Entry)(o2)).getValue())[sortMode]);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (RuntimeException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						value = ((Integer) value1).compareTo(value2);
					} else if(sortMode==2) {
						// Both sizes start at 0, so a value with none of the three units, or one
						// that fails to parse, sorts as 0.
						float value1=0.0f,value2=0.0f;
						try {
							// Formatted sizes are converted back to megabytes before comparing: KB
							// is divided by 1000 and GB multiplied by 1000. sizeFormat reads the
							// number and ignores the unit after it. "1.5 GB" compares as 1500 and
							// "4.2 KB" as 0.0042.
							if(((String[])((Map.Entry)(o1)).getValue())[sortMode].contains("KB")) {
								value1=sizeFormat.parse(((String[])((Map.Entry)(o1)).getValue())[sortMode]).floatValue()/1000;
							}
							if(((String[])((Map.Entry)(o2)).getValue())[sortMode].contains("KB")) {
								value2=sizeFormat.parse(((String[])((Map.Entry)(o2)).getValue())[sortMode]).floatValue()/1000;
							}
							if(((String[])((Map.Entry)(o1)).getValue())[sortMode].contains("GB")) {
								value1=sizeFormat.parse(((String[])((Map.Entry)(o1)).getValue())[sortMode]).floatValue()*1000;
							}
							if(((String[])((Map.Entry)(o2)).getValue())[sortMode].contains("GB")) {
								value2=sizeFormat.parse(((String[])((Map.Entry)(o2)).getValue())[sortMode]).floatValue()*1000;
							}
							if(((String[])((Map.Entry)(o1)).getValue())[sortMode].contains("MB")) {
								value1=sizeFormat.parse(((String[])((Map.Entry)(o1)).getValue())[sortMode]).floatValue();
							}
							if(((String[])((Map.Entry)(o2)).getValue())[sortMode].contains("MB")) {
								value2=sizeFormat.parse(((String[])((Map.Entry)(o2)).getValue())[sortMode]).floatValue();
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (RuntimeException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Float.compareTo orders by numeric value, so 0.0042 sorts before 1500.
						value = ((Float) value1).compareTo(value2);
					} else {
						// The other modes compare the slot's text lexicographically with
						// String.compareTo.
						value = ((String[])((Map.Entry)(o1)).getValue())[sortMode].compareTo(((String[])((Map.Entry)(o2)).
		                        getValue())[sortMode]);
					}
					return value;
				}
			});
			// The clear and the puts below are posted to the main-thread handler instead of
			// running here, so the map only changes on the UI thread, and the list is detached
			// with the clear, so it reads nothing until its refresh. The handler runs them in
			// posting order: first the clear, then one put per entry in sorted order. That rebuilds
			// the LinkedHashMap in the new order. Callers post their adapter refresh after this
			// method returns, so the refresh runs after every put.
			mHandler.post(new Runnable() {
				public void run() {
					try {
						listView.setAdapter(null);
						extentionLog.clear();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// The reversal happens after the sort and before the puts, so order 1 rebuilds the map
			// in descending order.
			if(order==1) {
				Collections.reverse(list);
			}
			for (Iterator it = list.iterator(); it.hasNext();) {
				final Map.Entry entry = (Map.Entry) it.next();
				// The stats array is changed in place, so the entry each put re-inserts carries
				// the formatted size.
				final String[] fileStats=((String[])entry.getValue());
				try {
					// Raw sizes are megabytes as float text. Over 1000 shows as GB, over 1 as MB
					// with up to two decimals, under 1 as KB: "1500.0" becomes "1.5 GB", "2.5"
					// becomes "2.5 MB", "0.34" becomes "340 KB". On a later sort the text already
					// ends in a unit, parseFloat throws, the catch prints it and the formatted
					// value is kept.
					String totalBytes=fileStats[2];
					if(Float.parseFloat(totalBytes)>1000) {
						DecimalFormat df = new DecimalFormat("#0.##");
						totalBytes=df.format(Float.parseFloat(totalBytes)/1000);
						fileStats[2]=""+totalBytes+" "+"GB";
					} else if(Float.parseFloat(totalBytes)>100) {
						DecimalFormat df = new DecimalFormat("#0.##");
						totalBytes=df.format(Float.parseFloat(totalBytes));
						fileStats[2]=""+totalBytes+" "+"MB";
					} else if(Float.parseFloat(totalBytes)>10) {
						DecimalFormat df = new DecimalFormat("#0.##");
						totalBytes=df.format(Float.parseFloat(totalBytes));
						fileStats[2]=""+totalBytes+" "+"MB";
					} else if(Float.parseFloat(totalBytes)>1) {
						DecimalFormat df = new DecimalFormat("#0.##");
						totalBytes=df.format(Float.parseFloat(totalBytes));
						fileStats[2]=""+totalBytes+" "+"MB";
					} else if(Float.parseFloat(totalBytes)<1) {
						// KB keeps up to three decimals. Tiny sizes can be in exponent form, such
						// as "5.0E-4" for 500 bytes, which parseFloat still reads; it shows as
						// "0.5 KB".
						DecimalFormat df = new DecimalFormat("#0.###");
						totalBytes=df.format(Float.parseFloat(totalBytes)*1000);
						fileStats[2]=""+totalBytes+" "+"KB";
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// One put per entry, queued after the clear posted above, so the main thread
				// refills the map in this loop's order.
				mHandler.post(new Runnable() {
					public void run() {
						try {
							FileManager.extentionLog.put((String) entry.getKey(),fileStats);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}});
			}
			// The total gets the same tiers, with at most two decimals for KB; on a second call
			// the text already has a unit, and the parse exception ends the method through the
			// outer catch.
			if(Float.parseFloat(AllBytes)>1000) {
				DecimalFormat df = new DecimalFormat("#0.##");
				FileManager.AllBytes=df.format(Float.parseFloat(FileManager.AllBytes)/1000)+" "+"GB";
			} else if(Float.parseFloat(AllBytes)>100) {
				DecimalFormat df = new DecimalFormat("#0.##");
				FileManager.AllBytes=df.format(Float.parseFloat(FileManager.AllBytes))+" "+"MB";
			} else if(Float.parseFloat(AllBytes)>10) {
				DecimalFormat df = new DecimalFormat("#0.##");
				FileManager.AllBytes=df.format(Float.parseFloat(FileManager.AllBytes))+" "+"MB";
			} else if(Float.parseFloat(AllBytes)>1) {
				DecimalFormat df = new DecimalFormat("#0.##");
				FileManager.AllBytes=df.format(Float.parseFloat(FileManager.AllBytes)/1)+" "+"MB";
			} else if(Float.parseFloat(AllBytes)<1) {
				DecimalFormat df = new DecimalFormat("#0.##");
				FileManager.AllBytes=df.format(Float.parseFloat(FileManager.AllBytes)*1000)+" "+"KB";
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the static map, whose rebuild has only been queued at this point, not yet run.
		return extentionLog;
	}

	/**
	 * Fills extentionLog with one entry per file under sDir and adds each file's size to AllBytes.
	 * Folder mode lists only sDir itself; the ext and MIME modes also recurse into every
	 * subdirectory. Entries are keyed by path, so files of the same name in different folders
	 * each keep their own entry.
	 */
	final void TreeScan(final String sDir,final String scanType) {
		try {
			// Lists this folder's files; in ext mode getFiles has already filtered them by
			// extension.
			File[] files=getFiles(sDir);
			if (scanType.equalsIgnoreCase("folder")) {
				for(File f : files) {
			        String filename=f.getName();
					String path = f.getPath();
					String date=DateUtils.formatDateTime(globalContext, f.lastModified(), 
							DateUtils.FORMAT_NUMERIC_DATE);
					float fBytes=f.length();
					// Dividing bytes by 1000 twice gives megabytes: 2,500,000 bytes becomes "2.5".
					String totalBytes=""+(fBytes/1000/1000);
					// The first file seeds the total and later files add to it; the sum stays in
					// megabytes.
					if(AllBytes!=null) {
						AllBytes=""+(Float.parseFloat(AllBytes)+
								Float.parseFloat(totalBytes));
					} else if(!totalBytes.contains(" "))
						AllBytes=""+(Float.parseFloat(totalBytes));
					try {
						// Slots: 0 empty, 1 name, 2 size text, 3 numeric date, 4 tick flag (empty
						// until a checkbox writes "true" or "false"), 5 path. A later put for the
						// same path replaces the earlier entry.
						final String[] extStats={"",filename,totalBytes,date,"",path}; 
						extentionLog.put(path,extStats);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (RuntimeException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
			    }
			} else if (scanType.equalsIgnoreCase("ext")) {
				for(File f : files) {
			        String filename=f.getName();
					String path = f.getPath();
					String date=DateUtils.formatDateTime(globalContext, f.lastModified(), 
							DateUtils.FORMAT_NUMERIC_DATE);
					float fBytes=f.length();
					String totalBytes=""+(fBytes/1000/1000);
					if(AllBytes!=null) {
						AllBytes=""+(Float.parseFloat(AllBytes)+
								Float.parseFloat(totalBytes));
					} else if(!totalBytes.contains(" "))
						AllBytes=""+(Float.parseFloat(totalBytes));
					try {
						final String[] extStats={"",filename,totalBytes,date,"",path}; 
						extentionLog.put(path,extStats);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (RuntimeException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
			    }
			} else {
				// In MIME mode getFiles lists every file, so the match against the "data" extra
				// happens here.
				String selectedMimeType = globalIntent.getStringExtra("data");
				for(File f : files) {
			        Uri selectedUri = Uri.fromFile(f);	
			        String filename=f.getName();
					String path = f.getPath();
					String extension = AppFunctions.getExtensionFromFilename(selectedUri.toString()).toLowerCase();
					String mimeType = MimeTypeMap.getSingleton()
							.getMimeTypeFromExtension(extension);
					String date=DateUtils.formatDateTime(globalContext, f.lastModified(), 
							DateUtils.FORMAT_NUMERIC_DATE);
					float fBytes=f.length();
					String totalBytes=""+(fBytes/1000/1000);
					if(AllBytes!=null) {
						AllBytes=""+(Float.parseFloat(AllBytes)+
								Float.parseFloat(totalBytes));
					} else if(!totalBytes.contains(" "))
						AllBytes=""+(Float.parseFloat(totalBytes));
					try {
						// getMimeTypeFromExtension returns null for an unknown extension, which
						// matches the null "data" that the Mime chart's bar of unknown types hands on.
						if(String.valueOf(mimeType).equalsIgnoreCase(String.valueOf(selectedMimeType))) {
							final String[] extStats={"",filename,totalBytes,date,"",path}; 
							extentionLog.put(path,extStats);
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (RuntimeException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
			    }
			}
			// Each subfolder is scanned in turn; an error in one is printed and the others still
			// run.
			if(!scanType.equalsIgnoreCase("folder")) {
				File[] dirs=getDirectories(sDir);
				for(File d : dirs) {
					try {
						TreeScan(d.getPath(),scanType);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (RuntimeException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
			    }
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
		} catch (Exception e) {
		}
	}

	public void formatFileSizes() {

	}

	/**
	 * Builds rows straight from extentionLog by position: the row count is the map's size and row
	 * n shows the n-th entry's name, size and date.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return extentionLog.size();
		}

		/**
		 * The item is just its position; rows read their data from the map, not from getItem.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Reuses convertView when given; the checkbox tag always holds the row's current position,
		 * so its listener updates the right entry.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			try {
				// The change listener is attached only once, when the row view is first inflated;
				// later reuses only update the tag.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.list_items_filelist, null);
					holder = new ViewHolder();
					holder.checkCol1=(CheckBox) convertView.findViewById(R.id.checkCol1);
					holder.checkCol1.setTag(position);
					holder.checkCol1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							try {
								if(isChecked) {
									// Skips positions already present, keeping checkedIndices free
									// of duplicates.
									if(!checkedIndices.contains(((Integer)(buttonView.getTag())))) {
										checkedIndices.add((Integer)buttonView.getTag());
										((String[])((Map.Entry)extentionLog.entrySet().toArray()[(Integer)
												buttonView.getTag()]).getValue())[4]="true";
									}
								} else { 
									// getTag() returns Object, so this is remove(Object) and drops
									// the position value.
									checkedIndices.remove(buttonView.getTag());
									((String[])((Map.Entry)extentionLog.entrySet().toArray()[(Integer)
											buttonView.getTag()]).getValue())[4]="false";
								} 
							} catch (OutOfMemoryError e) {
								e.printStackTrace();	
							} catch (RuntimeException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();	
							}
						}
					});
					holder.txtCol2=(TextView)convertView.findViewById(R.id.txtCol2);
					holder.txtCol3=(TextView)convertView.findViewById(R.id.txtCol3);
					holder.txtCol4=(TextView)convertView.findViewById(R.id.txtCol4);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
					holder.checkCol1.setTag(position);
				}
				// Restores the box from slot 4; because the tag already holds this position, any
				// change event this triggers writes to this row's entry.
				if(Boolean.parseBoolean(((String[])((Map.Entry)extentionLog.entrySet().toArray()[position]).getValue())[4])) {
					if(!holder.checkCol1.isChecked())
						holder.checkCol1.setChecked(true);
				} else {
					if(holder.checkCol1.isChecked())
						holder.checkCol1.setChecked(false);					
				}
				// Slots 1 to 3 fill the three text cells.
				holder.txtCol2.setText(((String[])((Map.Entry)extentionLog.entrySet().toArray()[position]).getValue())[1]);
				holder.txtCol3.setText(((String[])((Map.Entry)extentionLog.entrySet().toArray()[position]).getValue())[2]);
				holder.txtCol4.setText(((String[])((Map.Entry)extentionLog.entrySet().toArray()[position]).getValue())[3]);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			CheckBox checkCol1;
			TextView txtCol2;
			TextView txtCol3;
			TextView txtCol4;
		}
	}

	public File[] getDirectories(String currentDir) {
		File[] fileList = null;
		try {
			// Returns null, listing nothing, when external storage is not mounted or listing
			// fails.
			if (Environment.getExternalStorageState().contentEquals(
					Environment.MEDIA_MOUNTED)) {
				File dir = new File(currentDir);
				// The filter tests the listed directory itself, so every entry passes
				FilenameFilter fileFilter = new FilenameFilter() {
					public boolean accept(File file, String name) {
						return file.isDirectory();
					}
				};
				fileList = dir.listFiles(fileFilter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileList;
	}

	/**
	 * Lists the files directly in currentDir, without its folders, for the scan type in the
	 * launching intent. Returns null when external storage is not mounted or on any error.
	 */
	public File[] getFiles(String currentDir) {
		File[] fileList = null;
		try {
			File dir;
			String sdcardState = Environment.getExternalStorageState();
			// The mode is read from the launching intent on each call rather than passed in.
			final String scanType = globalIntent.getStringExtra("scanType");
			FilenameFilter filesOnly = new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					return new File(dir, filename).isFile();
				}
			};
			if (sdcardState.contentEquals(Environment.MEDIA_MOUNTED)) {
				if (scanType.equalsIgnoreCase("folder")) {
					dir = new File(currentDir);
					fileList = dir.listFiles(filesOnly);
				} else if (scanType.equalsIgnoreCase("ext")) {
					final String fileExtension = globalIntent.getStringExtra("data");
					dir = new File(currentDir);
					FilenameFilter fileFilter = new FilenameFilter() {
						public boolean accept(File dir, String filename) {
							// The file name is lowercased before endsWith, while the "data" extra
							// is used as given.
							return (filename.toLowerCase().endsWith(fileExtension)) && new File(dir, filename).isFile();
						}
					};
					fileList = dir.listFiles(fileFilter);
				} else {
					// MIME mode lists every file; TreeScan and deleteAllFiles do the type check.
					dir = new File(currentDir);
					fileList = dir.listFiles(filesOnly);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileList;
	}
}
