package com.bradato.sdk.search.relevancy;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.search.QueryFeedback;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents the relevancy scoring options for a single field.
 *
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@com.bradato.util.SuppressWarnings("serial")
public final class FieldRelevancy implements Cloneable, Serializable {

    /**
     * Shared empty arrays. copyOf returns these for size zero, and validation keeps unchanged
     * arrays by identity, so empty lists never force a copy.
     */
    private static final FieldBoost[] NULL_FIELD_BOOSTS = new FieldBoost[0];
    private static final ProximityBoost[] NULL_PROX_BOOSTS = new ProximityBoost[0];

    /**
     * If null, this is a default search field config.
     */
    private String name = null;

    /**
     * The amount to boost this field by.
     */
    protected int defaultBoost = 100;

    /**
     * Indicates whether norms are applied to relevancy calculations.
     */
    protected boolean norms = true;

    /**
     * Sets the mode to use when combining child scoreable queries into a parent query. The default mode is TFIDF.
     * The {@link ScoreMode} enum describes the full list of possible values and their meanings.
     */
    @XmlElement(defaultValue = "TFIDF")
    protected ScoreMode mode = ScoreMode.TFIDF;

    /**
     * A set of term-level boosts for this field.
     */
    protected FieldBoost[] term = NULL_FIELD_BOOSTS;

    /**
     * A set of phrase-level completeness boosts for this field.
     */
    protected FieldBoost[] completeness = NULL_FIELD_BOOSTS;

    /**
     * A set of phrase-level multi-term boosts for this field.
     */
    protected FieldBoost[] phrase = NULL_FIELD_BOOSTS;

    /**
     * A set of boosts indicating that two terms should appear near each other in the same field.
     */
    protected ProximityBoost[] proximity = NULL_PROX_BOOSTS;


    /**
     * Constructor for serialization.
     */
    @com.bradato.util.SuppressWarnings("unused")
    private FieldRelevancy() {}

    /**
     * Constructor
     *
     * @param name The field name or context name
     */
    public FieldRelevancy(String name) {
        // A null name makes this the default search field config. Boosts without a field then
        // resolve to the schema's default search field.
        this.name = name;
    }

    public boolean isPhraseEnabled()
    {
        // True when there is at least one phrase boost or one completeness boost.
        return phrase.length + completeness.length > 0;
    }

    public boolean isProximityEnabled()
    {
        return proximity.length > 0;
    }

    /**
     * Returns the name of this field or context
     * @return The name of the field or context.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the default boost.
     * @return The default boost.
     */
    public int getDefaultBoost()
    {
        return defaultBoost;
    }

    /**
     * Sets the desired default boost.
     * @param value The boost value.
     */
    public void setDefaultBoost(int value)
    {
        this.defaultBoost = value;
    }

    /**
     * Indicates whether norms are applied to relevancy calculations for this field.
     * The default is true.
     *
     * @return True if use norms, false otherwise.
     */
    public boolean isFieldNorms()
    {
        return norms;
    }

    /**
     * Sets whether norms are applied to relevancy calculations for this field.
     * The default is true.
     *
     * @param value True to use norms, false otherwise.
     */
    public void setFieldNorms(boolean value)
    {
        norms = value;
    }

    /**
     * Returns the mode to use when combining child scoreable queries into a parent query. The default mode is TFIDF.
     * The {@link ScoreMode} enum describes the full list of possible values and their meanings.
     *
     * @return the score mode
     */
    public ScoreMode getScoreMode()
    {
        return mode;
    }

    /**
     * Sets the mode to use when combining child scoreable queries into a parent query. The default mode is TFIDF.
     * The {@link ScoreMode} enum describes the full list of possible values and their meanings.
     *
     * @param mode the mode to use
     */
    public void setScoreMode(ScoreMode mode)
    {
        this.mode = mode;
    }

    /**
     * Returns the set of term-level boosts for this field.
     *
     * @return The set of term-level boosts for this field.
     */
    public Iterable<FieldBoost> getTermBoosts()
    {
        // A read-only view over the current array. The add methods swap in a new array, so a view
        // taken earlier keeps the old contents.
        return Collections.unmodifiableList(Arrays.asList(this.term));
    }

    /**
     * Sets the set of term-level boosts for this field.
     *
     * @param b The set of term-level boosts for this field.
     */
    public @com.bradato.util.SuppressWarnings(value = "EI2", justification = "Documented") void setTermBoosts(FieldBoost[] b)
    {
        // The array is kept without copying, so later changes to it show here. It must not be
        // null, since its length is read elsewhere.
        this.term = b;
    }

    /**
     * Adds a new term-level boost for this field.
     *
     * @param value The new term-level boost for this field.
     */
    public void addTermBoost(FieldBoost value)
    {
        // Each add copies into an array one longer: two boosts become a new array of three, with
        // value last.
        term = addFieldBoost(term, value);
    }

    /**
     * Adds a new term-level boost for this field.
     *
     * @param field The name of the field.
     * @param boost The boost amount.
     */
    public void addTermBoost(String field, int boost)
    {
        addTermBoost(new FieldBoost(field, boost));
    }

    /**
     * Returns the set of phrase-level boosts for this field.
     *
     * @return The set of phrase-level boosts for this field.
     */
    public Iterable<FieldBoost> getPhraseBoosts()
    {
        return Collections.unmodifiableList(Arrays.asList(this.phrase));
    }

    /**
     * Sets the set of phrase-level boosts for this field.
     *
     * @param b The set of phrase-level boosts for this field.
     */
    public @com.bradato.util.SuppressWarnings(value = "EI2", justification = "Documented") void setPhraseBoosts(FieldBoost[] b)
    {
        // Same ownership rule as setTermBoosts.
        this.phrase = b;
    }

    /**
     * Adds a new phrase-level boost for this field.
     *
     * @param value The new phrase-level boost for this field.
     */
    public void addPhraseBoost(FieldBoost value)
    {
        phrase = addFieldBoost(phrase, value);
    }

    /**
     * Adds a new phrase-level boost for this field.
     *
     * @param field The name of the field.
     * @param boost The boost amount.
     */
    public void addPhraseBoost(String field, int boost)
    {
        addPhraseBoost(new FieldBoost(field, boost));
    }

    /**
     * Returns the set of completeness boosts for this field.
     *
     * @return The set of completeness boosts for this field.
     */
    public Iterable<FieldBoost> getCompletenessBoosts()
    {
        return Collections.unmodifiableList(Arrays.asList(this.completeness));
    }

    /**
     * Sets the set of completeness boosts for this field.
     *
     * @param b The set of completeness boosts for this field.
     */
    public @com.bradato.util.SuppressWarnings(value = "EI2", justification = "Documented") void setCompletenessBoosts(FieldBoost[] b)
    {
        this.completeness = b;
    }

    /**
     * Adds a new completeness boost for this field.
     *
     * @param value The new completeness boost for this field.
     */
    public void addCompletenessBoost(FieldBoost value)
    {
        completeness = addFieldBoost(completeness, value);
    }

    /**
     * Adds a new completeness boost for this field.
     *
     * @param field The name of the field.
     * @param boost The boost amount.
     */
    public void addCompletenessBoost(String field, int boost)
    {
        addCompletenessBoost(new FieldBoost(field, boost));
    }

    /**
     * Returns the set of proximity boosts for this field.
     *
     * @return The set of proximity boosts for this field.
     */
    public Iterable<ProximityBoost> getProximityBoosts()
    {
        return Collections.unmodifiableList(Arrays.asList(this.proximity));
    }

    /**
     * Sets the set of proximity boosts for this field.
     *
     * @param b The set of proximity boosts for this field.
     */
    public @com.bradato.util.SuppressWarnings(value = "EI2", justification = "Documented") void setProximityBoosts(ProximityBoost[] b)
    {
        this.proximity = b;
    }

    /**
     * Adds a new proximity boost for this field.
     *
     * @param value The new proximity boost for this field.
     */
    public void addProximityBoost(ProximityBoost value)
    {
        // Same growth as addFieldBoost; the new boost goes at the old length.
        final ProximityBoost[] boosts = copyOf(proximity, proximity.length + 1);
        boosts[proximity.length] = value;
        proximity = boosts;
    }

    /**
     * Hashes only on the field/context name this applies to.
     */
    @Override
    public int hashCode()
    {
        return name == null ? 0 : name.hashCode();
    }

    /**
     * Equals another FieldRelevancy if the name and all settings and boosts match.
     */
    @Override
    public boolean equals(Object other)
    {
        if(other instanceof FieldRelevancy) {
            FieldRelevancy o = (FieldRelevancy)other;
            // Arrays are compared element by element in order, so the same boosts in a different
            // order are unequal.
            return ObjectUtils.equals(name, o.name) && defaultBoost==o.defaultBoost && norms==o.norms && mode==o.mode && Arrays.equals(term, o.term) && Arrays.equals(phrase, o.phrase) && Arrays.equals(completeness, o.completeness) && Arrays.equals(proximity, o.proximity);
        }
        return false;
    }

    @Override
    @com.bradato.util.SuppressWarnings("unchecked")
    public FieldRelevancy clone()
    {
        try {
            // The arrays are copied so that adding to the clone leaves this config untouched. The
            // boost objects inside are shared.
            final FieldRelevancy clone = (FieldRelevancy)super.clone();
            clone.term = copyOf(term, term.length);
            clone.phrase = copyOf(phrase, phrase.length);
            clone.completeness = copyOf(completeness, completeness.length);
            clone.proximity = copyOf(proximity, proximity.length);
            return clone;
        } catch(CloneNotSupportedException e) {
            // can't happen since we implement cloneable
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    protected StringBuilder toString(StringBuilder buffer) {
        // For example, name title, boost 150, norms off and one term boost give
        // context(title,150,norms=false,term(title,100,true,tfidf)). Norms and mode are printed
        // only when they differ from the default.
        if(name == null){
            buffer.append("defaultSearchField(");
        } else {
            buffer.append("context(").append(name).append(',');
        }
        buffer.append(defaultBoost);
        if(!norms){
            buffer.append(",norms=false");
        }
        if(mode != ScoreMode.TFIDF){
            buffer.append(",mode=").append(mode.toString());
        }
        for(int i = 0; i < term.length; i++){
            // The comma is appended before each boost writes itself.
            term[i].toString("term", buffer.append(','));
        }
        for(int i = 0; i < phrase.length; i++){
            phrase[i].toString("phrase", buffer.append(','));
        }
        for(int i = 0; i < completeness.length; i++){
            completeness[i].toString("completeness", buffer.append(','));
        }
        for(int i = 0; i < proximity.length; i++){
            proximity[i].toString("prox", buffer.append(','));
        }
        buffer.append(')');
        return buffer;
    }

    protected void parse(StringParser reader) {
        // Expects the default boost first, then comma-led options in any order. Keywords are
        // lower-cased, so matching ignores case; a keyword outside this list sets nothing.
        this.defaultBoost = reader.readInteger();
        while(reader.expect(StringParser.TokenType.COMMA)) {
            final String keyword = reader.readString().toLowerCase();
            if("norms".equals(keyword)) {
                // norms and mode require '='. term, phrase and completeness wrap a FieldBoost in
                // parentheses. prox leaves its syntax to ProximityBoost.valueOf.
                reader.require(StringParser.TokenType.EQ);
                this.norms = reader.readBoolean();
            } else if("mode".equals(keyword)) {
                reader.require(StringParser.TokenType.EQ);
                // The mode text is upper-cased, so "tfidf" selects TFIDF.
                this.mode = ScoreMode.valueOf(reader.readString().toUpperCase());
            } else if("prox".equals(keyword)) {
                addProximityBoost(ProximityBoost.valueOf(reader));
            } else if("term".equals(keyword)) {
                reader.require(StringParser.TokenType.LPAREN);
                addTermBoost(FieldBoost.valueOf(reader));
                reader.require(StringParser.TokenType.RPAREN);
            } else if("phrase".equals(keyword)) {
                reader.require(StringParser.TokenType.LPAREN);
                addPhraseBoost(FieldBoost.valueOf(reader));
                reader.require(StringParser.TokenType.RPAREN);
            } else if("completeness".equals(keyword)) {
                reader.require(StringParser.TokenType.LPAREN);
                addCompletenessBoost(FieldBoost.valueOf(reader));
                reader.require(StringParser.TokenType.RPAREN);
            }
        }
    }

    /**
     * Takes the given search config and returns a version of just this field that's correctly
     * configured according to the given schema.  This config will be returned if there are no changes, otherwise
     * a clone with just the modification will be returned.
     *
     * @param schema The schema to validate against
     * @return A valid version of just this field.
     */
    public FieldRelevancy validate(Schema schema, List<QueryFeedback> feedback, String stage)
    {
        // Every unsupported boost adds a warning to feedback, even when the config comes back
        // unchanged.
        final FieldBoost[] termBoosts = getTermBoosts(schema, feedback, stage);
        final FieldBoost[] phraseBoosts = getPhraseBoosts(schema, feedback, stage);
        final FieldBoost[] completenessBoosts = getCompletenessBoosts(schema, feedback, stage);
        final ProximityBoost[] proximityBoosts = getProximityBoosts(schema, feedback, stage);

        // This is an identity comparison. The helpers return the very same array when all boosts
        // pass, so an unchanged config returns this; only a real change builds a new one.
        if(term != termBoosts || phrase != phraseBoosts || completeness != completenessBoosts || proximity != proximityBoosts) {
            // Name, default boost, norms and mode carry over unchanged; only the boost arrays
            // differ.
            final FieldRelevancy result = new FieldRelevancy(this.name);
            result.defaultBoost = this.defaultBoost;
            result.norms = this.norms;
            result.mode = this.mode;
            result.term = termBoosts;
            result.phrase = phraseBoosts;
            result.completeness = completenessBoosts;
            result.proximity = proximityBoosts;
            return result;
        } else {
            return this;
        }
    }

    /**
     * Checks for errors in term-level field boosts.
     * @param schema The schema.
     * @param feedback Add feedback here
     * @return The valid boosts for this field.
     */
    protected FieldBoost[] getTermBoosts(Schema schema, List<QueryFeedback> feedback, String stage)
    {
        return getBoosts(BoostType.TERM, term, schema, feedback, stage);
    }

    /**
     * Checks for errors in phrase-level field boosts.
     * @param schema The schema.
     * @param feedback Add feedback here
     * @return The valid boosts for this field.
     */
    protected FieldBoost[] getPhraseBoosts(Schema schema, List<QueryFeedback> feedback, String stage)
    {
        return getBoosts(BoostType.PHRASE, phrase, schema, feedback, stage);
    }

    /**
     * Checks for errors in completeness boosts.
     * @param schema The schema.
     * @param feedback Add feedback here
     * @return The valid boosts for this field.
     */
    protected FieldBoost[] getCompletenessBoosts(Schema schema, List<QueryFeedback> feedback, String stage)
    {
        return getBoosts(BoostType.COMPLETENESS, completeness, schema, feedback, stage);
    }

    /**
     * A boost with no field name applies to this config's field. If the config has no name either,
     * it applies to the schema's default search field.
     */
    private String getField(Schema schema, String fieldName) {
        if(fieldName == null) {
            return name == null ? schema.getDefaultSearchField() : name;
        } else {
            return fieldName;
        }
    }

    private FieldBoost[] getBoosts(BoostType boost, FieldBoost[] boosts, Schema schema, List<QueryFeedback> feedback, String stage)
    {
        // The first pass counts valid boosts and reports warnings. The second pass filters with
        // the two-argument supported, which adds no feedback. For example, three boosts with one
        // unsupported give a new array of two, in the original order.
        int valid = 0;
        for(int i = 0; i < boosts.length; i++){
            if(boost.supported(stage, feedback, schema, getField(schema, boosts[i].getField()))){
                valid++;
            }
        }
        if(valid == boosts.length){
            return boosts;
        } else if(valid == 0){
            // Every boost was rejected, so the shared empty array replaces them. An empty input
            // has already returned above, since 0 equals its length.
            return NULL_FIELD_BOOSTS;
        } else {
            int size = 0;
            FieldBoost[] result = new FieldBoost[valid];
            for(int i = 0; i < boosts.length; i++){
                if(boost.supported(schema, getField(schema, boosts[i].getField()))){
                    result[size] = boosts[i];
                    size++;
                }
            }
            return result;
        }
    }

    /**
     * Checks for errors in proximity boosts.
     * @param schema The schema.
     * @param feedback Add feedback here
     * @return The valid proximity boosts for this field.
     */
    private ProximityBoost[] getProximityBoosts(Schema schema, List<QueryFeedback> feedback, String stage)
    {
        // Same two-pass counting and filtering as getBoosts, applied to the proximity boosts.
        int valid = 0;
        for(int i = 0; i < proximity.length; i++){
            if(BoostType.PROXIMITY.supported(stage, feedback, schema, getField(schema, proximity[i].getField()))){
                valid++;
            }
        }
        if(valid == proximity.length){
            return proximity;
        } else if(valid == 0){
            return NULL_PROX_BOOSTS;
        } else {
            int size = 0;
            ProximityBoost[] result = new ProximityBoost[valid];
            for(int i = 0; i < proximity.length; i++){
                if(BoostType.PROXIMITY.supported(schema, getField(schema, proximity[i].getField()))){
                    result[size] = proximity[i];
                    size++;
                }
            }
            return result;
        }
    }

    private static final FieldBoost[] addFieldBoost(FieldBoost[] current, FieldBoost value)
    {
        final FieldBoost[] boosts = copyOf(current, current.length + 1);
        boosts[current.length] = value;
        return boosts;
    }

    protected static final FieldBoost[] copyOf(FieldBoost[] value, int size) {
        // Size zero yields the shared empty array. A larger size copies whatever fits and leaves
        // the rest null: copying two boosts to size three leaves index 2 null for the caller to
        // fill.
        if(size == 0) {
            return NULL_FIELD_BOOSTS;
        } else {
            final FieldBoost[] copy = new FieldBoost[size];
            System.arraycopy(value, 0, copy, 0, Math.min(size, value.length));
            return copy;
        }
    }

    private static final ProximityBoost[] copyOf(ProximityBoost[] value, int size) {
        // Same rules as the FieldBoost copyOf.
        if(size == 0) {
            return NULL_PROX_BOOSTS;
        } else {
            final ProximityBoost[] copy = new ProximityBoost[size];
            System.arraycopy(value, 0, copy, 0, Math.min(size, value.length));
            return copy;
        }
    }
}
