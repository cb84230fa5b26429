package com.bradato.sdk.geo;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A polygon of its corners in order: "POLYGON((x1, y1), (x2, y2), (x3, y3))".
 */
public class Polygon extends Shape {
  private static final long serialVersionUID = 1L;

  private List<Point> points = new ArrayList<>();

  public Polygon() {
  }

  public Polygon(Point... points) {
    // The array is copied into the list, but the points themselves are shared. A null array throws
    // NullPointerException.
    this.points.addAll(Arrays.asList(points));
  }

  public Point[] getPoints() {
    // A new array each call, though it holds the same Point instances.
    return points.toArray(new Point[0]);
  }

  public void setPoints(Point[] values) {
    // The list is a copy of the array, so later changes to the array do not reach the polygon. The
    // points are shared.
    points = new ArrayList<>(Arrays.asList(values));
  }

  /** Writes the binary form: the number of corners, then each corner. */
  public void writeExternal(DataOutput out) throws IOException {
    out.writeInt(points.size());
    for (Point point : points) {
      writePoint(out, point);
    }
  }

  /**
   * Reads the binary form that {@link #writeExternal} writes into this polygon.
   *
   * @return this polygon
   */
  public Polygon readExternal(DataInput in) throws IOException {
    // A negative count makes the ArrayList constructor throw IllegalArgumentException.
    int count = in.readInt();
    // The old corners are already replaced if reading fails partway.
    points = new ArrayList<>(count);
    for (int i = 0; i < count; i++) {
      points.add(readPoint(in));
    }
    return this;
  }

  @Override
  public Polygon clone() {
    Polygon clone = (Polygon) super.clone();
    clone.points = new ArrayList<>(points.size());
    for (Point point : points) {
      clone.points.add(point.clone());
    }
    return clone;
  }

  @Override
  public boolean equals(Object other) {
    // Order matters: the same corners listed from a different start are unequal.
    return other instanceof Polygon && points.equals(((Polygon) other).points);
  }

  @Override
  public int hashCode() {
    return points.hashCode();
  }

  @Override
  public String toString() {
    // An empty polygon gives "POLYGON()".
    StringBuilder buffer = new StringBuilder("POLYGON(");
    for (int i = 0; i < points.size(); i++) {
      buffer.append(i > 0 ? ", " : "").append(points.get(i));
    }
    return buffer.append(')').toString();
  }
}
