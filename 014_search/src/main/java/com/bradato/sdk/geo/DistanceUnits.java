package com.bradato.sdk.geo;

/**
 * The units of a distance on the earth.
 */
public enum DistanceUnits {
  KILOMETERS, MILES;

  /** The units of a name in any case. */
  public static DistanceUnits fromExternal(String value) {
    // For example, " Miles " gives MILES. A null value throws NullPointerException, and an unknown
    // name throws IllegalArgumentException.
    return valueOf(value.trim().toUpperCase());
  }

  /** The name as the query language writes it. */
  public String toExternal() {
    return name().toLowerCase();
  }
}
