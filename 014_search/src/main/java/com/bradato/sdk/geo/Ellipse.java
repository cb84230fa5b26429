package com.bradato.sdk.geo;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

/**
 * An ellipse of its center, its two semi-axes and the angle of the first axis:
 * "ELLIPSE((x, y), a, b, angle)"; an angle of 0 is left out.
 */
public class Ellipse extends Shape {
  private static final long serialVersionUID = 1L;

  private Point center;
  private double a;
  private double b;
  private double angle;

  public Ellipse() {
  }

  public Ellipse(Point center, double a, double b) {
    // An angle of 0 is also left out of toString.
    this(center, a, b, 0);
  }

  /**
   * @throws IllegalArgumentException if an axis is negative
   */
  public Ellipse(Point center, double a, double b, double angle) {
    this.center = center;
    setA(a);
    setB(b);
    // The angle is not checked, so any value, including a negative one, is kept.
    this.angle = angle;
  }

  public Point getCenter() {
    return center;
  }

  public void setCenter(Point value) {
    center = value;
  }

  public double getA() {
    return a;
  }

  /**
   * @throws IllegalArgumentException if the axis is negative
   */
  public void setA(double value) {
    if (value < 0) {
      throw new IllegalArgumentException("Negative axis: " + value);
    }
    a = value;
  }

  public double getB() {
    return b;
  }

  /**
   * @throws IllegalArgumentException if the axis is negative
   */
  public void setB(double value) {
    if (value < 0) {
      throw new IllegalArgumentException("Negative axis: " + value);
    }
    b = value;
  }

  public double getAngle() {
    return angle;
  }

  public void setAngle(double value) {
    angle = value;
  }

  /** Writes the binary form: the center, then the axes a and b, then the angle. */
  public void writeExternal(DataOutput out) throws IOException {
    writePoint(out, center);
    out.writeDouble(a);
    out.writeDouble(b);
    out.writeDouble(angle);
  }

  /**
   * Reads the binary form that {@link #writeExternal} writes into this ellipse.
   *
   * @return this ellipse
   */
  public Ellipse readExternal(DataInput in) throws IOException {
    center = readPoint(in);
    // Must read in the order writeExternal writes. A negative axis throws after the fields read
    // before it have already been replaced.
    setA(in.readDouble());
    setB(in.readDouble());
    setAngle(in.readDouble());
    return this;
  }

  @Override
  public Ellipse clone() {
    Ellipse clone = (Ellipse) super.clone();
    // The center is cloned so that the two ellipses never share one Point.
    clone.center = center != null ? center.clone() : null;
    return clone;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof Ellipse)) {
      return false;
    }
    Ellipse o = (Ellipse) other;
    // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, which agrees with
    // hashCode.
    return Objects.equals(center, o.center) && Double.compare(a, o.a) == 0 && Double.compare(b, o.b) == 0
        && Double.compare(angle, o.angle) == 0;
  }

  @Override
  public int hashCode() {
    return Objects.hash(center, a, b, angle);
  }

  @Override
  public String toString() {
    // For example, center (1.0, 2.0), a 3.0, b 1.5 and angle 0 print "ELLIPSE((1.0, 2.0), 3.0,
    // 1.5)". An angle of -0.0 is also left out, because it equals 0.
    return "ELLIPSE(" + center + ", " + a + ", " + b + (angle != 0 ? ", " + angle : "") + ")";
  }
}
