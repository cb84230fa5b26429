package com.bradato.sdk.search;

import java.io.Serializable;

/**
 * What {@link SearchProfileApi#process} gives back: the request as a search profile's query frame
 * changed it, and that frame.
 */
public class QueryFrameResult implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The fields are final, but the request and frame have setters of their own, so holders of
     * this result can still change them.
     */
    private final QueryRequest queryRequest;
    private final QueryFrame queryFrame;

    /**
     * @param queryRequest the request as the frame changed it
     * @param queryFrame the frame that applied, or null when none did
     */
    public QueryFrameResult(QueryRequest queryRequest, QueryFrame queryFrame) {
        this.queryRequest = queryRequest;
        this.queryFrame = queryFrame;
    }

    public QueryRequest getQueryRequest() {
        return queryRequest;
    }

    public QueryFrame getQueryFrame() {
        return queryFrame;
    }
}
