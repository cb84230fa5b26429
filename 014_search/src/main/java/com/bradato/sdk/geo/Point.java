package com.bradato.sdk.geo;

import com.bradato.sdk.util.StringParser;

import java.io.Serializable;

/**
 * A point: x is the latitude and y the longitude. Its text is "(x, y)".
 */
public class Point implements Serializable, Cloneable {
  private static final long serialVersionUID = 1L;

  private double x;
  private double y;

  public Point() {
  }

  public Point(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * The point itself, or the point its text "(x, y)" or "x, y" describes.
   *
   * @throws IllegalArgumentException if the text is not a point
   */
  public static Point valueOf(Object value) {
    if (value instanceof Point) {
      // The point is returned as it is, not copied, so the caller shares it.
      return (Point) value;
    }
    // A null value throws NullPointerException here.
    StringParser reader = StringParser.valueOf(value.toString());
    Point point;
    // A leading parenthesis selects the "(x, y)" form; anything else is read as "x, y".
    if (reader.nextType() == StringParser.TokenType.LPAREN) {
      point = reader.readPoint();
    } else {
      double px = reader.readDouble();
      reader.require(StringParser.TokenType.COMMA);
      point = new Point(px, reader.readDouble());
    }
    // Any text after the point makes the value invalid.
    reader.require(StringParser.TokenType.EOS);
    return point;
  }

  public double getX() {
    return x;
  }

  public void setX(double value) {
    x = value;
  }

  public double getY() {
    return y;
  }

  public void setY(double value) {
    y = value;
  }

  public double getLatitude() {
    return x;
  }

  public double getLongitude() {
    return y;
  }

  @Override
  public Point clone() {
    try {
      return (Point) super.clone();
    } catch (CloneNotSupportedException e) {
      // This cannot happen, because Point implements Cloneable.
      throw new IllegalStateException(e);
    }
  }

  @Override
  public boolean equals(Object other) {
    // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, which agrees with
    // Double.hashCode.
    return other instanceof Point && Double.compare(x, ((Point) other).x) == 0 && Double.compare(y, ((Point) other).y) == 0;
  }

  @Override
  public int hashCode() {
    return Double.hashCode(x) * 31 + Double.hashCode(y);
  }

  @Override
  public String toString() {
    return "(" + x + ", " + y + ")";
  }
}
