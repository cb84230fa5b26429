package com.bradato.sdk.search;

import com.bradato.sdk.search.facet.FacetFilter;
import com.bradato.sdk.search.facet.FacetRequest;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.fields.StoredField;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryString;
import com.bradato.sdk.search.relevancy.RelevancyModel;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * A search request: the query, its filters and boost queries, the facets, fields and sorts of the
 * response, the page of results (offset and rows), the relevancy models, the locale and the
 * security principal of the user, and free-form properties.
 */
public class QueryRequest implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    /** The number of rows of a request that does not set it. */
    public static final int DEFAULT_ROWS = 10;

    /**
     * How the spelling of the query is checked.
     */
    public enum SpellCheckMode {
        /** No checking. */
        OFF,
        /** Corrections are suggested in the response, the query is left as it is. */
        SUGGEST,
        /** The query is corrected. */
        AUTO_CORRECT,
        /** The corrections are searched besides the query's own terms. */
        AUTO_EXPAND
    }

    /**
     * Whether the facet finder adds the facets that best divide the results.
     */
    public enum FacetFinderMode {
        /** No facets are found. */
        OFF,
        /** Facets are found from the results. */
        RESULTS
    }

    /** The property names that {@link #setProperty} takes as the relevancy model names. */
    private static final String[] MODEL_PROPERTIES = { "relevancyModel", "relevancyModelName" };

    /**
     * Lists start empty, and no method sets them to null. equals, hashCode, toString and clone
     * call them without null checks.
     */
    private Query query;
    private ArrayList<Query> filters = new ArrayList<>();
    private ArrayList<Query> boostQueries = new ArrayList<>();
    private ArrayList<FacetFilter> facetFilters = new ArrayList<>();
    private ArrayList<FacetRequest> facets = new ArrayList<>();
    private ArrayList<FieldExpression> fields = new ArrayList<>();
    private ArrayList<FieldExpression> scoreFunctions = new ArrayList<>();
    private ArrayList<Sort> sorts = new ArrayList<>();
    private FieldExpression rowFilter;
    private FieldExpression groupByFilter;
    /** Null, never empty. */
    private FieldExpression[] groupBy;
    /** Null, never empty, and holds no null. */
    private String[] relevancyModelNames;
    private RelevancyModel relevancyModel;
    private Locale locale;
    private BradatoPrincipal principal;
    private long offset = 0;
    /**
     * With offset 20 and rows 10, results 21 to 30 come back. The defaults give the first ten.
     */
    private int rows = DEFAULT_ROWS;
    private boolean debug = false;
    private boolean preview = false;
    private Date centerTime;
    private SpellCheckMode spellCheckMode = SpellCheckMode.OFF;
    private FacetFinderMode facetFinderMode = FacetFinderMode.OFF;
    private int facetFinderCount = 0;
    private LinkedHashMap<String, Object> properties = new LinkedHashMap<>();

    /**
     * @param queryString the query text, kept as a {@link QueryString} until it is parsed
     */
    public QueryRequest(String queryString) {
        // A null text gives a request with no query, not a QueryString of null.
        this.query = queryString != null ? new QueryString(queryString) : null;
    }

    public QueryRequest(Query query) {
        this.query = query;
    }

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query value) {
        query = value;
    }

    /**
     * @return the text of a {@link QueryString}, the query language form of any other query, or
     *         null without a query
     */
    public String getQueryString() {
        if (query instanceof QueryString) {
            return ((QueryString) query).getQueryString();
        }
        return query != null ? query.toString() : null;
    }

    /** The filters, each of which a result must match; the live list. */
    public List<Query> getFilters() {
        return filters;
    }

    public void addFilter(Query filter) {
        filters.add(filter);
    }

    /** The queries whose matches score higher; the live list. */
    public List<Query> getBoostQueries() {
        return boostQueries;
    }

    public void addBoostQuery(Query boost) {
        boostQueries.add(boost);
    }

    /** The facet buckets the user chose, each of which a result must match; the live list. */
    public List<FacetFilter> getFacetFilters() {
        return facetFilters;
    }

    public void addFacetFilter(FacetFilter filter) {
        facetFilters.add(filter);
    }

    /** The facets to count over the results; the live list. */
    public List<FacetRequest> getFacets() {
        return facets;
    }

    public void addFacet(FacetRequest facet) {
        facets.add(facet);
    }

    /** The fields of each result document. */
    public FieldExpression[] getFields() {
        // Returns a new array on each call, unlike the live lists of the other getters. Changing
        // it leaves the request's fields alone, though the expressions in it are shared.
        return fields.toArray(new FieldExpression[fields.size()]);
    }

    public void addField(FieldExpression field) {
        fields.add(field);
    }

    /**
     * @param field the text of a field expression
     * @throws IllegalArgumentException if the text is not a field expression
     */
    public void addField(String field) {
        // valueOf runs before add, so a text that is not an expression leaves the list unchanged.
        fields.add(FieldExpression.valueOf(field));
    }

    /** The functions whose values add to the score; the live list. */
    public List<FieldExpression> getScoreFunctions() {
        return scoreFunctions;
    }

    public void addScoreFunction(FieldExpression function) {
        scoreFunctions.add(function);
    }

    /** The sort order of the results, most significant first; the live list. */
    public List<Sort> getSorts() {
        return sorts;
    }

    public void addSort(FieldExpression field, Sort.SortOrder order) {
        sorts.add(new Sort(field, order));
    }

    /** An expression that a result's row must make true. */
    public FieldExpression getRowFilter() {
        return rowFilter;
    }

    public void setRowFilter(FieldExpression value) {
        rowFilter = value;
    }

    /** An expression that a group of results must make true. */
    public FieldExpression getGroupByFilter() {
        return groupByFilter;
    }

    public void setGroupByFilter(FieldExpression value) {
        groupByFilter = value;
    }

    /**
     * @return the expressions the results are grouped by, or null when they are not grouped
     */
    public FieldExpression[] getGroupBy() {
        // A copy, so callers cannot empty the stored array or change it in place.
        return groupBy != null ? groupBy.clone() : null;
    }

    /** An empty or null array leaves the results ungrouped. */
    public void setGroupBy(FieldExpression[] values) {
        // Empty becomes null to keep groupBy either null or non-empty. The array is copied so the
        // caller's later changes do not reach the request.
        groupBy = values != null && values.length != 0 ? values.clone() : null;
    }

    public void setGroupBy(List<FieldExpression> values) {
        // An empty list gives an empty array, which the array setter turns into null.
        setGroupBy(values != null ? values.toArray(new FieldExpression[values.size()]) : null);
    }

    /** Each name is a stored field. */
    public void setGroupBy(String[] fieldNames) {
        FieldExpression[] values = null;
        if (fieldNames != null) {
            values = new FieldExpression[fieldNames.length];
            for (int i = 0; i < fieldNames.length; i++) {
                values[i] = new StoredField(fieldNames[i]);
            }
        }
        // An empty array of names gives an empty array of expressions, so the results end up
        // ungrouped.
        setGroupBy(values);
    }

    /**
     * @return the names of the relevancy models that score the results, or null for none
     */
    public String[] getRelevancyModelNames() {
        // A copy, so callers cannot put a null into the stored array.
        return relevancyModelNames != null ? relevancyModelNames.clone() : null;
    }

    /**
     * Null entries are dropped; with no name left the request has no models.
     */
    public void setRelevancyModelNames(String[] values) {
        // Example: {null, "a", null, "b"} keeps {"a", "b"}, while {null} leaves the names null.
        List<String> names = new ArrayList<>();
        if (values != null) {
            for (String value : values) {
                if (value != null) {
                    names.add(value);
                }
            }
        }
        // Null rather than empty, so getRelevancyModelName can read the first element without a
        // length check.
        relevancyModelNames = names.isEmpty() ? null : names.toArray(new String[names.size()]);
    }

    /**
     * @return the first of the relevancy model names, or null for none
     */
    public String getRelevancyModelName() {
        // The names are never empty, so index 0 exists whenever the array is not null.
        return relevancyModelNames != null ? relevancyModelNames[0] : null;
    }

    /** A model given with the request itself, rather than by name. */
    public RelevancyModel getRelevancyModel() {
        return relevancyModel;
    }

    public void setRelevancyModel(RelevancyModel value) {
        relevancyModel = value;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale value) {
        locale = value;
    }

    /** The user the search is done for, whose rights limit the results. */
    public BradatoPrincipal getPrincipal() {
        return principal;
    }

    public void setPrincipal(BradatoPrincipal value) {
        principal = value;
    }

    /** The number of results skipped before the first returned. */
    public long getOffset() {
        return offset;
    }

    public void setOffset(long value) {
        offset = value;
    }

    /** The number of results returned. */
    public int getRows() {
        return rows;
    }

    public void setRows(int value) {
        rows = value;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean value) {
        debug = value;
    }

    /** Whether the search uses the search profiles' unpublished (compiled) state. */
    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean value) {
        preview = value;
    }

    /** The time that freshness is measured from; null for the time of the search. */
    public Date getCenterTime() {
        return centerTime;
    }

    public void setCenterTime(Date value) {
        centerTime = value;
    }

    public SpellCheckMode getSpellCheckMode() {
        return spellCheckMode;
    }

    public void setSpellCheckMode(SpellCheckMode value) {
        spellCheckMode = value;
    }

    public FacetFinderMode getFacetFinderMode() {
        return facetFinderMode;
    }

    public void setFacetFinderMode(FacetFinderMode value) {
        facetFinderMode = value;
    }

    /** The number of facets the facet finder adds. */
    public int getFacetFinderCount() {
        return facetFinderCount;
    }

    public void setFacetFinderCount(int value) {
        facetFinderCount = value;
    }

    /**
     * Sets a property; a null value removes it. "relevancyModel" and "relevancyModelName" set the
     * relevancy model names instead, from a comma-separated text.
     */
    public void setProperty(String name, Object value) {
        for (String modelProperty : MODEL_PROPERTIES) {
            // Matched ignoring case, so "RELEVANCYMODEL" also sets the model names. Such
            // properties never enter the map, so getProperty returns null for them.
            if (modelProperty.equalsIgnoreCase(name)) {
                // Commas with any spaces around them split the names: "a , b,c" gives a, b and c.
                // A null value clears the names.
                setRelevancyModelNames(value != null ? value.toString().split("\\s*,\\s*") : null);
                return;
            }
        }
        if (value != null) {
            // Other property names are case-sensitive, unlike the model names above.
            properties.put(name, value);
        } else {
            properties.remove(name);
        }
    }

    /** The property's value, or null when it is not set. */
    public Object getProperty(String name) {
        return properties.get(name);
    }

    /**
     * @return the property as a boolean, or the default when it is not set or is not a boolean
     */
    public boolean getProperty(String name, boolean defaultValue) {
        return ObjectUtils.toBooleanValue(properties.get(name), defaultValue);
    }

    /**
     * @return the property as a number, or the default when it is not set or is not a number
     */
    public long getProperty(String name, long defaultValue) {
        return ObjectUtils.toLongValue(properties.get(name), defaultValue);
    }

    /** A copy whose lists, queries, expressions and principal can be changed apart from this one's. */
    @Override
    public QueryRequest clone() {
        try {
            // super.clone shares relevancyModelNames, the locale, the primitives and the enums.
            // The names array is never changed in place, since its setter replaces it and its
            // getter hands out a copy.
            QueryRequest clone = (QueryRequest) super.clone();
            clone.query = query != null ? query.clone() : null;
            clone.filters = cloneQueries(filters);
            clone.boostQueries = cloneQueries(boostQueries);
            clone.facetFilters = new ArrayList<>(facetFilters.size());
            for (FacetFilter filter : facetFilters) {
                clone.facetFilters.add(filter != null ? filter.clone() : null);
            }
            clone.facets = new ArrayList<>(facets.size());
            for (FacetRequest facet : facets) {
                clone.facets.add(facet != null ? facet.clone() : null);
            }
            clone.fields = cloneExpressions(fields);
            clone.scoreFunctions = cloneExpressions(scoreFunctions);
            clone.sorts = new ArrayList<>(sorts.size());
            for (Sort sort : sorts) {
                clone.sorts.add(sort != null ? sort.clone() : null);
            }
            clone.rowFilter = rowFilter != null ? rowFilter.clone() : null;
            clone.groupByFilter = groupByFilter != null ? groupByFilter.clone() : null;
            if (groupBy != null) {
                // Each expression is cloned. The copy has groupBy's length, so it stays non-empty.
                clone.groupBy = cloneExpressions(Arrays.asList(groupBy)).toArray(new FieldExpression[groupBy.length]);
            }
            clone.relevancyModel = relevancyModel != null ? relevancyModel.clone() : null;
            clone.principal = principal != null ? principal.clone() : null;
            // Date is mutable, so it is copied.
            clone.centerTime = centerTime != null ? (Date) centerTime.clone() : null;
            // A new map of the same values: adding or removing a property in the clone leaves this
            // request alone, but a mutable value is shared.
            clone.properties = new LinkedHashMap<>(properties);
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null entries stay null and the rest are cloned, keeping their order.
     */
    private static ArrayList<Query> cloneQueries(List<Query> queries) {
        ArrayList<Query> clone = new ArrayList<>(queries.size());
        for (Query query : queries) {
            clone.add(query != null ? query.clone() : null);
        }
        return clone;
    }

    private static ArrayList<FieldExpression> cloneExpressions(List<FieldExpression> expressions) {
        ArrayList<FieldExpression> clone = new ArrayList<>(expressions.size());
        for (FieldExpression expression : expressions) {
            clone.add(expression != null ? expression.clone() : null);
        }
        return clone;
    }

    @Override
    public int hashCode() {
        // The arrays are hashed by content with Arrays.hashCode, matching Arrays.equals in equals.
        // Their own hashCode is by identity.
        return Objects.hash(query, filters, boostQueries, facetFilters, facets, fields, scoreFunctions, sorts,
                rowFilter, groupByFilter, Arrays.hashCode(groupBy), Arrays.hashCode(relevancyModelNames),
                relevancyModel, locale, principal, offset, rows, debug, preview, centerTime, spellCheckMode,
                facetFinderMode, facetFinderCount, properties);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof QueryRequest)) {
            return false;
        }
        QueryRequest o = (QueryRequest) other;
        // Every field takes part, so two requests for different principals or pages are not equal.
        return Objects.equals(query, o.query)
                && filters.equals(o.filters)
                && boostQueries.equals(o.boostQueries)
                && facetFilters.equals(o.facetFilters)
                && facets.equals(o.facets)
                && fields.equals(o.fields)
                && scoreFunctions.equals(o.scoreFunctions)
                && sorts.equals(o.sorts)
                && Objects.equals(rowFilter, o.rowFilter)
                && Objects.equals(groupByFilter, o.groupByFilter)
                && Arrays.equals(groupBy, o.groupBy)
                && Arrays.equals(relevancyModelNames, o.relevancyModelNames)
                && Objects.equals(relevancyModel, o.relevancyModel)
                && Objects.equals(locale, o.locale)
                && Objects.equals(principal, o.principal)
                && offset == o.offset
                && rows == o.rows
                && debug == o.debug
                && preview == o.preview
                && Objects.equals(centerTime, o.centerTime)
                && spellCheckMode == o.spellCheckMode
                && facetFinderMode == o.facetFinderMode
                && facetFinderCount == o.facetFinderCount
                && properties.equals(o.properties);
    }

    /** The query, the page and whatever else is set. */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder("QueryRequest [query=").append(query);
        append(buffer, "filters", filters);
        append(buffer, "boostQueries", boostQueries);
        append(buffer, "facetFilters", facetFilters);
        append(buffer, "facets", facets);
        append(buffer, "fields", fields);
        append(buffer, "scoreFunctions", scoreFunctions);
        append(buffer, "sorts", sorts);
        // Offset and rows are always printed. The row and group filters, grouping, model, locale,
        // flags, modes and center time never are.
        buffer.append(", offset=").append(offset).append(", rows=").append(rows);
        if (relevancyModelNames != null) {
            buffer.append(", relevancyModelNames=").append(Arrays.toString(relevancyModelNames));
        }
        if (principal != null) {
            buffer.append(", principal=").append(principal);
        }
        if (!properties.isEmpty()) {
            buffer.append(", properties=").append(properties);
        }
        return buffer.append(']').toString();
    }

    /**
     * Empty lists are left out.
     */
    private static void append(StringBuilder buffer, String name, List<?> values) {
        if (!values.isEmpty()) {
            buffer.append(", ").append(name).append('=').append(values);
        }
    }
}
