/*
 * Stops the audio recorder when the project closes; title changes and low-memory events are
 * ignored.
 */
package fr.pcsoft.wdjava.media;

import fr.pcsoft.wdjava.core.application.ProjectListener;

class ProjectEventListener implements ProjectListener {
  ProjectEventListener(AudioRecorder r) {
    this.recorder = r;
  }
  final AudioRecorder recorder;

  @Override
  public void onChangementTitre(String title) {}

  @Override
  public void onFermetureProjet() {
    this.recorder.stopRecorder();
  }

  @Override
  public void onLowMemory() {}
}
