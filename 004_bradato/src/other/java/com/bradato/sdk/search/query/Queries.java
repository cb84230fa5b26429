package com.bradato.sdk.search.query;

import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.parser.QueryParsers;

import java.text.ParseException;

/**
 * Utility methods for dealing with query expressions.
 */
public final class Queries {

    private Queries() {
    }

    /**
     * Generates the compact string representation of a query.
     *
     * @param query the query to convert
     * @return the compact string representation of the query, or null if the query is null
     */
    public static final String toCompactString(Query query) {
        return query != null ? query.toString(true) : null;
    }

    public static final Query parse(String value) {
        return PARSER.parseQuery(value);
    }

    public static final Query readQuery(StringParser r) {
        try {
            return PARSER.parseQuery(null, r);
        } catch (ParseException e) {
            // The parser offset starts at 0, so 1 is added for the column in the message; offset 0
            // is reported as column 1.
            throw new IllegalArgumentException(String.format("Parse error at column %d: %s", e.getErrorOffset() + 1, e.getMessage()));
        }
    }

    public static final Phrase readPhrase(StringParser r) {
        try {
            return PARSER.parsePhrase(null, r);
        } catch (ParseException e) {
            throw new IllegalArgumentException(String.format("Parse error at column %d: %s", e.getErrorOffset() + 1, e.getMessage()));
        }
    }

    /**
     * One parser instance is shared by every static method in this class.
     */
    private static final QueryParsers PARSER = new QueryParsers();

}
