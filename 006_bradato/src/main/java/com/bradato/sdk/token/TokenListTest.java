/*
 * Unit tests for TokenList and the types it works with: Token, TokenIterator, Position,
 * PositionIterator, ScopeInfo and the query tree's clone. Tests build lists by adding tokens with
 * position increments, annotations, offsets and scopes, then check the list's behaviour. They also
 * check its toString form, its valueOf parser, and that clones and iterator edits behave
 * independently. Most tests end by passing the list to assertSerializable, which round-trips it
 * through Java serialization and through the legacy V0 external format. Both copies must equal the
 * input.
 */
package com.bradato.sdk.token;

import com.bradato.sdk.search.query.BooleanAndQuery;
import com.bradato.sdk.search.query.BooleanOrQuery;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.SubQuery;
import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.query.phrase.SearchTerm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Assert;
import org.junit.Test;

public class TokenListTest
{
  /**
   * Prints a blank line and then the tagged message to standard error, so each test's console
   * output starts on its own line.
   */
  private static void info(String message)
  {
    System.err.println("");
    System.err.println("INFO: " + message);
  }
  
  /**
   * Converts tokens to their toString forms in the same order, so a Token array such as the result
   * of Position.get can be compared with assertArrayEquals; no tokens gives an empty array.
   */
  public String[] asString(Token... tokens)
  {
    String[] values = new String[tokens.length];
    for(int i = 0; i < values.length; i++)
    {
      values[i] = tokens[i].toString();
    }
    return values;
  }
  
  //test that a tokenlist can be read as java serialized and V0 externalized
  private TokenList assertSerializable(TokenList input) throws Exception
  {
    //test that the input list can be java serialized to and from a ByteArrayOutputStream, then save and return the result
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The stream is closed in the finally block so its buffered data is flushed into out before
    // toByteArray is read below; without the close the byte array could be cut short.
    ObjectOutputStream oos = new ObjectOutputStream(out);
    try
    {
      oos.writeObject(input);
    }
    finally
    {
      oos.close();
    }
    ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
    // A fresh ObjectInputStream reads the bytes back; the cast holds because exactly one TokenList
    // was written.
    TokenList output = (TokenList) new ObjectInputStream(in).readObject();
    // The copy is a distinct object, so this checks that TokenList.equals compares contents.
    Assert.assertEquals(input, output);
    
    //test that the input list written in V0 format can be readExternal'ed
    ByteArrayOutputStream legacyOut = new ByteArrayOutputStream();
    // A second, independent round trip: the legacy writer's bytes must be accepted by readExternal
    // on a new empty list and yield an equal list.
    input.writeExternalV0(new DataOutputStream(legacyOut));
    TokenList legacyList = new TokenList();
    legacyList.readExternal(new DataInputStream(new ByteArrayInputStream(legacyOut.toByteArray())));
    Assert.assertEquals("V0 Deserialize", input, legacyList);
    
    // Returns the Java-serialized copy, not the V0 one; the annotation tests check
    // containsAnnotation on this result.
    return output;
  }
  
  @Test
  public void testNullToken() throws Exception
  {
    TokenList tokens = new TokenList();
    try {
      // The cast selects the Token overload of add; a null token must be rejected with
      // IllegalArgumentException.
      tokens.add((Token) null);
      Assert.fail("Expected IllegalArgumentException");
    } catch (IllegalArgumentException e) { }
    // The list is still serialized after the rejected add, so a failed add must leave it in a
    // writable state.
    assertSerializable(tokens);
  }
  
  @Test
  public void testLongToken() throws Exception
  {
    // Both the buffer capacity and the loop count are 1 << 17 = 131072; the single token built
    // from the buffer is then sent through both serialization formats.
    StringBuilder buffer = new StringBuilder(1 << 17);
    for (int i = 0; i < (1 << 17); ++i)
    {
        buffer.append("");
    }
    TokenList tokens = new TokenList();
    tokens.add(new Token(buffer.toString()));
    assertSerializable(tokens);
  }
  
  @Test
  public void testOffsets1() 
  {
    TokenList tokens = new TokenList();
    // An empty list reports -1 for both offsets.
    Assert.assertEquals(-1l, tokens.getStartOffset());
    Assert.assertEquals(-1l, tokens.getEndOffset());
    
    Token t = new Token("");
    t.setStartOffset(0);
    t.setEndOffset(5);
    tokens.add(t);
    
    t = new Token("");
    t.setStartOffset(6);
    t.setEndOffset(10);
    tokens.add(t);
    
    // The start comes from the first token and the end from the last: spans 0–5 and 6–10 give 0
    // and 10.
    Assert.assertEquals(0l, tokens.getStartOffset());
    Assert.assertEquals(10l, tokens.getEndOffset());
  }
  
  @Test
  public void testOffsets2() throws Exception 
  {
    TokenList tokens = new TokenList();
    Assert.assertEquals(-1l, tokens.getStartOffset());
    Assert.assertEquals(-1l, tokens.getEndOffset());
    
    // add(String) creates a token with no offsets set.
    tokens.add("");
    
    Token t = new Token("");
    t.setStartOffset(6);
    t.setEndOffset(10);
    tokens.add(t);
    
    // The first token has no offsets, so the start is taken from the next token that has one: 6,
    // not -1.
    Assert.assertEquals(6l, tokens.getStartOffset());
    Assert.assertEquals(10l, tokens.getEndOffset()); 
    assertSerializable(tokens);
  }
  
  @Test
  public void testOffsets3() throws Exception
  {
    TokenList tokens = new TokenList();
    Assert.assertEquals(-1l, tokens.getStartOffset());
    Assert.assertEquals(-1l, tokens.getEndOffset());
    
    Token t = new Token("");
    t.setStartOffset(0);
    t.setEndOffset(5);
    tokens.add(t);
    
    // A trailing token without offsets does not change the end, which stays at the earlier token's
    // 5.
    tokens.add("");
    
    Assert.assertEquals(0l, tokens.getStartOffset());
    Assert.assertEquals(5l, tokens.getEndOffset());  
    assertSerializable(tokens);
  }
  
  @Test
  public void testNoOffsets() throws Exception
  {
    TokenList tokens = new TokenList();
    Assert.assertEquals(-1l, tokens.getStartOffset());
    Assert.assertEquals(-1l, tokens.getEndOffset());
    
    tokens.add("");
    tokens.add("");
    
    // When no token carries offsets, both values stay at -1.
    Assert.assertEquals(-1l, tokens.getStartOffset());
    Assert.assertEquals(-1l, tokens.getEndOffset());    
    assertSerializable(tokens);
  }
  
  @Test
  public void testRecursiveAdd() throws Exception
  {
    TokenList tokens = new TokenList();
    // Adding the list to itself appends its contents as they were before the call, so the size
    // doubles each time: 0, then 1 after the string add, then 2, 4, 8.
    tokens.add(tokens);          // adding an empty self is a no-op
    Assert.assertEquals(0, tokens.size());
    tokens.add("");           // now self contains one token: ''
    Assert.assertEquals(1, tokens.size());
    tokens.add(tokens);          // now self contains two tokens: '' ''
    Assert.assertEquals(2, tokens.size());  
    tokens.add(tokens);          // now self contains four tokens: '' '' '' ''
    Assert.assertEquals(4, tokens.size());  
    tokens.add(tokens);          // now self contains eight tokens: '' '' '' '' '' '' '' ''
    Assert.assertEquals(8, tokens.size());
    assertSerializable(tokens);
  }
  
  @Test
  public void testSurface() throws Exception
  {
    Token token = new Token("hello");
    // A fresh token is a surface form; setting SCOPE_END makes isSurfaceForm false.
    Assert.assertTrue(token.isSurfaceForm());
    token.setAnnotation(TokenAnnotation.SCOPE_END);
    Assert.assertFalse(token.isSurfaceForm());
    
    TokenList list = new TokenList();
    token = new Token("start");
    token.setAnnotation(TokenAnnotation.LEMMA);
    list.add(token);
    // The only token at this position is a LEMMA, so the position has no surface token and
    // getSurfaceToken returns null.
    Assert.assertNull(list.positions().next().getSurfaceToken());
    
    token = new Token("surface");
    // Increment 0 puts the token at the same position as the lemma, and this unannotated token
    // becomes the surface token.
    list.add(token, 0);
    Assert.assertEquals("surface", list.positions().next().getSurfaceToken().toString());
    
    token = new Token("surface2");
    list.add(token, 0);
    // A second surface token at the same position does not replace the first; getSurfaceToken
    // still returns the earlier one.
    Assert.assertEquals("surface", list.positions().next().getSurfaceToken().toString());
    
    assertSerializable(list);
  }
  
  @Test
  public void testClone() throws Exception
  {
    // The expected list is built separately with the same content, so source can be compared with
    // it after the clone changes.
    TokenList expected = new TokenList(); 
    Token etoken = new Token("hello");
    expected.add(etoken);

    TokenList source = new TokenList();
    Token stoken = new Token("hello");
    source.add(stoken);
    System.err.println("CLONING SOURCE: " + source);
    TokenList clone = source.clone();
    System.err.println("DONE CLONING SOURCE");
    // Adding to the clone must leave source unchanged: source still equals expected, and the two
    // lists now differ.
    clone.add("world");
    
    Assert.assertEquals(expected, source);
    Assert.assertFalse(source.equals(clone));
    
    assertSerializable(source);    
  }
  
  @Test
  public void testClone2() throws Exception
  {
    TokenList expected = new TokenList(); 
    Token etoken = new Token("hello");
    expected.add(etoken);

    TokenList source = new TokenList();
    Token stoken = new Token("hello");
    source.add(stoken);
    System.err.println("CLONING SOURCE: " + source);
    TokenList clone = source.clone();
    System.err.println("DONE CLONING SOURCE");
    // Edits made through the clone's iterator, a remove and then an add, must also leave source
    // equal to expected.
    TokenIterator iter = clone.iterator();
    iter.next();
    iter.remove();
    iter.add("world");
    
    Assert.assertEquals(expected, source);
    Assert.assertFalse(source.equals(clone));
    
    assertSerializable(source);    
  }

  @Test
  public void testClone3() throws Exception
  {
    TokenList expected = new TokenList();
    expected.add("1");
    expected.add("2");
    expected.add("3");
    expected.add("4");
    expected.add("5");
    expected.add("6");
    expected.add("7");
    
    TokenList source = new TokenList();
    source.add("1");
    source.add("2");
    source.add("3");
    source.add("4");
    source.add("5");
    source.add("6");
    source.add("7");
    
    System.err.println("CLONING SOURCE: " + source);
    TokenList clone = source.clone();
    System.err.println("DONE CLONING SOURCE");
    TokenIterator iter = clone.iterator();
    // Each original token is removed and replaced by "newValue" at the cursor. The loop ends only
    // if add places the new token before the cursor, as ListIterator.add does, so hasNext then
    // refers to the next original token.
    while (iter.hasNext())
    {
      iter.next();
      iter.remove();
      iter.add("newValue");
    }
    
    System.err.println(source);
    System.err.println(clone);
    
    // All seven replacements happened in the clone only; source must still match the untouched
    // expected list.
    Assert.assertEquals(expected, source);
    Assert.assertFalse(source.equals(clone));
    
    assertSerializable(source);    
  }

  @Test
  public void testClone4()
  {
    // a to d are kept as references so that, after the clone is changed, the test can check that
    // the originals kept their text "1" to "4".
    SearchTerm a = new SearchTerm("1");
    SearchTerm b = new SearchTerm("2");
    SearchTerm c = new SearchTerm("3");
    SearchTerm d = new SearchTerm("4");
    
    // original
    BooleanAndQuery q = new BooleanAndQuery(
        new BooleanOrQuery(
            new SubQuery(
                new BooleanAndQuery(
                    new PhraseQuery(a),
                    new PhraseQuery(b),
                    new PhraseQuery(c),
                    new PhraseQuery(d)))));
    // The clone must copy the whole tree down to the SearchTerm objects, not only the top node.
    BooleanAndQuery cl = q.clone();
    
    // validate tree
    BooleanOrQuery oq = (BooleanOrQuery)(cl.iterator().next());
    BooleanAndQuery aq = (BooleanAndQuery)((SubQuery)oq.iterator().next()).getQuery();
    for (Query op : aq)
    {
      PhraseQuery clone = (PhraseQuery) op;
      Phrase phrase = clone.getPhrase();
      if (phrase instanceof SearchTerm)
      {
        ((SearchTerm)phrase).setText("newValue");
      }
      // Replacing the phrase reference only touches the cloned PhraseQuery node.
      clone.setPhrase(new SearchTerm("newValue"));
    }
    
    Assert.assertEquals(new SearchTerm("1"), a);
    Assert.assertEquals(new SearchTerm("2"), b);
    Assert.assertEquals(new SearchTerm("3"), c);
    Assert.assertEquals(new SearchTerm("4"), d);
  }
  
  @Test
  public void joinTest()
  {
    // The array constructor adds one token per element, in order.
    TokenList tokens = new TokenList(new String[] { "this", "little", "piggy", "went",
                                                    "", "market" });
    
    // mark the first token as not indexed
    tokens.getFirst().setAnnotation(TokenAnnotation.NOT_INDEXED);
    // join writes every token's text separated by the given char and includes tokens marked
    // NOT_INDEXED.
    Assert.assertEquals("this.little.piggy.went.to.market", TokenList.join(tokens, '.'));
    
    // remove the not indexed token and then join again
    tokens.remove(TokenAnnotation.NOT_INDEXED);
    // remove(annotation) deleted each token carrying NOT_INDEXED, so the first word is gone from
    // the second join.
    Assert.assertEquals("little.piggy.went.to.market", TokenList.join(tokens, '.'));
  }

  @Test
  public void escapeTest() throws Exception
  {
    TokenList tokens = new TokenList(new String[] { "",
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    "" });
    // In Java source "\\x00" is the four characters backslash, x, 0, 0, so the expected text holds
    // literal escape sequences: quoted tokens in brackets, with special characters escaped.
    String expected = "['hello'] ['\\x00World\\x07'] ['\\udc32blah\\udf88'] ['fl\\ufffft'] ['\\newline'] ['\\tab'] ['\\rex']";
    String equal = "[hello] [\\x00World\\x07] [\\udc32blah\\udf88] [fl\\ufffft] [\\newline] [\\tab] [\\rex]";

    Assert.assertEquals(expected, tokens.toString());
    // valueOf must parse both the quoted form and the unquoted form in equal into lists equal to
    // tokens.
    Assert.assertEquals(tokens, TokenList.valueOf(expected));
    Assert.assertEquals(tokens, TokenList.valueOf(equal));
    assertSerializable(tokens);
  }
  
  
  @Test
  public void positionsTest() throws Exception
  {
    TokenList tokens = new TokenList(new String[] { "", 
                                                    "", 
                                                    "", 
                                                    ""});
    
    int i = 0;
    // i counts positions 0 to 3; each branch changes one position while the iteration is running.
    for (Position pos : tokens.positions())
    {
      Integer.toString(i);
      if (i == 0)
      {
        // pos.get() returns the position's main token, and annotating it changes the list in
        // place.
        pos.get().setAnnotation(TokenAnnotation.NOT_INDEXED);
      }
      else if (i == 1)
      {
        // add(text, annotation) attaches an extra token at this position; get(LEMMA) returns the
        // tokens there carrying that annotation.
        pos.add("dogs", TokenAnnotation.LEMMA);
        Assert.assertArrayEquals(new String[] {"dogs"}, asString(pos.get(TokenAnnotation.LEMMA)));
      }
      else if (i == 2)
      {
        pos.add("the", TokenAnnotation.NOT_INDEXED);
      }
      else if (i == 3)
      {
        pos.add("run", TokenAnnotation.LEMMA, true);
        pos.add("", TokenAnnotation.LEMMA, true);
        
        // Both LEMMA tokens added at this position come back from get(LEMMA) in the order they
        // were added.
        Assert.assertArrayEquals(new String[] {"run", ""}, asString(pos.get(TokenAnnotation.LEMMA)));
      }
      
      i++;
    }

    // we can't guarantee the ordering of pos.get( ... ) but we can guarantee the ordering and inclusion
    // of pos.getAll()
    Assert.assertEquals("['a'@1] ['dog', 'dogs'@9] ['went', 'the'@1] ['running', 'run'@8, 'ran'@8]", tokens.toString());
    // The extra tokens at each position must survive both serialization formats.
    assertSerializable(tokens);
    
    // A new positions() iterator starts again at the first position.
    Position first = tokens.positions().next();
    Assert.assertEquals("", first.toString());
    
    for (Position pos : tokens.positions())
    {
      // A position whose main token is NOT_INDEXED is removed whole; otherwise only that
      // position's tokens carrying NOT_INDEXED are removed, as the expected string below shows.
      if (pos.get().containsAnnotation(TokenAnnotation.NOT_INDEXED))
      {
        pos.remove();
      }
      else
      {
        pos.remove(TokenAnnotation.NOT_INDEXED);
      }
    }
    
    // we can't guarantee the ordering of pos.get( ... ) but we can guarantee the ordering and inclusion
    // of pos.getAll()
    Assert.assertEquals("['dog'] ['went'] ['running', 'run'@8, 'ran'@8]", tokens.toString());

    assertSerializable(tokens);
  }

  /**
   * Builds a token marked SCOPE_START and TOKENIZED; the tests add it with increment 2 to open a
   * nested "div" scope.
   */
  private Token scopeStart(String name)
  {
    Token t = new Token(name);
    t.setAnnotation(TokenAnnotation.SCOPE_START);
    t.setAnnotation(TokenAnnotation.TOKENIZED);
    return t;
  }
  
  private boolean isPhraseBreak(ScopeInfo scopes)
  {
    // A position with no scope prefix gives null, which counts as no break; otherwise ScopeInfo
    // decides using the "sentence" and "paragraph" scope names.
    return scopes != null && scopes.isPhraseBreak("sentence", "paragraph");
  }
  
  @Test
  public void phraseBreakTest() throws Exception
  {
    TokenList tokens = new TokenList();
    // The sentence scope is opened before the first word, div after it with increment 2, and
    // sentence is closed before the last word.
    tokens.startScope("sentence");
    tokens.add("");
    tokens.add(scopeStart("div"), 2);
    tokens.add("");
    tokens.add("");
    tokens.endScope("div");
    tokens.add("");
    tokens.endScope("sentence");
    tokens.add("");
    
    PositionIterator iter = tokens.positions();
    
    // The asserts require breaks at the first, second and fifth positions, and none at the third
    // and fourth.
    Assert.assertTrue(isPhraseBreak(iter.next().getScopePrefix()));  // scope start of sentence
    Assert.assertTrue(isPhraseBreak(iter.next().getScopePrefix()));
    Assert.assertFalse(isPhraseBreak(iter.next().getScopePrefix()));
    Assert.assertFalse(isPhraseBreak(iter.next().getScopePrefix()));
    Assert.assertTrue(isPhraseBreak(iter.next().getScopePrefix()));  // scope end
  }

  @Test
  public void scopeIncrementTest() throws Exception
  {
    TokenList tokens = new TokenList();
    tokens.startScope("sentence");
    tokens.add("");
    tokens.add(scopeStart("div"), 2);
    tokens.add("");
    tokens.endScope("div");
    tokens.endScope("sentence");
    
    PositionIterator iter = tokens.positions();
    
    Assert.assertTrue(isPhraseBreak(iter.next().getScopePrefix()));

    // The second position's prefix holds the div start token; after next() steps onto it,
    // getPositionIncrement reports the 2 it was added with.
    ScopeInfo scopes = iter.next().getScopePrefix();
    
    Assert.assertNotNull(scopes);
    Assert.assertTrue(scopes.hasNext());
    scopes.next();
    Assert.assertEquals(2, scopes.getPositionIncrement());
  }
  
  @Test
  public void scopeTest() throws Exception
  {
    info("scopeTest()");
    TokenList tokens = new TokenList(new String[] { "",
                                                    "",
                                                    "",
                                                    ""});
    
    int i = 0;
    // Here scopes are opened and closed through Position while the list is iterated, not through
    // TokenList.startScope and endScope.
    for (Position pos : tokens.positions())
    {
      if (i == 0)
      {
        // start the sentence
        pos.startScope("sentence");
      }
      else if (i == 1)
      {
        // start and end animal
        pos.startScope("animal");
        pos.endScope("animal");
      }
      else if (i == 3)
      {
        // end the sentence
        pos.endScope("sentence");        
      }
      
      i++;
    }
    

    System.err.println("TOKEN LIST: " + tokens.toString());
    // we can't guarantee the ordering of pos.get( ... ) but we can guarantee the ordering and inclusion
    // of pos.getAll()
    Assert.assertEquals("['sentence'@20000002] ['a'] ['animal'@20000002] ['dog'] ['animal'@40000002] ['went'] ['running'] ['sentence'@40000002]", tokens.toString());
    // Scope tokens added through Position must survive both serialization formats like any other
    // token.
    assertSerializable(tokens);
    
    List<String> sentenceScopes = new ArrayList<String>();
    List<String> animalScopes = new ArrayList<String>();
    sentenceScopes.add("sentence");
    animalScopes.add("animal");
    
    PositionIterator iter = tokens.positions();
    i = 0;
    // The loop reads one position ahead: pos is fetched before the loop and advanced at its end.
    // The body therefore sees every position except the last, and i never passes 3.
    Position pos = iter.next();
    while(iter.hasNext())
    {
      ScopeInfo scopes = pos.getScopePrefix();
      ScopeInfo postfix = pos.getScopePostfix(); // NOTE: may be null in most cases if given a 'regular' position
      
      if (i == 0)
      {
        // START:  <sentence>
        Assert.assertNotNull(scopes);
        // Only the sentence start lies in the first position's prefix: one start, no end.
        Assert.assertEquals(1, scopes.startScopeCount());
        Assert.assertEquals(0, scopes.endScopeCount());
        Assert.assertTrue (scopes.isScopeStart("sentence"));
        Assert.assertFalse(scopes.isScopeEnd("sentence"));
        Assert.assertFalse(scopes.isScopeStart("animal"));
        Assert.assertFalse(scopes.isScopeEnd("animal"));
      }
      else if (i == 1)
      {
        // START: <sentence><animal>
        Assert.assertNotNull(scopes);
        // The second position's prefix holds only the animal start; the earlier sentence start is
        // not repeated.
        Assert.assertEquals(1, scopes.startScopeCount());
        Assert.assertEquals(0, scopes.endScopeCount());
        Assert.assertFalse(scopes.isScopeStart("sentence"));
        Assert.assertFalse(scopes.isScopeEnd("sentence"));
        Assert.assertTrue (scopes.isScopeStart("animal"));
        Assert.assertFalse(scopes.isScopeEnd("animal"));
      }
      else if (i == 2)
      {
        // END: <sentence></animal>
        Assert.assertNotNull(scopes);
        Assert.assertEquals(0, scopes.startScopeCount());
        // The animal end is the only scope token before the third word, so this prefix has one end
        // and no start.
        Assert.assertEquals(1, scopes.endScopeCount());
        Assert.assertFalse(scopes.isScopeStart("sentence"));
        Assert.assertFalse(scopes.isScopeEnd("sentence"));
        Assert.assertFalse(scopes.isScopeStart("animal"));
        Assert.assertTrue (scopes.isScopeEnd("animal"));
      }
      else if (i == 3)
      {
        // END: <sentence></sentence>
        Assert.assertNull(scopes);
        
        // The last word has no prefix; the closing sentence scope is reported as its postfix
        // instead.
        Assert.assertNotNull(postfix);
        Assert.assertFalse(postfix.isScopeStart("sentence"));
        Assert.assertTrue (postfix.isScopeEnd("sentence"));
        Assert.assertFalse(postfix.isScopeStart("animal"));
        Assert.assertFalse(postfix.isScopeEnd("animal"));        
      }
      else
      {
        Assert.fail("Did not expect to see a 5th token");
      }
      
      i++;
      pos = iter.next();
    }
  }
  
  @Test
  public void emptyTokenList() throws Exception
  {
    info("emptyTokenList");
    try
    {
      // The empty list's string form must parse back through valueOf without throwing.
      TokenList.valueOf(new TokenList().toString());
    }
    catch(Exception e)
    {
      Assert.assertTrue("0 length token list broken", false);
    }
    
    // The empty list must also survive both serialization formats.
    assertSerializable(new TokenList());
  }
  
  @Test
  public void offsetsTest() throws Exception
  {
    Token token = new Token("hello");
    token.setStartOffset(5);
    token.setEndOffset(25);
    
    TokenList a = new TokenList();
    a.add(token);
    
    // Offsets print after the quoted text as #start~end: 5 and 25 give #5~25. valueOf reads them
    // back, and printing the result repeats the same string.
    Assert.assertEquals("['hello'#5~25]", a.toString());
    Assert.assertEquals("['hello'#5~25]", TokenList.valueOf(a.toString()).toString());
    assertSerializable(a);
    
    TokenList b = TokenList.valueOf("['hello'#5~25]");
    Token t = b.getFirst();
    Assert.assertEquals(5, t.getStartOffset());
    Assert.assertEquals(25, t.getEndOffset());
    assertSerializable(b);
  }
  
  @Test
  public void offsetsWithAnnotationsTest() throws Exception
  {
    Token token = new Token("hello");
    token.setStartOffset(5);
    token.setEndOffset(25);
    
    token.setAnnotation(TokenAnnotation.NOT_INDEXED);
    token.setAnnotation(TokenAnnotation.NOUN);
    
    TokenList a = new TokenList();
    a.add(token);

    // Annotations print as @ followed by a value, placed before the offsets. For NOT_INDEXED plus
    // NOUN the checked form is @4001.
    Assert.assertEquals("['hello'@4001#5~25]", a.toString());
    Assert.assertEquals("['hello'@4001#5~25]", TokenList.valueOf(a.toString()).toString());
    assertSerializable(a);
    
    TokenList b = TokenList.valueOf("['hello'@4001#5~25]");
    assertSerializable(b);
    Token t = b.getFirst();
    Assert.assertEquals(5, t.getStartOffset());
    Assert.assertEquals(25, t.getEndOffset());
    Assert.assertTrue(t.containsAnnotation(TokenAnnotation.NOT_INDEXED));
    Assert.assertTrue(t.containsAnnotation(TokenAnnotation.NOUN));
    
    // now the token positions should have the same offsets
    for (Position pos : a.positions())
    {
      // A position holding this single token prints the same text as the whole one-token list.
      Assert.assertEquals("['hello'@4001#5~25]", pos.toString());
    }
  }
  
  
  @Test
  public void annotationTest() throws Exception
  {
    Token annotated = new Token("hello");
    annotated.setAnnotation(TokenAnnotation.NOT_INDEXED);
    annotated.setAnnotation(TokenAnnotation.NOUN);
    
    TokenList a = new TokenList();
    a.add(annotated);
    
    assertSerializable(a);
    // The same annotation form without offsets; it must survive both toString/valueOf and
    // serialization.
    Assert.assertEquals("['hello'@4001]", a.toString());
    Assert.assertEquals("['hello'@4001]", TokenList.valueOf(a.toString()).toString());
    
    TokenList b = TokenList.valueOf("['hello'@4001]");
    assertSerializable(b);
    Token t = b.getFirst();
    Assert.assertTrue(t.containsAnnotation(TokenAnnotation.NOT_INDEXED));
    Assert.assertTrue(t.containsAnnotation(TokenAnnotation.NOUN));
  }
  
  @Test
  public void tokenizedTest() throws Exception
  {
    Token annotated = new Token("hello");
    annotated.setAnnotation(TokenAnnotation.TOKENIZED);
    
    TokenList a = new TokenList();
    a.add(annotated);
    
    assertSerializable(a);
    // TOKENIZED alone prints as @2.
    Assert.assertEquals("['hello'@2]", a.toString());
    Assert.assertEquals("['hello'@2]", TokenList.valueOf(a.toString()).toString());
    
    TokenList b = TokenList.valueOf("['hello'@2]");
    assertSerializable(b);
    Token t = b.getFirst();
    Assert.assertTrue(t.containsAnnotation(TokenAnnotation.TOKENIZED));
  }


  @Test
  public void testSingleAnnotations() throws Exception
  {
    // Each enum constant on its own must survive serialization, and it is checked on the
    // Java-serialized copy that assertSerializable returns.
    for(TokenAnnotation t : EnumSet.allOf(TokenAnnotation.class))
    {
      Token annotated = new Token("hello");
      annotated.setAnnotation(t);
      
      TokenList a = new TokenList();
      a.add(annotated);
      TokenList b = assertSerializable(a);
      Assert.assertTrue(b.getFirst().containsAnnotation(t));
    }
  }
  
  @Test
  public void testAnnotationPairs() throws Exception
  {
    // Ordered pairs of distinct constants, so each pair is set in both orders: n·(n−1) lists for n
    // constants.
    for(TokenAnnotation t1 : EnumSet.allOf(TokenAnnotation.class))
    {
      for(TokenAnnotation t2 : EnumSet.allOf(TokenAnnotation.class))
      {
        if(t1 != t2)
        {
          Token annotated = new Token("hello");
          annotated.setAnnotation(t1);
          annotated.setAnnotation(t2);
          
          TokenList a = new TokenList();
          a.add(annotated);
          TokenList b = assertSerializable(a);
          Assert.assertTrue(b.getFirst().containsAnnotation(t1));
          Assert.assertTrue(b.getFirst().containsAnnotation(t2));
        }
      }
    }
  }
  
  @Test
  public void testAnnotationTriples() throws Exception
  {
    // Ordered triples of distinct constants: n·(n−1)·(n−2) lists.
    for(TokenAnnotation t1 : EnumSet.allOf(TokenAnnotation.class))
    {
      for(TokenAnnotation t2 : EnumSet.allOf(TokenAnnotation.class))
      {
        if(t1 != t2)
        {
          for(TokenAnnotation t3 : EnumSet.allOf(TokenAnnotation.class))
          {
            if(t3 != t1 && t3 != t2)
            {
              Token annotated = new Token("hello");
              annotated.setAnnotation(t1);
              annotated.setAnnotation(t2);
              annotated.setAnnotation(t3);
              
              TokenList a = new TokenList();
              a.add(annotated);
              TokenList b = assertSerializable(a);
              Assert.assertTrue(b.getFirst().containsAnnotation(t1));
              Assert.assertTrue(b.getFirst().containsAnnotation(t2));
              Assert.assertTrue(b.getFirst().containsAnnotation(t3));
            }
          }
        }
      }
    }
  }
  
  @Test
  public void testAnnotationFours() throws Exception
  {
    // Ordered groups of four distinct constants: n·(n−1)·(n−2)·(n−3) lists, for example 5040 for n
    // = 10, each serialized twice.
    for(TokenAnnotation t1 : EnumSet.allOf(TokenAnnotation.class))
    {
      for(TokenAnnotation t2 : EnumSet.allOf(TokenAnnotation.class))
      {
        if(t1 != t2)
        {
          for(TokenAnnotation t3 : EnumSet.allOf(TokenAnnotation.class))
          {
            if(t3 != t1 && t3 != t2)
            {
              for(TokenAnnotation t4 : EnumSet.allOf(TokenAnnotation.class))
              {
                if(t4 != t1 && t4 != t2 && t4 != t3)
                {
                  Token annotated = new Token("hello");
                  annotated.setAnnotation(t1);
                  annotated.setAnnotation(t2);
                  annotated.setAnnotation(t3);
                  annotated.setAnnotation(t4);

                  TokenList a = new TokenList();
                  a.add(annotated);
                  TokenList b = assertSerializable(a);
                  Assert.assertTrue(b.getFirst().containsAnnotation(t1));
                  Assert.assertTrue(b.getFirst().containsAnnotation(t2));
                  Assert.assertTrue(b.getFirst().containsAnnotation(t3));
                  Assert.assertTrue(b.getFirst().containsAnnotation(t4));
                }
              }
            }
          }
        }
      }
    }
  }

  @Test
  public void allTest() throws Exception
  {
    Token annotated = new Token("hello");
    annotated.setAnnotation(TokenAnnotation.NOT_INDEXED);
    annotated.setAnnotation(TokenAnnotation.NOUN);
    
    TokenList a = new TokenList();
    a.add(annotated);
    
    assertSerializable(a);
    // The same two annotations as annotationTest, checked through toString, valueOf and
    // serialization.
    Assert.assertEquals("['hello'@4001]", a.toString());
    Assert.assertEquals("['hello'@4001]", TokenList.valueOf(a.toString()).toString());
    
    TokenList b = TokenList.valueOf("['hello'@4001]");
    assertSerializable(b);
    Token t = b.getFirst();
    Assert.assertTrue(t.containsAnnotation(TokenAnnotation.NOT_INDEXED));
    Assert.assertTrue(t.containsAnnotation(TokenAnnotation.NOUN));
  }

  @Test
  public void reprTest() throws Exception
  {
    info("reprTest");
    String s1 = "";
    String s2 = "";
    String q1 = "";

    TokenList a;

    a = new TokenList();
    // append returns the list, so calls chain. Increment 0 stacks a token on the previous
    // position, and 5 advances five positions.
    a.append("").append("there", 0).append("\"world", 0);
    a.append("").append("", 0);
    a.append("", 5).append("cats", 0);

    assertSerializable(a);
    // toString, toQuotedString and valueOf of each string form must all describe the same list;
    // lists built from different forms are compared with equals.
    Assert.assertTrue("toString()", a.toString().equals(s2));
    Assert.assertTrue("toQuotedString()", a.toQuotedString().equals(q1));
    Assert.assertTrue("valueOf(string)", a.equals(TokenList.valueOf(s1)));
    Assert.assertTrue("valueOf(quoted-string)", a.equals(TokenList.valueOf(q1)));
    Assert.assertTrue("valueOf(string).equals()", TokenList.valueOf(s1).equals(TokenList.valueOf(s2)));
    Assert.assertTrue("valueOf(quoted-string).equals()", TokenList.valueOf(q1).equals(TokenList.valueOf(s2)));

    try
    {
      // The valid form with an increment prefix, shown at the end of this test, is "5:" before the
      // bracket. These three inputs differ from it, and each must raise IllegalArgumentException.
      TokenList.valueOf("5[blah]");
    	Assert.fail("Expected IllegalArgumentException");
    }
    catch (IllegalArgumentException e)
    {
      System.err.println(e);
    }

    try
    {
      TokenList.valueOf("(5[blah]");
    	Assert.fail("Expected IllegalArgumentException");
    }
    catch (IllegalArgumentException e)
    {
      System.err.println(e);
    }

    try
    {
      TokenList.valueOf("5:&blah]");
    	Assert.fail("Expected IllegalArgumentException");
    }
    catch (IllegalArgumentException e)
    {
      System.err.println(e);
    }
    
    TokenList x = new TokenList();
    x.add("hello", 5);
    x.add("world");
    
    // The first token's increment 5 prints as a "5:" prefix, while the following token with the
    // default increment gets no prefix.
    Assert.assertEquals("5:['hello'] ['world']", x.toString());
  }

  @Test
  public void positionTest() throws Exception
  {
    TokenList a = new TokenList();
    // Tokens with increment 0 join the previous position, and the first token starts one
    // regardless. The eight tokens therefore form four positions: the first token, and each of the
    // three appended without 0.
    a.append("", 0);
    a.append("");
    a.append("");
    a.append("", 0);
    a.append("", 0);
    a.append("");
    a.append("", 0);
    a.append("", 0);
    
    PositionIterator i;
    i = a.positions();

    int count = 0;
    while (i.hasNext())
    {
      Position p = i.next();
      // Adding through a clone of the Position still changes the list. As expected shows, each
      // "foo" is inserted with increment 0 after the last token of its position.
      p.clone().add("foo");
      count += 1;
    }

    Assert.assertEquals(4, count);
    assertSerializable(a);

    TokenList expected = new TokenList();
    expected.append("", 0);
    expected.append("foo", 0);
    expected.append("");
    expected.append("foo", 0);
    expected.append("");
    expected.append("", 0);
    expected.append("", 0);
    expected.append("foo", 0);
    expected.append("");
    expected.append("", 0);
    expected.append("", 0);
    expected.append("foo", 0);
    
    Assert.assertEquals(expected, a);
  }
  
  @Test
  public void setNullTest() throws Exception
  {
    info("setNullTest");
    
    TokenList tokens = new TokenList();
    tokens.add("test");
    
    TokenIterator iter = tokens.iterator();
    iter.next();
    try
    {
      // set(null) must throw IllegalArgumentException; the list keeps "test" and still serializes.
      iter.set((Token) null);
    	Assert.fail("Expected IllegalArgumentException");
    }
    catch (IllegalArgumentException e)
    {
    }
    
    assertSerializable(tokens);
  }

  @Test
  public void iteratorTest() throws Exception
  {
    info("iteratorTest");
    TokenList before;
    TokenList after;
    
    before = new TokenList();
    // before is edited through an iterator until it equals after, which has 11 tokens.
    before.append("one").append("flew").append("over").append("the").append("cuckoo's").append("nest");
    
    assertSerializable(before);
    
    after = new TokenList();
    after.append("after").append("one").append("two", 0).append("flew").append("", 0).append("over").append("cuckoos", 2).append("nest");
    after.append("2").append("the", 5).append("return");

    assertSerializable(after);
    
    TokenIterator iter;
    // listIterator starts before the first token, so this add puts "after" at the front.
    iter = before.listIterator();

    iter.add("after");
    
    while (iter.hasNext())
    {
      Token t = iter.next();
      
      // The branches compare each token with a plain String by its text.
      if (t.equals("one"))
      {
        iter.add("two", 0);
      }
      else if (t.equals("flew"))
      {
        iter.add("", 0);
      }
      else if (t.equals("the"))
      {
        iter.remove();
        // After "the" is removed, if the next token starts a new position its increment is raised
        // by one, so the gap is kept: "cuckoo's" goes from 1 to 2, matching "cuckoos", 2 in after.
        if (iter.hasNext() && iter.getNextPositionIncrement() != 0)
        {
          // State is saved before stepping ahead and restored after, so the loop continues from
          // the removal point and does not skip the next token.
          TokenIterator.State state = iter.getState();
          iter.next();
          iter.setPositionIncrement(iter.getPositionIncrement() + 1);
          iter.restoreState(state);
        }
      }
      else if (t.equals("cuckoo's"))
      {
        iter.set("cuckoos");
      }
      if (!iter.hasNext())
      {
        // At the end of the list three tokens are appended once, "the" with increment 5. hasNext
        // then stays false and the loop exits.
        iter.add("2");
        iter.add("the", 5);
        iter.add("return");
      }
    }
    
    try
    {
      // The iterator is exhausted, so next must throw NoSuchElementException.
      iter.next();
    	Assert.fail("Expected NoSuchElementException");
    }
    catch (NoSuchElementException e)
    {
    }
    
    try
    {
      // The last call on the iterator was add. After it, as with ListIterator, there is no current
      // token, so the increment accessors, set and remove below throw IllegalStateException.
      iter.getPositionIncrement();
    	Assert.fail("Expected IllegalStateException");
    }
    catch (IllegalStateException e)
    {
    }
    
    try
    {
      iter.setPositionIncrement(1);
    	Assert.fail("Expected IllegalStateException");
    }
    catch (IllegalStateException e)
    {
    }
    
    try
    {
      // No token follows the cursor, so peeking the next increment throws NoSuchElementException,
      // like next.
      iter.getNextPositionIncrement();
      Assert.fail("Expected NoSuchElementException");
    }
    catch (NoSuchElementException e)
    {
    }
    
    try
    {
      iter.set(new Token("blah"));
    	Assert.fail("Expected IllegalStateException");
    }
    catch (IllegalStateException e)
    {
    }
    
    try
    {
      iter.remove();
    	Assert.fail("Expected IllegalStateException");
    }
    catch (IllegalStateException e)
    {
    }
    
    Assert.assertTrue("iterator()", before.equals(after));
    // after holds 11 tokens: after, one, two, flew, the empty token, over, cuckoos, nest, 2, the,
    // return.
    Assert.assertTrue("size()", after.size() == 11);
  }

  @Test
  public void cloneTest() throws Exception
  {
    info("cloneTest");
    TokenList a;
    TokenList b;

    a = new TokenList();
    a.append("").append("there", 0).append("\"world", 0);
    a.append("").append("", 0);
    a.append("", 5).append("cats", 0);

    assertSerializable(a);
    
    b = a.clone();
    assertSerializable(b);

    // The clone must be a different list object.
    Assert.assertTrue("clone()", a != b);

    TokenIterator ai = a.iterator();
    TokenIterator bi = b.iterator();

    // Each token in the clone must be a different object from the matching token in a, so clone
    // copies tokens and does not share them; bi.next relies on b having as many tokens as a.
    for (int i = 0; ai.hasNext();)
    {
      Token at = ai.next();
      Token bt = bi.next();
      Assert.assertTrue(String.format("clone() - Token %d", i), at != bt);
      i += 1;
    }
  }
}
