/*
 * An integer language value stored as an int. Built from text, unparsable input becomes 0 through
 * NumberUtils, and getString gives its decimal form.
 */
package fr.pcsoft.wdjava.core.types;

import fr.pcsoft.wdjava.core.NumberUtils;
import fr.pcsoft.wdjava.core.WDObjet;

/** An integer value. */
public class WDEntier extends WDObjet {
  private final int value;

  public WDEntier(int value) {
    this.value = value;
  }

  public WDEntier(String value) {
    this(NumberUtils.parseInt(value));
  }

  @Override
  public int getInt() {
    return value;
  }

  @Override
  public String getString() {
    return Integer.toString(value);
  }
}
