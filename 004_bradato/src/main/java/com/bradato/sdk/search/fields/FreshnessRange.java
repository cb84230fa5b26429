/*
 * Holds one piece of a freshness boost: a quadratic in the time distance, valid up to maxDelta
 * units of the given resolution. The coefficients start at zero and the resolution at the default,
 * and toString leaves out every value still at that start, so new FreshnessRange(10) prints as
 * just range(10). equals and hashCode use all five values, and clone copies them.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.util.TimeResolution;

import java.io.Serializable;
import java.util.Objects;

/**
 * A range of a freshness boost: up to maxDelta units of time from the center, the boost is
 * a*t^2 + b*t + c. Its text, "range(maxDelta, a=.., b=.., c=.., unit=..)", is the form that
 * {@link Freshness} reads; values at their defaults are left out.
 */
public class FreshnessRange implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * toString compares the resolution with this constant by identity, so a range whose unit was
     * never changed prints without unit=.
     */
    public static final TimeResolution DEFAULT_RESOLUTION = Freshness.DEFAULT_CENTER_RESOLUTION;

    private long maxDelta;
    private TimeResolution resolution = DEFAULT_RESOLUTION;
    private double quadratic;
    private double linear;
    private double constant;

    public FreshnessRange(long maxDelta) {
        this.maxDelta = maxDelta;
    }

    public FreshnessRange(long maxDelta, double quadratic, double linear, double constant) {
        this(maxDelta, DEFAULT_RESOLUTION, quadratic, linear, constant);
    }

    public FreshnessRange(long maxDelta, TimeResolution resolution, double quadratic, double linear, double constant) {
        this.maxDelta = maxDelta;
        this.resolution = resolution;
        this.quadratic = quadratic;
        this.linear = linear;
        this.constant = constant;
    }

    public long getMaxDelta() {
        return maxDelta;
    }

    public void setMaxDelta(long value) {
        maxDelta = value;
    }

    public TimeResolution getResolution() {
        return resolution;
    }

    public void setResolution(TimeResolution value) {
        resolution = value;
    }

    public double getQuadratic() {
        return quadratic;
    }

    public void setQuadratic(double value) {
        quadratic = value;
    }

    public double getLinear() {
        return linear;
    }

    public void setLinear(double value) {
        linear = value;
    }

    public double getConstant() {
        return constant;
    }

    public void setConstant(double value) {
        constant = value;
    }

    @Override
    public FreshnessRange clone() {
        try {
            // Every field is a primitive or the resolution reference, so the field-by-field copy
            // of Object.clone is complete and the resolution is shared; the class is Cloneable, so
            // Object.clone does not throw here.
            return (FreshnessRange) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof FreshnessRange)) {
            return false;
        }
        FreshnessRange o = (FreshnessRange) other;
        // Double.compare, unlike ==, treats NaN as equal to itself and 0.0 as different from -0.0,
        // which agrees with how Objects.hash hashes the boxed doubles.
        return maxDelta == o.maxDelta && resolution == o.resolution && Double.compare(quadratic, o.quadratic) == 0
                && Double.compare(linear, o.linear) == 0 && Double.compare(constant, o.constant) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(maxDelta, resolution, quadratic, linear, constant);
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder("range(").append(maxDelta);
        // Example: maxDelta 30, a=0, b=2.5, c=1 at the default unit gives range(30, b=2.5, c=1.0);
        // the doubles print with a decimal point.
        if (quadratic != 0) {
            buffer.append(", a=").append(quadratic);
        }
        if (linear != 0) {
            buffer.append(", b=").append(linear);
        }
        if (constant != 0) {
            buffer.append(", c=").append(constant);
        }
        if (resolution != DEFAULT_RESOLUTION) {
            buffer.append(", unit=").append(resolution);
        }
        return buffer.append(')').toString();
    }
}
