package com.mibetia.dict.wiki;

/**
 * Sources a search result can come from.
 */
public enum SearchSource {
	/**
	 * The only constant, so values() has length one.
	 */
	Wikipedia;
}
