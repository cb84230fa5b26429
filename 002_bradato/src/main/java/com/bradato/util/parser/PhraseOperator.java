package com.bradato.util.parser;

import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.query.phrase.ScopeTerm;
import com.bradato.sdk.util.StringParser;

import java.text.ParseException;

/**
 * An operator of the query language that builds a phrase, such as "near(a, b)" or "scope(x)".
 *
 * @param <T> the kind of phrase it builds
 */
public abstract class PhraseOperator<T extends Phrase> extends Operator<T> {

    /**
     * Builds the phrase of "op()".
     *
     * @throws UnsupportedOperationException if the operator needs arguments
     */
    public T createPhrase(QueryParsers parsers, ScopeTerm scope) {
        // Operators that need arguments keep this default, so a bare "op()" is rejected.
        throw new UnsupportedOperationException();
    }

    /**
     * Reads the arguments after "op(", up to but not including the closing parenthesis.
     *
     * @param scope the scope written before the operator, or null
     */
    public abstract T parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException;

    @Override
    protected void addAttribute(QueryParsers parsers, T phrase, String name) {
        // A bare name sets the parameter to Boolean true, so "op(a, name)" is the same as
        // "name=true".
        phrase.setParameter(name, true);
    }

    @Override
    protected void addParameter(QueryParsers parsers, T phrase, String name, StringParser reader) throws ParseException {
        // The value is whatever parseObject reads. An IllegalArgumentException from setting it is
        // reported by Operator.parseParameter as a ParseException.
        phrase.setParameter(name, parsers.parseObject(reader));
    }
}
