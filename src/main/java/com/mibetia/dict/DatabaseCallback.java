/*
 * Receives the outcome of database setup: ready for use, or download declined.
 */
package com.mibetia.dict;

public interface DatabaseCallback {

    void onDatabaseReady();

    void onDatabaseDeclined();
}
