/*
 * Hosts a tip dialog for a caller, using a translucent window so only the dialog shows. onCreate
 * stores the default shared preferences in AppFunctions.sharedMediaPrefs, sets up the window, and
 * passes the "Tips" and "Key" extras to showTips. showTips reads a boolean under the key: if it is
 * true, no dialog appears and the host finishes at once. Otherwise it shows the text with a
 * checkbox, and OK records true under the key when the box is ticked. The static TipsScreen links
 * the two paths: showTips finishes whatever live Tips_Help instance it holds, and onDestroy clears
 * it.
 */
package com.dorroLor.sd.stat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Hosts a single tip dialog. It reads the "Tips" and "Key" extras and finishes itself once OK is
 * pressed, the dialog is cancelled, or once the tip has been switched off.
 */
public class Tips_Help extends Activity{


	Cursor globalCursor;
	/**
	 * Set to this instance in onCreate and cleared in onDestroy.
	 */
	static Context globalContext = null;
	public static Window window;
	/**
	 * The live host activity that showTips finishes; null once it is destroyed, so showTips then
	 * finishes nothing.
	 */
	public static Activity TipsScreen = null;
	public static WebView webAbout;
	public static LinearLayout linAboutBoom;
	public static TextView txtEmpty;
	@Override
	public void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		globalContext = this;
		TipsScreen = this;

		Intent TipsIntent = getIntent();	

		try{

			// Sets the shared AppFunctions.sharedMediaPrefs, which other screens read, and passes
			// it to showTips below.
			AppFunctions.sharedMediaPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Window features must be requested before any content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);

			LayoutInflater inflate = (LayoutInflater) globalContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			window = Tips_Help.this.getWindow();			
			// A ColorDrawable built with no color draws nothing, so the window behind the dialog
			// is see-through.
			ColorDrawable backgroundColor = new ColorDrawable();
			WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.TRANSLUCENT);	
			window.setBackgroundDrawable(backgroundColor);
		// sets the variable which will be used to bind the popup window to the calling application
			KeyboardView dummyKeyboard = new KeyboardView(globalContext, null);		
			windowParams.token = dummyKeyboard.getWindowToken();
			windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

			// Applies the wrap-content size and flags built above, with the type replaced by
			// TYPE_SYSTEM_ALERT.
			window.setAttributes(windowParams);

			if(TipsIntent != null){
				showTips(TipsIntent.getStringExtra("Tips"), TipsIntent.getStringExtra("Key"), globalContext, AppFunctions.sharedMediaPrefs);
			}
		}catch(Exception e){
			
			e.printStackTrace();
			
		}

	}

	/**
	 * Shows the tip unless tipsPrefs already holds true under tipsKey; in either case the host
	 * activity in TipsScreen, if any, is finished when the tip ends or is skipped.
	 */
	public static void showTips(String Tips, final String tipsKey, Context tempContext, final SharedPreferences tipsPrefs){
		try{

			// A key never written reads as false, so a new tip is always shown the first time.
			if(tipsPrefs.getBoolean(tipsKey, false) == false){
				AlertDialog.Builder genericDialog;
				genericDialog = new AlertDialog.Builder(tempContext);
				genericDialog.setTitle("Tips");
				LinearLayout linLayout = new LinearLayout(tempContext);
				TextView txtTip = new TextView(tempContext);

				final CheckBox chktxtDisableTip= new CheckBox(tempContext);
				LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				// Font is 12 by default and 14 when the screen's short side (height in landscape,
				// width in portrait) is at least 800 px; for example, 480x800 in portrait gives 12
				// and 800x1280 gives 14.
				int fontSize = 12;
				if(AppFunctions.metrics == null){
					// One shared DisplayMetrics object is created once and refilled on each call.
					AppFunctions.metrics = new DisplayMetrics();
				}
				Display display = ((WindowManager) tempContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				display.getMetrics(AppFunctions.metrics);
				if(tempContext.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
					if(AppFunctions.metrics.heightPixels >= 800){
						fontSize = 14;
					}	
				}else{
					if(AppFunctions.metrics.widthPixels >= 800){
						fontSize = 14;
					}
				}

				parms.setMargins(10,0,10,0);

				txtTip.setTextSize(fontSize);
				txtTip.setLayoutParams(parms);
				txtTip.setTextColor(Color.WHITE);

				LinearLayout.LayoutParams checkBoxParms = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				checkBoxParms.setMargins(10,0,10,0);

				chktxtDisableTip.setTextSize(fontSize);		
				chktxtDisableTip.setTextColor(Color.WHITE);

				chktxtDisableTip.setLayoutParams(checkBoxParms);
				linLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				linLayout.setOrientation(LinearLayout.VERTICAL);
				txtTip.setText(Tips);
				chktxtDisableTip.setText("Do not show this in the future");

				linLayout.addView(txtTip);
				linLayout.addView(chktxtDisableTip);

				genericDialog.setView(linLayout);
				genericDialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						// Only a ticked box stores true; leaving it unticked changes nothing, so
						// the tip appears again next time.
						if(chktxtDisableTip.isChecked()){
							tipsPrefs.edit().putBoolean(tipsKey, true).commit();
						}
						try{
							
							if(TipsScreen != null){
								TipsScreen.finish();
							}

						}catch(Exception e){
							e.printStackTrace();
						}

						dialog.dismiss();

					}});
				// Back or a touch outside cancels the dialog; the host screen goes with it.
				genericDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

					@Override
					public void onCancel(DialogInterface dialog) {
						if(TipsScreen != null){
							TipsScreen.finish();
						}
					}});

				genericDialog.show();	
			}else{
				try{
					
					if(TipsScreen != null){
						TipsScreen.finish();
					}

				}catch(Exception e){
					e.printStackTrace();
				}

			}

		}catch(Exception e){
			e.printStackTrace();

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the statics stops showTips from finishing a destroyed activity and drops the
		// references to it.
		TipsScreen = null;
		globalContext = null;
		window = null;
	}

}
