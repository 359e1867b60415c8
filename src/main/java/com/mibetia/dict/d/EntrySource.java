package com.mibetia.dict.d;

/**
 * Indicator of the source for an entry.
 *
 */
public enum EntrySource {

    /**
     * ordinal() and compareTo follow this order, so reordering the constants changes both.
     */
    SourceDictionary, SourceGoogleTranslate, SourceBingTanslate, SourceWiki, SourceSynonyms;
}
