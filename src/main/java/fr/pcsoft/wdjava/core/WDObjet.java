/*
 * The base of the language's values: a subclass overrides getString or getInt, and the other
 * conversions are derived from it.
 */
package fr.pcsoft.wdjava.core;

/**
 * A value of the language: each type gives its value as a string, an integer or a boolean.
 */
public abstract class WDObjet {

  public String getString() {
    return "";
  }

  public int getInt() {
    // This is built on getString, so a class that overrides only getString still gets numbers:
    // "12" gives 12 and "abc" gives 0.
    return NumberUtils.parseInt(getString());
  }

  public boolean getBoolean() {
    return getInt() != 0;
  }

  /** The language's "=" against a string. */
  public boolean opEgal(String value) {
    return getString().equals(value);
  }

  /** This value as the given type, or null when it is of another type. */
  public <T> T checkType(Class<T> type) {
    return type.isInstance(this) ? type.cast(this) : null;
  }
}
