/*
 * An immutable string language value; the no-argument form holds "", and WDObjet parses numbers
 * from it.
 */
package fr.pcsoft.wdjava.core.types;

import fr.pcsoft.wdjava.core.WDObjet;

/** A string value. */
public class WDChaine extends WDObjet {
  private final String value;

  public WDChaine() {
    this("");
  }

  public WDChaine(String value) {
    this.value = value;
  }

  @Override
  public String getString() {
    return value;
  }
}
