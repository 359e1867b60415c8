/*
 * Owns the single dictionary index and drives its download-and-install flow. checkForUpdate opens
 * the index at dbPath; if that fails, or the build's embedded date is newer than the index, it
 * prompts the user with the screen locked to portrait. Accepting starts a DownloadTask whose
 * onFinished starts an UnzipTask, and the unzip's onFinished clears updating, restores sensor
 * orientation and tells the listener the database is ready. While updating is set getDatabase
 * throws, so callers must wait for onDatabaseReady.
 */
package com.mibetia.dict;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.util.Log;

import com.mibetia.dict.c.DownloadTask;
import com.mibetia.dict.c.Task;
import com.mibetia.dict.c.TaskListener;
import com.mibetia.dict.c.UnzipTask;
import com.mibetia.dict.engslo.free.R;
import com.mibetia.dict.index.DictionaryIndex;
import com.mibetia.dict.index.WordSearch;

import java.io.File;
import java.io.IOException;

public final class DatabaseManager implements TaskListener {
 private static final DatabaseManager instance = new DatabaseManager();
 private DictionaryIndex database;
 DatabaseCallback listener;
 /**
  * Volatile because UpdateDialogClickListener clears it without holding this object's lock, while
  * getDatabase reads it under that lock.
  */
 volatile boolean updating = false;
 String zipName;
 String primaryUrl;
 String mirrorUrl;
 /**
  * The zip is kept in dbPath's directory: everything before the last '/' plus a separator and
  * zipName.
  */
 String dbPath;

 private void showUpdatePrompt(final DbPromptType type) {
  String message;

  if(type == DbPromptType.FIRST) {
   message = "The dictionary database has not been downloaded yet! Would you like to start the download now?";
  } else {
   message = "The dictionary database needs update! Would you like to start the download now?";
  }

  // Force portrait mode
  Activity currentActivity = (Activity) StaticContextApplication.getActivityContext();
  currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

  AlertDialog.Builder builder = new AlertDialog.Builder(StaticContextApplication.getActivityContext());

  builder.setMessage(message).setCancelable(false).setPositiveButton("Yes, let\'s start!",
          new DownloadDialogClickListener(this)).setNegativeButton("No, later!", new UpdateDialogClickListener(
          this, type));


  builder.create().show();
 }

 /**
  * Opening the index doubles as the existence check: an IOException leads to the first-download
  * prompt. On an update the index is closed before prompting so its files can be replaced;
  * otherwise the opened index is kept for later getDatabase calls. It is assigned directly, so
  * getDatabase's updating check does not apply here.
  */
 public final void checkForUpdate() {

  try {
   database = new DictionaryIndex(dbPath);
   if (AppPreferences.getInstance().isDbNewerThan(database.getLastModified())) {
    synchronized (this) {
     updating = true;
    }
    closeDatabase();
    showUpdatePrompt(DbPromptType.UPDATE);
   } else if (listener != null) {
    listener.onDatabaseReady();
   }
  } catch (IOException exc) {
   closeDatabase();
   showUpdatePrompt(DbPromptType.FIRST);
  }
 }

 /**
  * WordSearch's sections are cleared together with the index; if close throws, the error is only
  * logged and database stays non-null, so a later call tries closing it again.
  */
 public final synchronized void closeDatabase() {
  Log.i("BKDict-DB", "Closing Database...");
  if (database != null) {
   try {
    database.close();
    database = null;
    WordSearch.getInstance().clearSections();
   } catch (Exception exc) {
    Log.e("BKDict-DB", exc.getMessage(), exc);
   }
  }
 }

 /**
  * Opens the index lazily, retrying on IOException: attempts count up from 1 and the 20th failure
  * throws a RuntimeException wrapping it, so at most 19 sleeps of 100 ms, about 1.9 s, are spent;
  * an interrupted sleep is ignored.
  */
 public final synchronized DictionaryIndex getDatabase() {

  if (updating) {
   throw new IllegalStateException("The database is being updated!");
  }

  if (database == null) {
   int attempt = 0;
   while (true) {
    try {
     database = new DictionaryIndex(dbPath);
     break;
    } catch (IOException exc) {

     Log.e("DBOpen", "Error while opening database, attempt " + attempt, exc);

     if (++attempt >= 20 ) {

      throw new RuntimeException(exc);
     }

     try {
      Thread.sleep(100L);
     } catch (Exception interrupted) {}
    }

   }

  }

  return database;
 }

 /**
  * The unzip reads the zip from the same path the download wrote, derived from dbPath and zipName,
  * while a non-cancelable spinner blocks the screen.
  */
 @Override
 public final void onFinished(Task task) {
  if ((task instanceof DownloadTask)) {
   task.getDialog().dismiss();

   // Display indeterminate progress while waiting for installation
   ProgressDialog progressDialog = ProgressDialog.show(StaticContextApplication.getActivityContext(), "", "Installing, please wait...", true);
   progressDialog.setCancelable(false);

   String zipPath = dbPath.substring(0, dbPath.lastIndexOf("/")) + File.separator + zipName;

   UnzipTask unzipTask = new UnzipTask();
   unzipTask.setListener(this);
   unzipTask.setDialog(progressDialog);
   unzipTask.setZipPath(zipPath);

   unzipTask.start();
  } else if ((task instanceof UnzipTask)) {
   task.getDialog().dismiss();

   Activity currentActivity = (Activity) StaticContextApplication.getActivityContext();
   currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

   // Clearing updating and closing any open index lets the listener's next getDatabase call open
   // the freshly unzipped files.
   synchronized (this) {
    updating = false;
   }

   // Make sure it is closed
   if (database != null) {
    closeDatabase();
   }

   if (listener != null) {
    listener.onDatabaseReady();
   }
  }
 }

 /**
  * In the updating case the existing index is reopened directly and reported ready; if opening
  * fails it is only closed and the listener hears nothing.
  */
 @Override
 public final void onRetry() {

  // Unlock screen rotation
  Activity currentActivity = (Activity) StaticContextApplication.getActivityContext();
  currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

  // If it was installing remove lock
  if (updating) {
   synchronized (this) {
    updating = false;
   }

   try {
    database = new DictionaryIndex(dbPath);
    if (listener != null) {
     listener.onDatabaseReady();
    }
   } catch (IOException exc) {
    closeDatabase();
   }
  } else {
   // A first download that failed is offered again
   checkForUpdate();
  }
 }

 public static DatabaseManager getInstance() {
  return instance;
 }

 /**
  * Runs at class load through the static instance, so it needs the application context and
  * AppPreferences; dbPath is the external storage root followed by the db_path_end resource.
  */
 private DatabaseManager() {
  Context globalContext = StaticContextApplication.getContext();
  zipName = globalContext.getResources().getString(R.string.db_zip_name);
  // The first address's host is a setting, so that it can point at another machine
  primaryUrl = "http://" + AppPreferences.getInstance().getPreferences().getString("downloadHost", "203.0.113.10") + "/" + zipName;
  mirrorUrl = "http://downloads.example/" + zipName;
  dbPath = Environment.getExternalStorageDirectory() + globalContext.getResources().getString(R.string.db_path_end);
 }

 public final void setListener(DatabaseCallback listener) {
  this.listener = listener;
 }

}
