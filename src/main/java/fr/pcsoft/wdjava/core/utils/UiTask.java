/*
 * Lets UI callbacks store a result or an error and then end the task once; setResult and setError
 * must come before finish, and any later finish does nothing.
 */
package fr.pcsoft.wdjava.core.utils;

/**
 * A task that the UI's callbacks (a receiver, a player, the camera) end with {@link #finish()}.
 */
public abstract class UiTask extends BackgroundTask {

  protected void setResult(Object result) {
    this.result = result;
  }

  protected void setError(Exception error) {
    this.error = error;
  }

  /** Ends the task; {@link #onTerminated()} is called once. */
  public void finish() {
    if (end()) {
      onTerminated();
    }
  }

  protected void onTerminated() {}
}
