package com.bradato.sdk.search.query;

/**
 * A callback for each query of a query tree, as {@link Query#rewrite(QueryHandler)} and the
 * selection methods call it. It returns the query to use in place of the one given, or null to
 * drop it.
 */
public interface QueryHandler {
    /**
     * SubQuery.rewriteChildren stores the result as it is, so returning null leaves that subquery
     * without a query.
     */
    Query handleQuery(Query query);
}
