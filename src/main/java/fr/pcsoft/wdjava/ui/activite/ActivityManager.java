/*
 * Tracks the last WDActivite created or resumed, through a setter that WDActivite's onCreate and
 * onResume call; the reference stays set after that activity ends.
 */
package fr.pcsoft.wdjava.ui.activite;

import android.app.Activity;

/**
 * The app's activity in the foreground, given by the start activity.
 */
public final class ActivityManager {
  private static Activity currentActivity = null;

  private ActivityManager() {}

  public static Activity getCurrentActivity() {
    return currentActivity;
  }

  static void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }
}
