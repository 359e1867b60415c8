/*
 * Runs a two-step Wikipedia search on a background thread and reports to a WikiSearchListener on
 * the UI thread. search registers the listener and task in two static maps under the
 * pendingByListener monitor, then starts the task. runSearch asks the opensearch API for matching
 * titles, then asks the query API for the first section of each page's source, and turns each
 * title into a SearchResult with a mobile-page URL and a plain-text extract. onPostExecute removes
 * the registration and passes either the caught exception or the result list to the listener.
 */
package com.mibetia.dict.wiki;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.mibetia.dict.StaticContextApplication;
import com.mibetia.dict.engslo.free.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class WikiSearchTask extends AsyncTask {
	
	private static final String TAG = WikiSearchTask.class.getName();
	
	/**
	 * Both maps are guarded by the pendingByListener monitor; one maps a listener to its most
	 * recently started task, the other maps each task back to its listener.
	 */
	private static Map pendingByListener = new HashMap();
	private static Map listenerByTask = new HashMap();

	/**
	 * Filled by the static initializer with two entries, so languageIndex must be 0 or 1; any
	 * other value throws ArrayIndexOutOfBoundsException in search.
	 */
	private static String[] languageCodes;
	
	private HttpClient httpClient;
	private Exception error;
	private ArrayList results;
	private String query;
	private String languageCode;
	private int languageIndex;
	
	public static void search(WikiSearchListener listener, String query, int languageIndex) {
		synchronized(pendingByListener) {
			WikiSearchTask task = new WikiSearchTask(query, languageCodes[languageIndex], languageIndex);
			
			pendingByListener.put(listener, task);
			listenerByTask.put(task, listener);
			
			// execute runs doInBackground off the UI thread and later onPostExecute back on it.
			task.execute(new String[0]);
		}
	}
	
	private WikiSearchTask(String queryText, String languageCode, int languageIndex) {
		this.languageCode = languageCode;
		this.languageIndex = languageIndex;
		this.query = queryText;
		
		// Each task gets its own HTTP client, used for both requests of one search.
		this.httpClient = new DefaultHttpClient();
	}

	@Override
	protected Object doInBackground(Object[] arg) {
		return this.runSearch();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		synchronized(pendingByListener) {
			// Delivers only while this task is still registered, and removes both mappings before
			// the callback runs.
			if (listenerByTask.containsKey(this)) {
				WikiSearchListener listener = (WikiSearchListener)listenerByTask.remove(this);
				pendingByListener.remove(listener);
				
				// error is set only by the catch in runSearch, so a null error means both requests
				// and all parsing completed.
				if (this.error != null) {
					listener.onError(this.error);
				} else {
					listener.onResults(this.results);
				}
			}
		}
	}

	private Boolean runSearch() {
		boolean succeeded = false;
		
		try {
			// Step one: opensearch answers with a JSON array whose element 1 is the list of
			// matching titles; the query is URI-encoded so spaces and symbols survive in the URL.
			String urlString = String.format(
					"http://%s.wikipedia.org/w/api.php?action=opensearch&search=%s&format=json",
					this.languageCode,
					Uri.encode(query));
			
			// fetchUrl returns an empty string on failure, which the JSONArray constructor
			// rejects, so the failure still ends in the catch below and is reported through error.
			String responseJSON = this.fetchUrl(urlString);
			
			JSONArray jsonArray = new JSONArray(responseJSON);
			
			JSONArray titleArray = jsonArray.getJSONArray(1);
			
			String titles = collectTitles(titleArray);
			
			// The pipe-joined titles are encoded as one value, so each separator travels as %7C.
			titles = Uri.encode(titles);
			
			// Step two asks for the wikitext of section 0 of every collected title in a single
			// request; the pages come back as an object keyed by page id.
			urlString = String.format(
					"http://%s.wikipedia.org/w/api.php?action=query&titles=%s&prop=revisions&rvprop=content&rvsection=0&format=json",
					this.languageCode, titles);

			responseJSON = this.fetchUrl(urlString);
			
			JSONObject jsonObject = new JSONObject(responseJSON);
			// A response without a query object makes jsonObject null and the next line throw,
			// which is caught and reported as an error.
			jsonObject = jsonObject.optJSONObject("query");
			JSONObject pages = jsonObject.optJSONObject("pages");
			
			applyPageContent(pages);
			
			succeeded = true;
		} catch (Exception e) {
			this.error = e;
			Log.e(this.getClass().getName(), e.getMessage(), e);
		}
		
		return succeeded;
	}
	
	private String fetchUrl(String urlString) {
		String responseString = "";
		try {
			HttpGet request = new HttpGet(urlString);
			request.setHeader(HTTP.CONTENT_TYPE,
					"application/json;charset=utf-8");
			HttpResponse getResponse = httpClient.execute(request);

			InputStream content = getResponse.getEntity().getContent();
			
			BufferedInputStream inputStream = new BufferedInputStream(content, 1024);
			
			// Bytes are gathered whole and decoded only at the end, so a UTF-8 character spanning
			// several bytes is never split.
			ByteArrayBuffer byteBuffer = new ByteArrayBuffer(1024);
			int currentByte = 0;
			
			while ( ( currentByte = inputStream.read() ) != -1) {
			    byteBuffer.append((byte)currentByte);
			}
			
			byte[] byteArray = byteBuffer.toByteArray();
			
			responseString = new String(byteArray, "UTF-8");			

		} catch (Exception e) {
			Log.e(this.getClass().getName(), "URL: " + urlString + ", Message: " + e.getMessage(), e);
		} 
		
		return responseString;
	}
	
	private String collectTitles(JSONArray titleArray) {
		String titles = null;
		SearchResult result;

		// results is rebuilt on every call, so it holds exactly the titles of this search.
		this.results = new ArrayList();
		
		// At most the first 20 titles are kept: with 35 titles returned searchLimit stays 20, with
		// 7 it becomes 7.
		int searchLimit = 20;
		if (titleArray.length() <= searchLimit) {
			searchLimit = titleArray.length();
		}
		
		for (int i = 0; i < searchLimit; i++) {
		
			String title = (titleArray.optString(i));
			
			// Three titles A, B and C give A|B|C; an empty title array leaves titles null.
			if(titles == null) {
				titles = title;
			} else {
				titles += "|" + title;
			}
			
			result = new SearchResult();
			result.setTitle(title);
			result.setLanguage(this.languageIndex);
			
			this.results.add(result);
		}
		
		return titles;
	}

	private void applyPageContent(JSONObject pages) {
		if (pages != null) {
			Iterator<String> iterator = pages.keys();
			
			while (iterator.hasNext()) {
				JSONObject page = pages.optJSONObject(iterator.next());
				if (page != null) {
					String title = page.optString("title");
					
					for (SearchResult result : (ArrayList<SearchResult>)this.results) {
						// Titles are matched case-insensitively; a result whose title matches no
						// returned page keeps a null URL and extract.
						if (result.getTitle().equalsIgnoreCase(title)) {
							// Slashes are escaped so a title such as AC/DC becomes the single path
							// segment AC%2FDC on the mobile site.
							String pageUrl = String.format(
									"http://%s.m.wikipedia.org/wiki/%s",
									languageCodes[this.languageIndex], result.getTitle().replace("/", "%2F"));
							result.setUrl(pageUrl);
							
							JSONArray revisions = page.optJSONArray("revisions");
							if (revisions != null && revisions.length() > 0) {
								JSONObject revision = revisions.optJSONObject(0);
								
								if (revision != null) {
									String content = revision.optString("*");
									if (content == null) {
										content = "";
									}
									else {
										// Redirect markers are replaced by the word See so a
										// redirect page reads as a pointer to its target.
										content = content.replace("#REDIRECT", "See");
										content = content.replace("#\ufffdTIR\ufffdNY\ufffdT\ufffdS", "See");
										// Quote pairs and heading equals signs are removed; ===
										// goes before == so a level-three heading leaves no stray
										// equals sign.
										content = content.replace("''", "");
										content = content.replace("===", "");
										content = content.replace("==", "");
										content = content.replace("\n", "");
										content = content.replace("\r", "");
										
										// Order matters: tables and templates go first, and File
										// and Image links are dropped whole before the generic [[
										// rule. That rule cuts only from [[ to the next pipe, so a
										// piped link keeps its display text; the closing brackets
										// are removed below.
										content = stripMarkup("{|", "{{", "|}", content);
										content = stripMarkup("{{", "{{", "}}", content);
										content = stripMarkup("[[File:", "[[", "]]", content);
										content = stripMarkup("[[Image:", "[[", "]]", content);
										content = stripMarkup("[[", "[[", "|", content);
										content = stripMarkup("<!--", "<!--", "-->", content);
										content = stripMarkup("<", "<", ">", content);
										content = stripMarkup("[", "[", "]", content);
										
										content = content.replace("[[", "");
										content = content.replace("]]", "");
										// Removes empty parentheses, such as those left when a
										// stripped template was their only content.
										content = content.replace("()", "");
										content = content.trim();
									}
									
									
									result.setExtract(content);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Removes every section starting with the delimiter and ending with the
	 * close marker, skipping over close markers that belong to a nested open marker.
	 */
	private static String stripMarkup(String delimiter, String open, String close, String content ) {
		StringBuilder stripped = new StringBuilder(content);
		
		int start = stripped.indexOf(delimiter);
		int openLen = delimiter.length();
		int closeLen = close.length();
		int nestedLen = open.length();
		
		// An empty delimiter stops the loop at once, leaving content unchanged.
		while(start != -1 && openLen != 0) {
			int seek = start;
			
			while(true) {
				// openLen is the length of the marker just passed: the delimiter on the first
				// round, the close marker after skipping a nested pair.
				int end = stripped.indexOf(close, seek + openLen);
				
				// With no close marker left, the text is returned as it is, including this
				// unclosed delimiter and everything after it.
				if (end == -1) {
					return stripped.toString();
				}
				
				int nested = stripped.indexOf(open, seek + openLen);
				
				// An open marker beyond the close belongs to a later section, so it does not count
				// as nested.
				if (nested > end) {
					nested = -1;
				}
				
				// With {{ and }} on a{{b{{c}}d}}e, the first close at 7 has a nested open at 4
				// before it, so the search moves past it. The next close at 10 has none, so
				// positions 1 to 12 are deleted, leaving ae.
				if (nested <= 0) {
					stripped.delete(start, end + closeLen);
					start = stripped.indexOf(delimiter);
					openLen = delimiter.length();
					break;
				}
				
				openLen = closeLen;
				seek = end;
			}
		}

		return stripped.toString();
	}

	static {
		// Runs when the class is first used, so StaticContextApplication must already hold a
		// context by then.
		Context context = StaticContextApplication.getContext();
		
		languageCodes = new String[2];
		languageCodes[0] = context.getString(R.string.lang0);
		languageCodes[1] = context.getString(R.string.lang1);
	}
}
