/*
 * Stops the owning AudioRecorder when the recorder reports that its maximum file size or duration
 * was reached. All other info events are ignored.
 */
package fr.pcsoft.wdjava.media;

import android.media.MediaRecorder;

class RecorderInfoListener implements android.media.MediaRecorder.OnInfoListener {

  final AudioRecorder owner;

  RecorderInfoListener(AudioRecorder recorder) {
    this.owner = recorder;
  }

  @Override
  public void onInfo(MediaRecorder mr,int what,int extra) {

    switch (what) {

      case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
      case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
        this.owner.stopRecorder();
        break;
    }
  }

}
