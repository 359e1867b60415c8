package com.mibetia.dict.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;

/**
 * Measures or draws text wrapped to a width. Each line is one font line high.
 */
public final class TextMeasure {
	/**
	 * Wraps greedily at the last space that fits. When actuallyDraw is false, c may be null.
	 */
	private static PointF layoutWrapped(String str, Paint paint, float width, boolean actuallyDraw, Canvas c, float x, float y) {
		PointF size = new PointF(0, 0);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float[] widths = null;

		widths = new float[str.length()];		
		paint.getTextWidths(str, widths);
		
		float totalLength = 0;
		for(float temp : widths) {
			totalLength += temp;
		}
				
		// Text that fits on one line is drawn in a single call. This includes empty text when
		// width is not negative.
		if(totalLength > width) {
			int firstIndex, lastIndex, lastSpaceIndex;
			float currentX = 0, currentY = 0, currentWidth = 0, currentSpaceWidth = 0;
			boolean goBackToWhiteSpace = false;
			float maxX = 0;
			
			firstIndex = 0;
			lastIndex = 0;
			lastSpaceIndex = -1;
			
			while (lastIndex < str.length()) {

				// Bump lastIndex until the line is full or the text ends
				while(lastIndex < str.length()) {

					// The next character would not fit on this line anymore
					if (currentWidth + widths[lastIndex] > width) {
						goBackToWhiteSpace = true;
						break;
					}

					// Remember the last white space as a possible line break
					if(str.charAt(lastIndex) == ' ') {
						lastSpaceIndex = lastIndex;
						currentSpaceWidth = currentWidth;
					}

					currentWidth += widths[lastIndex];

					// increment and continue
					lastIndex++;
				}

				// If the line is full, break it at the last white space if there was one
				if (goBackToWhiteSpace) {
					// If the line has no space after its first character, it breaks mid-word at
					// the last character that fits.
					if(lastSpaceIndex > firstIndex) {
						lastIndex = lastSpaceIndex;
						currentWidth = currentSpaceWidth;
					}
				}
				
				maxX = Math.max(maxX, currentWidth);

				// Only draw when requested, otherwise just measure
				if(actuallyDraw) {
					// Subtracting metrics.top, which is negative, puts the line's top edge at y +
					// currentY.
					c.drawText(str, firstIndex, lastIndex, x + currentX, y + currentY - metrics.top, paint);
				}

				// Line height is bottom - top + leading. For example, top -20, bottom 5 and
				// leading 0 give 25, so three lines give 75.
				currentY += metrics.bottom - metrics.top + metrics.leading;

				// Reset the width
				currentWidth = 0;
				goBackToWhiteSpace = false;
				currentSpaceWidth = lastSpaceIndex = -1;
				// When a line breaks at a space, that space starts the next line.
				firstIndex = lastIndex;
			}
			
			size.y = currentY;
			size.x = maxX;

		}
		else {
			
			if(actuallyDraw) {
				c.drawText(str, 0, str.length(), x + 0, y + 0 - metrics.top, paint);
			}
			size.y = metrics.bottom - metrics.top + metrics.leading;
			size.x = totalLength;
		}
		return size;
	}

	/**
	 * Wrapping used below Jelly Bean. It relies on Paint.breakText for the per-line fit.
	 */
	private static PointF layoutWrappedLegacy(String str, Paint paint, float width, boolean actuallyDraw, Canvas c, float x, float y) {
		PointF size = new PointF(0, 0);
		Paint.FontMetrics metrics = paint.getFontMetrics();

		int numMeasured;
		int index = 0;
		int length = str.length();
		int lastIndex;
		float yShift = 0;
		float maxWidth = 0;
		float currentWidth = 0;
		float[] widths = new float[length];

		// The loop runs only while the remaining text does not fit, so index + numMeasured is
		// always a valid character.
		while ((numMeasured = paint.breakText(str, index, length, true, width, widths)) < length - index) {
			// just need to break up on a space
			int addlShift = numMeasured;
			// Searches backwards for a space, but never at index itself, so every line holds at
			// least one character.
			for (int i = index + numMeasured; i > index; i--) {
				if (str.charAt(i) == ' ') {
					addlShift = i - index;
					break;
				}
			}
			if(addlShift == numMeasured) {
				lastIndex = index + numMeasured;
			} else {
				lastIndex = index + addlShift;
			}

			currentWidth = paint.measureText(str, index, lastIndex);
			maxWidth = Math.max(maxWidth, currentWidth); currentWidth = 0;
			if(actuallyDraw) {
				c.drawText(str, index, lastIndex, x + 0, y + yShift - metrics.top, paint);
			}

			index = lastIndex;

			yShift += metrics.bottom - metrics.top + metrics.leading;
		}

		// The last line is everything breakText reported as fitting; breakText gives only the
		// total width, in widths[0].
		lastIndex = index + numMeasured;
		currentWidth = widths[0];
		maxWidth = Math.max(maxWidth, currentWidth);

		if(actuallyDraw) {
			c.drawText(str, index, lastIndex, x + 0, y + yShift - metrics.top, paint);
		}
		yShift += metrics.bottom - metrics.top + metrics.leading;

		size.x = maxWidth;
		size.y = yShift;


		return size;
	}

	/**
	 * Returns the wrapped width and height without drawing.
	 */
	public static PointF measureSize(String str, Paint paint, float width) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return layoutWrappedLegacy(str, paint, width, false, null, 0, 0);
		} else {
			return layoutWrapped(str, paint, width, false, null, 0, 0);
		}
	}
	
	/**
	 * Draws wrapped text at x and y, and returns the total height used.
	 */
	public static float drawText(String str, Paint paint, Canvas c, float x, float y, float width) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return layoutWrappedLegacy(str, paint, width, true, c, x, y).y;
		} else {
			return layoutWrapped(str, paint, width, true, c, x, y).y;
		}
	}
}
