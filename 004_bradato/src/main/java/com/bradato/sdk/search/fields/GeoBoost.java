package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

import java.util.Objects;

/**
 * Generates boost values so as to favor results that are close by.
 */
public class GeoBoost extends UnaryFieldExpression
{
    /**
     * No range checks are made: any double is stored, including NaN and values beyond ±90 or ±180.
     */
    private double latitude, longitude;

    /**
     * Create a new field.
     * @param fieldName The name of the field containing the geo location
     * @param latitude The latitude of the reference location about which the distances are
     * computed.
     * @param longitude The longitude of the reference location about which the distances are
     * computed.
     */
    public GeoBoost(String fieldName, double latitude, double longitude)
    {
        // The name is wrapped in a StoredField holding the location.
        this(new StoredField(fieldName), latitude, longitude);
    }

    /**
     * Create a new field.
     * @param expression An expression yielding a string field containing the geo location.
     * @param latitude The latitude of the reference location about which the distances are
     * computed.
     * @param longitude The longitude of the reference location about which the distances are
     * computed.
     */
    public GeoBoost(FieldExpression expression, double latitude, double longitude)
    {
        super(expression);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** {@inheritDoc} */
    @Override
    public SchemaField.Type getType(Schema schema)
    {
        return SchemaField.Type.DOUBLE;
    }

    /**
     * The latitude of the reference location about which the distances are
     * computed.
     * @return The latitude.
     */
    public double getLatitude()
    {
        return latitude;
    }

    /**
     * The latitude of the reference location about which the distances are
     * computed.
     * @param latitude The latitude.
     */
    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    /**
     * The longitude of the reference location about which the distances are
     * computed.
     * @return The longitude.
     */
    public double getLongitude()
    {
        return longitude;
    }

    /**
     * The longitude of the reference location about which the distances are
     * computed.
     * @param longitude The longitude.
     */
    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    /** {@inheritDoc} */
    @Override
    protected void toString(StringBuilder buffer, StringMode mode)
    {
        buffer.append("GEOBOOST(");
        mode.toString(buffer, expression);
        // Both coordinates are always written, matching valueOf, which requires them.
        buffer.append(", ").append(latitude);
        buffer.append(", ").append(longitude);
        buffer.append(')');
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode()
    {
        int hash = super.hashCode();
        hash = ObjectUtils.hashCode(hash, latitude);
        hash = ObjectUtils.hashCode(hash, longitude);
        return hash;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object other)
    {
        if (other instanceof GeoBoost)
        {
            GeoBoost geo = (GeoBoost) other;
            // Objects.equals boxes the doubles, and Double.equals compares bit patterns, so NaN
            // equals NaN while 0.0 and -0.0 differ.
            return Objects.equals(latitude, geo.latitude)
                && Objects.equals(longitude, geo.longitude)
                && super.equals(other);
        }

        return false;
    }

    /** {@inheritDoc} */
    @Override
    public GeoBoost clone()
    {
        return (GeoBoost) super.clone();
    }

    /** {@inheritDoc} */
    @Override
    protected GeoBoost clone(FieldExpression e)
    {
        // Builds a fresh instance around the new child instead of copying this one.
        return new GeoBoost(e, latitude, longitude);
    }

    /**
     * Parse an instance of this class.
     * @param reader The input stream from which to read.
     * @return The parsed instance.
     */
    public static GeoBoost valueOf(StringParser reader)
    {
        GeoBoost f;
        FieldExpression expression = parse(reader);
        double latitude = reader.getParameter("geo.latitude", 0.0);
        double longitude = reader.getParameter("geo.longitude", 0.0);

        // Both coordinates are positional and required: GEOBOOST(expr, lat, lon).
        reader.require(StringParser.TokenType.COMMA);
        latitude = reader.readDouble();
        reader.require(StringParser.TokenType.COMMA);
        longitude = reader.readDouble();

        f = new GeoBoost(expression, latitude, longitude);
        return f;
    }
}
