/*
 * Holds the application context, which WDActivite.onCreate sets statically; getContext returns
 * null before then, yet the file, resource and toast helpers read it.
 */
package fr.pcsoft.wdjava.core.application;

import android.content.Context;

import fr.pcsoft.wdjava.core.debug.DebugLog;

/**
 * The app's context, given by its start activity.
 */
public final class WDAppManager {
  private static Context context = null;

  private WDAppManager() {}

  public static Context getContext() {
    return context;
  }

  public static void setContext(Context applicationContext) {
    context = applicationContext;
  }

  public static void warn(String message) {
    DebugLog.warning(message);
  }
}
