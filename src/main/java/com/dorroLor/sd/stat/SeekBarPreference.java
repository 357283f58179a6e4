/*
 * Defines only the constructor used when inflating from XML, so this preference can be declared in
 * a preference layout and behaves as a plain DialogPreference.
 */
package com.dorroLor.sd.stat;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A settings row that opens a dialog when clicked; Settings handles each click and dismisses the
 * dialog through getDialog().
 */
public class SeekBarPreference extends DialogPreference {

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
