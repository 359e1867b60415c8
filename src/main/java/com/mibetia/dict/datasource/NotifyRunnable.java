/*
 * Deferred task that broadcasts its LiveSearchSource on sourceChanged when run; getItem posts it
 * after a section change.
 */
package com.mibetia.dict.datasource;

final class NotifyRunnable implements Runnable
{
	final LiveSearchSource owner;
	
	NotifyRunnable(LiveSearchSource owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run() 
	{
		SourceRegistry.sourceChanged.notifyObservers(this.owner);
	}
}
