/*
 * PhraseOr and AnchorFilter pairs start equal, differ once only one of them gains a parameter, and
 * match again once both hold it. A SearchTerm loses all its parameters when each is removed
 * through the parameters iterator.
 */
package com.bradato.sdk.search.query;

import com.bradato.sdk.search.query.phrase.AnchorFilter;
import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.query.phrase.PhraseOr;
import com.bradato.sdk.search.query.phrase.SearchTerm;

import java.util.Iterator;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests phrase equality with parameters and that removing through the parameter iterator removes from the parameters.
 */
public class PhraseIteratorTest {
	@Test
	public void testPhraseOrEquals() {
		Phrase a = new PhraseOr(new String[] {"a", "b", "c"});
		Phrase b = new PhraseOr(new String[] {"a", "b", "c"});

		Assert.assertEquals(a, b);

		// With a parameter on only one side, equals fails both ways; adding the same key and value
		// to the other side restores equality.
		a.setParameter("x", "y");

		Assert.assertFalse(a.equals(b));
		Assert.assertFalse(b.equals(a));

		b.setParameter("x", "y");

		Assert.assertEquals(a, b);
	}
	
	@Test
	public void testAnchorFilterEquals() {
		Phrase a = new AnchorFilter();
		Phrase b = new AnchorFilter();

		Assert.assertEquals(a, b);

		a.setParameter("x", "y");

		Assert.assertFalse(a.equals(b));
		Assert.assertFalse(b.equals(a));

		b.setParameter("x", "y");

		Assert.assertEquals(a, b);
	}
	
	@Test
	public void testRemove() {
		Phrase p = new SearchTerm("test");
		p.setParameter("foo", "bar");
		p.setParameter("x", "y");
		
		// The loop empties the parameters through the iterator, and containsParameters then
		// reports none, so remove on this iterator changes the phrase itself.
		Iterator<Map.Entry<String,Object>> iter = p.parameters();
		while (iter.hasNext()) {
			iter.next();
			iter.remove();
		}
		Assert.assertFalse(p.containsParameters());
	}
}
