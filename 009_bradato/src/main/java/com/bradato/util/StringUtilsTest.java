/*
 * Unit tests pinning the behaviour of the static text helpers in ModelStringUtils and StringUtils.
 * Covered areas include quoting and escaping into a StringBuilder, repeat, joins over arrays,
 * lists and index ranges, and integer splitting and IP parsing. Also covered are URL and UTF-8
 * conversion, nested-delimiter matching, whitespace compression, title-casing, ASCII filtering and
 * duration formatting. Each test builds its own inputs and shares no state with the others, so
 * they may run in any order. Edge cases (zero or negative counts, empty arrays, out-of-range
 * indexes) are fixed to specific results or to specific runtime exception types. The statically
 * imported repeat helper is itself under test and is also reused to build very long whitespace
 * inputs.
 */
package com.bradato.util;

import static com.bradato.util.ModelStringUtils.repeat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests the StringUtils class.
 */
public class StringUtilsTest {

  /**
   * The String overload of quote wraps the value in double quotes and puts a backslash before each
   * embedded double quote and each backslash; other characters such as the single quote and tab
   * pass through unescaped.
   */
  @Test
  public void testQuote() {
    Assert.assertEquals("\"hello there\"", ModelStringUtils.quote("hello there"));
    Assert.assertEquals("\"hello \\\"there\\\"\"", ModelStringUtils.quote("hello \"there\""));
    Assert.assertEquals("\"\"", ModelStringUtils.quote(""));
    Assert.assertEquals("\"\\\"\\\"\"", ModelStringUtils.quote("\"\""));
    Assert.assertEquals("\"'\"", ModelStringUtils.quote("'"));
    Assert.assertEquals("\"He said \\\"booga\\\"\"", ModelStringUtils.quote("He said \"booga\""));
    // A lone backslash comes out doubled, giving four characters: quote, backslash, backslash,
    // quote.
    Assert.assertEquals("\"\\\\\"", ModelStringUtils.quote("\\"));
    // A tab is copied as a raw tab character, not rewritten as backslash-t, so only quote and
    // backslash are escaped.
    Assert.assertEquals("\"\t\"", ModelStringUtils.quote("\t"));
    // Worked case with both escapes: the two-character input backslash-quote becomes a quote, an
    // escaped backslash (two chars), an escaped quote (two chars) and a closing quote, six
    // characters in all.
    Assert.assertEquals("\"\\\\\\\"\"", ModelStringUtils.quote("\\\""));

    // The StringBuilder overload appends the quoted value after the existing content instead of
    // replacing it, so "booga " keeps its prefix.
    StringBuilder sb1 = new StringBuilder("booga ");
    StringBuilder exp1 = new StringBuilder("booga \"wooga\"");

    ModelStringUtils.quote(sb1, "wooga");

    Assert.assertEquals(exp1.toString(), sb1.toString());

    StringBuilder sb2 = new StringBuilder("12345");
    StringBuilder exp2 = new StringBuilder("12345\"\"");

    ModelStringUtils.quote(sb2, "");

    Assert.assertEquals(exp2.toString(), sb2.toString());
  }

  /**
   * repeat appends the text count times to the builder; a count of zero or below, or empty text,
   * leaves the builder untouched and throws nothing.
   */
  @Test
  public void testRepeat() {
    // this repeat appends the same input "3" times, so that's only "1" new input, three times
    StringBuilder sb1 = new StringBuilder("prefix");
    // Worked case: "prefix" (6 chars) plus " one" (4 chars) three times gives 18 characters.
    StringBuilder exp1 = new StringBuilder("prefix one one one");
    ModelStringUtils.repeat(sb1, " one", 3);
    Assert.assertEquals(exp1.toString(), sb1.toString());

    // repeated "0" times -- does nothing
    ModelStringUtils.repeat(sb1, "blah", 0);
    // sb1 is reused from the previous step, so the expectation is still exp1; any stray append
    // would show up here.
    Assert.assertEquals(exp1.toString(), sb1.toString());

    // repeated single string with no length
    ModelStringUtils.repeat(sb1, "", 4);
    Assert.assertEquals(exp1.toString(), sb1.toString());

    // begins with no string, repeats one "1" time -- effectively, it should just be appended
    StringBuilder sb2 = new StringBuilder("");
    StringBuilder exp2 = new StringBuilder("fred");
    // With count 1 the call behaves like a plain append.
    ModelStringUtils.repeat(sb2, "fred", 1);
    Assert.assertEquals(exp2.toString(), sb2.toString());

    // repeat a negative number of times -- silently does nothing
    StringBuilder sb3 = new StringBuilder("");
    StringBuilder exp3 = new StringBuilder("");
    // A negative count must neither throw nor append; the builder stays empty.
    ModelStringUtils.repeat(sb3, " booga", -1);
    Assert.assertEquals(exp3.toString(), sb3.toString());
  }

  /**
   * parseIpAddress turns a dotted-quad string into one byte per octet.
   */
  @Test
  public void testParseIpAddress() {
    byte[] expected = {};
    assertTrue(Arrays.equals(expected, StringUtils.parseIpAddress("")));
    byte[] expected2 = {0, 0, 0, 0};
    assertTrue(Arrays.equals(expected2, StringUtils.parseIpAddress("0.0.0.0")));
  }

  @Test
  public void testParseIpAddressNegative() {
    // Non-numeric octets must raise IllegalArgumentException; fail is reached only when nothing is
    // thrown, so the empty catch is the passing path.
    try {
      StringUtils.parseIpAddress("fred.ddd.aaa.ddd");
      fail("should throw IllegalArgumentException");
    } catch (IllegalArgumentException nfe) {
    }
    byte[] expected = {1, 2, 3, 4};
    assertTrue(Arrays.equals(expected, StringUtils.parseIpAddress("")));
    try {
      StringUtils.parseIpAddress("");
      fail("should throw IllegalArgumentException");
    } catch (IllegalArgumentException nfe) {
    }
  }

  /**
   * indexOfNextLine is fed its own previous result as the next start, walking the text line by
   * line until it returns -1 when no further line exists.
   */
  @Test
  public void testIndexOfNextLine() {
    String str = "this is \na multi-line\r\n\r\nstring";
    int idx = StringUtils.indexOfNextLine(str, 0);
    assertEquals("first line", 10, idx);
    idx = StringUtils.indexOfNextLine(str, idx);
    assertEquals("second line", 26, idx);
    idx = StringUtils.indexOfNextLine(str, idx);
    assertEquals("third line", -1, idx);

    String str2 = "";
    idx = StringUtils.indexOfNextLine(str2, 0);
    assertEquals("first line", -1, idx);

    str2 = "";
    idx = StringUtils.indexOfNextLine(str2, 0);
    assertEquals("first line", 5, idx);

    // Every start from 0 through 5 must give the same index 7, and start 6 must move on to 11, so
    // the result depends on where the scan begins.
    String str3 = "hello\rwow\nbooga";
    idx = StringUtils.indexOfNextLine(str3, 0);
    assertEquals("first line", 7, idx);
    idx = StringUtils.indexOfNextLine(str3, 1);
    assertEquals("first line", 7, idx);
    idx = StringUtils.indexOfNextLine(str3, 2);
    assertEquals("first line", 7, idx);
    idx = StringUtils.indexOfNextLine(str3, 3);
    assertEquals("first line", 7, idx);
    idx = StringUtils.indexOfNextLine(str3, 4);
    assertEquals("first line", 7, idx);
    idx = StringUtils.indexOfNextLine(str3, 5);
    assertEquals("first line", 7, idx);
    idx = StringUtils.indexOfNextLine(str3, 6);
    assertEquals("first line", 11, idx);
  }

  /**
   * join places the separator only between elements: five ints give four separators, a single
   * element gives just its digits, and an empty array gives an empty result.
   */
  @Test
  public void testJoin() {
    int[] ints1 = {1, 2, 3, 4, 5};
    String sep = " ";
    int[] ints2 = new int[0];
    int[] ints3 = {44};

    Assert.assertEquals("1 2 3 4 5", ModelStringUtils.join(ints1, sep));
    Assert.assertEquals("", ModelStringUtils.join(ints2, sep));
    Assert.assertEquals("44", ModelStringUtils.join(ints3, sep));
    long[] longs1 = {};
    long[] longs2 = new long[0];
    long[] longs3 = {44L};
    Assert.assertEquals("1 2 3 4 5", ModelStringUtils.join(longs1, sep));
    Assert.assertEquals("", ModelStringUtils.join(longs2, sep));
    Assert.assertEquals("44", ModelStringUtils.join(longs3, sep));

    // The two-string overload takes a char separator and places it once between the two values.
    Assert.assertEquals("hello goodbye", ModelStringUtils.join("hello", "goodbye", ' '));
    Assert.assertEquals("", ModelStringUtils.join("", "", 'b'));

    String[] strings1 = {"", "", "", ""};
    Assert.assertEquals("foo", ModelStringUtils.join(strings1, ' ', 0, 1));
    Assert.assertEquals("fooxbar", ModelStringUtils.join(strings1, 'x', 0, 2));

    // Each block sets caught only in the expected catch; the finally assertion then fails the test
    // when no exception, or one of another type, is thrown, because caught stays false.
    boolean caught = false;
    try {
      // For the range overload, an empty range (0,0) or a reversed one (3,1) is expected to
      // surface as NegativeArraySizeException, not as a custom argument check.
      ModelStringUtils.join(strings1, ' ', 0, 0);
    } catch (NegativeArraySizeException e) {
      caught = true;
    } finally {
      Assert.assertEquals(true, caught);
    }
    caught = false;
    try {
      ModelStringUtils.join(strings1, ' ', 3, 1);
    } catch (NegativeArraySizeException e) {
      caught = true;
    } finally {
      Assert.assertEquals(true, caught);
    }
    caught = false;
    try {
      // A negative start, or an end past the last index of the four-element array, surfaces as
      // ArrayIndexOutOfBoundsException.
      ModelStringUtils.join(strings1, ' ', -2, 2);
    } catch (ArrayIndexOutOfBoundsException e) {
      caught = true;
    } finally {
      Assert.assertEquals(true, caught);
    }
    caught = false;
    try {
      ModelStringUtils.join(strings1, ' ', 2, 5);
    } catch (ArrayIndexOutOfBoundsException e) {
      caught = true;
    } finally {
      Assert.assertEquals(true, caught);
    }

    int[] ints10 = {};
    Assert.assertEquals("10  9  8", ModelStringUtils.join(ints10, "  ", 3));
    Assert.assertEquals("", ModelStringUtils.join(ints10, "  ", 0));

    caught = false;
    try {
      ModelStringUtils.join(ints10, "  ", 8);
    } catch (ArrayIndexOutOfBoundsException e) {
      caught = true;
    } finally {
      Assert.assertEquals(true, caught);
    }

    // handle empty arrays
    int[] ints11 = new int[0];
    Assert.assertEquals("", ModelStringUtils.join(ints11, "  ", 0));
    int[] ints100 = new int[0];
    Assert.assertEquals("", ModelStringUtils.join(ints100, "", 0, 0));

    caught = false;
    try {
      // On an empty int array, any end beyond 0 is out of range and must throw
      // ArrayIndexOutOfBoundsException.
      ModelStringUtils.join(ints100, "", 0, 1);
    } catch (ArrayIndexOutOfBoundsException e) {
      caught = true;
    } finally {
      Assert.assertEquals(true, caught);
    }

    int[] ints101 = {};
    Assert.assertEquals("", ModelStringUtils.join(ints101, "", 1, 4));
    Assert.assertEquals("", ModelStringUtils.join(ints101, "qq", 3, 3));

    caught = false;
    try {
      ModelStringUtils.join(ints101, "", -1, 2);
    } catch (ArrayIndexOutOfBoundsException e) {
      caught = true;
    } finally {
      Assert.assertEquals(true, caught);
    }

    caught = false;
    try {
      ModelStringUtils.join(ints101, "", 2, 7);
    } catch (ArrayIndexOutOfBoundsException e) {
      caught = true;
    } finally {
      Assert.assertEquals(true, caught);
    }

    caught = false;
    try {
      // An end below the start again yields NegativeArraySizeException, matching the String-array
      // cases above.
      ModelStringUtils.join(ints101, "", 2, -3);
    } catch (NegativeArraySizeException e) {
      caught = true;
    } finally {
      Assert.assertEquals(true, caught);
    }

    // The char-separator int overload repeats the string-separator range cases one for one and
    // must raise the same exception types.
    Assert.assertEquals("", ModelStringUtils.join(ints101, 'q', 1, 4));
    Assert.assertEquals("", ModelStringUtils.join(ints101, 'q', 3, 3));

    caught = false;
    try {
      ModelStringUtils.join(ints101, 'q', -1, 2);
    } catch (ArrayIndexOutOfBoundsException e) {
      caught = true;
    } finally {
      Assert.assertEquals(true, caught);
    }

    caught = false;
    try {
      ModelStringUtils.join(ints101, 'q', 2, 7);
    } catch (ArrayIndexOutOfBoundsException e) {
      caught = true;
    } finally {
      Assert.assertEquals(true, caught);
    }

    caught = false;
    try {
      ModelStringUtils.join(ints101, 'q', 2, -3);
    } catch (NegativeArraySizeException e) {
      caught = true;
    } finally {
      Assert.assertEquals(true, caught);
    }

    List<String> slist1 = Arrays.asList(new String[] {"", "", "", ""});
    Assert.assertEquals("", ModelStringUtils.join(slist1, ""));
    Assert.assertEquals("feefiefofum", ModelStringUtils.join(slist1, ""));

    // An empty list produces no elements and so no separator, giving an empty result for both the
    // empty and the single-space separator.
    List<String> slist2 = Arrays.asList(new String[] {});
    Assert.assertEquals("", ModelStringUtils.join(slist2, ""));
    Assert.assertEquals("", ModelStringUtils.join(slist2, " "));
  }

  /**
   * Pass in an array of int values that is too small.
   */
  @Test
  public void testSplitIntArrayNegative() {

    String line2 = "";
    
    //Too many
    try {
      StringUtils.splitIntArray(line2, ',', 4);
      // Reached only if splitIntArray accepts a field count that does not fit the input; the empty
      // catch is the passing path.
      fail("Expected Exception");
    } catch (IllegalArgumentException e) {
    }
  }

  /**
   * splitIntArray parses delimited integer fields into an array whose length is given by the third
   * argument.
   */
  @Test
  public void testSplitIntArray() {
    boolean caught = false;
    
    String line1 = "";
    int[] exp1 = {};
    assertTrue(Arrays.equals(exp1, StringUtils.splitIntArray(line1, ',', 7)));
    
    //Too few
    caught = false;
    // Asking for a count that does not fit the fields is expected to surface here as
    // ArrayIndexOutOfBoundsException, unlike the IllegalArgumentException case in the negative
    // test.
    try {
      StringUtils.splitIntArray(line1, ',', 2);
    } catch (ArrayIndexOutOfBoundsException e) {
      caught = true;
    } finally {
      Assert.assertEquals(true, caught);
    }    
    
    //zero 
    String line3 = "";
    int[] exp3 = {};
    assertTrue(Arrays.equals(exp3, StringUtils.splitIntArray(line3, ',', 4)));

    //single
    String line4 = "1234";
    int[] exp4 = {1234};
    // When the separator never occurs, the whole string is parsed as one field, so "1234" with 'z'
    // gives {1234}.
    assertTrue(Arrays.equals(exp4, StringUtils.splitIntArray(line4, 'z', 1)));
    
    String line5 = "";
    int[] exp5 = {0};
    int[] exp5a = {};
    assertTrue(Arrays.equals(exp5, StringUtils.splitIntArray(line5, ',', 1)));
    assertTrue(Arrays.equals(exp5a, StringUtils.splitIntArray(line5, ',', 0)));    
  }

  @Test
  public void testUrlEncode() {
    // URL encoding percent-escapes the slash as %2F; testUrlDecode checks the reverse mapping.
    assertEquals("foo%2Fbar", StringUtils.urlEncode("foo/bar"));
  }

  @Test
  public void testUrlDecode() {
    assertEquals("foo/bar", StringUtils.urlDecode("foo%2Fbar"));
  }

  @Test
  public void testEncode() {
    // encode on a long gives its plain decimal text, keeping a leading minus sign and giving "0"
    // for zero.
    assertEquals("5", StringUtils.encode(5L));
    assertEquals("-1000", StringUtils.encode(-1000L));
    assertEquals("0", StringUtils.encode(0L));
  }

  /**
   * findMatchingClose counts nested open/close pairs from the start index and returns the index of
   * the close that balances the open found there.
   */
  @Test
  public void testFindMatchingClose() {
    String line = "[[Image:Pierre Joseph Proudhon.jpg|thumb|right|150px|[[Mutualism (economic theory)|Mutualist]] [[Pierre-Joseph Proudhon]] was the first self-described anarchist.]]";

    int endIdx = StringUtils.findMatchingClose("[[", "]]", line, 0);
    // The outer "[[" at index 0 contains two nested pairs, so the balancing "]]" is the last one,
    // at length minus 2.
    assertEquals(line.length() - 2, endIdx);

    line = "[[Image:Pierre Joseph Proudhon.jpg|thumb|right|150px|[[Mutualism (economic theory)|Mutualist]] [[Pierre-Joseph Proudhon]] was the first self-described anarchist.]] [[ ]]";
    endIdx = StringUtils.findMatchingClose("[[", "]]", line, 0);
    // Appending " [[ ]]" adds 6 characters after the outer close, so the expected index shifts to
    // length minus 8 (2 for the close itself plus 6).
    assertEquals(line.length() - 8, endIdx);

    line = "";
    assertEquals(11, StringUtils.findMatchingClose("(", ")", line, 0));
    assertEquals(9, StringUtils.findMatchingClose("(", ")", line, 1));
    assertEquals(9, StringUtils.findMatchingClose("(", ")", line, 2));
    assertEquals(5, StringUtils.findMatchingClose("(", ")", line, 3));
    assertEquals(9, StringUtils.findMatchingClose("(", ")", line, 5));
    assertEquals(9, StringUtils.findMatchingClose("(", ")", line, 6));
    assertEquals(9, StringUtils.findMatchingClose("(", ")", line, 7));
    assertEquals(11, StringUtils.findMatchingClose("(", ")", line, 8));
    assertEquals(11, StringUtils.findMatchingClose("(", ")", line, 9));
    assertEquals(-1, StringUtils.findMatchingClose("(", ")", line, 10));
    assertEquals(-1, StringUtils.findMatchingClose("(", ")", line, 11));
    line = "";
    assertEquals(-1, StringUtils.findMatchingClose("(", ")", line, 7));
  }

  @Test
  public void testLastIndexBefore() {
    String normal = "";
    assertEquals(normal.length() - 2, StringUtils.lastIndexOfBefore(normal, "|", "[["));

    String line = "";
    assertEquals(8, StringUtils.lastIndexOfBefore(line, "|", "[["));
  }

  @Test
  public void testStripOffInvalidXmlCharacters() {
    Assert.assertEquals("abcdefg", StringUtils.stripOffInvalidXmlCharacters("abcdefg", "")); // no-op

    Assert.assertEquals("", StringUtils.stripOffInvalidXmlCharacters("", "")); // chars 0 to 31 are
                                                                               // invalid
    Assert.assertEquals("", StringUtils.stripOffInvalidXmlCharacters("", ""));
    Assert.assertEquals("", StringUtils.stripOffInvalidXmlCharacters("", ""));
    Assert.assertEquals("", StringUtils.stripOffInvalidXmlCharacters("", "!"));
  }

  @Test
  public void testStripOffNonAlphanums() {
    Assert.assertEquals("", StringUtils.stripOffNonAlphanums("", "", "")); // keep the letters
    Assert.assertEquals("", StringUtils.stripOffNonAlphanums("", "abcde", "#")); // add hash and
                                                                                 // remove letters
    Assert.assertEquals("ababab", StringUtils.stripOffNonAlphanums("")); // default is to also
                                                                          // remove all digits
    Assert.assertEquals("", StringUtils.stripOffNonAlphanums("", "%.,", "_"));
    Assert.assertEquals("abcdef_g", StringUtils.stripOffNonAlphanums("", "", "")); // params optional
    Assert.assertEquals("abcdef_g", StringUtils.stripOffNonAlphanums("", null, null)); // params
                                                                             // optional

    // unicode characters are not stripped off
    Assert.assertEquals("\u1e00hello", StringUtils.stripOffNonAlphanums(""));
    Assert.assertEquals("", StringUtils.stripOffNonAlphanums("", "", ""));
  }

  /**
   * The trimmed variant trims each field and drops fields left empty, so ",,," split on "," yields
   * an empty list.
   */
  @Test
  public void testTrimming() {
    Assert.assertEquals(Arrays.asList(new String[] {}),
        StringUtils.getTrimmedDelimitedStringValueList("", ","));
    Assert.assertEquals(Arrays.asList(new String[] {}),
        StringUtils.getTrimmedDelimitedStringValueList(",,,", ","));

    Assert.assertEquals(Arrays.asList(new String[] {"", "", ""}), StringUtils
        .getTrimmedDelimitedStringValueList("", ","));
    Assert.assertEquals(Arrays.asList(new String[] {"", "", ""}), StringUtils
        .getTrimmedDelimitedStringValueList("", ","));

    Assert.assertEquals(Arrays.asList(new String[] {"", "", "", "", ""}), StringUtils
        .getDelimitedStringValueList("", ",", true, false));
    Assert.assertEquals(Arrays.asList(new String[] {"", "", "", ""}), StringUtils
        .getDelimitedStringValueList("", ",", true, false));

    Assert.assertEquals(Arrays.asList(new String[] {"", "", "", "", " "}), StringUtils
        .getDelimitedStringValueList("", ",", false, false));
    Assert.assertEquals(Arrays.asList(new String[] {"", "", "", "", " "}), StringUtils
        .getDelimitedStringValueList("", ",", false, true));
    Assert.assertEquals(Arrays.asList(new String[] {"", "", "", ""}),
        StringUtils.getDelimitedStringValueList("", ",", true, true));

    // delimiter is part of string
    Assert.assertEquals(Arrays.asList(new String[] {}),
        StringUtils.getTrimmedDelimitedStringValueList("qwer", "qwer"));
    Assert.assertEquals(Arrays.asList(new String[] {"", ""}),
        StringUtils.getTrimmedDelimitedStringValueList("aqwter", "qwer"));

    Assert.assertEquals(Arrays.asList(new String[] {"", "", ""}),
        StringUtils.getTrimmedDelimitedStringValueList("", " "));

    // Eight spaces split on a single space give only empty fields, so the trimmed list is empty.
    Assert.assertEquals(Arrays.asList(new String[] {}),
        StringUtils.getTrimmedDelimitedStringValueList("        ", " "));
  }

  @Test
  public void testCompressWhitespace() {
    // text has two consecutive spaces
    Assert.assertEquals("", StringUtils.compressWhitespace(""));

    // text has two consecutive spaces, one of which is a non-breaking space
    Assert.assertEquals("", StringUtils.compressWhitespace(""));

    // Builds a long run of spaces by repeating six spaces 1000 times (6000 characters) to exercise
    // compression on long whitespace runs.
    StringBuilder s = new StringBuilder("");
    repeat(s, "      ", 1000);
    s.append("");
    Assert.assertEquals("", StringUtils.compressWhitespace(s.toString()));

    // all kinds of various sequences of two spaces and other whitespace characters
    Assert.assertEquals("", StringUtils.compressWhitespace("")); // two NO-BREAK SPACE chars
    Assert.assertEquals("", StringUtils.compressWhitespace("")); // multiple NO-BREAK SPACE chars
    Assert.assertEquals("", StringUtils.compressWhitespace("")); // multiple spaces
    Assert.assertEquals("", StringUtils.compressWhitespace("")); // everything
    Assert.assertEquals("", StringUtils.compressWhitespace("")); // two FIGURE SPACE characters
    Assert.assertEquals("", StringUtils.compressWhitespace("")); // one NO-BREAK SPACE
    Assert.assertEquals("", StringUtils.compressWhitespace(""));
    Assert.assertEquals("", StringUtils.compressWhitespace("")); // one FIGURE SPACE
    Assert.assertEquals("", StringUtils.compressWhitespace(""));
    Assert.assertEquals("", StringUtils.compressWhitespace("")); // space after one FIGURE SPACE
    Assert.assertEquals("", StringUtils.compressWhitespace(""));
    Assert.assertEquals("",
        StringUtils.compressWhitespace("")); // space before everything and two NO-BREAK SPACEs
    Assert.assertEquals("", StringUtils.compressWhitespace("")); // two spaces and EN SPACE char
    Assert.assertEquals("", StringUtils.compressWhitespace("")); // EN SPACE char and two spaces
    Assert.assertEquals("", StringUtils.compressWhitespace("")); // two EN SPACE chars
  }

  @Test
  public void testCompressWhitespace2() throws IOException {
    // text has two consecutive spaces
    Assert.assertEquals("", StringUtils.compressWhitespace("", true));

    // text has two consecutive spaces, one of which is a non-breaking space
    Assert.assertEquals("", StringUtils.compressWhitespace("", true));

    // Same as the long-run case in testCompressWhitespace but ten times larger, 60000 spaces, with
    // the flag set to true.
    StringBuilder s = new StringBuilder("");
    repeat(s, "      ", 10000);
    s.append("");
    Assert.assertEquals("", StringUtils.compressWhitespace(s.toString(), true));
  }

  @Test
  public void testCompressWhitespace3() throws IOException {
    // text has two consecutive spaces
    Assert.assertEquals("", StringUtils.compressWhitespace("", false));

    // text has two consecutive spaces, one of which is a non-breaking space
    Assert.assertEquals("", StringUtils.compressWhitespace("", false));

    // Same 60000-space input as testCompressWhitespace2, run with the flag set to false.
    StringBuilder s = new StringBuilder("");
    repeat(s, "      ", 10000);
    s.append("");
    Assert.assertEquals("", StringUtils.compressWhitespace(s.toString(), false));
  }

  @Test
  public void testToTitleCase() {
    Assert.assertEquals("", StringUtils.toTitleCase(""));

    Assert.assertEquals("", StringUtils.toTitleCase("")); // capitalize
    Assert.assertEquals("", StringUtils.toTitleCase(""));

    // a symbol without case (U+2656) is left unchanged
    Assert.assertEquals("Booga Wooga \u2656", StringUtils.toTitleCase("booga wooga \u2656"));

    // recognize unicode whitespace, uppercase afterwards
    Assert.assertEquals("", StringUtils.toTitleCase(""));

    // unicode side-effects
    Assert.assertEquals("", StringUtils.toTitleCase(""));
    // Each of U+1680 and U+2000 through U+2003 counts as a word break, so the letter after each is
    // uppercased.
    Assert.assertEquals("One Two\u1680Three\u2000Four\u2001Five\u2002Six\u2003Seven",
        StringUtils.toTitleCase("one two\u1680three\u2000four\u2001five\u2002six\u2003seven"));

    Assert.assertEquals("", StringUtils.toTitleCase(""));

    // line and paragraph separators and other unicode spaces; FIGURE SPACE does not break words
    Assert.assertEquals("One\u2028Two\u2029Three\u205fFour\u3000Five\u2007six",
        StringUtils.toTitleCase("one\u2028two\u2029three\u205ffour\u3000five\u2007six"));
  }

  @Test
  public void testStripOffNonAscii() {
    Assert.assertEquals("", StringUtils.stripOffNonAscii(""));

    Assert.assertEquals("", StringUtils.stripOffNonAscii(""));

    StringBuilder in1 = new StringBuilder("");
    // All 128 ASCII code units, control characters included, must pass through stripOffNonAscii
    // unchanged.
    for (int i = 0; i < 128; ++i) {
      in1.append((char) i);
    }
    String out1 = in1.toString();
    Assert.assertEquals(out1, StringUtils.stripOffNonAscii(in1.toString()));

    StringBuilder in2 = new StringBuilder("");
    // The input holds every char value 0 to 65535, including surrogate code units; only the first
    // 128 may survive, in their original order, so the output must equal out1.
    for (int i = 0; i < 65536; ++i) {
      in2.append((char) i);
    }
    Assert.assertEquals(out1, StringUtils.stripOffNonAscii(in2.toString()));
  }

  @Test
  public void testIsAsciiChar() {
    // i is declared outside the loops so the second loop continues from the 128 boundary; every
    // char value is checked on one side or the other.
    int i;
    for (i = 0; i < 128; ++i) {
      Assert.assertEquals(true, StringUtils.isAsciiChar((char) i));
    }

    for (i = 128; i < 65536; ++i) {
      Assert.assertEquals(false, StringUtils.isAsciiChar((char) i));
    }
  }

  @Test
  public void testEscape() throws Exception {

    StringBuilder sb1 = new StringBuilder("booga ");
    StringBuilder exp1 = new StringBuilder("booga wo\\\"o\\\"ga \\\\");
    ModelStringUtils.escape(sb1, "");
    Assert.assertEquals(exp1.toString(), sb1.toString());

    StringBuilder sb2 = new StringBuilder("");
    StringBuilder exp2 = new StringBuilder("");
    ModelStringUtils.escape(sb2, "");
    Assert.assertEquals(exp2.toString(), sb2.toString());

    // Code points 0 to 4095 all lie in the Basic Multilingual Plane, so Character.toChars returns
    // one char each; the catch only reports a code point that fails.
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < 4096; i++) {
      try {
        sb.append(Character.toChars(i));
      } catch (Exception e) {
        System.err.println(i);
      }
    }
    // Both String encode overloads run on this 4096-character input only to check that they
    // complete without throwing; their results are not compared.
    StringUtils.encode(sb.toString(), false);
    StringUtils.encode(sb.toString());
    Assert.assertEquals("7", StringUtils.encode(7L));
    // UTF-8 conversion must round-trip "foo" in both directions, bytes to string and string to
    // bytes.
    Assert.assertEquals("foo", StringUtils.getUtf8String("foo".getBytes("UTF-8")));
    Assert.assertArrayEquals("foo".getBytes("UTF-8"), StringUtils.getUtf8Bytes("foo"));
    // A space is encoded as '+', not %20, and urlDecode turns '+' back into a space.
    Assert.assertEquals("foo+bar", StringUtils.urlEncode("foo bar"));
    Assert.assertEquals("foo bar", StringUtils.urlDecode("foo+bar"));
  }

  @Test
  public void testStackTrace() {
    try {
      throw new IllegalArgumentException("foo bar");
    } catch (Exception e) {
      // The rendered stack trace must include the exception message text.
      String s = StringUtils.getStackTraceAsString(e);
      assertTrue(s.contains("foo bar"));
    }
  }

  @Test
  public void testMillisecondsToString() {
    // Worked case: 12530954 ms is 3 hours (10800000) with 1730954 left, then 28 minutes (1680000)
    // with 50954 left, then 50 seconds with 954 ms left.
    Assert.assertEquals("3 hours; 28 minutes; 50 seconds; 954 ms.",
        StringUtils.millisecondsToString(12530954L));
    // Zero components are omitted and a count of one uses the singular unit; the trailing period
    // appears only when a millisecond part is printed.
    Assert.assertEquals("1 minute", StringUtils.millisecondsToString(60000L));
    Assert.assertEquals("", StringUtils.millisecondsToString(0L));
    Assert.assertEquals("1 hour; 1 minute; 1 second; 1 ms.",
        StringUtils.millisecondsToString(3661001L));
    Assert.assertEquals("20 minutes; 2 ms.", StringUtils.millisecondsToString(1200002L));
    // 3602000 ms is 3600000 for one hour plus 2000 for two seconds, so minutes and milliseconds
    // are left out.
    Assert.assertEquals("1 hour; 2 seconds", StringUtils.millisecondsToString(3602000L));
    // Days appear for large values: 6000000000000000001 ms divided by 86400000 gives 69444444444
    // days with 38400001 ms left, which is 10 hours, 40 minutes and 1 ms.
    Assert.assertEquals("69444444444 days; 10 hours; 40 minutes; 1 ms.",
        StringUtils.millisecondsToString(6000000000000000001L));
    // A negative input keeps its sign on the leading component: -60000 gives "-1 minute".
    Assert.assertEquals("-1 minute", StringUtils.millisecondsToString(-60000L));    
  }

  @Test
  public void testGetFirst() {
    // getFirst returns the first element that is neither null nor blank.
    Assert.assertEquals("bleah", StringUtils.getFirst(new String[] {"bleah"}));
    Assert.assertEquals("", StringUtils.getFirst(new String[] {"", "\t", "\n\r", ""}));
    // "", "  " and null are skipped in turn, and the scan stops at "foo" without reaching "bar".
    Assert.assertEquals("foo", StringUtils.getFirst(new String[]{"", "  ", null, "foo", "bar"}));
    // An empty array, or one holding only blanks, yields null rather than an empty string.
    Assert.assertNull(StringUtils.getFirst(new String[0]));
    Assert.assertNull(StringUtils.getFirst(new String[] {" "}));
    Assert.assertNull(StringUtils.getFirst(new String[] {"  ", ""}));
    // different unicode whitespace
    Assert.assertEquals("", StringUtils.getFirst(new String[] {
        "", "", "\u2004\u2005\u2006\u2008\u2009\u200a", "", "", ""}));
  }
}
