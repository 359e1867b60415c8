package com.mibetia.dict.d;

import java.util.ArrayList;
import java.util.List;

public final class DictionaryEntry implements Comparable<Object> {

    private String word;
    private String fullName;
    private String pronunciation;
    private String prefix;
    private int id;
    private int rank;
    private String tagString;
    private EntrySource source;

    /**
     * getTags returns this same list, so callers add tags by changing it.
     */
    private List<String> tags = new ArrayList<String>();

    public int compareTo(final Object another) {
        return compareEntries((DictionaryEntry) another);
    }

    /**
     * @return the word
     */
    public String getWord() {
        return word;
    }

    /**
     * @param word the word to set
     */
    public void setWord(String word) {
        this.word = word;
    }

    /**
     * Handy method for getting a string representation of the tags.
     * 
     * @return the string representation of the tags
     */
    public String getTagString() {
        // Cached on first call, so tags added afterwards are not reflected. For example, ["a",
        // "b"] gives "a;b" and no tags give "".
        if (tagString == null) {
            final StringBuilder sb = new StringBuilder();
            for (final String tag : tags) {
                sb.append(tag).append(';');
            }

            tagString = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
        }

        return tagString;
    }

    /**
     * @return the pronunciation
     */
    public String getPronunciation() {
        return pronunciation;
    }

    /**
     * @param pronunciation the pronunciation to set
     */
    public void setPronunciation(String pronunciation) {
        this.pronunciation = pronunciation;
    }

    /**
     * @return the prefix
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * @param prefix the prefix to set
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * @return the rank
     */
    public int getRank() {
        return rank;
    }

    /**
     * @param rank the rank to set
     */
    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * @return the fullName
     */
    public String getFullName() {
        // Computed once. Later calls to setWord or setPrefix do not change it. It stays null while
        // both prefix and word are null.
        if (fullName == null && (prefix != null || word != null)) {
            if (prefix == null) {
                fullName = word;
            } else {
                fullName = prefix + word;
            }
        }

        return fullName;
    }

    /**
     * @return the tags
     */
    public List<String> getTags() {
        return tags;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(final int id) {
        this.id = id;

    }

    /**
     * @return the source
     */
    public EntrySource getSource() {
        return source;
    }

    /**
     * @param source the source to set
     */
    public void setSource(EntrySource source) {
        this.source = source;
    }

    @Override
    public boolean equals(final Object obj) {
        // The argument must be a DictionaryEntry; any other type fails the cast.
        final int cmp = compareEntries((DictionaryEntry) obj);

        return cmp == 0;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Compares 2 entries by id when both have one and the same rank,
     * otherwise by full name and rank.
     */
    private int compareEntries(final DictionaryEntry entry) {
        int cmp = -1;
        // An id of -1 means none. Ids decide the order only when both entries have one and their
        // ranks are equal.
        if (id != -1 && entry.id != -1 && rank == entry.rank) {
            // For example, id 3 against id 7 gives -1, and equal ids give 0.
            cmp = id >= entry.id ? id == entry.id ? 0 : 1 : -1;
        } else if (getFullName().equals(entry.getFullName())) {
            // Equal full names give 0 for the same rank; else the entry with the higher rank sorts
            // after.
            cmp = rank == entry.rank ? 0 : rank > entry.rank ? 1 : -1;
        } else {
            // Otherwise entries sort by String.compareTo on the full name.
            cmp = getFullName().compareTo(entry.getFullName());
        }

        return cmp;
    }
}
