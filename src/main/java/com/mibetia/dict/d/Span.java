/*
 * Stores a text with start and end positions exactly as given; nothing checks that the positions
 * fit the text or that start comes before end.
 */
package com.mibetia.dict.d;

/**
 * A piece of text with a start and an end position.
 *
 */
public final class Span {

    private String text;
    private int start;
    private int end;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    @Override
    public String toString() {
        // Gives only the text and leaves the positions out; it is null until setText is called.
        return text;
    }
}
