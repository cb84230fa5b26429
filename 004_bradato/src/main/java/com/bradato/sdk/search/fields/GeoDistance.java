package com.bradato.sdk.search.fields;

import com.bradato.sdk.geo.DistanceUnits;
import com.bradato.sdk.geo.Point;
import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

import java.util.Objects;

/**
 * Generates field values that indicate the separation between the geo
 * location in the field and the specified reference point.
 */
public class GeoDistance extends UnaryFieldExpression
{
    private double latitude, longitude;
    /**
     * KILOMETERS comes from this initializer only. The four-argument constructor overwrites it
     * with whatever it is given.
     */
    private DistanceUnits distanceUnits = DEFAULT_DISTANCE_UNITS;

    /** The default value for the distance unit's property. */
    public static final DistanceUnits DEFAULT_DISTANCE_UNITS = DistanceUnits.KILOMETERS;

    /**
     * Create a new field.
     * @param fieldName The name of the field containing the geo location
     * @param center The reference location about which the distances are
     * computed.
     * @param units The units in which to measure those distances.
     */
    public GeoDistance(String fieldName, Point center, DistanceUnits units)
    {
        // A null center throws NullPointerException. Its coordinates are copied as primitives, so
        // later changes to the Point are not seen.
        this(new StoredField(fieldName), center.getLatitude(), center.getLongitude(), units);
    }

    /**
     * Create a new field.
     * @param fieldName The name of the field containing the geo location
     * @param latitude The latitude of the reference location about which the distances are
     * computed.
     * @param longitude The longitude of the reference location about which the distances are
     * computed.
     */
    public GeoDistance(String fieldName, double latitude, double longitude)
    {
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
    public GeoDistance(FieldExpression expression, double latitude, double longitude)
    {
        this(expression, latitude, longitude, DEFAULT_DISTANCE_UNITS);
    }

    /**
     * Create a new field.
     * @param expression An expression yielding a string field containing the geo location.
     * @param latitude The latitude of the reference location about which the distances are
     * computed.
     * @param longitude The longitude of the reference location about which the distances are
     * computed.
     * @param distanceUnits The units in which to measure those distances.
     */
    public GeoDistance(FieldExpression expression, double latitude, double longitude,
        DistanceUnits distanceUnits)
    {
        super(expression);
        this.latitude = latitude;
        this.longitude = longitude;
        // Stored as given, null included. Only the shorter constructors supply KILOMETERS.
        this.distanceUnits = distanceUnits;
    }

    /** {@inheritDoc} */
    @Override
    public SchemaField.Type getType(Schema schema)
    {
        return SchemaField.Type.DOUBLE;
    }

    /**
     * Get the units in which distances are measured.
     * @return The unit's in which distances are measured.  If not set then
     * {@link DistanceUnits#KILOMETERS} is used.
     */
    public DistanceUnits getDistanceUnits()
    {
        return distanceUnits;
    }

    /**
     * set the units in which distances are measured.
     * @param value The unit's in which distances are measured.
     */
    public void setDistanceUnits(DistanceUnits value)
    {
        this.distanceUnits = value;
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
        buffer.append("GEODISTANCE(");
        mode.toString(buffer, expression);
        buffer.append(", ").append(latitude);
        buffer.append(", ").append(longitude);
        // Units are written only when they differ from the default, matching the optional fourth
        // argument in valueOf. A null unit is not the default, so it is written.
        if (this.distanceUnits != DEFAULT_DISTANCE_UNITS)
        {
            buffer.append(", ").append(distanceUnits);
        }
        buffer.append(')');
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode()
    {
        int hash = super.hashCode();
        hash = ObjectUtils.hashCode(hash, latitude);
        hash = ObjectUtils.hashCode(hash, longitude);
        hash = ObjectUtils.hashCode(hash, distanceUnits);
        return hash;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object other)
    {
        if (other instanceof GeoDistance)
        {
            GeoDistance geo = (GeoDistance) other;
            // Doubles are compared through Double.equals: NaN equals NaN, and 0.0 differs from
            // -0.0.
            return Objects.equals(latitude, geo.latitude)
                && Objects.equals(longitude, geo.longitude)
                && Objects.equals(distanceUnits, geo.distanceUnits)
                && super.equals(other);
        }

        return false;
    }

    /** {@inheritDoc} */
    @Override
    public GeoDistance clone()
    {
        return (GeoDistance) super.clone();
    }

    /** {@inheritDoc} */
    @Override
    protected GeoDistance clone(FieldExpression e)
    {
        // Builds a fresh instance around the new child, carrying the units over.
        return new GeoDistance(e, latitude, longitude, distanceUnits);
    }

    /**
     * Parse an instance of this class.
     * @param reader The input stream from which to read.
     * @return The parsed instance.
     */
    public static GeoDistance valueOf(StringParser reader)
    {
        GeoDistance f;
        FieldExpression expression = parse(reader);
        double latitude = reader.getParameter("geo.latitude", 0.0);
        double longitude = reader.getParameter("geo.longitude", 0.0);
        // Used when the optional units argument is absent.
        DistanceUnits distanceUnits = DEFAULT_DISTANCE_UNITS;

        // GEODISTANCE(expr, lat, lon [, units]). Latitude and longitude are positional and
        // required.
        reader.require(StringParser.TokenType.COMMA);
        latitude = reader.readDouble();
        reader.require(StringParser.TokenType.COMMA);
        longitude = reader.readDouble();

        if (reader.expect(StringParser.TokenType.COMMA))
        {
            // The units text goes through DistanceUnits.fromExternal, not Enum.valueOf.
            distanceUnits = DistanceUnits.fromExternal(reader.readString());
        }

        f = new GeoDistance(expression, latitude, longitude, distanceUnits);
        return f;
    }
}
