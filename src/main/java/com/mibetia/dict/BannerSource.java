/*
 * Two possible banner origins, ADV and MIBETIA, carrying no data.
 */
package com.mibetia.dict;

enum BannerSource {
    ADV, MIBETIA
}
