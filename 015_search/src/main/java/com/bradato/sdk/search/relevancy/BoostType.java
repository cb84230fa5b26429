package com.bradato.sdk.search.relevancy;

import com.bradato.sdk.error.RelevancyError;
import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.search.QueryFeedback;
import com.bradato.util.StatusListener;

import java.util.List;

/**
 * Constants for each type of boost.  Each constant represents a different type of
 * boost with different requirements for what type of field it is applied to
 */
public enum BoostType {

    /**
     * A static boost based on the value of a field.  Must be applied
     * to an indexed or sortable field of numeric type.
     *
     */
    STATIC("Static", "field must be indexed numeric field") {
        @Override
        public boolean supported(SchemaField field) {
            // A sortable field that is not indexed also qualifies here, unlike the base rule,
            // which requires isIndexed.
            return (field.isIndexed() || field.isSort()) && field.getType().isNumeric();
        }
    },

    /**
     * A freshness boost based on the value of a field.  Must be applied
     * to an indexed or sortable field of date type.
     */
    FRESHNESS("Freshness", "field must be indexed date field") {
        @Override
        public boolean supported(SchemaField field) {
            return (field.isIndexed() || field.isSort()) && field.getType().isDate();
        }
    },

    TERM("Term", "field must be indexed with relevancy") {
        @Override
        public boolean supported(SchemaField field) {
            // super.supported is the base isIndexed check. The index.relevancy property is read
            // with true as its fallback value. PHRASE, COMPLETENESS and PROXIMITY apply this same
            // test.
            return super.supported(field) && field.getProperty("index.relevancy", true);
        }
    },

    PHRASE("Phrase", "field must be indexed with relevancy") {
        @Override
        public boolean supported(SchemaField field) {
            return super.supported(field) && field.getProperty("index.relevancy", true);
        }
    },

    COMPLETENESS("Completeness", "field must be indexed with anchors") {
        @Override
        public boolean supported(SchemaField field) {
            return super.supported(field) && field.getProperty("index.relevancy", true);
        }
    },

    PROXIMITY("Proximity", "field must be indexed with relevancy") {
        @Override
        public boolean supported(SchemaField field) {
            return super.supported(field) && field.getProperty("index.relevancy", true);
        }
    };

    private final String label;
    private final String reqs;

    private BoostType(String label, String reqs) {
        this.label = label;
        this.reqs = reqs;
    }

    /**
     * Returns true if the given field can support this type of boost.  By default any indexed field
     * is supported.
     *
     * @param field The field.
     * @return True if this type of boost can be applied to the field.
     */
    public boolean supported(SchemaField field) {
        // This is the rule for any constant that has no override of its own.
        return field.isIndexed();
    }

    /**
     * Returns true if the named field exists in the schema and can support this type of boost.
     *
     * @param schema The schema to check against.
     * @param fieldName The name of the field.
     * @return True if this type of boost can be applied to the field.
     */
    public boolean supported(Schema schema, String fieldName) {
        // A field missing from the schema is reported as unsupported rather than raising an error.
        final SchemaField field = schema.getField(fieldName);
        if(field != null) {
            return supported(field);
        } else {
            return false;
        }
    }

    /**
     * Returns true if the given field supports the boost feature.  If not
     * a {@link QueryFeedback} object will be added to the feedback list.
     *
     * @param schema The schema to check against.
     * @param fieldName The name of the field.
     * @return True if supported.
     */
    public boolean supported(String stage, List<QueryFeedback> feedback, Schema schema, String fieldName) {
        // Every failing call appends one warning. Callers that count first and filter afterwards
        // use the two-argument form on the second pass to avoid duplicates.
        if(supported(schema, fieldName)) {
            return true;
        } else {
            feedback.add(new QueryFeedback(stage, "relevancymodel.warning", String.format("%s boost not supported on field %s", label, fieldName)));
            return false;
        }
    }

    /**
     * Logs a warning to the given log that the given field does not support the boost.
     *
     * @param log The log to write to.
     * @param schema The schema.
     * @param fieldName The name of the field.
     */
    public void warn(StatusListener log, Schema schema, String fieldName) {
        // label is lower-cased here, giving for example "static boost", and reqs supplies the
        // reason text.
        log.warn(RelevancyError.CONFIGURATION_ERROR, "Schema '%s' does not support %s boost on '%s': %s", schema.getName(), label.toLowerCase(), fieldName, reqs);
    }
}
