package com.mibetia.dict.detail;

/**
 * Provides an enumeration of possible interaction modes
 * within the word detail view.
 */
public enum InteractionMode
{
	/** Opens a link on tap, copies word/phrase on long press */
	WordTap,
	/** Allows you to play a word on tap */
	Speech;
}
