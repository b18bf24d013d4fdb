/*
 * Project listener that calls releasePlayer on its AudioPlayer when the project closes. It ignores
 * title changes and low-memory events.
 */
package fr.pcsoft.wdjava.media;

import fr.pcsoft.wdjava.core.application.ProjectListener;

class RecorderProjectListener implements ProjectListener {

  final AudioPlayer owner;

  RecorderProjectListener(AudioPlayer player) {
    this.owner = player;
  }

  @Override
  public void onChangementTitre(String newTitle) {

  }

  @Override
  public void onFermetureProjet() {
    owner.releasePlayer();
  }

  @Override
  public void onLowMemory() {

  }

}
