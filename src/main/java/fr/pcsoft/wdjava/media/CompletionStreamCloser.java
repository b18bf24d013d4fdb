/*
 * When playback ends, releases the player and then closes the stream held in the first slot of the
 * array, ignoring close errors.
 */
package fr.pcsoft.wdjava.media;

import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.IOException;

class CompletionStreamCloser implements MediaPlayer.OnCompletionListener {
  CompletionStreamCloser(AudioPlayer player, FileInputStream[] streams) {
    this.audioPlayer = player;
    this.streams = streams;
  }
  final AudioPlayer audioPlayer; final FileInputStream[] streams;

  @Override
  public void onCompletion(MediaPlayer mp) {
    try {
      this.audioPlayer.releasePlayer();
      // Only slot 0 is read, at completion time, so the stream stored there at that moment is
      // closed; an empty slot is skipped.
      if (this.streams[0] != null) {
        this.streams[0].close();
      }
    } catch (IOException e) {}
  }
}
