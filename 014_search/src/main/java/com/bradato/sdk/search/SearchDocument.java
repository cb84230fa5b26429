package com.bradato.sdk.search;

import com.bradato.sdk.search.relevancy.RelevancyFeatureVector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

/**
 * A document of a search response: its id, the values of its fields, and the relevancy features
 * that scored it.
 */
public class SearchDocument implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    /** The values of each field, in the order the fields were first given. */
    private LinkedHashMap<String, ArrayList<SearchFieldValue>> fields = new LinkedHashMap<>();
    private RelevancyFeatureVector features;

    public SearchDocument(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Adds a value to the field's values.
     *
     * @param value a string, number, date, boolean, point, shape or {@link SearchFieldValue}; null is not added
     * @throws IllegalArgumentException for a value of any other type
     */
    public void addValue(String fieldName, Object value) {
        // This throws for an unsupported type before the map is touched, so a failed call never
        // creates the field.
        SearchFieldValue fieldValue = SearchFieldValue.valueOf(value);
        if (fieldValue != null) {
            // The list is created only on the first non-null value, so this method never leaves a
            // field mapped to an empty list.
            fields.computeIfAbsent(fieldName, name -> new ArrayList<>()).add(fieldValue);
        }
    }

    /**
     * @return the field's first value, or null when it has none
     */
    public SearchFieldValue getFirstValue(String fieldName) {
        List<SearchFieldValue> values = fields.get(fieldName);
        // Returns null both for a field never given and for one whose list is empty.
        return values != null && !values.isEmpty() ? values.get(0) : null;
    }

    /** The features that scored the document, or null. */
    public RelevancyFeatureVector getFeatures() {
        return features;
    }

    public void setFeatures(RelevancyFeatureVector value) {
        features = value;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, fields, features);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof SearchDocument) {
            SearchDocument o = (SearchDocument) other;
            // Map equality ignores the order of the fields but not the order of each field's
            // values.
            return Objects.equals(id, o.id) && fields.equals(o.fields) && Objects.equals(features, o.features);
        }
        return false;
    }

    @Override
    public String toString() {
        return "SearchDocument [id=" + id + ", fields=" + fields + (features != null ? ", features=" + features : "") + "]";
    }
}
