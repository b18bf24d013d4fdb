/*
 * MediaRecorder error listener that hands the failing recorder and its stored surface holder to
 * the controller's stopRecorder, whatever the error codes.
 */
package fr.pcsoft.wdjava.media;

import android.media.MediaRecorder;
import android.view.SurfaceHolder;

class SurfaceErrorListener implements android.media.MediaRecorder.OnErrorListener {

  final SurfaceHolder holder;
  final CameraController owner;

  SurfaceErrorListener(CameraController controller,SurfaceHolder holder) {
    this.owner = controller;
    this.holder = holder;
  }

  @Override
  public void onError(MediaRecorder mr,int what,int extra) {
    this.owner.stopRecorder(mr, holder);
  }

}
