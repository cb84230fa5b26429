/*
 * Checks that every textual field expression parses to the expected expression object and behaves
 * the same by every other route. The static data() builds pairs of an expected expression and an
 * input string, mostly with constructors or the shared factory f; JUnit's Parameterized runner
 * then creates one instance per pair and runs test() on it. test() parses the string, compares it
 * with the expected object, parses expected.toString() back, and checks hashCode, QueryRequest
 * field handling, clone and equals(null). It ends with a serialization hook that subclasses can
 * override.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.geo.Point;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.search.HighlightMode;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.query.BooleanAndQuery;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.query.phrase.PhraseNear;
import com.bradato.sdk.search.query.phrase.PhraseOr;
import com.bradato.sdk.search.query.phrase.SearchTerm;
import com.bradato.sdk.search.relevancy.ScoreMode;
import com.bradato.sdk.util.CalendarField;
import com.bradato.sdk.util.TimeResolution;
import com.bradato.util.BradatoDateFormat;
import com.bradato.util.FieldExpressionFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/**
 * The Parameterized runner calls data() once and builds one FieldExpressionTest per Object[] row,
 * passing the row's elements to the constructor in order.
 */
@RunWith(Parameterized.class)
public class FieldExpressionTest {
  
  /**
   * Shared factory used only while building rows in data(); parsing in test() goes through the
   * static parseFieldExpression instead.
   */
  private static final FieldExpressionFactory f = FieldExpressionFactory.getInstance();
  
  /**
   * The object the input must parse to; its toString() is also fed back through the parser, so
   * that output must be valid input too.
   */
  private final FieldExpression expected;
  /**
   * Raw input text; many rows are case or alias variants, so several rows share an equal expected
   * value.
   */
  private final String value;
  
  /**
   * Argument order must match the Object[] built in Tests.add: expected first, then value.
   */
  public FieldExpressionTest(FieldExpression expected, String value) {
    this.expected = expected;
    this.value = value;
  }

  @Test
  public void test() throws Exception {
    try {
      // Parameterized rows are identified only by index by default, so the input is printed to
      // stderr to tie a failure to its row.
      System.err.println("TESTING: "+value);
      FieldExpression actual = FieldExpressionFactory.parseFieldExpression(value);
      System.err.println("ACTUAL: " + actual);
      // Passing needs the parser to normalise aliases and case, e.g. "NOW()" and "CurrentTime()"
      // must both equal new CurrentTime().
      Assert.assertEquals(expected, actual);
      try {
        // Round trip: toString() may choose any spelling, as long as it parses back to an equal
        // object; for example "UDF(foo, abc=def)" and "UDF(foo, abc=\"def\")" are equal, so either
        // form is acceptable.
        Assert.assertEquals(expected, FieldExpressionFactory.parseFieldExpression(expected.toString()));
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
        // An IllegalArgumentException here means toString() wrote text the parser rejects; it is
        // turned into an assertion failure that names the expression, not a test error.
        Assert.fail("Failed To Parse [" + expected + "]: " + e.getMessage());
      }
      // Equal objects must hash alike, so hashCode has to follow the same normalisation as equals.
      Assert.assertEquals(expected.hashCode(), actual.hashCode());
      
      // in addition, we ensure that a field expression specified in the request by a string always marshalls the same as
      // one specified by a FieldExpression object
      
      QueryRequest strRequest = new QueryRequest("*:*");
      // The string route: the request must turn this text into an expression itself.
      strRequest.addField(expected.toString());
      
      QueryRequest fieldRequest = new QueryRequest("*:*");
      // The object route, given the same expression directly.
      fieldRequest.addField(expected);
      
      // Both requests compare equal only if addField(String) yields a field list equal to that
      // from addField(FieldExpression).
      Assert.assertEquals(fieldRequest, strRequest);
      // The request holds a single field, so index 0 is the parsed form of expected.toString().
      Assert.assertEquals(expected, strRequest.getFields()[0]);
      
      FieldExpression clone = expected.clone();
      // Reference inequality proves clone() made a new instance, not a returned this.
      Assert.assertTrue(expected != clone);
      Assert.assertEquals(expected, clone);
      
      // The cast makes the call resolve to equals(Object), whatever overloads the expression type
      // declares.
      Assert.assertFalse(((Object) clone).equals(null));
      
      // Both the constructed and the parsed instance go through the hook, since they may differ
      // internally while still being equal.
      testSerialization(expected);
      testSerialization(actual);
      
    } catch (RuntimeException e) {
      e.printStackTrace();
      // The stack trace goes to stderr next to the TESTING line, and rethrowing still fails the
      // test.
      throw e;
    }
  }
  
  /**
   * Hook for checking that the instances are serializable. Does nothing by default; override this to
   * check with a serialization mechanism.
   * 
   * @param value
   * @throws Exception
   */
  protected void testSerialization(FieldExpression value) throws Exception {
  }

  /**
   * Each Object[] row is one test case; rows run in the order they are added.
   */
  @Parameterized.Parameters
  public static Collection<Object[]> data() {
    // Tests adds a typed add(expected, value) so each row is one readable call.
    Tests tests = new Tests();
    
    // Function names match regardless of case: PartitionId, PartitionID and PARTITIONID give equal
    // objects.
    tests.add(new PartitionId(), "PartitionId()");
    tests.add(new PartitionId(), "PartitionID()");
    tests.add(new PartitionId(), "PARTITIONID()");
    
    tests.add(new CurrentTime(), "CurrentTime()");
    tests.add(new CurrentTime(), "CURRENTTIME()");
    // NOW is accepted as a second name for the same expression.
    tests.add(new CurrentTime(), "NOW()");

    tests.add(new NumDocs(), "NumDocs()");
    tests.add(new NumDocs(), "NUMDOCS()");
    
    // Two-argument form with bare identifiers; the upper-case spelling on the next line must parse
    // to an equal object.
    tests.add(new TotalScopeFrequency("a", "b"), "TotalScopeFrequency(a, b)");
    tests.add(new TotalScopeFrequency("a", "b"), "TOTALSCOPEFREQUENCY(a, b)");
    
    tests.add(new ScopeFrequency("a", "b"), "ScopeFrequency(a, b)");
    tests.add(new ScopeFrequency("a", "b"), "SCOPEFREQUENCY(a, b)");
    // A scope with a boost and a pipe is quoted, so that it reads back.
    tests.add(new TotalScopeFrequency("a", "b^2|c"), "TotalScopeFrequency(a, \"b^2|c\")");
    // Same quoting rule as the row above, applied to ScopeFrequency.
    tests.add(new ScopeFrequency("a", "b^2|c"), "ScopeFrequency(a, \"b^2|c\")");
    
    // "$test" and "${test}" both give a StoredField named "$test", but "${a b}" keeps its braces
    // and the space as part of the name.
    tests.add(new StoredField("$test"), "$test");
    tests.add(new StoredField("$test"), "${test}");
    tests.add(new StoredField("${a b}"), "${a b}");
    
    tests.add(new TermVector("test"), "TermVector(test)");
    // An empty argument and one containing a space must be double-quoted to read back.
    tests.add(new TermVector(""), "TermVector(\"\")");
    tests.add(new TermVector("a b"), "TermVector(\"a b\")");
    
    // A bare 5 gives an integer Constant, while "5" in double quotes gives a string Constant; a
    // parameter name with a space is double-quoted.
    tests.add(new QueryParameter("a", new Constant(5)), "QueryParameter(a, 5)");
    tests.add(new QueryParameter("a", new Constant("5")), "QueryParameter(a, \"5\")");
    tests.add(new QueryParameter("a b", new Constant(10)), "QueryParameter(\"a b\", 10)");
    
    // A null field is written "*:" and a single term is wrapped as TERM(...).
    tests.add(new PhraseScore(null, new SearchTerm("test")), "PhraseScore(*:TERM(test))");
    tests.add(new PhraseScore(null, PhraseNear.near("a", "b")), "PhraseScore(*:near(a, b))");
    tests.add(new PhraseScore(null, PhraseNear.phrase("a", "b")), "PhraseScore(*:phrase(a, b))");
    tests.add(new PhraseScore(null, PhraseNear.phrase(new Phrase[]{new SearchTerm("a"), new PhraseOr("b", "c")})), "PhraseScore(*:phrase(a, or(b, c)))");
    // Inside TERM, "0x1234" stays term text and does not become a byte constant.
    tests.add(new PhraseScore(null, new SearchTerm("0x1234")), "PhraseScore(*:TERM(0x1234))");
    // An optional second argument selects the ScoreMode by its enum name.
    tests.add(new PhraseScore(null, new SearchTerm("test"), ScoreMode.BM11), "PhraseScore(*:TERM(test), BM11)");
    tests.add(new PhraseScore(null, new SearchTerm("test"), ScoreMode.BM15), "PhraseScore(*:TERM(test), BM15)");
    tests.add(new PhraseScore(null, new SearchTerm("test"), ScoreMode.POSITION), "PhraseScore(*:TERM(test), POSITION)");
    // With a named field, the term text follows the colon without a TERM wrapper; a field name
    // containing a space is double-quoted.
    tests.add(new PhraseScore("fieldName", new SearchTerm("text")), "PhraseScore(fieldName:text)");
    tests.add(new PhraseScore("field name", new SearchTerm("text")), "PhraseScore(\"field name\":text)");
    // A null phrase is written as "null()".
    tests.add(new PhraseScore(null, null), "PhraseScore(*:null())");

    // PhraseMatch uses the same field and phrase syntax as PhraseScore, without a score mode.
    tests.add(new PhraseMatch(null, new SearchTerm("test")), "PhraseMatch(*:TERM(test))");
    tests.add(new PhraseMatch(null, PhraseNear.near("a", "b")), "PhraseMatch(*:near(a, b))");
    tests.add(new PhraseMatch(null, PhraseNear.phrase("a", "b")), "PhraseMatch(*:phrase(a, b))");
    tests.add(new PhraseMatch(null, PhraseNear.phrase(new Phrase[]{new SearchTerm("a"), new PhraseOr("b", "c")})), "PhraseMatch(*:phrase(a, or(b, c)))");
    tests.add(new PhraseMatch("fieldName", new SearchTerm("text")), "PhraseMatch(fieldName:text)");
    tests.add(new PhraseMatch("field name", new SearchTerm("text")), "PhraseMatch(\"field name\":text)");
    tests.add(new PhraseMatch(null, null), "PhraseMatch(*:null())");
    
    // string(...) forces a string Constant even for numeric or date-like text, including the
    // invalid month in "1999-13-19".
    tests.add(new Constant("5"), "string(5)");
    tests.add(new Constant("5.5"), "string(5.5)");
    tests.add(new Constant("abc"), "string(abc)");
    tests.add(new Constant("1999-13-19"), "string(1999-13-19)");
    
    // Typed wrappers pick the Java type of the Constant; int is an alias of integer.
    tests.add(new Constant(5), "integer(5)");
    tests.add(new Constant(5), "int(5)");
    tests.add(new Constant((long) 5), "long(5)");
    tests.add(new Constant((float) 5.5), "float(5.5)");
    tests.add(new Constant((double) 5.5), "double(5.5)");
    // decimal comes from the factory; both "5.5" and "5" must round-trip.
    tests.add(f.decimal("5.5"), "decimal(5.5)");
    tests.add(f.decimal("5"), "decimal(5)");
    // The expected text is "0x" followed by the bytes in hex, so an empty array is just "0x".
    tests.add(new Constant(new byte[]{}), "0x");
    tests.add(new Constant(new byte[]{5, 17, 18, (byte) 0xb1}), "0x051112b1");
    
    // Untyped numerals become BigDecimal Constants, including 36893488147419103232 (2^65, beyond
    // long) and a seventeen-place fraction.
    tests.add(new Constant(new BigDecimal("5")), "5");
    tests.add(new Constant(new BigDecimal("-5")), "-5");
    tests.add(new Constant(new BigDecimal("5.5")), "5.5");
    tests.add(new Constant(new BigDecimal("-5.5")), "-5.5");
    tests.add(new Constant(new BigDecimal("59832")), "59832");
    tests.add(new Constant(new BigDecimal("5.23")), "5.23");
    tests.add(new Constant(new BigDecimal("36893488147419103232")), "36893488147419103232");
    tests.add(new Constant(new BigDecimal("0.00000000000000001")), "0.00000000000000001");
    
    
    // an integer without a type will make into a big decimal
    tests.add(new Constant(5), "5");
    // 34359738368 is 2^35, so it needs a long; it and the Integer rows must still equal the
    // BigDecimal produced by parsing.
    tests.add(new Constant(-5), "-5");
    tests.add(new Constant(34359738368L), "34359738368");
    tests.add(new Constant(-34359738368L), "-34359738368");
    
    // Negative floating values need a type prefix; "-5.5" alone would give the BigDecimal of the
    // earlier row.
    tests.add(new Constant(-5.5f), "float(-5.5)");
    tests.add(new Constant(-5.5), "double(-5.5)");
    
    // Bare true and false become Boolean Constants.
    tests.add(new Constant(true), "true");
    tests.add(new Constant(false), "false");
    
    // "1" and "1.0" give equal points.
    tests.add(new Constant(new Point(5.5, 1)), "point(5.5, 1.0)");
    tests.add(new Constant(new Point(5.5, 1)), "point(5.5, 1)");
    
    // A number inside date(...) is a millisecond offset, the same value new Date(5000) holds.
    tests.add(new Constant(new Date(5000)), "date(5000)");
    // Every spelling in this group must equal the ISO parse: quoted or bare inside date(...),
    // dot-separated, a space or T before the time, with or without a trailing Z.
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14")), "date(\"1999-06-14\")");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14")), "date(1999-06-14)");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14")), "date(1999-06-14)");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14")), "1999.06.14");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14")), "1999-06-14");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14")), "1999-06-14");
    // The same spellings repeat at minute, second and millisecond precision; each group's expected
    // value is the ISO form at that precision.
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14T09:33")), "1999-06-14 09:33");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14T09:33")), "1999-06-14T09:33");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14T09:33")), "1999-06-14T09:33Z");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14T09:33")), "date(1999-06-14 09:33)");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14T09:33")), "date(1999-06-14T09:33)");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14T09:33")), "date(1999-06-14T09:33Z)");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14T09:33:12")), "1999-06-14 09:33:12");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14T09:33:12")), "1999-06-14T09:33:12");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14T09:33:12")), "1999-06-14T09:33:12Z");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14T09:33:12")), "date(1999-06-14 09:33:12)");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14T09:33:12")), "date(1999-06-14T09:33:12)");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14T09:33:12")), "date(1999-06-14T09:33:12Z)");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14T09:33:12.542")), "1999-06-14 09:33:12.542");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14T09:33:12.542")), "1999-06-14T09:33:12.542");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14T09:33:12.542")), "1999-06-14T09:33:12.542Z");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14T09:33:12.542")), "date(1999-06-14 09:33:12.542)");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14T09:33:12.542")), "date(1999-06-14T09:33:12.542)");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14T09:33:12.542")), "date(1999-06-14T09:33:12.542Z)");
    
    // Text that is not a whole number or date, such as "-", "5s" or "1999-13-19e", is read as a
    // stored field name.
    tests.add(new StoredField("-"), "-");
    tests.add(new StoredField("-5s"), "-5s");
    tests.add(new StoredField("5s"), "5s");
    tests.add(new StoredField("5.5s"), "5.5s");
    tests.add(new StoredField("1999-13-19Ze"), "1999-13-19Ze");
    tests.add(new StoredField("1999-13-19e"), "1999-13-19e");
    
    // Names with a leading dot, "*", underscores and hyphens are bare stored fields.
    tests.add(new StoredField(".score"), ".score");
    tests.add(new StoredField("test"), "test");
    tests.add(new StoredField("*"), "*");
    tests.add(new StoredField(".fields"), ".fields");
    tests.add(new StoredField("this_that"), "this_that");
    tests.add(new StoredField("this-that"), "this-that");
    // STOREDFIELD(...) with or without a boolean second argument equals the plain field.
    tests.add(new StoredField("test"), "STOREDFIELD(test)");
    tests.add(new StoredField("test"), "STOREDFIELD(test, true)");
    tests.add(new StoredField("test"), "STOREDFIELD(test, false)");
    
    // FIELDLENGTH and TOTALTERMFREQUENCY are case-insensitive as well.
    tests.add(new FieldLength("test"), "FIELDLENGTH(test)");
    tests.add(new FieldLength("test"), "FieldLength(test)");

    tests.add(new TotalTermFrequency("test"), "TOTALTERMFREQUENCY(test)");
    tests.add(new TotalTermFrequency("test"), "TotalTermFrequency(test)");
    
    // Double-quoted text is a string Constant; a backslash escapes a quote or a backslash, so the
    // input "this\\\"that" (Java escaping) yields this"that.
    tests.add(new Constant("this-that"), "\"this-that\"");
    tests.add(new Constant("this\"that"), "\"this\\\"that\"");
    tests.add(new Constant("this\\that"), "\"this\\\\that\"");
    
    // SINGLE QUOTED VALUES ARE STORED FIELDS, RATHER THAN STRING CONSTANTS!
    
    tests.add(new StoredField("this-that"), "'this-that'");
    // Inside single quotes a double quote needs no escape, while a backslash is still written
    // doubled.
    tests.add(new StoredField("this\"that"), "'this\"that'");
    tests.add(new StoredField("this\\that"), "'this\\\\that'");
    
    // The first colon splits field from scope; the rest, such as "this:out", stays in the scope,
    // and a single-quoted segment may hold a space.
    tests.add(new ScopeVector("test", "this"), "test:this");
    tests.add(new ScopeVector("test", "this"), "'test':this");
    tests.add(new ScopeVector("test", "this:out"), "test:this:out");
    tests.add(new ScopeVector("test", "this that:out"), "test:'this that':out");
    // ScopeVector(...) is an explicit wrapper equal to the bare colon form.
    tests.add(new ScopeVector("test", "this that:out"), "ScopeVector(test:'this that':out)");
    
    // An unclosed leading quote is kept as part of the stored field name.
    tests.add(new StoredField("\"this-that"), "\"this-that");
    tests.add(new StoredField("'this-that"), "'this-that");
    
    // PRIMARY maps to context ".root", FOREIGN to ".clause", and CLAUSECONTEXT with one argument
    // to a null context.
    tests.add(new ClauseContext(new StoredField("test"), ".root"), "PRIMARY(test)");
    tests.add(new ClauseContext(new StoredField("test"), ".clause"), "FOREIGN(test)");
    tests.add(new ClauseContext(new StoredField("test"), "foo"), "CLAUSECONTEXT(test, foo)");
    tests.add(new ClauseContext(new StoredField("test"), "*"), "CLAUSECONTEXT(test, *)");
    tests.add(new ClauseContext(new StoredField("test"), null), "CLAUSECONTEXT(test)");

    // RegexMatch defaults its pattern to an empty string, whereas FuzzyMatch and WildcardMatch
    // rows spell the empty string out.
    tests.add(new RegexMatch(new StoredField("test"), ""), "RegexMatch(test)");
    tests.add(new RegexMatch(new StoredField("test"), ".*"), "RegexMatch(test, .*)");

    tests.add(new FuzzyMatch(new StoredField("test"), ""), "FuzzyMatch(test, \"\")");
    tests.add(new FuzzyMatch(new StoredField("test"), "fzzy"), "FuzzyMatch(test, fzzy)");
    FuzzyMatch fuzzy = new FuzzyMatch(new StoredField("test"), "fzzy");
    // similarity and prefixLength are named options after the positional arguments.
    fuzzy.setSimilarity(25);
    fuzzy.setPrefixLength(1);
    tests.add(fuzzy, "FuzzyMatch(test, fzzy, similarity=25, prefixLength=1)");

    tests.add(new WildcardMatch(new StoredField("test"), ""), "WildcardMatch(test, \"\")");
    tests.add(new WildcardMatch(new StoredField("test"), ".*"), "WildcardMatch(test, .*)");

    tests.add(new Locate(new Constant("test"), new StoredField("field")), "Locate(\"test\", field)");
    // Locate takes an optional third argument.
    tests.add(new Locate(new Constant("test"), new StoredField("field"), new Constant(5)), "Locate(\"test\", field, 5)");

    // SCOPE splits at the first colon; the HTML and XML prefixes select the HighlightMode.
    tests.add(new ScopeField("this", "that"), "SCOPE(this:that)");
    tests.add(new ScopeField("test", "this:that"), "SCOPE(test:this:that)");

    tests.add(new ScopeField(HighlightMode.HTML, "this", "that"), "HTMLSCOPE(this:that)");
    tests.add(new ScopeField(HighlightMode.HTML,"test", "this:that"), "HTMLSCOPE(test:this:that)");

    tests.add(new ScopeField(HighlightMode.XML, "this", "that"), "XMLSCOPE(this:that)");
    tests.add(new ScopeField(HighlightMode.XML,"test", "this:that"), "XMLSCOPE(test:this:that)");

    // Constructor arguments and chained addArgument calls build equal objects, so addArgument
    // returns the same UDF.
    tests.add(new UserDefinedField("foo", new StoredField("a"), new StoredField("b")), "UDF(foo, a, b)");
    tests.add(new UserDefinedField("foo"), "UDF(foo)");
    tests.add(new UserDefinedField("foo").addArgument(new StoredField("a")).addArgument(new StoredField("b")), "UDF(foo, a, b)");
    tests.add(new UserDefinedField("foo", new StoredField("a")).addArgument(new StoredField("b")), "UDF(foo, a, b)");
    // Named parameters follow positional arguments as name=value; a name with a space is
    // double-quoted, and a value may be bare or double-quoted.
    tests.add(new UserDefinedField("foo").setParameter("a", "b"), "UDF(foo, a=b)");
    tests.add(new UserDefinedField("foo").setParameter("a b", "c"), "UDF(foo, \"a b\"=c)");
    tests.add(new UserDefinedField("foo", new StoredField("a")).setParameter("b", "c"), "UDF(foo, a, b=c)");
    tests.add(new UserDefinedField("foo").setParameter("abc", new BigDecimal("5.5")), "UDF(foo, abc=5.5)");
    tests.add(new UserDefinedField("foo").setParameter("abc", true), "UDF(foo, abc=true)");
    tests.add(new UserDefinedField("foo").setParameter("abc", false), "UDF(foo, abc=false)");
    tests.add(new UserDefinedField("foo").setParameter("abc", "def"), "UDF(foo, abc=def)");
    tests.add(new UserDefinedField("foo").setParameter("abc", "def"), "UDF(foo, abc=\"def\")");
    // A bare date value becomes a Date parameter equal to the ISO parse.
    tests.add(new UserDefinedField("foo").setParameter("a", BradatoDateFormat.parse("1999-06-14")), "UDF(foo, a=1999-06-14)");
    tests.add(new UserDefinedField("foo").setParameter("abc", "def").setParameter("ghi", "jkl"), "UDF(foo, abc=\"def\", ghi=jkl)");
    
    // FOR SYNCRHONIZATION WITH #setParameter() NOTE THAT THESE INTEGER VALUES END UP AS BIG DECIMAL!
    tests.add(new UserDefinedField("foo").setParameter("abc", 5), "UDF(foo, abc=5)");
    // 5, 5L and BigDecimal 5 must all equal the parsed parameter.
    tests.add(new UserDefinedField("foo").setParameter("abc", 5L), "UDF(foo, abc=5)");
    tests.add(new UserDefinedField("foo").setParameter("abc", new BigDecimal("5")), "UDF(foo, abc=5)");
    
    // Left-nested binary calls must equal the three-argument PRODUCT, SUM, MAX and MIN, so the
    // parser builds n-ary calls as nested pairs.
    tests.add(f.multiply(f.multiply(f.field("a"), f.field("b")), f.field("c")), "PRODUCT(a, b, c)");
    tests.add(f.add(f.add(f.field("a"), f.field("b")), f.field("c")), "SUM(a, b, c)");
    tests.add(f.max2(f.max2(f.field("a"), f.field("b")), f.field("c")), "MAX(a, b, c)");
    tests.add(f.min2(f.min2(f.field("a"), f.field("b")), f.field("c")), "MIN(a, b, c)");
    
    // Binary arithmetic and bitwise operators; BITNOT takes one argument.
    tests.add(f.add(f.field("b"), f.field("c")), "ADD(b, c)");
    tests.add(f.subtract(f.field("b"), f.field("c")), "SUBTRACT(b, c)");
    tests.add(f.multiply(f.field("b"), f.field("c")), "MULTIPLY(b, c)");
    tests.add(f.divide(f.field("b"), f.field("c")), "DIVIDE(b, c)");
    tests.add(f.mod(f.field("b"), f.field("c")), "MOD(b, c)");
    tests.add(f.bitnot(f.field("b")), "BITNOT(b)");
    tests.add(f.bitand(f.field("b"), f.field("c")), "BITAND(b, c)");
    tests.add(f.bitor(f.field("b"), f.field("c")), "BITOR(b, c)");
    tests.add(f.bitxor(f.field("b"), f.field("c")), "BITXOR(b, c)");
    tests.add(f.bitandnot(f.field("b"), f.field("c")), "BITANDNOT(b, c)");
    
    tests.add(new Freshness("date"), "freshness(date)");
    // The decay may be given as decay=0.5 or positionally.
    tests.add(new Freshness("date", .5), "freshness(date, decay=0.5)");
    tests.add(new Freshness("date", .5), "freshness(date, 0.5)");

    Freshness ranges = new Freshness("date");
    // range(500) gives only a delta; the longer form names delta and the three coefficients.
    ranges.addRange(new FreshnessRange(500L));
    ranges.addRange(new FreshnessRange(1000L, 1d, 2d, 3d));
    tests.add(ranges, "freshness(date, range(500), range(delta=1000, a=1.0, b=2.0, c=3.0))");
    
    // Aggregates accept a field name or a nested expression, as LAST(AVG(test)) shows.
    tests.add(f.avg(".score"), "AVG(.score)");
    tests.add(f.avg("test"), "AVG(test)");
    tests.add(f.min("test"), "MIN(test)");
    tests.add(f.max("test"), "MAX(test)");
    tests.add(f.sum("test"), "SUM(test)");
    tests.add(f.stdev("test"), "STDEV(test)");
    tests.add(f.count("test"), "COUNT(test)");
    tests.add(f.first("test"), "FIRST(test)");
    tests.add(f.last("test"), "LAST(test)");
    tests.add(f.last(f.avg("test")), "LAST(AVG(test))");

    // The RANDOM seed is written as a typed long.
    tests.add(f.rand(383923L), "RANDOM(long(383923))");

    // Unary numeric and date-part functions, each applied to a single field.
    tests.add(f.radians("test"), "RADIANS(test)");
    tests.add(f.degrees("test"), "DEGREES(test)");
    tests.add(f.degrees(".score"), "DEGREES(.score)");
    
    tests.add(f.ceiling(".score"), "CEILING(.score)");
    tests.add(f.floor(".score"), "FLOOR(.score)");
    tests.add(f.round(".score"), "ROUND(.score)");
    tests.add(f.sign(".score"), "SIGN(.score)");
    tests.add(f.cot(".score"), "COT(.score)");
    tests.add(f.exp(f.field("test")), "EXP(test)");
    tests.add(f.hour(f.field("test")), "HOUR(test)");
    tests.add(f.minute(f.field("test")), "MINUTE(test)");
    tests.add(f.second(f.field("test")), "SECOND(test)");
    tests.add(f.year(f.field("test")), "YEAR(test)");
    tests.add(f.quarter(f.field("test")), "QUARTER(test)");
    
    tests.add(f.month(f.field("test")), "MONTH(test)");
    tests.add(f.week(f.field("test")), "WEEK(test)");
    tests.add(f.dayOfMonth(f.field("test")), "DAYOFMONTH(test)");
    tests.add(f.dayOfWeek(f.field("test")), "DAYOFWEEK(test)");
    tests.add(f.dayOfYear(f.field("test")), "DAYOFYEAR(test)");
    
    // The CalendarField enum name comes first, as a bare word.
    tests.add(f.dateAdd(CalendarField.MONTH, f.field("test"), f.decimal("5")), "DATEADD(MONTH, test, 5)");
    tests.add(f.dateDiff(CalendarField.MONTH, f.field("test"), f.decimal("5")), "DATEDIFF(MONTH, test, 5)");
    
    tests.add(new Condition(new Constant(1), new Constant(2), new Constant(3)), "iif(int(1), int(2), int(3))");
    // if is an alias of iif.
    tests.add(new Condition(new Constant(1), new Constant(2), new Constant(3)), "if(int(1), int(2), int(3))");
    
    // Cases keep insertion order, and the default output becomes the ELSE branch.
    Switch sw = new Switch(new Constant(1));
    sw.addCase(new Constant(2), new Constant(3));
    sw.addCase(new Constant(4), new Constant(5));
    sw.setDefaultOutput(new Constant(6));
    tests.add(sw, "switch(int(1) WHEN int(2) THEN int(3) WHEN int(4) THEN int(5) ELSE int(6))");
    
    // With no default output, the ELSE part is left out.
    sw = new Switch(new Constant(1));
    sw.addCase(new Constant(2), new Constant(3));
    sw.addCase(new Constant(4), new Constant(5));
    tests.add(sw, "switch(int(1) WHEN int(2) THEN int(3) WHEN int(4) THEN int(5))");
    
    // The cast picks the FieldExpression constructor overload; null input, null case keys and null
    // outputs are all written as null.
    sw = new Switch((FieldExpression) null);
    sw.addCase(null, new Constant(3));
    sw.addCase(new Constant(4), null);
    tests.add(sw, "switch(null WHEN null THEN int(3) WHEN int(4) THEN null)");
    
    // Comparison and logic operators take two expressions each.
    tests.add(f.add(new StoredField("test"), new StoredField("foo")), "ADD(test, foo)");
    tests.add(f.add(new StoredField(".score"), new StoredField("foo")), "ADD(.score, foo)");
    tests.add(f.eq(new StoredField("test"), new StoredField("foo")), "EQ(test, foo)");
    tests.add(f.lt(new StoredField("test"), new StoredField("foo")), "LT(test, foo)");
    tests.add(f.gt(new StoredField("test"), new StoredField("foo")), "GT(test, foo)");
    tests.add(f.le(new StoredField("test"), new StoredField("foo")), "LE(test, foo)");
    tests.add(f.ge(new StoredField("test"), new StoredField("foo")), "GE(test, foo)");
    tests.add(f.ne(new StoredField("test"), new StoredField("foo")), "NE(test, foo)");
    tests.add(f.and(new StoredField("test"), new StoredField("foo")), "AND(test, foo)");
    tests.add(f.or(new StoredField("test"), new StoredField("foo")), "OR(test, foo)");
    tests.add(f.not(new StoredField("test"), new StoredField("foo")), "NOT(test, foo)");
    
    tests.add(new GeoDistance("position", 5.5, 6.6), "geodistance(position, 5.5, 6.6)");
    
    tests.add(new GeoBoost("position", 5.5, 6.6), "geoboost(position, 5.5, 6.6)");

    // All three DocBoost arguments are strings, yet only the third is quoted in the input; promote
    // is an alias.
    tests.add(new DocBoost("1", "2", "3"), "docboost(1, 2, \"3\")");
    tests.add(new DocBoost("1", "2", "3"), "promote(1, 2, \"3\")");
    
    // CAST target follows "as"; a TimeResolution target is written DATE.DAYS and factory
    // toDecimal(..., 4) is written DECIMAL(*, 4).
    tests.add(new Cast(".score", SchemaField.Type.STRING), "CAST(.score as STRING)");
    tests.add(new Cast("test", SchemaField.Type.STRING), "CAST(test as STRING)");
    tests.add(new Cast("test", SchemaField.Type.INTEGER), "CAST(test as INTEGER)");
    tests.add(new Cast(f.avg("test"), SchemaField.Type.INTEGER), "CAST(AVG(test) as INTEGER)");
    tests.add(new Cast(f.avg("test"), TimeResolution.DAYS), "CAST(AVG(test) as DATE.DAYS)");
    tests.add(f.toDecimal(f.avg("test"), 4), "CAST(AVG(test) as DECIMAL(*, 4))");
    
    tests.add(new DateFormat("test", "M"), "DATEFORMAT(test, M)");
    // A format holding quote characters must itself be double-quoted.
    tests.add(new DateFormat("test", "M'T'H"), "DATEFORMAT(test, \"M'T'H\")");
    
    tests.add(new SubString("test", 2, 5), "SUBSTRING(test, 2, 5)");
    tests.add(new SubString("test", 7, 11), "SUBSTRING(test, 7, 11)");
    
    // ZSCORE and STANDARDSCORE are aliases.
    tests.add(new StandardScore(f.field("test"), 3.0, 1.0), "ZSCORE(test, 3.0, 1.0)");
    tests.add(new StandardScore(f.field("test"), 1.0, 2.0), "STANDARDSCORE(test, 1.0, 2.0)");
    
    // Case-conversion functions each accept a short and a long name.
    tests.add(new LowerCase("test"), "LOWER(test)");
    tests.add(new LowerCase("test"), "LOWERCASE(test)");
    
    tests.add(new UpperCase("test"), "UPPER(test)");
    tests.add(new UpperCase("test"), "UPPERCASE(test)");

    tests.add(new TitleCase("test"), "TITLE(test)");
    tests.add(new TitleCase("test"), "TITLECASE(test)");
    
    tests.add(new Collate(new StoredField("test")), "COLLATE(test)");
    // Strength and decomposition are optional; leaving out decomposition equals
    // DEFAULT_DECOMPOSITION.
    tests.add(new Collate(new StoredField("test"), Collate.Strength.SECONDARY, Collate.DEFAULT_DECOMPOSITION), "COLLATE(test, SECONDARY)");
    tests.add(new Collate(new StoredField("test"), Collate.Strength.SECONDARY, Collate.Decomposition.NONE), "COLLATE(test, SECONDARY, NONE)");
    
    // All five spellings give the same StringLength.
    tests.add(new StringLength(new StoredField("test")), "STRLEN(test)");
    tests.add(new StringLength(new StoredField("test")), "STRINGLENGTH(test)");
    tests.add(new StringLength(new StoredField("test")), "STRING_LENGTH(test)");
    tests.add(new StringLength(new StoredField("test")), "CHAR_LENGTH(test)");
    tests.add(new StringLength(new StoredField("test")), "CHARACTER_LENGTH(test)");

    tests.add(f.trim(new StoredField("test")), "TRIM(test)");
    // The trim character may be bare, single- or double-quoted; here single quotes do not make a
    // stored field.
    tests.add(f.trim(new StoredField("test"), "x"), "TRIM(test, x)");
    tests.add(f.trim(new StoredField("test"), "x"), "TRIM(test, 'x')");
    tests.add(f.trim(new StoredField("test"), "x"), "TRIM(test, \"x\")");
    
    tests.add(f.rtrim(new StoredField("test")), "RTRIM(test)");
    tests.add(f.rtrim(new StoredField("test"), "x"), "RTRIM(test, x)");
    tests.add(f.rtrim(new StoredField("test"), "x"), "RTRIM(test, 'x')");
    tests.add(f.rtrim(new StoredField("test"), "x"), "RTRIM(test, \"x\")");
    
    tests.add(f.ltrim(new StoredField("test")), "LTRIM(test)");
    tests.add(f.ltrim(new StoredField("test"), "x"), "LTRIM(test, x)");
    tests.add(f.ltrim(new StoredField("test"), "x"), "LTRIM(test, 'x')");
    tests.add(f.ltrim(new StoredField("test"), "x"), "LTRIM(test, \"x\")");
    
    // Variadic functions also accept zero arguments.
    tests.add(new Concat(), "CONCAT()");
    tests.add(new Concat(new StoredField("test"), new StoredField("foo")), "CONCAT(test, foo)");
    
    tests.add(new Coalesce(), "COALESCE()");
    tests.add(new Coalesce(new StoredField("test"), new StoredField("foo")), "COALESCE(test, foo)");
    
    tests.add(new Union(), "UNION()");
    tests.add(new Union(new StoredField("test"), new StoredField("foo")), "UNION(test, foo)");
    
    tests.add(new ScoreExplain(), "SCOREEXPLAIN()");
    // SCOREEXPLAIN(false) equals the no-argument form.
    tests.add(new ScoreExplain(), "SCOREEXPLAIN(false)");
    
    tests.add(new MatchingFields(), "MATCHINGFIELDS()");
    
    tests.add(new MatchingTerms("test"), "MATCHINGTERMS(test)");
    MatchingTerms mt = new MatchingTerms("test");
    // setScope adds the ":person" suffix to the argument.
    mt.setScope("person");
    tests.add(mt, "MATCHINGTERMS(test:person)");

    tests.add(new Teaser("test"), "TEASER(test)");
    tests.add(new ScopeTeaser("test", "sentence"), "SCOPETEASER(test, fragmentScope=sentence)");
    // A null first argument equals the two-argument constructor, and fragment=true equals leaving
    // it out.
    tests.add(new ScopeTeaser(null, "test", "sentence"), "SCOPETEASER(test, fragmentScope=sentence)");
    tests.add(new ScopeTeaser(null, "test", "sentence"), "SCOPETEASER(test, fragmentScope=sentence, fragment=true)");

    Teaser teaser = new Teaser("test");
    teaser.setFallbackField("blah");
    teaser.setFragment(true);
    teaser.setNumFragments(5);
    teaser.setFragmentSize(100);
    teaser.setHighlightScope("hl");
    teaser.setSeparator("...");
    teaser.setTokenizer("default");
    teaser.setWhitelist("a", "b", "c");
    teaser.setFragmentScope("sentence");
    teaser.setMatchScope("m");
    teaser.setMergeFragments(false);
    teaser.setHighlightMode(HighlightMode.XML);
    // Options allow spaces around "=", names and values in any case (matchscope,
    // highlightmode=xml), and a comma-separated whitelist split into three entries.
    tests.add(teaser, "TEASER(test, fallback = blah, fragment=true, mergeFragments=false, numFragments=5, fragmentSize = 100, fragmentScope=sentence, separator='...', tokenizer=default, highlightScope=hl, matchscope=m, highlightmode=xml, whitelist='a,b,c')");

    //
    // TESTS USING NULL
    //
    
    tests.add(new Cast((FieldExpression) null, SchemaField.Type.STRING), "CAST(NULL as STRING)");
    tests.add(f.avg((FieldExpression) null), "AVG(NULL)");
    tests.add(new GeoDistance((FieldExpression) null, 5.5, 6.6), "geodistance(NULL, 5.5, 6.6)");
    tests.add(new Teaser((FieldExpression) null), "TEASER(NULL)");
    
    // teaser and query parameter
    teaser = new Teaser("test");
    teaser.setQuery(new BooleanAndQuery(new PhraseQuery("a"), new PhraseQuery("b")));
    tests.add(teaser, "TEASER(test, query=AND(a, b))");
    
    teaser = new Teaser("test");
    teaser.setQuery(new BooleanAndQuery(new PhraseQuery("a"), new PhraseQuery("b")));
    // The query option may be written bare or double-quoted; both must give the same query.
    tests.add(teaser, "TEASER(test, query=\"AND(a, b)\")");
    
    return tests;
  }
  
  /**
   * An ArrayList of rows, returned directly from data(); serialVersionUID is declared because
   * ArrayList is Serializable.
   */
  private static class Tests extends ArrayList<Object[]> {
    private static final long serialVersionUID = 1L;

    public void add(FieldExpression expected, String value) {
      // Given an Object[], this call resolves to ArrayList.add(E), not back to this overload, so
      // it adds one row.
      this.add(new Object[]{expected, value});
    }
  }

}
