package com.bradato.sdk.search.facet;

/**
 * The bucket of one term of a field facet.
 */
public class TermFacetBucket extends FacetBucket {
    private static final long serialVersionUID = 1L;

    /**
     * This class adds no state. The term and its count go to FacetBucket as they are.
     */
    public TermFacetBucket(String term, long count) {
        super(term, count);
    }
}
