/*
 * Implements clipboard access through the deprecated android.text.ClipboardManager, which handles
 * only plain text.
 */
package com.mibetia.dict.detail;

import android.content.Context;

public final class LegacyClipboard implements ClipboardAccess
{
	@SuppressWarnings("deprecation")
	@Override
	public final void setClipboardText(Context c, String text)
	{
		final android.text.ClipboardManager clipboard = (android.text.ClipboardManager)c.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public final String getClipboardText(Context c) {
		String result=null;
		final android.text.ClipboardManager clipboard = (android.text.ClipboardManager)c.getSystemService(Context.CLIPBOARD_SERVICE);
		final CharSequence cs=clipboard.getText();
		// The null check makes an empty clipboard return null instead of throwing on toString.
		if (cs != null)
		{
			result=cs.toString();
		}
		return result;
	}
}
