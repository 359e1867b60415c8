/*
 * Keeps two dice drawable resource ids in a public static array, indexed 0 and 1. Callers can
 * change the array.
 */
package com.mibetia.dict.util;

import com.mibetia.dict.engslo.free.R;

public final class DrawableIds {
	public static int[] iconIds = new int[] {
		R.drawable.dice_empty_0, 
		R.drawable.dice_empty_1
	};
}
