package com.bradato.util.query;

import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.facet.FacetFilter;
import com.bradato.sdk.search.facet.FacetRequest;
import com.bradato.sdk.search.facet.FilterBasedFacetRequest;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.query.BoostQuery;
import com.bradato.sdk.search.query.FilterQuery;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryString;
import com.bradato.sdk.search.query.SubQuery;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Helper methods for working with queries.
 */
public final class QueryUtils {
  /**
   * Private constructor prevents instantiation.
   */
  private QueryUtils() {
  }
  
  /**
   * Construct a single query from the string of filters, query and boost parameters.
   * @param request query request
   * @return resolved query 
   */
  public static Query resolveQuery(QueryRequest request) {
    List<Query> boosts = request.getBoostQueries();
    List<Query> filters = request.getFilters();
    List<FacetFilter> facetFilters = request.getFacetFilters();
    List<FieldExpression> scoreFunctions = request.getScoreFunctions();
    
    Query query = request.getQuery();

    // Each non-null filter wraps the current result, so the last filter in the list becomes the
    // outermost FilterQuery. With filters [a, b], the result is FilterQuery(FilterQuery(q, a), b).
    if (filters != null && filters.size() > 0) {
      for (Query filter : filters) {
        if (filter != null) {
          query = new FilterQuery(query, filter);
        }
      }
    }
    
    // Facet filters wrap after the plain filters, so they sit outside them; a bucket with a null
    // filter adds nothing.
    if (facetFilters != null && facetFilters.size() > 0) {
      for (FacetFilter bucket : facetFilters) {
        Query queryFilter = bucket.getFilter();
        if(queryFilter != null) {
          query = new FilterQuery(query, queryFilter);
        }
      }
    }
    
    // The boost is applied last and outermost, and only when there is at least one boost query or
    // score function, so an empty request returns the original query, possibly null.
    if ((boosts != null && boosts.size() > 0) || (scoreFunctions != null && scoreFunctions.size() > 0)) {
      BoostQuery boost = new BoostQuery(query, scoreFunctions);
      boost.setBoostQuery(boosts);
      query = boost;
    }
    
    return query;
  }

  /**
   * Does this query match every document in the index?
   * @param query
   * @return true if this query matches every document in the index
   */
  public static boolean isMatchAll(Query query) {
    // A SubQuery or BoostQuery counts as match-all only when its wrapped query does; every other
    // type, and null, gives false.
    if (query instanceof PhraseQuery) {
      return ((PhraseQuery) query).isMatchAll();
    } else if(query instanceof SubQuery) {
      return isMatchAll(((SubQuery)query).getQuery());
    } else if(query instanceof BoostQuery) {
      return isMatchAll(((BoostQuery)query).getQuery());
    }
    return false;
  }
  
  /**
   * Create a phrase query to match the id.
   * @param id
   * @return phrase query for the id
   */
  public static Query createIdQuery(String id) {
    return new PhraseQuery(".id", id);
  }

  /**
   * Set the query string of a query.  If query parameter is null a new
   * QueryString is created, otherwise the query's query string is set.  If the
   * query is not a QueryString, but it is not null, the value is set in the
   * "query" parameter.
   * @param query possibly null
   * @param value of query string
   * @return resolved query, if original was null this is a new query, otherwise
   *         it is the query passed in.
   */
  @SuppressWarnings("deprecation")
  public static Query setQueryString(Query query, String value) {
    if (query == null) {
      return new QueryString(value);
    }
    if(query instanceof QueryString) {
      ((QueryString)query).setQueryString(value);
    } else {
      // For types other than QueryString, the value is stored as the "query" parameter instead of
      // replacing the query.
      query.setParameter("query", value);
    }
    return query;
  }

  /**
   * Set the query language for a query.  If query parameter is null a new
   * QueryString is created, otherwise, if the query is a QueryString, its
   * query language is set.  Other queries are left unchanged.
   * @param query possibly null
   * @param language to set
   * @return resolved query, if original was null this is a new query, otherwise
   *         it is the query passed in.
   */
  @SuppressWarnings("deprecation")
  public static Query setQueryLanguage (Query query, String language) {
    if (query == null) {
      // A new QueryString gets a null query string along with the language.
      return new QueryString(null, language);
    }
    if(query instanceof QueryString) {
      ((QueryString)query).setQueryLanguage(language);
    }
    return query;
  }
  
  /**
   * Rewrite all parts of the request.
   * @param request
   * @param handler
   * @see #rewrite(Query, com.bradato.sdk.search.query.QueryHandler)
   */
  public static void rewriteAll(QueryRequest request, com.bradato.sdk.search.query.QueryHandler handler) {
    if(request != null) {
      request.setQuery(rewrite(request.getQuery(), handler));
      rewrite(request.getBoostQueries(), handler);
      rewrite(request.getFilters(), handler);
      rewriteFacets(request.getFacets(), handler);
      rewriteFields(request.getFields(), handler);
    }
  }
 
  /**
   * Used to begin the recursive calls.
   * @param query
   * @param handler handler applied to the query tree.
   * @return the top query, in case it changes
   */
  public static Query rewrite(Query query, com.bradato.sdk.search.query.QueryHandler handler) {
    if (query != null) {
      // Delegates entirely to the query; there is no stack here, so handlers have no access to
      // parent parameters.
      return query.rewrite(handler);
    }
    return null;
  }


  /**
   * Rewrite the set of queries <em>in place</em>.
   * @param queries
   * @param handler handler applied to each query tree.
   * @see #rewrite(Query, com.bradato.sdk.search.query.QueryHandler)
   */
  public static void rewrite(List<Query> queries, com.bradato.sdk.search.query.QueryHandler handler) {
    if(queries != null) {
      ListIterator<Query> iter = queries.listIterator();
      while(iter.hasNext()) {
        Query query = iter.next();
        // A null element is left null and then removed, so nulls are dropped from the list.
        if (query != null) {
          query = query.rewrite(handler);
        }
        if (query == null) {
          iter.remove();
        } else {
          iter.set(query);
        }
      }
    }
  }
  
  /**
   * Rewrite each of the given field expressions.
   * @param fields
   * @param handler handler applied to each field expression.
   * @see #rewrite(Query, com.bradato.sdk.search.query.QueryHandler)
   */
  public static void rewriteFields(FieldExpression[] fields, com.bradato.sdk.search.query.QueryHandler handler) {
    if (fields != null) {
      for(FieldExpression field : fields) {
        // Assumes no null elements in the array; a null field throws here, unlike the facet
        // branch, which checks.
        field.rewrite(handler, true);
      }
    }
  }
  
  /**
   * Rewrite all filter queries for all facets.
   * @param facets
   * @param handler handler applied to each facet filter or field expression.
   * @see #rewrite(Query, com.bradato.sdk.search.query.QueryHandler)
   */
  public static void rewriteFacets(List<FacetRequest> facets, com.bradato.sdk.search.query.QueryHandler handler) {
    if(facets != null) {
      for(FacetRequest facet : facets) {
        if(facet instanceof FilterBasedFacetRequest) {
          FilterBasedFacetRequest request = (FilterBasedFacetRequest)facet;
          // The filters are rebuilt rather than changed in place, so entries whose rewrite is null
          // disappear and insertion order is kept.
          LinkedHashMap<String, Query> rewrite = new LinkedHashMap<String, Query>();
          for(Map.Entry<String, Query> entry : request) {
            Query query = rewrite(entry.getValue(), handler);
            if(query != null) {
              rewrite.put(entry.getKey(), query);
            }
          }
          request.setFilters(rewrite);
        } else {
          FieldExpression f = facet.getFieldExpression();
          if (f != null) {
            f.rewrite(handler, true);
          }
        }
      }
    }
  }
}
