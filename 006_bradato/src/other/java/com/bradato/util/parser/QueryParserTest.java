/*
 * Runs the query parser against a table of query strings, each paired with the query tree it must
 * produce. JUnit's Parameterized runner calls tests() once, then builds one test instance per Case
 * and runs test() on it. test() parses the string with a new parser, compares the result with the
 * expected tree, then parses the result's toString() output and requires the same tree again.
 * QueryTests.add turns each non-null case into three: the query alone, and the query repeated
 * inside and() and inside or(). The static boost and setParameter helpers return their argument so
 * expected trees can be built inline.
 */
package com.bradato.util.parser;

import com.bradato.sdk.geo.Circle;
import com.bradato.sdk.geo.DistanceUnits;
import com.bradato.sdk.geo.Ellipse;
import com.bradato.sdk.geo.Point;
import com.bradato.sdk.geo.Polygon;
import com.bradato.sdk.geo.Rectangle;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.fields.StoredField;
import com.bradato.sdk.search.query.AccessControlQuery;
import com.bradato.sdk.search.query.BooleanAndQuery;
import com.bradato.sdk.search.query.BooleanNotQuery;
import com.bradato.sdk.search.query.BooleanOrQuery;
import com.bradato.sdk.search.query.BoostQuery;
import com.bradato.sdk.search.query.CompositeJoinQuery;
import com.bradato.sdk.search.query.FacetQuery;
import com.bradato.sdk.search.query.FieldExpressionQuery;
import com.bradato.sdk.search.query.FilterQuery;
import com.bradato.sdk.search.query.GeoDistanceQuery;
import com.bradato.sdk.search.query.GraphQuery;
import com.bradato.sdk.search.query.JoinClause;
import com.bradato.sdk.search.query.JoinMode;
import com.bradato.sdk.search.query.JoinQuery;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryPlugin;
import com.bradato.sdk.search.query.QueryString;
import com.bradato.sdk.search.query.SavedFilter;
import com.bradato.sdk.search.query.ShapeQuery;
import com.bradato.sdk.search.query.SubQuery;
import com.bradato.sdk.search.query.phrase.AnchorFilter;
import com.bradato.sdk.search.query.phrase.FuzzyTerm;
import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.query.phrase.PhraseNear;
import com.bradato.sdk.search.query.phrase.PhraseNot;
import com.bradato.sdk.search.query.phrase.PhraseNotIn;
import com.bradato.sdk.search.query.phrase.PhraseOr;
import com.bradato.sdk.search.query.phrase.RegexTerm;
import com.bradato.sdk.search.query.phrase.ScopeBoost;
import com.bradato.sdk.search.query.phrase.ScopeFilter;
import com.bradato.sdk.search.query.phrase.ScopeTerm;
import com.bradato.sdk.search.query.phrase.SearchTerm;
import com.bradato.sdk.search.query.phrase.TermRange;
import com.bradato.sdk.search.query.phrase.WildcardTerm;
import com.bradato.sdk.token.TokenAnnotation;
import com.bradato.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class QueryParserTest {

  /**
   * Operator and keyword names that must still parse as ordinary terms when used bare, as scope
   * names, or as the lone argument of near() and onear(). baseTests() loops over every entry.
   */
  public static String[] operators = { "context", "isnull", "phrase", "and", "or", "near", "not", "onear", "query", "term", "startswith", "endswith", "equals", "facet", "join", "inner", "outer", "allow", "deny", "range", "true", "false", "date", "subquery", "boost", "function", "groupby", "volatile", "filter", "polygon", "distance", "requireall", "circle", "ellipse", "rectangle", "graph", "acl", "plugin", "xmap", "scope", "type", "startOffset", "endOffset", "flags", "where", "matchall"};

  /**
   * The single case this instance checks, set by the runner through the constructor.
   */
  private final Case test;

  /**
   * Called by the Parameterized runner with the one element of a QueryTests entry.
   */
  public QueryParserTest(final Case test) {
    this.test = test;
  }

  /**
   * Protected so a subclass can override it and run the same cases against another parser setup.
   * test() calls it twice, so the forward parse and the reparse never share parser state.
   */
  protected QueryParsers createQueryParser() {

      return new QueryParsers(new QueryOperators(QueryOperators.getInstance()));
  }

  /**
   * The message is the format and the values are arguments, so a '%' inside a query string passed
   * as an argument is printed as it is and is not read as a format directive.
   */
  public void log(final String message, final Object... args) {
    System.err.println(String.format(message, args));
  }

  /**
   * A null parse result must match a null expectation. A non-null result must equal the expected
   * tree and must also survive a toString() and reparse round trip.
   */
  @Test
  public void test() throws Exception {
    try {
      log("Parsing Query: %s", test.query);
      // parseQuery may return null. Of the cases built here, only the top-level "false()" case
      // expects that.
      final Query q = createQueryParser().parseQuery(test.query);
      if (q != null) {
        final String toString = q.toString();
        log("Result: <%s> %s", q.getClass(), toString);
        // Relies on Query.equals, so every expected tree must use the same node types, parameter
        // value types and boosts that the parser produces.
        Assert.assertEquals(test.expected, q);

        // Make sure we can go backwards too.
        final Query valueOf = createQueryParser().parseQuery(toString);
        log("ValueOf: <%s> %s", q.getClass(), toString);
        // The text from toString() must itself be valid query syntax. For "hello^99", the boosted
        // term's string form has to parse back to a PhraseQuery with boost 99.
        Assert.assertEquals(q, valueOf);

      }
      else {
        log("Result: <NULL>");
        // With no result there is nothing to print, so no round trip is tried.
        Assert.assertNull(test.expected);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      // The stack trace goes to stderr before the exception is rethrown, so JUnit still reports
      // the case as an error.
      throw e;
    }
    finally {
      // A blank stderr line after each case, whether it passes or fails, keeps one case's log
      // lines apart from the next.
      log("");
    }
  }

  /**
   * Sets the boost and returns the same instance, so boosted Query objects can be built inside
   * expression trees. The Phrase overload below does the same for phrase nodes.
   */
  public static <T extends Query> T boost(final T query, final int value) {
    query.setBoost(value);
    return query;
  }

  /**
   * Overload for phrase-level nodes such as SearchTerm; Phrase and Query each have their own
   * setBoost.
   */
  public static <T extends Phrase> T boost(final T p, final int boost) {
    p.setBoost(boost);
    return p;
  }

  /**
   * Chainable parameter setter. Nesting two calls, as the false(param=value, c=d) case does, adds
   * two parameters to the same query.
   */
  public static <T extends Query> T setParameter(final T query, final String name, final Object value) {
    query.setParameter(name, value);
    return query;
  }

  /**
   * The full case list: a few cases that use QueryString, followed by everything from baseTests().
   */
  @Parameterized.Parameters
  public static QueryTests tests() {

    final QueryTests tests = new QueryTests();
    // At top level, false() must yield no query at all. Because the expectation is null, add()
    // creates no and()/or() variants for it.
    tests.add("false()", (Query)null);
    // The qlang parameter becomes the second QueryString constructor argument. The term text may
    // be an operator character such as "+".
    tests.add("query(term,qlang=\"simple\")", new QueryString("term", "simple"));
    tests.add("query(+, qlang=\"simple\")", new QueryString("+", "simple"));
    // Added with addInternal, so no doubled and()/or() variants are made. Uppercase AND and QUERY
    // are expected to parse like their lowercase forms.
    tests.addInternal("AND(QUERY(\"test\\\"))", new BooleanAndQuery(
            new Query[]{new QueryString("\"test\"")}));
    tests.addInternal("AND(table:\"Project Share\", QUERY(\"test\\\"))",
            new BooleanAndQuery(new PhraseQuery("table", "Project Share"), new QueryString("\"test\"")));
    
    // tests() adds these after its own cases.
    tests.addAll(baseTests());
    return tests;

  }

  /**
   * Shared case table for the parser. Cases added with an expected Phrase are wrapped in a
   * PhraseQuery by QueryTests.add before comparison.
   */
  public static QueryTests baseTests() {

    final QueryTests tests = new QueryTests();

    // Special queries.
    tests.add("true()", PhraseQuery.matchAll());
    // true() and matchall() are expected to be interchangeable and to give the same match-all
    // query.
    tests.add("matchall()", PhraseQuery.matchAll());
    PhraseQuery all = PhraseQuery.matchAll();
    // Parameters on true() belong to the phrase inside the match-all query, not to the PhraseQuery
    // that holds it.
    all.getPhrase().setParameter("this", "that");
    all.getPhrase().setParameter("foo", "far");
    tests.add("true(this=that, foo=far)", all);
    // Inside not(), false() adds no child, so the result equals the empty not() case below.
    tests.add("not(false())", new BooleanNotQuery());
    // With no argument the plugin name is null. A plain argument becomes the name, and key=value
    // arguments become parameters.
    tests.add("plugin()", new QueryPlugin(null));
    tests.add("plugin(foo)", new QueryPlugin("foo"));
    QueryPlugin plugin = new QueryPlugin("test");
    plugin.setParameter("arg", "value");
    tests.add("plugin(test, arg=value)", plugin);

    // isNull(field) and field:false() both become a negated match-all limited to that field.
    tests.add("isNull(field)", new BooleanNotQuery(PhraseQuery.matchAll("field")));
    tests.add("field:false()", new BooleanNotQuery(PhraseQuery.matchAll("field")));
    // With parameters, false() is not dropped as the bare false() is. It becomes a negated
    // match-all that carries the parameters.
    tests.add("false(param=value, c=d)", setParameter(setParameter(new BooleanNotQuery(PhraseQuery.matchAll()), "param", "value"), "c", "d"));


    // Test operators.
    for (final String op : operators) {

      // op
      tests.add(op, new PhraseQuery(op));

      // test：op：a
      tests.add("test：" + op + "：a", new PhraseQuery("test", new ScopeFilter(op, new SearchTerm("a"))));

      // test:op:a
      tests.add("test:" + op + ":a", new PhraseQuery("test", new ScopeFilter(op, new SearchTerm("a"))));

      // context(test):op:a
      tests.add("context(test):" + op + ":a", new PhraseQuery("test", new ScopeFilter(op, new SearchTerm("a"))));

      // test:doc:op:a
      tests.add("test:doc:" + op + ":a", new PhraseQuery("test", new ScopeFilter("doc", new ScopeFilter(op, new SearchTerm("a")))));

      // test:context(doc):op:a
      tests.add("test:context(doc):" + op + ":a", new PhraseQuery("test", new ScopeFilter("doc", new ScopeFilter(op, new SearchTerm("a")))));

      // near( op )
      tests.add(String.format("near(%s)", op), new PhraseQuery(op));
      // A near() or onear() with a single element collapses to that element, so the result is a
      // plain term. Each operator name gives eight add calls in this loop, which is 24 cases with
      // the and()/or() variants. The first form uses the full-width colon and expects the same
      // tree as the ASCII colon form.
      tests.add(String.format("onear(%s)", op), new PhraseQuery(op));
    }

    // Test search terms.
    tests.add("hello", new PhraseQuery("hello"));
    // A hyphen inside a bare word keeps it as one term.
    tests.add("hello-world", new PhraseQuery("hello-world"));
    tests.add("\"hello world\"", new PhraseQuery("hello world"));
    // In query syntax this is "hello \" world". The backslash-escaped quote stays in the term as a
    // literal quote character.
    tests.add("\"hello \\\" world\"", new PhraseQuery("hello \" world"));
    tests.add("term(hello)", new PhraseQuery("hello"));
    tests.add("term(\"hello\")", new PhraseQuery("hello"));
    tests.add("term(\"hello there\")", new PhraseQuery("hello there"));
    tests.add("term(\"hello \\\" there\")", new PhraseQuery("hello \" there"));
    // The escaped parenthesis stops "term" from being read as an operator call, so the whole text,
    // parenthesis included, is one term.
    tests.add("term\\(this", new PhraseQuery("term(this"));
    // An empty quoted string is a valid saved-filter name.
    tests.add("savedfilter(\"\")", new SavedFilter(""));
    tests.add("savedfilter(\"acs://something\")", new SavedFilter("acs://something"));
    // The uuid parameter maps to the second SavedFilter constructor argument, not to a generic
    // parameter.
    tests.add("savedfilter(\"acs://something\", uuid=\"UUID-UUID-2\")", new SavedFilter("acs://something", "UUID-UUID-2"));

    // Test facet query.
    tests.add("facet(hello)", new FacetQuery((String)null, "hello"));
    // Without a field prefix the facet field is null. With a prefix or context(), the prefix
    // becomes the facet field.
    tests.add("field:facet(hello)", new FacetQuery("field", "hello"));
    // term() inside facet() adds nothing. wildcard, regex, fuzzy and range forms keep their own
    // term types.
    tests.add("field:facet(term(hello))", new FacetQuery("field", "hello"));
    tests.add("field:facet(wildcard(hello))", new FacetQuery("field", new WildcardTerm("hello")));
    tests.add("field:facet(regex(hello))", new FacetQuery("field", new RegexTerm("hello")));
    tests.add("field:facet(fuzzy(hello))", new FacetQuery("field", new FuzzyTerm("hello")));
    tests.add("field:facet(>hello)", new FacetQuery("field", TermRange.greaterThan("hello")));
    // An empty quoted facet value is kept as an empty term and is not treated as missing.
    tests.add("field:facet(\"\")", new FacetQuery("field", ""));
    tests.add("field:facet(\"complex term\")", new FacetQuery("field", "complex term"));
    tests.add("context(field):facet(hello)", new FacetQuery("field", "hello"));
    FacetQuery facet = new FacetQuery("field", "hello");
    facet.setBoost(50);
    // boost=50 sets the facet's boost and is not stored as a parameter.
    tests.add("field:facet(hello, boost=50)", facet);
    // Quoting the field name keeps the parentheses as part of a literal field name instead of
    // starting an operator call.
    tests.add("\"coalesce(field)\":facet(hello)", new FacetQuery("coalesce(field)", "hello"));

    // Test join query
    JoinQuery join = new JoinQuery(new PhraseQuery("hello"));
    // The on argument of inner() becomes the join key. The third addInnerJoin argument stays null
    // in every case here.
    join.addInnerJoin(new PhraseQuery("innerclause"), "test", null);
    tests.add("join(hello, inner(innerclause, on=test))", join);

    join = new JoinQuery(new PhraseQuery("hello"));
    join.addInnerJoin(new PhraseQuery("innerclause"), "test", null);
    join.setParameter("param", "value");
    tests.add("join(hello, inner(innerclause, on=test), param=value)", join);

    join = new JoinQuery(new PhraseQuery("hello"));
    join.addInnerJoin(new PhraseQuery("innerclause"), "test", null);
    // A parameter written without a value is stored as Boolean true, not as a string.
    join.setParameter("param", true);
    tests.add("join(hello, inner(innerclause, on=test), param)", join);

    join = new JoinQuery(new PhraseQuery("hello"));
    join.addInnerJoin(new PhraseQuery("innerclause"), "test", null);
    // Clauses are kept in the order written, and outer() uses addOuterJoin.
    join.addOuterJoin(new PhraseQuery("outerclause"), "test2", null);
    tests.add("join(hello, inner(innerclause, on=test), outer(outerclause, on=test2))", join);

    join = new JoinQuery(new PhraseQuery("hello"));
    JoinClause clause = new JoinClause(new PhraseQuery("clause"), JoinMode.INNER);
    // xon sets a join-constraint field expression instead of the plain key that on sets. Other
    // clause arguments become clause parameters.
    clause.setJoinConstraint(new StoredField("test"));
    clause.setParameter("attr", true);
    clause.setParameter("param", "value");
    join.add(clause);
    tests.add("join(hello, inner(clause, xon=test, attr, param=value))", join);

    tests.add("compositejoin(hello)", new CompositeJoinQuery(new PhraseQuery("hello")));
    // on is the third constructor argument, and the second (the from() query) stays null when
    // from() is absent.
    tests.add("compositejoin(hello, on=foo)", new CompositeJoinQuery(new PhraseQuery("hello"), null, "foo"));
    tests.add("compositejoin(hello, from(there), on=foo)", new CompositeJoinQuery(new PhraseQuery("hello"), new PhraseQuery("there"), "foo"));
    CompositeJoinQuery leftJoin = new CompositeJoinQuery(new PhraseQuery("hello"), new PhraseQuery("there"), "foo");
    leftJoin.setBoost(50);
    leftJoin.setParameter("other", "a");
    // addClause returns the new clause, so the per-clause options that follow apply to clause x
    // only.
    CompositeJoinQuery.Clause leftClause = leftJoin.addClause(JoinMode.INNER, new PhraseQuery("x"));
    // facet=false, rollup=10 and boost=0 inside inner() set typed clause properties. boost=0 must
    // still be kept and not dropped.
    leftClause.setFacet(false);
    leftClause.setRollupLimit(10);
    leftClause.setBoost(0);
    leftJoin.addClause(JoinMode.OUTER, new PhraseQuery("y"));
    // on inside a clause sets that clause's foreign key, which is separate from the query-level
    // on=foo.
    leftClause = leftJoin.addClause(JoinMode.INNER, new PhraseQuery("z"));
    leftClause.setForeignKey("foreign");
    tests.add("compositejoin(hello, from(there), inner(x, facet=false, rollup=10, boost=0), outer(y), inner(z, on=foreign), on=foo, boost=50, other=a)", leftJoin);

    // Test boost.
    tests.add("boost(hello)", new BoostQuery(new PhraseQuery("hello")));
    // With two queries, the second is the boosting query. A function() argument becomes an array
    // of stored-field expressions.
    tests.add("boost(hello, world)", new BoostQuery(new PhraseQuery("hello"), new PhraseQuery("world")));
    tests.add("boost(hello, and(a, b))", new BoostQuery(new PhraseQuery("hello"), new BooleanAndQuery(new PhraseQuery("a"), new PhraseQuery("b"))));
    tests.add("boost(hello, function(world))", new BoostQuery(new PhraseQuery("hello"), new FieldExpression[]{new StoredField("world")}));
    tests.add("boost(hello, there, function(world))", new BoostQuery(new PhraseQuery("hello"), new PhraseQuery("there"), new FieldExpression[]{new StoredField("world")}));

    // Test token annotation
    SearchTerm term = new SearchTerm("cat");
    // A bare annotation name and the startOffset/endOffset parameters set typed properties on the
    // term instead of generic parameters.
    term.setStartOffset(0);
    term.setEndOffset(3);
    term.setAnnotation(TokenAnnotation.NOT_INDEXED);
    tests.add("term(cat, NOT_INDEXED, startOffset=0, endOffset=3)", term);

    // Test parameters.
    term = new SearchTerm("cat");
    term.setParameter("attr", true);
    // A phrase() with one element is expected to collapse to that element. The phrase('quoted'),
    // anchor, regex and range cases rely on this too.
    tests.add("phrase(term(cat, attr))", term);

    // Test phrases.
    tests.add("phrase(a^50, b^60)", PhraseNear.phrase(new Phrase[]{boost(new SearchTerm("a"), 50), boost(new SearchTerm("b"), 60)}));
    // A trailing ~ makes a fuzzy term. ~75 gives similarity 75, and ^ boosts only the element it
    // is attached to.
    tests.add("phrase(a~, b^60)", PhraseNear.phrase(new Phrase[]{new FuzzyTerm("a"), boost(new SearchTerm("b"), 60)}));
    tests.add("phrase(a~75, b^60)", PhraseNear.phrase(new Phrase[]{new FuzzyTerm("a", 75), boost(new SearchTerm("b"), 60)}));
    // A term with boost=50 inside or() boosts that alternative only.
    tests.add("phrase(or(this, term(that, boost=50)), world)", PhraseNear.phrase(new Phrase[]{new PhraseOr(new SearchTerm("this"), boost(new SearchTerm("that"), 50)), new SearchTerm("world")}));

    // Test not.
    tests.add("not()", new BooleanNotQuery());
    tests.add("not(false())", new BooleanNotQuery());
    // Parameters on not() are kept even though the false() child is dropped.
    tests.add("not(false(), b=c)", setParameter(new BooleanNotQuery(), "b", "c"));

    // Test and/or.
    tests.add("and()", new BooleanAndQuery());
    tests.add("or()", new BooleanOrQuery());
    // Inside or() and and(), false() is kept as a negated match-all child, unlike inside not()
    // where it disappears.
    tests.add("or(false())", new BooleanOrQuery(new Query[]{new BooleanNotQuery(PhraseQuery.matchAll())}));
    // A quoted parameter name becomes the plain key, and an or() holding only a parameter has no
    // children.
    tests.add("or(\"a\"=b)", setParameter(new BooleanOrQuery(), "a", "b"));
    // A date() with no arguments as a parameter value is expected to give a null value.
    tests.add("or(value=date())", setParameter(new BooleanOrQuery(), "value", null));
    tests.add("and(false())", new BooleanAndQuery(new Query[]{new BooleanNotQuery(PhraseQuery.matchAll())}));
    // An empty or() inside phrase() stays an empty PhraseOr.
    tests.add("phrase(or())", new PhraseOr());

    // Test Phrase with a single-quoted term.
    tests.add("phrase('quoted')", new SearchTerm("quoted"));

    // Fuzzy.
    tests.add("term(hello,boost=99)", boost(new PhraseQuery("hello"), 99));
    // Both this case and "hello~" must equal FuzzyTerm("hello", 50) when no similarity is given,
    // so these expectations require FuzzyTerm("hello") and FuzzyTerm("hello", 50) to be equal.
    tests.add("fuzzy(hello,similarity=50)", new PhraseQuery(new FuzzyTerm("hello")));
    tests.add("term(hello,boost=99)", boost(new PhraseQuery("hello"), 99));
    // The escaped caret is part of the term ("hello^"), and the following ^99 is the boost.
    tests.add("hello\\^^99", boost(new PhraseQuery("hello^"), 99));
    tests.add("hello^99", boost(new PhraseQuery("hello"), 99));
    tests.add("hello~", new PhraseQuery(new FuzzyTerm("hello", 50)));
    tests.add("hello~80", new PhraseQuery(new FuzzyTerm("hello", 80)));
    // The ~ and ^ suffixes may appear in either order. hello~99^99 and hello^99~99 both give
    // similarity 99 with boost 99.
    tests.add("hello~^99", boost(new PhraseQuery(new FuzzyTerm("hello")), 99));
    tests.add("hello~99^99", boost(new PhraseQuery(new FuzzyTerm("hello", 99)), 99));
    tests.add("hello^99~", boost(new PhraseQuery(new FuzzyTerm("hello")), 99));
    tests.add("hello^99~99", boost(new PhraseQuery(new FuzzyTerm("hello", 99)), 99));
    tests.add("FUZZY(hello)", new PhraseQuery(new FuzzyTerm("hello")));
    tests.add("FUZZY(hello, similarity = 80)", new PhraseQuery(new FuzzyTerm("hello", 80)));
    // similarity.prefix sets the prefix length on the fuzzy term and is not stored as a parameter.
    FuzzyTerm fuzzyPrefix = new FuzzyTerm("fuzzyPrefix", 90);
    fuzzyPrefix.setPrefixLength(1);
    tests.add("FUZZY(fuzzyPrefix, similarity = 90, similarity.prefix=1)", new PhraseQuery(fuzzyPrefix));

    // 2 simple queries.
    tests.add("and(this, that)", new BooleanAndQuery().append(new Query[]{new PhraseQuery("this"), new PhraseQuery("that")}));
    tests.add("or(this, that)", new BooleanOrQuery().append(new Query[]{new PhraseQuery("this"), new PhraseQuery("that")}));
    // On and()/or(), boost sets the query's boost, while any other key=value becomes a parameter.
    tests.add("or(this, that, boost=500)", ((BooleanOrQuery)boost(new BooleanOrQuery(), 500)).append(new Query[]{new PhraseQuery("this"), new PhraseQuery("that")}));
    tests.add("and(this, that, key=value)", ((BooleanAndQuery)setParameter(new BooleanAndQuery(), "key", "value")).append(new Query[]{new PhraseQuery("this"), new PhraseQuery("that")}));
    tests.add("or(this, that, key=value)", ((BooleanOrQuery)setParameter(new BooleanOrQuery(), "key", "value")).append(new Query[]{new PhraseQuery("this"), new PhraseQuery("that")}));

    // Mega nested.
    tests.add("and(or(hello, world), and(this, term(that, boost=125)), near(a, or(b, c, d), distance=1), size:>50, cgi^99)",
            new BooleanAndQuery()
            .append(new Query[]{new BooleanOrQuery()
                    .append(new Query[]{new PhraseQuery("hello"), new PhraseQuery("world")}), new BooleanAndQuery()
                    .append(new Query[]{new PhraseQuery("this"), boost(new PhraseQuery("that"), 125)}), new PhraseQuery(new PhraseNear(false, 1)
                              .append(new Phrase[]{new SearchTerm("a"), new PhraseOr(new String[]{"b", "c", "d"})})), new PhraseQuery("size", TermRange.greaterThan("50")), boost(new PhraseQuery("cgi"), 99)}));

    // Scope, this term references the current scope.
    tests.add("scope(animal)", new ScopeTerm("animal"));
    // Quoted and unquoted scope names give the same scope term.
    tests.add("scope(\"animal\")", new ScopeTerm("animal"));

    // span
    final ScopeFilter spanScope = new ScopeFilter("r", PhraseNear.requireAll(new String[]{"tim", "bower"}));
    // The cast makes the expected value a Long. An Integer 2 does not equal a Long 2 under equals,
    // so the expected parameter must be a Long to match the parsed one.
    spanScope.setParameter("span", (long)2);
    // Parameters on the CONTEXT call go on the ScopeFilter, and AND() inside a scope becomes a
    // require-all phrase.
    tests.add("title:CONTEXT(r, span=2):AND(tim, bower)", new PhraseQuery("title", spanScope));

    // Field-scoped facet inside and().
    tests.add("AND( concept:facet(\"match play\"))", new BooleanAndQuery(new Query[]{new FacetQuery("concept", "match play")}));

    // Sub query.
    tests.add("subquery(term)", new SubQuery(new PhraseQuery("term")));
    // Parameters after the inner query of subquery() are stored on the SubQuery.
    tests.add("subquery(term, a=b)", setParameter(new SubQuery(new PhraseQuery("term")), "a", "b"));

    // Phrase queried within a scope.
    tests.add("hello:there", new PhraseQuery("hello", "there"));
    // A field prefix before and() is pushed down to each child, giving one field-scoped
    // PhraseQuery per child.
    tests.add("hello:and(this, that)", new BooleanAndQuery().append(new Query[]{new PhraseQuery("hello", "this"), new PhraseQuery("hello", "that")}));
    tests.add("hello:\"there world\"", new PhraseQuery("hello", "there world"));

    // context(hello): is expected to behave exactly like the hello: prefix in each of these forms.
    tests.add("context(hello):there", new PhraseQuery("hello", "there"));
    tests.add("context(hello):and(this, that)", new BooleanAndQuery().append(new Query[]{new PhraseQuery("hello", "this"), new PhraseQuery("hello", "that")}));
    tests.add("context(hello):\"there world\"", new PhraseQuery("hello", "there world"));

    // Context and scope.
    tests.add("context(hello)", PhraseQuery.matchAll("hello"));
    // After a field prefix, a context() or scope() with nothing following becomes a scope term.
    // When text follows, as in the cases below, it becomes a scope filter around that text.
    tests.add("test:context(doc)", new PhraseQuery("test", new ScopeTerm("doc")));
    tests.add("test:scope(doc)", new PhraseQuery("test", new ScopeTerm("doc")));
    tests.add("scope(doc):test", new ScopeFilter("doc", new SearchTerm("test")));
    tests.add("scope(doc):'test'", new ScopeFilter("doc", new SearchTerm("test")));
    // A range after a scope filter becomes the filter's inner phrase.
    tests.add("scope(doc):>test", new ScopeFilter("doc", TermRange.greaterThan("test")));
    tests.add("field:scope(doc):test", new PhraseQuery("field", new ScopeFilter("doc", new SearchTerm("test"))));
    tests.add("field:context(doc):test", new PhraseQuery("field", new ScopeFilter("doc", new SearchTerm("test"))));

    // Anchors.
    tests.add("startswith(hello)", AnchorFilter.startswith(new SearchTerm("hello")));
    // Anchor operators give the same node at top level and inside phrase(), and they accept fuzzy
    // and regex terms.
    tests.add("endswith(hello)", AnchorFilter.endswith(new SearchTerm("hello")));
    tests.add("equals(hello)", AnchorFilter.equals(new SearchTerm("hello")));
    tests.add("phrase(startswith(hello))", AnchorFilter.startswith(new SearchTerm("hello")));
    tests.add("phrase(endswith(hello))", AnchorFilter.endswith(new SearchTerm("hello")));
    tests.add("phrase(equals(hello))", AnchorFilter.equals(new SearchTerm("hello")));

    tests.add("startswith(fuzzy(hello))", AnchorFilter.startswith(new FuzzyTerm("hello")));
    tests.add("endswith(fuzzy(hello))", AnchorFilter.endswith(new FuzzyTerm("hello")));
    tests.add("equals(fuzzy(hello))", AnchorFilter.equals(new FuzzyTerm("hello")));

    // Regular Expression terms.
    tests.add("regex(hello)", new RegexTerm("hello"));
    // Regex terms stay as separate alternatives inside a phrase-level or().
    tests.add("phrase(or(regex(a), regex(b)))", new PhraseOr(new RegexTerm("a"), new RegexTerm("b")));
    tests.add("phrase(regex(hello))", new RegexTerm("hello"));

    // Wildcard terms.
    tests.add("wildcard(hello)", new WildcardTerm("hello"));
    // The wildcard text, trailing * included, is kept as given inside the WildcardTerm.
    tests.add("phrase(hello, wildcard(world*))", PhraseNear.phrase(new Phrase[]{new SearchTerm("hello"), new WildcardTerm("world*")}));
    tests.add("wildcard(hello*)", new WildcardTerm("hello*"));
    tests.add("phrase(wildcard(hello*))", new WildcardTerm("hello*"));
    // Anchors also wrap regex terms.
    tests.add("startswith(regex(hello))", AnchorFilter.startswith(new RegexTerm("hello")));
    tests.add("endswith(regex(hello))", AnchorFilter.endswith(new RegexTerm("hello")));
    tests.add("equals(regex(hello))", AnchorFilter.equals(new RegexTerm("hello")));

    // base near()
    tests.add("near(this, that, or(world, worlds), near(a, b, distance=3))", new PhraseNear(false, 10).append(new Phrase[]{new SearchTerm("this"), new SearchTerm("that"), new PhraseOr(new String[]{"world", "worlds"}), new PhraseNear(false, 3).append(new String[]{"a", "b"})}));

    // base phrase()
    tests.add("phrase(this, that, or(world, worlds))", PhraseNear.phrase(new Phrase[]{new SearchTerm("this"), new SearchTerm("that"), new PhraseOr(new String[]{"world", "worlds"})}));

    // phrase() with a scope term.
    tests.add("phrase(this, scope(animal), or(world, worlds))", PhraseNear.phrase(new Phrase[]{new SearchTerm("this"), new ScopeTerm("animal"), new PhraseOr(new String[]{"world", "worlds"})}));
    // scope() inside or() is expected to give a ScopeTerm alongside the plain search-term
    // alternatives.
    tests.add("phrase(this, scope(animal), or(world, worlds, scope(\"planet\")))", PhraseNear.phrase(new Phrase[]{new SearchTerm("this"), new ScopeTerm("animal"), new PhraseOr(new Phrase[]{new SearchTerm("world"), new SearchTerm("worlds"), new ScopeTerm("planet")})}));
    // matchall() inside a phrase gives the wildcard match-all term, not a match-all query.
    tests.add("phrase(this, matchall(), or(world, worlds, scope(\"planet\")))", PhraseNear.phrase(new Phrase[]{new SearchTerm("this"), WildcardTerm.matchAll(), new PhraseOr(new Phrase[]{new SearchTerm("world"), new SearchTerm("worlds"), new ScopeTerm("planet")})}));

    // phrase() with scope and search terms.
    tests.add("phrase(this, scope(animal), or(world, worlds))", PhraseNear.phrase(new Phrase[]{new SearchTerm("this"), new ScopeTerm("animal"), new PhraseOr(new String[]{"world", "worlds"})}));
    tests.add("phrase(this, scope(animal), or(world, worlds, scope(\"planet\")))", PhraseNear.phrase(new Phrase[]{new SearchTerm("this"), new ScopeTerm("animal"), new PhraseOr(new Phrase[]{new SearchTerm("world"), new SearchTerm("worlds"), new ScopeTerm("planet")})}));
    // term() inside or() adds nothing, so the alternatives equal a plain string list.
    tests.add("phrase(this, term(animal), or(world, worlds, term(\"planet\")))", PhraseNear.phrase(new Phrase[]{new SearchTerm("this"), new SearchTerm("animal"), new PhraseOr(new String[]{"world", "worlds", "planet"})}));

    // base requireall()
    tests.add("requireall(this, that, or(world, worlds))", PhraseNear.requireAll(new Phrase[]{new SearchTerm("this"), new SearchTerm("that"), new PhraseOr(new String[]{"world", "worlds"})}));

    // requireall() with a scope term.
    tests.add("requireall(this, scope(animal), or(world, worlds))", PhraseNear.requireAll(new Phrase[]{new SearchTerm("this"), new ScopeTerm("animal"), new PhraseOr(new String[]{"world", "worlds"})}));
    // requireall() is expected to accept the same mixed term, scope and or() elements as phrase().
    tests.add("requireall(this, scope(animal), or(world, worlds, scope(\"planet\")))", PhraseNear.requireAll(new Phrase[]{new SearchTerm("this"), new ScopeTerm("animal"), new PhraseOr(new Phrase[]{new SearchTerm("world"), new SearchTerm("worlds"), new ScopeTerm("planet")})}));

    // requireall() with scope and search terms.
    tests.add("requireall(this, scope(animal), or(world, worlds))", PhraseNear.requireAll(new Phrase[]{new SearchTerm("this"), new ScopeTerm("animal"), new PhraseOr(new String[]{"world", "worlds"})}));
    tests.add("requireall(this, scope(animal), or(world, worlds, scope(\"planet\")))", PhraseNear.requireAll(new Phrase[]{new SearchTerm("this"), new ScopeTerm("animal"), new PhraseOr(new Phrase[]{new SearchTerm("world"), new SearchTerm("worlds"), new ScopeTerm("planet")})}));
    // Here the or() alternatives are built as SearchTerm objects instead of a string array. The
    // case expects both forms to be equal.
    tests.add("requireall(this, term(animal), or(world, worlds, term(\"planet\")))", PhraseNear.requireAll(new Phrase[]{new SearchTerm("this"), new SearchTerm("animal"), new PhraseOr(new Phrase[]{new SearchTerm("world"), new SearchTerm("worlds"), new SearchTerm("planet")})}));

    // test range queries.
    tests.add(">hello", TermRange.greaterThan("hello"));
    // >= makes the lower bound inclusive with no upper bound. <= is the mirror case.
    tests.add(">=hello", new TermRange("hello", null, true, false));
    tests.add("<hello", TermRange.lessThan("hello"));
    tests.add("<=hello", new TermRange(null, "hello", false, true));
    // A square bracket makes that end inclusive and a brace makes it exclusive, with each end
    // decided on its own.
    tests.add("{hello TO world}", new PhraseQuery(new TermRange("hello", "world", false, false)));
    tests.add("[hello TO world]", new PhraseQuery(new TermRange("hello", "world", true, true)));
    tests.add("{hello TO world]", new PhraseQuery(new TermRange("hello", "world", false, true)));
    tests.add("[hello TO world}", new PhraseQuery(new TermRange("hello", "world", true, false)));
    // An empty upper end leaves the upper bound null. The closing bracket still sets whether that
    // bound is inclusive.
    tests.add("[hello TO }", new PhraseQuery(new TermRange("hello", null, true, false)));
    tests.add("[hello TO ]", new PhraseQuery(new TermRange("hello", null, true, true)));

    // A quoted one-sided range is expected to fill the open side with "*", while the unquoted
    // >hello form leaves it null.
    tests.add(">\"hello world\"", new PhraseQuery(new TermRange("hello world", "*", false, false)));
    tests.add("<\"hello world\"", new PhraseQuery(new TermRange("*", "hello world", false, false)));
    tests.add("{\"hello\" TO \"world\"}", new PhraseQuery(new TermRange("hello", "world", false, false)));
    tests.add("[\"hello\" TO \"world\"]", new PhraseQuery(new TermRange("hello", "world", true, true)));
    tests.add("{\"hello\" TO \"world\"]", new PhraseQuery(new TermRange("hello", "world", false, true)));
    tests.add("[\"hello\" TO \"world\"}", new PhraseQuery(new TermRange("hello", "world", true, false)));
    // range() is inclusive on both ends unless lower=exclusive or upper=exclusive is given.
    tests.add("range(\"hello\", \"world\", lower=exclusive, upper=exclusive)", new PhraseQuery(new TermRange("hello", "world", false, false)));
    tests.add("range(\"hello\", \"world\")", new PhraseQuery(new TermRange("hello", "world", true, true)));
    tests.add("range(\"hello\", \"world\", lower=exclusive)", new PhraseQuery(new TermRange("hello", "world", false, true)));
    tests.add("range(\"hello\", \"world\", upper=exclusive)", new PhraseQuery(new TermRange("hello", "world", true, false)));


    // Escaped quotes inside a quoted range bound stay in the bound as literal quote characters.
    tests.add(">\"hello \\\" world\"", new PhraseQuery(new TermRange("hello \" world", "*", false, false)));
    tests.add("<\"hello \\\" world\"", new PhraseQuery(new TermRange("*", "hello \" world", false, false)));
    tests.add("{\"he\\\"llo\" TO \"world\"}", new PhraseQuery(new TermRange("he\"llo", "world", false, false)));
    tests.add("[\"he\\\"llo\" TO \"world\"]", new PhraseQuery(new TermRange("he\"llo", "world", true, true)));
    tests.add("{\"he\\\"llo\" TO \"world\"]", new PhraseQuery(new TermRange("he\"llo", "world", false, true)));
    tests.add("[\"he\\\"llo\" TO \"world\"}", new PhraseQuery(new TermRange("he\"llo", "world", true, false)));

    // A single range inside phrase() collapses to the bare TermRange.
    tests.add("phrase(>hello)", TermRange.greaterThan("hello"));
    tests.add("phrase(>=hello)", new TermRange("hello", null, true, false));
    tests.add("phrase(<hello)", TermRange.lessThan("hello"));
    tests.add("phrase(<=hello)", new TermRange(null, "hello", false, true));
    tests.add("phrase({hello TO world})", new TermRange("hello", "world", false, false));
    tests.add("phrase([hello TO world])", new TermRange("hello", "world", true, true));

    // test filter queries.
    tests.add("filter(hello, there)", new FilterQuery(new PhraseQuery("hello"), new PhraseQuery("there")));
    // Single quotes delimit a term the same way double quotes do.
    tests.add("filter(hello, 'there')", new FilterQuery(new PhraseQuery("hello"), new PhraseQuery("there")));
    // false() as the filter argument leaves the filter query null instead of dropping the whole
    // filter.
    tests.add("filter(hello, false())", new FilterQuery(new PhraseQuery("hello"), (Query)null));
    // Parameters after the two queries are stored on the FilterQuery.
    tests.add("filter(hello, there, a=b)", setParameter(new FilterQuery(new PhraseQuery("hello"), new PhraseQuery("there")), "a", "b"));

    tests.add("filter(hello, and(a, b))", new FilterQuery(new PhraseQuery("hello"), new BooleanAndQuery().append(new Query[]{new PhraseQuery("a"), new PhraseQuery("b")})));

    // Geo Filter
    tests.add("filter(hello, distance())", new FilterQuery(new PhraseQuery("hello"), new GeoDistanceQuery()));
    // Three numbers are read as point coordinates followed by the distance. A single number is
    // taken as the distance only.
    tests.add("filter(hello, distance(0.1, 1.0, 25.0))", new FilterQuery(new PhraseQuery("hello"), new GeoDistanceQuery(null, new Point(0.1, 1.0), 25.0)));
    tests.add("filter(hello, distance(25.0))", new FilterQuery(new PhraseQuery("hello"), new GeoDistanceQuery(null, null, 25.0)));
    tests.add("filter(hello, distance(25.0, units=miles))", new FilterQuery(new PhraseQuery("hello"), new GeoDistanceQuery(null, null, 25.0, DistanceUnits.MILES)));
    // With only units given, the distance defaults to 0.0 and the point stays null.
    tests.add("filter(hello, distance(units=miles))", new FilterQuery(new PhraseQuery("hello"), new GeoDistanceQuery(null, null, 0.0d, DistanceUnits.MILES)));
    // A field prefix on distance() becomes the geo field.
    tests.add("filter(hello, a:distance(0.1, 1.0, 25.0))", new FilterQuery(new PhraseQuery("hello"), new GeoDistanceQuery("a", new Point(0.1, 1.0), 25.0)));
    tests.add("filter(hello, a:distance(0.1, 1.0, 25.0, units=miles))", new FilterQuery(new PhraseQuery("hello"), new GeoDistanceQuery("a", new Point(0.1, 1.0), 25.0, DistanceUnits.MILES)));
    GeoDistanceQuery distanceQuery = new GeoDistanceQuery("a", new Point(0.1, 1.0), 25.0, DistanceUnits.MILES);
    // boost=25 sets the distance query's boost instead of adding a parameter.
    distanceQuery.setBoost(25);
    tests.add("filter(hello, a:distance(0.1, 1.0, 25.0, units=miles, boost=25))", new FilterQuery(new PhraseQuery("hello"), distanceQuery));
    distanceQuery = new GeoDistanceQuery("a", null, 0.0, DistanceUnits.MILES);
    distanceQuery.setBoost(25);
    tests.add("filter(hello, a:distance(units=miles, boost=25))", new FilterQuery(new PhraseQuery("hello"), distanceQuery));
    // where() with a quoted or a bare name gives the same stored-field expression query.
    tests.add("filter(hello, where(\"foo\"))", new FilterQuery(new PhraseQuery("hello"), new FieldExpressionQuery(new StoredField("foo"))));
    tests.add("filter(hello, where(foo))", new FilterQuery(new PhraseQuery("hello"), new FieldExpressionQuery(new StoredField("foo"))));
    // Geo and filter keywords written without parentheses are plain terms.
    tests.add("filter(hello, volatile)", new FilterQuery(new PhraseQuery("hello"), new PhraseQuery("volatile")));
    tests.add("filter(hello, polygon)", new FilterQuery(new PhraseQuery("hello"), new PhraseQuery("polygon")));
    tests.add("filter(hello, distance)", new FilterQuery(new PhraseQuery("hello"), new PhraseQuery("distance")));

    // Shapes
    tests.add("filter(hello, a:rectangle((0.0, 0.0), (1.0, 1.0)))", new FilterQuery(new PhraseQuery("hello"), new ShapeQuery("a", new Rectangle(0.0, 0.0, 1.0, 1.0))));
    tests.add("filter(hello, a:rectangle())", new FilterQuery(new PhraseQuery("hello"), new ShapeQuery("a", null)));
    // Each parenthesised pair becomes one polygon vertex, in order.
    tests.add("filter(hello, a:polygon((0.0, 0.0), (1.0, 1.0), (1.0, 0.0)))", new FilterQuery(new PhraseQuery("hello"), new ShapeQuery("a", new Polygon(new Point[]{new Point(0.0, 0.0), new Point(1.0, 1.0), new Point(1.0, 0.0)}))));
    // A circle takes a center pair and a radius.
    tests.add("filter(hello, a:circle((0.0, 0.0), 1.0))", new FilterQuery(new PhraseQuery("hello"), new ShapeQuery("a", new Circle(new Point(0.0, 0.0), 1.0))));
    // An ellipse takes a center and two numbers, or an optional fourth number. The three- and
    // four-number forms map to different Ellipse constructors.
    tests.add("filter(hello, a:ellipse((0.0, 0.0), 1.0, 0.5))", new FilterQuery(new PhraseQuery("hello"), new ShapeQuery("a", new Ellipse(new Point(0.0, 0.0), 1.0, 0.5))));
    tests.add("filter(hello, a:ellipse((0.0, 0.0), 1.0, 0.5, 1.0))", new FilterQuery(new PhraseQuery("hello"), new ShapeQuery("a", new Ellipse(new Point(0.0, 0.0), 1.0, 0.5, 1.0))));
    ShapeQuery shape = new ShapeQuery("a", new Ellipse(new Point(0.0, 0.0), 1.0, 0.5, 1.0));
    // An unknown key=value on a shape is kept as a parameter and not rejected.
    shape.setParameter("ignore", "me");
    tests.add("filter(hello, a:ellipse((0.0, 0.0), 1.0, 0.5, 1.0, ignore=me))", new FilterQuery(new PhraseQuery("hello"), shape));
    shape = new ShapeQuery("a", new Ellipse(new Point(0.0, 0.0), 1.0, 0.5, 1.0));
    // A bare unknown name on a shape becomes a true-valued parameter.
    shape.setParameter("ignoreme", true);
    tests.add("filter(hello, a:ellipse((0.0, 0.0), 1.0, 0.5, 1.0, ignoreme))", new FilterQuery(new PhraseQuery("hello"), shape));

    // Nested scopes.
    tests.add("test:doc:a", new PhraseQuery("test", new ScopeFilter("doc", new SearchTerm("a"))));
    // Each extra colon-separated name nests another ScopeFilter inside the previous one.
    tests.add("test:doc:a:d", new PhraseQuery("test", new ScopeFilter("doc", new ScopeFilter("a", new SearchTerm("d")))));
    // scope() and context() can stand in for a bare name at any depth of the chain.
    tests.add("test:doc:scope(a):d", new PhraseQuery("test", new ScopeFilter("doc", new ScopeFilter("a", new SearchTerm("d")))));
    tests.add("test:doc:context(a):d", new PhraseQuery("test", new ScopeFilter("doc", new ScopeFilter("a", new SearchTerm("d")))));
    // A phrase under nested scopes keeps its inner requireall() as a nested require-all phrase.
    tests.add("test:doc:phrase(a, requireall(b, c), d)", new PhraseQuery("test", new ScopeFilter("doc", PhraseNear.phrase(new Phrase[]{new SearchTerm("a"), PhraseNear.requireAll(new String[]{"b", "c"}), new SearchTerm("d")}))));

    // scoped phrases.
    tests.add("phrase(a:b, c:d)", new PhraseQuery(PhraseNear.phrase(new Phrase[]{new ScopeFilter("a", new SearchTerm("b")), new ScopeFilter("c", new SearchTerm("d"))})));

    // nested requireall and/or phrases.
    tests.add("phrase(a, and(b, c), d)", new PhraseQuery(PhraseNear.phrase(new Phrase[]{new SearchTerm("a"), PhraseNear.requireAll(new String[]{"b", "c"}), new SearchTerm("d")})));
    // A phrase() inside or() stays a nested ordered phrase.
    tests.add("phrase(a, or(phrase(b, c), d), e)", new PhraseQuery(PhraseNear.phrase(new Phrase[]{new SearchTerm("a"), new PhraseOr(new Phrase[]{PhraseNear.phrase(new String[]{"b", "c"}), new SearchTerm("d")}), new SearchTerm("e")})));
    // requireall() and and() inside phrase() produce the same require-all node.
    tests.add("phrase(a, requireall(b, c), d)", new PhraseQuery(PhraseNear.phrase(new Phrase[]{new SearchTerm("a"), PhraseNear.requireAll(new String[]{"b", "c"}), new SearchTerm("d")})));
    // andnot(b, c) inside a phrase becomes PhraseNot with b as the positive part and c as the
    // excluded part.
    tests.add("phrase(a, andnot(b, c), >5, <6)", new PhraseQuery(PhraseNear.phrase(new Phrase[]{new SearchTerm("a"), new PhraseNot(new SearchTerm("b"), new SearchTerm("c")), TermRange.greaterThan("5"), TermRange.lessThan("6")})));
    // notin(b, c) uses PhraseNotIn with the same argument order.
    tests.add("phrase(a, notin(b, c), >5, <6)", new PhraseQuery(PhraseNear.phrase(new Phrase[]{new SearchTerm("a"), new PhraseNotIn(new SearchTerm("b"), new SearchTerm("c")), TermRange.greaterThan("5"), TermRange.lessThan("6")})));
    // boost() inside phrase() becomes a ScopeBoost and not a BoostQuery.
    tests.add("phrase(a, boost(b, c), >5, <6)", new PhraseQuery(PhraseNear.phrase(new Phrase[]{new SearchTerm("a"), new ScopeBoost(new SearchTerm("b"), new SearchTerm("c")), TermRange.greaterThan("5"), TermRange.lessThan("6")})));
    ScopeBoost sb = new ScopeBoost(new SearchTerm("b"), new SearchTerm("c"));
    // completeness sets the ScopeBoost completeness value instead of adding a parameter.
    sb.setCompletenessBoost(150);
    tests.add("phrase(a, boost(b, c, completeness=150), >5, <6)", new PhraseQuery(PhraseNear.phrase(new Phrase[]{new SearchTerm("a"), sb, TermRange.greaterThan("5"), TermRange.lessThan("6")})));

    // Term called not within phrase shouldn't be confused with an andnot() clause.
    tests.add("phrase(a, not, c, >5, <6)", new PhraseQuery(PhraseNear.phrase(new Phrase[]{new SearchTerm("a"), new SearchTerm("not"), new SearchTerm("c"), TermRange.greaterThan("5"), TermRange.lessThan("6")})));

    // Make sure scope with 'not' inside also gets passed.
    tests.add("phrase(a, not:b, c, >5, <6)", PhraseNear.phrase(new Phrase[]{new SearchTerm("a"), new ScopeFilter("not", new SearchTerm("b")), new SearchTerm("c"), TermRange.greaterThan("5"), TermRange.lessThan("6")}));
    // not() under a scope negates against a ScopeTerm of that same scope name, here b.
    tests.add("phrase(a, b:not(c), >5, <6)", PhraseNear.phrase(new Phrase[]{new SearchTerm("a"), new ScopeFilter("b", new PhraseNot(new ScopeTerm("b"), new SearchTerm("c"))), TermRange.greaterThan("5"), TermRange.lessThan("6")}));
    tests.add("a:b:not(c)", new PhraseQuery("a", new ScopeFilter("b", new PhraseNot(new ScopeTerm("b"), new SearchTerm("c")))));
    // Same pattern with scope(): the ScopeTerm takes the name given to scope().
    tests.add("scope(a):not(b)", new ScopeFilter("a", new PhraseNot(new ScopeTerm("a"), new SearchTerm("b"))));

    // Near phrase minimum parameter
    final PhraseNear pnm1 = PhraseNear.near(new String[]{"a", "b", "c"});
    // minimum sets a typed value on the near phrase. The near() cases above expect a distance of
    // 10 when none is given.
    pnm1.setMinimum(1);
    tests.add("near(a, b, c, minimum=1)", pnm1);

    // Near phrase distance parameter
    tests.add("near(a, b, c, distance=3)", new PhraseNear(false, 3).append(new String[]{"a", "b", "c"}));
    // quoted distance parameter value
    tests.add("near(a, b, c, distance=\"3\")", new PhraseNear(false, 3).append(new String[]{"a", "b", "c"}));

    // A quoted single word equals the bare word.
    tests.add("\"blah\"", new PhraseQuery("blah"));

    // The on value of graph() is split at '=' into its two field names, here "a" and "b".
    tests.add("graph(term, on=\"a=b\")", new GraphQuery(new PhraseQuery("term"), "a", "b"));

    // The three positional arguments are the query, the ACL query and the principal query. acl,
    // allow, deny and on set named fields instead of parameters.
    AccessControlQuery acl = new AccessControlQuery(new PhraseQuery("term"), new PhraseQuery("acls"), new PhraseQuery("principal"));
    acl.setAclField("a");
    acl.setAllowField("b");
    tests.add("acl(term, acls, principal, acl=a, allow=b)", acl);

    acl = new AccessControlQuery(new PhraseQuery("term"), new PhraseQuery("acls"), new PhraseQuery("principal"));
    acl.setAclField("a");
    acl.setDenyField("b");
    tests.add("acl(term, acls, principal, acl=a, deny=b)", acl);

    acl = new AccessControlQuery(new PhraseQuery("term"), new PhraseQuery("acls"), new PhraseQuery("principal"));
    acl.setAclField("a");
    acl.setAllowField("b");
    acl.setDenyField("c");
    tests.add("acl(term, acls, principal, acl=a, allow=b, deny=c)", acl);

    acl = new AccessControlQuery(new PhraseQuery("term"), new PhraseQuery("acls"), new PhraseQuery("principal"));
    // on sets the id field. A dotted name is kept whole.
    acl.setIdField("security.id");
    acl.setAclField("a");
    acl.setAllowField("b");
    acl.setDenyField("c");
    tests.add("acl(term, acls, principal, on=security.id, acl=a, allow=b, deny=c)", acl);

    // false() in the ACL position leaves that query null, as it does for filter().
    acl = new AccessControlQuery(new PhraseQuery("term"), null, new PhraseQuery("principal"));
    acl.setIdField("security.id");
    acl.setAclField("a");
    acl.setAllowField("b");
    acl.setDenyField("c");
    tests.add("acl(term, false(), principal, on=security.id, acl=a, allow=b, deny=c)", acl);

    // Date queries.
    final String date = "1983-12-01T00:00:00";
    // Used where date() appears as a parameter value, where the parser is expected to keep a Date
    // instead of a term string.
    final Date dateValue = DateUtils.parseDate(date);

    // Each date() form is expected to turn into the ISO-style text in date, here
    // "1983-12-01T00:00:00".
    tests.add("date(12/01/1983, MM/dd/yyyy, UTC)", new PhraseQuery(date));
    // Without a zone argument the result is expected to match the UTC form.
    tests.add("date(12/01/1983, MM/dd/yyyy)", new PhraseQuery(date));
    // ISO input with no format argument gives the same text back.
    tests.add("date(1983-12-01T00:00:00)", new PhraseQuery(date));
    tests.add("term(date(12/01/1983, MM/dd/yyyy, UTC))", new PhraseQuery(date));
    // A date() can stand wherever a term can: scope, anchor, or(), and(), not() and range bounds.
    tests.add("scope(date(12/01/1983, MM/dd/yyyy, UTC))", new ScopeTerm(date));
    tests.add("startswith(date(12/01/1983, MM/dd/yyyy, UTC))", AnchorFilter.startswith(new SearchTerm(date)));
    // Inside a phrase-level or(), the date alternative equals a plain string term.
    tests.add("phrase(or(this, that, date(12/01/1983, MM/dd/yyyy, UTC)))", new PhraseQuery(new PhraseOr(new String[]{"this", "that", "1983-12-01T00:00:00"})));
    tests.add("and(this, date(12/01/1983, MM/dd/yyyy, UTC))", new BooleanAndQuery().append(new Query[]{new PhraseQuery("this"), new PhraseQuery(date)}));
    tests.add("not(date(12/01/1983, MM/dd/yyyy, UTC))", new BooleanNotQuery(new PhraseQuery(date)));
    // A date after > or < becomes a one-sided range bound.
    tests.add(">date(12/01/1983, MM/dd/yyyy, UTC)", TermRange.greaterThan(date));
    tests.add("<date(12/01/1983, MM/dd/yyyy, UTC)", TermRange.lessThan(date));
    // range() with * keeps "*" as that bound, and both ends stay inclusive by default.
    tests.add("range(*, date(12/01/1983, MM/dd/yyyy, UTC))", new TermRange("*", date, true, true));
    tests.add("range(date(12/01/1983, MM/dd/yyyy, UTC), *)", new TermRange(date, "*", true, true));
    // date() can be either end of a brace range. Both ends are exclusive here.
    tests.add("{hello TO date(12/01/1983, MM/dd/yyyy, UTC)}", new TermRange("hello", date, false, false));
    tests.add("{date(12/01/1983, MM/dd/yyyy, UTC) TO world}", new TermRange(date, "world", false, false));
    
    // This should be parsed as a range query.
    tests.add("doc_last_modified_date:[2010-02-25T00:00:00 TO 2010-03-04T00:00:00]", 
    		new PhraseQuery("doc_last_modified_date", new TermRange("2010-02-25T00:00:00", "2010-03-04T00:00:00")));

    // Expected or() query for the case where date() is a parameter value instead of a term.
    final BooleanOrQuery dateOrParam = new BooleanOrQuery();
    // The parameter value is the Date object, not the ISO string.
    dateOrParam.setParameter("key", dateValue);
    // append returns the query itself, so the chained result can be passed straight to add.
    tests.add("or(this, that, key=date(12/01/1983, MM/dd/yyyy, UTC))", dateOrParam.append(new Query[]{new PhraseQuery("this"), new PhraseQuery("that")}));

    return tests;

  }

  /**
   * One parser input and its required result. A null expected means parseQuery must return null.
   */
  public final static class Case {

    /**
     * Raw query text fed to the parser.
     */
    public final String query;
    /**
     * Expected parse tree, compared with Query.equals.
     */
    public final Query expected;

    public Case(final String query, final Query expected) {
      this.query = query;
      this.expected = expected;
    }

  }

  /**
   * The list type the Parameterized runner reads. Each element is a one-slot Object[] holding a
   * Case. The serial warning is suppressed because ArrayList is Serializable and this subclass
   * declares no serialVersionUID.
   */
  @SuppressWarnings("serial")
  public final static class QueryTests extends ArrayList<Object[]> {

    /**
     * Adds exactly one case with no and()/or() variants. It is private, yet tests() can call it
     * because nested members are accessible throughout the enclosing class.
     */
    private void addInternal(final String query, final Query expected) {
      add(new Object[]{new Case(query, expected)});
    }

    /**
     * Adds the case and, when an expectation exists, two nested variants. "hello" produces
     * "hello", "and(hello,hello)" and "or(hello,hello)".
     */
    public void add(final String query, final Query expected) {

      addInternal(query, expected);

      // A null expectation gets no variants, because and()/or() of two nulls has no meaningful
      // expected tree.
      if (expected != null) {

        // We also want to test the same condition nested with and/or.
        addInternal(String.format("and(%s,%s)", query, query), new BooleanAndQuery().append(new Query[]{expected, expected}));
        // The expected array holds the same expected instance twice, matching the repeated query
        // text.
        addInternal(String.format("or(%s,%s)", query, query), new BooleanOrQuery().append(new Query[]{expected, expected}));

      }

    }

    /**
     * Phrase-level expectations are wrapped in a PhraseQuery, because the parser returns queries
     * and not bare phrases. The delegated call still adds the and()/or() variants.
     */
    public void add(final String query, final Phrase expected) {
      add(query, new PhraseQuery(expected));
    }

  }

}
