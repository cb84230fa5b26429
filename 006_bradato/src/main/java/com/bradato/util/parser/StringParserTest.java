/*
 * Checks how StringParser splits and converts a few kinds of input: hex literals read as binary,
 * exponent and decimal forms read as doubles, and the token boundaries of plain strings. Each test
 * builds a parser with valueOf, steps through the tokens in order, and ends with eos() to prove
 * nothing is left over.
 */
package com.bradato.util.parser;

import com.bradato.sdk.util.StringParser;

import org.junit.Assert;
import org.junit.Test;

public class StringParserTest {
    @Test
    public void testReadBinary() {
        // Only 0xff is expected to read as binary; the following 0xf and 0xyy must come back as
        // STRING tokens, with each comma as its own COMMA token.
        StringParser parser = StringParser.valueOf("0xff, 0xf, 0xyy");
        Assert.assertTrue(parser.expectBinary());
        Assert.assertArrayEquals(new byte[] {(byte)0xff}, parser.getBinary());
        Assert.assertTrue(parser.expect(StringParser.TokenType.COMMA));
        Assert.assertTrue(parser.expect(StringParser.TokenType.STRING));
        Assert.assertTrue(parser.expect(StringParser.TokenType.COMMA));
        Assert.assertTrue(parser.expect(StringParser.TokenType.STRING));
        Assert.assertTrue(parser.eos());
    }

    @Test
    public void testReadBinaryEOS() {
        // Same sequence, but with a two-digit literal last, showing that a binary literal is still
        // read when it ends the input.
        StringParser parser = StringParser.valueOf("0xff, 0xf, 0xfe");
        Assert.assertTrue(parser.expectBinary());
        Assert.assertArrayEquals(new byte[] {(byte)0xff}, parser.getBinary());
        Assert.assertTrue(parser.expect(StringParser.TokenType.COMMA));
        Assert.assertTrue(parser.expect(StringParser.TokenType.STRING));
        Assert.assertTrue(parser.expect(StringParser.TokenType.COMMA));
        Assert.assertTrue(parser.expectBinary());
        Assert.assertArrayEquals(new byte[] {(byte)0xfe}, parser.getBinary());
        Assert.assertTrue(parser.eos());
    }

    @Test
    public void testReadBinaryAsString() {
        // readString returns the literal text of a hex value instead of converting it to bytes.
        StringParser parser = StringParser.valueOf("0xff");
        Assert.assertEquals("0xff", parser.readString());
        Assert.assertTrue(parser.eos());
    }

    @Test
    public void testReadDouble() {
        // Tolerance for comparing doubles; each value is given alone, followed by '>', and
        // followed by a space, so readDouble must stop at the end of the number and ignore what
        // comes after it.
        double epsilon = 1e-7;
        Assert.assertEquals(1.0e-4, StringParser.valueOf("1.0E-4").readDouble(), epsilon);
        Assert.assertEquals(1.0e-4, StringParser.valueOf("1.0E-4>5").readDouble(), epsilon);
        Assert.assertEquals(1.0e-4, StringParser.valueOf("1.0E-4 5").readDouble(), epsilon);

        Assert.assertEquals(1.0e-4, StringParser.valueOf("1.0e-4").readDouble(), epsilon);
        Assert.assertEquals(1.0e-4, StringParser.valueOf("1.0e-4>5").readDouble(), epsilon);
        Assert.assertEquals(1.0e-4, StringParser.valueOf("1.0e-4 5").readDouble(), epsilon);

        // An exponent with no sign and one with an explicit plus must both give 10000.
        Assert.assertEquals(1.0e+4, StringParser.valueOf("1.0E4").readDouble(), epsilon);
        Assert.assertEquals(1.0e+4, StringParser.valueOf("1.0E4>5").readDouble(), epsilon);
        Assert.assertEquals(1.0e+4, StringParser.valueOf("1.0E4 5").readDouble(), epsilon);

        Assert.assertEquals(1.0e+4, StringParser.valueOf("1.0E+4").readDouble(), epsilon);
        Assert.assertEquals(1.0e+4, StringParser.valueOf("1.0E+4>5").readDouble(), epsilon);
        Assert.assertEquals(1.0e+4, StringParser.valueOf("1.0E+4 5").readDouble(), epsilon);

        Assert.assertEquals(1.0e-4, StringParser.valueOf("0.0001").readDouble(), epsilon);
        Assert.assertEquals(1.0e-4, StringParser.valueOf("0.0001>5").readDouble(), epsilon);
        Assert.assertEquals(1.0e-4, StringParser.valueOf("0.0001 5").readDouble(), epsilon);
    }

    @Test
    public void testReadStrings() {
        // A lone 'e' at the end is no exponent, so the text stays a string.
        Assert.assertEquals("1.5e", StringParser.valueOf("1.5e").readString());
        // A form feed separates tokens like a space, and a '!' on its own is read as a token.
        StringParser parser = StringParser.valueOf("a\fb!");
        Assert.assertEquals("a", parser.readString());
        Assert.assertEquals("b", parser.readString());
        Assert.assertEquals("!", parser.readString());
        Assert.assertTrue(parser.eos());
    }
}
