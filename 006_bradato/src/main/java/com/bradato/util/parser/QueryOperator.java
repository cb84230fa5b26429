package com.bradato.util.parser;

import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.phrase.ScopeTerm;
import com.bradato.sdk.util.StringParser;

import java.text.ParseException;

/**
 * The base class for all query operators used by the {@link QueryParsers}.
 * <p>
 * Subclasses must implement the {@link #parse(QueryParsers, ScopeTerm, StringParser)} and if appropriate,
 * the {@link #parseNoArgs(QueryParsers, ScopeTerm)} methods.
 * <p>
 * Most subclasses of {@link QueryOperator} support a list of comma-separated arguments. Some operators
 * are more specialized, such as range queries. Common parsing
 * logic for arguments has been implemented in the
 * {@link #parseArguments(QueryParsers, Query, ScopeTerm, StringParser)} method avoiding the need for subclasses to duplicate this
 * logic in every implementation of {@link #parse(QueryParsers, ScopeTerm, StringParser)}.
 * <p>
 * To support this capability, subclasses must implement the
 * {@link #addArgument(QueryParsers, Query, Query)} method. {@link #addArgument(QueryParsers, Query, Query)} is invoked by
 * {@link #parseArguments(QueryParsers, Query, ScopeTerm, StringParser)} for every argument, including nested queries. Arguments are
 * passed as fully formed query objects.
 * <p>
 * Query parameters are also supported by {@link #parseArguments(QueryParsers, Query, ScopeTerm, StringParser)}, which may be
 * consulted by implementations of {@link #addArgument(QueryParsers, Query, Query)}
 *
 * @param <T>
 *     The base type of query supported by the operator.
 */
public abstract class QueryOperator<T extends Query> extends Operator<T> {

    /**
     * Evaluates a query in the context of a scope term, which may be
     * <code>null</code> when the operator is encountered at the top level
     * of a query.
     *
     * @param parsers
     *            The query parsers to use when parsing nested queries.
     * @param scope
     *            The scope term written before this operator.
     * @return A query.
     */
    public T parseNoArgs(QueryParsers parsers, ScopeTerm scope) {
        throw new UnsupportedOperationException();
    }

    /**
     * Evaluates a query in the context of a scope term by attempting
     * to parse all arguments as sub-queries. Each sub-query argument
     * is separated by a comma and the arguments are enclosed in
     * parenthesis.
     * <p>
     * Subclasses should implement the {@link #addArgument(QueryParsers, Query, Query)} method
     * to store arguments in the query. This method is always invoked for each argument (even nested
     * query parameters) passed to this operator. These arguments are fully formed and parsed,
     * but they have not been evaluated. Therefore if the evaluation of an argument requires some context,
     * it will not have access to it.
     *
     * @param parsers
     *            The query parsers to use when parsing nested queries.
     * @param scope
     *            The scope term written before this operator.
     * @param reader
     *            The string reader to use for parsing.
     * @return A query.
     * @throws ParseException
     *             When parsing fails.
     * @see #addArgument(QueryParsers, Query, Query) to handle parsing of arguments.
     */
    public abstract Query parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException;

    /**
     * Evaluates a query in the context of a scope term by attempting
     * to parse all arguments as sub-queries. Each sub-query argument
     * is separated by a comma and the arguments are enclosed in
     * parenthesis.
     * <p>
     * Subclasses should implement the {@link #addArgument(QueryParsers, Query, Query)} method
     * to store arguments in the query. This method is always invoked for each argument (even nested
     * query parameters) passed to this operator. These arguments are fully formed and parsed,
     * but they have not been evaluated. Therefore if the evaluation of an argument requires some context,
     * it will not have access to it.
     *
     * @param parsers
     *            The query parsers to use when parsing nested queries.
     * @param query
     *            The query to store parsed arguments in.
     * @param scope
     *            The scope term written before this operator.
     * @param reader
     *            The string reader to use for parsing.
     * @return The query object passed in.
     * @throws ParseException
     *             When parsing fails.
     * @see #addArgument(QueryParsers, Query, Query) to handle parsing of arguments.
     */
    protected T parseArguments(QueryParsers parsers, T query, ScopeTerm scope, StringParser reader) throws ParseException {
        // At least one argument is always read, so an empty argument list never reaches this loop;
        // callers handle an immediate ')' before calling parse. Arguments keep going while a comma
        // follows, and the closing parenthesis is left for the caller to require.
        do {
            // A keyword is looked at before a plain string because it may start a nested operator
            // call "op(...)", a parameter "name=value" or a bare term, and only the next token
            // tells which.
            if (reader.expectKeyword()) {
                String op = reader.getString();
                // The offset is taken before the next expect moves the reader, so errors in a
                // nested operator point at the operator name rather than its parenthesis.
                int startOffset = reader.getStartOffset();
                if (reader.expect(StringParser.TokenType.LPAREN)) {
                    parseArgument(parsers, query, op, startOffset, scope, reader);
                } else if (reader.expect(StringParser.TokenType.EQ)) {
                    // A parameter is not an argument: it goes through parseParameter rather than
                    // addArgument, so subclasses never see it in their argument list.
                    parseParameter(parsers, query, op, reader, startOffset);
                } else {
                    // A keyword followed by neither '(' nor '=' is a plain term; parseQueryTerm
                    // may still consume a ':' scope, a '^' boost or a '~' fuzzy suffix.
                    addArgument(parsers, query, parsers.parseQueryTerm(scope, op, reader));
                }
            } else if (reader.expect(StringParser.TokenType.STRING)) {
                String term = reader.getString();
                int startOffset = reader.getStartOffset();
                if (reader.expect(StringParser.TokenType.EQ)) {
                    // A quoted string followed by '=' is also a parameter name, so a name need not
                    // be a valid keyword.
                    parseParameter(parsers, query, term, reader, startOffset);
                } else {
                    addArgument(parsers, query, parsers.parseQueryTerm(scope, term, reader));
                }
            } else {
                // Anything else, such as a range, comparison, number or date, is parsed as a
                // primitive query in the current scope.
                addArgument(parsers, query, parsers.parsePrimitiveQuery(scope, reader));
            }
        } while (reader.expect(StringParser.TokenType.COMMA));

        return query;
    }

    /**
     * A hook allowing subclasses to modify the behavior of nested queries.
     *
     * @param parsers
     *            The query parsers to use when parsing this argument.
     * @param query
     *            The query to store the nested argument in.
     * @param op
     *            The operator that was encountered when this nested phrase was located.
     * @param startOffset
     *            The character offset of the first character of the operator in the query string.
     * @param scope
     *            The current scope to apply to the nested query.
     * @param reader
     *            The string reader to use for parsing.
     * @throws ParseException
     *             When parsing fails.
     */
    protected void parseArgument(QueryParsers parsers, T query, String op, int startOffset, ScopeTerm scope, StringParser reader) throws ParseException {
        // The nested query keeps the operator's scope, so a field scope written before this
        // operator also applies to its nested operators.
        addArgument(parsers, query, parsers.parseQuery(op, startOffset, scope, reader));
    }

    /**
     * A mechanism for generically handling the arguments of query
     * operators. Nested queries which are arguments of this operator are always parsed before hand and
     * passed into the method.
     *
     * @param parsers
     *            The query parsers to use when parsing/evaluating this argument.
     * @param query
     *            The query to store this argument in.
     * @param argument
     *            The argument or nested query to store in the query.
     */
    protected void addArgument(QueryParsers parsers, T query, Query argument) {
        // Operators that use parseArguments must override this; the default fails for every
        // argument.
        throw new UnsupportedOperationException();
    }

    @Override
    protected void addAttribute(QueryParsers parsers, T query, String name) {
        // A bare attribute name is stored as the boolean true, so "name" and "name=true" end up
        // the same.
        query.setParameter(name, true);
    }

    @Override
    protected void addParameter(QueryParsers parsers, T query, String name, StringParser reader) throws ParseException {
        // The value goes through parseObject, so true/false become Booleans, integers Longs,
        // floats Doubles, and "type(...)" casts are applied.
        query.setParameter(name, parsers.parseObject(reader));
    }
}
