/*
 * Runs each malformed query in the parameter table through the parser and checks that it is
 * rejected with an exact message and character offset. JUnit's Parameterized runner calls tests()
 * once, turns every Object[] row into a constructor call, and runs test() once per row. Each run
 * parses twice with a fresh parser: parseQueryEx must throw a ParseException with the expected
 * text and offset, and parseQuery must throw an IllegalArgumentException for the same input.
 */
package com.bradato.util.parser;

import java.text.ParseException;
import java.util.ArrayList;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/**
 * Test that validate query parsing errors
 */

@RunWith(Parameterized.class)
public class QueryParseErrorTest {

    /**
     * Values from one table row, in the order the Object[] holds them: query text, expected
     * exception message, expected error offset.
     */
    private final String query;
    private final String message;
    private final int offset;

    public QueryParseErrorTest(String query, String message, int offset) {
        this.query = query;
        this.message = message;
        this.offset = offset;
    }

    /**
     * Builds a new parser on every call, so the two parse attempts in test() share no parser
     * state; a subclass can override it to run the same table against another parser setup.
     */
    protected QueryParsers createQueryParser() {
        return new QueryParsers(new QueryOperators(QueryOperators.getInstance()));
    }

    public void log(String message, Object... args) {
        System.err.println(String.format(message, args));
    }

    @Test
    public void test() throws Exception {
        try {
            log("Parsing Query: %s", query);

            try {
                // Reaching the next line means no exception was thrown, which fails the case; a
                // ParseException with the wrong message or offset fails the assertions below.
                createQueryParser().parseQueryEx(query);
                Assert.fail("Expected Parse Exception: " + query);
            } catch (ParseException e) {
                log("Error Message: %s", e.getMessage());
                log("Error Offset: %d", e.getErrorOffset());
                Assert.assertEquals("Error Message: " + query, message, e.getMessage());
                Assert.assertEquals("Error Offset: " + query, offset, e.getErrorOffset());
            }

            try {
                // The plain parseQuery entry point must reject the same input with an unchecked
                // IllegalArgumentException rather than a ParseException.
                createQueryParser().parseQuery(query);
                Assert.fail("Expected IllegalArgumentException: " + query);
            } catch (IllegalArgumentException e) {
                // pass
            }

        } finally {
            // Runs whether the case passes or fails, so an empty line always separates the log
            // output of consecutive cases.
            log("");
        }

    }

    /**
     * Each row supplies the constructor arguments in order; when the failure lies in a nested
     * operator, the offset points at that operator, as in and(or(a b)) where or starts at index 4.
     */
    @Parameterized.Parameters
    public static QueryErrors tests() {
        final QueryErrors tests = new QueryErrors();

        tests.add("illegal()", "Failed to parse 'illegal' operator: operator not supported", 0);

        tests.add("or(a b)",
                "Failed to parse 'or' operator: Expected RPAREN, found 'b'", 0);
        tests.add("and(or(a b))",
                "Failed to parse 'or' operator: Expected RPAREN, found 'b'", 4);

        // Parameter errors point at the parameter name: in OR(a, b, minimum=-1) the name starts at
        // index 9, while a bad cast inside the value points at the cast, 9 plus the 8 characters
        // of minimum= giving 17.
        tests.add("OR(a, b, minimum=-1)",
                "Illegal value for parameter 'minimum': Unsigned integer required, was -1", 9);
        tests.add("OR(a, b, minimum=foo)",
                "Illegal value for parameter 'minimum': Unsigned integer required, was foo", 9);
        tests.add("OR(a, b, minimum=illegal(foo))",
                "Failed to parse cast 'illegal': cast not supported", 17);

        tests.add("OR(a, b, score=foo)",
                "Illegal value for parameter 'score': One of 'default, max' required, was foo", 9);
        tests.add("JOIN(a, INNER(b, minimum=foo))",
                "Illegal value for parameter 'minimum': Unsigned integer required, was foo", 17);
        tests.add("JOIN(a, INNER(b, minimum=-1))",
                "Illegal value for parameter 'minimum': Unsigned integer required, was -1", 17);

        tests.add("JOIN(a, NOPE(b))", "Unsupported join clause operator: NOPE", 8);
        tests.add("JOIN()", "Failed to parse 'JOIN' operator: query operator requires arguments", 0);
        tests.add("context():foo", "Failed to parse 'context' operator: query operator requires arguments", 0);
        tests.add("context(a b):foo", "Failed to parse 'context' operator: Expected RPAREN, found 'b'", 0);
        tests.add("scope():foo", "Failed to parse 'scope' operator: query operator requires arguments", 0);
        tests.add("scope(a b):foo", "Failed to parse 'scope' operator: Expected RPAREN, found 'b'", 0);
        tests.add("filter(a, b:circle(bad))", "Failed to parse 'circle' operator: Expected LPAREN, found 'bad'", 12);

        tests.add("scope(a):term()", "Failed to parse 'term' operator: operator requires arguments", 9);
        tests.add("scope(a):or(a b)", "Failed to parse 'or' operator: Expected RPAREN, found 'b'", 9);

        tests.add("scope(a):^hello", "Failed to parse query: unexpected 'CARET' token", 9);
        tests.add("or(a, b, value=^)", "Illegal value for parameter 'value': Unexpected 'CARET' token", 9);

        // The offset 30 is where the top-level parameter name starts, just after the closing INNER
        // clause and the following comma and space.
        tests.add("join(a, INNER(z, on=inneron), local=true)",
                "Illegal value for parameter 'local': 'local' parameter must be specified per clause", 30);
        tests.add("join(a, INNER(z, on=inneron), on=toplevel)",
                "Illegal value for parameter 'on': 'on' parameter must be specified per clause", 30);

        // A range or comparison without a value is a parse error, not an unchecked exception.
        tests.add("x:[", "Failed to parse range: Unexpected 'EOS' token", 2);
        tests.add("x:>", "Failed to parse range: Unexpected 'EOS' token", 2);

        tests.add("date(aaa)", "Failed to parse 'date' operator: Date format error: date(\"aaa\", \"yyyy-MM-dd'T'HH:mm:ss\", UTC)", 0);

        return tests;
    }

    /**
     * Row list for the Parameterized runner; add(query, error, offset) boxes the offset and stores
     * the three values as one Object[] in constructor order.
     */
    private static final class QueryErrors extends ArrayList<Object[]> {

        public void add(String query, String error, int offset) {
            add(new Object[] { query, error, Integer.valueOf(offset) });
        }

    }

}
