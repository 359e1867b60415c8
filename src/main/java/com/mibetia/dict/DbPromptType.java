/*
 * Selects the prompt text: FIRST when no index opens, UPDATE when outdated.
 */
package com.mibetia.dict;

enum DbPromptType {
    FIRST, UPDATE
}
