/*
 * Project listener that calls stopAndRelease on its CameraController when the project closes. It
 * ignores title changes and low-memory events.
 */
package fr.pcsoft.wdjava.media;

import fr.pcsoft.wdjava.core.application.ProjectListener;

class PreviewProjectListener implements ProjectListener {

  final CameraController owner;

  PreviewProjectListener(CameraController controller) {
    this.owner = controller;
  }

  @Override
  public void onChangementTitre(String newTitle) {

  }

  @Override
  public void onFermetureProjet() {
    owner.stopAndRelease();
  }

  @Override
  public void onLowMemory() {

  }

}
