/*
 * Holds a rectangle as two opposite corner points and writes and reads them as four doubles
 * through Shape's point helpers. It also copies, compares and prints the corners. Corner order
 * matters throughout, so the same area given with its corners swapped is a different, unequal
 * rectangle.
 */
package com.bradato.sdk.geo;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

/**
 * A rectangle of two opposite corners: "RECTANGLE((x1, y1), (x2, y2))".
 */
public class Rectangle extends Shape {
  private static final long serialVersionUID = 1L;

  private Point a;
  private Point b;

  public Rectangle() {
  }

  public Rectangle(Point a, Point b) {
    this.a = a;
    this.b = b;
  }

  public Rectangle(double x1, double y1, double x2, double y2) {
    this(new Point(x1, y1), new Point(x2, y2));
  }

  public Point getA() {
    return a;
  }

  public void setA(Point value) {
    a = value;
  }

  public Point getB() {
    return b;
  }

  public void setB(Point value) {
    b = value;
  }

  /** Writes the binary form: the two corners. */
  public void writeExternal(DataOutput out) throws IOException {
    // The first corner is written first, and readExternal reads the corners back in this same
    // order into a and b.
    writePoint(out, a);
    writePoint(out, b);
  }

  /**
   * Reads the binary form that {@link #writeExternal} writes into this rectangle.
   *
   * @return this rectangle
   */
  public Rectangle readExternal(DataInput in) throws IOException {
    a = readPoint(in);
    b = readPoint(in);
    return this;
  }

  @Override
  public Rectangle clone() {
    Rectangle clone = (Rectangle) super.clone();
    // The corners are copied so that changing a clone's points leaves this rectangle's points
    // alone; a null corner stays null.
    clone.a = a != null ? a.clone() : null;
    clone.b = b != null ? b.clone() : null;
    return clone;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof Rectangle && Objects.equals(a, ((Rectangle) other).a) && Objects.equals(b, ((Rectangle) other).b);
  }

  @Override
  public int hashCode() {
    return Objects.hash(a, b);
  }

  @Override
  public String toString() {
    return "RECTANGLE(" + a + ", " + b + ")";
  }
}
