/*
 * Parses a query string into a Query tree by recursive descent over StringParser tokens, where a
 * keyword directly followed by '(' names an operator or cast looked up in the shared
 * QueryOperators registry. There are two parallel levels: the query level (parseQuery,
 * parsePrimitiveQuery, parseQueryToken) wraps results in PhraseQuery objects, and the phrase level
 * (parsePhrase, parsePrimitivePhrase, parsePhraseToken) returns bare Phrase objects used inside
 * operators and scopes. A term followed by ':' becomes a ScopeTerm. At the top level, apply turns
 * that scope into the query's field and parameters; inside an existing scope it becomes a
 * ScopeFilter. Failures travel as ParseException carrying a source offset, and
 * IllegalArgumentException from operators, casts and bounds is converted to that form. The methods
 * getDefaultSearchField, getTimeZone, eval, createPhraseQuery and setOffset are public and return
 * fixed or unchanged values, so a subclass can override them.
 */
package com.bradato.util.parser;

import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryPlugin;
import com.bradato.sdk.search.query.QueryString;
import com.bradato.sdk.search.query.phrase.FuzzyTerm;
import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.query.phrase.PhrasePlugin;
import com.bradato.sdk.search.query.phrase.ScopeFilter;
import com.bradato.sdk.search.query.phrase.ScopeTerm;
import com.bradato.sdk.search.query.phrase.SearchTerm;
import com.bradato.sdk.search.query.phrase.TermRange;
import com.bradato.sdk.util.StringParser;
import com.bradato.sdk.util.StringParser.TokenType;
import com.bradato.util.DateUtils;

import java.text.ParseException;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.TimeZone;

public class QueryParsers {
    /**
     * Registry consulted by name for query, context, phrase, scope and cast operators; it is set
     * once in the constructor.
     */
    private final QueryOperators operators;

    /**
     * Uses the registry returned by QueryOperators.getInstance().
     */
    public QueryParsers() {
        this(QueryOperators.getInstance());
    }

    public QueryParsers(QueryOperators operators) {
        this.operators = operators;
    }

    /**
     * Returns null, and apply assigns this as the field of every unscoped query, so unscoped
     * queries carry a null field unless a subclass overrides this method.
     */
    public String getDefaultSearchField() {
        return null;
    }

    /**
     * Time zone used to read DATE tokens in both parseSearchTerm and parseObject.
     */
    public TimeZone getTimeZone() {
        return DateUtils.UTC;
    }

    /**
     * Converts the checked ParseException into an IllegalArgumentException and reports a 1-based
     * column; for example, an error offset of 0 is reported as column 1.
     */
    public Query parseQuery(String value) {
        try {
            return parseQueryEx(value);
        } catch (ParseException ex) {
            throw new IllegalArgumentException(String.format("Parse error at column %d: %s", ex.getErrorOffset() + 1, ex.getMessage()));
        }
    }

    /**
     * Parses one query with no enclosing scope and then requires end of input, so tokens left over
     * after that query lead to a failure from requireEx instead of being dropped.
     */
    public Query parseQueryEx(String value) throws ParseException {
        StringParser reader = StringParser.valueOf(value);
        Query query = parseQuery(null, reader);
        reader.requireEx(TokenType.EOS);
        return query;
    }

    /**
     * Returns the given query as is.
     */
    public Query eval(QueryString query) {
        return query;
    }

    /**
     * Ignores the quoted flag. parseQueryToken passes reader.isQuoted() for keyword and
     * quoted-string terms and false for other primitive tokens.
     */
    public PhraseQuery createPhraseQuery(SearchTerm term, boolean quoted) {
        return new PhraseQuery(term);
    }

    /**
     * Returns the term unchanged. Every term the parser builds passes through here together with
     * its start and end source offsets.
     */
    public SearchTerm setOffset(SearchTerm term, int startOffset, int endOffset) {
        return term;
    }

    /**
     * Mutates and returns the same query object. A null scope sets the default search field;
     * otherwise the scope's text becomes the field and each scope parameter is copied onto the
     * query.
     */
    PhraseQuery apply(ScopeTerm scope, PhraseQuery query) {
        if (scope == null) {
            query.setField(this.getDefaultSearchField());
        } else {
            query.setField(scope.getText());
            Iterator<Entry<String, Object>> iter = scope.parameters();

            while (iter.hasNext()) {
                Entry<String, Object> entry = iter.next();
                query.setParameter(entry.getKey(), entry.getValue());
            }
        }

        return query;
    }

    /**
     * Called after the cast name and '(' have been consumed. An immediate ')' yields createNull;
     * otherwise the cast parses its argument and the closing ')' is required. Any
     * IllegalArgumentException, including one from parseObject inside the cast, is reported at the
     * cast name's offset.
     */
    private Object parseCast(String name, int startOffset, StringParser reader) throws ParseException {
        CastOperator castOperator = this.operators.getCastOperator(name);
        if (castOperator != null) {
            if (reader.expect(TokenType.RPAREN)) {
                return castOperator.createNull(this);
            } else {
                try {
                    Object result = castOperator.parse(this, reader);
                    reader.require(TokenType.RPAREN);
                    return result;
                } catch (IllegalArgumentException e) {
                    throw new ParseException(String.format("Failed to parse cast '%s': %s", name, e.getMessage()), startOffset);
                }
            }
        } else {
            throw new ParseException(String.format("Failed to parse cast '%s': cast not supported", name), startOffset);
        }
    }

    /**
     * Builds a single term: a keyword with '(' becomes the cast's value through
     * SearchTerm.valueOf, a bare keyword becomes a text term, and a DATE token is converted to a
     * date in getTimeZone().
     */
    public SearchTerm parseSearchTerm(StringParser reader) throws ParseException {
        String name;
        if (reader.expectKeyword()) {
            name = reader.getString();
            int startOffset = reader.getStartOffset();
            if (reader.expect(TokenType.LPAREN)) {
                return this.setOffset(SearchTerm.valueOf(this.parseCast(name, startOffset, reader)), startOffset, reader.getEndOffset());
            } else {
                return this.setOffset(new SearchTerm(name), startOffset, reader.getEndOffset());
            }
        } else if (!reader.expect(TokenType.STRING) && !reader.expect(TokenType.INTEGER) && !reader.expect(TokenType.FLOAT) && !reader.expect(TokenType.BINARY)) {
            if (reader.expect(TokenType.DATE)) {
                return this.setOffset(SearchTerm.valueOf(reader.getDate(this.getTimeZone())), reader.getStartOffset(), reader.getEndOffset());
            } else {
                // The offset reported is the start of the token that could not be consumed.
                throw new ParseException(String.format("Failed to parse query: unexpected '%s' token", reader.nextType()), reader.getNextStartOffset());
            }
        } else {
            // Reached when the negated test above matched a STRING, INTEGER, FLOAT or BINARY
            // token. Numbers keep their source text here, unlike in parseObject, which converts
            // them.
            return this.setOffset(new SearchTerm(reader.getString()), reader.getStartOffset(), reader.getEndOffset());
        }
    }

    /**
     * Reads a typed value for casts, operators, plugin parameters and range bounds. A bare keyword
     * becomes Boolean for true or false in any letter case, and is otherwise kept as a String. A
     * variable is returned as its name string.
     */
    public Object parseObject(StringParser reader) throws ParseException {
        String name;
        if (reader.expectKeyword()) {
            name = reader.getString();
            int startOffset = reader.getStartOffset();
            if (reader.expect(TokenType.LPAREN)) {
                return this.parseCast(name, startOffset, reader);
            } else {
                return name.equalsIgnoreCase("true") ? true : (name.equalsIgnoreCase("false") ? false : name);
            }
        } else if (reader.expect(TokenType.STRING)) {
            return reader.getString();
        } else if (reader.expect(TokenType.INTEGER)) {
            long value = reader.getLong();
            // Narrows to Integer when the value fits; for example, 42 returns Integer 42, while
            // 3000000000 stays a Long.
            if (value >= -2147483648L && value <= 2147483647L) {
                return (int) value;
            }
            return value;
        } else if (reader.expect(TokenType.FLOAT)) {
            return reader.getDouble();
        } else if (reader.expect(TokenType.DATE)) {
            return reader.getDate(this.getTimeZone());
        } else if (reader.expectVariable()) {
            return reader.getString();
        } else {
            // Unlike the other parse failures, this is an IllegalArgumentException, which the
            // operator, cast and range callers convert to a ParseException with their own offset.
            throw new IllegalArgumentException(String.format("Unexpected '%s' token", reader.nextType()));
        }
    }

    /**
     * A keyword followed by '(' is an operator call, a bare keyword is a term that may take ':',
     * '^' or '~' suffixes, and any other token is handled as a primitive.
     */
    public Query parseQuery(ScopeTerm scope, StringParser reader) throws ParseException {
        if (reader.expectKeyword()) {
            String name = reader.getString();
            int startOffset = reader.getStartOffset();
            return reader.expect(TokenType.LPAREN) ? this.parseQuery(name, startOffset, scope, reader) : this.parseQueryTerm(scope, name, reader);
        } else {
            return this.parsePrimitiveQuery(scope, reader);
        }
    }

    /**
     * Lookup order is a query operator first, then a context operator only when no scope is
     * active, and otherwise the phrase-level operators through parsePhrase, which throws when the
     * name is unknown there too. For query operators an immediate ')' calls parseNoArgs, and
     * UnsupportedOperationException is reported as a missing argument.
     */
    public Query parseQuery(String op, int startOffset, ScopeTerm scope, StringParser reader) throws ParseException {
        QueryOperator parser = this.operators.getQueryOperator(op);
        if (parser != null) {
            if (reader.expect(TokenType.RPAREN)) {
                try {
                    return parser.parseNoArgs(this, scope);
                } catch (UnsupportedOperationException e) {
                    throw new ParseException(String.format("Failed to parse '%s' operator: query operator requires arguments", op), startOffset);
                }
            } else {
                try {
                    Query query = parser.parse(this, scope, reader);
                    reader.require(TokenType.RPAREN);
                    return query;
                } catch (IllegalArgumentException e) {
                    throw new ParseException(String.format("Failed to parse '%s' operator: %s", op, e.getMessage()), startOffset);
                }
            }
        } else if (scope == null) {
            PhraseOperator<ScopeTerm> contextOperator = this.operators.getContextOperator(op);
            if (contextOperator != null) {
                try {
                    // This ParseException is not caught by the IllegalArgumentException handler
                    // below, so it propagates with its own message.
                    if (reader.expect(TokenType.RPAREN)) {
                        throw new ParseException(String.format("Failed to parse '%s' operator: query operator requires arguments", op), startOffset);
                    }

                    ScopeTerm newScope = contextOperator.parse(this, null, reader);
                    reader.require(TokenType.RPAREN);
                    // With ':' the new scope governs the whole following query; without it, the
                    // scope is applied to a match-all query, so for example "op(x)" alone selects
                    // everything within that scope.
                    if (reader.expect(TokenType.COLON)) {
                        return this.parseQuery(newScope, reader);
                    }

                    return this.apply(newScope, PhraseQuery.matchAll());
                } catch (IllegalArgumentException e) {
                    throw new ParseException(String.format("Failed to parse '%s' operator: %s", op, e.getMessage()), startOffset);
                }
            }
        }

        // Wraps the phrase in a query, moves the phrase's boost onto the query and sets the
        // phrase's own boost to 100.
        Phrase term = this.parsePhrase(op, startOffset, null, reader);
        PhraseQuery query = new PhraseQuery(term);
        query.setBoost(term.getBoost());
        term.setBoost(100);
        return this.apply(scope, query);
    }

    public Phrase parsePhrase(ScopeTerm scope, StringParser reader) throws ParseException {
        if (reader.expectKeyword()) {
            String name = reader.getString();
            int startOffset = reader.getStartOffset();
            return reader.expect(TokenType.LPAREN) ? this.parsePhrase(name, startOffset, scope, reader) : this.parsePhraseTerm(scope, name, reader);
        } else {
            return this.parsePrimitivePhrase(scope, reader);
        }
    }

    /**
     * Tries a phrase operator first and then a scope operator. A scope operator followed by ':'
     * returns a ScopeFilter over the phrase parsed inside the new scope; without ':' the ScopeTerm
     * itself is returned as the phrase. If the name matches neither operator, the method fails at
     * the operator's offset.
     */
    public Phrase parsePhrase(String op, int startOffset, ScopeTerm scope, StringParser reader) throws ParseException {
        PhraseOperator parser = this.operators.getPhraseOperator(op);
        if (parser != null) {
            if (reader.expect(TokenType.RPAREN)) {
                try {
                    return parser.createPhrase(this, scope);
                } catch (UnsupportedOperationException e) {
                    throw new ParseException(String.format("Failed to parse '%s' operator: operator requires arguments", op), startOffset);
                }
            } else {
                try {
                    Phrase phrase = parser.parse(this, scope, reader);
                    reader.require(TokenType.RPAREN);
                    return phrase;
                } catch (IllegalArgumentException e) {
                    throw new ParseException(String.format("Failed to parse '%s' operator: %s", op, e.getMessage()), startOffset);
                }
            }
        } else {
            PhraseOperator<ScopeTerm> scopeOperator = this.operators.getScopeOperator(op);
            if (scopeOperator != null) {
                try {
                    if (reader.expect(TokenType.RPAREN)) {
                        throw new ParseException(String.format("Failed to parse '%s' operator: query operator requires arguments", op), startOffset);
                    }

                    ScopeTerm newScope = scopeOperator.parse(this, scope, reader);
                    reader.require(TokenType.RPAREN);
                    if (!reader.expect(TokenType.COLON)) {
                        return newScope;
                    }
                    return new ScopeFilter(newScope, this.parsePhrase(newScope, reader));
                } catch (IllegalArgumentException e) {
                    throw new ParseException(String.format("Failed to parse '%s' operator: %s", op, e.getMessage()), startOffset);
                }
            } else {
                throw new ParseException(String.format("Failed to parse '%s' operator: operator not supported", op), startOffset);
            }
        }
    }

    /**
     * Called after a variable token has been consumed, and takes the plugin name from that token.
     * An optional bracket list follows. "name[3]" sets "index" to 3. A leading integer that is
     * followed by more entries becomes a key, so "name[3=x, a]" sets "3" to x and a to true. Later
     * entries are names with an optional "=value", and a name without a value is stored as true.
     */
    QueryPlugin parseQueryPlugin(StringParser reader) throws ParseException {
        QueryPlugin plugin = new QueryPlugin(reader.getVariableName());
        if (reader.expect(TokenType.LSQUARE)) {
            String param;
            if (reader.expectInteger()) {
                int index = reader.getInteger();
                if (reader.expect(TokenType.RSQUARE)) {
                    plugin.setParameter("index", index);
                    return plugin;
                }

                if (reader.expect(TokenType.EQ)) {
                    plugin.setParameter(Integer.toString(index), this.parseObject(reader));
                } else {
                    plugin.setParameter(Integer.toString(index), true);
                }

                // Without a comma, the list ends after the integer entry; with one, the remaining
                // entries are read as named parameters by the loop below.
                if (!reader.expect(TokenType.COMMA)) {
                    reader.require(TokenType.RSQUARE);
                    return plugin;
                }
            }

            do {
                param = reader.readString();
                if (reader.expect(TokenType.EQ)) {
                    plugin.setParameter(param, this.parseObject(reader));
                } else {
                    plugin.setParameter(param, true);
                }
            } while (reader.expect(TokenType.COMMA));

            reader.require(TokenType.RSQUARE);
        }

        return plugin;
    }

    /**
     * Copies the name, boost and every parameter into a PhrasePlugin so a plugin can be used where
     * a Phrase is needed.
     */
    private PhrasePlugin toPhrasePlugin(QueryPlugin plugin) {
        PhrasePlugin phrase = new PhrasePlugin(plugin.getName());
        phrase.setBoost(plugin.getBoost());
        Iterator<Entry<String, Object>> iter = plugin.parameters();

        while (iter.hasNext()) {
            Entry<String, Object> entry = iter.next();
            phrase.setParameter(entry.getKey(), entry.getValue());
        }

        return phrase;
    }

    /**
     * '[' and '{' open ranges whose lower bound is inclusive or exclusive. '>', '>=', '<' and '<='
     * build one-sided ranges. Each range is wrapped in a PhraseQuery and scoped through apply.
     */
    Query parsePrimitiveQuery(ScopeTerm scope, StringParser reader) throws ParseException {
        if (reader.expect(TokenType.LSQUARE)) {
            return this.apply(scope, new PhraseQuery(this.parseRange(reader, true)));
        } else if (reader.expect(TokenType.LCURLY)) {
            return this.apply(scope, new PhraseQuery(this.parseRange(reader, false)));
        } else if (reader.expect(TokenType.GT)) {
            return this.apply(scope, new PhraseQuery(this.parseGreaterThan(reader, false)));
        } else if (reader.expect(TokenType.GE)) {
            return this.apply(scope, new PhraseQuery(this.parseGreaterThan(reader, true)));
        } else if (reader.expect(TokenType.LT)) {
            return this.apply(scope, new PhraseQuery(this.parseLessThan(reader, false)));
        } else if (reader.expect(TokenType.LE)) {
            return this.apply(scope, new PhraseQuery(this.parseLessThan(reader, true)));
        } else if (reader.expectQuotedString()) {
            return this.parseQueryTerm(scope, reader.getString(), reader);
        } else if (reader.expectVariable()) {
            QueryPlugin plugin = this.parseQueryPlugin(reader);
            // An unscoped plugin is returned as a QueryPlugin itself; inside a scope it is
            // converted to a phrase plugin and wrapped.
            if (scope == null) {
                return plugin;
            }
            return this.apply(scope, new PhraseQuery(this.toPhrasePlugin(plugin)));
        } else {
            return this.parseQueryToken(scope, this.parseSearchTerm(reader), reader, false);
        }
    }

    /**
     * Takes its offsets from the token the caller has just consumed, so it must be called before
     * the reader advances.
     */
    public Query parseQueryTerm(ScopeTerm scope, String text, StringParser reader) throws ParseException {
        SearchTerm term = this.setOffset(new SearchTerm(text), reader.getStartOffset(), reader.getEndOffset());
        return this.parseQueryToken(scope, term, reader, reader.isQuoted());
    }

    /**
     * A following ':' turns the term's text into a field scope. With no active scope, the rest
     * parses as a query in that scope; inside a scope, it becomes a nested ScopeFilter. Otherwise
     * '^' and '~' suffixes are read in any order until neither appears; for example, "foo^2~1"
     * gives query boost 2 and a FuzzyTerm with similarity 1.
     */
    private Query parseQueryToken(ScopeTerm scope, SearchTerm term, StringParser reader, boolean quoted) throws ParseException {
        if (reader.expect(TokenType.COLON)) {
            ScopeTerm newScope = new ScopeTerm(term.getText());
            return scope == null ? this.parseQuery(newScope, reader) : this.apply(scope, new PhraseQuery(new ScopeFilter(newScope, this.parsePhrase(newScope, reader))));
        } else {
            PhraseQuery query = this.createPhraseQuery(term, quoted);

            while (true) {
                if (!reader.expect(TokenType.CARET)) {
                    if (!reader.expect(TokenType.TILDA)) {
                        return this.apply(scope, query);
                    }

                    // Each '~' wraps the original term, not an earlier FuzzyTerm, and replaces the
                    // query's phrase.
                    FuzzyTerm fuzzy = new FuzzyTerm(term);
                    if (reader.expect(TokenType.INTEGER)) {
                        fuzzy.setSimilarity(reader.getInteger());
                    }

                    query.setPhrase(fuzzy);
                } else {
                    query.setBoost(reader.readInteger());
                }
            }
        }
    }

    /**
     * Mirrors parsePrimitiveQuery but returns bare phrases: there is no PhraseQuery wrapping and
     * no scope application, and plugins are always converted to phrase plugins.
     */
    Phrase parsePrimitivePhrase(ScopeTerm scope, StringParser reader) throws ParseException {
        if (reader.expect(TokenType.LSQUARE)) {
            return this.parseRange(reader, true);
        } else if (reader.expect(TokenType.LCURLY)) {
            return this.parseRange(reader, false);
        } else if (reader.expect(TokenType.GT)) {
            return this.parseGreaterThan(reader, false);
        } else if (reader.expect(TokenType.GE)) {
            return this.parseGreaterThan(reader, true);
        } else if (reader.expect(TokenType.LT)) {
            return this.parseLessThan(reader, false);
        } else if (reader.expect(TokenType.LE)) {
            return this.parseLessThan(reader, true);
        } else if (reader.expectVariable()) {
            return this.toPhrasePlugin(this.parseQueryPlugin(reader));
        } else {
            return this.parsePhraseToken(scope, this.parseSearchTerm(reader), reader);
        }
    }

    public Phrase parsePhraseTerm(ScopeTerm scope, String text, StringParser reader) throws ParseException {
        SearchTerm term = this.setOffset(new SearchTerm(text), reader.getStartOffset(), reader.getEndOffset());
        return this.parsePhraseToken(scope, term, reader);
    }

    /**
     * Works like parseQueryToken, but a ':' always yields a ScopeFilter, and a boost is set on the
     * phrase itself. A '^' before '~' boosts the original term, and a '^' after it boosts the
     * FuzzyTerm that replaced that term.
     */
    private Phrase parsePhraseToken(ScopeTerm scope, SearchTerm term, StringParser reader) throws ParseException {
        if (reader.expect(TokenType.COLON)) {
            ScopeTerm newScope = new ScopeTerm(term.getText());
            return new ScopeFilter(newScope, this.parsePhrase(newScope, reader));
        } else {
            Phrase phrase = term;

            while (true) {
                if (reader.expect(TokenType.CARET)) {
                    phrase.setBoost(reader.readInteger());
                } else {
                    if (!reader.expect(TokenType.TILDA)) {
                        return phrase;
                    }

                    FuzzyTerm fuzzy = new FuzzyTerm(term);
                    if (reader.expect(TokenType.INTEGER)) {
                        fuzzy.setSimilarity(reader.getInteger());
                    }

                    phrase = fuzzy;
                }
            }
        }
    }

    /**
     * Expects '[' or '{' to have already been consumed
     */
    private Phrase parseRange(StringParser reader, boolean includeLower) throws ParseException {
        // The upper bracket is read independently of the lower one, so "[1 TO 5}" includes 1 and
        // excludes 5. Closing right after TO leaves the upper bound null; for example, "[5 TO ]"
        // has no upper limit and includeUpper is true.
        TermRange range = new TermRange();
        range.setIncludeLower(includeLower);
        range.setLowerTerm(this.parseBound(reader));
        reader.requireKeyword("TO");
        if (reader.expect(TokenType.RCURLY)) {
            range.setUpperTerm(null);
            range.setIncludeUpper(false);
        } else if (reader.expect(TokenType.RSQUARE)) {
            range.setUpperTerm(null);
            range.setIncludeUpper(true);
        } else {
            range.setUpperTerm(this.parseBound(reader));
            if (reader.expect(TokenType.RCURLY)) {
                range.setIncludeUpper(false);
            } else {
                reader.require(TokenType.RSQUARE);
                range.setIncludeUpper(true);
            }
        }

        return range;
    }

    /**
     * Reports bound failures at the start of the next unconsumed token.
     */
    private Object parseBound(StringParser reader) throws ParseException {
        try {
            return this.parseObject(reader);
        } catch (IllegalArgumentException e) {
            throw new ParseException(String.format("Failed to parse range: %s", e.getMessage()), reader.getNextStartOffset());
        }
    }

    /**
     * Expects '>' or '>=' to have already been consumed
     */
    private Phrase parseGreaterThan(StringParser reader, boolean inclusive) throws ParseException {
        // For example, ">= 5" gives lower bound 5, inclusive, and a null upper bound, exclusive.
        Object value = this.parseBound(reader);
        TermRange range = new TermRange(value, null);
        range.setIncludeLower(inclusive);
        range.setIncludeUpper(false);
        return range;
    }

    /**
     * Expects '<' or '<=' to have already been consumed
     */
    private Phrase parseLessThan(StringParser reader, boolean inclusive) throws ParseException {
        // For example, "< 5" gives a null lower bound and upper bound 5, exclusive.
        Object value = this.parseBound(reader);
        TermRange range = new TermRange(null, value);
        range.setIncludeLower(false);
        range.setIncludeUpper(inclusive);
        return range;
    }
}
