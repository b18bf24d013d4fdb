package fr.pcsoft.wdjava.media;

import fr.pcsoft.wdjava.core.application.ApplicationListener;

class ProjectEventListener implements ApplicationListener {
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
