/*
 * Starts the audio player's media player as a task that ends only when playback completes.
 */
package fr.pcsoft.wdjava.media;

import fr.pcsoft.wdjava.core.utils.UiTask;

class PlaybackStartTask extends UiTask {
  PlaybackStartTask(AudioPlayer player) {
    this.audioPlayer = player;
  }
  final AudioPlayer audioPlayer;

  @Override
  protected void execute() {
    // The listener is attached before start, so even a very short clip's completion finishes the
    // task.
    this.audioPlayer.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
    this.audioPlayer.mediaPlayer.start();
  }
}
