/*
 * Translates the query both ways on two background threads through the TranslatorProvider key.
 * Each thread posts its translation, or an error entry, back through the handler to onResult. The
 * two results arrive in whatever order the threads finish.
 */
package com.mibetia.dict.datasource;

import com.mibetia.dict.StaticContextApplication;
import com.mibetia.dict.d.DictionaryEntry;
import com.mibetia.dict.engslo.free.R;
import com.mibetia.dict.gtrans.TranslatorProvider;

/**
 * The query translated both ways by an online translator, lang0 to lang1 and lang1 to lang0. The
 * translations are not dictionary entries, so they have rank -1.
 */
public final class TranslatorSource extends DataSource
{
	public TranslatorSource(TranslatorProvider key)
	{
		super(key);
		
		this.searchTask = new SearchRunnable(this)
		{
			@Override
			protected void search(String query)
			{
				translate(query, 0);
				translate(query, 1);
			}
		};
	}
	
	private void translate(final String text, final int from)
	{
		// Read on the calling thread before the worker starts; codes[from] is the source language
		// and codes[1 - from] the target, so from 1 translates lang1 to lang0.
		final String[] codes = {
				StaticContextApplication.getContext().getString(R.string.lang0),
				StaticContextApplication.getContext().getString(R.string.lang1)
		};
		
		new Thread()
		{
			@Override
			public void run()
			{
				DictionaryEntry entry;
				try
				{
					entry = new DictionaryEntry();
					entry.setWord(((TranslatorProvider)key).translate(text, codes[from], codes[1 - from]));
					entry.setRank(-1);
					entry.setId(-1);
					entry.setSource(((TranslatorProvider)key).source);
					// The tag names the direction and the original text, in the form of the source
					// code, " > ", the target code, ": " and the text.
					entry.getTags().add(codes[from] + " > " + codes[1 - from] + ": " + text);
				}
				catch(Exception e)
				{
					// Any exception in the try becomes a single error entry, so each call yields
					// exactly one result.
					entry = errorResult(e);
				}
				
				final DictionaryEntry result = entry;
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						onResult(result);
					}
				});
			}
		}.start();
	}
	
	@Override
	public int getTitleRes()
	{
		return ((TranslatorProvider)this.key).titleRes;
	}
}
