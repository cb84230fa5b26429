package com.bradato.util.parser;

import com.bradato.sdk.util.StringParser;

import java.text.ParseException;

/**
 * The base of the query language's operators: how an operator takes the parameters written among
 * its arguments, "name=value" or a bare "name".
 *
 * @param <T> the kind of object the operator builds
 */
public abstract class Operator<T> {

    /**
     * Reads a parameter's value, after its name and '=', onto the target.
     *
     * @param startOffset where the parameter's name starts, for the error
     * @throws ParseException if the value is illegal for the parameter
     */
    protected void parseParameter(QueryParsers parsers, T target, String name, StringParser reader, int startOffset) throws ParseException {
        // A value the target rejects comes back as a ParseException at the parameter name's
        // offset, not at the point where reading stopped.
        try {
            addParameter(parsers, target, name, reader);
        } catch (IllegalArgumentException e) {
            throw new ParseException(String.format("Illegal value for parameter '%s': %s", name, e.getMessage()), startOffset);
        }
    }

    /**
     * Reads "name" or "name=value" items, separated by commas, onto the target; the reader stands
     * at the first name.
     */
    protected void parseParameters(QueryParsers parsers, T target, StringParser reader) throws ParseException {
        // At least one item is always read, so call this only when a name follows. Items run until
        // a token other than a comma.
        do {
            parseParameter(parsers, target, reader);
        } while (reader.expect(StringParser.TokenType.COMMA));
    }

    /** Reads one "name" or "name=value" item onto the target; the reader stands at the name. */
    protected void parseParameter(QueryParsers parsers, T target, StringParser reader) throws ParseException {
        String name = reader.readString();
        // This is taken before expect(EQ) moves the reader on, so errors point at the name.
        int startOffset = reader.getStartOffset();
        if (reader.expect(StringParser.TokenType.EQ)) {
            parseParameter(parsers, target, name, reader, startOffset);
        } else {
            // A bare name with no '=' is an attribute; what that means is up to the subclass.
            addAttribute(parsers, target, name);
        }
    }

    /** Takes a parameter written as a bare name. */
    protected abstract void addAttribute(QueryParsers parsers, T target, String name);

    /** Reads a parameter's value onto the target. */
    protected abstract void addParameter(QueryParsers parsers, T target, String name, StringParser reader) throws ParseException;
}
