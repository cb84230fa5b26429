package com.bradato.sdk.geo;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

/**
 * A circle of its center and radius: "CIRCLE((x, y), radius)".
 */
public class Circle extends Shape {
  private static final long serialVersionUID = 1L;

  private Point center;
  private double radius;

  /**
   * Leaves the center null and the radius 0, ready for readExternal to fill.
   */
  public Circle() {
  }

  /**
   * @throws IllegalArgumentException if the radius is negative
   */
  public Circle(Point center, double radius) {
    this.center = center;
    // Goes through setRadius so that the constructor checks the radius too.
    setRadius(radius);
  }

  public Point getCenter() {
    return center;
  }

  public void setCenter(Point value) {
    center = value;
  }

  public double getRadius() {
    return radius;
  }

  /**
   * @throws IllegalArgumentException if the radius is negative
   */
  public void setRadius(double value) {
    // NaN and -0.0 are not less than 0, so both pass this check.
    if (value < 0) {
      throw new IllegalArgumentException("Negative radius: " + value);
    }
    radius = value;
  }

  /** Writes the binary form: the center, then the radius. */
  public void writeExternal(DataOutput out) throws IOException {
    writePoint(out, center);
    out.writeDouble(radius);
  }

  /**
   * Reads the binary form that {@link #writeExternal} writes into this circle.
   *
   * @return this circle
   */
  public Circle readExternal(DataInput in) throws IOException {
    // Must read in the order writeExternal writes. A negative radius in the stream throws after
    // the center has already been replaced.
    center = readPoint(in);
    setRadius(in.readDouble());
    return this;
  }

  @Override
  public Circle clone() {
    Circle clone = (Circle) super.clone();
    // The center is cloned so that the two circles never share one Point.
    clone.center = center != null ? center.clone() : null;
    return clone;
  }

  @Override
  public boolean equals(Object other) {
    // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, which matches the
    // Double hashing in hashCode.
    return other instanceof Circle && Objects.equals(center, ((Circle) other).center)
        && Double.compare(radius, ((Circle) other).radius) == 0;
  }

  @Override
  public int hashCode() {
    return Objects.hash(center, radius);
  }

  @Override
  public String toString() {
    // A null center prints as "null".
    return "CIRCLE(" + center + ", " + radius + ")";
  }
}
