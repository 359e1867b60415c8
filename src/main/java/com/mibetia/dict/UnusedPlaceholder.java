/*
 * Empty class that declares no members.
 */
package com.mibetia.dict;

public final class UnusedPlaceholder {
}
