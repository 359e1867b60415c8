/*
 * Defines one interface for writing and reading plain clipboard text, so callers can swap in
 * platform-specific implementations.
 */
package com.mibetia.dict.detail;

import android.content.Context;

public interface ClipboardAccess {
	public abstract void setClipboardText(Context c, String text);
	public abstract String getClipboardText(Context c);
}
