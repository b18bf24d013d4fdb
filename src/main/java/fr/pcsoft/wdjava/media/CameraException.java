/*
 * A checked exception whose message adds the detail on a new line: "Open failed" and "busy" give
 * "Open failed\nbusy", and a null detail leaves the message unchanged.
 */
package fr.pcsoft.wdjava.media;

/**
 * An error of the media functions: a message, and the detail of its cause where there is one.
 */
public class CameraException extends Exception {

  public CameraException(String message) {
    super(message);
  }

  public CameraException(String message, String detail) {
    super(detail == null ? message : message + "\n" + detail);
  }
}
