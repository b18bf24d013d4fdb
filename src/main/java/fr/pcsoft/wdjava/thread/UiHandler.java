/*
 * A single static Handler on the main looper, created when the class loads, for posting work to
 * the UI thread.
 */
package fr.pcsoft.wdjava.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler of the UI thread.
 */
public final class UiHandler {
  private static final Handler handler = new Handler(Looper.getMainLooper());

  private UiHandler() {}

  public static Handler getHandler() {
    return handler;
  }
}
