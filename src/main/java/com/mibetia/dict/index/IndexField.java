/*
 * Record fields an index read can fetch; byteOffset is ordinal times 4.
 */
package com.mibetia.dict.index;

public enum IndexField {
	WORD, PRE, PHONETIC, WORDNORM;
	protected int byteOffset = ordinal() * 4;
}
