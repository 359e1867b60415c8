/*
 * Main-thread handler for live-search hits. It reads the matched word index from the message's
 * "wordIndex" extra, broadcasts it on wordChanged and then stores it as the owner's selected
 * index.
 */
package com.mibetia.dict.datasource;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class LiveSearchHandler extends Handler
{
	final LiveSearchSource owner;
	
	LiveSearchHandler(LiveSearchSource owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message message)
	{
		Bundle bundle = message.getData();
		// A message without this key yields 0, as Bundle.getInt defaults to 0.
		int pos = bundle.getInt("wordIndex");
		SourceRegistry.wordChanged.notifyObservers(Integer.valueOf(pos));
		
		this.owner.selectedIndex = pos;
	}
}
