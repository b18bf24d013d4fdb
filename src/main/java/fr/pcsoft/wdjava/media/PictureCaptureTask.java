/*
 * Takes a picture on the controller's camera and saves it through a PictureSaver built around this
 * task; errors from the callbacks reach the task through deliverError.
 */
package fr.pcsoft.wdjava.media;

import android.hardware.Camera;

import fr.pcsoft.wdjava.core.utils.UiTask;

class PictureCaptureTask extends UiTask {

  PictureCaptureTask(CameraController controller, String path, Camera.Parameters parameters) {
    this.cameraController = controller;
    this.capturePath = path;
    this.parameters = parameters;
  }
  final CameraController cameraController;

  // Lets the picture callbacks report an error through the protected task API.
  static void deliverError(PictureCaptureTask task, Exception e) {
    task.setError(e);
  }

  @Override
  public void execute() {
    PictureSaver callback = new PictureSaver(this);

    // When isZoomSupported returns true for the parameters, focus runs first and AutoFocusCapture
    // triggers the shot. Otherwise the saver is passed directly as the JPEG callback, with no
    // shutter or raw callback.
    if (this.cameraController.isZoomSupported(this.parameters)) {
      this.cameraController.cameraDevice.autoFocus(new AutoFocusCapture(this, callback));
    } else {
      this.cameraController.cameraDevice.takePicture(null, null, callback);
    }
  } final String capturePath; final Camera.Parameters parameters;
}
