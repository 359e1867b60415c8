/*
 * Lookup modes; findMatches searches Simple and Suggestion over the term-to-searchMax range.
 */
package com.mibetia.dict.index;

public enum SearchMode {
	Simple, Phrase, WordTap, Suggestion
}
