package com.mibetia.dict.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Screen-size checks, dp conversion, and keyboard hiding and restoring.
 */
public final class ScreenUtils {	
	// Whether the soft keyboard seemed open when it was last hidden
	private static boolean keyboardOpen;

	/**
	 * Returns true if the screen layout size is large or bigger
	 */
	public static final boolean isLargeScreen() {
		// The field is read by reflection. Any reflection failure yields -1, which counts as not
		// large.
		int screenSize;
		try {
			Configuration con = Resources.getSystem().getConfiguration();
			// The low four bits of screenLayout hold the size class. For example, 0x13 gives 3,
			// which is large.
			screenSize = (Integer) (Configuration.class.getField("screenLayout"))
					.get(con) & Configuration.SCREENLAYOUT_SIZE_MASK;
		} catch (NoSuchFieldException e) {
			screenSize = -1;
		} catch (IllegalArgumentException e) {
			screenSize = -1;
		} catch (IllegalAccessException e) {
			screenSize = -1;
		}

		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Converts density independent pixels to pixels
	 * @return pixels
	 */
	public static int dpToPixels(int dip, Context context) {
		// The result is truncated to int. For example, 160 dp at density 2.0 gives 320 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}	
	
	/**
	 * Records whether the keyboard looked open, then hides it. Nothing happens when editText is
	 * null.
	 */
	public static void hideKeyboard(Activity activity, View rootView,EditText editText){
		
		if (editText != null) {
			// If the display is taller than the root view by more than 160 dp, the keyboard counts
			// as open. For example, at density 2.0, a display 1920 px tall with a root 1100 px
			// tall differs by 820 px, which is more than 320 px.
			int heightDiff = activity.getWindowManager().getDefaultDisplay().getHeight() - rootView.getHeight();
	    	keyboardOpen = heightDiff > ScreenUtils.dpToPixels(160,activity);
			
						
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);		
		}
	}
	
	public static void showKeyboard(Activity activity, EditText editText){
		// Reopens the keyboard only if hideKeyboard last saw it open.
		if (keyboardOpen && editText != null) {			
			// Selects all the text, so typing replaces the previous query.
			editText.setSelection(0, editText.getText().length());
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);			
		}
	}
}
