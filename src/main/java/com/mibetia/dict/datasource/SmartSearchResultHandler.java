/*
 * Receives the result list of a full smart search on the main thread. It clears the searching flag
 * and stores the list, counting null as zero results. It then notifies resultsChanged and
 * sourceChanged, in that order.
 */
package com.mibetia.dict.datasource;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

final class SmartSearchResultHandler extends Handler
{
	final SmartSearchSource owner;
	
	SmartSearchResultHandler(SmartSearchSource owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message message)
	{
		this.owner.searching = false;
				
		Object result = message.obj;
		
		// message.obj must be an ArrayList or null, or this cast throws.
		this.owner.results = (ArrayList)result;
		this.owner.count = (this.owner.results == null ? 0 : this.owner.results.size());
		
		SourceRegistry.resultsChanged.notifyObservers();
		SourceRegistry.sourceChanged.notifyObservers(this.owner);
	}
}
