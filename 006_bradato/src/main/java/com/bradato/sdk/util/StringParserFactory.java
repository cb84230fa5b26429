package com.bradato.sdk.util;

import com.bradato.sdk.esb.CgiRequest;
import com.bradato.sdk.esb.MessageMetadata;

/**
 * A factory to produce StringParser instances with the same parser flags as each other.
 * 
 */
public final class StringParserFactory {

    
    /**
     * This is a static initializer, so it runs before DEFAULT_FLAGS is set, but it uses only its
     * own arguments.
     */
    protected static final StringParserFactory DEFAULT_INSTANCE = new StringParserFactory(
        StringParser.TokenType.COMMA,
        StringParser.TokenType.TILDA,
        StringParser.TokenType.CARET,
        StringParser.TokenType.COLON,
        StringParser.TokenType.LPAREN,
        StringParser.TokenType.RPAREN,
        StringParser.TokenType.LSQUARE,
        StringParser.TokenType.RSQUARE,
        StringParser.TokenType.LCURLY,
        StringParser.TokenType.RCURLY,
        StringParser.TokenType.EQ,
        StringParser.TokenType.NE,
        StringParser.TokenType.LT,
        StringParser.TokenType.GT,
        StringParser.TokenType.LE,
        StringParser.TokenType.GE,
        StringParser.TokenType.INTEGER,
        StringParser.TokenType.FLOAT,
        StringParser.TokenType.DATE,
        StringParser.TokenType.STRING
        );
    /**
     * Called with no arguments, so this is always 0L and independent of DEFAULT_INSTANCE, which
     * turns on its twenty listed types.
     */
    private static final long DEFAULT_FLAGS = createFlags();

    private final long flags;
    
    /**
     * Constructor
     * 
     * @param types the token types to turn on. See {@link StringParser.TokenType}.
     */
    public StringParserFactory(StringParser.TokenType ... types) {
        // A type listed twice sets the same bit twice, so duplicates are harmless, and an empty
        // list yields a parser with no token types enabled.
        this.flags = createFlags(types);
    }
    
    /**
     * Gets a StringParser instance configured with the flags passed to this factory at construction time.
     * 
     * @param input the string to parse
     * @return a StringParser
     */
    public StringParser getParser(String input) {
        return new StringParser(input, this.flags, null, null);
    }
    
    /**
     * Gets a StringParser instance configured with the flags passed to this factory at construction time.
     * 
     * @param input the string to parse
     * @param meta the message metadata handed to the parser
     * @return a StringParser
     */
    public StringParser getParser(String input, MessageMetadata meta) {
        return new StringParser(input, this.flags, null, meta);
    }
    
    /**
     * Gets a StringParser instance configured with the flags passed to this factory at construction time.
     * 
     * @param input the string to parse
     * @param request the CGI request handed to the parser
     * @return a StringParser
     */
    public StringParser getParser(String input, CgiRequest request) {
        // The request goes in the third argument and metadata is left null, the reverse of the
        // MessageMetadata overload.
        return new StringParser(input, this.flags, request, null);
    }
    
    private static long createFlags(StringParser.TokenType ... types) {
        long flags = 0L;
        
        for (StringParser.TokenType type : types) {
            // Each token type sets the bit at its ordinal, so reordering the TokenType constants
            // changes every mask, and an enum with more than 64 constants would wrap the shift and
            // collide.
            flags = flags | (1L << type.ordinal());
        }
        
        return flags;
    }

}
