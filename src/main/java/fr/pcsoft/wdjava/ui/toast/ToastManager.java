/*
 * Posts each toast to the UI thread, so show can be called from any thread; options are ignored.
 */
package fr.pcsoft.wdjava.ui.toast;

import android.widget.Toast;

import fr.pcsoft.wdjava.core.application.WDAppManager;
import fr.pcsoft.wdjava.thread.UiHandler;

/**
 * Shows toasts, from any thread.
 */
public final class ToastManager {
  private static final ToastManager instance = new ToastManager();

  private ToastManager() {}

  public static ToastManager getInstance() {
    return instance;
  }

  /** Shows the text on the UI thread, for Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1); no option is defined. */
  public void show(final String text, final int duration, int options) {
    UiHandler.getHandler().post(new Runnable() {
      @Override
      public void run() {
        // Uses the application context, so the toast does not depend on any one activity; text and
        // duration are captured as finals for the Runnable.
        Toast.makeText(WDAppManager.getContext(), text, duration).show();
      }
    });
  }
}
