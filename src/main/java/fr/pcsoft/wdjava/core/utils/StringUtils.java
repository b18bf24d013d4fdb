/*
 * Small helpers that split, test and replace text.
 */
package fr.pcsoft.wdjava.core.utils;

/**
 * Text helpers.
 */
public final class StringUtils {

  private StringUtils() {}

  /** The comma-separated values of the text. */
  public static String[] split(String text) {
    // split takes a regex and drops trailing empty strings: "a,,b,," gives a, an empty string, and
    // b.
    return text.split(",");
  }

  public static boolean isEmpty(String text) {
    return text == null || text.length() == 0;
  }

  /** The text with each search string replaced; an empty search string replaces nothing. */
  public static String replace(String text, String search, String replacement) {
    // String.replace with an empty target would insert the replacement between every character,
    // which this guard prevents.
    return search.length() == 0 ? text : text.replace(search, replacement);
  }
}
