/*
 * Converts the display's rotation constant into degrees.
 */
package fr.pcsoft.wdjava.ui.utils;

import android.app.Activity;

/**
 * The screen of an activity.
 */
public final class DisplayUtils {

  private DisplayUtils() {}

  /** The display's rotation in degrees: 0, 90, 180 or 270. */
  public static int getRotation(Activity activity) {
    // The Surface rotation constants run from 0 to 3, so ROTATION_270, which is 3, gives 270.
    return activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
  }
}
