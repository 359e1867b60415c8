package com.mibetia.dict.detail;

/**
 * Listener for events related to when a word is clicked
 * or otherwise selected.
 */
public interface WordTapListener
{
	/**
	 * Handles when a word is tapped on the DetailView.
	 * @param word  the word that was tapped
	 * @param rank  the rank associated to the word that was tapped
	 */
	void onWordTapped(String word, int rank);
}
