/*
 * Three states, NOT_STARTED, ONLINE and OFFLINE, with no data attached.
 */
package com.mibetia.dict;

enum DatabaseStatus {
    NOT_STARTED, ONLINE, OFFLINE
}
