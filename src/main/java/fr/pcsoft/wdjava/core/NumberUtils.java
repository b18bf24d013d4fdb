/*
 * Parses trimmed text as an int or a double, and turns any text that will not parse into 0 rather
 * than an exception.
 */
package fr.pcsoft.wdjava.core;

/**
 * Reads numbers from texts; a text that is not a number reads as 0.
 */
public final class NumberUtils {

  private NumberUtils() {}

  public static int parseInt(String text) {
    try {
      // For example, " 42 " gives 42, while "4.2" and the out-of-range "3000000000" both give 0.
      return Integer.parseInt(text.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public static double parseDouble(String text) {
    try {
      return Double.parseDouble(text.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
