/*
 * Unit tests for Phrase parameter handling: how setParameter normalises numeric and text values,
 * how parameters count toward equals for PhraseOr and AnchorFilter, and how removal through the
 * parameters() iterator writes back to the phrase. Each test builds fresh phrases, so no state is
 * shared between tests.
 */
package com.bradato.sdk.search.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bradato.sdk.search.query.phrase.AnchorFilter;
import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.query.phrase.PhraseOr;
import com.bradato.sdk.search.query.phrase.SearchTerm;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

public class PhraseIteratorTest {

    /**
     * The test reuses the single key "a", so each set replaces the previous value. The assertions
     * fix the expected normalisation: integral values that fit in an int come back as Integer,
     * those that fit only in a long come back as Long, and those outside the long range keep their
     * BigInteger or BigDecimal type.
     */
    @Test
    public void testParameterCoercion() {
        Phrase a = new SearchTerm();
        a.setParameter("a", BigInteger.valueOf(Long.MAX_VALUE));
        assertEquals(Long.valueOf(Long.MAX_VALUE), a.getParameter("a"));
        a.setParameter("a", BigDecimal.valueOf(Long.MAX_VALUE));
        assertEquals(Long.valueOf(Long.MAX_VALUE), a.getParameter("a"));
        a.setParameter("a", BigInteger.valueOf(Long.MIN_VALUE));
        assertEquals(Long.valueOf(Long.MIN_VALUE), a.getParameter("a"));
        a.setParameter("a", BigDecimal.valueOf(Long.MIN_VALUE));
        assertEquals(Long.valueOf(Long.MIN_VALUE), a.getParameter("a"));
        a.setParameter("a", BigInteger.valueOf(Integer.MIN_VALUE));
        assertEquals(Integer.valueOf(Integer.MIN_VALUE), a.getParameter("a"));
        a.setParameter("a", BigDecimal.valueOf(Integer.MIN_VALUE));
        assertEquals(Integer.valueOf(Integer.MIN_VALUE), a.getParameter("a"));
        a.setParameter("a", BigInteger.valueOf(Integer.MAX_VALUE));
        assertEquals(Integer.valueOf(Integer.MAX_VALUE), a.getParameter("a"));
        a.setParameter("a", BigDecimal.valueOf(Integer.MAX_VALUE));
        assertEquals(Integer.valueOf(Integer.MAX_VALUE), a.getParameter("a"));
        a.setParameter("a", BigInteger.valueOf(0));
        assertEquals(Integer.valueOf(0), a.getParameter("a"));
        // Long.MAX_VALUE + 1 no longer fits in a long, so the test expects the same BigInteger
        // back rather than a narrowed value; the three cases below check the same thing for
        // BigDecimal and for the low end.
        BigInteger maxPlusI = BigInteger.valueOf(Long.MAX_VALUE).add(BigInteger.ONE);
        a.setParameter("a", maxPlusI);
        assertEquals(maxPlusI, a.getParameter("a"));
        BigDecimal maxPlusD = BigDecimal.valueOf(Long.MAX_VALUE).add(BigDecimal.ONE);
        a.setParameter("a", maxPlusD);
        assertEquals(maxPlusD, a.getParameter("a"));
        BigInteger minMinusI = BigInteger.valueOf(Long.MIN_VALUE).subtract(BigInteger.ONE);
        a.setParameter("a", minMinusI);
        assertEquals(minMinusI, a.getParameter("a"));
        BigDecimal minMinusD = BigDecimal.valueOf(Long.MIN_VALUE).subtract(BigDecimal.ONE);
        a.setParameter("a", minMinusD);
        assertEquals(minMinusD, a.getParameter("a"));
        // A BigDecimal with a fractional part such as 1.1 is expected back unchanged, while the
        // float 0.0f is expected to come back as a Double.
        a.setParameter("a", new BigDecimal("1.1"));
        assertEquals(new BigDecimal("1.1"), a.getParameter("a"));
        a.setParameter("a", 0.0f);
        assertEquals(Double.valueOf(0.0), a.getParameter("a"));
        // A long of 0 narrows to Integer 0, but Long.MAX_VALUE and Long.MIN_VALUE stay Long, so
        // narrowing depends on the value rather than on the boxed type.
        a.setParameter("a", 0l);
        assertEquals(Integer.valueOf(0), a.getParameter("a"));
        a.setParameter("a", Long.MAX_VALUE);
        assertEquals(Long.valueOf(Long.MAX_VALUE), a.getParameter("a"));
        a.setParameter("a", Long.MIN_VALUE);
        assertEquals(Long.valueOf(Long.MIN_VALUE), a.getParameter("a"));
        // assertEquals with "" needs a String back, so a StringBuilder is expected to be stored in
        // its String form; an empty one reads back as "".
        a.setParameter("a", new StringBuilder());
        assertEquals("", a.getParameter("a"));
    }

    /**
     * Parameters count toward equality: two PhraseOr built from the same terms are equal only
     * while their parameters match, and the assertions in both directions check that equals stays
     * symmetric.
     */
    @Test
    public void testPhraseOrEquals() {
        Phrase a = new PhraseOr(new String[]{"a", "b", "c"});
        Phrase b = new PhraseOr(new String[]{"a", "b", "c"});
        assertEquals(a, b);
        a.setParameter("x", "y");
        assertFalse(a.equals(b));
        assertFalse(b.equals(a));
        b.setParameter("x", "y");
        assertEquals(a, b);
    }

    /**
     * These are the same parameter-equality checks as testPhraseOrEquals, here for AnchorFilter
     * built with no arguments.
     */
    @Test
    public void testAnchorFilterEquals() {
        Phrase a = new AnchorFilter();
        Phrase b = new AnchorFilter();
        assertEquals(a, b);
        a.setParameter("x", "y");
        assertFalse(a.equals(b));
        assertFalse(b.equals(a));
        b.setParameter("x", "y");
        assertEquals(a, b);
    }

    /**
     * The test requires remove() on the iterator from parameters() to drop the entry from the
     * phrase itself, so that once both entries are removed containsParameters reports false.
     */
    @Test
    public void testRemove() {
        Phrase p = new SearchTerm("test");
        p.setParameter("foo", "bar");
        p.setParameter("x", "y");
        Iterator<Map.Entry<String, Object>> iter = p.parameters();
        while (iter.hasNext()) {
            // Under the Iterator contract, next() must come before each remove(); calling remove()
            // first throws IllegalStateException.
            iter.next();
            iter.remove();
        }
        assertFalse(p.containsParameters());
    }
}
