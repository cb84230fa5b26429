/*
 * Tests how TokenUtils.PositionBuffer turns tokens with character offsets into a nested Phrase.
 * Each test adds tokens through the t helpers, calls toPhrase(0) and compares the result with an
 * expected tree built from the or, term and phrase helpers. In the expected trees, alternatives
 * are ORed at the top level, tokens that share the same start and end are ORed in one slot, and a
 * phrase chains tokens whose end offset equals the next token's start, covering offsets 0 to 4 in
 * each way the tokens allow.
 */
package com.bradato.util;

import static org.junit.Assert.assertEquals;

import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.query.phrase.PhraseNear;
import com.bradato.sdk.search.query.phrase.PhraseOr;
import com.bradato.sdk.search.query.phrase.SearchTerm;
import com.bradato.sdk.token.Token;
import com.bradato.util.TokenUtils.PositionBuffer;

import org.junit.Test;

/**
 * Tests TokenUtils.PositionBuffer.
 */
public class TokenUtilsTest {
    
    /**
     * Ensure we handle substrings properly.
     */
    @Test
    public void testSubstring() throws Exception{
        PositionBuffer b = new PositionBuffer();
        // ABCD spans 0 to 4, while A to D span 0-1, 1-2, 2-3 and 3-4; their ends meet their
        // successors' starts, so they form the single chain beside ABCD.
        b.add(t("ABCD",0));
        b.add(t("A",0));
        b.add(t("B",1));
        b.add(t("C",2));
        b.add(t("D",3));
        // Every test passes 0, which is also the smallest start offset among its tokens.
        Phrase output = b.toPhrase(0);
        System.err.println(output);
        assertEquals(or(
                term("ABCD"),
                phrase(
                        term("A"),
                        term("B"),
                        term("C"),
                        term("D"))),
                output);
    }
    
    
    /**
     * Ensure we handle substrings with increments > 1 properly.
     */
    @Test
    public void testSubstringStacks() throws Exception{
        PositionBuffer b = new PositionBuffer();
        b.add(t("ABCD",0));
        // Stacked spans 0 to 4 like ABCD despite its longer text, so it is expected as another
        // whole-span alternative. NoOffsets, with start and end both 0, is also expected at the
        // top level.
        b.add(t("Stacked",0,4));
        b.add(t("NoOffsets",0,0));
        b.add(t("A",0));
        // A1 has the same 0-1 span as A, and each later lettered pair matches the same way, so the
        // expected phrase holds an OR of the two in each of its four slots.
        b.add(t("A1",0,1));
        b.add(t("B",1));
        b.add(t("B1",1,2));
        b.add(t("C",2));
        b.add(t("C1",2,3));
        b.add(t("D",3));
        b.add(t("D1",3,4));
        Phrase output = b.toPhrase(0);
        System.err.println(output);
        assertEquals(or(
                term("ABCD"),
                term("Stacked"),
                term("NoOffsets"),
                phrase(
                        or(
                                term("A"),
                                term("A1")),
                        or(
                                term("B"),
                                term("B1")),
                        or(
                                term("C"),
                                term("C1")),
                        or(
                                term("D"),
                                term("D1")))),
                output);
    }

    
    /**
     * The much more complex case of substrings with multiple increments > 1
     */
    @Test
    public void testShingleStacks() throws Exception{
        PositionBuffer b = new PositionBuffer();
        b.add(t("ABCD",0));
        b.add(t("Stacked",0,4));
        b.add(t("ABC",0));
        b.add(t("BCD",1));
        b.add(t("AB",0));
        b.add(t("BC",1));
        // BC1 spans 1 to 3, the same as BC (1 plus its length of 2), so the two share an OR; C1
        // spans 2 to 3 and pairs with C in the same way.
        b.add(t("BC1",1,3));
        b.add(t("CD",2));
        b.add(t("A",0));
        b.add(t("B",1));
        b.add(t("C",2));
        b.add(t("C1",2,3));
        b.add(t("D",3));
        Phrase output = b.toPhrase(0);
        System.err.println(output);
        // Worked path: after A (0-1), the rest of the span is 1-4. It is covered by BCD, by BC or
        // BC1 then D, or by B then either CD or C/C1 then D, which is exactly the nested OR under
        // the A branch.
        assertEquals(or(
                term("ABCD"),
                term("Stacked"),
                phrase(
                        term("ABC"),
                        term("D")),
                phrase(
                        term("AB"),
                        or(
                                term("CD"),
                                phrase(
                                        or(
                                                term("C"),
                                                term("C1")),
                                        term("D")))),
                phrase(
                        term("A"),
                        or(
                                term("BCD"),
                                phrase(
                                        or(
                                                term("BC"),
                                                term("BC1")),
                                        term("D")),
                                phrase(
                                        term("B"),
                                        or(
                                                term("CD"),
                                                phrase(
                                                        or(
                                                                term("C"),
                                                                term("C1")),
                                                        term("D"))))))),
                output);
    }
    
    /**
     * The base case of shingles
     */
    @Test
    public void testShingles() throws Exception{
        PositionBuffer b = new PositionBuffer();
        b.add(t("ABCD",0));
        b.add(t("ABC",0));
        b.add(t("BCD",1));
        b.add(t("AB",0));
        b.add(t("BC",1));
        // The end offsets are ABCD 4, ABC 3, BCD 4, AB 2, BC 3, CD 4, A 1, B 2, C 3 and D 4. The
        // expected tree lists all eight chains from 0 to 4, such as AB then CD, or AB then C then
        // D.
        b.add(t("CD",2));
        b.add(t("A",0));
        b.add(t("B",1));
        b.add(t("C",2));
        b.add(t("D",3));
        Phrase output = b.toPhrase(0);
        System.err.println(output);
        assertEquals(or(
                term("ABCD"),
                phrase(
                        term("ABC"),
                        term("D")),
                phrase(
                        term("AB"),
                        or(
                                term("CD"),
                                phrase(
                                        term("C"),
                                        term("D")))),
                phrase(
                        term("A"),
                        or(
                                term("BCD"),
                                phrase(
                                        term("BC"),
                                        term("D")),
                                phrase(
                                        term("B"),
                                        or(
                                                term("CD"),
                                                phrase(
                                                        term("C"),
                                                        term("D"))))))),
                output);
    }
    
    /**
     * Test the edge case where max window is larger than input
     */
    @Test
    public void testIncompleteShingle() throws Exception{
        PositionBuffer b = new PositionBuffer();
        // BC spans 1 to 3, but no token ends at 1 and none starts at 3, so no chain through BC
        // spans 0 to 4 and it is absent from the expected output.
        b.add(t("ABCD",0));
        b.add(t("AB",0));
        b.add(t("BC",1));
        b.add(t("CD",2));
        Phrase output = b.toPhrase(0);
        System.err.println(output);
        assertEquals(or(
                term("ABCD"),
                phrase(
                        term("AB"),
                        term("CD"))),
                output);
    }
    
    
    /*
     * Helper methods.
     */
    
    private Phrase or(Phrase... terms) {
        // The expected trees are compared through the equals of the PhraseOr, SearchTerm and
        // PhraseNear.phrase results these helpers build.
        return new PhraseOr(terms);
    }
    
    private Phrase term(String text) {
        return new SearchTerm(text);
    }
    
    private Phrase phrase(Phrase... terms) {
        return PhraseNear.phrase(terms);
    }

    /**
     * The end defaults to start plus the text length, so offsets count characters and a single
     * letter gets width 1.
     */
    public Token t(String text, int start){
        return t(text, start, start + text.length());
    }
    
    /**
     * This form lets a test give a span unrelated to the text length, as with Stacked (0 to 4) or
     * NoOffsets (0 to 0).
     */
    public Token t(String text, int start, int end){
        Token t = new Token(text);
        t.setStartOffset(start);
        t.setEndOffset(end);
        return t;
    }
}
