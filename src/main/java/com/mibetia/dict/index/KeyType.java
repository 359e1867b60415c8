/*
 * Key kinds a range lookup searches by; byteOffset is ordinal times 4.
 */
package com.mibetia.dict.index;

public enum KeyType {
	WORD, WORD_NORM, INDICES;
	protected int byteOffset = ordinal() * 4;
}
