/*
 * Finishes the playback task when the media player reports completion, so the task stays open for
 * the whole playback.
 */
package fr.pcsoft.wdjava.media;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
  PlaybackCompletionListener(PlaybackStartTask task) {
    this.playbackStartTask = task;
  }
  final PlaybackStartTask playbackStartTask;

  @Override
  public void onCompletion(MediaPlayer mp) {
    this.playbackStartTask.finish();
  }
}
