/*
 * Reports the SDK level, a fixed MediaStore mode, and whether the device's model name is one of a
 * DeviceModel's names.
 */
package fr.pcsoft.wdjava.core.utils;

import android.os.Build;

/**
 * What the device is and can do.
 */
public final class DeviceCapabilities {

  private DeviceCapabilities() {}

  public static int getSdkVersion() {
    return Build.VERSION.SDK_INT;
  }

  /** 1: a capture by the camera app goes into an entry that the caller makes in the MediaStore. */
  public static int getMediaStoreMode() {
    return 1;
  }

  public static boolean isModel(DeviceModel model) {
    for (String name : model.models) {
      // The match is exact but ignores case, so "gt-i9505" matches GALAXY_S4 and "GT-I9505X" does
      // not.
      if (name.equalsIgnoreCase(Build.MODEL)) {
        return true;
      }
    }
    return false;
  }
}
