package com.mibetia.dict.detail;

import android.os.Build;

/**
 * Clipboard work on SDK levels less than 11 require re-routing
 * to legacy clipboard access code.
 */
public final class HelperFactory
{
	/**
	 * Gets a clipboard accessor for the current SDK version.
	 */
	public static ClipboardAccess getHelper()
	{
		// The helper is created once and cached. SDK 11 and later use the system clipboard;
		// earlier levels use the legacy one.
		if(helper == null)
		{
			if(Build.VERSION.SDK_INT >= 11)
				helper = new SystemClipboard();
			else
				helper = new LegacyClipboard();
		}
		return helper;
	}
	
	/** The clipboard accessor for this SDK version */
	private static ClipboardAccess helper;
}
