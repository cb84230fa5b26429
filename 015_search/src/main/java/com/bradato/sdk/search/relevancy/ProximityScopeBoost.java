package com.bradato.sdk.search.relevancy;

import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A scope-specific proximity-boost setting.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@SuppressWarnings("serial")
public final class ProximityScopeBoost extends AbstractBoost {
    /**
     * The default completeness boost.
     */
    private static final int DEFAULT_COMPLETENESS = 0;
    /**
     * The name of the proximity scope.
     */
    protected String name;
    /**
     * The proximity boost.
     */
    protected int boost = ProximityBoost.DEFAULT_FREQUENCY_BOOST;
    /**
     * The completeness boost for completely matching a scope instance.
     */
    protected int completeness = DEFAULT_COMPLETENESS;
    
    
    /**
     * Default ctor.
     */
    private ProximityScopeBoost() {
        // JAXB needs a no-arg constructor; the name stays null until unmarshalling fills it.
        this(null, ProximityBoost.DEFAULT_FREQUENCY_BOOST, DEFAULT_COMPLETENESS);
    }
    
    /**
     * Constructs a proximity scope boost with simple settings.
     * 
     * @param name the scope name.
     * @param boost the base boost for a term match.
     */
    public ProximityScopeBoost(final String name, final int boost) {
        this(name, boost, DEFAULT_COMPLETENESS);
    }
    
    /**
     * Constructs a proximity scope boost.
     *  
     * @param name the name of the scope.
     * @param boost the base boost for a term match.
     * @param completeness the completeness boost for completely matching a scope instance. 
     */
    public ProximityScopeBoost(final String name, final int boost, final int completeness) {
        this.name = name;
        this.boost = boost;
        this.completeness = completeness;
    }

    public String getName() {
        return name;
    }

    public int getBoost() {
        return boost;
    }

    public int getCompleteness() {
        return completeness;
    }
    
    /**
     * Hashes name and boost only, a subset of what equals compares, so equal scope boosts still
     * hash alike.
     */
    @Override
    public int hashCode() {
        int hash = ObjectUtils.hashCode(name);
        hash = ObjectUtils.hashCode(hash, boost);
        return hash;
    }

    @Override
    public boolean equals(final Object other) {
        if ((other != null) && (other instanceof ProximityScopeBoost)) {
            final ProximityScopeBoost ob = (ProximityScopeBoost)other;
            return (name.equals(ob.name) && (boost == ob.boost) && (completeness == ob.completeness));
        }
        return false;
    }

    @Override
    public ProximityScopeBoost clone() {
        return (ProximityScopeBoost)super.clone();
    }

    @Override
    public String toString() {
        // This short form drops completeness; only the buffer form below is readable by valueOf.
        return name + ':' + boost;
    }

    @Override
    public void toString(final String type, final StringBuilder buffer) {
        // Writes all three values positionally, the order valueOf reads them in.
        buffer.append(type).append('(').append(name);
        buffer.append(',').append(boost);
        buffer.append(',').append(completeness);  
        buffer.append(')');
    }

    
    /**
     * Parses a proximity-scope boost from a string.
     *
     * @param reader the reader.
     * @return the proximity scope boost.
     */
    public static ProximityScopeBoost valueOf(final StringParser reader) {
        final String name = reader.readString();
        // Values are positional: completeness can only be given after a boost. "title" gives boost
        // 100 and completeness 0; "title,50" gives completeness 0.
        final int boost = (reader.expect(StringParser.TokenType.COMMA)) ? reader.readInteger() : ProximityBoost.DEFAULT_FREQUENCY_BOOST; 
        final int completeness = (reader.expect(StringParser.TokenType.COMMA)) ? reader.readInteger() : DEFAULT_COMPLETENESS;
        return new ProximityScopeBoost(name, boost, completeness);
    }    
    
}
