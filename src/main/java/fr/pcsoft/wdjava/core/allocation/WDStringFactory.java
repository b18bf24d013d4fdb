/*
 * Wraps a Java string in a WDChaine, typed as the general WDObjet that the project's procedures
 * take.
 */
package fr.pcsoft.wdjava.core.allocation;

import fr.pcsoft.wdjava.core.WDObjet;
import fr.pcsoft.wdjava.core.types.WDChaine;

/** Makes the string values handed to the app's procedures. */
public final class WDStringFactory {

  private WDStringFactory() {}

  public static WDObjet create(String value) {
    return new WDChaine(value);
  }
}
