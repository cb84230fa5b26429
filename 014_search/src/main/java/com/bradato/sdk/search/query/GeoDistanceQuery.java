/*
 * Describes a distance test on a field around a center point, with the units defaulting to
 * kilometers. The "units" parameter is turned into a DistanceUnits value and kept in a field
 * instead of the inherited parameter store. toString writes only what differs from empty or
 * default, and tracks how much it has written to pick the separators and the parameter method.
 */
package com.bradato.sdk.search.query;

import com.bradato.sdk.geo.DistanceUnits;
import com.bradato.sdk.geo.Point;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The documents whose location in a field lies within a distance of a center:
 * "field:DISTANCE(x, y, distance, units=miles)". Without a center the distance alone is given.
 */
public class GeoDistanceQuery extends Query {
  private static final long serialVersionUID = 1L;

  public static final DistanceUnits DEFAULT_UNITS = DistanceUnits.KILOMETERS;

  private String field;
  private Point center;
  private double distance;
  private DistanceUnits units = DEFAULT_UNITS;

  public GeoDistanceQuery() {
  }

  public GeoDistanceQuery(String field, Point center, double distance) {
    this(field, center, distance, DEFAULT_UNITS);
  }

  public GeoDistanceQuery(String field, Point center, double distance, DistanceUnits units) {
    this.field = field;
    this.center = center;
    this.distance = distance;
    this.units = units;
  }

  public String getField() {
    return field;
  }

  public void setField(String value) {
    field = value;
  }

  public Point getCenter() {
    return center;
  }

  public void setCenter(Point value) {
    center = value;
  }

  public double getDistance() {
    return distance;
  }

  public void setDistance(double value) {
    distance = value;
  }

  public DistanceUnits getUnits() {
    return units;
  }

  public void setUnits(DistanceUnits value) {
    units = value;
  }

  @Override
  public void setParameter(String name, Object value) {
    if ("units".equalsIgnoreCase(name)) {
      // A null value resets the units to kilometers; any other value goes through
      // DistanceUnits.fromExternal.
      units = value != null ? DistanceUnits.fromExternal(value.toString()) : DEFAULT_UNITS;
    } else {
      super.setParameter(name, value);
    }
  }

  @Override
  protected boolean equals(Object other, Map<String, Object> globals, Set<String> ignore) {
    if (!super.equals(other, globals, ignore)) {
      return false;
    }
    GeoDistanceQuery o = (GeoDistanceQuery) other;
    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches the
    // boxed Double hashing that hashCode uses.
    return Objects.equals(field, o.field) && Objects.equals(center, o.center) && Double.compare(distance, o.distance) == 0
        && units == o.units;
  }

  @Override
  public int hashCode() {
    return super.hashCode() * 31 + Objects.hash(field, center, distance, units);
  }

  @Override
  public GeoDistanceQuery clone() {
    GeoDistanceQuery clone = (GeoDistanceQuery) super.clone();
    // Only the center is cloned; the field name and the units are immutable and can be shared with
    // the clone.
    clone.center = center != null ? center.clone() : null;
    return clone;
  }

  @Override
  protected void toString(StringBuilder buffer, boolean compact) {
    if (field != null) {
      appendValue(buffer, field);
      buffer.append(':');
    }
    buffer.append("DISTANCE(");
    // start marks where the arguments begin, so later steps can tell whether anything was written.
    // That decides the ", " before units and the choice between appendParameters and
    // addParameters.
    int start = buffer.length();
    if (center != null) {
      buffer.append(center.getX()).append(", ").append(center.getY()).append(", ").append(distance);
    } else if (distance != 0) {
      buffer.append(distance);
    }
    // Kilometers are never written, so the default units appear only by their absence.
    if (units != DEFAULT_UNITS) {
      buffer.append(buffer.length() > start ? ", " : "").append("units=").append(units.toExternal());
    }
    if (buffer.length() > start) {
      appendParameters(buffer, compact);
    } else {
      // Nothing was written after "DISTANCE(", so the parameters go through addParameters, which
      // is used where no argument comes before them.
      addParameters(buffer, compact);
    }
    buffer.append(')');
  }
}
