/*
 * Exercises Token and the search-term types. The tests cover the text form of terms and phrase
 * queries, ordering with and without case, CharSequence access and its bounds errors, and equality
 * against plain character sequences. They also cover in-place case changes, annotation flags and
 * the setValue overloads. Each test builds fresh objects, so no state passes between them.
 */
package com.bradato.sdk.token;

import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.phrase.ScopeTerm;
import com.bradato.sdk.search.query.phrase.SearchTerm;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test the Token class
 */
public class TokenTest {
	@Test
	public void toQueryStringTest() {
		SearchTerm token = new SearchTerm("hello");
		token.setAnnotation(TokenAnnotation.TOKENIZED);
		// The annotation set on the term appears in its text form after the word.
		Assert.assertEquals("TERM(hello, TOKENIZED)", token.toString());
		PhraseQuery query = new PhraseQuery(token);
		Assert.assertEquals("PHRASE(TERM(hello, TOKENIZED))", query.toString());
		
		ScopeTerm scope = new ScopeTerm("hello");
		Assert.assertEquals("SCOPE(hello)", scope.toString());
		query = new PhraseQuery(scope);
		// A phrase query over a single scope term prints just as the scope, with no PHRASE
		// wrapper, unlike the search term above.
		Assert.assertEquals("SCOPE(hello)", query.toString());
	}

	
	/**
	 * Renders a token's query syntax by letting it append to a fresh StringBuilder and returning
	 * the built string.
	 */
	public String toQueryString(Token token) {
		StringBuilder buffer = new StringBuilder();
		token.toQueryString(buffer);
		return buffer.toString();
	}
	

	@Test
	public void testCompareTo() {
		// Ordering is by character: "hello" sorts after "hella" because 'o' comes after 'a' at the
		// fifth position, and the sign flips when the operands swap.
		Assert.assertTrue(new Token("hello").compareTo(new Token("hella")) > 0);
		Assert.assertTrue(new Token("hella").compareTo(new Token("hello")) < 0);

		Assert.assertTrue(new Token("hello").compareTo(new Token("hello")) == 0);

		// When one token is a prefix of the other, the longer one sorts later.
		Assert.assertTrue(new Token("helloe").compareTo(new Token("hello")) > 0);
		Assert.assertTrue(new Token("hello").compareTo(new Token("helloe")) < 0);

		// compareToIgnoreCase gives the same ordering whichever side carries the capital letter,
		// and it returns 0 for tokens that differ only in case.
		Assert.assertTrue(new Token("Hello").compareToIgnoreCase(new Token("hella")) > 0);
		Assert.assertTrue(new Token("hello").compareToIgnoreCase(new Token("Hella")) > 0);

		Assert.assertTrue(new Token("Hella").compareToIgnoreCase(new Token("hello")) < 0);
		Assert.assertTrue(new Token("hella").compareToIgnoreCase(new Token("Hello")) < 0);

		Assert.assertTrue(new Token("Hello").compareToIgnoreCase(new Token("hello")) == 0);
		Assert.assertTrue(new Token("hello").compareToIgnoreCase(new Token("Hello")) == 0);
	}

	@Test
	public void testCharSequence() {
		Token a = new Token("hello");
		// indexOf returns the zero-based position of the first match, or -1 when the character is
		// absent.
		Assert.assertEquals(1L, a.indexOf('e'));
		Assert.assertEquals(-1L, a.indexOf('x'));
		
		try {
			// Index 55 is past the end of the five-character token, and any Exception counts.
			// Assert.fail raises an AssertionError, which this catch does not take, so a missing
			// exception still fails the test.
			a.charAt(55);
			Assert.fail("expected excpetion");
		}
		catch (Exception e) {
			// Do Nothing
		}
		
		try {
			a.charAt(-1);
			Assert.fail("expected excpetion");
		}
		catch (Exception e) {
			// Do Nothing
		}
		
		// The end index is exclusive, so (1, 4) yields characters 1 to 3, "ell", and the result
		// compares equal to a Token.
		Assert.assertEquals(new Token("ell"), a.subSequence(1, 4));
		
		try {
			// Start 5 equals the length, but end 9 runs past it, so this call must throw.
			a.subSequence(5, 9);
			Assert.fail("expected excpetion");
		}
		catch (Exception e) {
			// Do Nothing
		}
	}
	
	@Test
	public void tokenClone() {
		Token a = new Token("token");
		Token b = a.clone();

		Assert.assertTrue("Cloned tokens equal", a.equals(b));
	}

	@Test
	public void tokenEquals() {
		Token a = new Token("token 1");
		Token b = new Token("token 1");
		Token c = new Token("token 2");

		Assert.assertTrue("Token(\"token 1\") == self", a.equals(a));
		Assert.assertTrue("Token(\"token 1\") == Token(\"token 1\")", a.equals(b));
		// equals compares characters, so a Token matches a String or StringBuilder with the same
		// content, not only another Token.
		Assert.assertTrue("Token(\"token 1\") == \"token 1\"", a.equals("token 1"));
		Assert.assertTrue("Token(\"token 1\") == StringBuilder(\"token 1\")", a.equals(new StringBuilder("token 1")));

		Assert.assertFalse("Token(\"token 1\") != Token(\"token 2\")", a.equals(c));
		Assert.assertFalse("Token(\"token 1\") != \"token 2\"", a.equals("token 2"));
		Assert.assertFalse("Token(\"token 1\") != StringBuilder(\"token 2\")", a.equals(new StringBuilder("token 2")));
	}

	@Test
	public void tokenContents() {
		Token a = new Token("hello world");

		Assert.assertTrue("Token Length", a.length()==11);
		// Index 5 of "hello world" is the space between the two words.
		Assert.assertTrue("Token charAt", a.charAt(5)==' ');
	}

	@Test
	public void tokenCase() {
		Token a = new Token("hello");

		Assert.assertTrue(a.equals("hello"));

		// toUpperCase changes the token itself: its return value is ignored here, yet the same
		// object now equals "HELLO".
		a.toUpperCase();
		Assert.assertTrue(a.equals("HELLO"));

		a.toLowerCase();
		Assert.assertTrue(a.equals("hello"));
	}

	@Test
	public void tokenAnnotations() {
		Token a = new Token("hello");
		TokenAnnotation ta = TokenAnnotation.NOT_INDEXED;
		
		// NOT_INDEXED occupies index 0 among the annotations.
		Assert.assertEquals(0L,ta.index()); 
		Assert.assertFalse(a.containsAnnotation(ta));
		
		// Clearing an annotation that was never set leaves it unset and does not throw.
		a.unsetAnnotation(ta);
		Assert.assertFalse(a.containsAnnotation(ta));

		a.setAnnotation(ta);
		Assert.assertTrue(a.containsAnnotation(ta));

		a.unsetAnnotation(ta);
		Assert.assertFalse(a.containsAnnotation(ta));

	}

	@Test
	public void tokenContains() {
		Token a = new Token("hello world");
		Token b = new Token("hello-world");

		Assert.assertTrue("Token containsWhitespace()", a.containsWhitespace());
		// A hyphen does not count as whitespace.
		Assert.assertFalse("Token containsWhitespace()", b.containsWhitespace());
		Assert.assertTrue("Token contains()", a.contains('h'));
		// contains is case-sensitive, so 'H' is not found in "hello world".
		Assert.assertFalse("Token contains()", a.contains('H'));
	}

	@Test
	public void tokenConstructors() {
		Assert.assertTrue(new Token("hello world").equals("hello world"));
		Assert.assertTrue(new Token("hello world".toCharArray()).equals("hello world"));
	}
	
	@Test
	public void tokenSetValue() {

		Token t = new Token("");

		t.setValue("hello world");
		Assert.assertTrue(t.equals("hello world"));
		t.setValue("hello world".toCharArray());
		Assert.assertTrue(t.equals("hello world"));

		// The range includes the start and excludes the end, so positions 1 and 2 of "hello world"
		// give "el". Each call replaces the previous value entirely.
		t.setValue("hello world", 1, 3);
		Assert.assertTrue(t.equals("el"));
		t.setValue("hello world".toCharArray(), 1, 3);
		Assert.assertTrue(t.equals("el"));
	}
}
