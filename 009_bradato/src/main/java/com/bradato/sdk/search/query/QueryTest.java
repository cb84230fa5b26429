/*
 * Exercises the query tree API through JUnit tests: it builds Boolean, phrase, join, boost,
 * filter, graph and access-control queries, then checks parameter parsing, string rendering,
 * equality, cloning, serialization round trips and rewriting. Most tests build a tree and pass it
 * to AssertUtils.assertSerializable. The value it returns is the query as read back, which later
 * asserts inspect and compare against an expected tree or string. The nested QueryHandler classes
 * are the callbacks given to rewrite, getNodes and getFirstNode; each returns the node it gets, a
 * replacement, or null to drop that node.
 */
package com.bradato.sdk.search.query;

import com.bradato.AbstractKernelTest;
import com.bradato.AssertUtils;
import com.bradato.sdk.search.fields.Constant;
import com.bradato.sdk.search.fields.StoredField;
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
import com.bradato.sdk.search.relevancy.ScoreMode;
import com.bradato.sdk.token.TokenAnnotation;
import com.bradato.util.query.QueryParameterSelector;
import com.bradato.util.query.QueryUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.ListIterator;

import org.junit.Assert;
import org.junit.Test;

/**
 * Deprecation warnings are suppressed for the whole class, so tests can call deprecated query and
 * phrase constructors and factories without compiler noise.
 */
@SuppressWarnings("deprecation")
public class QueryTest extends AbstractKernelTest {
    /**
     * Builds OR with six children: field:value, a bare term, RANGE(begin, end), title:othervalue,
     * AND(hello, NOT(world)) and final. modifyTest rewrites this tree, and each child is aimed at
     * one branch of ModifyHandler.
     */
    protected Query createQuery() {
        BooleanOrQuery query = new BooleanOrQuery();
        query.append(new PhraseQuery("field", "value"));
        query.append("term");
        query.append(new PhraseQuery(new TermRange("begin", "end")));
        query.append(new PhraseQuery("title", "othervalue"));
        // append returns the AND it was called on, so the chained calls add hello and then
        // NOT(world) to the nested AND before that AND is appended to the OR.
        query.append(new BooleanAndQuery().append("hello").append(new BooleanNotQuery("world")));
        query.append("final");
        return query;
    }

    /**
     * Sets a parameter and reads it back. The expected value may differ from the input because
     * setParameter normalizes it, for example "INTERSECT" is stored as "intersect" and "55" as the
     * Integer 55.
     */
    private void assertParameter(Query query, String parameter, Object value, Object expected) {
        query.setParameter(parameter, value);
        Assert.assertEquals(expected, query.getParameter(parameter));
    }

    /**
     * Passes only when setParameter throws IllegalArgumentException. If no exception is thrown,
     * Assert.fail ends the test. Any other exception type propagates and fails the test as well.
     */
    private void assertIllegalParameter(Query query, String parameter, Object value) {
        try {
            query.setParameter(parameter, value);
            Assert.fail("Expected exception");
        } catch (IllegalArgumentException e) {}
    }

    @Test
    public void testScoreMode() throws Exception {
        // Before any score parameter is set, a phrase query reports TFIDF as its score mode.
        PhraseQuery q = new PhraseQuery("a");
        assertEquals(ScoreMode.TFIDF, q.getScoreMode());
        
        // The value "default" resolves to the same TFIDF mode as the unset state. Each later value
        // switches the mode explicitly.
        q.setParameter("score", "default");
        assertEquals(ScoreMode.TFIDF, q.getScoreMode());

        q.setParameter("score", "tfidf");
        assertEquals(ScoreMode.TFIDF, q.getScoreMode());

        q.setParameter("score", "constant");
        assertEquals(ScoreMode.CONSTANT, q.getScoreMode());

        q.setParameter("score", "position");
        assertEquals(ScoreMode.POSITION, q.getScoreMode());
    }

    @Test
    public void testSearchTerm() throws Exception {
        SearchTerm term = new SearchTerm("foo");
        // A boost set through the generic parameter map can be read through the typed getBoost
        // accessor as the long 50.
        term.setParameter("boost", 50);        
        assertEquals(50L, term.getBoost());
        AssertUtils.assertSerializable(term);
    }

    @Test
    public void testMatchAllToString() {
        // The offsets 0 and 1 and the query and qlang parameters set below are what separate the
        // compact rendering from the full one.
        WildcardTerm term = WildcardTerm.matchAll();
        term.setStartOffset(0);
        term.setEndOffset(1);
        SubQuery query = new SubQuery(new PhraseQuery(term));
        query.setParameter("query", "*");
        query.setParameter("qlang", "advanced");
        // Compact rendering drops the term offsets, the query and qlang parameters and the PHRASE
        // wrapper, leaving only SUBQUERY(MATCHALL()).
        assertEquals("SUBQUERY(MATCHALL())", query.toString(true));
        // Full rendering keeps every part: the offsets inside MATCHALL, and both parameters after
        // the child, with the query text quoted and qlang left bare.
        assertEquals("SUBQUERY(PHRASE(MATCHALL(startOffset=0, endOffset=1)), query=\"*\", qlang=advanced)", query.toString());
    }
    
    @Test
    public void testParameters() throws Exception {
        // Enumerated values are matched without regard to case and stored in lower case, so
        // "INTERSECT" reads back as "intersect". A name outside the accepted set is rejected.
        assertParameter(new AccessControlQuery(), "method", "INTERSECT", "intersect"); // Test case insensitivity
        assertParameter(new AccessControlQuery(), "method", "SUBSET", "subset");
        assertIllegalParameter(new AccessControlQuery(), "method", "unknown");
        
        
        // Boolean parameters accept a real boolean or the strings true, yes and on for true, and
        // false, off and no for false. Each of these is stored as a Boolean.
        assertParameter(new AccessControlQuery(), "recursive", true, true); // Test different accepted forms of boolean
        assertParameter(new AccessControlQuery(), "recursive", "true", true);
        assertParameter(new AccessControlQuery(), "recursive", "yes", true);
        assertParameter(new AccessControlQuery(), "recursive", "on", true);
        assertParameter(new AccessControlQuery(), "recursive", false, false);
        assertParameter(new AccessControlQuery(), "recursive", "false", false);
        assertParameter(new AccessControlQuery(), "recursive", "off", false);
        assertParameter(new AccessControlQuery(), "recursive", "no", false);
        // Strings outside those six words are rejected, including "fullon" and the numeric "5", so
        // numbers are not read as booleans.
        assertIllegalParameter(new AccessControlQuery(), "recursive", "fullon");
        assertIllegalParameter(new AccessControlQuery(), "recursive", "5");    
                
        // BoostQuery's method parameter follows the same rule as AccessControlQuery's: "SUM" and
        // "PRODUCT" are stored lower-cased and "unknown" is rejected.
        assertParameter(new BoostQuery(new PhraseQuery("")), "method", "SUM", "sum"); // Test case insensitivity
        assertParameter(new BoostQuery(new PhraseQuery("")), "method", "PRODUCT", "product");
        assertIllegalParameter(new BoostQuery(new PhraseQuery("")), "method", "unknown");
        
        // The tokenize flag turns the strings "true" and "false" into Booleans on a phrase query.
        assertParameter(new PhraseQuery(), "tokenize", "true", true);
        assertParameter(new PhraseQuery(), "tokenize", "false", false);
                
        // BooleanOrQuery's score parameter accepts "default" and "max" in any case. It rejects
        // "sum", even though "sum" is a valid method for BoostQuery.
        assertParameter(new BooleanOrQuery(""), "score", "DEFAULT", "default"); // Test case insensitivity
        assertParameter(new BooleanOrQuery(""), "score", "MAX", "max");
        assertIllegalParameter(new BooleanOrQuery(""), "score", "sum");
        // Numeric strings become Integers, so "55" reads back as 55. disableCoord follows the
        // boolean rules shown above.
        assertParameter(new BooleanOrQuery(""), "minimum", "55", 55);
        assertParameter(new BooleanOrQuery(""), "disableCoord", "true", true);
        
        // GraphQuery depth turns "5" into the Integer 5. A negative depth is rejected whether it
        // is given as the string "-5" or the int -5.
        assertParameter(new GraphQuery(new PhraseQuery(""), "", ""), "depth", "5", 5);
        assertIllegalParameter(new GraphQuery(new PhraseQuery(""), "", ""), "depth", "-5");
        assertIllegalParameter(new GraphQuery(new PhraseQuery(""), "", ""), "depth", -5);
        
        // JoinQuery accepts a boolean score.explain and a numeric minimum. The string "-55" is
        // rejected for minimum.
        assertParameter(new JoinQuery(new PhraseQuery("")), "score.explain", "true", true);
        assertParameter(new JoinQuery(new PhraseQuery("")), "minimum", "55", 55);
        assertIllegalParameter(new JoinQuery(new PhraseQuery("")), "minimum", "-55");
        
        // The quoted and wildcard flags on a phrase query accept "true" like the other boolean
        // parameters.
        assertParameter(new PhraseQuery(), "quoted", "true", true);
        assertParameter(new PhraseQuery(), "wildcard", "true", true);

        // Phrase score names are stored lower-cased. Any name other than default, position,
        // constant or tfidf, such as "sorry", is rejected.
        assertParameter(new PhraseQuery(), "score", "DEFAULT", "default"); // Test case insensitivity
        assertParameter(new PhraseQuery(), "score", "POSITION", "position");
        assertParameter(new PhraseQuery(), "score", "CONSTANT", "constant");
        assertIllegalParameter(new PhraseQuery(), "score", "sorry");
        
    }

    @Test
    public void testIsMatchAll() throws Exception {
        // isMatchAll is true for a match-all phrase that has no field or the field "*". A wildcard
        // made only of asterisks ("***") counts as match-all. SubQuery and BoostQuery wrappers
        // pass the check through to the match-all inside them.
        assertTrue(QueryUtils.isMatchAll(new PhraseQuery(WildcardTerm.matchAll())));
        assertTrue(QueryUtils.isMatchAll(new PhraseQuery("*", WildcardTerm.matchAll())));
        assertTrue(QueryUtils.isMatchAll(new PhraseQuery("*", new WildcardTerm("***"))));
        assertTrue(QueryUtils.isMatchAll(new SubQuery(new PhraseQuery(WildcardTerm.matchAll()))));
        assertTrue(QueryUtils.isMatchAll(new SubQuery(new PhraseQuery("*", WildcardTerm.matchAll()))));
        assertTrue(QueryUtils.isMatchAll(new BoostQuery(new PhraseQuery(WildcardTerm.matchAll()))));
        assertTrue(QueryUtils.isMatchAll(new BoostQuery(new PhraseQuery("*", WildcardTerm.matchAll()))));
        
        // isMatchAll is false for plain text, including text under field "*". It is false for a
        // match-all phrase on a named field such as foo, and for Boolean queries even when one of
        // their children is "*". These same results hold through the SubQuery and BoostQuery
        // wrappers.
        assertFalse(QueryUtils.isMatchAll(new PhraseQuery("foo")));
        assertFalse(QueryUtils.isMatchAll(new PhraseQuery("*", "foo")));
        assertFalse(QueryUtils.isMatchAll(new PhraseQuery("foo", WildcardTerm.matchAll())));
        assertFalse(QueryUtils.isMatchAll(new BooleanOrQuery("*", "a")));
        assertFalse(QueryUtils.isMatchAll(new BooleanOrQuery("*", "a")));
        assertFalse(QueryUtils.isMatchAll(new SubQuery(new PhraseQuery("foo"))));
        assertFalse(QueryUtils.isMatchAll(new SubQuery(new PhraseQuery("*", "foo"))));
        assertFalse(QueryUtils.isMatchAll(new SubQuery(new PhraseQuery("foo", WildcardTerm.matchAll()))));
        assertFalse(QueryUtils.isMatchAll(new SubQuery(new BooleanOrQuery("*", "a"))));
        assertFalse(QueryUtils.isMatchAll(new SubQuery(new BooleanOrQuery("*", "a"))));
        assertFalse(QueryUtils.isMatchAll(new BoostQuery(new PhraseQuery("foo"))));
        assertFalse(QueryUtils.isMatchAll(new BoostQuery(new PhraseQuery("*", "foo"))));
        assertFalse(QueryUtils.isMatchAll(new BoostQuery(new PhraseQuery("foo", WildcardTerm.matchAll()))));
        assertFalse(QueryUtils.isMatchAll(new BoostQuery(new BooleanOrQuery("*", "a"))));
        assertFalse(QueryUtils.isMatchAll(new BoostQuery(new BooleanOrQuery("*", "a"))));
    }
    
    @Test
    public void testPhraseNot() throws Exception {
        // A phrase query wrapping a PhraseNot of two terms must survive a serialization round
        // trip.
        AssertUtils.assertSerializable(new PhraseQuery(new PhraseNot(new SearchTerm("a"), new SearchTerm("b"))));
    }
    
    @Test
    public void testPhraseNotIn() throws Exception {
        // The PhraseNotIn form must also survive a serialization round trip.
        AssertUtils.assertSerializable(new PhraseQuery(new PhraseNotIn(new SearchTerm("a"), new SearchTerm("b"))));
    }
    
    @Test
    public void testPhraseNotInClone() throws Exception {
        // Clone tests follow one pattern. Clone the query, then rename the original terms a and b.
        // The original q holds these same SearchTerm instances, so it now equals the a1/b1
        // version. The clone must still equal the a/b version, which shows that clone copies the
        // nested phrases rather than sharing them.
        SearchTerm a = new SearchTerm("a");
        SearchTerm b = new SearchTerm("b");
        PhraseQuery q = new PhraseQuery(new PhraseNotIn(a, b));
        PhraseQuery clone = q.clone();
        a.setText("a1");
        b.setText("b1");
        assertEquals(new PhraseQuery(new PhraseNotIn(new SearchTerm("a1"), new SearchTerm("b1"))), q);
        assertEquals(new PhraseQuery(new PhraseNotIn(new SearchTerm("a"), new SearchTerm("b"))), clone);  // clone should not have changed
    }
    
    @Test
    public void testPhraseNotClone() throws Exception {
        SearchTerm a = new SearchTerm("a");
        SearchTerm b = new SearchTerm("b");
        PhraseQuery q = new PhraseQuery(new PhraseNot(a, b));
        PhraseQuery clone = q.clone();
        a.setText("a1");
        b.setText("b1");
        assertEquals(new PhraseQuery(new PhraseNot(new SearchTerm("a1"), new SearchTerm("b1"))), q);
        assertEquals(new PhraseQuery(new PhraseNot(new SearchTerm("a"), new SearchTerm("b"))), clone);  // clone should not have changed
    }
    
    @Test
    public void testPhraseNearClone() throws Exception {
        SearchTerm a = new SearchTerm("a");
        SearchTerm b = new SearchTerm("b");
        // The same deep-copy check for a phrase built from an array of child phrases.
        PhraseQuery q = new PhraseQuery(PhraseNear.phrase(new Phrase[] {a, b}));
        PhraseQuery clone = q.clone();
        a.setText("a1");
        b.setText("b1");
        assertEquals(new PhraseQuery(PhraseNear.phrase(new Phrase[] {new SearchTerm("a1"), new SearchTerm("b1")})), q);
        assertEquals(new PhraseQuery(PhraseNear.phrase(new Phrase[] {new SearchTerm("a"), new SearchTerm("b")})), clone);  // clone should not have changed
    }
    
    @Test
    public void testPhraseOrClone() throws Exception {
        SearchTerm a = new SearchTerm("a");
        SearchTerm b = new SearchTerm("b");
        // The same deep-copy check for the OR-of-alternatives phrase.
        PhraseQuery q = new PhraseQuery(new PhraseOr(a, b));
        PhraseQuery clone = q.clone();
        a.setText("a1");
        b.setText("b1");
        assertEquals(new PhraseQuery(new PhraseOr(new SearchTerm("a1"), new SearchTerm("b1"))), q);
        assertEquals(new PhraseQuery(new PhraseOr(new SearchTerm("a"), new SearchTerm("b"))), clone);  // clone should not have changed
    }
    
    @Test
    public void testScopeBoostClone() throws Exception {
        SearchTerm a = new SearchTerm("a");
        SearchTerm b = new SearchTerm("b");
        // The same deep-copy check for ScopeBoost, whose two children are both replaced by fresh
        // copies in the clone.
        PhraseQuery q = new PhraseQuery(new ScopeBoost(a, b));
        PhraseQuery clone = q.clone();
        a.setText("a1");
        b.setText("b1");
        assertEquals(new PhraseQuery(new ScopeBoost(new SearchTerm("a1"), new SearchTerm("b1"))), q);
        assertEquals(new PhraseQuery(new ScopeBoost(new SearchTerm("a"), new SearchTerm("b"))), clone);  // clone should not have changed
    }

    @Test
    public void testAnchorFilterClone() throws Exception {
        SearchTerm a = new SearchTerm("a");
        // An AnchorFilter with a single child gets the same deep-copy check, using one term.
        PhraseQuery q = new PhraseQuery(AnchorFilter.equals(a));
        PhraseQuery clone = q.clone();
        a.setText("a1");
        assertEquals(new PhraseQuery(AnchorFilter.equals(new SearchTerm("a1"))), q);
        assertEquals(new PhraseQuery(AnchorFilter.equals(new SearchTerm("a"))), clone);  // clone should not have changed
    }
    
    @Test
    public void testScopeFilterClone() throws Exception {
        SearchTerm a = new SearchTerm("a");
        // ScopeFilter also carries the scope name "test". Equality compares the name together with
        // the child term, so the name must be identical in both expected trees.
        PhraseQuery q = new PhraseQuery(new ScopeFilter("test", a));
        PhraseQuery clone = q.clone();
        a.setText("a1");
        assertEquals(new PhraseQuery(new ScopeFilter("test", new SearchTerm("a1"))), q);
        assertEquals(new PhraseQuery(new ScopeFilter("test", new SearchTerm("a"))), clone);  // clone should not have changed
    }

    @Test
    public void testSavedFilter() throws Exception {
        // SavedFilter must round-trip with an empty string, with a single argument, and with a
        // second argument.
        AssertUtils.assertSerializable(new SavedFilter(""));
        AssertUtils.assertSerializable(new SavedFilter("acs://something"));
        AssertUtils.assertSerializable(new SavedFilter("acs://something", "uuid-2"));
    }
    
    @Test
    public void testScopeBoost() throws Exception {
        // ScopeBoost must round-trip both with its default settings and after a completeness boost
        // of 100 has been set.
        AssertUtils.assertSerializable(new PhraseQuery(new ScopeBoost(new SearchTerm("a"), new SearchTerm("b"))));
        ScopeBoost b = new ScopeBoost(new SearchTerm("a"), new SearchTerm("b"));
        b.setCompletenessBoost(100);
        AssertUtils.assertSerializable(new PhraseQuery(b));
    }

    
    @Test
    public void testNearMinimum() throws Exception {
        PhraseNear near = PhraseNear.near("a", "b");
        // A minimum set on a near phrase must survive serialization.
        near.setMinimum(1);
        AssertUtils.assertSerializable(new PhraseQuery(near));
    }
    
    @Test
    public void testQueryPlugin() throws Exception {
        // QueryPlugin keeps its name and any extra parameters through serialization. A null name
        // is also allowed, and it reads back as null.
        QueryPlugin plugin = new QueryPlugin("foo");
        assertEquals("foo", plugin.getName());
        AssertUtils.assertSerializable(plugin);
        
        plugin = new QueryPlugin("foo");
        plugin.setParameter("hello", "world");
        assertEquals("foo", plugin.getName());
        assertEquals("world", plugin.getParameter("hello"));
        AssertUtils.assertSerializable(plugin);
        
        AssertUtils.assertSerializable(new QueryPlugin(null));
        assertNull(new QueryPlugin(null).getName());
        
        // rewrite passes the plugin to QueryPluginReplacer, which swaps it for a QueryString of
        // the same name. The second assert shows that rewrite also reaches the children of an AND,
        // so both plugins are replaced.
        assertEquals(new QueryString("foo"), new QueryPlugin("foo").rewrite(new QueryPluginReplacer()));
        assertEquals(new BooleanAndQuery(new QueryString("foo"), new QueryString("bar")), 
                new BooleanAndQuery(new QueryPlugin("foo"), new QueryPlugin("bar")).rewrite(new QueryPluginReplacer()));
    }
    
    @Test
    public void testPhrasePlugin() throws Exception {
        // PhrasePlugin follows the same name, parameter, null-name and serialization rules as
        // QueryPlugin, at the phrase level.
        PhrasePlugin plugin = new PhrasePlugin("foo");
        assertEquals("foo", plugin.getName());
        AssertUtils.assertSerializable(plugin);
        
        plugin = new PhrasePlugin("foo");
        plugin.setParameter("hello", "world");
        assertEquals("foo", plugin.getName());
        assertEquals("world", plugin.getParameter("hello"));
        AssertUtils.assertSerializable(plugin);
        
        AssertUtils.assertSerializable(new PhrasePlugin(null));
        assertNull(new PhrasePlugin(null).getName());
    }
    
    /**
     * Rewrite callback: each QueryPlugin node becomes a QueryString holding the plugin's name, and
     * every other node is returned unchanged.
     */
    public static class QueryPluginReplacer implements QueryHandler {
        @Override
        public Query handleQuery(Query query) {
            if (query instanceof QueryPlugin) {
                return new QueryString(((QueryPlugin)query).getName());
            }
            return query;
        }
    }

    
    /**
     * setBoost(50) writes the parameter "boost" as the Integer 50, and getBoost reports it as the
     * long 50. Both values must be present again in the read-back query, and that query must equal
     * the original.
     */
    public void assertBoostSerializable(Query query) throws Exception {
        query.setBoost(50);
        assertEquals(50L, query.getBoost());
        assertEquals(Integer.valueOf(50), query.getParameter("boost"));
        Query result = AssertUtils.assertSerializable(query);
        assertEquals(query, result);
        assertEquals(50L, result.getBoost());
        assertEquals(Integer.valueOf(50), result.getParameter("boost"));
        // Changing the boost on the read-back query to 75 updates both views of the boost there.
        // The final assert shows that boost takes part in equals and that the read-back query does
        // not share its parameters with the original.
        result.setParameter("boost", 75);
        assertEquals(75L, result.getBoost());
        assertEquals(Integer.valueOf(75), result.getParameter("boost"));
        assertFalse(result.equals(query));
    }

    @Test
    public void testBoost() throws Exception {
        // Runs the boost round trip on each query type, including default-constructed ones with no
        // children, and on a range phrase.
        assertBoostSerializable(new BooleanAndQuery());
        assertBoostSerializable(new BooleanOrQuery());
        assertBoostSerializable(new PhraseQuery());
        assertBoostSerializable(new JoinQuery());
        assertBoostSerializable(new SubQuery());
        assertBoostSerializable(new FilterQuery());
        assertBoostSerializable(new GraphQuery());
        assertBoostSerializable(new BoostQuery());
        assertBoostSerializable(new AccessControlQuery());
        assertBoostSerializable(new QueryString("*:*"));
        assertBoostSerializable(new PhraseQuery(new TermRange("a", "b")));
    }
    
    @Test
    public void testSerialization() throws Exception {
        // Match-all phrases must round-trip both on their own and inside a SubQuery.
        AssertUtils.assertSerializable(new PhraseQuery(WildcardTerm.matchAll()));
        AssertUtils.assertSerializable(new SubQuery(new PhraseQuery(WildcardTerm.matchAll())));
        // Markup-like query text comes back unchanged, and a null query string comes back as null.
        assertEquals("<xml/>", AssertUtils.assertSerializable(new QueryString("<xml/>")).getQueryString());
        assertNull(AssertUtils.assertSerializable(new QueryString(null)).getQueryString());
        Query q = new PhraseQuery("blah");
        // A null parameter value is accepted and survives serialization. The read-back parameters
        // are printed rather than asserted.
        q.setParameter("test", null);
        System.err.println(AssertUtils.assertSerializable(q).getParameters());
        
        // Each block below sets one parameter "test" on a different query type and checks that it
        // survives the round trip.
        PhraseQuery c = new PhraseQuery("foo", "footerm");
        c.setParameter("test", "value");
        assertEquals("value", AssertUtils.assertSerializable(c).getParameter("test")); 
        
        // In this BoostQuery both the base query and the boost are match-all phrases. prettyPrint
        // writes the tree to standard error.
        BoostQuery bq = new BoostQuery(PhraseQuery.matchAll(), PhraseQuery.matchAll());
        bq.setParameter("test", "value");
        assertEquals("value", AssertUtils.assertSerializable(bq).getParameter("test"));
        bq.prettyPrint(System.err);
        
        SubQuery sq = new SubQuery(PhraseQuery.matchAll());
        sq.setParameter("test", "value");
        assertEquals("value", AssertUtils.assertSerializable(sq).getParameter("test"));
        
        PhraseQuery ma = PhraseQuery.matchAll();
        ma.setParameter("test", "value");
        assertEquals("value", AssertUtils.assertSerializable(ma).getParameter("test"));
        
        BooleanNotQuery ue = new BooleanNotQuery("foo");
        ue.setParameter("test", "value");
        assertEquals("value", AssertUtils.assertSerializable(ue).getParameter("test"));
        
        BooleanAndQuery e = new BooleanAndQuery("foo");
        e.setParameter("test", "value");
        assertEquals("value", AssertUtils.assertSerializable(e).getParameter("test"));
        
        QueryString qs = new QueryString("blah");
        qs.setParameter("test", "value");
        assertEquals("value", AssertUtils.assertSerializable(qs).getParameter("test"));
        
        // A FilterQuery whose filter is a stored-field expression must round-trip and pass the
        // bean check. The read-back instance replaces fq.
        FilterQuery fq = new FilterQuery(PhraseQuery.matchAll(), new FieldExpressionQuery(new StoredField("foo")));
        fq = AssertUtils.assertSerializable(fq);
        assertBean(fq);
        fq.prettyPrint();
        // A null filter is allowed. For that query, optimize returns the wrapped query instance
        // itself, checked by identity with ==.
        fq = new FilterQuery(PhraseQuery.matchAll(), null);
        AssertUtils.assertSerializable(fq);
        assertBean(fq);
        fq.prettyPrint();
        assertTrue(fq.getQuery() == fq.optimize());
        
        // A JoinQuery with one inner and one outer join clause must keep its own parameter through
        // serialization.
        JoinQuery jq = new JoinQuery(new QueryString("*:*"));
        jq.setParameter("test", "value");
        jq.addInnerJoin(new QueryString("*:*"));
        jq.addOuterJoin(new QueryString("*:*"));
        assertEquals("value", AssertUtils.assertSerializable(jq).getParameter("test"));
        jq = new JoinQuery(new QueryString("*:*"));
        jq.setParameter("test", "value");
        // A clause built directly, with its own relevancyModel parameter, is added through add
        // instead of addInnerJoin.
        JoinClause jc = new JoinClause(new QueryString("*:*"), JoinMode.INNER);
        jc.setParameter("relevancyModel", "noOp");
        jq.add(jc);
        jq.prettyPrint(System.err);
        assertEquals("value", AssertUtils.assertSerializable(jq).getParameter("test"));

        jq = new JoinQuery(new QueryString("*:*"));
        jc = new JoinClause(new QueryString("*:*"), JoinMode.INNER);
        // A join clause with a stored-field join constraint must also round-trip.
        jc.setJoinConstraint(new StoredField("foo"));
        jq.add(jc);
        jq.prettyPrint(System.err);
        AssertUtils.assertSerializable(jq);
        
        PhraseQuery t = new PhraseQuery("blah");
        t.setParameter("test", "value");
        // Wraps the existing phrase of t in a STARTSWITH anchor. The last assert checks that the
        // anchor mode is still STARTSWITH after the round trip.
        t.setPhrase(AnchorFilter.startswith(t.getPhrase()));
        assertEquals("value", AssertUtils.assertSerializable(t).getParameter("test"));
        assertEquals(AnchorFilter.AnchorMode.STARTSWITH, ((AnchorFilter)AssertUtils.assertSerializable(t).getPhrase()).getMode());
    }

    @Test
    public void testQuery() throws Exception {
        Query q1 = new PhraseQuery("blah");
        Query q2 = new PhraseQuery("cat");
        // Every value is stored as a string. The typed getters below must convert it to the type
        // of the default they are given.
        q1.setParameter("hello", "there");
        q1.setParameter("int", "5");
        q1.setParameter("long", "5");
        q1.setParameter("double", "5.5");
        q1.setParameter("float", "5.5");
        q1 = AssertUtils.assertSerializable(q1);
        
        assertTrue(q1.containsParameter("hello"));
        assertTrue(q1.containsParameter("int"));
        assertTrue(q1.containsParameter("long"));
        assertTrue(q1.containsParameter("double"));
        assertTrue(q1.containsParameter("float"));
        
        // When the name is absent the default is returned, so "hello2" gives "". When the name is
        // present the stored value is converted to the default's type: "5" with the default 0
        // yields 5, and "5.5" with a float default yields 5.5 within the tolerance.
        assertEquals("there", q1.getParameter("hello", (Object) ""));
        assertEquals("", q1.getParameter("hello2", (Object) ""));
        assertEquals("", q1.getParameter("hello1", ""));
        assertEquals("there", q1.getParameter("hello", ""));
        assertEquals(5L, q1.getParameter("int", 0));
        assertEquals(5L, q1.getParameter("long", 0L));
        assertEquals(5.5D, q1.getParameter("double", 0D), 0.0001);
        assertEquals(5.5D, q1.getParameter("float", 0F), 0.0001F);
        
        
        // setParameters copies every parameter of q1 into q2, and the copies must survive q2's own
        // round trip.
        q2.setParameters(q1);
        q2 = AssertUtils.assertSerializable(q2);
        assertTrue(q2.containsParameter("hello"));
        assertTrue(q2.containsParameter("int"));
        assertTrue(q2.containsParameter("long"));
        assertTrue(q2.containsParameter("double"));
        assertTrue(q2.containsParameter("float"));
    }
    
    @Test
    public void queryToString() throws Exception {
        // The expected string below shows the rendering rules. Multi-word text is quoted and
        // single words are bare. Fielded phrases render as field:value. An open range end prints
        // as *, and a Constant boost prints as FUNCTION("5").
        BooleanAndQuery query = new BooleanAndQuery();
        query.append("hello world").append("world");
        query.append(new BooleanNotQuery(new PhraseQuery("field", "value")));
        query.append(new BooleanNotQuery("disclude"));
        query.append(new PhraseQuery(new TermRange(null, "end")));
        query.append(new PhraseQuery(new TermRange("begin", null)));
        query.append(new PhraseQuery(new TermRange("begin", "end")));
        query.append(new BoostQuery(PhraseQuery.matchAll(), new Constant(5)));
        String expected = "AND(\"hello world\", world, NOT(field:value), NOT(disclude), RANGE(*, end), RANGE(begin, *)," +
                " RANGE(begin, end), BOOST(MATCHALL(),FUNCTION(\"5\")))";
        query = AssertUtils.assertSerializable(query);
        System.err.println(query.toString());
        assertEquals(expected, query.toString());
    }
    
    @Test
    public void compactQueryToString() throws Exception {
        // Compact rendering drops the "query" parameter but keeps "real". It also hides the
        // offsets 0 and 5, so the negated term prints as field:value. Full rendering shows
        // PHRASE(TERM(value, startOffset=0, endOffset=5)) and quotes the query text.
        BooleanAndQuery query = new BooleanAndQuery();
        query.append("hello world").append("world");
        query.append(new BooleanNotQuery(new PhraseQuery("field", new SearchTerm("value", 0, 5))));
        query.append(new BooleanNotQuery("disclude"));
        query.append(new PhraseQuery(new TermRange(null, "end")));
        query.append(new PhraseQuery(new TermRange("begin", null)));
        query.append(new PhraseQuery(new TermRange("begin", "end")));
        query.append(new BoostQuery(PhraseQuery.matchAll(), new Constant(5)));
        query.setParameter("query", "a big whole lotta query");
        query.setParameter("real", "parameter");
        String compact = "AND(\"hello world\", world, NOT(field:value), NOT(disclude), RANGE(*, end), RANGE(begin, *)," +
                " RANGE(begin, end), BOOST(MATCHALL(),FUNCTION(\"5\")), real=parameter)";
        String full = "AND(\"hello world\", world, NOT(field:PHRASE(TERM(value, startOffset=0, endOffset=5)))," +
                " NOT(disclude), RANGE(*, end), RANGE(begin, *), RANGE(begin, end), BOOST(MATCHALL(),FUNCTION(\"5\"))," +
                " query=\"a big whole lotta query\", real=parameter)";
        query = AssertUtils.assertSerializable(query);
        System.err.println(query.toString(true));
        assertEquals(compact, query.toString(true));
        assertEquals(full, query.toString());
    }

    /**
     * Returns every query it is given unchanged.
     */
    private static final class NQT implements QueryHandler {
        @Override
        public Query handleQuery(Query query) {
            return query;
        }
    }

    /**
     * Counts how many FilterQuery nodes are passed to handleQuery, and returns every query
     * unchanged.
     */
    private static final class FQT implements QueryHandler {
        /**
         * Starts at zero and only increases, once per FilterQuery seen.
         */
        int counter = 0;

        @Override
        public Query handleQuery(Query query) {
            if (query instanceof FilterQuery) {
                ++counter;
            }
            return query;
        }
    }

    @Test
    public void rangeTest() throws Exception {
        TermRange r1 = new TermRange("hello", "world");
        // clone returns Object here, so the cast is needed. The asserts below require the clone to
        // be a distinct instance that still equals r1.
        TermRange r2 = (TermRange) r1.clone();
        TermRange r3 = new TermRange("hello", "world");
        TermRange r4 = new TermRange("hello", "there");
        // Ranges with a null lower or null upper bound must serialize and pass the bean check like
        // closed ranges.
        TermRange r5 = new TermRange("hello", null);
        TermRange r6 = new TermRange(null, "there");
        AssertUtils.assertSerializable(r1);
        AssertUtils.assertSerializable(r2);
        AssertUtils.assertSerializable(r3);
        AssertUtils.assertSerializable(r4);
        AssertUtils.assertSerializable(r5);
        AssertUtils.assertSerializable(r6);
        assertBean(r1);
        assertBean(r2);
        assertBean(r3);
        assertBean(r4);
        assertBean(r5);
        assertBean(r6);
        assertTrue("Range.clone identity 1", r1 != r2);
        assertTrue("Range.clone equality", r1.equals(r2));
        assertTrue("Range.equals", r1.equals(r3));
        assertFalse("!Range.equals", r1.equals(r4));
        TermRange r7 = new TermRange("hello", "world");
        // Setters overwrite the bounds and include flags given to the constructor.
        r7.setLowerTerm("lower");
        r7.setUpperTerm("upper");
        r7.setIncludeLower(true);
        r7.setIncludeUpper(false);
        assertEquals("lower", r7.getLowerTerm());
        assertEquals("upper", r7.getUpperTerm());
        assertEquals(Boolean.valueOf(true), Boolean.valueOf(r7.isIncludeLower()));
        assertEquals(Boolean.valueOf(false), Boolean.valueOf(r7.isIncludeUpper()));

        // These ranges differ from a in exactly one respect: the include flags (b, c), the upper
        // bound (d) or the lower bound (e). Every pair is unequal, so equals compares both bounds
        // and both flags.
        TermRange a = new TermRange("hello", "there", true, false);
        TermRange b = new TermRange("hello", "there", false, true);
        TermRange c = new TermRange("hello", "there", true, true);
        TermRange d = new TermRange("hello", "blah", true, false);
        TermRange e = new TermRange("blah", "there", true, false);
        AssertUtils.assertSerializable(a);
        AssertUtils.assertSerializable(b);
        AssertUtils.assertSerializable(c);
        AssertUtils.assertSerializable(d);
        AssertUtils.assertSerializable(e);
        assertFalse(a.equals(b));
        assertFalse(a.equals(c));
        assertFalse(a.equals(d));
        assertFalse(a.equals(e));
        assertFalse(b.equals(a));
        assertFalse(b.equals(c));
        assertFalse(b.equals(d));
        assertFalse(b.equals(e));
        assertFalse(c.equals(a));
        assertFalse(c.equals(b));
        assertFalse(c.equals(d));
        assertFalse(c.equals(e));
        
        try {
            // Bounds of different types, here an Integer and a Date, are rejected with
            // IllegalArgumentException.
            new TermRange(0, new Date());
            fail("Expected exception");
        } catch (IllegalArgumentException ex) {
            // pass
        }
    }

    @Test
    public void graphQueryTest() throws Exception {
        // A graph query with a phrase seed and two endpoint names must round-trip.
        AssertUtils.assertSerializable(new GraphQuery(new PhraseQuery("foo"), "a", "b"));
    }

    @Test
    public void testGetNodes() {
        Query[] terms = new Query[] {
            new PhraseQuery("a"), new PhraseQuery("b"), new PhraseQuery("c"), new PhraseQuery("d"), new PhraseQuery("e")
        };
        // The parameters are set after the terms are placed in q. The later identity checks pass,
        // so q holds these same instances. i % 2 gives 0, 1, 0, 1, 0, so imod2=1 selects terms 1
        // and 3, and imod2=0 selects terms 0, 2 and 4.
        BooleanAndQuery q = new BooleanAndQuery(terms);
        for (int i = 0; i < terms.length; i++) {
            terms[i].setParameter("i", i);
            terms[i].setParameter("imod2", i % 2);
        }

        // The selector value is the string "2" while the parameter holds the int 2, and the
        // expected match shows the two still compare equal.
        assertGetNodes(q, new QueryParameterSelector("i", "2"), terms[2]);
        assertGetNodes(q, new QueryParameterSelector("i", "4"), terms[4]);
        assertGetNodes(q, new QueryParameterSelector("imod2", "1"), terms[1], terms[3]);
        assertGetNodes(q, new QueryParameterSelector("imod2", "0"), terms[0], terms[2], terms[4]);
        assertGetNodes(q, new QueryParameterSelector("imod2", "1"), terms[1], terms[3]);
        assertGetNodes(q, new QueryParameterSelector("imod2", "0"), terms[0], terms[2], terms[4]);
    }

    /**
     * Repeats the node search on the plain query and inside each wrapper type, with the query in
     * either slot where there are two. The match-all siblings carry no i or imod2 parameter, so
     * the expected nodes and their order stay the same.
     */
    public void assertGetNodes(Query query, QueryHandler selector, Query... queries) {
        assertGetNodesInternal(query, selector, queries);
        assertGetNodesInternal(new AccessControlQuery(query, PhraseQuery.matchAll()), selector, queries);
        assertGetNodesInternal(new AccessControlQuery(PhraseQuery.matchAll(), query), selector, queries);
        assertGetNodesInternal(new BoostQuery(query, PhraseQuery.matchAll()), selector, queries);
        assertGetNodesInternal(new BoostQuery(PhraseQuery.matchAll(), query), selector, queries);
        assertGetNodesInternal(new FilterQuery(query, PhraseQuery.matchAll()), selector, queries);
        assertGetNodesInternal(new GraphQuery(query, "a", "b"), selector, queries);
        assertGetNodesInternal(new SubQuery(query), selector, queries);
        assertGetNodesInternal(new JoinQuery(query), selector, queries);
        assertGetNodesInternal(new BooleanNotQuery(query), selector, queries);
        JoinQuery jq = new JoinQuery(PhraseQuery.matchAll());
        jq.addInnerJoin(query);
        assertGetNodesInternal(jq, selector, queries);
    }

    /**
     * getFirstNode must return the very instance of the first expected node, checked with ==, or
     * null when none is expected. getNodes must list every match in tree order.
     */
    public void assertGetNodesInternal(Query query, QueryHandler selector, Query... queries) {
        Query first = query.getFirstNode(selector);
        if (queries.length > 0) {
            assertTrue(first == queries[0]);
        } else {
            assertNull(first);
        }
        assertEquals(Arrays.asList(queries), query.getNodes(selector));
    }

    @Test
    public void joinQueryTest() {
        // A null base query and a null clause are both rejected with IllegalArgumentException.
        try {
            new JoinQuery(null);
            Assert.fail("Expected Exception");
        } catch (IllegalArgumentException e) {}
        try {
            new JoinQuery(new PhraseQuery("foo")).add(null);
            Assert.fail("Expected Exception");
        } catch (IllegalArgumentException e) {}

        JoinQuery jq = new JoinQuery(new QueryString("*:*"));
        jq.setParameter("test", "value");
        jq.addInnerJoin(new QueryString("*:*"));
        jq.addOuterJoin(new QueryString("*:*"));

        // The clone must be a new instance that equals the original and keeps both clauses, one
        // inner and one outer.
        JoinQuery clonedJq = jq.clone();
        assertTrue("JoinQuery.clone identity", clonedJq != jq);
        assertTrue("JoinQuery.clone equality", clonedJq.equals(jq));
        assertEquals(clonedJq.getClauses().size(), 2);
    }
    
    @Test
    public void termTest() {
        PhraseQuery t1 = new PhraseQuery("hello");
        PhraseQuery t2 = t1.clone();
        PhraseQuery t3 = new PhraseQuery("hello");
        PhraseQuery t4 = new PhraseQuery("world");
        assertBean(t1);
        assertBean(t2);
        assertBean(t3);
        assertBean(t4);
        assertTrue("Term.clone identity 1", t1 != t2);
        // Cloning a phrase query also copies its phrase, so the two queries hold different phrase
        // objects.
        assertTrue("Term.clone identity 2", t1.getPhrase() != t2.getPhrase());
        assertTrue("Term.clone equality", t1.equals(t2));
        assertTrue("Term.equals", t1.equals(t3));
        assertFalse("!Term.equals", t1.equals(t4));
        new PhraseQuery("*");
        PhraseQuery an = new PhraseQuery(AnchorFilter.startswith(new SearchTerm("blah")));
        assertBean(an);
        assertFalse(an.equals(new PhraseQuery("blah")));
        
        SearchTerm term = new SearchTerm("hello");
        // 0x2020 is 8192 + 32 = 8224, and the flags print in decimal. Any extra setting forces the
        // PHRASE(TERM(...)) form instead of the bare word.
        term.setParameter("flags", 0x2020);
        assertTermEquals("PHRASE(TERM(hello, flags=8224))", term);
        
        term = new SearchTerm("hello");
        term.setParameter("boost", 50);
        assertTermEquals("PHRASE(TERM(hello, boost=50))", term);

        // A boost of 100 is left out of the rendering and prints as plain "hello", while the boost
        // of 50 above was shown.
        term = new SearchTerm("hello");
        term.setParameter("boost", 100);
        assertTermEquals("hello", term);
        
        term = new SearchTerm("hello");
        term.setStartOffset(5);
        term.setEndOffset(25);
        assertTermEquals("PHRASE(TERM(hello, startOffset=5, endOffset=25))", term);
        
        // Ordered and unordered proximity print as ONEAR and NEAR. The distance parameter follows
        // the child phrases.
        PhraseNear near = PhraseNear.onear("dog", "went", "running");
        near.setDistance(1);
        assertTermEquals("ONEAR(dog, went, running, distance=1)", near);
        near = PhraseNear.near("dog", "went", "running");
        near.setDistance(1);
        assertTermEquals("NEAR(dog, went, running, distance=1)", near);
        near = PhraseNear.near("dog", "went");
        near.setDistance(1);
        // A near phrase nested inside a plain phrase keeps its own distance, and the sibling term
        // prints bare after it.
        assertTermEquals("PHRASE(NEAR(dog, went, distance=1), running)", PhraseNear.phrase(new Phrase[] {near, new SearchTerm("running")}));
        near = PhraseNear.onear("dog", "went");
        near.setDistance(1);
        assertTermEquals("PHRASE(ONEAR(dog, went, distance=1), running)", PhraseNear.phrase(new Phrase[] {near, new SearchTerm("running")}));
        near = PhraseNear.onear(new Phrase[] {PhraseNear.phrase("dog", "went"), new SearchTerm("running")});
        near.setDistance(1);
        assertTermEquals("ONEAR(PHRASE(dog, went), running, distance=1)", near);
        near = PhraseNear.onear("dog", "went", "running");
        near.setDistance(1);
        // The anchor wrappers below put STARTSWITH(...) around the same shapes without changing
        // their inner rendering.
        assertTermEquals("STARTSWITH(ONEAR(dog, went, running, distance=1))", AnchorFilter.startswith(near));
        near = PhraseNear.near("dog", "went", "running");
        near.setDistance(1);
        assertTermEquals("STARTSWITH(NEAR(dog, went, running, distance=1))", AnchorFilter.startswith(near));
        near = PhraseNear.near("dog", "went");
        near.setDistance(1);
        assertTermEquals("STARTSWITH(PHRASE(NEAR(dog, went, distance=1), running))", AnchorFilter.startswith(PhraseNear.phrase(new Phrase[] {near, new SearchTerm("running")})));
        near = PhraseNear.onear("dog", "went");
        near.setDistance(1);
        assertTermEquals("STARTSWITH(PHRASE(ONEAR(dog, went, distance=1), running))", AnchorFilter.startswith(PhraseNear.phrase(new Phrase[] {near, new SearchTerm("running")})));
        near = PhraseNear.onear(new Phrase[] {PhraseNear.phrase("dog", "went"), new SearchTerm("running")});
        near.setDistance(1);
        assertTermEquals("STARTSWITH(ONEAR(PHRASE(dog, went), running, distance=1))", AnchorFilter.startswith(near));
        
        // Regex and fuzzy terms print as REGEX(text) and FUZZY(text), and keep that form when
        // nested in NEAR, ONEAR and PHRASE below.
        assertTermEquals("REGEX(dog)", new RegexTerm("dog"));
        assertTermEquals("FUZZY(dog)", new FuzzyTerm("dog"));
        
        near = PhraseNear.onear(new Phrase[] {new RegexTerm("dog"), new RegexTerm("went"), new RegexTerm("running")});
        near.setDistance(1);
        assertTermEquals("ONEAR(REGEX(dog), REGEX(went), REGEX(running), distance=1)", near);
        near = PhraseNear.near(new Phrase[] {new RegexTerm("dog"), new RegexTerm("went"), new RegexTerm("running")});
        near.setDistance(1);
        assertTermEquals("NEAR(REGEX(dog), REGEX(went), REGEX(running), distance=1)", near);
        near = PhraseNear.near(new Phrase[] {new RegexTerm("dog"), new RegexTerm("went")});
        near.setDistance(1);
        assertTermEquals("PHRASE(NEAR(REGEX(dog), REGEX(went), distance=1), REGEX(running))", PhraseNear.phrase(new Phrase[] {near, new RegexTerm("running")}));
        near = PhraseNear.onear(new Phrase[] {new RegexTerm("dog"), new RegexTerm("went")});
        near.setDistance(1);
        assertTermEquals("PHRASE(ONEAR(REGEX(dog), REGEX(went), distance=1), REGEX(running))", PhraseNear.phrase(new Phrase[] {near, new RegexTerm("running")}));
        near = PhraseNear.onear(new Phrase[] {PhraseNear.phrase(new Phrase[] {new RegexTerm("dog"), new RegexTerm("went")}), new RegexTerm("running")});
        near.setDistance(1);
        assertTermEquals("ONEAR(PHRASE(REGEX(dog), REGEX(went)), REGEX(running), distance=1)", near);
        
        assertTermEquals("STARTSWITH(PHRASE(dog, went, running))", AnchorFilter.startswith(PhraseNear.phrase(new String[] {"dog", "went", "running"})));
        // The COMPLETENESS anchor is built through the constructor with an explicit mode, and it
        // prints with the mode name in the same way as STARTSWITH and EQUALS.
        assertTermEquals("COMPLETENESS(PHRASE(dog, went, running))", new AnchorFilter(AnchorFilter.AnchorMode.COMPLETENESS, PhraseNear.phrase(new String[] {"dog", "went", "running"})));
        assertTermEquals("PHRASE(REGEX(dog), REGEX(went), REGEX(running))", PhraseNear.phrase(new Phrase[] {new RegexTerm("dog"), new RegexTerm("went"), new RegexTerm("running")}));
        assertTermEquals("PHRASE(FUZZY(dog), FUZZY(went), FUZZY(running))", PhraseNear.phrase(new Phrase[] {new FuzzyTerm("dog"), new FuzzyTerm("went"), new FuzzyTerm("running")}));
        assertTermEquals("EQUALS(PHRASE(REGEX(dog), REGEX(went), REGEX(running)))", AnchorFilter.equals(PhraseNear.phrase(new Phrase[] {new RegexTerm("dog"), new RegexTerm("went"), new RegexTerm("running")})));
        // OR alternatives at one phrase position print as OR(...). A ScopeTerm prints as
        // SCOPE(name), and a term with annotations prints as TERM(text, ANNOTATION...).
        assertTermEquals("PHRASE(OR(dog, SCOPE(animal)), went, OR(running, TERM(run, LEMMA), TERM(ran, LEMMA)))", PhraseNear.phrase(new Phrase[] {new PhraseOr(new SearchTerm("dog"), new ScopeTerm("animal")), new SearchTerm("went"), new PhraseOr(new SearchTerm("running"), new SearchTerm("run", TokenAnnotation.LEMMA), new SearchTerm("ran", TokenAnnotation.LEMMA))}));
        // typeTerm adds type=index, which prints after the annotations. Terms marked NOT_INDEXED
        // still print inside their OR groups.
        assertTermEquals("PHRASE(OR(TERM(a, NOT_INDEXED), TERM(0, NOT_INDEXED, type=index)), OR(dog, TERM(1, NOT_INDEXED, type=index), TERM(dogs, NOT_INDEXED, LEMMA), SCOPE(animal)), OR(went, TERM(2, NOT_INDEXED, type=index), TERM(the, NOT_INDEXED)), OR(running, TERM(3, NOT_INDEXED, type=index), TERM(run, LEMMA), TERM(ran, LEMMA)))", 
                PhraseNear.phrase(new Phrase[] {new PhraseOr(new SearchTerm("a", TokenAnnotation.NOT_INDEXED), typeTerm("0", "index", TokenAnnotation.NOT_INDEXED)), 
                                                new PhraseOr(new SearchTerm("dog"), typeTerm("1", "index", TokenAnnotation.NOT_INDEXED), new SearchTerm("dogs", TokenAnnotation.NOT_INDEXED, TokenAnnotation.LEMMA), new ScopeTerm("animal")), 
                                                new PhraseOr(new SearchTerm("went"), typeTerm("2", "index", TokenAnnotation.NOT_INDEXED), new SearchTerm("the", TokenAnnotation.NOT_INDEXED)), 
                                                new PhraseOr(new SearchTerm("running"), typeTerm("3", "index", TokenAnnotation.NOT_INDEXED), new SearchTerm("run", TokenAnnotation.LEMMA), new SearchTerm("ran", TokenAnnotation.LEMMA))}));
        
        assertEquals(new PhraseQuery("foo"), new PhraseQuery("foo"));
    }
    
    /**
     * Builds a SearchTerm with the given annotations and sets its "type" parameter, so tests can
     * render typed terms.
     */
    public SearchTerm typeTerm(String text, String type, TokenAnnotation... annotations) {
        SearchTerm term = new SearchTerm(text, annotations);
        term.setParameter("type", type);
        return term;
    }

    /**
     * Wraps the phrase in a PhraseQuery and compares its full toString with the expected text. The
     * output also goes to standard error so a mismatch can be inspected.
     */
    @SuppressWarnings("deprecation")
    public void assertTermEquals(String expected, Phrase phrase) {
        PhraseQuery query = new PhraseQuery(phrase);
        System.err.println(query.toString());
        assertEquals(expected, query.toString());

    }

    @Test
    public void expressionTest() throws Exception {
        BooleanAndQuery e1 = new BooleanAndQuery().append("hello", "world");
        BooleanAndQuery e2 = e1.clone();
        BooleanAndQuery e3 = new BooleanAndQuery().append("hello", "world");
        BooleanOrQuery e4 = new BooleanOrQuery().append("hello", "world");
        BooleanAndQuery e5 = new BooleanAndQuery().append("hello");
        BooleanAndQuery e6 = new BooleanAndQuery().append("hello", "there");
        // A clone of a Boolean query also copies each child, so the loop checks that no child
        // instance is shared.
        assertTrue("Expression.clone identity 1", e1 != e2);
        Iterator<Query> i1 = e1.iterator();
        Iterator<Query> i2 = e2.iterator();
        while (i1.hasNext()) {
            Query q1 = i1.next();
            Query q2 = i2.next();
            assertTrue("Expression.clone subidentity", q1 != q2);
        }
        assertBean(new BooleanAndQuery());
        AssertUtils.assertSerializable(new BooleanAndQuery());
        AssertUtils.assertSerializable(e1);
        AssertUtils.assertSerializable(e2);
        AssertUtils.assertSerializable(e3);
        AssertUtils.assertSerializable(e4);
        AssertUtils.assertSerializable(e5);
        AssertUtils.assertSerializable(e6);
        assertBean(e1);
        assertBean(e2);
        assertBean(e3);
        assertBean(e4);
        assertBean(e5);
        assertBean(e6);
        assertTrue("Expression.clone equality", e1.equals(e2));
        assertTrue("Expression.equals", e1.equals(e3));
        // Equality takes the Boolean operator, the child count and the child text into account,
        // and a Boolean query never equals a phrase query with the same text.
        assertFalse("!Expression.equals 1", e1.equals(e4));
        assertFalse("!Expression.equals 2", e1.equals(e5));
        assertFalse("!Expression.equals 3", e1.equals(e6));
        assertFalse(new BooleanAndQuery("blah").equals(new PhraseQuery("blah")));

        // An AND with no children optimizes to null.
        assertNull(new BooleanAndQuery().optimize());
        // StartExpressionHandler removes the AND itself, so rewrite returns null.
        // StartUnaryExpressionHandler removes only NOT nodes, so an AND without one comes back
        // unchanged.
        assertNull(new BooleanAndQuery("hello").rewrite(new StartExpressionHandler()));
        assertEquals(new BooleanAndQuery("hello", "there"), new BooleanAndQuery("hello", "there").rewrite(new StartUnaryExpressionHandler()));
        BooleanAndQuery expr = new BooleanAndQuery("bar");
        // addFirst puts foo before bar, giving [foo, bar]. Null children are then rejected by
        // addFirst, by add(Query) and by add(String).
        expr.addFirst(new PhraseQuery("foo"));
        try {
            expr.addFirst((Query)null);
            fail("Expected IllegalArgumentException");
        } catch (IllegalArgumentException ex) {
            // pass
        }

        try {
            expr.add((Query)null);
            fail("Expected IllegalArgumentException");
        } catch (IllegalArgumentException ex) {
            // pass
        }

        try {
            expr.add((String)null);
            fail("Expected IllegalArgumentException");
        } catch (IllegalArgumentException ex) {
            // pass
        }

        // Trace: next returns foo, previous steps back, and next returns foo again, so nextIndex
        // is 1 and previousIndex is 0. Adding null through the iterator throws and leaves the list
        // as it was.
        ListIterator<Query> iter = expr.listIterator();
        assertTrue(iter.hasNext());
        assertEquals(0L, iter.nextIndex());
        iter.next();
        assertTrue(iter.hasPrevious());
        iter.previous();
        iter.next();
        assertEquals(1L, iter.nextIndex());
        assertEquals(0L, iter.previousIndex());
        try {
            iter.add(null);
            fail("Expected IllegalArgumentException");
        } catch (IllegalArgumentException ex) {
            // pass
        }

        // remove deletes foo, the element last returned, giving [bar]. add inserts new before the
        // cursor, giving [new, bar]. next returns bar, and set replaces it, giving [new, bit].
        iter.remove();
        iter.add(new PhraseQuery("new"));
        iter.next();
        iter.set(new PhraseQuery("bit"));
        assertEquals(new BooleanAndQuery("new", "bit"), expr);
        assertEquals(2L, expr.size());

        iter = expr.listIterator();
        iter.next();
        // Setting null through the iterator removes the element instead of storing null, so the
        // size drops from 2 to 1.
        iter.set(null);
        assertEquals(1L, expr.size());
    }

    /**
     * Drops any AbstractBooleanQuery by returning null, and keeps every other node.
     */
    public static class StartExpressionHandler implements QueryHandler {
        @Override
        public Query handleQuery(Query query) {
            if (query instanceof AbstractBooleanQuery) {
                return null;
            }
            return query;
        }
    }

    @Test
    public void unaryExpressiontTest() throws Exception {
        BooleanNotQuery e1 = new BooleanNotQuery("blah");
        // A NOT query must serialize, pass the bean check, and optimize to a non-null result.
        AssertUtils.assertSerializable(e1);

        assertBean(e1);
        assertNotNull(e1.optimize());
        // StartExpressionHandler keeps a NOT query, since the result is non-null, while
        // StartUnaryExpressionHandler drops it and rewrite returns null.
        assertNotNull(new BooleanNotQuery("hello").rewrite(new StartExpressionHandler()));
        assertNull(new BooleanNotQuery("hello").rewrite(new StartUnaryExpressionHandler()));

        try {
            // A null text and a null query are both rejected when building a NOT query.
            BooleanNotQuery e2 = new BooleanNotQuery((String)null);
            fail("Expected IllegalArgumentException but got expression " + e2.toString());
        } catch (IllegalArgumentException ex) {
            // pass
        }

        try {
            BooleanNotQuery e2 = new BooleanNotQuery((Query)null);
            fail("Expected IllegalArgumentException but got expression " + e2.toString());
        } catch (IllegalArgumentException ex) {
            // pass
        }

        BooleanNotQuery e3 = new BooleanNotQuery("blah");
        // setQuery with plain text wraps the text in a PhraseQuery, which replaces the earlier
        // child.
        e3.setQuery("hello");
        assertEquals(new PhraseQuery("hello"), e3.getQuery());
    }

    /**
     * Drops any BooleanNotQuery by returning null, and keeps every other node.
     */
    public static class StartUnaryExpressionHandler implements QueryHandler {
        @Override
        public Query handleQuery(Query query) {
            if (query instanceof BooleanNotQuery) {
                return null;
            }
            return query;
        }
    }

    /**
     * Shorthand for building plain and fielded phrase queries in modifyTest's expected tree.
     */
    private PhraseQuery createTerm(String value) {
        return new PhraseQuery(value);
    }

    private PhraseQuery createTerm(String field, String value) {
        return new PhraseQuery(field, value);
    }

    @Test
    public void modifyTest() {
        ModifyHandler handler = new ModifyHandler();
        Query query = createQuery();

        // Expected result of rewriting createQuery(). The range child and NOT(world) are dropped.
        // title:othervalue becomes OR(title, body). The AND that is left with only hello collapses
        // to that single term.
        BooleanOrQuery modified = new BooleanOrQuery();
        modified.append(createTerm("field", "value"));
        modified.append(createTerm("term"));
        modified.append(new BooleanOrQuery().append(createTerm("title", "othervalue"), createTerm("body", "othervalue")));
        modified.append(createTerm("hello"));
        modified.append(createTerm("final"));

        query = query.rewrite(handler);
        assertEquals("Query Modified As Expected", modified, query);
    }

    /**
     * Rewrite callback that removes NOT nodes and range phrases by returning null. It expands each
     * phrase on field title into an OR of the same phrase on title and on body, and returns every
     * other node unchanged.
     */
    public static class ModifyHandler implements QueryHandler {
        @Override
        public Query handleQuery(Query query) {
            if (query instanceof BooleanNotQuery) {
                return null;
            } else if (query instanceof PhraseQuery) {
                PhraseQuery term = (PhraseQuery)query;
                // A phrase query whose phrase is a TermRange is dropped from the tree.
                if (term.getPhrase() instanceof TermRange) {
                    return null;
                }

                if ("title".equals(term.getField())) {
                    // The body branch gets a cloned phrase, so the two OR branches do not hold the
                    // same phrase instance.
                    return new BooleanOrQuery(term, new PhraseQuery("body", term.getPhrase().clone()));
                } else {
                    return term;
                }
            } else {
                return query;
            }
        }
    }
}
