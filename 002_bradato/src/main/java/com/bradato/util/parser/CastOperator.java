package com.bradato.util.parser;

import com.bradato.sdk.util.StringParser;

import java.text.ParseException;

/**
 * An operator of the query language that makes a value, such as "date(...)".
 */
public abstract class CastOperator {

    /** The value of "op()". */
    public Object createNull(QueryParsers parsers) {
        // "op()" with no arguments makes null unless a subclass overrides this.
        return null;
    }

    /**
     * Reads the arguments after "op(", up to but not including the closing parenthesis.
     *
     * @throws IllegalArgumentException if the arguments make no value
     */
    public abstract Object parse(QueryParsers parsers, StringParser reader) throws ParseException;
}
