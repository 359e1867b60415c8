package com.mibetia.dict.wiki;

/**
 * A data transport for a Wikipedia search result.
 */
public final class SearchResult {

	/**
	 * Title, extract and url stay null until set. WikiSearchTask sets url and extract only for
	 * results that match a fetched page, so either can still be null.
	 */
	private String title;
	private String extract;
	private String url;
	/**
	 * An index (0 or 1) into the language codes; it is 0 until setLanguage is called.
	 */
	private int language;
	
	
	/**
	 * Gets the title of result.
	 * 
	 * @return The title.
	 */
	public final String getTitle() {
		return title;
	}
	
	/**
	 * Sets the title of the result.
	 * @param title The title of the search result.
	 */
	public final void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Gets the extract (short description) of the search result.
	 * @return The extract.
	 */
	public final String getExtract() {
		return this.extract;
	}
	
	/**
	 * Sets the extract (short description) of the search result.
	 * @param extract : The extract.
	 */
	public final void setExtract(String extract) {
		this.extract = extract;
	}
	
	/**
	 * The full URL of the result exerpt.
	 */
	public final String getUrl() {
		return this.url;
	}
	
	/**
	 * @param url : The full URL of the result exerpt.
	 */
	public final void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * The language of the content of the result.
	 * The value is an index to one of two languages defined on string
	 * resources called lang0 and lang1.
	 * 
	 * @return A language index (0 or 1).
	 */
	public final int getLanguage() {
		return this.language;
	}
	
	/**
	 * The language of the content of the result.
	 * The value is an index to one of two languages defined on string
	 * resources called lang0 and lang1.
	 * 
	 * @param language A language index (0 or 1).
	 */
	public final void setLanguage(int language) {
		this.language = language;
	}
}
