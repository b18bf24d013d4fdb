/*
 * A boolean language value; getString gives "1" or "0", so the inherited getInt also gives 1 or 0.
 */
package fr.pcsoft.wdjava.core.types;

import fr.pcsoft.wdjava.core.WDObjet;

/** A boolean value: 1 or 0 as a number. */
public class WDBooleen extends WDObjet {
  private final boolean value;

  public WDBooleen(boolean value) {
    this.value = value;
  }

  @Override
  public boolean getBoolean() {
    return value;
  }

  @Override
  public String getString() {
    return value ? "1" : "0";
  }
}
