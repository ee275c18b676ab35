/*
 * Pairs a display name with a colour string.
 */
package com.lanmebex.android.model;

public class Swatch {
  public String name;
  public String color;

  public Swatch(String name, String color) {
    this.name = name;
    this.color = color;
  }
}
