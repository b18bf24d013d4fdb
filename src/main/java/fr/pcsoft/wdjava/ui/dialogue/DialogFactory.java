/*
 * Shows an alert dialog and blocks until it closes. The caller's thread posts the dialog's
 * construction to the UI thread, waits on a latch that the dismiss listener opens, and returns the
 * chosen button's value. It must not be called on the UI thread, which would then wait on itself
 * and never show the dialog.
 */
package fr.pcsoft.wdjava.ui.dialogue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import fr.pcsoft.wdjava.thread.UiHandler;
import fr.pcsoft.wdjava.ui.activite.ActivityManager;

import java.util.concurrent.CountDownLatch;

/**
 * Shows the runtime's dialogs to the user, from the app's code thread.
 */
public final class DialogFactory {
  private static final DialogFactory instance = new DialogFactory();
  /**
   * Button i of the caller's arrays becomes the positive, then the negative, then the neutral
   * button, so there are at most three, and buttons and values are paired by index.
   */
  private static final int[] BUTTONS = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };

  private DialogFactory() {}

  public static DialogFactory getInstance() {
    return instance;
  }

  /**
   * Shows the message with up to three buttons on the UI thread and waits until it is closed.
   *
   * @return the value of the button pressed, or that of the cancel button when the dialog is cancelled.
   *    The default button, the icon, the help text and the delay are not used here.
   */
  public int showDialog(final String message, final String title, final String[] buttons, final int[] values,
      int defaultButton, int cancelButton, int icon, String help, int delay) {
    // Starts at the cancel button's value, so a back press, which dismisses the dialog without a
    // click, returns it: with values {1, 2} and cancelButton 1, a cancel gives 2.
    final int[] choice = { values[cancelButton] };
    final CountDownLatch closed = new CountDownLatch(1);
    UiHandler.getHandler().post(new Runnable() {
      @Override
      public void run() {
        AlertDialog dialog = new AlertDialog.Builder(ActivityManager.getCurrentActivity()).setTitle(title).setMessage(message).create();
        for (int i = 0; i < buttons.length; i++) {
          final int value = values[i];
          dialog.setButton(BUTTONS[i], buttons[i], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
              // The click runs before the dismissal that follows it, and the latch's countDown
              // makes this write visible to the waiting thread.
              choice[0] = value;
            }
          });
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface d) {
            closed.countDown();
          }
        });
        dialog.show();
      }
    });
    try {
      closed.await();
    } catch (InterruptedException e) {
      // If the wait is interrupted, the current choice is returned even though the dialog may
      // still be showing.
      Thread.currentThread().interrupt();
    }
    return choice[0];
  }
}
