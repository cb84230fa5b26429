/*
 * Builds a text string and a matching TokenList together, with each appended token recording its
 * character offsets in the growing buffer so the two stay aligned. Text tokens, zero-width scope
 * markers and separators all write to one StringBuilder, and every token reaches the list through
 * rawToken. The lastSep field holds the buffer length just after the last automatic separator,
 * which lets separator() avoid doubled or leading separators. Calls are fluent and depend on their
 * order, and toTokenList and toFieldValue read whatever has been built so far.
 */
package com.bradato.util;

import com.bradato.sdk.ingest.IngestFieldValue;
import com.bradato.sdk.token.Token;
import com.bradato.sdk.token.TokenAnnotation;
import com.bradato.sdk.token.TokenList;

public class TokenListBuilder {
    
    public static final String SENTENCE = "sentence";
    
    public static final String PARAGRAPH = "paragraph";
    
    public static final String DEFAULT_SEPARATOR = " ";
    
    public static final int DEFAULT_POSITION_INCREMENT = 1;

    /**
     * This shared empty array is used when no annotations are given; token() skips the annotation
     * loop for an empty or null array.
     */
    public static final TokenAnnotation[] DEFAULT_ANNOTATIONS = new TokenAnnotation[0];
    
    private StringBuilder buffer = new StringBuilder();
    
    /**
     * toTokenList returns this same instance, so tokens added after that call still show up in the
     * list it returned.
     */
    private TokenList tokens = new TokenList();
    
    private final String sep;
    
    /**
     * This holds the buffer length right after the last separator() append. It starts at 0, so the
     * first token on an empty buffer gets no leading separator.
     */
    private int lastSep = 0;
    
    public TokenListBuilder() {
        this(DEFAULT_SEPARATOR);
    }
    
    public TokenListBuilder(String sep) {
        // A null separator becomes "", so separator() then appends nothing but still moves
        // lastSep.
        this.sep = (sep != null ? sep : "");
    }
    
    public TokenList toTokenList() {
        return tokens;
    }
    
    public IngestFieldValue toFieldValue() {
        IngestFieldValue value = new IngestFieldValue(buffer.toString());
        value.setTokenList(tokens);
        return value;
    }
    
    public int length() {
        return buffer.length();
    }
    
    @Override
    public String toString() {
        return buffer.toString();
    }
    
    
    /*
     * Token level methods
     */
    
    
    public TokenListBuilder token(String text) {
        return token(text, DEFAULT_POSITION_INCREMENT, DEFAULT_ANNOTATIONS);
    }
    
    public TokenListBuilder token(String text, int increment) {
        return token(text, increment, DEFAULT_ANNOTATIONS);
    }
    
    public TokenListBuilder token(String text, TokenAnnotation... annotations) {
        return token(text, DEFAULT_POSITION_INCREMENT, annotations);
    }
    
    public TokenListBuilder token(String text, int increment, TokenAnnotation... annotations) {
        // Null or empty text adds nothing, not even a separator, so empty strings cannot leave
        // stray separators in the buffer.
        if ((text == null) || (text.length() == 0)) return this;
        separator();
        Token token = new Token(text);
        // Offsets are taken after separator() and before the append, so they cover only the text.
        // For example, with sep " " and "a" already in the buffer, token("b") appends " " and gets
        // offsets 2 to 3.
        token.setStartOffset(buffer.length());
        token.setEndOffset(buffer.length()+text.length());
        if (!((annotations == null) || (annotations.length == 0))) {
            for (TokenAnnotation annotation : annotations) {
                token.setAnnotation(annotation);
            }
        }
        buffer.append(text);
        return rawToken(token, increment);
    }
    
    public TokenListBuilder rawToken(Token token, int increment) {
        if (token != null) {
            // The increment is passed to TokenList.add unchanged; a null token is dropped and the
            // builder is still returned for chaining.
            tokens.add(token, increment);
        }
        return this;
    }

    
    
    /*
     * Scope level methods
     */

    
    public TokenListBuilder paragraph(String text) {
        return scope(PARAGRAPH, text);
    }
    
    
    public TokenListBuilder sentence(String text) {
        return scope(SENTENCE, text);
    }
    
    public TokenListBuilder scope(String scope, String text) {
        // Empty or null text emits no scope markers at all, so no empty start/end pair enters the
        // list.
        if ((text == null) || (text.length() == 0)) return this;
        startScope(scope);
        token(text);
        endScope(scope);
        return this;
    }
    
    public TokenListBuilder startScope(String name) {
        return startScope(name, DEFAULT_POSITION_INCREMENT);
    }
    
    public TokenListBuilder startScope(String name, int increment) {
        // startScope applies the separator before its marker, so the start marker sits where the
        // scoped text begins. endScope omits the separator, which leaves its marker just past the
        // last text.
        separator();
        Token t = new Token(name);
        t.setStartOffset(buffer.length());
        t.setEndOffset(buffer.length());
        t.setAnnotation(TokenAnnotation.SCOPE_START);
        t.setAnnotation(TokenAnnotation.TOKENIZED);
        return rawToken(t, increment);
    }
    
    public TokenListBuilder endScope(String name) {
        return endScope(name, DEFAULT_POSITION_INCREMENT);
    }
    
    public TokenListBuilder endScope(String name, int increment) {
        Token t = new Token(name);
        // Start and end both equal the current length, giving a zero-width marker that covers no
        // characters.
        t.setStartOffset(buffer.length());
        t.setEndOffset(buffer.length());
        t.setAnnotation(TokenAnnotation.SCOPE_END);
        t.setAnnotation(TokenAnnotation.TOKENIZED);
        return rawToken(t, increment);
    }

    
    
    /*
     * Separator methods
     */
    public TokenListBuilder separator() {
        // The separator is appended only if text was added since the last one, so startScope
        // followed by token yields one separator rather than two.
        if (buffer.length() != lastSep) {
            buffer.append(sep);
            lastSep = buffer.length();
        }
        return this;
    }
    
    public TokenListBuilder skipNextSeparator() {
        // Setting lastSep to the current length makes the buffer look as if a separator was just
        // appended, so the next separator() does nothing and the next token joins the previous
        // text directly.
        lastSep = buffer.length();
        return this;
    }
    
    public TokenListBuilder separator(String text) {
        if (text != null) {
            // Raw text is appended without touching lastSep, so after non-empty text the next
            // separator() still adds the default separator.
            buffer.append(text);
        }
        return this;
    }


}
