package com.bradato.util.query;

import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.facet.FacetRequest;
import com.bradato.sdk.search.facet.FilterBasedFacetRequest;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.fields.FieldRequest;
import com.bradato.sdk.search.query.BooleanNotQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryHandler;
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
 * Traverses a query tree transforming it.
 */
public abstract class QueryTraverser implements LocaleAware {
  /** Handles the full query tree */
  private final TreeHandler treeHandler = new TreeHandler();
  /** Intermediate handler used to track the node stack */
  private final Handler handler = new Handler();

  /**
   * The current node stack.  The top of the stack is this node; "next" links to the parent.
   */
  private Node stack = null;

  /**
   * Returns a flag indicating whether or not the current query component is excluded.
   * <p>
   * This implementation tracks {@link BooleanNotQuery} instances in the parent tree of the
   * current query component and then toggles the value of the return flag based on whether or not
   * those parent queries negate the current component.
   *
   * @return A flag indicating whether or not the current query component is negated, excluding
   * it from being a positive match.
   */
  public boolean isExcluded() {
    if (null != stack) {
      boolean excluded = false;
      // Starts at the parent, so a BooleanNotQuery being visited does not count itself; only its
      // descendants are excluded.
      for (Node node = stack.next; null != node; node = node.next) {
        if (node.query instanceof BooleanNotQuery) {
          // Each enclosing NOT flips the result, so two nested NOTs cancel out: one NOT ancestor
          // gives true, two give false.
          excluded = !excluded;
        }
      }
      return excluded;
    } else {
      // Outside a traversal there is no current node, so nothing counts as excluded.
      return false;
    }
  }

  /**
   * Gets a named parameter value scanning this query through all parent queries.
   *
   * @param name The query parameter name.
   * @return A query parameter value matching the given name, or {@code null}.
   */
  public Object getParameter(final String name) {
    // Searches from the current node outward, so a value set on a nearer query hides the same name
    // on any ancestor. Outside a traversal the stack is null and the result is null.
    for (Node node = stack; null != node; node = node.next) {
      final Object value = node.query.getParameter(name);
      if (null != value) {
        return value;
      }
    }

    return null;
  }

  /**
   * Gets a named parameter value scanning this query through all parent queries.
   *
   * @param name The query parameter name.
   * @param defaultValue A default string value to return if no value was found.
   * @return A query parameter value matching the given name, or the default value.
   */
  public String getParameter(final String name, final String defaultValue) {
    final Object value = getParameter(name);
    return (null == value) ? defaultValue : value.toString();
  }

  /**
   * Gets a named parameter value scanning this query through all parent queries.
   *
   * @param name The query parameter name.
   * @param defaultValue A default float value to return if no value was found.
   * @return A query parameter value matching the given name, or the default value.
   */
  public float getParameter(final String name, final float defaultValue) {
    return ObjectUtils.toFloatValue(getParameter(name), defaultValue);
  }

  /**
   * Gets a named parameter value scanning this query through all parent queries.
   *
   * @param name The query parameter name.
   * @param defaultValue A default locale value to return if no value was found.
   * @return A query parameter value matching the given name, or the default value.
   */
  public Locale getParameter(final String name, final Locale defaultValue) {
    final Object value = getParameter(name);
    if (null == value) {
      return defaultValue;
    } else if (value instanceof Locale) {
      return (Locale) value;
    } else {
      try {
        // Only the language part is filled; a value like "en_US" is not split into language and
        // country here.
        return new Locale(value.toString(), "", "");  // pull out the language field
      } catch (final RuntimeException ex) {
        return defaultValue;
      }
    }
  }

  /**
   * Gets a named parameter value scanning this query through all parent queries.
   *
   * @param name The query parameter name.
   * @param defaultValue A default double value to return if no value was found.
   * @return A query parameter value matching the given name, or the default value.
   */
  public double getParameter(final String name, final double defaultValue) {
    return ObjectUtils.toDoubleValue(getParameter(name), defaultValue);
  }

  /**
   * Gets a named parameter value scanning this query through all parent queries.
   *
   * @param name The query parameter name.
   * @param defaultValue A default integer value to return if no value was found.
   * @return A query parameter value matching the given name, or the default value.
   */
  public int getParameter(final String name, final int defaultValue) {
    return ObjectUtils.toIntValue(getParameter(name), defaultValue);
  }

  /**
   * Gets a named parameter value scanning this query through all parent queries.
   *
   * @param name The query parameter name.
   * @param defaultValue A default boolean value to return if no value was found.
   * @return A query parameter value matching the given name, or the default value.
   */
  public boolean getParameter(final String name, final boolean defaultValue) {
    return ObjectUtils.toBooleanValue(getParameter(name), defaultValue);
  }

  /**
   * Gets a named parameter value scanning this query through all parent queries.
   *
   * @param name The query parameter name.
   * @param defaultValue A default object reference value to return if no value was found.
   * @return A query parameter value matching the given name, or the default value.
   */
  public Object getParameter(final String name, final Object defaultValue) {
    final Object value = getParameter(name);
    return (null == value) ? defaultValue : value;
  }

  /**
   * Gets the locale for Query Language.
   *
   * @return the query language.
   * @see LocaleAware#getLocale()
   */
  @Override
  public Locale getLocale() {
    final Object language = getParameter("language");
    // The "language" parameter is resolved through the stack, so a child inherits the nearest
    // ancestor's language unless it sets its own.
    return (null == language) ? getDefaultLocale() : LocaleUtils.toLocale(language.toString(), getDefaultLocale());
  }

  /**
   * Gets the default locale to use when the query
   * does not specify any other locale value.
   *
   * @return The default locale or {@code null} for invariant language.
   */
  protected Locale getDefaultLocale() {
    return null;
  }

  /**
   * Sets the locale for Query Language.
   *
   * @param locale the locale to set.
   * @see LocaleAware#setLocale(Locale)
   */
  @Override
  public void setLocale(final Locale locale) {
    if (null != stack) {
      // Sets the parameter on the current node only; because lookups walk outward, this affects
      // the node and the children visited later, not its ancestors or siblings.
      stack.query.setParameter("language", locale);
    }
  }

  /**
   * Rewrite the query tree.
   */
  public final Query rewrite(final Query query) {
    if (null != query) {
      return treeHandler.handleQuery(query);
    } else {
      return null;
    }
  }

  /**
   * Rewrite the field request fields in the query tree.
   */
  public final void rewriteFieldRequest(final FieldRequest field) {
    if (null != field) {
      rewrite(field.getField());
    }
  }

  /**
   * Rewrite a field expression in the query tree.
   */
  public final void rewrite(final FieldExpression field) {
    if (null != field) {
      // Field expressions hand the embedded queries they contain to the tree handler; the false
      // flag is passed as given to FieldExpression.rewrite.
      field.rewrite(treeHandler, false);
    }
  }

  /**
   * Rewrites all parts of the queryRequest.
   */
  public final void rewriteAll(final QueryRequest request) {
    if (null != request) {
      // The main query can rewrite to null, and that null is stored back on the request.
      request.setQuery(rewrite(request.getQuery()));
      rewrite(request.getBoostQueries());
      rewrite(request.getFilters());
      // Facets and fields are rewritten in place through the request's own iteration.
      request.forEachFacet(this::rewriteFacet);
      request.forEachField(this::rewriteFieldRequest);
    }
  }

  /**
   * Rewrites the filters and facets of the queryRequest.
   */
  public final void rewriteFilters(final QueryRequest request) {
    if (null != request) {
      rewrite(request.getFilters());
      // Unlike rewriteAll, this leaves the main query, boost queries and field requests untouched.
      rewriteFacets(request.getFacets());
    }
  }

  /**
   * Rewrites the list, removing queries that rewrite to {@code null}.
   */
  public final void rewrite(final List<Query> queries) {
    if (null != queries) {
      final ListIterator<Query> iter = queries.listIterator();
      while (iter.hasNext()) {
        // A null result drops the entry from the list; any other result replaces it in place,
        // keeping the order.
        final Query rewrite = rewrite(iter.next());
        if (null == rewrite) {
          iter.remove();
        } else {
          iter.set(rewrite);
        }
      }
    }
  }

  /**
   * Rewrite the fields in an array of field expressions.
   */
  public final void rewrite(final FieldExpression... fields) {
    if (null != fields) {
      for (final FieldExpression field : fields) {
        rewrite(field);
      }
    }
  }

  /**
   * Rewrite the facets.
   */
  public final void rewriteFacets(final Collection<FacetRequest> facets) {
    if (null != facets) {
      facets.forEach(this::rewriteFacet);
    }
  }

  /**
   * Rewrite a facet.
   */
  public final void rewriteFacet(final FacetRequest facet) {
    if (facet instanceof FilterBasedFacetRequest) {
      final FilterBasedFacetRequest request = (FilterBasedFacetRequest) facet;
      // A fresh insertion-ordered map keeps the original filter order while leaving out filters
      // that rewrite to null; the request's filters are replaced once the loop is done.
      final LinkedHashMap<String, Query> rewrite = new LinkedHashMap<>();
      for (final Map.Entry<String, Query> entry : request) {
        final Query query = rewrite(entry.getValue());
        if (null != query) {
          rewrite.put(entry.getKey(), query);
        }
      }
      request.setFilters(rewrite);
    } else {
      // Any non-filter facet, including a null facet, goes here; a null facet fails at this call.
      rewrite(facet.getFieldExpression());
    }
  }

  /**
   * Rewrite a query.
   *
   * @param query the query node to rewrite.
   * @return modified query.
   */
  protected Query rewriteQuery(final Query query) {
    // Returning the same instance tells the handler to go on into the children; return a different
    // query to replace this node and skip its subtree.
    return query;
  }

  /**
   * Rewrite the tree including the query node.
   */
  protected Query rewriteTree(final Query query, final QueryHandler defaultHandler) {
    // Overrides may wrap this call, for example to act before or after the whole subtree is
    // handled; defaultHandler pushes the node onto the stack.
    return defaultHandler.handleQuery(query);
  }

  /**
   * Rewrite the tree without rewriting the query node but only children.
   */
  protected Query rewriteChildren(final Query query, final QueryHandler defaultHandler) {
    if (null != query) {
      // The children are rewritten by the query in place, so the same instance is returned.
      query.rewriteChildren(defaultHandler);
    }
    return query;
  }

  /**
   * A query handler that calls the stack-managing handler through {@link #rewriteTree}.
   */
  private final class TreeHandler implements QueryHandler {
    /**
     * Rewrite a query including the tree branching on the given query node.
     */
    @Override
    public Query handleQuery(final Query query) {
      if (null != query) {
        // Every entry point goes through here, so rewriteTree is applied once for each top-level
        // query, filter, facet filter or field expression.
        return rewriteTree(query, handler);
      } else {
        return null;
      }
    }
  }

  /**
   * A query handler that manages the node stack.
   */
  private final class Handler implements QueryHandler {
    @Override
    public Query handleQuery(final Query query) {
      if (null != query) {
        // Push before rewriteQuery runs so that isExcluded, getParameter and getLocale see this
        // node as the top of the stack and its ancestors through next.
        stack = new Node(query, stack);
        try {
          final Query rewrite = rewriteQuery(query);
          // Identity comparison: returning the same instance means "not replaced", so its children
          // are visited; a new instance (or null) is returned as is and its subtree is not
          // traversed.
          if (rewrite != query) {
            return rewrite;
          } else {
            // Passing this handler, not the tree handler, means children get pushed onto the stack
            // but skip rewriteTree; rewriteTree is only applied at the root of each rewrite call.
            return rewriteChildren(query, this);
          }
        } finally {
          // Pop in finally so the stack is restored to the parent even when rewriteQuery or a
          // child rewrite throws; without it, later lookups would see a stale node.
          stack = stack.next;
        }
      } else {
        return null;
      }
    }
  }

  /**
   * Singly-linked list links for the node stack.
   */
  private static final class Node {
    public final Query query;
    public final Node next;

    public Node(final Query query, final Node next) {
      this.query = query;
      this.next = next;
    }
  }
}
