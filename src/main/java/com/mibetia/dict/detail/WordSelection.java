/*
 * Holds a tapped word together with the DetailView and WordDrawInfo item it came from, plus its
 * highlight's left and top position and PointF size, all set once by the constructor.
 */
package com.mibetia.dict.detail;

import android.graphics.PointF;

/**
 * The tapped word of a draw item and the area that is highlighted for it.
 */
final class WordSelection {
	final DetailView detailView;
	final String word;
	final float left;
	final float top;
	final PointF size;
	final WordDrawInfo item;

	WordSelection(DetailView detailView, String word, float left, float top, PointF size, WordDrawInfo item) {
		this.detailView = detailView;
		this.word = word;
		this.left = left;
		this.top = top;
		this.size = size;
		this.item = item;
	}
}
