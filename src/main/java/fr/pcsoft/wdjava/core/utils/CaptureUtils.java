/*
 * Requests a garbage collection before a capture; System.gc is only a hint to the VM.
 */
package fr.pcsoft.wdjava.core.utils;

/**
 * Done before a photo or a video is captured.
 */
public final class CaptureUtils {

  private CaptureUtils() {}

  /** Frees the memory that the capture's buffers need. */
  public static void prepareCapture() {
    System.gc();
  }
}
