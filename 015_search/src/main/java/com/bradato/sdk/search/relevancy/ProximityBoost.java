package com.bradato.sdk.search.relevancy;

import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The boost settings used for proximity boosts.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@SuppressWarnings("serial")
public final class ProximityBoost extends AbstractBoost {
    /**
     * The default proximity boost.
     */
    public static final int DEFAULT_PROXIMITY_BOOST = 100;
    /**
     * The default position boost.
     */
    public static final int DEFAULT_POSITION_BOOST = 100;
    /**
     * The default frequency boost.
     */
    public static final int DEFAULT_FREQUENCY_BOOST = 100;
    /**
     * The default norms setting.
     */
    public static final boolean DEFAULT_NORMS_ENABLED = true;
    /**
     * The default minimum value.
     */
    public static final int DEFAULT_MINIMUM = 0;
    /**
     * The default distance value.
     */
    public static final int DEFAULT_DISTANCE = 10;
    /**
     * The target field for the boostes.
     */
    protected String field = null;
    
    /**
     * The base boost for an instance of the term.
     */
    private int boost = DEFAULT_FREQUENCY_BOOST;
    
    /**
     * The base position boost for an instance of the term.
     */
    private int positionBoost = DEFAULT_POSITION_BOOST;
    
    /**
     * The base boost for a proximate term.
     */
    private int proximityBoost = DEFAULT_PROXIMITY_BOOST;
    
    /**
     * Whether to enable norms.
     */
    private boolean norms = DEFAULT_NORMS_ENABLED;
    
    /**
     * The minimum to enable the proximity boost.
     */
    private int minimum = DEFAULT_MINIMUM;
    
    /**
     * The distance to enable the proximity boost.
     */
    private int distance = DEFAULT_DISTANCE;

    /**
     * The boosts for different field scopes. 
     */
    private List<ProximityScopeBoost> scopeBoosts = new ArrayList<ProximityScopeBoost>();
    
    /**
     * Default ctor.
     */
    public ProximityBoost() {
        super();
    }

    /**
     * Constructs a proximity boost with specific boosts.
     * 
     * @param boost the base frequency boost.
     */
    public ProximityBoost(final int boost) {
        super();
        this.boost = boost;
    }
    
    /**
     * @return the field
     */
    public String getField() {
        return field;
    }

    /**
     * Sets the field controlling the boost.
     * 
     * @param value the field to set
     */
    public void setField(final String value) {
        this.field = value;
    }

    /**
     * @return the distance
     */
    public int getDistance() {
        return distance;
    }

    /**
     * Sets the distance beyond which proximity isn't considered at all.
     * 
     * @param value the distance to set
     */
    public void setDistance(final int value) {
        this.distance = value;
    }

    /**
     * @return the minimum
     */
    public int getMinimum() {
        return minimum;
    }
    
    /**
     * Sets the minimum term count before the proximity boosts are enabled.
     * @param value the value.
     */
    public void setMinimum(final int value) {
        this.minimum = value;
    }

    /**
     * @return the boost
     */
    public int getBoost() {
        return boost;
    }

    /**
     * Sets the base boost for each term instance.
     * 
     * @param value the boost to set
     */
    public void setBoost(final int value) {
        this.boost = value;
    }

    /**
     * @return whether norms are enabled for the boost.
     */
    public boolean isNorms() {
        return norms;
    }

    /**
     * Enables or disables the use of norms in the proximity.
     * 
     * @param value whether norms are enabled.
     */
    public void setNorms(final boolean value) {
        this.norms = value;
    }

    /**
     * @return the proximityBoost
     */
    public int getProximityBoost() {
        return proximityBoost;
    }

    /**
     * Sets the proximity boost.
     * 
     * @param value the boost to set
     */
    public void setProximityBoost(final int value) {
        this.proximityBoost = value;
    }

    /**
     * @return the positionBoost
     */
    public int getPositionBoost() {
        return positionBoost;
    }

    /**
     * Sets the boost for position.
     * 
     * @param value the value.
     */
    public void setPositionBoost(final int value) {
        this.positionBoost = value;
    }
    
    /**
     * Adds a proximity-scope boost.
     * 
     * @param value the value.
     */
    public void addScopeBoost(final ProximityScopeBoost value) {
        // Appends to the live list, so duplicate scopes are kept and each one is written out.
        scopeBoosts.add(value);
    }
    
    /**
     * Returns all field related boosts.
     * 
     * @return the boost for the specific fields 
     */
    public List<ProximityScopeBoost> getScopeBoosts() {
        // Returns a copy, so changing the returned list does not alter this boost.
        return new ArrayList<ProximityScopeBoost>(scopeBoosts);
    }

    /**
     * Sets a new set of field boosts.
     * 
     * @param value the field boosts.
     */
    public void setScopeBoosts(final List<ProximityScopeBoost> value) {
        // The list is copied and null becomes an empty list, so scopeBoosts is never null after
        // this call.
        if (value != null) {
            this.scopeBoosts = new ArrayList<ProximityScopeBoost>(value);
        } else {
            this.scopeBoosts = new ArrayList<ProximityScopeBoost>();
        }
    }
    

    
    /**
     * Hashes only the boosts and norms flag, a subset of what equals compares, so equal boosts
     * still hash alike.
     */
    @Override
    public int hashCode() {
        int hash = boost;
        hash = ObjectUtils.hashCode(hash, positionBoost);
        hash = ObjectUtils.hashCode(hash, proximityBoost);
        hash = ObjectUtils.hashCode(hash, norms);
        return hash;
    }


    @Override
    public boolean equals(final Object other) {
        if (other instanceof ProximityBoost) {
            final ProximityBoost o = (ProximityBoost)other;
            return (ObjectUtils.equals(field, o.field) && (boost == o.boost) && (norms == o.norms) && (distance == o.distance) && (minimum == o.minimum)
                  &&(proximityBoost == o.proximityBoost) && (positionBoost == o.positionBoost )&& ObjectUtils.equals((Object) scopeBoosts, (Object) o.scopeBoosts));
        }
        return false;
    }

    @Override
    public ProximityBoost clone() {
        return (ProximityBoost)super.clone();
    }

    @Override
    public void toString(final String type, final StringBuilder buffer) {
        // The prefix stays empty until the first value is written, so no leading comma appears
        // when the field and early settings are at their defaults.
        String prefix = "";
        buffer.append(type).append('(');
        if (field != null) {
            buffer.append(prefix).append("field=").append(field);
            prefix = ",";
        }
        // A setting equal to its default is skipped; valueOf restores it from the initializers, so
        // leaving it out loses nothing.
        if (boost != DEFAULT_FREQUENCY_BOOST) {
            buffer.append(prefix).append("boost=").append(boost);
            prefix = ",";
        }
        if (distance != DEFAULT_DISTANCE) {
            buffer.append(prefix).append("distance=").append(distance);
            prefix = ",";
        }
        if (minimum != DEFAULT_MINIMUM) {
            buffer.append(prefix).append("minimum=").append(minimum);
            prefix = ",";
        }
        if (norms != DEFAULT_NORMS_ENABLED) {
            buffer.append(prefix).append("norms=").append(norms);
            prefix = ",";
        }
        if (proximityBoost != DEFAULT_PROXIMITY_BOOST) {
            buffer.append(prefix).append("proximity=").append(proximityBoost);
            prefix = ",";
        }
        if (positionBoost != DEFAULT_POSITION_BOOST) {
            buffer.append(prefix).append("position=").append(positionBoost);
            prefix = ",";
        }
        if (scopeBoosts != null) {
            for(ProximityScopeBoost scope : scopeBoosts) {
                buffer.append(prefix);
                // Each scope is written as scope(name,boost,completeness), the form that the
                // "scope" branch of valueOf reads back.
                scope.toString("scope", buffer);
                prefix = ",";
            }
        }
        buffer.append(')');
    }

    /**
     * Parses a string into a proximity boost model.
     * 
     * @param reader the reader.
     * @return the proximity-boost model.
     */
    public static ProximityBoost valueOf(final StringParser reader) {
        final ProximityBoost boost = new ProximityBoost();
        // This method reads its own parentheses. Inside a caller's "proximity(...)" the settings
        // therefore carry a second pair, e.g. "proximity((boost=50))". "()" returns an all-default
        // boost.
        reader.require(StringParser.TokenType.LPAREN);
        if (reader.expect(StringParser.TokenType.RPAREN)) {
            return boost;
        }
        do {
            // Keywords are matched case-insensitively; later values for the same keyword overwrite
            // earlier ones, except scopes, which accumulate.
            String keyword = reader.readKeyword().toLowerCase();
            if (keyword.equals("field")) {
                reader.require(StringParser.TokenType.EQ);
                boost.setField(reader.readString());
            } else if (keyword.equals("boost")) {
                reader.require(StringParser.TokenType.EQ);
                boost.setBoost(reader.readInteger());
            } else if (keyword.equals("distance")) {
                reader.require(StringParser.TokenType.EQ);
                boost.setDistance(reader.readInteger());
            } else if (keyword.equals("minimum")) {
                reader.require(StringParser.TokenType.EQ);
                boost.setMinimum(reader.readInteger());
            } else if (keyword.equals("norms")) {
                reader.require(StringParser.TokenType.EQ);
                boost.setNorms(reader.readBoolean());
            } else if (keyword.equals("proximity")) {
                reader.require(StringParser.TokenType.EQ);
                boost.setProximityBoost(reader.readInteger());
            } else if (keyword.equals("position")) {
                reader.require(StringParser.TokenType.EQ);
                boost.setPositionBoost(reader.readInteger());
            } else if (keyword.equals("scope")) {
                // A scope is written as "scope(title,50,10)"; ProximityScopeBoost.valueOf reads
                // the inside positionally.
                reader.require(StringParser.TokenType.LPAREN);
                boost.addScopeBoost(ProximityScopeBoost.valueOf(reader));
                reader.require(StringParser.TokenType.RPAREN);
            }
        } while(reader.expect(StringParser.TokenType.COMMA));
        reader.require(StringParser.TokenType.RPAREN);
        return boost;
    }
    
}
