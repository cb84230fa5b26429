/*
 * Holds one query frame of a search profile as a mutable bean. Jackson builds it from its name and
 * fills it through its setters, and null parts are left out of the JSON output. The lists and maps
 * start empty, and the array setters turn a null array into an empty list, while the dates, single
 * queries and arrays may be null. clone copies every mutable part; equals and hashCode compare all
 * parts, the arrays and parameter values by content; compareTo orders frames by name alone.
 */
package com.bradato.sdk.search;

import com.bradato.sdk.search.facet.FacetFilter;
import com.bradato.sdk.search.fields.FieldRequest;
import com.bradato.sdk.search.query.Query;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * A query frame of a search profile: when a request's input matches the frame (its input query and
 * entities, between its start and end time), the frame's query, filters, facet filters, fields,
 * parameters, relevancy models, sorts, top documents, collapse and feedback are applied to the
 * request. A frame inherits from its parent frames, named in order. Frames sort by name.
 */
@JsonPropertyOrder({ "name", "parents", "lastModified", "startTime", "endTime", "compiled", "published", "locale",
        "input", "entities", "query", "filters", "facetFilters", "fields", "parameters", "relevancyModels", "sort",
        "topDocuments", "collapse", "feedback" })
@JsonInclude(JsonInclude.Include.NON_NULL)
public class QueryFrame implements Comparable<QueryFrame>, Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    // getParents hands out this list itself, and setParents replaces the list rather than filling
    // it, so a list obtained before that call no longer reflects the frame.
    private ArrayList<String> parents = new ArrayList<>();
    private Date lastModified;
    /** The frame applies from this time on; null for always. */
    private Date startTime;
    /** The frame applies until this time; null for always. */
    private Date endTime;
    private boolean compiled = false;
    private boolean published = false;
    private Locale locale;
    /** The query the request's input must match for the frame to apply. */
    private Query input;
    /** Named queries that pick parts out of the input. */
    private LinkedHashMap<String, Query> entities = new LinkedHashMap<>();
    private Query query;
    private ArrayList<Query> filters = new ArrayList<>();
    private ArrayList<FacetFilter> facetFilters = new ArrayList<>();
    private ArrayList<FieldRequest> fields = new ArrayList<>();
    // Each name maps to an array of values. Map equality and hashing would compare those arrays by
    // identity, so equals and hashCode go through parametersEqual and parameterHash instead.
    private LinkedHashMap<String, String[]> parameters = new LinkedHashMap<>();
    // Arrays like this one are null when unset; equals, hashCode and toString use Arrays so that
    // they compare, hash and print the contents.
    private String[] relevancyModels;
    private Sort[] sort;
    /** The ids of the documents placed first in the results. */
    private String[] topDocuments;
    private FieldCollapse collapse;
    private ArrayList<QueryFeedback> feedback = new ArrayList<>();

    @JsonCreator
    public QueryFrame(@JsonProperty("name") String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The names of the frames this one inherits from, in order; the live list. */
    public List<String> getParents() {
        return parents;
    }

    public void setParents(String[] values) {
        // A null array clears the parents instead of storing null, so equals, hashCode and
        // toString can use the list without a null check; setFilters and setFacetFilters do the
        // same.
        parents = values != null ? new ArrayList<>(Arrays.asList(values)) : new ArrayList<>();
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date value) {
        lastModified = value;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date value) {
        startTime = value;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date value) {
        endTime = value;
    }

    public boolean isCompiled() {
        return compiled;
    }

    public void setCompiled(boolean value) {
        compiled = value;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean value) {
        published = value;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale value) {
        locale = value;
    }

    public Query getInput() {
        return input;
    }

    public void setInput(Query value) {
        input = value;
    }

    /** The entities by name; the live map. */
    public Map<String, Query> getEntities() {
        return entities;
    }

    public void addEntity(String entityName, Query value) {
        // A name already present keeps its first position and gets the new query. The order shows
        // in toString and clone but not in equals, since map equality ignores order.
        entities.put(entityName, value);
    }

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query value) {
        query = value;
    }

    /** The filters; the live list. */
    public List<Query> getFilters() {
        return filters;
    }

    public void setFilters(Query[] values) {
        filters = values != null ? new ArrayList<>(Arrays.asList(values)) : new ArrayList<>();
    }

    /** The facet filters; the live list. */
    public List<FacetFilter> getFacetFilters() {
        return facetFilters;
    }

    public void setFacetFilters(FacetFilter[] values) {
        facetFilters = values != null ? new ArrayList<>(Arrays.asList(values)) : new ArrayList<>();
    }

    /** The fields; the live list. */
    public List<FieldRequest> getFields() {
        return fields;
    }

    public void addField(FieldRequest field) {
        fields.add(field);
    }

    /** The request parameters the frame sets, each with its values; the live map. */
    public Map<String, String[]> getParameters() {
        return parameters;
    }

    public void setParameter(String parameterName, String[] values) {
        // The array is stored as given, so later changes to it show in this frame; the same holds
        // for the array setters below.
        parameters.put(parameterName, values);
    }

    public String[] getRelevancyModels() {
        return relevancyModels;
    }

    public void setRelevancyModels(String[] values) {
        relevancyModels = values;
    }

    public Sort[] getSort() {
        return sort;
    }

    public void setSort(Sort[] values) {
        sort = values;
    }

    public String[] getTopDocuments() {
        return topDocuments;
    }

    public void setTopDocuments(String[] values) {
        topDocuments = values;
    }

    public FieldCollapse getCollapse() {
        return collapse;
    }

    public void setCollapse(FieldCollapse value) {
        collapse = value;
    }

    /** The feedback given with the responses of the requests the frame applies to; the live list. */
    public List<QueryFeedback> getFeedback() {
        return feedback;
    }

    public void addFeedback(QueryFeedback value) {
        feedback.add(value);
    }

    /** A copy whose dates, queries, lists and other parts can be changed apart from this one's. */
    @Override
    public QueryFrame clone() {
        try {
            // super.clone copies the fields shallowly, and each following line replaces a shared
            // reference with a copy, so a mutable field not handled here would stay shared between
            // the frame and its clone.
            QueryFrame clone = (QueryFrame) super.clone();
            clone.parents = new ArrayList<>(parents);
            // Date is mutable, so each date is cloned rather than shared.
            clone.lastModified = lastModified != null ? (Date) lastModified.clone() : null;
            clone.startTime = startTime != null ? (Date) startTime.clone() : null;
            clone.endTime = endTime != null ? (Date) endTime.clone() : null;
            clone.input = input != null ? input.clone() : null;
            clone.entities = new LinkedHashMap<>();
            // The entries are copied one by one to keep their order and clone each query; null
            // values stay null.
            entities.forEach((key, value) -> clone.entities.put(key, value != null ? value.clone() : null));
            clone.query = query != null ? query.clone() : null;
            clone.filters = new ArrayList<>(filters.size());
            filters.forEach(filter -> clone.filters.add(filter != null ? filter.clone() : null));
            clone.facetFilters = new ArrayList<>(facetFilters.size());
            facetFilters.forEach(filter -> clone.facetFilters.add(filter != null ? filter.clone() : null));
            clone.fields = new ArrayList<>(fields.size());
            fields.forEach(field -> clone.fields.add(field != null ? field.clone() : null));
            clone.parameters = new LinkedHashMap<>();
            // Cloning a String array copies the array but shares its strings, which cannot change.
            parameters.forEach((key, value) -> clone.parameters.put(key, value != null ? value.clone() : null));
            clone.relevancyModels = relevancyModels != null ? relevancyModels.clone() : null;
            // When sort is null, the clone keeps the null that super.clone already copied.
            if (sort != null) {
                clone.sort = new Sort[sort.length];
                for (int i = 0; i < sort.length; i++) {
                    clone.sort[i] = sort[i] != null ? sort[i].clone() : null;
                }
            }
            clone.topDocuments = topDocuments != null ? topDocuments.clone() : null;
            clone.collapse = collapse != null ? collapse.clone() : null;
            // The feedback list is copied through QueryFeedback's static clone helper.
            clone.feedback = QueryFeedback.clone(feedback);
            return clone;
        } catch (CloneNotSupportedException e) {
            // Only reachable if the class stopped implementing Cloneable; the exception is wrapped
            // because this clone declares no checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * By name, case-sensitively; a null name sorts first.
     */
    @Override
    public int compareTo(QueryFrame other) {
        // A null name sorts before every other name, and uppercase letters come before lowercase
        // ones, so null, "B", "a" is sorted order. Two frames with the same name compare as 0 even
        // when equals is false, so a sorted set keeps only one of them.
        return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(name, other.name);
    }

    @Override
    public int hashCode() {
        // The arrays go through Arrays.hashCode and the parameter map through parameterHash, so
        // equal frames, whose arrays match by content, get equal hashes.
        return Objects.hash(name, parents, lastModified, startTime, endTime, compiled, published, locale, input,
                entities, query, filters, facetFilters, fields, parameterHash(), Arrays.hashCode(relevancyModels),
                Arrays.hashCode(sort), Arrays.hashCode(topDocuments), collapse, feedback);
    }

    private int parameterHash() {
        // Sums the key hash XOR the content hash of the value array over the entries, as
        // Map.hashCode does with value hashes; the sum does not depend on the entry order, just as
        // parametersEqual ignores it.
        int hash = 0;
        for (Map.Entry<String, String[]> entry : parameters.entrySet()) {
            hash += Objects.hashCode(entry.getKey()) ^ Arrays.hashCode(entry.getValue());
        }
        return hash;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof QueryFrame)) {
            return false;
        }
        QueryFrame o = (QueryFrame) other;
        return Objects.equals(name, o.name)
                && parents.equals(o.parents)
                && Objects.equals(lastModified, o.lastModified)
                && Objects.equals(startTime, o.startTime)
                && Objects.equals(endTime, o.endTime)
                && compiled == o.compiled
                && published == o.published
                && Objects.equals(locale, o.locale)
                && Objects.equals(input, o.input)
                && entities.equals(o.entities)
                && Objects.equals(query, o.query)
                && filters.equals(o.filters)
                && facetFilters.equals(o.facetFilters)
                && fields.equals(o.fields)
                && parametersEqual(o.parameters)
                && Arrays.equals(relevancyModels, o.relevancyModels)
                && Arrays.equals(sort, o.sort)
                && Arrays.equals(topDocuments, o.topDocuments)
                && Objects.equals(collapse, o.collapse)
                && feedback.equals(o.feedback);
    }

    private boolean parametersEqual(Map<String, String[]> other) {
        // Equal sizes, plus every key here being found in the other map with an equal array, means
        // the two maps have the same keys.
        if (parameters.size() != other.size()) {
            return false;
        }
        for (Map.Entry<String, String[]> entry : parameters.entrySet()) {
            // containsKey is checked first because get returns null both for a missing key and for
            // a key mapped to null, which Arrays.equals would treat as equal to a null array here.
            if (!other.containsKey(entry.getKey()) || !Arrays.equals(entry.getValue(), other.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /** The name and whatever else is set. */
    @Override
    public String toString() {
        // lastModified is never printed, and empty lists and maps are passed as null so that
        // append leaves them out.
        StringBuilder buffer = new StringBuilder("QueryFrame [name=").append(name);
        append(buffer, "parents", parents.isEmpty() ? null : parents);
        append(buffer, "startTime", startTime);
        append(buffer, "endTime", endTime);
        buffer.append(", compiled=").append(compiled).append(", published=").append(published);
        append(buffer, "locale", locale);
        append(buffer, "input", input);
        append(buffer, "entities", entities.isEmpty() ? null : entities);
        append(buffer, "query", query);
        append(buffer, "filters", filters.isEmpty() ? null : filters);
        append(buffer, "facetFilters", facetFilters.isEmpty() ? null : facetFilters);
        append(buffer, "fields", fields.isEmpty() ? null : fields);
        // The parameters are printed by hand because the map's own toString would show the arrays'
        // identities rather than their values.
        if (!parameters.isEmpty()) {
            buffer.append(", parameters={");
            String separator = "";
            for (Map.Entry<String, String[]> entry : parameters.entrySet()) {
                buffer.append(separator).append(entry.getKey()).append('=').append(Arrays.toString(entry.getValue()));
                separator = ", ";
            }
            buffer.append('}');
        }
        // The arrays are turned into strings first for the same reason.
        append(buffer, "relevancyModels", relevancyModels != null ? Arrays.toString(relevancyModels) : null);
        append(buffer, "sort", sort != null ? Arrays.toString(sort) : null);
        append(buffer, "topDocuments", topDocuments != null ? Arrays.toString(topDocuments) : null);
        append(buffer, "collapse", collapse);
        append(buffer, "feedback", feedback.isEmpty() ? null : feedback);
        return buffer.append(']').toString();
    }

    // Adds ", label=value" only for a non-null value, so unset parts leave no trace in the text.
    private static void append(StringBuilder buffer, String label, Object value) {
        if (value != null) {
            buffer.append(", ").append(label).append('=').append(value);
        }
    }
}
