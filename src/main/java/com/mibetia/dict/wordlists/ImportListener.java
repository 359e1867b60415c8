package com.mibetia.dict.wordlists;

/**
 * Implementers of this interface will be notified when export from a word
 * list database is ready.
 */
public interface ImportListener {
	
	/**
	 * This method is called once when the export fetch is finished.
	 * 
	 * Note: Handlers are responsible for checking the export contents and
	 * handle possible errors.
	 */
	public void onFinished();
}
