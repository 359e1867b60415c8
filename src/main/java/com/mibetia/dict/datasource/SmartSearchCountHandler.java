/*
 * Receives the match count from the count search that SmartSearchQueryRunnable starts. It stores
 * message.arg1 as the count, drops any earlier result list and notifies sourceChanged.
 */
package com.mibetia.dict.datasource;

import android.os.Handler;
import android.os.Message;

final class SmartSearchCountHandler extends Handler
{
	final SmartSearchSource owner;
	
	SmartSearchCountHandler(SmartSearchSource owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message message)
	{
		this.owner.count = message.arg1;
		this.owner.results = null;
		
		SourceRegistry.sourceChanged.notifyObservers(this.owner);
	}
}
