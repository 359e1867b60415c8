/*
 * Holds the one pending position search: lowercased word, section and reply handler.
 */
package com.mibetia.dict.index;

import android.os.Handler;

final class SearchRequest {
	int lang;
	Handler handler;
	String word;
	
	private final SearchThread owner;

	SearchRequest(SearchThread owner) {
		this.owner = owner;
	}
	
}
