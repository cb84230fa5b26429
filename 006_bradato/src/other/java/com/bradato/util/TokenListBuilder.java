/*
 * Builds a text and a TokenList side by side: each token's text is appended to a buffer, and its
 * start and end offsets record where it landed. Scope markers are zero-width tokens placed at the
 * current buffer end, so a scope start shares its offset with the first token inside it.
 * separator() writes the separator at most once between pieces of content, and the methods return
 * this for chaining; toFieldValue pairs the finished text with the token list.
 */
package com.bradato.util;

import com.bradato.sdk.ingest.IngestFieldValue;
import com.bradato.sdk.token.Token;
import com.bradato.sdk.token.TokenAnnotation;
import com.bradato.sdk.token.TokenList;

/**
 * Builds a TokenList by processing text and annotations
 */
public class TokenListBuilder {
    public static final String SENTENCE = "sentence";
    public static final String PARAGRAPH = "paragraph";
    public static final String DEFAULT_SEPARATOR = " ";
    public static final int DEFAULT_POSITION_INCREMENT = 1;
    public static final TokenAnnotation[] DEFAULT_ANNOTATIONS = new TokenAnnotation[0];

    /**
     * Text built so far and the tokens that point into it; toTokenList and toFieldValue hand out
     * this same list object, so later calls keep changing it.
     */
    private StringBuilder buffer = new StringBuilder();
    private TokenList tokens = new TokenList();

    // separator
    private final String sep;
    /**
     * Buffer length right after the last separator() append; when the length still equals it,
     * nothing was added since, so no second separator is written. Starting at 0 also keeps a
     * separator off the very start.
     */
    private int lastSep = 0;

    public TokenListBuilder() {
        this(DEFAULT_SEPARATOR);
    }

    public TokenListBuilder(String sep) {
        this.sep = sep != null ? sep : "";
    }

    public TokenList toTokenList() {
        return tokens;
    }

    public IngestFieldValue toFieldValue() {
        final IngestFieldValue value = new IngestFieldValue(buffer.toString());
        value.setTokenList(tokens);
        return value;
    }


    @Override
    public String toString() {
        return buffer.toString();
    }

    // TOKENS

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
        // Null or empty text adds neither a separator nor a token.
        if (text == null || 0 == text.length()) {
            return this;
        }
        separator();

        final Token token = new Token(text);
        // With the default separator, token("a") then token("b") gives buffer "a b" with token
        // offsets 0..1 and 2..3.
        token.setStartOffset(buffer.length());
        token.setEndOffset(buffer.length() + text.length());

        if (annotations != null && annotations.length != 0) {
            for (TokenAnnotation annotation : annotations) {
                token.setAnnotation(annotation);
            }
        }

        buffer.append(text);

        return rawToken(token, increment);
    }

    /**
     * Adds the token as given without touching the buffer, so the caller must set its offsets;
     * null is ignored.
     */
    public TokenListBuilder rawToken(Token token, int increment) {
        if (token != null) {
            tokens.add(token, increment);
        }
        return this;
    }

    // SCOPES

    public TokenListBuilder paragraph(String text) {
        return scope(PARAGRAPH, text);
    }

    public TokenListBuilder sentence(String text) {
        return scope(SENTENCE, text);
    }

    public TokenListBuilder scope(String scope, String text) {
        // Skipping empty text leaves no empty start/end marker pair behind.
        if (text == null || 0 == text.length()) {
            return this;
        }

        startScope(scope);
        token(text);
        endScope(scope);

        return this;
    }

    public TokenListBuilder startScope(String name) {
        return startScope(name, DEFAULT_POSITION_INCREMENT);
    }

    public TokenListBuilder startScope(String name, int increment) {
        separator();

        final Token t = new Token(name);
        t.setStartOffset(buffer.length());
        t.setEndOffset(buffer.length());
        t.setAnnotation(TokenAnnotation.SCOPE_START);
        t.setAnnotation(TokenAnnotation.TOKENIZED);

        return rawToken(t, increment);
    }

    public TokenListBuilder endScope(String name) {
        return endScope(name, DEFAULT_POSITION_INCREMENT);
    }

    /**
     * No separator is written here, so the end marker sits right at the last token's end offset.
     */
    public TokenListBuilder endScope(String name, int increment) {
        final Token t = new Token(name);
        t.setStartOffset(buffer.length());
        t.setEndOffset(buffer.length());
        t.setAnnotation(TokenAnnotation.SCOPE_END);
        t.setAnnotation(TokenAnnotation.TOKENIZED);

        return rawToken(t, increment);
    }

    // CONTENT

    public TokenListBuilder separator() {
        if (buffer.length() != lastSep) {
            buffer.append(sep);
            lastSep = buffer.length();
        }
        return this;
    }

    /**
     * Appends the text as is without updating lastSep, so after non-empty text the next
     * separator() still adds the separator.
     */
    public TokenListBuilder separator(String text) {
        if (text != null) {
            buffer.append(text);
        }
        return this;
    }

}
