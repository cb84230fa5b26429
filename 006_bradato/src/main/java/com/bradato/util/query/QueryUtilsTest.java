/*
 * Checks that QueryUtils.resolveQuery folds a request's extra filters, facet filters and boost
 * queries into a single query tree around the main query, comparing against trees built by hand
 * through equals. A further test runs a traverser over a JoinQuery created with no arguments.
 */
package com.bradato.util.query;

import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.facet.FacetBucket;
import com.bradato.sdk.search.facet.FacetResponse;
import com.bradato.sdk.search.facet.TermFacetBucket;
import com.bradato.sdk.search.query.BoostQuery;
import com.bradato.sdk.search.query.FilterQuery;
import com.bradato.sdk.search.query.JoinQuery;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryHandler;

import org.junit.Assert;
import org.junit.Test;

public class QueryUtilsTest {
    @Test
    public void testResolveFilter() {
        QueryRequest request = new QueryRequest(new PhraseQuery("foo"));
        request.addFilter(new PhraseQuery("bar"));
        Query expected = new FilterQuery(new PhraseQuery("foo"), new PhraseQuery("bar"));
        Assert.assertEquals(expected, QueryUtils.resolveQuery(request));
    }

    @Test
    public void testResolveFacetBucket() {
        FacetResponse facet = new FacetResponse("field");
        FacetBucket bucket = new TermFacetBucket("value", 5L);
        QueryRequest request = new QueryRequest(new PhraseQuery("foo"));
        request.addFacetFilter(facet.getFacetFilter(bucket));
        // The facet filter added through the response must resolve to the same filter query the
        // bucket builds for that facet.
        Query expected = new FilterQuery(new PhraseQuery("foo"), bucket.getQueryFilter(facet));
        Assert.assertEquals(expected, QueryUtils.resolveQuery(request));
    }

    @Test
    public void testResolveBoostQuery() {
        Query boost = new PhraseQuery("bar");
        QueryRequest request = new QueryRequest(new PhraseQuery("foo"));
        request.addBoostQuery(boost);
        Query expected = new BoostQuery(new PhraseQuery("foo"), boost);
        Assert.assertEquals(expected, QueryUtils.resolveQuery(request));

    }

    @Test
    public void testNullJoinQueryTraverser() {
        // Passes when rewrite returns without throwing; nothing about its result is asserted.
        NoOpTraverser t = new NoOpTraverser();
        JoinQuery query = new JoinQuery();
        t.rewrite(query);
    }

    private static final class NoOpTraverser extends QueryTraverser {

        /**
         * Handles JoinQuery itself: the inner query is rewritten with the default handler only
         * when it is not null, and the same JoinQuery object is returned; any other query goes to
         * the base class.
         */
        @Override
        protected Query rewriteChildren(Query query, QueryHandler defaultHandler) {
            if (query instanceof JoinQuery) {
                JoinQuery q = (JoinQuery) query;
                if (q.getQuery() != null) {
                    q.setQuery(defaultHandler.handleQuery(q.getQuery()));
                }
                return q;
            }

            return super.rewriteChildren(query, defaultHandler);
        }
    }
}
