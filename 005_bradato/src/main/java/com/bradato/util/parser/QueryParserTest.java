/*
 * Parameterized JUnit test of the text query parser: each case pairs a query string with the Query
 * object it must parse to. The static tests() method builds the case list through QueryTests,
 * which adds and(...) and or(...) wrapped variants for each case that expects a non-null result.
 * JUnit builds one test instance per Case. test() parses the string with a fresh parser and
 * compares the result to the expected object. It then parses the result's toString() again and
 * requires an equal Query, so printing and parsing must agree. Expected objects are built by hand;
 * the small builders and boost helpers let a case add parameters or a boost right after
 * registering it.
 */
package com.bradato.util.parser;

import com.bradato.sdk.geo.Circle;
import com.bradato.sdk.geo.DistanceUnits;
import com.bradato.sdk.geo.Ellipse;
import com.bradato.sdk.geo.Point;
import com.bradato.sdk.geo.Polygon;
import com.bradato.sdk.geo.Rectangle;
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
import com.bradato.sdk.search.query.phrase.PhrasePlugin;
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

/**
 * The Parameterized runner calls tests() once, then builds one QueryParserTest per Object[] in the
 * returned list, passing its single Case element to the constructor.
 */
@RunWith(Parameterized.class)
public class QueryParserTest {

  
  /** This is not an exhaustive list. */
  public static String[] operators =new String[] {
    "context", "isnull" ,"phrase", "and", "or", "near", "not", "onear", "query", "term",
    "startswith", "endswith", "equals", "facet", "join", "inner", "outer", "allow",
    "deny", "range",  "true", "false", "date", "subquery", "boost", "function", "groupby", "volatile",
    "filter", "polygon", "distance", "requireall" , "circle", "ellipse", "rectangle",
    "graph", "acl", "plugin", "xmap", "scope", "type", "startOffset", "endOffset", "flags",
    "where", "matchall"
  };


  

  /**
   * The one case this instance checks, set by the runner through the constructor.
   */
  private final Case test;
  
  public QueryParserTest(Case test) {
    this.test = test;
  }
  
  /**
   * Each call builds a new QueryParsers over a new QueryOperators made from the shared instance,
   * so the round-trip parse in test() uses its own parser. Because the method is protected, a
   * subclass can supply another parser and rerun every case.
   */
  protected QueryParsers createQueryParser() {
    return new QueryParsers(new QueryOperators(QueryOperators.getInstance()) );
  }
  
  /**
   * The message is a String.format pattern. Query text is always passed as an argument, never as
   * the pattern, so a % inside a query cannot break the formatting.
   */
  public void log(String message, Object ... args) {
    System.err.println(String.format(message, args));
  }

  /**
   * Either the parse result equals the expected object, or both are null. Queries that parse to
   * something must also survive a toString and re-parse round trip.
   */
  @Test
  public void test() throws Exception {
    try {
      log("Parsing Query: %s", test.query);
      // A null result is allowed and means the query matches nothing; only "false()" expects this.
      // The else branch then checks that the expectation is also null.
      Query q = createQueryParser().parseQuery(test.query);
      if (q != null) {
        String toString = q.toString();
        log("Result: <%s> %s", q.getClass(),toString);                
        // Equality is checked before the round trip, so a wrong parse is reported against the
        // hand-built expectation rather than against its own printout.
        Assert.assertEquals(test.expected, q);

        /* Create and compare against the value of the toString
         * of the query.
         */
        Query valueOf = createQueryParser().parseQuery(toString);
        log("ValueOf: <%s> %s", q.getClass(), toString);        
        // The re-parsed query is compared with q, not with test.expected. This makes toString() a
        // second input format the parser must accept.
        Assert.assertEquals(q, valueOf);
      } else {
        log("Result: <NULL>");
        // For "false()" this holds because the case was registered with a null expectation through
        // the Query overload of add.
        Assert.assertNull(test.expected);
      }
    } catch (Exception e) {
      // The stack trace is printed next to the logged query text, then the exception is rethrown
      // so JUnit still marks the case as failed.
      e.printStackTrace();
      throw e;
    } finally {
      // A blank line separates the log output of consecutive cases.
      log("");
    }
  }

    
  /**
   * Sets the boost on the query and returns the same object, so a boosted expectation can be built
   * inside an add(...) call, e.g. boost(new PhraseQuery("hello"), 99) for "hello^99".
   */
  public static <T extends Query> T boost(T query,  int value) {
    query.setBoost(value);
    return query;    
  }
  
  /**
   * Phrase counterpart of the Query helper. Java picks the overload from the argument's static
   * type, so SearchTerm and FuzzyTerm arguments come here.
   */
  public static <T extends Phrase> T boost(T p,  int boost) {
    p.setBoost(boost);
    return p;    
  }
  
  /**
   * Returned by the Phrase overload of QueryTests.add. It holds the phrase node itself, not the
   * PhraseQuery that wraps it, so chained set and boost calls change the inner phrase.
   */
  static private class PhraseBuilder<T extends Phrase> {
    private final T phrase;
    
    public PhraseBuilder(T phrase) {
      this.phrase = phrase;
    }
    
    /**
     * Stores a parameter on the held phrase and returns this for chaining, e.g. set("a",
     * "b").set("c", "d") for "phrase($test[a=b, c=d])".
     */
    public PhraseBuilder<T> set(String name, Object value) {
      phrase.setParameter(name, value);
      return this;
    }
    
    /**
     * Boost goes through setBoost, not setParameter. This matches cases where a boost= argument
     * inside plugin brackets is expected as a boost rather than a named parameter.
     */
    public PhraseBuilder<T> boost(int value) {
      phrase.setBoost(value);
      return this;
    }
  }
  
  /**
   * Returned by the Query overload of QueryTests.add. It wraps the very object the plain Case
   * holds, so set and boost calls made right after add change that case's expectation.
   * Parameterized builds the whole list before any case runs.
   */
  static private class QueryBuilder<T extends Query> {
    private final T query;
    
    public QueryBuilder(T query) {
      this.query = query;
    }
    
    /**
     * For the case registered with a null expectation ("false()"), the returned builder holds null
     * and calling set on it would throw NullPointerException.
     */
    public QueryBuilder<T> set(String name, Object value) {
      query.setParameter(name, value);
      return this;
    }
    
    public QueryBuilder<T> boost(int value) {
      query.setBoost(value);
      return this;
    }
  }
  

  /**
   * Runs once, before any test instance exists. Cases here come before the shared baseTests()
   * cases in the run order.
   */
  @Parameterized.Parameters
  public static QueryTests tests() {
    QueryTests tests = new QueryTests();

    // The cast to Query picks the Query overload of add; a bare null would match both overloads.
    // With a null expectation no and/or wrapped variants are added.
    tests.add("false()", (Query)null);
    // The qlang argument becomes the QueryString's second constructor argument, and the unquoted
    // text "term" its first.
    tests.add("query(term,qlang=\"simple\")", new QueryString("term", "simple"));
    tests.add("query(+, qlang=\"simple\")", new QueryString("+", "simple"));
    /* Nested quotes are so annoying, this creates code needing to be escaped twice
     * here and then once again in the source test.
     */
    tests.addInternal("AND(QUERY(\"test\\\"))", new BooleanAndQuery(new QueryString("\"test\"")));
    
    //ensure that ALL arguments are escaped.
    tests.addInternal("AND(table:\"Project Share\", QUERY(\"test\\\"))",
        new BooleanAndQuery(new PhraseQuery("table", "Project Share"), 
            new QueryString("\"test\"")));    

    
    // Appends every case from baseTests(), including their and/or wrapped variants, after the
    // cases added above.
    tests.addAll(baseTests());
    

    // QueryTests is an ArrayList of Object[], which is the list shape the Parameterized runner
    // expects.
    return tests;
  }
  
  /**
   * Builds the shared case list; tests() appends it after its own cases.
   */
  public static QueryTests baseTests () {
    QueryTests tests = new QueryTests();    
    
    // "true()" and "matchall()" have the same expectation; each add call registers three cases,
    // the plain one plus and/or wrappers.
    tests.add("true()", PhraseQuery.matchAll());
    tests.add("matchall()", PhraseQuery.matchAll());

    PhraseQuery all = PhraseQuery.matchAll();
    // Named arguments of true(...) are stored on the match-all phrase inside the PhraseQuery, not
    // on the query itself.
    all.getPhrase().setParameter("this", "that");
    all.getPhrase().setParameter("foo", "far");    
    tests.add("true(this=that, foo=far)", all);
    
    // Unlike "false()" alone, false() inside not(...) yields an empty BooleanNotQuery rather than
    // null.
    tests.add("not(false())", new BooleanNotQuery());
    
    // A lone "$" is a plugin with no name. In "$$" the first dollar starts the plugin and the
    // second is kept as the name's first character.
    tests.add("$", new QueryPlugin(null));
    tests.add("$$", new QueryPlugin("$"));
    tests.add("$$other", new QueryPlugin("$other"));
    tests.add("plugin()", new QueryPlugin(null));
    tests.add("plugin(foo)", new QueryPlugin("foo"));
    tests.add("$foo", new QueryPlugin("foo"));
    tests.add("$foo.bar", new QueryPlugin("foo.bar"));
    // The ${...} form allows spaces in the name. A backslash-escaped closing brace stays in the
    // name, so "${foo\\} bar}" gives "foo} bar".
    tests.add("${foo}", new QueryPlugin("foo"));
    tests.add("${foo bar}", new QueryPlugin("foo bar"));
    tests.add("${foo\\} bar}", new QueryPlugin("foo} bar"));
    // The three spellings in this group give equal expectations: plugin(name, args), $name[args]
    // and ${name}[args].
    tests.add("plugin(test, arg=value)", new QueryPlugin("test")).set("arg", "value");
    /* The parameter syntax */
    tests.add("$test[arg=value]", new QueryPlugin("test")).set("arg", "value");
    tests.add("${test}[arg=value]", new QueryPlugin("test")).set("arg", "value");
    
    tests.add("plugin(test, arg=true)", new QueryPlugin("test")).set("arg", true);
    // A bare key in the brackets is stored as Boolean true, the same as arg=true.
    tests.add("$test[arg]", new QueryPlugin("test")).set("arg", true);
    tests.add("${test}[arg]", new QueryPlugin("test")).set("arg", true);

    tests.add("plugin(test, a=x, b=y)", new QueryPlugin("test")).set("a", "x").set("b", "y");    
    tests.add("$test[a=x, b=y]", new QueryPlugin("test")).set("a", "x").set("b", "y");
    tests.add("${test}[a=x, b=y]", new QueryPlugin("test")).set("a", "x").set("b", "y");    

    tests.add("plugin(test, index=1)", new QueryPlugin("test")).set("index", 1);
    // A bare number in the brackets is stored under the parameter name "index" as an Integer; the
    // index=1 spelling gives the same value.
    tests.add("$test[1]", new QueryPlugin("test")).set("index", 1);
    tests.add("${test}[1]", new QueryPlugin("test")).set("index", 1);

    tests.add("plugin(test, index=0)", new QueryPlugin("test")).set("index", 0);
    tests.add("$test[0]", new QueryPlugin("test")).set("index", 0);
    tests.add("${test}[0]", new QueryPlugin("test")).set("index", 0);

    // boost=50 inside the brackets becomes the plugin's boost and is not stored as a parameter,
    // even when mixed with other keys.
    tests.add("$test[boost=50]", new QueryPlugin("test")).boost(50);
    tests.add("$test[index=1,boost=50]", new QueryPlugin("test")).set("index", 1).boost(50);
    tests.add("$test[a=b,c=d,boost=50]", new QueryPlugin("test")).set("a", "b").set("c","d").boost(50);
            
          
    /* Plugins are quite 'flexible', the following queries should all work */
    tests.add("false($a=b)", new BooleanNotQuery(PhraseQuery.matchAll())).set("$a", "b");
    // false(...) with arguments does not give null; it gives a BooleanNotQuery over match-all
    // carrying the arguments. A $ name may be a key or a value.
    tests.add("false(a=$b)", new BooleanNotQuery(PhraseQuery.matchAll())).set("a", "$b");
    tests.add("false(a=${b})", new BooleanNotQuery(PhraseQuery.matchAll())).set("a", "$b");
    // Braces are dropped from a single-word ${b} value ("$b"), but "${b c}" with a space is kept
    // as written.
    tests.add("false(a=${b c})", new BooleanNotQuery(PhraseQuery.matchAll())).set("a", "${b c}");
    
    // isNull(field) and field:false() both give a NOT over a match-all limited to that field.
    tests.add("isNull(field)", new BooleanNotQuery(PhraseQuery.matchAll("field")));
    tests.add("field:false()", new BooleanNotQuery(PhraseQuery.matchAll("field")));
    tests.add("false(param=value, c=d)", new BooleanNotQuery(PhraseQuery.matchAll())).set("param", "value").set("c", "d");

    // Each of the 46 keywords is used as a plain term, as a scope name in nested contexts, and
    // inside near/onear. That is 7 add calls per keyword, each registering 3 cases, so the loop
    // adds 46 × 7 × 3 = 966 cases.
    for (String op: operators) {
      tests.add(op, new PhraseQuery(op));
      // Full-width colon characters separate the contexts here and must give the same tree as the
      // ASCII colons in the next case.
      tests.add("test："+op+"："+"a", new PhraseQuery("test", new ScopeFilter(op, new SearchTerm("a"))));
      
      // A field followed by a keyword used as a context name gives a ScopeFilter named by that
      // keyword; the keyword is not taken as an operator.
      tests.add("test:"+op+":a", new PhraseQuery("test", new ScopeFilter(op, new SearchTerm("a"))));
      tests.add("context(test):" + op + ":a", new PhraseQuery("test", new ScopeFilter(op, new SearchTerm("a"))));
      
      // Each extra colon segment nests one more ScopeFilter inside the previous one, under the
      // leading field.
      tests.add("test:doc:" + op + ":a", new PhraseQuery("test", new ScopeFilter("doc", new ScopeFilter(op, new SearchTerm("a")))));
      tests.add("test:context(doc):" + op + ":a", new PhraseQuery("test", new ScopeFilter("doc", new ScopeFilter(op, new SearchTerm("a")))));
      
            
      // near or onear with one argument reduces to that argument alone, a plain PhraseQuery of the
      // keyword.
      tests.add(String.format("near(%s)", op), new PhraseQuery(op));
      tests.add(String.format("onear(%s)", op), new PhraseQuery(op));
    }

    // A hyphen does not split the term; "hello-world" stays one PhraseQuery term.
    tests.add("hello", new PhraseQuery("hello"));
    tests.add("hello-world", new PhraseQuery("hello-world"));
    tests.add("\"hello world\"", new PhraseQuery("hello world"));
    // Inside double quotes, backslash-quote gives a literal quote in the term text.
    tests.add("\"hello \\\" world\"", new PhraseQuery("hello \" world"));
    
    tests.add("\"$hello\"", new PhraseQuery("$hello"));
    tests.add("\"${hello}\"", new PhraseQuery("${hello}"));

    tests.add("term(hello)", new PhraseQuery("hello"));
    tests.add("term(\"hello\")", new PhraseQuery("hello"));
    tests.add("term(\"hello there\")", new PhraseQuery("hello there"));
    tests.add("term(\"hello \\\" there\")", new PhraseQuery("hello \" there"));

    // The backslash escapes the parenthesis, so "term(this" is one term and no term(...) call is
    // made.
    tests.add("term\\(this", new PhraseQuery("term(this"));
    
    tests.add("savedfilter(\"\")", new SavedFilter(""));
    tests.add("savedfilter(\"acs://something\")", new SavedFilter("acs://something"));
    // The uuid argument becomes the second SavedFilter constructor argument. An empty quoted path
    // is allowed above.
    tests.add("savedfilter(\"acs://something\", uuid=\"UUID-UUID-2\")", new SavedFilter("acs://something", "UUID-UUID-2"));
    
    // The cast picks the String constructor for the field. Without a field prefix the facet field
    // is null.
    tests.add("facet(hello)", new FacetQuery((String)null, "hello"));
    tests.add("field:facet(hello)", new FacetQuery("field", "hello"));
    tests.add("field:facet(term(hello))", new FacetQuery("field", "hello"));
    tests.add("field:facet(wildcard(hello))", new FacetQuery("field", new WildcardTerm("hello")));
    tests.add("field:facet(regex(hello))", new FacetQuery("field", new RegexTerm("hello")));
    tests.add("field:facet(fuzzy(hello))", new FacetQuery("field", new FuzzyTerm("hello")));
    tests.add("field:facet(>hello)", new FacetQuery("field", TermRange.greaterThan("hello")));
    // An empty quoted facet value is kept as the empty string, not dropped.
    tests.add("field:facet(\"\")", new FacetQuery("field", ""));
    tests.add("field:facet(\"complex term\")", new FacetQuery("field", "complex term"));
    tests.add("context(field):facet(hello)", new FacetQuery("field", "hello"));
    FacetQuery facet = new FacetQuery("field", "hello");
    facet.setBoost(50);
    // boost=50 inside facet(...) becomes the FacetQuery boost, set through setBoost on the
    // expectation.
    tests.add("field:facet(hello, boost=50)", facet);
    // A quoted field name may hold parentheses; the whole quoted text "coalesce(field)" becomes
    // the facet field and is not parsed as a call.
    tests.add("\"coalesce(field)\":facet(hello)", new FacetQuery("coalesce(field)", "hello"));

    
    JoinQuery join = new JoinQuery(new PhraseQuery("hello"));
    // on= inside inner(...) becomes the join field argument; the third argument is null in these
    // cases.
    join.addInnerJoin(new PhraseQuery("innerclause"), "test", null);
    tests.add("join(hello, inner(innerclause, on=test))", join);
        
    join = new JoinQuery(new PhraseQuery("hello"));
    join.addInnerJoin(new PhraseQuery("innerclause"), "test", null);
    join.setParameter("param", "value");
    tests.add("join(hello, inner(innerclause, on=test), param=value)", join);
    
    join = new JoinQuery(new PhraseQuery("hello"));
    join.addInnerJoin(new PhraseQuery("innerclause"), "test", null);
    join.setParameter("param", true);
    // A bare trailing argument on join(...) becomes a Boolean true parameter on the JoinQuery, not
    // a clause.
    tests.add("join(hello, inner(innerclause, on=test), param)", join);

    join = new JoinQuery(new PhraseQuery("hello"));
    join.addInnerJoin(new PhraseQuery("innerclause"), "test", null);
    join.addOuterJoin(new PhraseQuery("outerclause"), "test2", null);
    tests.add("join(hello, inner(innerclause, on=test), outer(outerclause, on=test2))", join);

    join = new JoinQuery(new PhraseQuery("hello"));
    JoinClause clause = new JoinClause(new PhraseQuery("clause"), JoinMode.INNER);
    // xon= gives a StoredField join constraint on the clause, where on= above gives a plain field
    // name. Other clause arguments go to the clause, not the JoinQuery.
    clause.setJoinConstraint(new StoredField("test"));
    clause.setParameter("attr", true);
    clause.setParameter("param", "value");
    join.add(clause);
    tests.add("join(hello, inner(clause, xon=test, attr, param=value))", join);

    
    
    tests.add("compositejoin(hello)", new CompositeJoinQuery(new PhraseQuery("hello")));
    tests.add("compositejoin(hello, on=foo)", new CompositeJoinQuery(new PhraseQuery("hello"), null, "foo"));
    tests.add("compositejoin(hello, from(there), on=foo)", new CompositeJoinQuery(new PhraseQuery("hello"), new PhraseQuery("there"), "foo"));
    
    CompositeJoinQuery leftJoin = new CompositeJoinQuery(new PhraseQuery("hello"), new PhraseQuery("there"), "foo");
    leftJoin.setBoost(50);
    leftJoin.setParameter("other", "a");
    // addClause returns the clause, so its facet, rollup limit and boost can be set after it is
    // attached. rollup=10 maps to setRollupLimit.
    CompositeJoinQuery.Clause leftJoinClause = leftJoin.addClause(JoinMode.INNER, new PhraseQuery("x"));
    leftJoinClause.setFacet(false);
    // boost=0 on a clause is set explicitly and must still match; a zero boost inside the query is
    // not ignored.
    leftJoinClause.setRollupLimit(10);
    leftJoinClause.setBoost(0);
    
    leftJoin.addClause(JoinMode.OUTER, new PhraseQuery("y"));
    // on= inside a clause maps to setForeignKey, while on= at the top level is the composite
    // join's own third constructor argument.
    leftJoin.addClause(JoinMode.INNER, new PhraseQuery("z")).setForeignKey("foreign");
    
    tests.add("compositejoin(hello, from(there), inner(x, facet=false, rollup=10, boost=0), outer(y), inner(z, on=foreign), on=foo, boost=50, other=a)", leftJoin);

    /* In the xml style */    
    tests.add("boost(hello)", new BoostQuery(new PhraseQuery("hello")));
    // All arguments after the first are boost clauses; function(name) becomes a StoredField
    // instead of a query.
    tests.add("boost(hello, world)", new BoostQuery(new PhraseQuery("hello"), new PhraseQuery("world")));
    tests.add("boost(hello, and(a, b))", new BoostQuery(new PhraseQuery("hello"), new BooleanAndQuery(new PhraseQuery("a"), new PhraseQuery("b"))));
    tests.add("boost(hello, function(world))", new BoostQuery(new PhraseQuery("hello"), new StoredField("world")));
    tests.add("boost(hello, there, function(world))", new BoostQuery(new PhraseQuery("hello"), new PhraseQuery("there"), new StoredField("world")));

    
    /* TERMS Annotations */
    SearchTerm term = new SearchTerm("cat");
    // Positional NOT_INDEXED becomes the token annotation; startOffset and endOffset map to the
    // term's offset setters.
    term.setStartOffset(0);
    term.setEndOffset(3);
    term.setAnnotation(TokenAnnotation.NOT_INDEXED);
    tests.add("term(cat, NOT_INDEXED, startOffset=0, endOffset=3)", term);
    
    term = new SearchTerm("cat");
    term.setParameter("attr", true);
    // A phrase with one child reduces to that child, so only the SearchTerm with its Boolean attr
    // parameter remains, wrapped by the Phrase overload of add.
    tests.add("phrase(term(cat, attr))", term);

    /* PHRASE */
    tests.add("phrase(a^50, b^60)", PhraseNear.phrase(boost(new SearchTerm("a"), 50), boost(new SearchTerm("b"), 60) ));
    // A ~ suffix turns the term into a FuzzyTerm, and a number after it is the similarity; ^ with
    // a number sets the boost.
    tests.add("phrase(a~, b^60)", PhraseNear.phrase(new FuzzyTerm("a"), boost(new SearchTerm("b"), 60) ));
    tests.add("phrase(a~75, b^60)", PhraseNear.phrase(new FuzzyTerm("a", 75), boost(new SearchTerm("b"), 60) ));
    // term(that, boost=50) inside a phrase gives a boosted SearchTerm, the same as that^50.
    tests.add("phrase(or(this, term(that, boost=50)), world)", 
        PhraseNear.phrase(new PhraseOr(new SearchTerm("this"), boost(new SearchTerm("that"), 50)), new SearchTerm("world")));
      
    // An empty not() is an empty BooleanNotQuery, and named arguments go onto it.
    tests.add("not()", new BooleanNotQuery());
    tests.add("not(false())",  new BooleanNotQuery());
    tests.add("not(false(), b=c)", new BooleanNotQuery()).set("b", "c");

    /* BOOLEANS with arguments */
    tests.add("and()", new BooleanAndQuery());
        
    tests.add("or()", new BooleanOrQuery());
    tests.add("or(false())",  new BooleanOrQuery(new BooleanNotQuery(PhraseQuery.matchAll())));
    // A quoted key still becomes a plain parameter name: "a"=b stores "a" → "b".
    tests.add("or(\"a\"=b)", new BooleanOrQuery()).set("a", "b");
    // An empty date() as a parameter value stores null under the key.
    tests.add("or(value=date())", new BooleanOrQuery()).set("value", null);

    tests.add("and(false())",  new BooleanAndQuery(new BooleanNotQuery(PhraseQuery.matchAll())));
    tests.add("phrase(or())", new PhraseOr());
    tests.add("phrase('quoted')", new SearchTerm("quoted"));
    tests.add("term(hello,boost=99)", boost(new PhraseQuery("hello"), 99));
    // similarity=50 in fuzzy(...) gives the same expectation as FuzzyTerm("hello") without a
    // similarity.
    tests.add("fuzzy(hello,similarity=50)", new PhraseQuery(new FuzzyTerm("hello")));
    
    tests.add("term(hello,boost=99)", boost(new PhraseQuery("hello"), 99));
    // The escaped caret belongs to the term, giving "hello^"; the second caret starts the boost of
    // 99.
    tests.add("hello\\^^99", boost(new PhraseQuery("hello^"), 99));
    tests.add("hello^99", boost(new PhraseQuery("hello"), 99));
    // The fuzzy and boost suffixes may come in either order: "hello~99^99" and "hello^99~99"
    // expect the same query.
    tests.add("hello~", new PhraseQuery(new FuzzyTerm("hello", 50)));
    tests.add("hello~80", new PhraseQuery(new FuzzyTerm("hello", 80)));
    tests.add("hello~^99",  boost(new PhraseQuery(new FuzzyTerm("hello")), 99) );
    tests.add("hello~99^99",  boost(new PhraseQuery(new FuzzyTerm("hello", 99)), 99) );
    tests.add("hello^99~",  boost(new PhraseQuery(new FuzzyTerm("hello")), 99) );
    tests.add("hello^99~99",  boost(new PhraseQuery(new FuzzyTerm("hello", 99)), 99) );
    
    tests.add("FUZZY(hello)", new PhraseQuery(new FuzzyTerm("hello")));
    tests.add("FUZZY(hello, similarity = 80)", new PhraseQuery(new FuzzyTerm("hello", 80)));
    FuzzyTerm fuzzyPrefix = new FuzzyTerm("fuzzyPrefix", 90);
    fuzzyPrefix.setPrefixLength(1);
    // similarity.prefix is a dotted key that maps to setPrefixLength on the fuzzy term.
    tests.add("FUZZY(fuzzyPrefix, similarity = 90, similarity.prefix=1)", new PhraseQuery(fuzzyPrefix));
    
    /** <b>and</b>(this, that) */
    tests.add("and(this, that)", new BooleanAndQuery().append(new PhraseQuery("this"), new PhraseQuery("that")));
    /** <b>or</b>(this, that) */
    tests.add("or(this, that)", new BooleanOrQuery().append(new PhraseQuery("this"), new PhraseQuery("that")));
    /** <b>or</b>(this, that) */
    tests.add("or(this, that, boost=500)", boost(new BooleanOrQuery(), 500).append(new PhraseQuery("this"), new PhraseQuery("that")));

    /** <b>and</b>(this, that) */
    tests.add("and(this, that, key=value)", new BooleanAndQuery().append(new PhraseQuery("this"), new PhraseQuery("that"))).set("key", "value");
    /** <b>or</b>(this, that) */
    tests.add("or(this, that, key=value)", new BooleanOrQuery().append(new PhraseQuery("this"), new PhraseQuery("that"))).set("key", "value");

    // The mixed case checks nesting: near's distance=1 gives PhraseNear(false, 1), and size:>50
    // gives a field range. Note the third argument of PhraseOr.
    tests.add("and(or(hello, world), and(this, term(that, boost=125)), near(a, or(b, c, d), distance=1), size:>50, cgi^99)", 
        new BooleanAndQuery().append(
          new BooleanOrQuery().append(new PhraseQuery("hello"), new PhraseQuery("world")), 
          new BooleanAndQuery().append(new PhraseQuery("this"),  boost(new PhraseQuery("that"), 125)), 
          new PhraseQuery(new PhraseNear(false, 1).append(new SearchTerm("a"), new PhraseOr("b", "c", "d"))), 
          new PhraseQuery("size", TermRange.greaterThan("50")), 
          boost(new PhraseQuery("cgi"), 99)
        ));
    
    /* Scope Tests */
    tests.add("scope(animal)", new ScopeTerm("animal"));
    tests.add("scope(\"animal\")", new ScopeTerm("animal"));
    // Inside a context, AND(...) becomes a requireAll phrase, not a BooleanAndQuery. span=2 is
    // stored as an Integer parameter on the ScopeFilter.
    ScopeFilter spanScope = new ScopeFilter("r", PhraseNear.requireAll("tim", "bower"));
    spanScope.setParameter("span", 2);
    // Keywords match regardless of case here: CONTEXT and AND are read like context and and.
    tests.add("title:CONTEXT(r, span=2):AND(tim, bower)", new PhraseQuery("title", spanScope));
    tests.add("AND( concept:facet(\"match play\"))", new BooleanAndQuery(new FacetQuery("concept", "match play")));
    
    /* A vanilla subQuery */
    tests.add("subquery(term)", new SubQuery(new PhraseQuery("term")));
    tests.add("subquery(term, a=b)", new SubQuery(new PhraseQuery("term"))).set("a", "b");

    
    /* PhraseQuery with scope/context */    
    tests.add("hello:there", new PhraseQuery("hello","there"));    
    // A field prefix on and(...) is pushed down to each child, giving one field-scoped PhraseQuery
    // per child term.
    tests.add("hello:and(this, that)", new BooleanAndQuery().append(new PhraseQuery("hello","this"), new PhraseQuery("hello","that")));
    tests.add("hello:\"there world\"", new PhraseQuery("hello","there world"));
    
    tests.add("context(hello):there", new PhraseQuery("hello","there"));
    tests.add("context(hello):and(this, that)", new BooleanAndQuery().append(new PhraseQuery("hello","this"), new PhraseQuery("hello","that")));
    tests.add("context(hello):\"there world\"", new PhraseQuery("hello","there world"));    
    // context(field) with nothing after it gives a match-all limited to that field.
    tests.add("context(hello)", PhraseQuery.matchAll("hello"));

    // After a field prefix, context(doc) or scope(doc) alone gives a ScopeTerm; with ":term" after
    // it, it gives a ScopeFilter instead.
    tests.add("test:context(doc)", new PhraseQuery("test", new ScopeTerm("doc")));
    tests.add("test:scope(doc)", new PhraseQuery("test", new ScopeTerm("doc")));
    
    // scope(...) without a field prefix gives a bare ScopeFilter, which add wraps in a field-less
    // PhraseQuery.
    tests.add("scope(doc):test", new ScopeFilter("doc", new SearchTerm("test")));
    tests.add("scope(doc):'test'", new ScopeFilter("doc", new SearchTerm("test")));    
    tests.add("scope(doc):>test", new ScopeFilter("doc", TermRange.greaterThan("test")));    
    tests.add("field:scope(doc):test", new PhraseQuery("field", new ScopeFilter("doc", new SearchTerm("test"))));
    tests.add("field:context(doc):test", new PhraseQuery("field", new ScopeFilter("doc", new SearchTerm("test"))));

    /* AnchorFilters */
    tests.add("startswith(hello)", AnchorFilter.startswith(new SearchTerm("hello")));
    tests.add("endswith(hello)", AnchorFilter.endswith(new SearchTerm("hello")));
    tests.add("equals(hello)", AnchorFilter.equals(new SearchTerm("hello")));
    // phrase(...) around a single anchor filter reduces to the filter, so it equals the unwrapped
    // form.
    tests.add("phrase(startswith(hello))", AnchorFilter.startswith(new SearchTerm("hello")));
    tests.add("phrase(endswith(hello))", AnchorFilter.endswith(new SearchTerm("hello")));
    tests.add("phrase(equals(hello))", AnchorFilter.equals(new SearchTerm("hello")));    
    tests.add("startswith(fuzzy(hello))", AnchorFilter.startswith(new FuzzyTerm("hello")));
    tests.add("endswith(fuzzy(hello))", AnchorFilter.endswith(new FuzzyTerm("hello")));
    tests.add("equals(fuzzy(hello))", AnchorFilter.equals(new FuzzyTerm("hello")));
    
    /*Regex combinations */
    tests.add("regex(hello)", new RegexTerm("hello"));
    tests.add("phrase(or(regex(a), regex(b)))", new PhraseOr(new RegexTerm("a"), new RegexTerm("b")));
    tests.add("phrase(regex(hello))", new RegexTerm("hello"));

    /*Wildcard combinations */
    tests.add("wildcard(hello)", new WildcardTerm("hello"));
    // wildcard(...) as a phrase child gives a WildcardTerm; the trailing * stays in the pattern
    // text.
    tests.add("phrase(hello, wildcard(world*))", PhraseNear.phrase(new SearchTerm("hello"), new WildcardTerm("world*")));
    tests.add("wildcard(hello*)", new WildcardTerm("hello*"));  
    tests.add("phrase(wildcard(hello*))", new WildcardTerm("hello*"));
    
    /** (Maybe $)phrase plugin */
    tests.add("phrase($test)", new PhrasePlugin("test"));
    // Plugins inside phrase(...) become PhrasePlugin nodes; the bracket rules match the
    // query-level plugin cases above.
    tests.add("phrase($test[1])", new PhrasePlugin("test")).set("index", 1);
    tests.add("phrase($test[a])", new PhrasePlugin("test")).set("a", true);
    tests.add("phrase($test[a=b])", new PhrasePlugin("test")).set("a", "b");
    tests.add("phrase($test[boost=50])", new PhrasePlugin("test")).boost(50);
    tests.add("phrase($test[index=1,boost=50])", new PhrasePlugin("test")).set("index", 1).boost(50);
    tests.add("phrase($test[a=b,boost=50])", new PhrasePlugin("test")).set("a", "b").boost(50);
    tests.add("phrase($test[a=b, c=d])", new PhrasePlugin("test")).set("a", "b").set("c", "d");
    
    // A field prefix on a $ plugin gives a field-scoped PhraseQuery wrapping a PhrasePlugin.
    tests.add("foo:$test", new PhraseQuery("foo", new PhrasePlugin("test")));

    tests.add("startswith(regex(hello))", AnchorFilter.startswith(new RegexTerm("hello")));
    tests.add("endswith(regex(hello))", AnchorFilter.endswith(new RegexTerm("hello")));
    tests.add("equals(regex(hello))", AnchorFilter.equals(new RegexTerm("hello")));

    

    /*Near Tests */
    tests.add("near(this, that, or(world, worlds), near(a, b, distance=3))", 
        new PhraseNear(false, 10).append(new SearchTerm("this"), new SearchTerm("that"), new PhraseOr("world", "worlds"), new PhraseNear(false, 3).append("a", "b")));
    
    // phrase(...) gives PhraseNear.phrase, while near(...) without distance expects
    // PhraseNear(false, 10); the inner near's distance=3 overrides this for that node only.
    tests.add("phrase(this, that, or(world, worlds))", 
        PhraseNear.phrase(new SearchTerm("this"), new SearchTerm("that"), new PhraseOr("world", "worlds")));
    
    tests.add("phrase(this, scope(animal), or(world, worlds))", PhraseNear.phrase(new SearchTerm("this"), new ScopeTerm("animal"), new PhraseOr("world", "worlds")));
    tests.add("phrase(this, scope(animal), or(world, worlds, scope(\"planet\")))", 
        PhraseNear.phrase(new SearchTerm("this"), new ScopeTerm("animal"), new PhraseOr(new SearchTerm("world"), new SearchTerm("worlds"), new ScopeTerm("planet"))));
    // matchall() inside a phrase becomes WildcardTerm.matchAll(), while at the top level it gives
    // PhraseQuery.matchAll().
    tests.add("phrase(this, matchall(), or(world, worlds, scope(\"planet\")))", 
        PhraseNear.phrase(new SearchTerm("this"), WildcardTerm.matchAll(), new PhraseOr(new SearchTerm("world"), new SearchTerm("worlds"), new ScopeTerm("planet"))));

    /*
       * Light Scopes.  These are actually equivalent to their scope(XXX) and term
       * equivalents, but end up being differently constructed.
       */
    tests.add("phrase(this, scope(animal), or(world, worlds))", PhraseNear.phrase(new SearchTerm("this"), new ScopeTerm("animal"), new PhraseOr("world", "worlds")));
    tests.add("phrase(this, scope(animal), or(world, worlds, scope(\"planet\")))", 
        PhraseNear.phrase(new SearchTerm("this"), new ScopeTerm("animal"), new PhraseOr(new SearchTerm("world"), new SearchTerm("worlds"), new ScopeTerm("planet"))));
    tests.add("phrase(this, term(animal), or(world, worlds, term(\"planet\")))", 
        PhraseNear.phrase(new SearchTerm("this"), new SearchTerm("animal"), new PhraseOr("world", "worlds", "planet")));

    /** Require all */
    tests.add("requireall(this, that, or(world, worlds))", 
        PhraseNear.requireAll(new SearchTerm("this"), new SearchTerm("that"), new PhraseOr("world", "worlds")));

    tests.add("requireall(this, scope(animal), or(world, worlds))", 
        PhraseNear.requireAll(new SearchTerm("this"), new ScopeTerm("animal"), new PhraseOr("world", "worlds")));
    tests.add("requireall(this, scope(animal), or(world, worlds, scope(\"planet\")))", 
        PhraseNear.requireAll(new SearchTerm("this"), new ScopeTerm("animal"), new PhraseOr(new SearchTerm("world"), new SearchTerm("worlds"), new ScopeTerm("planet"))));

    /*
     * Light Scopes.  These are actually equivalent to their scope(XXX) and term
     * equivalents, but end up being differently constructed.
     */
    tests.add("requireall(this, scope(animal), or(world, worlds))", 
        PhraseNear.requireAll(new SearchTerm("this"), new ScopeTerm("animal"), new PhraseOr("world", "worlds")));
    tests.add("requireall(this, scope(animal), or(world, worlds, scope(\"planet\")))", 
        PhraseNear.requireAll(new SearchTerm("this"), new ScopeTerm("animal"), new PhraseOr(new SearchTerm("world"), new SearchTerm("worlds"), new ScopeTerm("planet"))));
    tests.add("requireall(this, term(animal), or(world, worlds, term(\"planet\")))", 
        PhraseNear.requireAll(new SearchTerm("this"), new SearchTerm("animal"), new PhraseOr(new SearchTerm("world"), new SearchTerm("worlds"), new SearchTerm("planet"))));


    /* TERM RANGES */
    tests.add(">hello", TermRange.greaterThan("hello"));
    // An inclusive bound sets the matching flag, and the missing side is null, e.g. >= gives lower
    // "hello", upper null, (true, false).
    tests.add(">=hello", new TermRange("hello", null, true, false));
    tests.add("<hello", TermRange.lessThan("hello"));
    tests.add("<=hello", new TermRange(null, "hello", false, true));

    // Square brackets make a bound inclusive and curly braces make it exclusive, with each end
    // chosen on its own.
    tests.add("{hello TO world}", new PhraseQuery(new TermRange("hello", "world", false, false)));
    tests.add("[hello TO world]", new PhraseQuery(new TermRange("hello", "world", true, true)));
    tests.add("{hello TO world]", new PhraseQuery(new TermRange("hello", "world", false, true)));
    tests.add("[hello TO world}", new PhraseQuery(new TermRange("hello", "world", true, false)));
    // An empty upper bound is null. Its inclusive flag still follows the closing bracket: true for
    // ], false for }.
    tests.add("[hello TO }", new PhraseQuery(new TermRange("hello", null, true, false)));
    tests.add("[hello TO ]", new PhraseQuery(new TermRange("hello", null, true, true)));

    // With a quoted bound, the open side of > or < is the string "*", not null as in the unquoted
    // forms.
    tests.add(">\"hello world\"", new PhraseQuery(new TermRange("hello world", "*", false, false)));
    tests.add("<\"hello world\"", new PhraseQuery(new TermRange("*", "hello world", false, false)));    
    tests.add("{\"hello\" TO \"world\"}", new PhraseQuery(new TermRange("hello", "world", false, false)));
    tests.add("[\"hello\" TO \"world\"]", new PhraseQuery(new TermRange("hello", "world", true, true)));
    tests.add("{\"hello\" TO \"world\"]", new PhraseQuery(new TermRange("hello", "world", false, true)));
    tests.add("[\"hello\" TO \"world\"}", new PhraseQuery(new TermRange("hello", "world", true, false)));
    // range(...) is inclusive at both ends unless lower= or upper= says exclusive.
    tests.add("range(\"hello\", \"world\", lower=exclusive, upper=exclusive)", new PhraseQuery(new TermRange("hello", "world", false, false)));
    tests.add("range(\"hello\", \"world\")", new PhraseQuery(new TermRange("hello", "world", true, true)));
    tests.add("range(\"hello\", \"world\", lower=exclusive)", new PhraseQuery(new TermRange("hello", "world", false, true)));
    tests.add("range(\"hello\", \"world\", upper=exclusive)", new PhraseQuery(new TermRange("hello", "world", true, false)));

    // Escaped quotes inside quoted bounds are kept as literal quote characters in the range text.
    tests.add(">\"hello \\\" world\"", new PhraseQuery(new TermRange("hello \" world", "*", false, false)));
    tests.add("<\"hello \\\" world\"", new PhraseQuery(new TermRange("*", "hello \" world", false, false)));    
    tests.add("{\"he\\\"llo\" TO \"world\"}", new PhraseQuery(new TermRange("he\"llo", "world", false, false)));
    tests.add("[\"he\\\"llo\" TO \"world\"]", new PhraseQuery(new TermRange("he\"llo", "world", true, true)));
    tests.add("{\"he\\\"llo\" TO \"world\"]", new PhraseQuery(new TermRange("he\"llo", "world", false, true)));
    tests.add("[\"he\\\"llo\" TO \"world\"}", new PhraseQuery(new TermRange("he\"llo", "world", true, false)));

    
    // phrase(...) around a single range reduces to the range node, so these equal the bare range
    // cases.
    tests.add("phrase(>hello)", TermRange.greaterThan("hello"));
    tests.add("phrase(>=hello)", new TermRange("hello", null, true, false));
    tests.add("phrase(<hello)", TermRange.lessThan("hello"));
    tests.add("phrase(<=hello)", new TermRange(null, "hello", false, true));

    tests.add("phrase({hello TO world})", new TermRange("hello", "world", false, false));
    tests.add("phrase([hello TO world])", new TermRange("hello", "world", true, true));

    /* FILTER */
    tests.add("filter(hello, there)", new FilterQuery(new PhraseQuery("hello"), new PhraseQuery("there")));    
    tests.add("filter(hello, 'there')", new FilterQuery(new PhraseQuery("hello"), new PhraseQuery("there")));
    // false() as the filter gives a null filter query; the cast picks the Query constructor of
    // FilterQuery.
    tests.add("filter(hello, false())", new FilterQuery(new PhraseQuery("hello"), (Query)null));
    tests.add("filter(hello, there, a=b)", new FilterQuery(new PhraseQuery("hello"), new PhraseQuery("there"))).set("a", "b");
    tests.add("filter(hello, and(a, b))", 
        new FilterQuery(new PhraseQuery("hello"), new BooleanAndQuery().append(new PhraseQuery("a"), new PhraseQuery("b"))));

    
    tests.add("filter(hello, distance())", new FilterQuery(new PhraseQuery("hello"), new GeoDistanceQuery()));
    // Three numbers are latitude, longitude and radius; a single number is the radius alone, with
    // a null point.
    tests.add("filter(hello, distance(0.1, 1.0, 25.0))", new FilterQuery(new PhraseQuery("hello"), new GeoDistanceQuery(null, new Point(0.1, 1.0), 25.0)));
    tests.add("filter(hello, distance(25.0))", new FilterQuery(new PhraseQuery("hello"), new GeoDistanceQuery(null, null, 25.0)));    
    tests.add("filter(hello, distance(25.0, units=miles))", new FilterQuery(new PhraseQuery("hello"), new GeoDistanceQuery(null, null, 25.0, DistanceUnits.MILES)));

    // With only units=, the radius is 0.0 and the point is null.
    tests.add("filter(hello, distance(units=miles))", new FilterQuery(new PhraseQuery("hello"), new GeoDistanceQuery(null, null, 0.0f, DistanceUnits.MILES)));

    
    // A field prefix sets the distance query's field; units and boost go onto the same
    // GeoDistanceQuery.
    tests.add("filter(hello, a:distance(0.1, 1.0, 25.0))", new FilterQuery(new PhraseQuery("hello"), new GeoDistanceQuery("a", new Point(0.1, 1.0), 25.0)));
    tests.add("filter(hello, a:distance(0.1, 1.0, 25.0, units=miles))", new FilterQuery(new PhraseQuery("hello"), new GeoDistanceQuery("a", new Point(0.1, 1.0), 25.0, DistanceUnits.MILES)));

    GeoDistanceQuery distanceQuery = new GeoDistanceQuery("a", new Point(0.1, 1.0), 25.0, DistanceUnits.MILES);
    distanceQuery.setBoost(25);
    tests.add("filter(hello, a:distance(0.1, 1.0, 25.0, units=miles, boost=25))", new FilterQuery(new PhraseQuery("hello"), distanceQuery));

    // Same as the earlier no-radius case, but with a field and a boost of 25 on the distance
    // query.
    distanceQuery = new GeoDistanceQuery("a", null, 0f, DistanceUnits.MILES);
    distanceQuery.setBoost(25);
    tests.add("filter(hello, a:distance(units=miles, boost=25))", new FilterQuery(new PhraseQuery("hello"), distanceQuery));

    
    /* WHERE */
    tests.add("filter(hello, where(\"foo\"))", new FilterQuery(new PhraseQuery("hello"), new FieldExpressionQuery(new StoredField("foo"))));
    // where(...) wraps its argument in a FieldExpressionQuery over a StoredField, whether the name
    // is quoted or not.
    tests.add("filter(hello, where(foo))", new FilterQuery(new PhraseQuery("hello"), new FieldExpressionQuery(new StoredField("foo"))));    
    // Without parentheses, keywords such as volatile, polygon and distance are plain terms, not
    // operators.
    tests.add("filter(hello, volatile)", new FilterQuery(new PhraseQuery("hello"), new PhraseQuery("volatile")));
    tests.add("filter(hello, polygon)", new FilterQuery(new PhraseQuery("hello"), new PhraseQuery("polygon")));
    tests.add("filter(hello, distance)", new FilterQuery(new PhraseQuery("hello"), new PhraseQuery("distance")));

    // A rectangle takes two corner points, flattened into the Rectangle's four-number constructor.
    tests.add("filter(hello, a:rectangle((0.0, 0.0), (1.0, 1.0)))", new FilterQuery(new PhraseQuery("hello"), new ShapeQuery("a", new Rectangle(0.0, 0.0, 1.0, 1.0))));
    // An empty shape call gives a ShapeQuery with a null shape.
    tests.add("filter(hello, a:rectangle())", new FilterQuery(new PhraseQuery("hello"), new ShapeQuery("a", null)));

    tests.add("filter(hello, a:polygon((0.0, 0.0), (1.0, 1.0), (1.0, 0.0)))", new FilterQuery(new PhraseQuery("hello"), new ShapeQuery("a", new Polygon(new Point(0.0, 0.0), new Point(1.0, 1.0), new Point(1.0, 0.0)))));
    
    tests.add("filter(hello, a:circle((0.0, 0.0), 1.0))", new FilterQuery(new PhraseQuery("hello"), new ShapeQuery("a", new Circle(new Point(0.0, 0.0), 1.0))));
    tests.add("filter(hello, a:ellipse((0.0, 0.0), 1.0, 0.5))", new FilterQuery(new PhraseQuery("hello"), new ShapeQuery("a", new Ellipse(new Point(0.0, 0.0), 1.0, 0.5))));    
    // The ellipse takes a center, two numbers, and an optional third number.
    tests.add("filter(hello, a:ellipse((0.0, 0.0), 1.0, 0.5, 1.0))", new FilterQuery(new PhraseQuery("hello"), new ShapeQuery("a", new Ellipse(new Point(0.0, 0.0), 1.0, 0.5, 1.0))));
    
    ShapeQuery shape = new ShapeQuery("a", new Ellipse(new Point(0.0, 0.0), 1.0, 0.5, 1.0));
    shape.setParameter("ignore", "me");
    // Named and bare extra arguments after the shape numbers become ShapeQuery parameters.
    tests.add("filter(hello, a:ellipse((0.0, 0.0), 1.0, 0.5, 1.0, ignore=me))", new FilterQuery(new PhraseQuery("hello"), shape));
    
    shape = new ShapeQuery("a", new Ellipse(new Point(0.0, 0.0), 1.0, 0.5, 1.0));
    shape.setParameter("ignoreme", true);
    tests.add("filter(hello, a:ellipse((0.0, 0.0), 1.0, 0.5, 1.0, ignoreme))", new FilterQuery(new PhraseQuery("hello"), shape));

    /* Nested contexts */
    tests.add("test:doc:a", new PhraseQuery("test", new ScopeFilter("doc", new SearchTerm("a"))));
    // Each extra colon segment nests a ScopeFilter, and scope(a) or context(a) in a segment gives
    // the same nesting.
    tests.add("test:doc:a:d", new PhraseQuery("test", new ScopeFilter("doc", new ScopeFilter("a", new SearchTerm("d")))));
    tests.add("test:doc:scope(a):d", new PhraseQuery("test", new ScopeFilter("doc", new ScopeFilter("a", new SearchTerm("d")))));
    tests.add("test:doc:context(a):d", new PhraseQuery("test", new ScopeFilter("doc", new ScopeFilter("a", new SearchTerm("d")))));
    tests.add("test:doc:phrase(a, requireall(b, c), d)", 
        new PhraseQuery("test", new ScopeFilter("doc", PhraseNear.phrase(new SearchTerm("a"), PhraseNear.requireAll("b", "c"), new SearchTerm("d")))));
    
    /* PHRASE queries need special handling since the above
     * <b>OR</b> and <b>AND</b> queries will accidently be PHRASE queries.
     */
    tests.add("phrase(a:b, c:d)", new PhraseQuery(PhraseNear.phrase(new ScopeFilter("a", new SearchTerm("b")), new ScopeFilter("c", new SearchTerm("d")))));
    // Inside a phrase, and(...) becomes requireAll and or(...) stays PhraseOr, so boolean names
    // change meaning by position.
    tests.add("phrase(a, and(b, c), d)", new PhraseQuery(PhraseNear.phrase(new SearchTerm("a"), PhraseNear.requireAll("b", "c"), new SearchTerm("d"))));
    tests.add("phrase(a, or(phrase(b, c), d), e)", new PhraseQuery(PhraseNear.phrase(new SearchTerm("a"), new PhraseOr(PhraseNear.phrase("b", "c"), new SearchTerm("d")), new SearchTerm("e"))));

    tests.add("phrase(a, requireall(b, c), d)", new PhraseQuery(PhraseNear.phrase(new SearchTerm("a"), PhraseNear.requireAll("b", "c"), new SearchTerm("d"))));
    // andnot gives PhraseNot and notin gives PhraseNotIn; each takes the first child as the kept
    // term and the second as the excluded one.
    tests.add("phrase(a, andnot(b, c), >5, <6)", new PhraseQuery(PhraseNear.phrase(new SearchTerm("a"), new PhraseNot(new SearchTerm("b"), new SearchTerm("c")), TermRange.greaterThan("5"), TermRange.lessThan("6"))));

    tests.add("phrase(a, notin(b, c), >5, <6)", new PhraseQuery(PhraseNear.phrase(new SearchTerm("a"), new PhraseNotIn(new SearchTerm("b"), new SearchTerm("c")), TermRange.greaterThan("5"), TermRange.lessThan("6"))));
    // Inside a phrase, boost(b, c) gives a ScopeBoost rather than a BoostQuery.
    tests.add("phrase(a, boost(b, c), >5, <6)", new PhraseQuery(PhraseNear.phrase(new SearchTerm("a"), new ScopeBoost(new SearchTerm("b"), new SearchTerm("c")), TermRange.greaterThan("5"), TermRange.lessThan("6"))));
    ScopeBoost sb = new ScopeBoost(new SearchTerm("b"), new SearchTerm("c"));
    sb.setCompletenessBoost(150);
    
    // completeness=150 maps to setCompletenessBoost on the ScopeBoost.
    tests.add("phrase(a, boost(b, c, completeness=150), >5, <6)", new PhraseQuery(PhraseNear.phrase(new SearchTerm("a"), sb, TermRange.greaterThan("5"), TermRange.lessThan("6"))));

    

    
    // Bare "not" without parentheses is a plain SearchTerm inside the phrase.
    tests.add("phrase(a, not, c, >5, <6)", new PhraseQuery(
        PhraseNear.phrase(new SearchTerm("a"), 
          new SearchTerm("not"), new SearchTerm("c"), 
          TermRange.greaterThan("5"), TermRange.lessThan("6"))));
    
    // "not:b" uses not as a scope name, giving a ScopeFilter. The Phrase overload of add wraps the
    // expectation in a PhraseQuery.
    tests.add("phrase(a, not:b, c, >5, <6)", PhraseNear.phrase(new SearchTerm("a"),
       new ScopeFilter("not", new SearchTerm("b")), new SearchTerm("c"), 
       TermRange.greaterThan("5"), TermRange.lessThan("6")));
    
    
    /*Negated Scopes aka ScopeNots. */    
    tests.add("phrase(a, b:not(c), >5, <6)", PhraseNear.phrase(new SearchTerm("a"),
        new ScopeFilter("b", new PhraseNot(new ScopeTerm("b"), new SearchTerm("c"))),
        TermRange.greaterThan("5"), TermRange.lessThan("6")));
    
    // Negating inside a scope repeats the scope name as a ScopeTerm on the positive side of the
    // PhraseNot: b:not(c) expects PhraseNot(ScopeTerm("b"), "c") inside ScopeFilter "b".
    tests.add("a:b:not(c)", new PhraseQuery("a", new ScopeFilter("b", new PhraseNot(new ScopeTerm("b"),new SearchTerm("c")))));
    tests.add("scope(a):not(b)", new ScopeFilter("a", new PhraseNot(new ScopeTerm("a"), new SearchTerm("b"))));

    PhraseNear pnm1 = PhraseNear.near("a", "b", "c");
    pnm1.setMinimum(1);
    // minimum=1 maps to setMinimum on a near built by PhraseNear.near.
    tests.add("near(a, b, c, minimum=1)", pnm1);
    
    tests.add("near(a, b, c, distance=3)", new PhraseNear(false, 3).append("a","b","c"));
    // A quoted number for distance is read the same as the unquoted one.
    tests.add("near(a, b, c, distance=\"3\")", new PhraseNear(false, 3).append("a","b","c"));
    tests.add("\"blah\"", new PhraseQuery("blah"));
    

    /* GRAPH */
    tests.add("graph(term, on=\"a=b\")", new GraphQuery(new PhraseQuery("term"), "a", "b"));

    // The three positional queries are the main query, the acls query and the principal query.
    // acl=, allow=, deny= and on= map to the field setters below.
    AccessControlQuery acl = 
        new AccessControlQuery(new PhraseQuery("term"), new PhraseQuery("acls"), new PhraseQuery("principal"));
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
    acl.setIdField("security.id");
    acl.setAclField("a");
    acl.setAllowField("b");
    acl.setDenyField("c");
    tests.add("acl(term, acls, principal, on=security.id, acl=a, allow=b, deny=c)", acl);

    /* acl without an acls query */
    acl = new AccessControlQuery(new PhraseQuery("term"), null, new PhraseQuery("principal"));
    acl.setIdField("security.id");
    acl.setAclField("a");
    acl.setAllowField("b");
    acl.setDenyField("c");
    // false() in the acls position gives a null acls query, while the other arguments are read as
    // before.
    tests.add("acl(term, false(), principal, on=security.id, acl=a, allow=b, deny=c)", acl);

    /* DATES */
    String date = "1983-12-01T00:00:00";
    // The date parsed here is used only where a date appears as a parameter value; in term
    // positions the expected value is the string itself.
    Date dateValue = DateUtils.parseDate(date);
    
    // date(...) in term position expects the normalized text "1983-12-01T00:00:00", whether the
    // input is MM/dd/yyyy with or without UTC, or already in that form.
    tests.add("date(12/01/1983, MM/dd/yyyy, UTC)", new PhraseQuery(date));
    tests.add("date(12/01/1983, MM/dd/yyyy)", new PhraseQuery(date));
    tests.add("date(1983-12-01T00:00:00)", new PhraseQuery(date));
    tests.add("term(date(12/01/1983, MM/dd/yyyy, UTC))", new PhraseQuery(date));
    
    // The normalized date text is usable in any term slot: scope, anchor, phrase or, boolean and
    // not.
    tests.add("scope(date(12/01/1983, MM/dd/yyyy, UTC))", new ScopeTerm(date));

    tests.add("startswith(date(12/01/1983, MM/dd/yyyy, UTC))", AnchorFilter.startswith(new SearchTerm(date)));
    tests.add("phrase(or(this, that, date(12/01/1983, MM/dd/yyyy, UTC)))", new PhraseQuery(new PhraseOr("this", "that", date)));
    
    tests.add("and(this, date(12/01/1983, MM/dd/yyyy, UTC))", new BooleanAndQuery().append(new PhraseQuery("this"), new PhraseQuery(date)));
    tests.add("not(date(12/01/1983, MM/dd/yyyy, UTC))", new BooleanNotQuery(new PhraseQuery(date)));
    
    // Date results work as range bounds; in range(...) the * bound is kept as the string "*" with
    // both ends inclusive.
    tests.add(">date(12/01/1983, MM/dd/yyyy, UTC)", TermRange.greaterThan(date));
    tests.add("<date(12/01/1983, MM/dd/yyyy, UTC)", TermRange.lessThan(date));
    tests.add("range(*, date(12/01/1983, MM/dd/yyyy, UTC))", 
        new TermRange("*", date, true, true));
    tests.add("range(date(12/01/1983, MM/dd/yyyy, UTC), *)", 
        new TermRange(date, "*", true, true));
    
    tests.add("{hello TO date(12/01/1983, MM/dd/yyyy, UTC)}", new TermRange("hello", date, false, false));
    tests.add("{date(12/01/1983, MM/dd/yyyy, UTC) TO world}", new TermRange(date, "world", false, false));
    // A plain field range with timestamp text uses the two-argument TermRange constructor.
    tests.add("doc_last_modified_date:[2010-02-25T00:00:00 TO 2010-03-04T00:00:00]", 
        new PhraseQuery("doc_last_modified_date", new TermRange("2010-02-25T00:00:00", "2010-03-04T00:00:00")));
    BooleanOrQuery dateOrParam = new BooleanOrQuery();
    dateOrParam.setParameter("key", dateValue);
    // As a parameter value, date(...) is stored as the Date object, not the text that term
    // positions expect.
    tests.add("or(this, that, key=date(12/01/1983, MM/dd/yyyy, UTC))", dateOrParam.append(new PhraseQuery("this"), new PhraseQuery("that")));
    
    return tests;    
  }
  
  /* Each query is also checked wrapped in and(...) and or(...). */
  @SuppressWarnings("serial")
  public static final class QueryTests extends ArrayList<Object[]> {   
    /**
     * Adds one Case without and/or variants; tests() uses it directly for cases that must not be
     * wrapped.
     */
    private void addInternal (String query, Query expected) {      
      add(new Object[] { new Case(query,  expected)});          
    }    
    
    /**
     * The Query overload. It adds the plain case and, for a non-null expectation, cases where the
     * query is repeated inside and(q,q) and or(q,q), each with the expected object appended twice.
     */
    public <T extends Query> QueryBuilder<T> add (String query, T expected) {
      addInternal(query, expected);      
      if (expected != null) {
        addInternal(String.format("and(%s,%s)", query, query), 
            new BooleanAndQuery().append(expected, expected));
        addInternal(String.format("or(%s,%s)", query, query), 
            new BooleanOrQuery().append(expected, expected));
      }
      // The builder wraps the same object the plain Case holds, so later set and boost calls
      // change that expectation.
      return new QueryBuilder<T>(expected);
    }
    
    /**
     * Java picks this overload when the expectation's static type is a Phrase. It wraps the phrase
     * in a field-less PhraseQuery and then uses the Query overload, so phrase cases get wrappers
     * too.
     */
    public <T extends Phrase> PhraseBuilder<T> add(String query, T expected) {
              
      add(query, new PhraseQuery(expected));
      // The returned builder targets the inner phrase, so parameters land on the phrase node and
      // not on the PhraseQuery around it.
      return new PhraseBuilder<T>(expected);
    }
  }
  
  /**
   * One parse expectation, passed as the single constructor argument to a QueryParserTest
   * instance.
   */
  public static final class Case {
    public final String query;
    /**
     * Null only for queries expected to parse to null, such as "false()".
     */
    public final Query expected;
    
    public Case(String query, Query expected) {
      this.query = query;
      this.expected = expected;
    }
  }
  
}
