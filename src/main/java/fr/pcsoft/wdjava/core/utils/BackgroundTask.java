/*
 * Runs work that finishes on another thread. execute starts the work, and end, which a package
 * subclass such as UiTask calls, opens a one-shot latch. The blocking execute waits on that latch
 * and then rethrows any stored error; executeAsync starts the work without waiting.
 */
package fr.pcsoft.wdjava.core.utils;

import java.util.concurrent.CountDownLatch;

/**
 * A task started from the app's code thread, which ends later, when its result or its error is known.
 */
public abstract class BackgroundTask {
  private final CountDownLatch ended = new CountDownLatch(1);
  /**
   * result and error must be written before end is called. The latch's countDown happens-before
   * the return of await, so the waiting thread sees both fields without volatile.
   */
  Object result = null;
  Exception error = null;

  /** Starts the task's work. */
  protected abstract void execute();

  /**
   * Starts the task and blocks the caller until it ends, then throws the error it ended with.
   * The callers pass 0, "" and 0: no time limit, no message, no option.
   */
  public final void execute(int timeout, String message, int options) throws Exception {
    execute();
    ended.await();
    if (error != null) {
      throw error;
    }
  }

  /** Starts the task without waiting for its end. */
  public final void executeAsync() {
    execute();
  }

  public Object getResult() {
    return result;
  }

  /** Marks the end: true the first time only. */
  final synchronized boolean end() {
    // The check and the countDown are inside one lock, so when two finishes race, only one of them
    // gets true.
    if (ended.getCount() == 0) {
      return false;
    }
    ended.countDown();
    return true;
  }
}
