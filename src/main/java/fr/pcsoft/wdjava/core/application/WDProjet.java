package fr.pcsoft.wdjava.core.application;

import android.os.Build;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's project: the app makes its subclass, whose public methods are its procedures.
 * Until it does, a plain project stands for it.
 */
public class WDProjet {
  private static WDProjet instance = null;
  /**
   * The list is copy-on-write, so a listener can be added while fermerProjet is looping over the
   * list.
   */
  private final List<ProjectListener> listeners = new CopyOnWriteArrayList<ProjectListener>();

  protected WDProjet() {
    synchronized (WDProjet.class) {
      if (instance != null) {
        listeners.addAll(instance.listeners);
      }
      instance = this;
    }
  }

  public static synchronized WDProjet getInstance() {
    if (instance == null) {
      new WDProjet();
    }
    return instance;
  }

  public void ajouterEcouteurProjet(ProjectListener listener) {
    listeners.add(listener);
  }

  public boolean isExecDansEmulateur() {
    return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu");
  }

  /** Closes the project: each listener is told. */
  public void fermerProjet() {
    for (ProjectListener listener : listeners) {
      listener.onFermetureProjet();
    }
  }
}
