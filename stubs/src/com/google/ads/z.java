package com.google.ads;

/**
 * STAND-IN for the ads SDK's ad request, which is not served; it carries nothing.
 */
public final class z {
}
