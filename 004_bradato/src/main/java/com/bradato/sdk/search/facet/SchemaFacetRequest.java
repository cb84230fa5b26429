/*
 * Builds a facet request whose buckets come from the schema's own field list rather than from
 * document values. Seven switches choose which kinds of fields appear and what is counted, and
 * addSchemaField narrows the list to named fields. addParameters appends only the settings that
 * differ from their starting values, after the base class's parameters, so a request left at its
 * defaults adds nothing of its own. equals compares every setting, and clone gives the copy its
 * own field list.
 */
package com.bradato.sdk.search.facet;

import com.bradato.sdk.search.fields.StoredField;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A facet over the fields of the schema itself, whose buckets are field names: which fields are
 * stored, faceted, indexed or sortable, optionally limited to some fields, counting buckets or
 * values.
 */
public class SchemaFacetRequest extends FacetRequest {
    private static final long serialVersionUID = 1L;

    /** The field that names the schema's fields. */
    public static final String SCHEMA_FIELDS = ".fields";

    /**
     * Starts off and is written only when switched on; the four field kinds below work the other
     * way round, starting on and written only when switched off.
     */
    private boolean realTimeFields;
    private boolean countBuckets;
    private boolean countValues;
    private boolean storedFields = true;
    private boolean facetFields = true;
    private boolean indexedFields = true;
    private boolean sortFields = true;
    /**
     * Stays null until addSchemaField creates it; names keep the order they were added in, and
     * duplicates are kept.
     */
    private List<String> schemaFields;

    public SchemaFacetRequest() {
        this(SCHEMA_FIELDS);
    }

    /**
     * Whatever the name, the facet reads the SCHEMA_FIELDS stored field; the no-argument
     * constructor also uses SCHEMA_FIELDS as the name.
     */
    public SchemaFacetRequest(String name) {
        super(name, new StoredField(SCHEMA_FIELDS));
    }

    public boolean isRealTimeFields() {
        return realTimeFields;
    }

    public void setRealTimeFields(boolean value) {
        realTimeFields = value;
    }

    public boolean isCountBuckets() {
        return countBuckets;
    }

    public void setCountBuckets(boolean value) {
        countBuckets = value;
    }

    public boolean isCountValues() {
        return countValues;
    }

    public void setCountValues(boolean value) {
        countValues = value;
    }

    public boolean isStoredFields() {
        return storedFields;
    }

    public void setStoredFields(boolean value) {
        storedFields = value;
    }

    public boolean isFacetFields() {
        return facetFields;
    }

    public void setFacetFields(boolean value) {
        facetFields = value;
    }

    public boolean isIndexedFields() {
        return indexedFields;
    }

    public void setIndexedFields(boolean value) {
        indexedFields = value;
    }

    public boolean isSortFields() {
        return sortFields;
    }

    public void setSortFields(boolean value) {
        sortFields = value;
    }

    /** The fields to report, or null for all. */
    public List<String> getSchemaFields() {
        return schemaFields;
    }

    public void addSchemaField(String value) {
        if (schemaFields == null) {
            schemaFields = new ArrayList<>();
        }
        schemaFields.add(value);
    }

    /** Writes what differs from the defaults, in the names that the facet parser reads. */
    @Override
    protected int addParameters(StringBuilder buffer, int index) {
        // The index is threaded through every call: each addParameter gets the value the previous
        // call returned, and the last one is returned to the caller.
        index = super.addParameters(buffer, index);
        if (realTimeFields) {
            index = addParameter(buffer, index, "realtimefields", "true");
        }
        if (countBuckets) {
            index = addParameter(buffer, index, "countbuckets", "true");
        }
        if (countValues) {
            index = addParameter(buffer, index, "countvalues", "true");
        }
        if (!storedFields) {
            index = addParameter(buffer, index, "storedfields", "false");
        }
        if (!facetFields) {
            index = addParameter(buffer, index, "facetfields", "false");
        }
        if (!indexedFields) {
            index = addParameter(buffer, index, "indexedfields", "false");
        }
        if (!sortFields) {
            index = addParameter(buffer, index, "sortfields", "false");
        }
        // Writes one schemafield parameter per name, in insertion order; with all other settings
        // at their defaults and the names title and price, only two schemafield parameters, for
        // title and then price, follow the base class's.
        if (schemaFields != null) {
            for (String field : schemaFields) {
                index = addParameter(buffer, index, "schemafield", field);
            }
        }
        return index;
    }

    @Override
    public int hashCode() {
        // Only the base fields are hashed; requests that are equal here have also passed
        // super.equals, so their hashes still agree.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SchemaFacetRequest) || !super.equals(other)) {
            return false;
        }
        SchemaFacetRequest o = (SchemaFacetRequest) other;
        return realTimeFields == o.realTimeFields && countBuckets == o.countBuckets && countValues == o.countValues
                && storedFields == o.storedFields && facetFields == o.facetFields && indexedFields == o.indexedFields
                && sortFields == o.sortFields && Objects.equals(schemaFields, o.schemaFields);
    }

    @Override
    public SchemaFacetRequest clone() {
        SchemaFacetRequest clone = (SchemaFacetRequest) super.clone();
        // The list is copied so that addSchemaField on the clone does not change the original's
        // list, or the other way round; the names are strings and need no copy.
        clone.schemaFields = schemaFields != null ? new ArrayList<>(schemaFields) : null;
        return clone;
    }
}
