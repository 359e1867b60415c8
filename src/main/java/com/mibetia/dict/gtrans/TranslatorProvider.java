/*
 * Each constant holds an EntrySource, a title string resource and a URL pattern. translate fills
 * the pattern's three %s slots with the source language, the target language and the encoded text,
 * then downloads the reply through fetch and parses it the way that constant's reply needs. The
 * call blocks on the network. It throws on a non-200 status or on JSON it cannot read, and never
 * returns part of a result.
 */
package com.mibetia.dict.gtrans;

import android.net.Uri;

import com.mibetia.dict.d.EntrySource;
import com.mibetia.dict.engslo.free.R;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Online translators and their plain-HTTP APIs.
 */
public enum TranslatorProvider
{
	/** Answers a JSON array whose first element lists [translation, original] pairs */
	GoogleTranslate(EntrySource.SourceGoogleTranslate, R.string.google_translate,
			"http://translate.googleapis.com/translate_a/single?client=gtx&dt=t&sl=%s&tl=%s&q=%s"),
	/** Answers the translation as a JSON string */
	BingTranslate(EntrySource.SourceBingTanslate, R.string.bing_translate,
			"http://api.microsofttranslator.com/V2/Ajax.svc/Translate?from=%s&to=%s&text=%s");
	
	public final EntrySource source;
	public final int titleRes;
	private final String urlFormat;
	
	private TranslatorProvider(EntrySource source, int titleRes, String urlFormat)
	{
		this.source = source;
		this.titleRes = titleRes;
		this.urlFormat = urlFormat;
	}
	
	/**
	 * Translates text between two language codes; blocks, so it runs off the UI thread.
	 */
	public String translate(String text, String from, String to) throws Exception
	{
		// Uri.encode escapes spaces, ampersands and non-ASCII letters, so the text cannot break
		// the query; the language codes go in as given.
		String body = fetch(String.format(this.urlFormat, from, to, Uri.encode(text)));
		
		// The reply is a bare JSON string, e.g. "hiša" in quotes; wrapping it in brackets makes a
		// one-element array, so getString(0) returns it unescaped.
		if(this == BingTranslate)
			return new JSONArray("[" + body + "]").getString(0);
		
		StringBuilder result = new StringBuilder();
		// Element 0 is an array of per-sentence arrays whose element 0 is the translated piece,
		// e.g. [[["Hello. ","Zdravo. "],["Bye","Adijo"]]] joins to "Hello. Bye".
		JSONArray sentences = new JSONArray(body).getJSONArray(0);
		for(int i = 0; i < sentences.length(); i++)
			result.append(sentences.getJSONArray(i).getString(0));
		return result.toString();
	}
	
	private static String fetch(String address) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try
		{
			// Any status other than 200 becomes an IOException that names the code and the
			// address.
			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + address);
			
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for(int read; (read = in.read(buffer)) != -1;)
				out.write(buffer, 0, read);
			// Decoding only after the whole body is buffered keeps intact any multi-byte UTF-8
			// character that straddles two 4096-byte reads.
			return out.toString("UTF-8");
		}
		finally
		{
			// Runs both on success and when an exception is thrown.
			connection.disconnect();
		}
	}
}
