/*
 * Holds the press state of one word in the detail view: the word, its draw offsets and two display
 * flags.
 */
package com.mibetia.dict.detail;

final class WordCell {

	public WordDrawInfo item;
	public float offsetX, offsetY;
	public boolean copied, visible;
        final DetailView detailView;

    /**
     * A new cell starts visible and not copied. ClipboardCopier later flips both flags.
     */
    public WordCell(DetailView detailView, WordDrawInfo word) {
        this.detailView = detailView;
        item = word;
        copied = false;
        visible = true;
    }
}
