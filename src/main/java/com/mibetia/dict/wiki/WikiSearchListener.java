package com.mibetia.dict.wiki;

import java.util.List;

/**
 * Listener for Wikipedia search.
 */
public interface WikiSearchListener {

	/**
	 * Called when search completes delivering the entries found, which may be none, one or many.
	 * @param entries The search results found.
	 */
	public void onResults(List entries);
	
	/**
	 * Called when the search has failed for technical reasons.
	 * 
	 * @param error The cause of the error.
	 */
	public void onError(Exception error);
}
