/*
 * Handles a message carrying dictionary entries for the current detail view. The entries are
 * applied only while that view's word still equals the activity's current word; missing or stale
 * state drops the message silently.
 */
package com.mibetia.dict.detail;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mibetia.dict.d.DictionaryEntry;

import java.util.List;

final class ResultHandler extends Handler 
{
	ResultHandler(final DetailActivity activity)
	{
		this.activity = activity;
	}
	final DetailActivity activity;

	@Override
	public void handleMessage (final Message msg) 
	{
		final DetailView view=activity.getCurrentDetailView();
		
		
		synchronized (activity.handler)
		{
			// Check if the view still exists.
			if (view == null)
			{
				return;
			}
			
			// Check if the current word is valid.
			if (activity.currentWord == null)
			{
				return;
			}
			
			// And the view's page
			if (view.getWord() == null)
			{
				return;
			}
			
			// Check if the word changed meanwhile.
			if (!activity.currentWord.equals(view.getWord()))
			{
				return;
			}
			
			List<DictionaryEntry> list=(List<DictionaryEntry>)msg.obj;
			
			// When the first result has the shown word's id, it is cut off; e.g. ids [7, 12, 15]
			// for word 7 leave [12, 15]. A null list passes through unchanged.
			if (list != null && list.size() != 0 && list.get(0).getId() == view.getWord().getId())
			{
				list=list.subList(1, list.size());
			}
			
			view.setCompact(false);
			view.setSpans(list);
			
			// Hides the current page's progress bar once the results are applied.
			DetailActivity.findProgressBar(ResultHandler.this.activity.getCurrentPageView()).setVisibility(View.GONE);
			
			ResultHandler.this.activity.showLowRateDialogIfNecessary();
		}
	}
}
