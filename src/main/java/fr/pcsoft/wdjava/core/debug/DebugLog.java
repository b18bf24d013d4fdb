/*
 * Writes to the Android log under one tag, at error, warning or assert level; fail logs through
 * Log.wtf, and check calls fail when its condition is false.
 */
package fr.pcsoft.wdjava.core.debug;

import android.util.Log;

/**
 * The runtime's log.
 */
public final class DebugLog {
  private static final String TAG = "WDJava";

  private DebugLog() {}

  public static void logException(String message, Throwable e) {
    Log.e(TAG, message, e);
  }

  public static void error(String message) {
    Log.e(TAG, message);
  }

  public static void warning(String message) {
    Log.w(TAG, message);
  }

  /** Logs a state that should never be reached. */
  public static void fail(String message) {
    // Depending on the system's settings, Log.wtf can end the process as well as write the
    // message.
    Log.wtf(TAG, message);
  }

  /** Logs the message when the condition does not hold. */
  public static void check(boolean condition, String message) {
    if (!condition) {
      fail(message);
    }
  }
}
