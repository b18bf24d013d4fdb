/*
 * Runs app code on its own thread while the test thread steps the Robolectric main looper, so code
 * that posts to the main thread and waits can finish. finish idles the looper until the thread
 * dies, then returns the call's result or rethrows its exception. idleUntil waits on any
 * condition, and field reads private fields by reflection.
 */
package fr.pcsoft.wdjava.media;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/** The app's code thread: runs a call on a second thread while the test's thread idles the main looper. */
final class CodeThread<T> extends Thread {
  private final Callable<T> call;
  /**
   * Volatile because the call's thread writes these fields and the test thread reads them after it
   * ends.
   */
  private volatile T result;
  private volatile Exception error;

  private CodeThread(Callable<T> call) {
    this.call = call;
  }

  static <T> CodeThread<T> start(Callable<T> call) {
    CodeThread<T> thread = new CodeThread<T>(call);
    thread.start();
    return thread;
  }

  static <T> T run(Callable<T> call) throws Exception {
    return start(call).finish();
  }

  @Override
  public void run() {
    try {
      result = call.call();
    } catch (Exception e) {
      error = e;
    }
  }

  /** Idles the main looper, its clock running, until the condition holds. */
  static void idleUntil(BooleanSupplier condition) throws InterruptedException {
    // A ten-second wall-clock limit fails the test rather than letting a stuck call block it.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("the code thread hangs");
      }
      // Each pass moves the looper clock on by 10 ms so delayed tasks come due, then sleeps 1 ms
      // to let the code thread run.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.sleep(1);
    }
  }

  /** Waits for the call's end: its result, or its exception thrown. */
  T finish() throws Exception {
    idleUntil(() -> !isAlive());
    // One more idle runs whatever the call posted just before it ended.
    shadowOf(Looper.getMainLooper()).idle();
    if (error != null) {
      throw error;
    }
    return result;
  }

  /** A private field's value: an object's, or a class's static one. */
  @SuppressWarnings("unchecked")
  static <V> V field(Object owner, String name) throws ReflectiveOperationException {
    Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
    // Walks up the superclasses until one declares the name, so inherited fields are found; a
    // static field is read with a null owner.
    while (Arrays.stream(type.getDeclaredFields()).noneMatch(f -> f.getName().equals(name))) {
      type = type.getSuperclass();
    }
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return (V) field.get(owner instanceof Class ? null : owner);
  }
}
