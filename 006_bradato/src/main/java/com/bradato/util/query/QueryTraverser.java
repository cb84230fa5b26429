package com.bradato.util.query;

import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.facet.FacetRequest;
import com.bradato.sdk.search.facet.FilterBasedFacetRequest;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.query.BooleanNotQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.util.LocaleAware;
import com.bradato.util.LocaleUtils;
import com.bradato.util.ObjectUtils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

/**
 * Recursively examine each query in a query tree with a single callback method.  A convenience
 * implementation is provided of QueryHandler, but any interface may be passed in.
 */
public abstract class QueryTraverser implements LocaleAware {
  /**
   * Both handlers are inner classes sharing this instance's stack, so one traverser must not run
   * two rewrites at once.
   */
  private final TreeHandler treeHandler = new TreeHandler(); 
  private final Handler handler = new Handler();
  private Node stack = null;
  
  /**
   * A helper method that lets the query know whether or not it is excluded (currently beneath a boolean not query).
   * @return true if this query is excluded
   */
  public boolean isExcluded() {
    if (stack != null) {
      boolean excluded = false;
      // Starts at stack.next, so the current query's own type does not count. Each BooleanNotQuery
      // ancestor flips the result: two nested NOTs cancel, three leave the query excluded.
      for(Node node = stack.next; node != null; node = node.next) {
        if(node.query instanceof BooleanNotQuery) {
          excluded = !excluded;
        }
      }
      return excluded;
    }
    return false;
  }
  
  /**
   * Get the value of a parameter from the top most query that implements the parameter.  If the
   * current query doesn't have it, it calls the parent query and so on, until no more parents
   * are found, at which it returns null.
   * @param name
   * @return the first non-null value
   */
  public Object getParameter(String name) {
    // Walks from the current query outward to the root, so a value set on a nearer query wins over
    // one set on an ancestor.
    for(Node node = stack; node != null; node = node.next) {
      Object value = node.query.getParameter(name);
      if (value != null) {
        return value;
      }
    }
    return null;
  }
  
  /**
   * This mirrors the getParameter(name) method in Query, and will use the tree to
   * get the resolved value.
   * @param name
   * @param defaultValue
   * @return the value or default
   */
  public String getParameter(String name, String defaultValue) {
    Object value = getParameter(name);
    return value == null ? defaultValue : value.toString();
  }
  
  public float getParameter(String name, float defaultValue) {
    return ObjectUtils.toFloatValue(getParameter(name), defaultValue);
  }

  public Locale getParameter(String name, Locale defaultValue) {
    Object value = getParameter(name);
    if (value == null) {
      return defaultValue;
    } else if (value instanceof Locale) {
      return (Locale) value;
    } else {
      try {
        // A non-Locale value is taken whole as the language code; any RuntimeException from
        // construction falls back to the default.
        return new Locale(value.toString(), "", "");
      } catch (RuntimeException e) {
        return defaultValue;
      }
    }
  }
  
  public double getParameter(String name, double defaultValue) {
    return ObjectUtils.toDoubleValue(getParameter(name), defaultValue);
  }
  
  public int getParameter(String name, int defaultValue) {
    return ObjectUtils.toIntValue(getParameter(name), defaultValue);
  }

  public boolean getParameter(String name, boolean defaultValue) {
    return ObjectUtils.toBooleanValue(getParameter(name), defaultValue);
  }
  
  public Object getParameter(String name, Object defaultValue) {
    Object value = getParameter(name);
    return value == null ? defaultValue : value;
  }
  
  /**
   * If there's a "language" set, use that to determine the locale string.
   * @return the Locale for this query
   */
  @Override
  public Locale getLocale() {
    Object language = getParameter("language");
    // With no language on any query in the chain, the default is returned, which is null unless
    // getDefaultLocale is overridden.
    return language == null ? getDefaultLocale() : LocaleUtils.toLocale(language.toString(), getDefaultLocale());
}
  
  /**
   * May be overridden to provide an alternate default Locale.  By default the
   * default Locale is <code>null</code> which will cause the JVM's default
   * Locale to be used.
   * @return <code>null</code>, indicating no default Locale.
   */
  protected Locale getDefaultLocale() {
    return null;
  }
  
  /**
   * Similar to {@link #getLocale()}, the {@link Query} at the head of the stack will
   * have its parameter set.  Instances may override this method to change that
   * behavior.
   * @param locale to set, not nulled.
   * @see #getLocale()
   */
  @Override
  public void setLocale(Locale locale) {
    // Set the language parameter on the query at the head of the stack.
    if (stack != null) {
      // Does nothing outside a traversal, when the stack is empty.
      stack.query.setParameter("language", locale);        
    }
  }

  /**
   * Used to begin the recursive calls.
   * @param query
   * @return the top query, in case it changes
   * @see #rewriteChildren(Query, com.bradato.sdk.search.query.QueryHandler)
   */
  public final Query rewrite(Query query) {
    if (query != null) {
      // Entry goes through TreeHandler so rewriteTree can wrap the whole walk; it hands off to
      // Handler, which maintains the stack.
      return treeHandler.handleQuery(query);
    }
    return null;
  }
  
  /**
   * Rewrite the given field expression.
   * @param field expression
   */
  public final void rewrite(FieldExpression field) {
    if (field != null) {
      // Passes false, unlike QueryUtils.rewriteFields which passes true.
      field.rewrite(treeHandler, false);
    }
  }
  
  /**
   * Rewrite all parts of the request.
   * @param request
   * @see #rewrite(Query)
   */
  public final void rewriteAll(QueryRequest request) {
    if(request != null) {
      request.setQuery(rewrite(request.getQuery()));
      rewrite(request.getBoostQueries());
      rewrite(request.getFilters());
      rewriteFacets(request.getFacets());
      rewrite(request.getFields());
    }
  }
 
  /**
   * Rewrite all the filters in the request.
   * @param request
   * @see #rewrite(Query)
   */
  public final void rewriteFilters(QueryRequest request) {
    if(request != null) {
      rewrite(request.getFilters());
      rewriteFacets(request.getFacets());
    }
  }
 
  /**
   * Rewrite the set of queries <em>in place</em>.
   * @param queries
   * @see #rewrite(Query)
   */
  public final void rewrite(List<Query> queries) {
    if(queries != null) {
      ListIterator<Query> iter = queries.listIterator();
      while(iter.hasNext()) {
        // A null result removes the entry, so the list may shrink; the iterator keeps remove and
        // set valid during the walk.
        Query rewrite = rewrite(iter.next());
        if (rewrite == null) {
          iter.remove();
        } else {
          iter.set(rewrite);
        }
      }
    }
  }
  
  /**
   * Rewrite each of the given field expressions.
   * @param fields
   * @see #rewrite(Query)
   */
  public final void rewrite(FieldExpression ... fields) {
    if (fields != null) {
      for(FieldExpression field : fields) {
        rewrite(field);
      }
    }
  }
  
  /**
   * Rewrite all filter queries for all facets.
   * @param facets
   * @see #rewrite(Query)
   */
  public final void rewriteFacets(Collection<FacetRequest> facets) {
    if(facets != null) {
      for(FacetRequest facet : facets) {
        if(facet instanceof FilterBasedFacetRequest) {
          FilterBasedFacetRequest request = (FilterBasedFacetRequest)facet;
          // The filters are rebuilt into a new map so entries whose rewrite is null are dropped
          // while key order is kept.
          LinkedHashMap<String, Query> rewrite = new LinkedHashMap<>();
          for(Map.Entry<String, Query> entry : request) {
            Query query = rewrite(entry.getValue());
            if(query != null) {
              rewrite.put(entry.getKey(), query);
            }
          }
          request.setFilters(rewrite);
        } else {
          rewrite(facet.getFieldExpression());
        }
      }
    }
  }
  

  /**
   * Implement this method when you want to modify a query.
   * @param query to be rewritten.
   * @return modified query or its replacement.
   */
  protected Query rewriteQuery(Query query) {
    return query;
  }
  
  /**
   * Implement this method to provide a hook in to the overall query processing.
   * The standard implementation is:
   * <pre>
   * return defaultHandler.handleQuery(query);
   * </pre>
   * @param query
   * @param defaultHandler default call scheme
   * @return the rewritten query, replacing current node
   */
  protected Query rewriteTree(Query query, com.bradato.sdk.search.query.QueryHandler defaultHandler) {
    return defaultHandler.handleQuery(query);
  }
  
  /**
   * This is called to recurse into the children.  Implementers may choose to not do so, if it is not needed.  The default
   * implementation is to do so and is:
   * <pre>
   * query.rewriteChildren(defaultHandler);
   * return query;
   * </pre>
   * @param query
   * @param defaultHandler
   * @return the node or a replacement for it
   */
  protected Query rewriteChildren(Query query, com.bradato.sdk.search.query.QueryHandler defaultHandler) {
    if(query != null) {
      query.rewriteChildren(defaultHandler);
    }
    return query;
  }

  private final class TreeHandler implements com.bradato.sdk.search.query.QueryHandler {
    @Override
    public Query handleQuery(Query query) {
      if(query != null) {
        return rewriteTree(query, handler);
      }
      return null;
    }
  }
  
  private final class Handler implements com.bradato.sdk.search.query.QueryHandler {
    @Override
    public Query handleQuery(Query query) {
      if(query != null) {
        // Push before calling the hooks so getParameter, getLocale and isExcluded see this query
        // as the head of the stack during rewriteQuery and while its children are visited.
        stack = new Node(query, stack); 
        try {
          Query rewrite = rewriteQuery(query);
          // A replacement returned by rewriteQuery is not descended into; only when the same
          // instance comes back are its children rewritten, with this handler so each child is
          // pushed in turn.
          return rewrite != query ? rewrite : rewriteChildren(query, this);
        } finally {
          // Pop in finally so the stack stays balanced when a hook throws; otherwise later
          // rewrites would inherit a stale parent chain.
          stack = stack.next;
        }
      }
      return null;
    }
  }
  
  /**
   * Immutable linked stack node; next points to the parent query.
   */
  private static final class Node {
    public final Query query;
    public final Node next;
    
    public Node(Query query, Node next) {
      this.query = query;
      this.next = next;
    }
  }
}
