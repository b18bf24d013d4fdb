/*
 * Callbacks for when the camera changes and when its preview stops.
 */
package fr.pcsoft.wdjava.media;

/**
 * Told when the camera in use changes and when its preview stops.
 */
public interface CameraStateListener {
  void onCameraChanged();

  void onPreviewStopped();
}
