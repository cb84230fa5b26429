package com.bradato.sdk.search;

import com.bradato.sdk.search.facet.FacetResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * The response to a {@link QueryRequest}: the request, the page of documents found, the facets,
 * the placements beside the results, and when the search was answered.
 */
public class QueryResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private QueryRequest queryRequest;
    private SearchDocumentList documents = new SearchDocumentList();
    private ArrayList<FacetResponse> facets = new ArrayList<>();
    /** Milliseconds the facets took. */
    private long facetTime = 0;
    private ArrayList<QueryPlacement> placements = new ArrayList<>();
    /** Milliseconds since the epoch. */
    private long queryTimestamp = System.currentTimeMillis();

    /**
     * A response to the request, answered now, without documents.
     */
    public QueryResponse(QueryRequest queryRequest) {
        this.queryRequest = queryRequest;
    }

    public QueryRequest getQueryRequest() {
        return queryRequest;
    }

    public SearchDocumentList getDocuments() {
        return documents;
    }

    public void setDocuments(SearchDocumentList value) {
        documents = value;
    }

    /**
     * @return the number of documents the search found, on every page
     */
    public long getTotalRows() {
        // A null document list counts as 0 found. The count covers every page, not only the
        // documents held here.
        return documents != null ? documents.getNumberFound() : 0;
    }

    /** The facets of the response; the live list. */
    public List<FacetResponse> getFacets() {
        return facets;
    }

    public void setFacets(FacetResponse[] values) {
        // The array is copied into a new modifiable list, so later changes to the array do not
        // reach the facets and the list returned by getFacets can still grow. A null array gives
        // an empty list, so facets is never null.
        facets = values != null ? new ArrayList<>(Arrays.asList(values)) : new ArrayList<>();
    }

    /**
     * @return the facet of the field (or, for a facet without a field, of that name), or null when
     *         the response has none
     */
    public FacetResponse getFacet(String field) {
        for (FacetResponse facet : facets) {
            // The name is compared only when the facet has no field. A facet with a field is never
            // found by its name. Null entries are skipped.
            if (facet != null && Objects.equals(field, facet.getField() != null ? facet.getField() : facet.getName())) {
                return facet;
            }
        }
        return null;
    }

    /** Milliseconds the facets took. */
    public long getFacetTime() {
        return facetTime;
    }

    public void setFacetTime(long value) {
        facetTime = value;
    }

    /** The placements, in the order added; the live list. */
    public List<QueryPlacement> getPlacements() {
        return placements;
    }

    public void addPlacement(QueryPlacement placement) {
        placements.add(placement);
    }

    /** When the search was answered, in milliseconds since the epoch. */
    public long getQueryTimestamp() {
        return queryTimestamp;
    }

    @Override
    public int hashCode() {
        // The timestamp is part of equality, so two responses built in different milliseconds are
        // unequal even with the same content.
        return Objects.hash(queryRequest, documents, facets, facetTime, placements, queryTimestamp);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof QueryResponse) {
            QueryResponse o = (QueryResponse) other;
            return Objects.equals(queryRequest, o.queryRequest) && Objects.equals(documents, o.documents)
                    && facets.equals(o.facets) && facetTime == o.facetTime && placements.equals(o.placements)
                    && queryTimestamp == o.queryTimestamp;
        }
        return false;
    }

    @Override
    public String toString() {
        return "QueryResponse [totalRows=" + getTotalRows() + ", documents=" + documents + ", facets=" + facets
                + ", placements=" + placements + ", request=" + queryRequest + "]";
    }
}
