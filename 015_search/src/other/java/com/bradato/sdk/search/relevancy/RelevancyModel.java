package com.bradato.sdk.search.relevancy;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.search.QueryFeedback;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.util.FieldExpressionFactory;
import com.bradato.util.ObjectUtils;
import com.bradato.util.parser.StringParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class encapsulates the settings for the relevancy parameters of a query.
 * This includes tfidf-boost and position-boost settings.
 */
public class RelevancyModel implements Cloneable, Serializable {
    
    /**
     * Message code attached to feedback when a boost is dropped because the schema does not
     * support it on that field.
     */
    public static final String RELEVANCY_MODEL_WARNING = "relevancymodel.warning";
    
    /**
     * Generated serialization.
     */
    private static final long serialVersionUID = 919904906978987047L;
    
    /**
     * The name of the model.
     */
    private String name = null;
    
    /**
     * The schema name adhered to by the model.
     */
    private String schemaName = null;

    /**
     * The scoring model.
     */
    private String scoringModel = null;
    
    /**
     * The default-search relevancy settings.
     */
    private FieldRelevancy defaultSearchField = new FieldRelevancy(null);
    
    /**
     * The static boosts.
     */
    private ArrayList<StaticBoost> staticBoosts = new ArrayList<StaticBoost>();
    
    /**
     * The custom score functions.
     */
    private ArrayList<FieldExpression> scoreFunctions = new ArrayList<FieldExpression>();
    
    /**
     * The field-specific relevancy settings; keyed by name.
     */
    private HashMap<String, FieldRelevancy> fields = new HashMap<String, FieldRelevancy>();
    
    /**
     * The freshness boost.
     */
    private FreshnessBoost freshness = null;
    
    /**
     * Private default ctor.
     */
    private RelevancyModel() { }
    
    /**
     * Constructs a new, empty context with a name.
     * @param modelName the model name, and its one required parameter.
     */
    public RelevancyModel(final String modelName) {
        this.name = modelName;
    }

    /**
     * Returns the name of the model.
     * @return the name.
     */
    public String getName() {
        return name;
    }
    
    
    /**
     * Returns the scoring model associated with the relevancy model. 
     * 
     * @return the scoring model.
     */
    public String getScoringModel() {
        return scoringModel;
    }
    
    /**
     * Sets the scoring model.
     * 
     * @param value the model name.
     */
    public void setScoringModel(final String value) {
        this.scoringModel = value;
    }

    /**
     * Returns the schema name. This is the schema adhered to by the search request.
     * @return the schema name.
     */
    public String getSchemaName() {
        return schemaName;
    }
    
    /**
     * Sets the schema adhered by the relevancy model.
     * @param value the name of the schema.
     */
    public void setSchemaName(final String value) {
        this.schemaName = value;
    }
    
    /**
     * Returns the default search-field relevancy settings.
     * 
     * @return the default search-field relevancy.
     */
    public FieldRelevancy getDefaultSearchField() {
        return defaultSearchField;
    }
    
    /**
     * Sets explicit relevancy settings for the default search fields.
     * @param field the default search-field relevancy. 
     */
    public void setDefaultSearchField(final FieldRelevancy field) {
        // Rejected because equals, clone and toString dereference this field.
        if (field == null) {
            throw new IllegalArgumentException("default search field cannot be null");
        }
        this.defaultSearchField = field;
    }
    
    /**
     * Returns the context-specific field related settings.
     * 
     * @return the field level settings.
     */
    public Iterable<FieldRelevancy> getFields() {
        return fields.values();
    }
    
    /**
     * Adds the given field-related settings.
     * 
     * @param fields the field related settings.
     */
    public void setFields(final List<FieldRelevancy> fields) {
        // Adds to the existing settings without clearing them; an entry whose name is already
        // present replaces the earlier one.
        for(FieldRelevancy fr : fields) {
            addField(fr);
        }
    }
    
    /**
     * Returns the related field-specific settings.
     * 
     * @param name the name of the field to return.
     * @return the field settings or the default search field settings if the field is null.
     */
    public FieldRelevancy getField(final String name) {
        return (name != null) ? fields.get(name) : defaultSearchField;
    }
    
    /**
     * Sets field-specific settings, keyed by the field name.
     * 
     * @param field the field related settings.
     */
    public void addField(final FieldRelevancy field) {
        // Keyed by the field's name, so a second entry with the same name replaces the first.
        this.fields.put(field.getName(), field);
    }
    
    /**
     * Adds a custom score function to the relevancy model.
     * 
     * @param function the custom score function.
     */
    public void addScoreFunction(final FieldExpression function) {
        this.scoreFunctions.add(function);
    }
    
    /**
     * Returns all available custom-score functions.
     * 
     * @return the list of availble custom-score functions.
     */
    public List<FieldExpression> getScoreFunctions() {
        // Returns the live list; changes made by the caller change this model.
        return this.scoreFunctions;
    }
    
    /**
     * Adds a new static boost to the model.
     * 
     * @param boost the new static boost.
     * @see StaticBoost for details on static boosts.
     */
    public void addStaticBoost(final StaticBoost boost) {
        this.staticBoosts.add(boost);
    }
    
    /**
     * Adds a new static boost to the model.
     * 
     * @param field the field.
     * @param norm the static boost value.
     */
    public void addStaticBoost(final String field, final double norm) {
        this.addStaticBoost(new StaticBoost(field, norm));
    }
    
    /**
     * Returns the static boost settings.
     * @return the static boosts.
     */
    public StaticBoost[] getStaticBoosts() {
        // Returns a new array each call, so writing into it does not touch the model.
        return toArray(staticBoosts, new StaticBoost[staticBoosts.size()]);
    }
    
    /**
     * Returns the static boost settings supported by the schema; unsupported ones are reported as feedback.
     * 
     * @return the static boosts.
     */
    public StaticBoost[] getStaticBoosts(final Schema schema, final List<QueryFeedback> feedback, final String stageName) {
        // Boosts on unsupported fields are left out, with one warning added per dropped boost.
        // Order is kept among the ones retained.
        ArrayList<StaticBoost> boosts = new ArrayList<StaticBoost>(staticBoosts.size());
        for(StaticBoost boost : staticBoosts) {
            if (supportsStaticBoost(schema,boost.getField())) {
                boosts.add(boost);
            } else {
                feedback.add(new QueryFeedback(stageName, RELEVANCY_MODEL_WARNING, String.format("Static boost not supported on field %s", boost.getField())));
            }
        }
        return toArray(boosts, new StaticBoost[boosts.size()]);
    }
    
    
    /**
     * Returns the freshness based on the model.
     * 
     * @return the freshness boost.
     */
    public FreshnessBoost getFreshness() {
        return freshness;
    }
    
    /**
     * Sets a new freshness boost.
     * 
     * @param freshness the new freshness boost.
     */
    public void setFreshness(final FreshnessBoost freshness) {
        this.freshness = freshness;
    }
    
    /**
     * Returns the freshness based on the model.
     * 
     * @param schema the target schema.
     * @param feedback the feedback list.
     * @param stageName the stage name.
     * @return the freshness boost.
     */
    public FreshnessBoost getFreshness(final Schema schema, final List<QueryFeedback> feedback, final String stageName) {
        // Returns null both when no freshness boost is set and when the schema does not support
        // it. Feedback is added only in the second case.
        if (this.freshness != null) {
            if (supportsFreshnessBoost(schema, freshness.getField())) {
                return freshness;
            }
            feedback.add(new QueryFeedback(stageName, RELEVANCY_MODEL_WARNING, String.format("Freshness boost not supported on field %s", freshness.getField())));
        }
        return null;
    }
    

    /**
     * Hashes the name only, which equals also compares, so equal models hash alike.
     */
    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public boolean equals(final Object o) {
        if ((o != null) && ((o instanceof RelevancyModel))) {
            final RelevancyModel om = (RelevancyModel)o;
            // Score functions are not compared, so two models that differ only in their score
            // functions are equal.
            return ObjectUtils.equals(name, om.name) && ObjectUtils.equals(schemaName, om.schemaName) && ObjectUtils.equals(scoringModel, om.scoringModel) 
                    && defaultSearchField.equals(om.defaultSearchField) && fields.equals(om.fields)
                    && staticBoosts.equals(om.staticBoosts) && ObjectUtils.equals(freshness, om.freshness);
        }
        return false;
    }

    @Override
    public RelevancyModel clone() {
        try {
            final RelevancyModel clone = (RelevancyModel)super.clone();
            // ArrayList.clone is shallow, so the copy shares its StaticBoost and FieldExpression
            // elements with this model. Field settings and freshness, by contrast, are cloned
            // individually.
            clone.staticBoosts = (ArrayList<StaticBoost>)staticBoosts.clone();
            clone.scoreFunctions = (ArrayList<FieldExpression>)scoreFunctions.clone();
            clone.defaultSearchField = defaultSearchField.clone();
            clone.fields = new HashMap<String, FieldRelevancy>(fields.size());
            for(FieldRelevancy field : fields.values()) {
                clone.fields.put(field.getName(), field.clone());
            }
            if (freshness != null) {
                clone.freshness = (FreshnessBoost) freshness.clone();
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            // Not expected, since this class implements Cloneable; it is wrapped so callers need
            // not handle a checked exception.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Parses a relevancy model.
     * 
     * @param value the string representing the model.
     * @return the relevancy model.
     */
    public static RelevancyModel valueOf(final String value) {
        // The name is "unknown" unless a name(...) entry appears. Input is a comma-separated list
        // of keyword(...) entries, e.g. "name(m),freshness(date,0.1)".
        RelevancyModel model = new RelevancyModel("unknown");
        StringParser reader = StringParser.valueOf(value);
        do{
            String keyword = reader.readString().toLowerCase();
            // An unrecognised keyword reads nothing before the closing parenthesis is required, so
            // it is accepted only with empty parentheses.
            reader.require(StringParser.TokenType.LPAREN);
            if ("name".equals(keyword)) {
                model.name = reader.readString();
            } else if ("schema".equals(keyword)) {
                model.schemaName = reader.readString();
            } else if ("scoringmodel".equals(keyword)) {
                model.scoringModel = reader.readString();
            } else if ("defaultsearchfield".equals(keyword)) {
                model.defaultSearchField.parse(reader);
            } else if ("context".equals(keyword)) {
                String fieldName = reader.readString();
                reader.require(StringParser.TokenType.COMMA);
                // Repeated context entries for one field merge into the same settings rather than
                // starting fresh.
                FieldRelevancy field = model.fields.get(fieldName);
                if (field == null) {
                    field = new FieldRelevancy(fieldName);
                }
                field.parse(reader);
                model.addField(field);
            } else if ("freshness".equals(keyword)) {
                model.freshness = FreshnessBoost.valueOf(reader);
            } else if ("static".equals(keyword)) {
                model.addStaticBoost(StaticBoost.valueOf(reader));
            } else if ("scorefunction".equals(keyword)) {
                model.addScoreFunction(FieldExpressionFactory.parseFieldExpression(reader));
            } else if ("proximity".equals(keyword)) {
                // Top-level proximity, field, phrase and completeness entries apply to the default
                // search field.
                model.defaultSearchField.addProximityBoost(ProximityBoost.valueOf(reader));
            } else if ("field".equals(keyword)) {
                model.defaultSearchField.addTermBoost(FieldBoost.valueOf(reader));
            } else if ("phrase".equals(keyword)) {
                model.defaultSearchField.addPhraseBoost(FieldBoost.valueOf(reader));
            } else if ("completeness".equals(keyword)) {
                model.defaultSearchField.addCompletenessBoost(FieldBoost.valueOf(reader));
            }
            reader.require(StringParser.TokenType.RPAREN);
        } while(reader.expect(StringParser.TokenType.COMMA));
        return model;
    }

    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        // The name comes first. Context entries follow in HashMap order, which is unspecified;
        // valueOf takes them by name, so their order does not matter.
        buffer.append("name(").append(name).append(')');
        if (schemaName != null) {
            buffer.append(",schema(").append(schemaName).append(')');
        }
        if (scoringModel != null) {
            buffer.append(",scoringModel(").append(scoringModel).append(')');
        }
        defaultSearchField.toString(buffer.append(','));
        for(FieldRelevancy field : fields.values()) {
            field.toString(buffer.append(','));
        }
        if (freshness != null) {
            freshness.toString("freshness", buffer.append(','));
        }
        for(int i = 0; i < staticBoosts.size(); i++) {
            staticBoosts.get(i).toString("static", buffer.append(','));
        }
        for(int i = 0; i < scoreFunctions.size(); i++) {
            buffer.append(",scoreFunction(").append(scoreFunctions.get(i).toString()).append(')');
        }
        return buffer.toString();
    }


    /**
     * Returns whether a field supports static boosts.
     */
    public static boolean supportsStaticBoost(final Schema schema, final String name) {
        return BoostType.STATIC.supported(schema, name);
    }

    /**
     * Returns whether a field supports relevancy boosts.
     */
    public static boolean supportsRelevancyBoost(final Schema schema, final String name) {
        return BoostType.TERM.supported(schema, name);
    }

    /**
     * Returns whether a field supports completeness boosts.
     */
    public static boolean supportsCompletenessBoost(final Schema schema, final String name) {
        return BoostType.COMPLETENESS.supported(schema, name);
    }

    /**
     * Returns whether a field supports freshness boosts.
     */
    public static boolean supportsFreshnessBoost(final Schema schema, final String name) {
        return BoostType.FRESHNESS.supported(schema, name);
    }

    /**
     * Copies exactly dest.length elements, so dest must be sized to the source list, as every
     * caller does.
     */
    private static final <T> T[] toArray(ArrayList<T> source, T[] dest) {
        for(int i = 0; i < dest.length; i++) {
            dest[i] = source.get(i);
        }
        return dest;
    }
    

}
