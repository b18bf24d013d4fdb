/*
 * Handles the broadcast that WDActivite sends when the camera app returns. On RESULT_OK it passes
 * a path to CaptureIntentTask.deliverResult: the temporary file when one was given, otherwise the
 * path read from the MediaStore entry. Whatever the outcome, it then unregisters itself from the
 * owner's activity and finishes the owner task, so a waiting caller is released on cancel or error
 * as well.
 */
package fr.pcsoft.wdjava.media;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import fr.pcsoft.wdjava.ui.activite.WDActivite;

/**
 * Receives the camera app's answer: the path of the new file, from the temporary file or the MediaStore entry.
 */
class CaptureResultReceiver extends BroadcastReceiver {

  final CaptureIntentTask owner;
  final Uri mediaUri;
  final String tempFilePath;

  CaptureResultReceiver(CaptureIntentTask task, Uri mediaUri, String tempFilePath) {
    this.owner = task;
    this.mediaUri = mediaUri;
    this.tempFilePath = tempFilePath;
  }

  @Override
  public void onReceive(Context context, Intent intent) {

    try {
      if (intent.getIntExtra(WDActivite.EXTRA_RESULT_CODE, 0) == Activity.RESULT_OK) {
        CaptureIntentTask.deliverResult(owner, tempFilePath != null ? tempFilePath : pathOf(context, mediaUri));
      }
    } finally {
      owner.activity.unregisterReceiver(this);
      owner.finish();
    }
  }

  private static String pathOf(Context context, Uri uri) {
    // Asks only for the DATA column; a null URI or a null cursor gives a null path.
    Cursor cursor = uri != null ? context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null) : null;
    if (cursor == null) {
      return null;
    }
    try {
      // An empty cursor also gives null, and the finally block closes the cursor on every path.
      return cursor.moveToFirst() ? cursor.getString(0) : null;
    } finally {
      cursor.close();
    }
  }
}
