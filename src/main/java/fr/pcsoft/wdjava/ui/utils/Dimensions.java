/*
 * A mutable width and height pair; the public fields and the width() and height() accessors read
 * the same values.
 */
package fr.pcsoft.wdjava.ui.utils;

/** A width and a height, in pixels. */
public class Dimensions {
  public int width;
  public int height;

  public Dimensions(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public int width() {
    return width;
  }

  public int height() {
    return height;
  }
}
