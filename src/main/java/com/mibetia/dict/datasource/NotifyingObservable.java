/*
 * Observable whose notifyObservers(Object) marks itself changed first, so each call reaches
 * observers, including the no-argument form that delegates to it.
 */
package com.mibetia.dict.datasource;

import java.util.Observable;

final class NotifyingObservable extends Observable
{	
	@Override
	public final void notifyObservers(Object data) 
	{
		this.setChanged();
		super.notifyObservers(data);
	}
}
