package com.bradato.sdk.geo;

import com.bradato.sdk.util.StringParser;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An area of the plane. Its text names the shape and lists its arguments, points as "(x, y)":
 * "RECTANGLE((0.0, 0.0), (1.0, 1.0))", "POLYGON(p, p, p, ...)", "CIRCLE(center, radius)",
 * "ELLIPSE(center, a, b[, angle])".
 */
public abstract class Shape implements Serializable, Cloneable {
  private static final long serialVersionUID = 1L;

  /**
   * The shape itself, or the shape its text describes.
   *
   * @throws IllegalArgumentException if the text is not a shape
   */
  public static Shape valueOf(Object value) {
    // A shape is returned as it is, not a copy.
    if (value instanceof Shape) {
      return (Shape) value;
    }
    // A null value throws NullPointerException here rather than IllegalArgumentException.
    StringParser reader = StringParser.valueOf(value.toString());
    String name = reader.readKeyword();
    reader.require(StringParser.TokenType.LPAREN);
    List<Point> points = new ArrayList<>();
    List<Double> numbers = new ArrayList<>();
    // Reads at least one argument, then one more after each comma.
    do {
      if (!readArgument(reader, points, numbers)) {
        throw new IllegalArgumentException("Not a shape: " + value);
      }
    } while (reader.expect(StringParser.TokenType.COMMA));
    reader.require(StringParser.TokenType.RPAREN);
    reader.require(StringParser.TokenType.EOS);
    // Unknown names come back as null and are rejected here. Known names with the wrong arguments
    // have already thrown in create.
    Shape shape = create(name, points, numbers);
    if (shape == null) {
      throw new IllegalArgumentException("Not a shape: " + value);
    }
    return shape;
  }

  /**
   * Reads one argument of a shape, a point "(x, y)" or a number, if one comes next.
   *
   * @return whether an argument was read
   * @throws IllegalArgumentException if no point has been read yet and none comes next, since
   *         every shape starts with a point
   */
  public static boolean readArgument(StringParser reader, List<Point> points, List<Double> numbers) {
    StringParser.TokenType next = reader.nextType();
    // Until a point has been read, the next argument is read as a point whatever its token, so
    // every shape starts with a point.
    if (next == StringParser.TokenType.LPAREN || points.isEmpty()) {
      points.add(reader.readPoint());
    } else if (next == StringParser.TokenType.INTEGER || next == StringParser.TokenType.FLOAT) {
      numbers.add(reader.readDouble());
    } else {
      // No argument is read here, and valueOf then rejects the text.
      return false;
    }
    return true;
  }

  /**
   * The named shape of the points and numbers read: a rectangle of two corners, a polygon of its
   * corners, a circle of its center and radius, an ellipse of its center, two axes and an
   * optional angle.
   *
   * @return the shape, or null if the name is not a shape's
   * @throws IllegalArgumentException if the arguments do not describe the shape
   */
  public static Shape create(String name, List<Point> points, List<Double> numbers) {
    // Names match ignoring case, so "Circle" and "CIRCLE" are the same shape.
    String kind = name.toLowerCase();
    boolean fits;
    switch (kind) {
    case "rectangle":
      fits = points.size() == 2 && numbers.isEmpty();
      // The shape is built only when the counts fit, so points.get never runs past a short list;
      // check then throws for a misfit.
      return check(fits, name, fits ? new Rectangle(points.get(0), points.get(1)) : null);
    case "polygon":
      fits = !points.isEmpty() && numbers.isEmpty();
      return check(fits, name, fits ? new Polygon(points.toArray(new Point[0])) : null);
    case "circle":
      fits = points.size() == 1 && numbers.size() == 1;
      return check(fits, name, fits ? new Circle(points.get(0), numbers.get(0)) : null);
    case "ellipse":
      fits = points.size() == 1 && (numbers.size() == 2 || numbers.size() == 3);
      // Without a third number the angle is 0: "ELLIPSE((0, 0), 2, 1)" gives axes 2 and 1 at angle
      // 0.
      return check(fits, name, fits ? new Ellipse(points.get(0), numbers.get(0), numbers.get(1),
          numbers.size() == 3 ? numbers.get(2) : 0) : null);
    default:
      return null;
    }
  }

  private static Shape check(boolean fits, String name, Shape shape) {
    if (!fits) {
      throw new IllegalArgumentException(String.format("Wrong arguments for %s", name));
    }
    return shape;
  }

  /** Writes a point's x and y, the binary form of a point within a shape's. */
  protected static void writePoint(DataOutput out, Point point) throws IOException {
    out.writeDouble(point.getX());
    out.writeDouble(point.getY());
  }

  /** Reads a point written by {@link #writePoint}. */
  protected static Point readPoint(DataInput in) throws IOException {
    // x is read before y, the order writePoint writes them.
    double x = in.readDouble();
    return new Point(x, in.readDouble());
  }

  @Override
  public Shape clone() {
    try {
      // Shape is Cloneable, so Object.clone does not throw here and the catch only satisfies the
      // checked exception. The copy is shallow, so subclasses copy their own parts.
      return (Shape) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
