package com.mibetia.dict.detail;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

/**
 * Provides entities which define portions of a detail view that have been laid out.
 * This data includes positioning, text and all graphics definitions.
 */
public final class WordDrawInfo
{
	/**
	 *  Unique identifier that allows the detail view
	 *  to identify results items based on their root
	 *  span information.
	 */
	int spanIndex;
	
	/** The absolute top of this element*/
	float top;
	/** The absolute left of this element */
	float left;
	
	/** The maximum width of this element */
	float maxWidth;
	
	/** Size of area within which this entity will be or has been laid out. */
	PointF size;
	/** Text shown by this entity, if any. */
	String text;
	/** Size/color definitions for text. */
	Paint textPaint;
	/** Fill/color definitions for the background defined by this entity. */	
	Paint backgroundPaint;
	/** Glow/color definition for the highlight shown for this entity. */
	Paint highlightPaint;
	
	/** Defines the image drawn for this entity. */
	Drawable image;
}
