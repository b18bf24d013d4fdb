/*
 * The callbacks for project events; WDProjet.fermerProjet calls onFermetureProjet on each
 * registered listener.
 */
package fr.pcsoft.wdjava.core.application;

/**
 * Told of the events of the app's project.
 */
public interface ProjectListener {
  void onChangementTitre(String newTitle);

  void onFermetureProjet();

  void onLowMemory();
}
