package com.bradato.util.query;

/**
 * This interface allows for custom rewrites of each query in a tree.  They can be initiated using 
 * {@link QueryTraverser#rewrite(com.bradato.sdk.search.query.Query) }.
 * @deprecated Use {@link com.bradato.sdk.search.query.QueryHandler} instead.
 */
@Deprecated
public interface QueryHandler extends com.bradato.sdk.search.query.QueryHandler {
  
}
