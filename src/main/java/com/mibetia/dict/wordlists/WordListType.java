/*
 * Names the two word lists, Recents and Favorites, each with a maximum size returned by
 * getMaxSize.
 */
package com.mibetia.dict.wordlists;

public enum WordListType {
    Recents(200),
    Favorites(-1);
    
    private int maxSize;
    
    private WordListType(int aSize)
    {
        maxSize = aSize;
    }

    public final int getMaxSize()
    {
        return maxSize;
    }
}
