/*
 * Each broadcast starts a worker thread that first sends pending data through AppFunctions. After
 * that, if the charts screen has set its context, the thread asks the user for a rating. The
 * dialog is built and shown on the charts screen's UI thread by posting to Charts.mHandler. The
 * static ratingDialog is shared across broadcasts, so at most one unanswered dialog is built at a
 * time.
 */
package com.dorroLor.sd.stat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Periodic receiver that sends pending data and asks the user for a rating
 * while the charts screen is open.
 */
public class GlobalReceiver extends BroadcastReceiver {

	public static boolean timerShouldBeCancelled = false;
	/**
	 * Non-null means a dialog has been built and not yet answered, so later broadcasts skip
	 * building another; every button and cancel path resets it to null.
	 */
	public static AlertDialog.Builder ratingDialog = null;
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		try {
			// The sending work runs here rather than on the thread that called onReceive.
			new Thread() {
				public void run() {
					try {
						// Sending happens only once Home has set its context and safeBuffer
						// returns anything other than 1.
						if (Home.globalContext != null)
							if (AppFunctions.safeBuffer() != 1)
								AppFunctions.sendIt(context);
					} catch (Exception ex) {
						if (AppFunctions.isLoggable)
							ex.printStackTrace();
					}

					try {
						if (Charts.globalContext != null) {
							// Dialogs must be created on the UI thread, so the work is posted to
							// the charts handler.
							Charts.mHandler.post(new Runnable() {
								public void run() {
									try {
										// For example, with the pref unset and no pending dialog,
										// a dialog is shown; if either is otherwise, nothing
										// happens this time.
										if(!AppFunctions.sharedMediaPrefs.getBoolean("app_rated_1", false)
												&& ratingDialog==null){
											ratingDialog = new AlertDialog.Builder(Charts.globalContext);
											ratingDialog.setIcon(android.R.drawable.ic_dialog_info);						        
											ratingDialog.setTitle("Support Us!");
											ratingDialog.setMessage("We hope your experience with Storage Stats has been or will be a great one.\n\nIf you would like to show your support by providing some helpful feedback for other users and also a rating, then please select the appropiate choice below.");
										    ratingDialog.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
										        public void onClick(DialogInterface dialog, int whichButton) {
										        	new Thread(){
										        		public void run(){
										        			try{
										        				ratingDialog = null;
										                	 	// If startActivity throws, the commit below is
										                	 	// skipped and the pref stays false, so the user is
										                	 	// asked again later.
										                	 	Charts.globalContext.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.dorroLor.sd.stat")));	
										                	 	AppFunctions.sharedMediaPrefs.edit().putBoolean("app_rated_1",true).commit();	
										        			}catch(OutOfMemoryError oem){
										    					oem.printStackTrace();
										    				}catch(RuntimeException rte){
										    					rte.printStackTrace();
										    				}catch(Exception ex){
										    					ex.printStackTrace();
										    				}
										        		}
										        	}.start();
										            
										        }
										    });
										    ratingDialog.setNegativeButton("Rate Later",new DialogInterface.OnClickListener() {
										        public void onClick(DialogInterface dialog, int whichButton) {										        	
										        	// Clearing the guard lets the next broadcast ask
										        	// again while the charts screen is open.
										        	ratingDialog = null;
										        	dialog.cancel();
										        }
										    });
										    // Back or a touch outside closes it as Rate Later does.
										    ratingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
										        public void onCancel(DialogInterface dialog) {
										        	ratingDialog = null;
										        }
										    });
										    ratingDialog.show();
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							});

						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			}.start();
		} catch (Exception ex) {
			if (AppFunctions.isLoggable)
				ex.printStackTrace();
		}

	}

}
