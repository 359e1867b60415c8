/*
 * Holds one queued lookup: term, section, mode, reply handler, and whether only a count is wanted.
 */
package com.mibetia.dict.index;

import android.os.Handler;

final class LookupRequest {
	
	private final LookupThread owner;
	public LookupRequest(LookupThread owner) {
		this.owner = owner;
	}
	
	String word;
	int lang;
	boolean countOnly;
	Handler handler;
	SearchMode mode;
}
