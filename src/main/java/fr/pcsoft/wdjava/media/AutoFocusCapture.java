/*
 * Autofocus callback that takes the picture on the owning task's camera once focusing ends,
 * whether or not focus succeeded, and passes the JPEG result to the stored callback.
 */
package fr.pcsoft.wdjava.media;

import android.hardware.Camera;

class AutoFocusCapture implements Camera.AutoFocusCallback {

  final PictureCaptureTask owner;
  final Camera.PictureCallback callback;

  AutoFocusCapture(PictureCaptureTask task,Camera.PictureCallback c) {
    this.owner = task;
    this.callback = c;
  }

  @Override
  public void onAutoFocus(boolean focusOk,Camera cameraDevice) {
    owner.cameraController.cameraDevice.takePicture(null, null, this.callback);
  }

}
