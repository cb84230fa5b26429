package com.bradato.sdk.search.query;

import com.bradato.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Base class of all n-ary logical query types, such as AND and OR.  Contains the contained subquery elements.
 *
 * <h4>Parameters</h4>
 * <table border="1">
 * <caption>Boolean Parameters</caption>
 * <tr><th>Name</th><th>Description</th><th>Values</th></tr>
 *
 * <tr><td>score</td>
 * <td>Choose whether the a boolean results in the max() or sum() of its sub queries' scores.</td>
 * <td>default,max</td></tr>
 *
 * <tr><td>minimum</td>
 * <td>The minimum number of subqueries that match.  With 'score' set to 'max', &gt;= results are
 * returned.   With 'sum', == results are returned.</td>
 * <td>non-negative integers</td></tr>
 *
 * <tr><td>disableCoord</td>
 * <td>If true, query results are not scored by overlap with the query.  This is an override;
 * The default depends on the subclass' semantics.</td>
 * <td>true|false</td></tr>
 *
 * </table>
 *
 * @see AndQuery
 * @see OrQuery
 *
 */

@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
abstract class AbstractBooleanQuery extends Query implements Iterable<Query>
{
  // -------------------------------------------------------------------------
  // Class Members
  // -------------------------------------------------------------------------

  /** The list of subqueries. */
  protected ArrayList<Query> clauses = new ArrayList<Query>();


  // -------------------------------------------------------------------------
  // Initialization
  // -------------------------------------------------------------------------

  /**
   * Creates an empty boolean query.
   */
  protected AbstractBooleanQuery () {
  }


  /**
   * Creates a boolean query with the two given subqueries.
   *
   * @param a  the first subquery
   * @param b  the second subquery
   */
  protected AbstractBooleanQuery (Query a, Query b) {
    add(a);
    add(b);
  }


  /**
   * Creates a boolean query with the given subqueries.
   *
   * @param clauses  the subqueries to contain; may be null
   */
  protected AbstractBooleanQuery (Query... clauses) {
    add(clauses);
  }


  /**
   * Creates a boolean query containing the given subqueries.
   *
   * @param clauses  the subqueries to contain
   */
  protected AbstractBooleanQuery (List<? extends Query> clauses) {
    add(clauses);
  }


  /**
   * Creates a boolean query with the two given terms.
   *
   * @param a  the first term to convert and contain
   * @param b  the second term to convert and contain
   */
  public AbstractBooleanQuery (String a, String b) {
    add(a);
    add(b);
  }


  /**
   * Creates a boolean query with the given terms.
   *
   * @param terms  the terms to convert and contain; may be null
   */
  public AbstractBooleanQuery (String... terms) {
    add(terms);
  }


  // -------------------------------------------------------------------------
  // Superclass Overrides
  // -------------------------------------------------------------------------

  /**
   * Sets the value of the named query parameter.
   */
  @Override
  public void setParameter (String name, Object value)
  {
    if ("score".equalsIgnoreCase(name)) {
      setEnumParameter("score", value, "default", "max");
    }
    else if ("minimum".equalsIgnoreCase(name)) {
      setUnsignedParameter("minimum", value);
    }
    else if ("disableCoord".equalsIgnoreCase(name)) {
      setBooleanParameter("disableCoord", value);
    }
    else super.setParameter(name, value);
  }


  // -------------------------------------------------------------------------
  // Container Methods
  // -------------------------------------------------------------------------

  /**
   * Returns an iterator over the contained subqueries.
   *
   * @return a subquery iterator
   */
  @Override
  public Iterator<Query> iterator()
  {
    return listIterator();
  }


  /**
   * Returns a list iterator over the contained subqueries.
   *
   * @return a subquery iterator
   */
  public ListIterator<Query> listIterator()
  {
    return new BooleanQueryIterator(clauses.listIterator());
  }


  // -------------------------------------------------------------------------
  // Accessor Methods
  // -------------------------------------------------------------------------

  /**
   * Returns the list of contained subqueries.
   *
   * @return a query array
   */
  public Query [] getClauses () {
    return clauses.toArray(new Query[clauses.size()]);
  }


  @Override
  protected List<Query> children() {
    return clauses;
  }


  /**
   * Sets the subqueries to contain.
   *
   * @param value  a query array; may be null
   */
  public void setClauses (Query... value)
  {
    // The new list is built fully before it replaces the old one, so a null element throws and
    // leaves the current clauses unchanged.
    ArrayList<Query> newClauses = new ArrayList<>();
    if (value != null) {
      for (Query clause : value) {
        if (clause == null) {
          throw new IllegalArgumentException("Cannot add null query");
        } else {
          newClauses.add(clause);
        }
      }
    }
    clauses = newClauses;
  }


  /**
   * Sets the subqueries to contain.
   *
   * @param value  a list of queries; may be null
   */
  public void setClauses (List<Query> value)
  {
    final ArrayList<Query> newClauses = new ArrayList<>();
    if (value != null) {
      for (final Query clause : value) {
        if (clause == null) {
          throw new IllegalArgumentException("Cannot add null query");
        }
        else {
          newClauses.add(clause);
        }
      }
    }
    clauses = newClauses;
  }


  public int size () {
    return clauses.size();
  }


  // -------------------------------------------------------------------------
  // Subclass Invocation Methods
  // -------------------------------------------------------------------------

  /**
   * Adds the given subqueries to the list of subqueries.
   *
   * @param args  the subqueries to add
   * @throws IllegalArgumentException  if any of the given subqueries are null
   */
  public void add (Query... args)
  {
    // Clauses before a null one are already added when the exception is thrown.
    for (final Query q : args) {
      add(q);
    }
  }


  /**
   * Adds the given subqueries to the list of subqueries.
   *
   * @param args  the subqueries to add
   * @throws IllegalArgumentException  if any of the given subqueries are null
   */
  public void add (List<? extends Query> args)
  {
    for (final Query q : args) {
      add(q);
    }
  }


  /**
   * Adds the given term strings to the list of subqueries.
   *
   * @param terms  the term strings to convert and add
   * @throws IllegalArgumentException  if any of the given term strings are null
   */
  public void add (String... terms)
  {
    for (final String t : terms) {
      add(t);
    }
  }


  /**
   * Adds the given subquery to the beginning of the list of subqueries.
   *
   * @param query  the subquery to add
   * @throws IllegalArgumentException  if <code>query</code> is null
   */
  public void addFirst (Query query)
  {
    if (query == null) {
      throw new IllegalArgumentException("Cannot add null query");
    }
    else {
      clauses.add(0, query);
    }
  }

  /**
   * Adds the given subquery to the end of the list of subqueries.
   *
   * @param query  the subquery to add
   * @throws IllegalArgumentException  if <code>query</code> is null
   */
  public void add (Query query)
  {
    if (query == null) {
      throw new IllegalArgumentException("Cannot add null query");
    }
    else {
      clauses.add(query);
    }
  }


  /**
   * Converts and adds the given term string to the list of subqueries.
   *
   * @param term  the term string to convert and add
   * @throws IllegalArgumentException  if <code>term</code> is null
   */
  public void add (String term)
  {
    if (term == null) {
      throw new IllegalArgumentException("Cannot add null term");
    }
    else {
      // Each term string becomes a phrase query.
      clauses.add(new PhraseQuery(term));
    }
  }


  /**
   * Removes any boolean elements that would not influence the results or scoring of this query.
   *
   * @return a query equivalent to but simpler than this query
   */
  @Override
  public Query optimize()
  {
    final int size = clauses.size();
    if (size == 0) {
      // With no clauses left there is nothing to match, so null tells the caller to drop this
      // query.
      return null;
    }
    else if (size == 1) {
      final Query query = clauses.get(0);
      // The single remaining clause takes over this query's parameters and stands in for the whole
      // boolean.
      query.setParameters(this, false);
      return query;
    }
    else {
      return this;
    }
  }


  /**
   * Calls the rewrite method on each contained subquery.
   */
  @Override
  public Query rewrite (QueryHandler handler) {
    // The handler sees this boolean first; if it returns something else, the clauses are not
    // visited.
    final Query result = handler.handleQuery(this);
    if (result == this) {
      final int size = size();
      for (ListIterator<Query> iter = clauses.listIterator();  iter.hasNext();) {
        // A clause that rewrites to null is removed; otherwise it is replaced in place while
        // iterating.
        final Query query = iter.next().rewrite(handler);
        if (query == null) {
          iter.remove();
        }
        else {
          iter.set(query);
        }
      }
      // Only when clauses were removed can the boolean collapse, so optimize runs just in that
      // case.
      return size != size() ? optimize() : result;
    }
    else {
      return result;
    }
  }


  /**
   * Calls the rewriteChildren method on each contained subquery.
   */
  @Override
  public void rewriteChildren (QueryHandler handler) {
    for (ListIterator<Query> iter = clauses.listIterator();  iter.hasNext();) {
      // Unlike rewrite, the handler is applied to each direct child only, without recursing.
      final Query query = handler.handleQuery(iter.next());
      if (query == null) {
        iter.remove();
      }
      else {
        iter.set(query);
      }
    }
  }


  /**
   * Returns the first query in the expression tree that causes the given
   * selector to return true.  Queries are tested in a depth-first order.  The
   * first query instance to cause the selector to return true is returned.
   *
   * @param selector  the query selector
   * @return a selected query, or <code>null</code> if no query matched
   */
  @Override
  public Query getFirstNode (QueryHandler selector)
  {
    final Query topMatch = selector.handleQuery(this);
    if (topMatch != null) return topMatch;
    for (final Query clause : clauses) {
      final Query result = clause.getFirstNode(selector);
      if (result != null) return result;
    }

    return null;
  }


  /**
   * Fills a list with the queries in the expression tree that
   * cause the given selector to return true.  Queries are tested in a depth-first
   * order.
   * @param nodes  the list in which to place results; must not be null
   * @param selector  the query selector
   */
  @Override
  protected void getNodes (List<Query> nodes, QueryHandler selector)
  {
    final Query topMatch = selector.handleQuery(this);
    // The parent is tested before its clauses, giving depth-first pre-order results.
    if (topMatch != null) nodes.add(topMatch);
    for (final Query clause : clauses) {
      if (clause != null)
        clause.getNodes(nodes, selector);
    }
  }


  /**
   * Tests an object for equality with this object.
   *
   * @param other  an object to test
   * @return <code>true</code> if <code>other</code> is a AbstractBooleanQuery that is
   * equivalent to this query, <code>false</code> otherwise
   */
  @Override
  protected boolean equals (Object other, Map<String,Object> defaults, Set<String> ignore) {
    if (!(other instanceof AbstractBooleanQuery) || !super.equals(other, defaults, ignore)) {
      return false;
    }

    final AbstractBooleanQuery expr = (AbstractBooleanQuery)other;
    if (size() != expr.size()) {
      return false;
    }

    // Sizes were already checked equal, so the second iterator cannot run out before the first.
    for (Iterator<Query> a = iterator(),  b = expr.iterator();  a.hasNext();) {
      if (!equals(a.next(), b.next(), defaults, ignore)) {
        return false;
      }
    }

    return true;
  }


  @Override
  public int hashCode ()
  {
    int hash = super.hashCode();
    hash = ObjectUtils.hashCode(hash, clauses);
    return hash;
  }


  // -------------------------------------------------------------------------
  // Nested Types
  // -------------------------------------------------------------------------

  /**
   * Encapsulates a list iterator over the contained subqueries.
   */
  private static final class BooleanQueryIterator implements ListIterator<Query>
  {
    private final ListIterator<Query> iter;

    public BooleanQueryIterator (ListIterator<Query> iter)
    {
      this.iter = iter;
    }

    public void set (Query query)
    {
      // Setting null through the iterator removes the current clause, so null is never stored.
      if (query == null) {
        iter.remove();
      }
      else {
        iter.set(query);
      }
    }

    public void add (Query query)
    {
      if (query == null) {
        throw new IllegalArgumentException("Cannot add null query");
      }
      else {
        iter.add(query);
      }
    }

    public boolean hasNext ()
    {
      return iter.hasNext();
    }

    public boolean hasPrevious ()
    {
      return iter.hasPrevious();
    }

    public int nextIndex ()
    {
      return iter.nextIndex();
    }

    public int previousIndex ()
    {
      return iter.previousIndex();
    }

    public Query next ()
    {
      return iter.next();
    }

    public Query previous ()
    {
      return iter.previous();
    }

    public void remove ()
    {
      iter.remove();
    }
  }


  public AbstractBooleanQuery clone() {
    AbstractBooleanQuery e = (AbstractBooleanQuery)super.clone();
    // Each clause is cloned, so the copy's subquery tree can be changed without touching this one.
    e.clauses = new ArrayList<Query>(clauses.size());
    for (Query clause : clauses) {
      e.clauses.add(clause.clone());
    }
    return e;
  }
}
