/*
 * Broadcast receiver that follows network connectivity for one DataSource. On each connectivity
 * broadcast it sets the source's online flag, true unless the intent reports no connectivity, and
 * notifies sourceChanged observers with that source.
 */
package com.mibetia.dict.datasource;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

final class ConnectivityReceiver extends BroadcastReceiver 
{
	final DataSource source;
	
	ConnectivityReceiver(DataSource source)
	{
		this.source = source;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) 
	{
		boolean networkIsLive = (! intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
		this.source.online = networkIsLive;
		SourceRegistry.sourceChanged.notifyObservers(this.source);
	}
}
