/*
 * Implements clipboard access through content.ClipboardManager and ClipData. Writing stores the
 * text as a plain-text clip labelled "Word". Reading returns text only when the primary clip is
 * described as plain text and its first item has neither a URI nor an intent; in every other case
 * it returns null.
 */
package com.mibetia.dict.detail;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

@SuppressLint("newapi")
public final class SystemClipboard implements ClipboardAccess
{
	@Override
	@SuppressWarnings("deprecation")
	@SuppressLint("newapi")
	public final void setClipboardText(Context c, String text)
	{
		ClipboardManager clipboard = (ClipboardManager)c.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Word", text);
		clipboard.setPrimaryClip(clip);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public final String getClipboardText(Context c)
	{
		String result=null;
		final ClipboardManager clipboard = (ClipboardManager)c.getSystemService(Context.CLIPBOARD_SERVICE);
		final ClipDescription cd = clipboard.getPrimaryClipDescription();
		if ( cd != null && cd.hasMimeType( ClipDescription.MIMETYPE_TEXT_PLAIN ) ) {
			final ClipData.Item item = clipboard.getPrimaryClip().getItemAt( 0 );
			
			// Skipping URI and intent items keeps coerceToText from opening content or turning an
			// intent into its URI string.
			if (item.getUri() == null && item.getIntent() == null)
			{
				final CharSequence cs=item.coerceToText(c);
				
				if (cs != null)
				{
					result=cs.toString();
				}
			}
		}
		return result;
	}
}
