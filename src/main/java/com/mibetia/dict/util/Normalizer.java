/*
 * Lower-cases with Locale.ROOT so the result does not depend on the device language, splits
 * letters from their accents with NFD, then deletes every combining mark.
 */
package com.mibetia.dict.util;

import java.util.Locale;

/**
 * The WORDNORM form of a text: lower case, diacritics dropped, e.g. "Čaša" gives "casa".
 */
public final class Normalizer {

    public static String normalize(String text) {
        String decomposed = java.text.Normalizer.normalize(text.toLowerCase(Locale.ROOT), java.text.Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}", "");
    }
}
