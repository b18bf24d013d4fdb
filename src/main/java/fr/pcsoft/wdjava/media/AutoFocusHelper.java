/*
 * Keeps a camera refocusing every two seconds until cancelled. The constructor posts the helper on
 * the UI handler, and run asks the camera to autofocus with the helper as its callback.
 * onAutoFocus then posts the next attempt whatever the outcome. cancel breaks the cycle by
 * cancelling focus, dropping pending posts and clearing the active flag that run and
 * scheduleAutoFocus both check.
 */
package fr.pcsoft.wdjava.media;

import android.hardware.Camera;

import fr.pcsoft.wdjava.core.debug.DebugLog;
import fr.pcsoft.wdjava.thread.UiHandler;

final class AutoFocusHelper implements Camera.AutoFocusCallback, Runnable {
  private static final long AUTO_FOCUS_DELAY = 2000L;
  private final Camera camera;
  private static final String[] messages = new String[] { decode(stringToKey("")), decode(stringToKey("")) };
  /**
   * Set true at construction and false only by cancel; once false, no new attempt is posted or
   * started.
   */
  private boolean active;

  public AutoFocusHelper(Camera pCamera) {
    this.camera = pCamera;
    this.active = true;
    scheduleAutoFocus();
  }

  /**
   * Posts one more delayed attempt on top of any already queued; cancel drops all of them through
   * removeCallbacks.
   */
  static void requestAutoFocus(AutoFocusHelper helper) {
    helper.scheduleAutoFocus();
  }

  // Reverses the XOR encoding of the string table.
  private static String decode(char[] chars) {
    // Each char is XORed in place with a key picked by its position modulo 5, so the input array
    // is overwritten; interning lets equal results share one instance.
    int length = chars.length;
    for (int i = 0; length > i; i++) {
      char current = chars[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 98;
          break;
        case 1:
          key = 65;
          break;
        case 2:
          key = 30;
          break;
        case 3:
          key = 62;
          break;
        default:
          key = 28;
          break;
      }
      chars[i] = (char) (key ^ current);
    }
    return new String(chars).intern();
  }

  private static char[] stringToKey(String str) {
    char[] c = str.toCharArray();
    if (c.length == 1)
      c[0] = (char)(c[0] ^ 0x1C);
    return c;
  }


  synchronized void cancel() {
    try {
      this.camera.cancelAutoFocus();
    } catch (RuntimeException e) {
      DebugLog.logException(messages[1], e);
    }
    UiHandler.getHandler().removeCallbacks(this);
    this.active = false;
  }


  @Override
  public synchronized void onAutoFocus(boolean success, Camera camera) {
    scheduleAutoFocus();
  }

  private final void scheduleAutoFocus() {
    if (this.active) {
      UiHandler.getHandler().postDelayed(this, AUTO_FOCUS_DELAY);
    }
  }

  @Override
  public void run() {
    if (this.active)
      try {
        this.camera.autoFocus(this);
      } catch (RuntimeException error) {
        DebugLog.logException(messages[0], error);
      }
  }
}
