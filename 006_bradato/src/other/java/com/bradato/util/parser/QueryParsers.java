package com.bradato.util.parser;

import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryString;
import com.bradato.sdk.search.query.phrase.FuzzyTerm;
import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.query.phrase.ScopeFilter;
import com.bradato.sdk.search.query.phrase.ScopeTerm;
import com.bradato.sdk.search.query.phrase.SearchTerm;
import com.bradato.sdk.search.query.phrase.TermRange;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.DateUtils;

import java.text.ParseException;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

/**
 * A factory for converting a human-readable string into a {@link Query} instance
 * with optional limitations and resource sharing:
 * <ol>
 * <li>A default search field may be set to limit the fields searched.</li>
 * <li>A default time-zone may be set for parsing dates. By default times are stored in UTC.</li>
 * <li>Query operators are shared and not instantiated on every request.</li>
 * </ol>
 */
public class QueryParsers {
    private final QueryOperators operators;

    /**
     * Creates a query parser factory without a default search field and using the
     * standard library of {@link QueryOperators}.
     */
    public QueryParsers() {
        // Shares the single standard operator set, so operators are not created for every parser.
        this(QueryOperators.getInstance());
    }

    /**
     * Creates a query parser factory using the given operators.
     *
     * @param operators
     *            The operators to use when evaluating queries.
     */
    public QueryParsers(QueryOperators operators) {
        this.operators = operators;
    }

    /**
     * Retrieves the default search field for terms without explicit a scope.
     * This value may be <code>null</code>.
     *
     * @return The default search field.
     */
    public String getDefaultSearchField() {
        return null;
    }

    /**
     * Retrieves the time zone to use by default when parsing dates.
     *
     * @return The time zone to use when parsing dates.
     */
    public TimeZone getTimeZone() {
        return DateUtils.UTC;
    }

    /**
     * Convenience method for parsing just a query that will ALWAYS throw an IllegalArgumentException in the case of a parsing error instead
     * of a checked exception.
     *
     * @param query
     *            The query to parse.
     * @return The parsed query.
     * @throws IllegalArgumentException
     *             If the query cannot be parsed.
     */
    public Query parseQuery(String query) {
        try {
            return parseQueryEx(query);
        } catch (ParseException e) {
            // ParseException offsets start at zero; one is added so the message shows a column
            // counted from one, e.g. offset 4 prints as column 5.
            throw new IllegalArgumentException(String.format("Parse error at column %d: %s", (e.getErrorOffset() + 1), e.getMessage()));
        }
    }

    /**
     * Convenience method for parsing just a query that will throw a checked exception in the case of query parse error.
     *
     * @param query
     *            The query to parse.
     * @return The parsed query.
     * @throws ParseException
     *             If the query cannot be parsed.
     * @see ParseException#getMessage()
     */
    public Query parseQueryEx(String query) throws ParseException {
        StringParser reader = StringParser.valueOf(query);
        Query result = parseQuery(null, reader);
        // Requiring end of stream makes any trailing text after a complete query an error instead
        // of being ignored silently.
        reader.requireEx(StringParser.TokenType.EOS);
        return result;
    }

    /**
     * A hook allowing subclasses to modify parsed queries.
     *
     * @param query
     *            The fully formed AST.
     * @return The fully formed AST.
     */
    public Query eval(QueryString query) {
        return query;
    }

    /**
     * Creates a base phrase query object.  This method lets derived classes
     * provide additional logic for creating PhraseQuery instances.
     *
     * @param term
     *            The term the PhraseQuery should contain
     * @param quoted
     *            Whether the term was quoted.
     * @return A new phrase query.
     */
    public PhraseQuery createPhraseQuery(SearchTerm term, boolean quoted) {
        return new PhraseQuery(term);
    }

    /**
     * The mechanism to properly catch {@code SearchTerm} objects
     * created from parsing and set their character offsets. Derived
     * classes can also override this to modify the {@code SearchTerm}
     * in any other way.
     */
    public SearchTerm setOffset(SearchTerm term, int startOffset, int endOffset) {
        return term;
    }

    /*===================================================================
      Search Query Parsing
     *===================================================================*/

    /**
     * Applies a scope term's field and parameters to a phrase query.
     *
     * @param scope
     *            The scope to apply.
     * @param query
     *            The phrase query.
     * @return The same phrase query.
     */
    PhraseQuery apply(ScopeTerm scope, PhraseQuery query) {
        if (scope == null) {
            // Without a scope the field comes from getDefaultSearchField, which is null here
            // unless a subclass overrides it.
            query.setField(getDefaultSearchField());
        } else {
            query.setField(scope.getText());
            // Scope parameters are copied onto the query, overwriting any parameter of the same
            // name already set.
            Iterator<Map.Entry<String, Object>> iter = scope.parameters();
            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                query.setParameter(entry.getKey(), entry.getValue());
            }
        }
        return query;
    }

    private Object parseCast(String op, int startOffset, StringParser reader) throws ParseException {
        CastOperator parser = operators.getCastOperator(op);
        if (parser != null) {
            // An empty cast "type()" yields the cast's null value instead of calling parse with no
            // input.
            if (reader.expect(StringParser.TokenType.RPAREN)) {
                return parser.createNull(this);
            }
            try {
                Object object = parser.parse(this, reader);
                reader.require(StringParser.TokenType.RPAREN);
                return object;
            } catch (IllegalArgumentException e) {
                // Cast failures reported as IllegalArgumentException become ParseExceptions at the
                // cast name's offset, so callers only deal with one checked error type.
                throw new ParseException(String.format("Failed to parse cast '%s': %s", op, e.getMessage()), startOffset);
            }
        }

        throw new ParseException(String.format("Failed to parse cast '%s': cast not supported", op), startOffset);
    }

    /**
     * Parses a search term.
     *
     * @param reader
     *            The parser to parse instructions.
     * @return A search term.
     * @throws ParseException
     * @see #setOffset(SearchTerm, int, int) to set offsets on the search term.
     */
    public SearchTerm parseSearchTerm(StringParser reader) throws ParseException {
        if (reader.expectKeyword()) {
            String term = reader.getString();
            int startOffset = reader.getStartOffset();
            if (reader.expect(StringParser.TokenType.LPAREN)) {
                // A keyword followed by '(' is a typed cast whose value becomes the term; the end
                // offset is read after the closing parenthesis so the term covers the whole cast.
                return setOffset(SearchTerm.valueOf(parseCast(term, startOffset, reader)), startOffset, reader.getEndOffset());
            }
            return setOffset(new SearchTerm(term), startOffset, reader.getEndOffset());
        }
        // Numbers and binary tokens are kept as their text here, unlike parseObject, which turns
        // numbers into Long or Double.
        if (reader.expect(StringParser.TokenType.STRING) || reader.expect(StringParser.TokenType.INTEGER) || reader.expect(StringParser.TokenType.FLOAT) || reader.expect(StringParser.TokenType.BINARY)) {
            return setOffset(new SearchTerm(reader.getString()), reader.getStartOffset(), reader.getEndOffset());
        }
        if (reader.expect(StringParser.TokenType.DATE)) {
            return setOffset(SearchTerm.valueOf(reader.getDate(getTimeZone())), reader.getStartOffset(), reader.getEndOffset());
        }
        // Offset is the start of the unread token, so the error points at the token that could not
        // be used.
        throw new ParseException(String.format("Failed to parse query: unexpected '%s' token", reader.nextType()), reader.getNextStartOffset());
    }

    /**
     * Parses an object value.
     *
     * @param reader
     *            The parser to parse instructions.
     * @return The parsed value.
     * @throws ParseException
     */
    public Object parseObject(StringParser reader) throws ParseException {
        if (reader.expectKeyword()) {
            String term = reader.getString();
            int startOffset = reader.getStartOffset();
            if (reader.expect(StringParser.TokenType.LPAREN)) {
                return parseCast(term, startOffset, reader);
            }
            // "true" and "false" are matched ignoring case, so TRUE and False also give Booleans;
            // any other keyword stays a String.
            if (term.equalsIgnoreCase("true")) {
                return Boolean.TRUE;
            } else if (term.equalsIgnoreCase("false")) {
                return Boolean.FALSE;
            }
            return term;
        }
        if (reader.expect(StringParser.TokenType.STRING)) {
            return reader.getString();
        }
        if (reader.expect(StringParser.TokenType.INTEGER)) {
            return reader.getLong();
        }
        if (reader.expect(StringParser.TokenType.FLOAT)) {
            return reader.getDouble();
        }
        if (reader.expect(StringParser.TokenType.DATE)) {
            return reader.getDate(getTimeZone());
        }
        // Unlike the rest of the parser this throws IllegalArgumentException; operator and cast
        // callers turn it into a ParseException with their own offset.
        throw new IllegalArgumentException(String.format("Unexpected '%s' token", reader.nextType()));
    }

    /**
     * Parses a query written in Bradato's search syntax.
     *
     * @param scope
     *            The scope term prefixed before the query.
     * @param reader
     *            The parser to parse instructions.
     * @return A query evaluated in the given scope.
     */
    public Query parseQuery(ScopeTerm scope, StringParser reader) throws ParseException {
        Query result;
        if (reader.expectKeyword()) {
            String term = reader.getString();
            int startOffset = reader.getStartOffset();
            if (reader.expect(StringParser.TokenType.LPAREN)) {
                result = parseQuery(term, startOffset, scope, reader);
            } else {
                result = parseQueryTerm(scope, term, reader);
            }
        } else {
            result = parsePrimitiveQuery(scope, reader);
        }
        return result;
    }

    /**
     * Lookup order matters: query operators first, then context operators only at top level, and
     * otherwise the name is parsed as a phrase operator wrapped in a PhraseQuery.
     */
    public Query parseQuery(String term, int startOffset, ScopeTerm scope, StringParser reader) throws ParseException {
        QueryOperator parser = operators.getQueryOperator(term);
        if (parser != null) {
            // An empty call "op()" is only accepted when the operator supports parseNoArgs; the
            // default UnsupportedOperationException becomes a "requires arguments" error.
            if (reader.expect(StringParser.TokenType.RPAREN)) {
                try {
                    return parser.parseNoArgs(this, scope);
                } catch (UnsupportedOperationException e) {
                    // ignore
                }
                throw new ParseException(String.format("Failed to parse '%s' operator: query operator requires arguments", term), startOffset);
            }
            try {
                Query query = parser.parse(this, scope, reader);
                reader.require(StringParser.TokenType.RPAREN);
                return query;
            } catch (IllegalArgumentException e) {
                throw new ParseException(String.format("Failed to parse '%s' operator: %s", term, e.getMessage()), startOffset);
            }
        }

        // Context operators apply only without an enclosing scope, so a context cannot be nested
        // inside another scope.
        if (scope == null) {
            PhraseOperator<ScopeTerm> contextParser = operators.getContextOperator(term);
            if (contextParser != null) {
                ScopeTerm context;
                try {
                    if (reader.expect(StringParser.TokenType.RPAREN)) {
                        throw new ParseException(String.format("Failed to parse '%s' operator: query operator requires arguments", term), startOffset);
                    }

                    context = contextParser.parse(this, null, reader);
                    reader.require(StringParser.TokenType.RPAREN);
                    // "ctx(...):query" parses the rest within that context; without a colon the
                    // context alone matches all documents it allows.
                    if (reader.expect(StringParser.TokenType.COLON)) {
                        return parseQuery(context, reader);
                    }
                    return apply(context, PhraseQuery.matchAll());
                } catch (IllegalArgumentException e) {
                    throw new ParseException(String.format("Failed to parse '%s' operator: %s", term, e.getMessage()), startOffset);
                }
            }
        }

        // The phrase boost is moved to the query and the phrase reset to 100, so the boost is not
        // counted twice; 100 is treated as the neutral boost here.
        Phrase phrase = parsePhrase(term, startOffset, null, reader);
        PhraseQuery query = new PhraseQuery(phrase);
        query.setBoost(phrase.getBoost());
        phrase.setBoost(100);
        return apply(scope, query);
    }

    /**
     * Parses a phrase of query written in Bradato's search syntax.
     *
     * @param reader
     *            The parser to parse instructions.
     * @return A phrase of query evaluated in the given scope.
     */
    public Phrase parsePhrase(ScopeTerm scope, StringParser reader) throws ParseException {
        Phrase result;
        if (reader.expectKeyword()) {
            String term = reader.getString();
            int startOffset = reader.getStartOffset();
            if (reader.expect(StringParser.TokenType.LPAREN)) {
                result = parsePhrase(term, startOffset, scope, reader);
            } else {
                result = parsePhraseTerm(scope, term, reader);
            }
        } else {
            result = parsePrimitivePhrase(scope, reader);
        }
        return result;
    }

    public Phrase parsePhrase(String term, int startOffset, ScopeTerm scope, StringParser reader) throws ParseException {
        PhraseOperator parser = operators.getPhraseOperator(term);
        if (parser != null) {
            if (reader.expect(StringParser.TokenType.RPAREN)) {
                try {
                    return parser.createPhrase(this, scope);
                } catch (UnsupportedOperationException e) {
                    // ignore
                }
                throw new ParseException(String.format("Failed to parse '%s' operator: operator requires arguments", term), startOffset);
            }
            try {
                Phrase phrase = parser.parse(this, scope, reader);
                reader.require(StringParser.TokenType.RPAREN);
                return phrase;
            } catch (IllegalArgumentException e) {
                throw new ParseException(String.format("Failed to parse '%s' operator: %s", term, e.getMessage()), startOffset);
            }
        }
        // Scope operators are tried after phrase operators, so a phrase operator with the same
        // name hides the scope operator.
        PhraseOperator<ScopeTerm> scopeParser = operators.getScopeOperator(term);
        if (scopeParser != null) {
            try {
                if (reader.expect(StringParser.TokenType.RPAREN)) {
                    throw new ParseException(String.format("Failed to parse '%s' operator: query operator requires arguments", term), startOffset);
                }

                ScopeTerm filter = scopeParser.parse(this, scope, reader);
                reader.require(StringParser.TokenType.RPAREN);
                if (reader.expect(StringParser.TokenType.COLON)) {
                    // "scope(...):phrase" filters the following phrase by the scope; without a
                    // colon the scope itself is returned as the phrase.
                    return new ScopeFilter(filter, parsePhrase(filter, reader));
                }
                return filter;
            } catch (IllegalArgumentException e) {
                throw new ParseException(String.format("Failed to parse '%s' operator: %s", term, e.getMessage()), startOffset);
            }
        }
        throw new ParseException(String.format("Failed to parse '%s' operator: operator not supported", term), startOffset);
    }

    /*===================================================================
      Primitive Query Parsing
     *===================================================================*/

    /**
     * Parses a primitive query, which is a range or comparison,
     * a quoted string, or a single search term.
     *
     * @param scope
     *            The scope term prefixed before the query.
     * @param reader
     *            The parser to parse instructions from.
     * @return A query evaluated in the given scope.
     */
    Query parsePrimitiveQuery(ScopeTerm scope, StringParser reader) throws ParseException {
        if (reader.expect(StringParser.TokenType.LSQUARE)) {
            // '[' starts a range with an inclusive lower bound and '{' an exclusive one; the
            // closing bracket decides the upper bound separately.
            return apply(scope, new PhraseQuery(parseRange(reader, true)));
        } else if (reader.expect(StringParser.TokenType.LCURLY)) {
            return apply(scope, new PhraseQuery(parseRange(reader, false)));
        } else if (reader.expect(StringParser.TokenType.GT)) {
            return apply(scope, new PhraseQuery(parseGreaterThan(reader, false)));
        } else if (reader.expect(StringParser.TokenType.GE)) {
            return apply(scope, new PhraseQuery(parseGreaterThan(reader, true)));
        } else if (reader.expect(StringParser.TokenType.LT)) {
            return apply(scope, new PhraseQuery(parseLessThan(reader, false)));
        } else if (reader.expect(StringParser.TokenType.LE)) {
            return apply(scope, new PhraseQuery(parseLessThan(reader, true)));
        }
        if (reader.expectQuotedString()) {
            // Quoted strings go through parseQueryTerm so their quoted flag reaches
            // createPhraseQuery and they can still take a scope, boost or fuzzy suffix.
            return parseQueryTerm(scope, reader.getString(), reader);
        }
        return parseQueryToken(scope, parseSearchTerm(reader), reader, false);
    }

    public Query parseQueryTerm(ScopeTerm scope, String term, StringParser reader) throws ParseException {
        // Offsets are read from the token just consumed, so this must be called right after the
        // term was read and before any further expect.
        SearchTerm token = setOffset(new SearchTerm(term), reader.getStartOffset(), reader.getEndOffset());
        return parseQueryToken(scope, token, reader, reader.isQuoted());
    }

    private Query parseQueryToken(ScopeTerm scope, SearchTerm token, StringParser reader, boolean quoted) throws ParseException {
        // A term followed by ':' names a field. At top level it becomes the scope of the rest;
        // within a scope it becomes a scope filter phrase, so scopes nest instead of replacing the
        // outer field.
        if (reader.expect(StringParser.TokenType.COLON)) {
            ScopeTerm context = new ScopeTerm(token.getText());
            if (scope == null) {
                return parseQuery(context, reader);
            }
            return apply(scope, new PhraseQuery(new ScopeFilter(context, parsePhrase(context, reader))));
        }

        PhraseQuery query = createPhraseQuery(token, quoted);
        // Suffixes may repeat in any order, e.g. "foo~2^5"; a later boost replaces an earlier one.
        while (true) {
            if (reader.expect(StringParser.TokenType.CARET)) {
                query.setBoost(reader.readInteger());
            } else if (reader.expect(StringParser.TokenType.TILDA)) {
                // The fuzzy term wraps the original token, so repeated '~' suffixes replace one
                // another rather than stacking.
                FuzzyTerm fuzzy = new FuzzyTerm(token);
                // set the similarity factor if present.
                if (reader.expect(StringParser.TokenType.INTEGER)) {
                    fuzzy.setSimilarity(reader.getInteger());
                }
                query.setPhrase(fuzzy);
            } else {
                break;
            }
        }
        return apply(scope, query);
    }

    /*===================================================================
      Primitive Phrase Parsing
     *===================================================================*/

    /**
     * Parses a primitive phrase, which is a range or comparison
     * phrase, or a single search term.
     *
     * @param scope
     *            The scope term prefixed before the phrase.
     * @param reader
     *            The parser to parse instructions from.
     * @return A phrase of query evaluated in the given scope.
     */
    Phrase parsePrimitivePhrase(ScopeTerm scope, StringParser reader) throws ParseException {
        if (reader.expect(StringParser.TokenType.LSQUARE)) {
            return parseRange(reader, true);
        } else if (reader.expect(StringParser.TokenType.LCURLY)) {
            return parseRange(reader, false);
        } else if (reader.expect(StringParser.TokenType.GT)) {
            return parseGreaterThan(reader, false);
        } else if (reader.expect(StringParser.TokenType.GE)) {
            return parseGreaterThan(reader, true);
        } else if (reader.expect(StringParser.TokenType.LT)) {
            return parseLessThan(reader, false);
        } else if (reader.expect(StringParser.TokenType.LE)) {
            return parseLessThan(reader, true);
        }
        return parsePhraseToken(scope, parseSearchTerm(reader), reader);
    }

    public Phrase parsePhraseTerm(ScopeTerm scope, String term, StringParser reader) throws ParseException {
        SearchTerm token = setOffset(new SearchTerm(term), reader.getStartOffset(), reader.getEndOffset());
        return parsePhraseToken(scope, token, reader);
    }

    private Phrase parsePhraseToken(ScopeTerm scope, SearchTerm token, StringParser reader) throws ParseException {
        if (reader.expect(StringParser.TokenType.COLON)) {
            ScopeTerm context = new ScopeTerm(token.getText());
            return new ScopeFilter(context, parsePhrase(context, reader));
        }

        // Boosts are set on the current result, so in "foo^5~" the fuzzy term replaces the boosted
        // token and that boost is not kept.
        Phrase result = token;
        while (true) {
            if (reader.expect(StringParser.TokenType.CARET)) {
                result.setBoost(reader.readInteger());
            } else if (reader.expect(StringParser.TokenType.TILDA)) {
                FuzzyTerm fuzzy = new FuzzyTerm(token);
                // set the similarity factor if present.
                if (reader.expect(StringParser.TokenType.INTEGER)) {
                    fuzzy.setSimilarity(reader.getInteger());
                }
                result = fuzzy;
            } else {
                break;
            }
        }
        return result;
    }

    /*===================================================================
      Range Phrase Parsing
     *===================================================================*/

    /**
     * Parses a range expression in a query phrase (eg.
     * <code>[1 TO 2]</code>) and returns the range phrase.
     *
     * @param reader
     *            The parser to parse instructions from.
     * @param inclusive
     *            Whether the lower range is inclusive.
     * @return The range query phrase.
     * @throws ParseException
     */
    private Phrase parseRange(StringParser reader, boolean inclusive) throws ParseException {
        TermRange range = new TermRange();
        range.setIncludeLower(inclusive);

        range.setLowerTerm(parseBound(reader));
        // The keyword TO is required between bounds; a missing lower value fails in parseObject
        // before this point.
        reader.requireKeyword("TO");
        // A closing bracket right after TO leaves the upper bound open, e.g. "[5 TO ]" means at
        // least 5.
        if (reader.expect(StringParser.TokenType.RCURLY)) {
            range.setUpperTerm(null);
            range.setIncludeUpper(false);
        } else if (reader.expect(StringParser.TokenType.RSQUARE)) {
            range.setUpperTerm(null);
            range.setIncludeUpper(true);
        } else {
            range.setUpperTerm(parseBound(reader));
            if (reader.expect(StringParser.TokenType.RCURLY)) {
                range.setIncludeUpper(false);
            } else {
                reader.require(StringParser.TokenType.RSQUARE);
                range.setIncludeUpper(true);
            }
        }
        return range;
    }

    private Object parseBound(StringParser reader) throws ParseException {
        try {
            return parseObject(reader);
        } catch (IllegalArgumentException e) {
            throw new ParseException(String.format("Failed to parse range: %s", e.getMessage()), reader.getNextStartOffset());
        }
    }

    private Phrase parseGreaterThan(StringParser reader, boolean inclusive) throws ParseException {
        Object term = parseBound(reader);

        // ">x" and ">=x" give a range with no upper bound; the upper-inclusive flag has no effect
        // there.
        TermRange range = new TermRange(term, null);
        range.setIncludeLower(inclusive);
        range.setIncludeUpper(false);
        return range;
    }

    private Phrase parseLessThan(StringParser reader, boolean inclusive) throws ParseException {
        Object term = parseBound(reader);

        // "<x" and "<=x" give a range with no lower bound; the lower bound is marked exclusive for
        // consistency.
        TermRange range = new TermRange(null, term);
        range.setIncludeLower(false);
        range.setIncludeUpper(inclusive);
        return range;
    }
}
