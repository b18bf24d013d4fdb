/*
 * On any MediaRecorder error, stops the owning AudioRecorder, which also releases its recorder and
 * clears its recording flag.
 */
package fr.pcsoft.wdjava.media;

import android.media.MediaRecorder;

class RecorderErrorListener implements android.media.MediaRecorder.OnErrorListener {

  final AudioRecorder owner;

  RecorderErrorListener(AudioRecorder recorder) {
    this.owner = recorder;
  }

  @Override
  public void onError(MediaRecorder mr,int what,int extra) {
    owner.stopRecorder();
  }

 
}
