/*
 * Checks, one table row at a time, that the field-expression parser turns each text form into the
 * expected FieldExpression object, and that the object stays consistent afterwards. JUnit's
 * Parameterized runner calls data() once, builds one test instance per row through the
 * constructor, and runs test() on each instance. Each row is checked for parse equality, reparse
 * of the object's own toString(), matching hash codes, alias-sensitive equality, equal results
 * whether the field is added to a QueryRequest as text or as object, and clone equality. Many rows
 * map several spellings, cases or aliases of one function to the same expected object, so they pin
 * down which inputs the parser treats as equivalent.
 */
package com.bradato.sdk.search.fields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradato.sdk.geo.Point;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.search.HighlightMode;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.query.BooleanAndQuery;
import com.bradato.sdk.search.query.PhraseQuery;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/**
 * The Parameterized runner takes each Object[] from data() and passes its two elements, in order,
 * to the constructor, so every row becomes its own test instance.
 */
@RunWith ( Parameterized.class )
public class FieldExpressionTest
{
  // Shared factory instance, used only to build expected objects in data(); parsing goes through
  // the static parseFieldExpression instead.
  private static final FieldExpressionFactory F = FieldExpressionFactory.getInstance();
  
  // Object the row's text must parse into; it is also the source of the round-trip text, the
  // clones and the QueryRequest comparisons.
  private final FieldExpression expected;
  // Raw text handed to the parser; it is printed before parsing, so a row that crashes the parser
  // can still be identified on stderr.
  private final String value;
  
  public FieldExpressionTest(FieldExpression expected, String value)
  {
    this.expected = expected;
    this.value = value;
  }
  
  // Protected hook called with both the expected and the parsed expression; its body here is
  // empty, so it checks nothing unless a subclass overrides it.
  protected void testSerialization(FieldExpression value) throws Exception
  {
  }
  
  @Test
  public void test() throws Exception
  {
    // The outer block catches only RuntimeExceptions; JUnit assertion failures are AssertionErrors
    // and pass straight through it.
    try
    {
      System.err.println("TESTING: " + this.value);
      
      // Parse the row's text; the first assertion requires the result to equal expected, e.g.
      // "NOW()" must yield an object equal to new CurrentTime().
      FieldExpression actual = FieldExpressionFactory.parseFieldExpression(this.value);
      System.err.println("ACTUAL: " + actual);
      
      assertEquals(this.expected, actual);
      
      // Round trip: the expected object's own toString() must parse back to an equal object. This
      // is checked even when the row's text was an alternative spelling, such as promote(...) for
      // DocBoost, so the printed form must itself be parseable.
      try
      {
        assertEquals(this.expected, FieldExpressionFactory.parseFieldExpression(this.expected.toString()));
      }
      catch (IllegalArgumentException e)
      {
        // An IllegalArgumentException from the reparse is turned into a failure whose message
        // shows the printed form that could not be parsed, instead of reaching the outer catch.
        e.printStackTrace();
        fail("Failed To Parse [" + this.expected + "]: " + e.getMessage());
      }
      
      // Equal objects must hash alike; equals was already asserted above, so this ties the parsed
      // object's hash to the expected one.
      assertEquals(this.expected.hashCode(), actual.hashCode());
      
      // The clone gets an alias that no row in data() uses, so it always differs from the expected
      // alias. equalsIgnoreAlias must still hold while plain equals must fail, which shows the
      // alias takes part in equals. A row that used this same alias would break the second check.
      FieldExpression cloneAlias = this.expected.clone();
      cloneAlias.setAlias("--bad-alias--");
      assertTrue("equalsIgnoreAlias", this.expected.equalsIgnoreAlias(cloneAlias));
      assertFalse("equals(diff alias)", this.expected.equals(cloneAlias));
      
      // Two requests for the match-all query "*:*": one gets the field as printed text, the other
      // as the object. They must compare equal, and the first field of the text-built request must
      // equal expected, so addField(String) has to parse its argument into the same expression.
      QueryRequest strRequest = new QueryRequest("*:*");
      strRequest.addField(this.expected.toString());
      
      QueryRequest fieldRequest = new QueryRequest("*:*");
      fieldRequest.addField(this.expected);
      
      assertEquals(fieldRequest, strRequest);
      assertEquals(this.expected, strRequest.getFields()[0]);
      
      // A clone must be a different instance yet equal to the original, and equals(null) must
      // return false instead of throwing.
      FieldExpression clone = this.expected.clone();
      
      assertTrue(this.expected != clone);
      assertEquals(this.expected, clone);
      assertFalse(clone.equals(null));
      
      // Both the expected and the parsed object go through the serialization hook.
      this.testSerialization(this.expected);
      this.testSerialization(actual);
    }
    catch (RuntimeException e)
    {
      // Print the stack trace before rethrowing so it lands on stderr next to the TESTING and
      // ACTUAL lines of the failing row; rethrowing keeps the test failed.
      e.printStackTrace();
      throw e;
    }
  }

  
  // Each Tests.add call appends one {expected, text} row. Several rows repeat a text or an
  // expected object to cover alternative spellings of the same expression.
  @Parameterized.Parameters
  public static Collection<Object[]> data()
  {
    Tests tests = new Tests();
    // Function names are matched regardless of case: PartitionId(), PartitionID() and
    // PARTITIONID() must all give the same object. NOW() is accepted as another name for
    // CurrentTime().
    tests.add(new PartitionId(), "PartitionId()");
    tests.add(new PartitionId(), "PartitionID()");
    tests.add(new PartitionId(), "PARTITIONID()");
    
    tests.add(new CurrentTime(), "CurrentTime()");
    tests.add(new CurrentTime(), "CURRENTTIME()");
    tests.add(new CurrentTime(), "NOW()");
    
    tests.add(new NumDocs(), "NumDocs()");
    tests.add(new NumDocs(), "NUMDOCS()");
    
    tests.add(new TotalScopeFrequency("a", "b"), "TotalScopeFrequency(a, b)");
    tests.add(new TotalScopeFrequency("a", "b"), "TOTALSCOPEFREQUENCY(a, b)");
    
    tests.add(new ScopeFrequency("a", "b"), "ScopeFrequency(a, b)");
    tests.add(new ScopeFrequency("a", "b"), "SCOPEFREQUENCY(a, b)");
    
    // A bare 5 gives an int Constant and a quoted "5" gives a string Constant; a parameter name
    // containing a space must be double-quoted.
    tests.add(new QueryParameter("a", new Constant(5)), "QueryParameter(a, 5)");
    tests.add(new QueryParameter("a", new Constant("5")), "QueryParameter(a, \"5\")");
    tests.add(new QueryParameter("a b", new Constant(10)), "QueryParameter(\"a b\", 10)");
    
    // A null field name is written as "*:" in front of the phrase, and a null phrase as null(); a
    // named field such as fieldName:text takes a plain term with no TERM wrapper. The optional
    // second argument selects the ScoreMode, such as BM11, BM15 or POSITION.
    tests.add(new PhraseScore(null, new SearchTerm("test")), "PhraseScore(*:TERM(test))");
    tests.add(new PhraseScore(null, PhraseNear.near("a", "b")), "PhraseScore(*:near(a, b))");
    tests.add(new PhraseScore(null, PhraseNear.phrase("a", "b")), "PhraseScore(*:phrase(a, b))");
    tests.add(new PhraseScore(null, PhraseNear.phrase(new SearchTerm("a"), new PhraseOr("b", "c"))), "PhraseScore(*:phrase(a, or(b, c)))");
    tests.add(new PhraseScore(null, new SearchTerm("0x1234")), "PhraseScore(*:TERM(0x1234))");
    tests.add(new PhraseScore(null, new SearchTerm("test"), ScoreMode.BM11), "PhraseScore(*:TERM(test), BM11)");
    tests.add(new PhraseScore(null, new SearchTerm("test"), ScoreMode.BM15), "PhraseScore(*:TERM(test), BM15)");
    tests.add(new PhraseScore(null, new SearchTerm("test"), ScoreMode.POSITION), "PhraseScore(*:TERM(test), POSITION)");
    tests.add(new PhraseScore("fieldName", new SearchTerm("text")),  "PhraseScore(fieldName:text)");
    tests.add(new PhraseScore("field name", new SearchTerm("text")),  "PhraseScore(\"field name\":text)");
    tests.add(new PhraseScore(null, null), "PhraseScore(*:null())");
    
    tests.add(new PhraseMatch(null, new SearchTerm("test")), "PhraseMatch(*:TERM(test))");
    tests.add(new PhraseMatch(null, PhraseNear.near("a", "b")), "PhraseMatch(*:near(a, b))");
    tests.add(new PhraseMatch(null, PhraseNear.phrase("a", "b")), "PhraseMatch(*:phrase(a, b))");
    tests.add(new PhraseMatch(null, PhraseNear.phrase(new SearchTerm("a"), new PhraseOr("b", "c"))), "PhraseMatch(*:phrase(a, or(b, c)))");
    tests.add(new PhraseMatch("fieldName", new SearchTerm("text")),  "PhraseMatch(fieldName:text)");
    tests.add(new PhraseMatch("field name", new SearchTerm("text")),  "PhraseMatch(\"field name\":text)");
    tests.add(new PhraseMatch(null, null), "PhraseMatch(*:null())");
    
    // Typed wrappers force the constant type: string(5) stays a string even though 5 looks
    // numeric, and string(1999-13-19) stays a string even though it resembles a date.
    tests.add(new Constant("5"), "string(5)");
    tests.add(new Constant("5.5"), "string(5.5)");
    tests.add(new Constant("abc"), "string(abc)");
    tests.add(new Constant("1999-13-19"), "string(1999-13-19)");
    
    // integer and int are two names for the same wrapper.
    tests.add(new Constant(5), "integer(5)");
    tests.add(new Constant(5), "int(5)");
    
    tests.add(new Constant(5L), "long(5)");
    
    tests.add(new Constant(5.5f), "float(5.5)");
    
    tests.add(new Constant(5.5), "double(5.5)");
    
    // decimal(...) rows are built through the factory, unlike the untyped literal rows below,
    // which build BigDecimal Constants directly.
    tests.add(F.decimal("5.5"), "decimal(5.5)");
    tests.add(F.decimal("5"), "decimal(5)");
    
    // Hex literals become byte arrays, two digits per byte: 0x051112b1 gives the four bytes 0x05,
    // 0x11, 0x12, 0xB1, and a bare 0x gives an empty array.
    tests.add(new Constant(new byte[0]), "0x");
    tests.add(new Constant(new byte[] { 0x05, 0x11, 0x12, (byte)0xB1}), "0x051112b1");
    
    // Untyped numeric literals. The text 5 appears both here with a BigDecimal Constant and
    // further down with an int Constant, so the object parsed from "5" must compare equal to both.
    tests.add(new Constant(new BigDecimal("5")), "5");
    tests.add(new Constant(new BigDecimal("-5")), "-5");
    
    tests.add(new Constant(new BigDecimal("5.5")), "5.5");
    tests.add(new Constant(new BigDecimal("-5.5")), "-5.5");
    
    tests.add(new Constant(new BigDecimal("59832")), "59832");
    tests.add(new Constant(new BigDecimal("5.23")), "5.23");
    
    // 36893488147419103232 exceeds the long maximum of 9223372036854775807, so it can only be held
    // as a BigDecimal; the tiny fraction checks that small values keep every digit.
    tests.add(new Constant(new BigDecimal("36893488147419103232")), "36893488147419103232");
    tests.add(new Constant(new BigDecimal("0.00000000000000001")), "0.00000000000000001");
    
    tests.add(new Constant(5), "5");
    tests.add(new Constant(-5), "-5");
    
    // 34359738368 is above the int maximum of 2147483647, so the expected constant is a long; the
    // sign is part of the literal.
    tests.add(new Constant(34359738368L), "34359738368");
    tests.add(new Constant(-34359738368L), "-34359738368");
    
    // Negative float and double constants still need their type wrapper.
    tests.add(new Constant(-5.5f), "float(-5.5)");
    tests.add(new Constant(-5.5), "double(-5.5)");
    
    tests.add(new Constant(true), "true");
    tests.add(new Constant(false), "false");
    
    // point(5.5, 1) equals point(5.5, 1.0), so integer coordinates are read as doubles.
    tests.add(new Constant(new Point(5.5, 1.0)), "point(5.5, 1.0)");
    tests.add(new Constant(new Point(5.5, 1.0)), "point(5.5, 1)");
    
    // date(5000) takes a millisecond count; the other date rows give calendar text instead.
    tests.add(new Constant(new Date(5000)), "date(5000)");
    
    // Every text form of one instant must parse to the same Date: quoted or bare inside date(...),
    // or bare with dots or dashes. A time may follow a space or a T, and a trailing Z is accepted,
    // with each form expected to equal the text parsed without Z.
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14")), "date(\"1999-06-14\")");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14")), "date(1999-06-14)");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14")), "date(1999-06-14)");
    
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14")), "1999.06.14");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14")), "1999-06-14");
    tests.add(new Constant(BradatoDateFormat.parse("1999-06-14")), "1999-06-14");
    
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
    
    
    // Text that forms no literal becomes a stored field name: a lone "-", "5s", "5.5s" and
    // "1999-13-19e" all parse as field names, even though they begin like numbers or dates.
    tests.add(new StoredField("-"), "-");
    tests.add(new StoredField("-5s"), "-5s");
    tests.add(new StoredField("5s"), "5s");
    tests.add(new StoredField("5.5s"), "5.5s");
    tests.add(new StoredField("1999-13-19Ze"), "1999-13-19Ze");
    tests.add(new StoredField("1999-13-19e"), "1999-13-19e");
    
    // Names may start with a dot, as .score and .fields do, or be the single character *.
    tests.add(new StoredField(".score"), ".score");
    
    tests.add(new StoredField("test"), "test");
    tests.add(new StoredField("*"), "*");
    tests.add(new StoredField(".fields"), ".fields");
    tests.add(new StoredField("this_that"), "this_that");
    tests.add(new StoredField("this-that"), "this-that");
    
    // SOURCE(x), and further down cachedfield(x) and sortfield(x), all yield the same StoredField
    // as a bare x.
    tests.add(new StoredField("test"), "SOURCE(test)");
    
    tests.add(new StoredField("test"), "SOURCE(test)");
    
    // FieldLength and TotalTermFrequency names are also matched regardless of case.
    tests.add(new FieldLength("test"), "FIELDLENGTH(test)");
    tests.add(new FieldLength("test"), "FieldLength(test)");
    
    tests.add(new TotalTermFrequency("test"), "TOTALTERMFREQUENCY(test)");
    tests.add(new TotalTermFrequency("test"), "TotalTermFrequency(test)");
    
    // Double quotes make a string Constant, and a backslash escapes the next character: the text
    // "this\"that" gives the value this"that.
    tests.add(new Constant("this-that"), "\"this-that\"");
    tests.add(new Constant("this\"that"), "\"this\\\"that\"");
    tests.add(new Constant("this\\that"), "\"this\\\\that\"");
    
    // Single quotes make a field name instead. Inside them a double quote needs no escape, while a
    // doubled backslash still stands for one backslash.
    tests.add(new StoredField("this-that"), "'this-that'");
    tests.add(new StoredField("this\"that"), "'this\"that'");
    tests.add(new StoredField("this\\that"), "'this\\\\that'");
    
    // An unmatched leading quote is kept as part of the field name rather than starting a literal.
    tests.add(new StoredField("\"this-that"), "\"this-that");
    tests.add(new StoredField("'this-that"), "'this-that");
    
    // The AS keyword, in either case, sets the alias, which is the StoredField's second
    // constructor argument.
    tests.add(new StoredField("test", "foo"), "test as foo");
    
    tests.add(new StoredField("test", "foo"), "SOURCE(test) AS foo");
    
    // PRIMARY and FOREIGN are shorthands for CLAUSECONTEXT with the contexts .root and .clause;
    // leaving the context out gives null.
    tests.add(new ClauseContext(new StoredField("test"), ".root"), "PRIMARY(test)");
    tests.add(new ClauseContext(new StoredField("test"), ".clause"), "FOREIGN(test)");
    tests.add(new ClauseContext(new StoredField("test"), "foo"), "CLAUSECONTEXT(test, foo)");
    tests.add(new ClauseContext(new StoredField("test"), "*"), "CLAUSECONTEXT(test, *)");
    tests.add(new ClauseContext(new StoredField("test"), null), "CLAUSECONTEXT(test)");
    
    // The pattern argument is optional and is null when absent.
    tests.add(new RegexMatch(new StoredField("test"), null), "RegexMatch(test)");
    tests.add(new RegexMatch(new StoredField("test"), ".*"), "RegexMatch(test, .*)");
    
    tests.add(new Locate(new Constant("test"), new StoredField("field")), "Locate(\"test\", field)");
    tests.add(new Locate(new Constant("test"), new StoredField("field"), new Constant(5)), "Locate(\"test\", field, 5)");
    
    // The text after the first colon is the scope, so test:this:that keeps this:that whole; an AS
    // name becomes the last constructor argument. HTMLSCOPE and XMLSCOPE pass a HighlightMode
    // first.
    tests.add(new ScopeField("this", "that"), "SCOPE(this:that)");
    tests.add(new ScopeField("test", "this", "foo"), "SCOPE(test:this) as foo");
    tests.add(new ScopeField("test", "this:that", "foo"), "SCOPE(test:this:that) as foo");
    tests.add(new ScopeField(HighlightMode.HTML, "this", "that"), "HTMLSCOPE(this:that)");
    tests.add(new ScopeField(HighlightMode.HTML, "test", "this", "foo"), "HTMLSCOPE(test:this) as foo");
    tests.add(new ScopeField(HighlightMode.HTML, "test", "this:that", "foo"), "HTMLSCOPE(test:this:that) as foo");
    tests.add(new ScopeField(HighlightMode.XML, "this", "that"), "XMLSCOPE(this:that)");
    tests.add(new ScopeField(HighlightMode.XML, "test", "this", "foo"), "XMLSCOPE(test:this) as foo");
    tests.add(new ScopeField(HighlightMode.XML, "test", "this:that", "foo"), "XMLSCOPE(test:this:that) as foo");
    
    tests.add(new StoredField("test"), "cachedfield(test)");
    tests.add(new StoredField("test", "foo"), "cachedfield(test) as foo");
    
    tests.add(new StoredField("test"), "sortfield(test)");
    tests.add(new StoredField("test", "foo"), "sortfield(test) as foo");
    
    // UDF arguments given to the constructor or added later with addArgument must give the same
    // object. Positional arguments come first, then name=value parameters; quoted and bare values
    // such as "def" and def are equal, and 5 must equal the int, long and BigDecimal forms of the
    // parameter.
    tests.add(new UserDefinedField("foo", new StoredField("a"), new StoredField("b")), "UDF(foo, a, b)");
    tests.add(new UserDefinedField("foo"), "UDF(foo)");
    tests.add(new UserDefinedField("foo").addArgument(new StoredField("a")).addArgument(new StoredField("b")), "UDF(foo, a, b)");
    tests.add(new UserDefinedField("foo", new StoredField("a")).addArgument(new StoredField("b")), "UDF(foo, a, b)");
    tests.add(new UserDefinedField("foo").setParameter("a", "b"), "UDF(foo, a=b)");
    tests.add(new UserDefinedField("foo").setParameter("a b", "c"), "UDF(foo, \"a b\"=c)");
    tests.add(new UserDefinedField("foo", new StoredField("a")).setParameter("b", "c"), "UDF(foo, a, b=c)");
    tests.add(new UserDefinedField("foo").setParameter("abc", new BigDecimal("5.5")), "UDF(foo, abc=5.5)");
    tests.add(new UserDefinedField("foo").setParameter("abc", true), "UDF(foo, abc=true)");
    tests.add(new UserDefinedField("foo").setParameter("abc", false), "UDF(foo, abc=false)");
    tests.add(new UserDefinedField("foo").setParameter("abc", "def"), "UDF(foo, abc=def)");
    tests.add(new UserDefinedField("foo").setParameter("abc", "def"), "UDF(foo, abc=\"def\")");
    tests.add(new UserDefinedField("foo").setParameter("a", BradatoDateFormat.parse("1999-06-14")), "UDF(foo, a=1999-06-14)");
    tests.add(new UserDefinedField("foo").setParameter("abc", "def").setParameter("ghi", "jkl"), "UDF(foo, abc=\"def\", ghi=jkl)");
    tests.add(new UserDefinedField("foo").setParameter("abc", 5), "UDF(foo, abc=5)");
    tests.add(new UserDefinedField("foo").setParameter("abc", 5L), "UDF(foo, abc=5)");
    tests.add(new UserDefinedField("foo").setParameter("abc", new BigDecimal("5")), "UDF(foo, abc=5)");
    
    // Three-argument PRODUCT, SUM, MAX and MIN must equal the left-nested two-argument form, i.e.
    // (a*b)*c. MAX and MIN with a single argument, further down, are aggregates instead.
    tests.add(F.multiply(F.multiply(F.field("a"), F.field("b")), F.field("c")), "PRODUCT(a, b, c)");
    tests.add(F.add(F.add(F.field("a"), F.field("b")), F.field("c")), "SUM(a, b, c)");
    tests.add(F.max2(F.max2(F.field("a"), F.field("b")), F.field("c")), "MAX(a, b, c)");
    tests.add(F.min2(F.min2(F.field("a"), F.field("b")), F.field("c")), "MIN(a, b, c)");
    
    tests.add(F.add(F.field("b"), F.field("c")), "ADD(b, c)");
    tests.add(F.subtract(F.field("b"), F.field("c")), "SUBTRACT(b, c)");
    tests.add(F.multiply(F.field("b"), F.field("c")), "MULTIPLY(b, c)");
    tests.add(F.divide(F.field("b"), F.field("c")), "DIVIDE(b, c)");
    tests.add(F.mod(F.field("b"), F.field("c")), "MOD(b, c)");
    
    // Bitwise operators: BITNOT takes one argument and the others take two.
    tests.add(F.bitnot(F.field("b")), "BITNOT(b)");
    tests.add(F.bitand(F.field("b"), F.field("c")), "BITAND(b, c)");
    tests.add(F.bitor(F.field("b"), F.field("c")), "BITOR(b, c)");
    tests.add(F.bitxor(F.field("b"), F.field("c")), "BITXOR(b, c)");
    tests.add(F.bitandnot(F.field("b"), F.field("c")), "BITANDNOT(b, c)");

    // The decay may be given positionally or as decay=. Ranges follow as range(delta) or
    // range(delta=..., a=..., b=..., c=...), listed in the same order they were added.
    tests.add(new Freshness("date"), "freshness(date)");
    tests.add(new Freshness("date", 0.5), "freshness(date, decay=0.5)");
    tests.add(new Freshness("date", 0.5), "freshness(date, 0.5)");
    tests.add(new Freshness(new StoredField("date"), "freshness"), "freshness(date) as freshness");
    Freshness ranges = new Freshness("date");
    ranges.addRange(new FreshnessRange(500));
    ranges.addRange(new FreshnessRange(1000, 1.0, 2.0, 3.0));
    tests.add(ranges, "freshness(date, range(500), range(delta=1000, a=1.0, b=2.0, c=3.0))");
    
    // Single-argument aggregates; LAST(AVG(test)) shows that they nest.
    tests.add(F.avg(".score"), "AVG(.score)");
    tests.add(F.avg("test"), "AVG(test)");
    tests.add(F.min("test"), "MIN(test)");
    tests.add(F.max("test"), "MAX(test)");
    tests.add(F.sum("test"), "SUM(test)");
    tests.add(F.stdev("test"), "STDEV(test)");
    tests.add(F.count("test"), "COUNT(test)");
    tests.add(F.first("test"), "FIRST(test)");
    tests.add(F.last("test"), "LAST(test)");
    
    tests.add(F.last(F.avg("test")), "LAST(AVG(test))");
    
    // The random seed is written with a long(...) wrapper.
    tests.add(F.rand(383923L), "RANDOM(long(383923))");
    
    tests.add(F.radians("test"), "RADIANS(test)");
    tests.add(F.degrees("test"), "DEGREES(test)");
    
    tests.add(F.degrees(".score"), "DEGREES(.score)");
    tests.add(F.ceiling(".score"), "CEILING(.score)");
    tests.add(F.floor(".score"), "FLOOR(.score)");
    tests.add(F.round(".score"), "ROUND(.score)");
    tests.add(F.sign(".score"), "SIGN(.score)");
    tests.add(F.cot(".score"), "COT(.score)");
    
    // Date-part functions take one expression each.
    tests.add(F.exp(F.field("test")), "EXP(test)");
    tests.add(F.hour(F.field("test")), "HOUR(test)");
    tests.add(F.minute(F.field("test")), "MINUTE(test)");
    tests.add(F.second(F.field("test")), "SECOND(test)");
    tests.add(F.year(F.field("test")), "YEAR(test)");
    tests.add(F.quarter(F.field("test")), "QUARTER(test)");
    tests.add(F.month(F.field("test")), "MONTH(test)");
    tests.add(F.week(F.field("test")), "WEEK(test)");
    tests.add(F.dayOfMonth(F.field("test")), "DAYOFMONTH(test)");
    tests.add(F.dayOfWeek(F.field("test")), "DAYOFWEEK(test)");
    tests.add(F.dayOfYear(F.field("test")), "DAYOFYEAR(test)");
    
    // DATEADD and DATEDIFF take the CalendarField name first, then the date expression, then the
    // amount.
    tests.add(F.dateAdd(CalendarField.MONTH, F.field("test"), F.decimal("5")), "DATEADD(MONTH, test, 5)");
    tests.add(F.dateDiff(CalendarField.MONTH, F.field("test"), F.decimal("5")), "DATEDIFF(MONTH, test, 5)");
    
    // iif and if both build a Condition from a test, a then-value and an else-value.
    tests.add(new Condition(new Constant(1), new Constant(2), new Constant(3)), "iif(int(1), int(2), int(3))");
    tests.add(new Condition(new Constant(1), new Constant(2), new Constant(3)), "if(int(1), int(2), int(3))");
    // Switch lists WHEN/THEN pairs in addCase order; ELSE sets the default output and may be left
    // out. A null operand, WHEN value or THEN value prints and parses as null.
    Switch sw = new Switch(new Constant(1));
    sw.addCase(new Constant(2), new Constant(3));
    sw.addCase(new Constant(4), new Constant(5));
    sw.setDefaultOutput(new Constant(6));
    tests.add(sw, "switch(int(1) WHEN int(2) THEN int(3) WHEN int(4) THEN int(5) ELSE int(6))");
    
    sw = new Switch(new Constant(1));
    sw.addCase(new Constant(2), new Constant(3));
    sw.addCase(new Constant(4), new Constant(5));
    tests.add(sw, "switch(int(1) WHEN int(2) THEN int(3) WHEN int(4) THEN int(5))");
    
    sw = new Switch((FieldExpression)null);
    sw.addCase(null, new Constant(3));
    sw.addCase(new Constant(4), null);
    tests.add(sw, "switch(null WHEN null THEN int(3) WHEN int(4) THEN null)");
    
    tests.add(F.add(new StoredField("test"), new StoredField("foo")), "ADD(test, foo)");
    tests.add(F.add(new StoredField(".score"), new StoredField("foo")), "ADD(.score, foo)");
    
    // Comparison and logical operators, each written as a prefix function.
    tests.add(F.eq(new StoredField("test"), new StoredField("foo")), "EQ(test, foo)");
    tests.add(F.lt(new StoredField("test"), new StoredField("foo")), "LT(test, foo)");
    tests.add(F.gt(new StoredField("test"), new StoredField("foo")), "GT(test, foo)");
    tests.add(F.le(new StoredField("test"), new StoredField("foo")), "LE(test, foo)");
    tests.add(F.ge(new StoredField("test"), new StoredField("foo")), "GE(test, foo)");
    tests.add(F.ne(new StoredField("test"), new StoredField("foo")), "NE(test, foo)");
    
    tests.add(F.and(new StoredField("test"), new StoredField("foo")), "AND(test, foo)");
    tests.add(F.or(new StoredField("test"), new StoredField("foo")), "OR(test, foo)");
    tests.add(F.not(new StoredField("test"), new StoredField("foo")), "NOT(test, foo)");
    
    tests.add(new GeoDistance("position", 5.5, 6.6), "geodistance(position, 5.5, 6.6)");
    tests.add(new GeoBoost("position", 5.5, 6.6), "geoboost(position, 5.5, 6.6)");
    
    // docboost and promote give the same DocBoost; the third argument is quoted in the text.
    tests.add(new DocBoost("1", "2", "3"), "docboost(1, 2, \"3\")");
    tests.add(new DocBoost("1", "2", "3"), "promote(1, 2, \"3\")");
    
    // CAST targets a SchemaField type, DATE.<resolution> for a TimeResolution, or DECIMAL(*,
    // scale) as produced by toDecimal, here with scale 4.
    tests.add(new Cast(".score", SchemaField.Type.STRING), "CAST(.score as STRING)");
    tests.add(new Cast("test", SchemaField.Type.STRING), "CAST(test as STRING)");
    tests.add(new Cast("test", SchemaField.Type.INTEGER), "CAST(test as INTEGER)");
    
    tests.add(new Cast(F.avg("test"), SchemaField.Type.INTEGER), "CAST(AVG(test) as INTEGER)");
    tests.add(new Cast(F.avg("test"), TimeResolution.DAYS), "CAST(AVG(test) as DATE.DAYS)");
    
    tests.add(F.toDecimal(F.avg("test"), 4), "CAST(AVG(test) as DECIMAL(*, 4))");
    
    // A format containing quotes must itself be double-quoted.
    tests.add(new DateFormat("test", "M"), "DATEFORMAT(test, M)");
    tests.add(new DateFormat("test", "M'T'H"), "DATEFORMAT(test, \"M'T'H\")");
    
    tests.add(new SubString("test", 2, 5), "SUBSTRING(test, 2, 5)");
    tests.add(new SubString("test", 7, 11), "SUBSTRING(test, 7, 11)");
    
    // ZSCORE and STANDARDSCORE name the same StandardScore.
    tests.add(new StandardScore(F.field("test"), 3.0, 1.0), "ZSCORE(test, 3.0, 1.0)");
    tests.add(new StandardScore(F.field("test"), 1.0, 2.0), "STANDARDSCORE(test, 1.0, 2.0)");
    
    // Each case function accepts both its short and its long name.
    tests.add(new LowerCase("test"), "LOWER(test)");
    tests.add(new LowerCase("test"), "LOWERCASE(test)");
    
    tests.add(new UpperCase("test"), "UPPER(test)");
    tests.add(new UpperCase("test"), "UPPERCASE(test)");
    
    tests.add(new TitleCase("test"), "TITLECASE(test)");
    
    // Collate strength and decomposition are optional trailing arguments; leaving decomposition
    // out means DEFAULT_DECOMPOSITION.
    tests.add(new Collate(new StoredField("test")), "COLLATE(test)");
    tests.add(new Collate(new StoredField("test"), Collate.Strength.SECONDARY, Collate.DEFAULT_DECOMPOSITION, (String)null), "COLLATE(test, SECONDARY)");
    tests.add(new Collate(new StoredField("test"), Collate.Strength.SECONDARY, Collate.Decomposition.NONE, (String)null), "COLLATE(test, SECONDARY, NONE)");
    
    // Five spellings of the string-length function all give StringLength.
    tests.add(new StringLength(new StoredField("test")), "STRLEN(test)");
    tests.add(new StringLength(new StoredField("test")), "STRINGLENGTH(test)");
    tests.add(new StringLength(new StoredField("test")), "STRING_LENGTH(test)");
    tests.add(new StringLength(new StoredField("test")), "CHAR_LENGTH(test)");
    tests.add(new StringLength(new StoredField("test")), "CHARACTER_LENGTH(test)");
    
    
    // The trim character may be bare, single-quoted or double-quoted with the same result.
    tests.add(F.trim(new StoredField("test")), "TRIM(test)");
    tests.add(F.trim(new StoredField("test"), "x"), "TRIM(test, x)");
    tests.add(F.trim(new StoredField("test"), "x"), "TRIM(test, 'x')");
    tests.add(F.trim(new StoredField("test"), "x"), "TRIM(test, \"x\")");
    tests.add(F.rtrim(new StoredField("test")), "RTRIM(test)");
    tests.add(F.rtrim(new StoredField("test"), "x"), "RTRIM(test, x)");
    tests.add(F.rtrim(new StoredField("test"), "x"), "RTRIM(test, 'x')");
    tests.add(F.rtrim(new StoredField("test"), "x"), "RTRIM(test, \"x\")");
    tests.add(F.ltrim(new StoredField("test")), "LTRIM(test)");
    tests.add(F.ltrim(new StoredField("test"), "x"), "LTRIM(test, x)");
    tests.add(F.ltrim(new StoredField("test"), "x"), "LTRIM(test, 'x')");
    tests.add(F.ltrim(new StoredField("test"), "x"), "LTRIM(test, \"x\")");
    
    // Empty argument lists are allowed for CONCAT, COALESCE and UNION.
    tests.add(new Concat(), "CONCAT()");
    tests.add(new Concat(new StoredField("test"), new StoredField("foo")), "CONCAT(SOURCE(test), SOURCE(foo))");
    
    tests.add(new Coalesce(), "COALESCE()");
    tests.add(new Coalesce(new StoredField("test"), new StoredField("foo")), "COALESCE(SOURCE(test), SOURCE(foo))");
    // When COALESCE or UNION carries an alias, the text writes each argument as SOURCE(x, true);
    // that form must equal the object built from the argument array and the alias.
    tests.add(new Coalesce(new FieldExpression[] { new StoredField("test"), new StoredField("foo") }, "test"), "COALESCE(SOURCE(test, true), SOURCE(foo, true)) as test");
    
    tests.add(new Union(), "UNION()");
    tests.add(new Union(new StoredField("test"), new StoredField("foo")), "UNION(SOURCE(test), SOURCE(foo))");
    tests.add(new Union(new FieldExpression[] { new StoredField("test"), new StoredField("foo") }, "test"), "UNION(SOURCE(test, true), SOURCE(foo, true)) as test");
    
    // SCOREEXPLAIN() equals SCOREEXPLAIN(false); the constructor argument is the alias.
    tests.add(new ScoreExplain(null), "SCOREEXPLAIN()");
    tests.add(new ScoreExplain(null), "SCOREEXPLAIN(false)");
    tests.add(new ScoreExplain("score.explain"), "SCOREEXPLAIN(false) AS score.explain");
    
    tests.add(new MatchingFields(), "MATCHINGFIELDS()");
    tests.add(new MatchingFields("matching_fields"), "MATCHINGFIELDS() as matching_fields");
  
    tests.add(new MatchingTerms("test"), "MATCHINGTERMS(test)");
    tests.add(new MatchingTerms("test", "x"), "MATCHINGTERMS(test) AS x");
    // setScope corresponds to the :person suffix after the field name.
    MatchingTerms mt = new MatchingTerms("test");
    mt.setScope("person");
    tests.add(mt, "MATCHINGTERMS(test:person)");
    
    tests.add(new Teaser("test"), "TEASER(test)");
    // The two-argument ScopeTeaser must equal a text with AS sentence, so its alias comes from the
    // fragment scope; an explicit fragment=true makes no difference to equality.
    tests.add(new ScopeTeaser("test", "sentence"), "SCOPETEASER(test, fragmentScope=sentence) AS sentence");
    tests.add(new ScopeTeaser(null, "test", "sentence", "test.sentence"), "SCOPETEASER(test, fragmentScope=sentence) AS test.sentence");
    tests.add(new ScopeTeaser(null, "test", "sentence", "test.sentence"), "SCOPETEASER(test, fragmentScope=sentence, fragment=true) AS test.sentence");
    // Each setter matches one named option in the text. Option names are matched regardless of
    // case, spaces around = are allowed, single quotes hold values with punctuation, and
    // whitelist='a,b,c' is split into three entries.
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
    tests.add(teaser, "TEASER(test, fallback = blah, fragment=true, mergeFragments=false, numFragments=5, fragmentSize = 100, fragmentScope=sentence, separator='...', tokenizer=default, highlightScope=hl, matchscope=m, highlightmode=xml, whitelist='a,b,c')");
    
    // NULL, upper-case here, stands for a missing operand.
    tests.add(new Cast((FieldExpression)null, SchemaField.Type.STRING), "CAST(NULL as STRING)");
    tests.add(F.avg((FieldExpression)null), "AVG(NULL)");
    tests.add(new GeoDistance((FieldExpression)null, 5.5, 6.6, (String) null), "geodistance(NULL, 5.5, 6.6)");
    
    tests.add(new Teaser((FieldExpression)null, null), "TEASER(NULL)");

    // A query= option may be bare or double-quoted; both parse to the AND of two phrase queries.
    teaser = new Teaser("test");
    teaser.setQuery(new BooleanAndQuery(new PhraseQuery("a"), new PhraseQuery("b")));
    tests.add(teaser, "TEASER(test, query=AND(a, b))");

    teaser = new Teaser("test");
    teaser.setQuery(new BooleanAndQuery(new PhraseQuery("a"), new PhraseQuery("b")));
    tests.add(teaser, "TEASER(test, query=\"AND(a, b)\")");

    return tests;
  }
  
  // ArrayList subclass that lets data() add rows as (expected, text) pairs; each call wraps the
  // pair in the Object[] the runner unpacks into the constructor.
  private static class Tests extends ArrayList<Object[]>
  {
    /**
     * ArrayList is Serializable, hence the explicit version id.
     */
    private static final long serialVersionUID = 1L;
    public void add(FieldExpression expected, String value)
    {
      // Calls the inherited add(Object[]), not this overload, because the argument is a single
      // array.
      this.add(new Object[] { expected, value });
    }
  }
}
