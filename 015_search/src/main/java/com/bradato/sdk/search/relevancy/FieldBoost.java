package com.bradato.sdk.search.relevancy;

import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A boost applied to a single field or a user context.
 *
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class FieldBoost extends AbstractBoost {

    /**
     * The name of the field or context this boost applies to
     */
    protected String field;

    /**
     * The amount of the boost
     */
    protected int boost;

    protected boolean norms;

    /**
     * The score mode used when combining child scoreable queries into a parent query. The default mode is TFIDF.
     *
     */
    @XmlElement(defaultValue = "TFIDF")
    protected ScoreMode mode = ScoreMode.TFIDF;

    /**
     * Constructor
     */
    private FieldBoost() {
        // Used for serialization. Its defaults match FieldBoost(field, boost): boost 100, norms
        // on, TFIDF.
        this(null, 100, true, ScoreMode.TFIDF);
    }

    /**
     * Constructor
     * @param field The field name
     * @param boost The boost value
     */
    public FieldBoost(String field, int boost) {
        this(field, boost, true, ScoreMode.TFIDF);
    }

    /**
     * Constructor
     * @param field The field name
     * @param boost The boost value
     * @param norms True to adjust norms, false to disable them.
     * @param mode Score mode to use when combining child scoreable queries into a parent query
     */
    public FieldBoost(String field, int boost, boolean norms, ScoreMode mode) {
        this.field = field;
        this.boost = boost;
        this.norms = norms;
        this.mode = mode;
    }

    /**
     * Returns the field.
     * @return the field.
     */
    public String getField() {
        return field;
    }

    /**
     * Returns the boost amount.
     * @return the boost amount.
     */
    public int getBoost() {
        return boost;
    }

    /**
     * Returns whether to adjust the norms.
     * @return whether to adjust the norms
     */
    public boolean isNorms() {
        return norms;
    }

    /**
     * Returns the score mode
     * @return the score mode
     */
    public ScoreMode getMode()
    {
        return mode;
    }

    @Override
    public int hashCode() {
        // Only field and boost are hashed. equals also compares norms and mode, which stays
        // consistent because equal boosts still hash alike.
        int hash = ObjectUtils.hashCode(field);
        hash = ObjectUtils.hashCode(hash, boost);
        return hash;
    }

    @Override
    public boolean equals(Object other) {
        if (other != null && other instanceof FieldBoost) {
            FieldBoost ob = (FieldBoost)other;
            return ObjectUtils.equals(field, ob.field) && boost==ob.boost && norms==ob.norms && mode==ob.mode;
        }
        return(false);
    }

    @Override
    public FieldBoost clone() {
        // This is a shallow copy; the result shares field and mode with this boost.
        return (FieldBoost)super.clone();
    }

    /**
     * {@inheritDoc}
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return field + ":" + boost;
    }

    @Override
    public void toString(String type, StringBuilder buffer)
    {
        // Writes, for example, term(title,50,true,tfidf). The mode is lower-cased here and
        // upper-cased again by valueOf, so the text reads back.
        buffer.append(type).append('(');
        buffer.append(field);
        buffer.append(',').append(boost);
        buffer.append(',').append(norms);
        buffer.append(',').append(mode.toString().toLowerCase());
        buffer.append(')');
    }

    /**
     * Creates a new FieldBoost
     *
     * @param reader The reader to parse from
     * @return The new boost
     */
    public static FieldBoost valueOf(StringParser reader) {
        // Each trailing part is optional and follows a comma. "title" gives boost 100, norms true
        // and TFIDF; "title,50" changes only the boost.
        final String field = reader.readString();
        final int boost = reader.expect(StringParser.TokenType.COMMA) ? reader.readInteger() : 100;
        final boolean norms = reader.expect(StringParser.TokenType.COMMA) ? reader.readBoolean() : true;
        final ScoreMode mode = reader.expect(StringParser.TokenType.COMMA) ? ScoreMode.valueOf(reader.readString().toUpperCase()) : ScoreMode.TFIDF;
        return(new FieldBoost(field, boost, norms, mode));
    }
}
