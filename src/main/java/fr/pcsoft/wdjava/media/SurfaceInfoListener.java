/*
 * Stops recording through the camera controller when the recorder reports that it reached its
 * maximum file size or duration; other info codes are ignored.
 */
package fr.pcsoft.wdjava.media;

import android.media.MediaRecorder;
import android.view.SurfaceHolder;

class SurfaceInfoListener implements android.media.MediaRecorder.OnInfoListener {

  final SurfaceHolder holder;
  final CameraController owner;

  SurfaceInfoListener(CameraController controller,SurfaceHolder holder) {
    this.owner = controller;
    this.holder = holder;
  }

  @Override
  public void onInfo(MediaRecorder mr,int what,int extra) {

    switch (what) {

      // Both limits end the recording the same way, with the surface holder that the listener was
      // given.
      case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
      case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
        this.owner.stopRecorder(mr, holder);
        break;
    }
  }

}
