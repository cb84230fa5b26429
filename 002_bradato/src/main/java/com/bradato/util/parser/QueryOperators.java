/*
 * Keeps the query language's operators in five registries keyed by name (query, context, phrase,
 * scope and cast), and defines the built-in operators as private nested classes. createDefault
 * fills one shared registry when the class initializes. Every key is registered in lowercase and
 * every getter lowercases the name it is given, so names match regardless of case. The same name
 * can sit in several maps with different meanings: "and" builds a BooleanAndQuery from the query
 * map but a require-all PhraseNear from the phrase map, so the getter the caller picks decides.
 * Each operator reads its arguments from the shared StringParser up to, but not including, the
 * closing parenthesis, and hands nested phrases, queries and values back to QueryParsers.
 */
package com.bradato.util.parser;

import com.bradato.sdk.geo.Point;
import com.bradato.sdk.geo.Shape;
import com.bradato.sdk.search.query.AbstractJoinClause;
import com.bradato.sdk.search.query.AccessControlQuery;
import com.bradato.sdk.search.query.BooleanAndQuery;
import com.bradato.sdk.search.query.BooleanNotQuery;
import com.bradato.sdk.search.query.BooleanOrQuery;
import com.bradato.sdk.search.query.BoostQuery;
import com.bradato.sdk.search.query.CompositeJoinQuery;
import com.bradato.sdk.search.query.FacetQuery;
import com.bradato.sdk.search.query.FieldExpressionQuery;
import com.bradato.sdk.search.query.FilterQuery;
import com.bradato.sdk.search.query.GeoDistanceQuery;
import com.bradato.sdk.search.query.GraphQuery;
import com.bradato.sdk.search.query.JoinClause;
import com.bradato.sdk.search.query.JoinMode;
import com.bradato.sdk.search.query.JoinQuery;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryPlugin;
import com.bradato.sdk.search.query.QueryString;
import com.bradato.sdk.search.query.SavedFilter;
import com.bradato.sdk.search.query.ShapeQuery;
import com.bradato.sdk.search.query.SubQuery;
import com.bradato.sdk.search.query.phrase.AnchorFilter;
import com.bradato.sdk.search.query.phrase.FuzzyTerm;
import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.query.phrase.PhraseNear;
import com.bradato.sdk.search.query.phrase.PhraseNot;
import com.bradato.sdk.search.query.phrase.PhraseNotIn;
import com.bradato.sdk.search.query.phrase.PhraseOr;
import com.bradato.sdk.search.query.phrase.PhraseTerm;
import com.bradato.sdk.search.query.phrase.RegexTerm;
import com.bradato.sdk.search.query.phrase.ScopeBoost;
import com.bradato.sdk.search.query.phrase.ScopeTerm;
import com.bradato.sdk.search.query.phrase.SearchTerm;
import com.bradato.sdk.search.query.phrase.TermRange;
import com.bradato.sdk.search.query.phrase.WildcardTerm;
import com.bradato.sdk.token.TokenAnnotation;
import com.bradato.sdk.util.StringParser;
import com.bradato.sdk.util.StringParser.TokenType;
import com.bradato.util.DateUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The operators of the query language by name, ignoring case: query operators, which build
 * queries; context operators, which set the field of what follows at the top of a query; phrase
 * operators, which build phrases; scope operators, which scope the phrase that follows; and casts,
 * which make values.
 */
public class QueryOperators {
    /**
     * Built once by createDefault when the class initializes. getInstance returns this same object
     * on every call, and the copy constructor can start a separate registry from it.
     */
    private static final QueryOperators INSTANCE = createDefault();

    /**
     * A compile-time constant, so it already holds its value even though INSTANCE above is
     * initialized first. parseDate uses it when a date(...) gives no format of its own.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * The five registries are keyed by lowercase operator name. A name may appear in more than one
     * of them with a different operator in each: "not" builds a BooleanNotQuery here but a
     * PhraseNot in phraseOperators.
     */
    private final Map<String, QueryOperator<?>> queryOperators = new HashMap<>();
    /**
     * Holds only "context", mapped to the same ScopeOperator instance as the two names in
     * scopeOperators.
     */
    private final Map<String, PhraseOperator<ScopeTerm>> contextOperators = new HashMap<>();
    private final Map<String, PhraseOperator<?>> phraseOperators = new HashMap<>();
    private final Map<String, PhraseOperator<ScopeTerm>> scopeOperators = new HashMap<>();
    private final Map<String, CastOperator> castOperators = new HashMap<>();

    /** A registry of its own, starting with the operators of the given one. */
    public QueryOperators(QueryOperators base) {
        // Copies the map entries, so the new registry's maps are separate from the base's while
        // both point at the same operator objects.
        queryOperators.putAll(base.queryOperators);
        contextOperators.putAll(base.contextOperators);
        phraseOperators.putAll(base.phraseOperators);
        scopeOperators.putAll(base.scopeOperators);
        castOperators.putAll(base.castOperators);
    }

    /**
     * Private, so outside code gets a registry either from getInstance or by copying an existing
     * one.
     */
    private QueryOperators() {
    }

    /** The registry of the query language's own operators. */
    public static QueryOperators getInstance() {
        return INSTANCE;
    }

    /**
     * Lowercases the name before the lookup, so "AND", "And" and "and" find the same operator. An
     * unknown name gives null, and a null name throws NullPointerException from toLowerCase.
     */
    public QueryOperator<?> getQueryOperator(String name) {
        return queryOperators.get(name.toLowerCase());
    }

    public PhraseOperator<ScopeTerm> getContextOperator(String name) {
        return contextOperators.get(name.toLowerCase());
    }

    public PhraseOperator<?> getPhraseOperator(String name) {
        return phraseOperators.get(name.toLowerCase());
    }

    public PhraseOperator<ScopeTerm> getScopeOperator(String name) {
        return scopeOperators.get(name.toLowerCase());
    }

    public CastOperator getCastOperator(String name) {
        return castOperators.get(name.toLowerCase());
    }

    /**
     * Builds a fresh registry and fills its maps with the language's built-in operators. Any name
     * that appears in several maps gets its own operator in each.
     */
    private static QueryOperators createDefault() {
        QueryOperators operators = new QueryOperators();
        Map<String, QueryOperator<?>> query = operators.queryOperators;
        // The lambdas adapt each query class's add method to the BiConsumer that BooleanOperator
        // calls once for every clause.
        query.put("and", new BooleanOperator<>(BooleanAndQuery::new, (and, clause) -> and.add(clause)));
        query.put("or", new BooleanOperator<>(BooleanOrQuery::new, (or, clause) -> or.add(clause)));
        query.put("not", new NotOperator());
        query.put("false", new FalseOperator());
        query.put("isnull", new IsNullOperator());
        query.put("null", new NullQueryOperator());
        query.put("query", new QueryStringOperator());
        query.put("subquery", new SubQueryOperator());
        query.put("filter", new FilterOperator());
        query.put("boost", new BoostOperator());
        query.put("join", new JoinOperator());
        query.put("compositejoin", new CompositeJoinOperator());
        query.put("acl", new AclOperator());
        query.put("graph", new GraphOperator());
        query.put("savedfilter", new SavedFilterOperator());
        query.put("facet", new FacetOperator());
        query.put("plugin", new PluginOperator());
        query.put("distance", new DistanceOperator());
        // One ShapeOperator per shape. Each keeps its own name so that Shape.create knows which
        // shape to build from the same kind of arguments.
        for (String shape : new String[] { "rectangle", "polygon", "circle", "ellipse" }) {
            query.put(shape, new ShapeOperator(shape));
        }
        query.put("where", new WhereOperator());
        query.put("phrase", new PhraseQueryOperator());

        Map<String, PhraseOperator<?>> phrase = operators.phraseOperators;
        phrase.put("phrase", new PhraseListOperator(PhraseNear::phrase));
        phrase.put("near", new PhraseListOperator(PhraseNear::near));
        phrase.put("onear", new PhraseListOperator(PhraseNear::onear));
        phrase.put("requireall", new PhraseListOperator(PhraseNear::requireAll));
        // Inside a phrase, "and" is the same require-all list as "requireall".
        phrase.put("and", new PhraseListOperator(PhraseNear::requireAll));
        phrase.put("or", new OrOperator());
        phrase.put("not", new PhraseNotOperator());
        phrase.put("andnot", new PairOperator(PhraseNot::new));
        phrase.put("notin", new PairOperator(PhraseNotIn::new));
        phrase.put("boost", new PairOperator(ScopeBoost::new));
        // TermOperator receives the parsed SearchTerm and maps it. "term" keeps it as it is,
        // "fuzzy" wraps it, and "wildcard" and "regex" keep only its text.
        phrase.put("term", new TermOperator(term -> term));
        phrase.put("fuzzy", new TermOperator(FuzzyTerm::new));
        phrase.put("wildcard", new TermOperator(term -> new WildcardTerm(term.getText())));
        phrase.put("regex", new TermOperator(term -> new RegexTerm(term.getText())));
        // Registers one AnchorOperator per anchor mode, under the mode's constant name in
        // lowercase.
        for (AnchorFilter.AnchorMode mode : AnchorFilter.AnchorMode.values()) {
            phrase.put(mode.name().toLowerCase(), new AnchorOperator(mode));
        }
        phrase.put("range", new RangeOperator());
        phrase.put("date", new DateOperator());
        phrase.put("matchall", new MatchAllOperator());
        phrase.put("true", new MatchAllOperator());
        phrase.put("null", new NullPhraseOperator());

        // A single ScopeOperator serves "scope" and "context" among the scope operators and
        // "context" among the context operators.
        ScopeOperator scope = new ScopeOperator();
        operators.scopeOperators.put("scope", scope);
        operators.scopeOperators.put("context", scope);
        operators.contextOperators.put("context", scope);

        // "date" is also a phrase operator. As a cast it yields the Date itself rather than a
        // search term made from it.
        operators.castOperators.put("date", new DateCast());
        return operators;
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    /** The text of a query that is a bare term, as an attribute written after the arguments is. */
    private static String termText(Query query) {
        // Accepts only a PhraseQuery that has no field and no parameters and whose phrase is a
        // SearchTerm without parameters, i.e. a bare word such as x in join(q, inner(...), x). Its
        // text becomes an attribute of the join or clause.
        if (query instanceof PhraseQuery && ((PhraseQuery) query).getField() == null && !query.containsParameters()) {
            Phrase phrase = ((PhraseQuery) query).getPhrase();
            if (phrase instanceof SearchTerm && !phrase.containsParameters()) {
                return ((SearchTerm) phrase).getText();
            }
        }
        // Anything else in an attribute position, such as a fielded query or a term with
        // parameters, is rejected, and the message includes the query.
        throw new IllegalArgumentException("Unexpected argument: " + query);
    }

    /** Reads phrases and parameters, separated by commas, up to the closing parenthesis. */
    private static <T extends Phrase> List<Phrase> parsePhrases(PhraseOperator<T> operator, QueryParsers parsers, T target,
            ScopeTerm scope, StringParser reader) throws ParseException {
        // The do-while reads at least one item. Parameters and phrases may come in any order. The
        // loop ends at the first item not followed by a comma and leaves the closing parenthesis
        // for the caller.
        List<Phrase> phrases = new ArrayList<>();
        do {
            // A parameter name must be followed by '=', since require fails otherwise. The value
            // is set on the target through the operator's parseParameter, so an illegal value
            // becomes a ParseException at the offset where the name starts.
            if (reader.expectParameterName()) {
                String name = reader.getString();
                int startOffset = reader.getStartOffset();
                reader.require(TokenType.EQ);
                operator.parseParameter(parsers, target, name, reader, startOffset);
            } else {
                // Each phrase is parsed with the scope written before the operator passed down.
                // Only phrases go into the returned list; parameters have already gone onto the
                // target.
                phrases.add(parsers.parsePhrase(scope, reader));
            }
        } while (reader.expect(TokenType.COMMA));
        return phrases;
    }

    /** One phrase as it is, several as an exact phrase. */
    private static Phrase toPhrase(List<Phrase> phrases) {
        // A single phrase is returned unchanged. Two or more, and also an empty list, become
        // PhraseNear.phrase of them, so not(a, b) excludes the exact phrase of a followed by b.
        if (phrases.size() == 1) {
            return phrases.get(0);
        }
        return PhraseNear.phrase(phrases.toArray(new Phrase[0]));
    }

    /**
     * Reads "value[, format[, zone]]" into a date; the format defaults to the platform's date
     * text and the zone to the parser's.
     */
    private static Date parseDate(QueryParsers parsers, StringParser reader) {
        // The value is required. The format and the zone are each optional, and a zone can only be
        // given after a format.
        String value = reader.readString();
        String format = DATE_FORMAT;
        TimeZone zone = parsers.getTimeZone();
        if (reader.expect(TokenType.COMMA)) {
            format = reader.readString();
            if (reader.expect(TokenType.COMMA)) {
                String id = reader.readString();
                // DateUtils signals an unknown zone id with null, and that case is rejected here.
                zone = DateUtils.getTimeZone(id);
                if (zone == null) {
                    throw new IllegalArgumentException(String.format("Unknown time zone: %s", id));
                }
            }
        }
        // A malformed pattern makes this constructor throw IllegalArgumentException, the same
        // exception type the other date errors here use.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setTimeZone(zone);
        // Non-lenient, so a field value out of range, such as 13 under the pattern MM, fails
        // instead of rolling over into the next larger field.
        dateFormat.setLenient(false);
        // Parsing with a ParsePosition returns null on failure instead of throwing, and it stops
        // at the first character the pattern cannot use.
        ParsePosition position = new ParsePosition(0);
        Date date = dateFormat.parse(value, position);
        // The index check rejects trailing text that parse would otherwise ignore. The value "12x"
        // with the format "HH" parses "12" and stops at index 2; 2 differs from the length 3, so
        // the value fails.
        if (date == null || position.getIndex() != value.length()) {
            throw new IllegalArgumentException(String.format("Date format error: date(\"%s\", \"%s\", %s)", value, format, zone.getID()));
        }
        return date;
    }

    // -------------------------------------------------------------------------
    // Query operators
    // -------------------------------------------------------------------------

    /** "and(...)" and "or(...)": FALSE() among the clauses stands for NOT(MATCHALL()). */
    private static final class BooleanOperator<T extends Query> extends QueryOperator<T> {
        /**
         * Makes the empty query that collects the clauses, one new query per parse.
         */
        private final Supplier<T> factory;
        private final BiConsumer<T, Query> adder;

        BooleanOperator(Supplier<T> factory, BiConsumer<T, Query> adder) {
            this.factory = factory;
            this.adder = adder;
        }

        /**
         * Used for "and()" and "or()": an empty query with no clauses.
         */
        @Override
        public T parseNoArgs(QueryParsers parsers, ScopeTerm scope) {
            return factory.get();
        }

        @Override
        public Query parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            return parseArguments(parsers, factory.get(), scope, reader);
        }

        /**
         * A null argument is not dropped but replaced by NOT(MATCHALL()), which matches nothing,
         * so the query keeps one clause per argument.
         */
        @Override
        protected void addArgument(QueryParsers parsers, T query, Query argument) {
            adder.accept(query, argument != null ? argument : new BooleanNotQuery(PhraseQuery.matchAll()));
        }
    }

    /** "not(query)": NOT() and NOT(FALSE()) have no query. */
    private static final class NotOperator extends QueryOperator<BooleanNotQuery> {
        /**
         * "not()" gives a BooleanNotQuery with no inner query.
         */
        @Override
        public BooleanNotQuery parseNoArgs(QueryParsers parsers, ScopeTerm scope) {
            return new BooleanNotQuery();
        }

        @Override
        public Query parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            return parseArguments(parsers, new BooleanNotQuery(), scope, reader);
        }

        /**
         * Null arguments are skipped without counting, so a NOT over nothing but nulls keeps no
         * query. A second non-null argument throws.
         */
        @Override
        protected void addArgument(QueryParsers parsers, BooleanNotQuery query, Query argument) {
            if (argument != null) {
                if (query.getQuery() != null) {
                    throw new IllegalArgumentException("NOT takes one query");
                }
                query.setQuery(argument);
            }
        }
    }

    /**
     * "false()" matches nothing and is null; in a field, or with parameters, it is
     * NOT(MATCHALL()).
     */
    private static final class FalseOperator extends QueryOperator<BooleanNotQuery> {
        /**
         * With no scope, false() is null, which BooleanOperator turns into NOT(MATCHALL()) and
         * NotOperator skips. With a scope, parsers.apply combines the scope with the match-all
         * before the negation.
         */
        @Override
        public BooleanNotQuery parseNoArgs(QueryParsers parsers, ScopeTerm scope) {
            return scope != null ? new BooleanNotQuery(parsers.apply(scope, PhraseQuery.matchAll())) : null;
        }

        @Override
        public Query parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            // With arguments, the negated match-all is built even without a scope, and everything
            // inside the parentheses must be parameters. parseParameters reads at least one item,
            // so in false(x) the x is taken as a bare-name parameter.
            BooleanNotQuery query = new BooleanNotQuery(parsers.apply(scope, PhraseQuery.matchAll()));
            parseParameters(parsers, query, reader);
            return query;
        }
    }

    /** "null()": no query, the form a null query prints as. */
    private static final class NullQueryOperator extends QueryOperator<Query> {
        @Override
        public Query parseNoArgs(QueryParsers parsers, ScopeTerm scope) {
            return null;
        }

        @Override
        public Query parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) {
            // Anything inside the parentheses is an error, unlike false(), which accepts
            // parameters.
            throw new IllegalArgumentException("null() takes no arguments");
        }
    }

    /** "isnull(field)": the documents without the field. */
    private static final class IsNullOperator extends QueryOperator<BooleanNotQuery> {
        @Override
        public Query parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            // The first argument is a field name read as a plain string, not as a query, and it is
            // wrapped in the negated match-all of that field. Parameters may follow after a comma.
            BooleanNotQuery query = new BooleanNotQuery(PhraseQuery.matchAll(reader.readString()));
            if (reader.expect(TokenType.COMMA)) {
                parseParameters(parsers, query, reader);
            }
            return query;
        }
    }

    /** "query(text, qlang=language)". */
    private static final class QueryStringOperator extends QueryOperator<QueryString> {
        @Override
        public QueryString parseNoArgs(QueryParsers parsers, ScopeTerm scope) {
            return new QueryString();
        }

        @Override
        public Query parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            // The query text is read as one string. The parameters, qlang among them, go onto the
            // QueryString before it is evaluated.
            QueryString query = new QueryString(reader.readString());
            if (reader.expect(TokenType.COMMA)) {
                parseParameters(parsers, query, reader);
            }
            // Returns whatever parsers.eval makes of the QueryString rather than the QueryString
            // itself.
            return parsers.eval(query);
        }
    }

    /** "subquery(query)". */
    private static final class SubQueryOperator extends QueryOperator<SubQuery> {
        @Override
        public Query parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            return parseArguments(parsers, new SubQuery(), scope, reader);
        }

        /**
         * Takes one query. A second argument throws only once the slot holds a non-null query.
         */
        @Override
        protected void addArgument(QueryParsers parsers, SubQuery query, Query argument) {
            if (query.getQuery() != null) {
                throw new IllegalArgumentException("SUBQUERY takes one query");
            }
            query.setQuery(argument);
        }
    }

    /** "filter(query, filter)". */
    private static final class FilterOperator extends QueryOperator<FilterQuery> {
        @Override
        public Query parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            return parseArguments(parsers, new FilterQuery(), scope, reader);
        }

        /**
         * The first argument fills the query slot and the second the filter slot, decided by which
         * slot is still null. A third argument throws once both are set.
         */
        @Override
        protected void addArgument(QueryParsers parsers, FilterQuery query, Query argument) {
            if (query.getQuery() == null) {
                query.setQuery(argument);
            } else if (query.getFilter() == null) {
                query.setFilter(argument);
            } else {
                throw new IllegalArgumentException("FILTER takes a query and a filter");
            }
        }
    }

    /** "boost(query, boost, ..., function(expression))". */
    private static final class BoostOperator extends QueryOperator<BoostQuery> {
        @Override
        public Query parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            return parseArguments(parsers, new BoostQuery(), scope, reader);
        }

        /**
         * An argument written as function(...) is read as a field expression rather than as a
         * query, and this method consumes its closing parenthesis itself. Every other argument
         * goes through the normal argument parsing.
         */
        @Override
        protected void parseArgument(QueryParsers parsers, BoostQuery query, String op, int startOffset, ScopeTerm scope,
                StringParser reader) throws ParseException {
            if ("function".equalsIgnoreCase(op)) {
                query.addFunction(reader.readFieldExpression());
                reader.require(TokenType.RPAREN);
            } else {
                super.parseArgument(parsers, query, op, startOffset, scope, reader);
            }
        }

        /**
         * The first argument is the query to boost. Each later non-null argument becomes a boost
         * query, and later null arguments are dropped.
         */
        @Override
        protected void addArgument(QueryParsers parsers, BoostQuery query, Query argument) {
            if (query.getQuery() == null) {
                query.setQuery(argument);
            } else if (argument != null) {
                query.addBoostQuery(argument);
            }
        }
    }

    /**
     * The clauses of "join(...)" and "compositejoin(...)": "inner(query, on=key, ...)" and
     * "outer(...)"; bare names after the query are attributes.
     */
    private static final class ClauseOperator<T extends AbstractJoinClause> extends QueryOperator<T> {
        /**
         * Supplies a new clause on each parse, so the static CLAUSE instances shared by the join
         * operators hold no per-query state.
         */
        private final Supplier<T> factory;

        ClauseOperator(Supplier<T> factory) {
            this.factory = factory;
        }

        @Override
        public Query parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            return parseArguments(parsers, factory.get(), scope, reader);
        }

        /**
         * The first argument is the clause's query. Each later argument must be a bare word, which
         * termText turns into an attribute of the clause: inner(q, x) adds x.
         */
        @Override
        protected void addArgument(QueryParsers parsers, T clause, Query argument) {
            if (clause.getQuery() == null) {
                clause.setQuery(argument);
            } else {
                addAttribute(parsers, clause, termText(argument));
            }
        }
    }

    /** "join(query, inner(...), outer(...), ...)"; bare names after the query are attributes. */
    private static final class JoinOperator extends QueryOperator<JoinQuery> {
        /**
         * Parses the inner(...) and outer(...) arguments into JoinClause objects. The clause's
         * mode is set afterwards from the operator name.
         */
        private static final ClauseOperator<JoinClause> CLAUSE = new ClauseOperator<>(JoinClause::new);

        @Override
        public Query parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            return parseArguments(parsers, new JoinQuery(), scope, reader);
        }

        /**
         * Until the join's query is set, an argument is parsed the normal way so it can become
         * that query. After that, only inner and outer are accepted as operator arguments.
         */
        @Override
        protected void parseArgument(QueryParsers parsers, JoinQuery query, String op, int startOffset, ScopeTerm scope,
                StringParser reader) throws ParseException {
            if (query.getQuery() == null) {
                super.parseArgument(parsers, query, op, startOffset, scope, reader);
            } else if ("inner".equalsIgnoreCase(op) || "outer".equalsIgnoreCase(op)) {
                // The clause parser stops before the closing parenthesis, so the require after
                // setting the mode consumes it. The cast is needed because parse is declared to
                // return Query.
                JoinClause clause = (JoinClause) CLAUSE.parse(parsers, scope, reader);
                clause.setMode(JoinMode.fromExternal(op));
                reader.require(TokenType.RPAREN);
                query.add(clause);
            } else {
                // Any other operator written after the query, such as or(...), fails at the offset
                // where its name starts.
                throw new ParseException(String.format("Unsupported join clause operator: %s", op), startOffset);
            }
        }

        /**
         * Same rule as in ClauseOperator: the first argument is the query, and later bare words
         * become attributes of the join itself.
         */
        @Override
        protected void addArgument(QueryParsers parsers, JoinQuery query, Query argument) {
            if (query.getQuery() == null) {
                query.setQuery(argument);
            } else {
                addAttribute(parsers, query, termText(argument));
            }
        }
    }

    /** "compositejoin(query, from(query), inner(...), outer(...), on=key)". */
    private static final class CompositeJoinOperator extends QueryOperator<CompositeJoinQuery> {
        /**
         * The same kind of ClauseOperator as in JoinOperator, but building
         * CompositeJoinQuery.Clause objects.
         */
        private static final ClauseOperator<CompositeJoinQuery.Clause> CLAUSE = new ClauseOperator<>(CompositeJoinQuery.Clause::new);

        @Override
        public Query parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            return parseArguments(parsers, new CompositeJoinQuery(), scope, reader);
        }

        @Override
        protected void parseArgument(QueryParsers parsers, CompositeJoinQuery query, String op, int startOffset, ScopeTerm scope,
                StringParser reader) throws ParseException {
            if (query.getQuery() == null) {
                super.parseArgument(parsers, query, op, startOffset, scope, reader);
            } else if ("from".equalsIgnoreCase(op)) {
                // from(...) holds one query parsed with the operator's scope, and its closing
                // parenthesis is consumed here.
                query.setFrom(parsers.parseQuery(scope, reader));
                reader.require(TokenType.RPAREN);
            } else if ("inner".equalsIgnoreCase(op) || "outer".equalsIgnoreCase(op)) {
                CompositeJoinQuery.Clause clause = (CompositeJoinQuery.Clause) CLAUSE.parse(parsers, scope, reader);
                clause.setMode(JoinMode.fromExternal(op));
                reader.require(TokenType.RPAREN);
                query.getClauses().add(clause);
            } else {
                throw new ParseException(String.format("Unsupported join clause operator: %s", op), startOffset);
            }
        }

        @Override
        protected void addArgument(QueryParsers parsers, CompositeJoinQuery query, Query argument) {
            if (query.getQuery() == null) {
                query.setQuery(argument);
            } else {
                addAttribute(parsers, query, termText(argument));
            }
        }
    }

    /** "acl(query, acls, principal, on=id, acl=field, allow=field, deny=field)"; acls may be FALSE(). */
    private static final class AclOperator extends QueryOperator<AccessControlQuery> {
        /**
         * acl assigns its arguments by how many there are, so it collects them all first instead
         * of filling slots as they arrive.
         */
        @Override
        public Query parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            AccessControlQuery acl = new AccessControlQuery();
            List<Query> arguments = new ArrayList<>();
            // A one-off QueryOperator whose addArgument only collects each argument, nulls
            // included. Parameters still land on acl because acl is passed as the target. Its
            // parse is not used.
            new QueryOperator<AccessControlQuery>() {
                @Override
                public Query parse(QueryParsers p, ScopeTerm s, StringParser r) {
                    throw new UnsupportedOperationException();
                }

                @Override
                protected void addArgument(QueryParsers p, AccessControlQuery query, Query argument) {
                    arguments.add(argument);
                }
            }.parseArguments(parsers, acl, scope, reader);
            // Two arguments are read as query and principal, three as query, acls and principal.
            // acl(q, a, p) sets the acls to a, while acl(q, p) leaves them null. Fewer than two or
            // more than three arguments throw.
            if (arguments.size() < 2 || arguments.size() > 3) {
                throw new IllegalArgumentException("ACL takes a query, the acls and the principal");
            }
            acl.setQuery(arguments.get(0));
            acl.setAcls(arguments.size() == 3 ? arguments.get(1) : null);
            acl.setPrincipal(arguments.get(arguments.size() - 1));
            return acl;
        }
    }

    /** "graph(query, on="from=to", depth=n)". */
    private static final class GraphOperator extends QueryOperator<GraphQuery> {
        @Override
        public Query parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            return parseArguments(parsers, new GraphQuery(), scope, reader);
        }

        @Override
        protected void addArgument(QueryParsers parsers, GraphQuery query, Query argument) {
            // A second query is rejected only once the slot holds a non-null one.
            if (query.getQuery() != null) {
                throw new IllegalArgumentException("GRAPH takes one query");
            }
            query.setQuery(argument);
        }
    }

    /** "savedfilter("uri", uuid="...")". */
    private static final class SavedFilterOperator extends QueryOperator<SavedFilter> {
        @Override
        public Query parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            // The filter's first argument is a plain string, not a query. Parameters follow after
            // a comma.
            SavedFilter filter = new SavedFilter(reader.readString());
            if (reader.expect(TokenType.COMMA)) {
                parseParameters(parsers, filter, reader);
            }
            return filter;
        }
    }

    /** "field:facet(term)": the documents in a facet's bucket. */
    private static final class FacetOperator extends QueryOperator<FacetQuery> {
        @Override
        public Query parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            // The term is parsed without the outer scope, which reaches FacetQuery separately as
            // the field name. Anything but a PhraseTerm, such as an or(...), is rejected.
            Phrase term = parsers.parsePhrase(null, reader);
            if (!(term instanceof PhraseTerm)) {
                throw new IllegalArgumentException(String.format("A facet takes a term, not %s", term));
            }
            // Without a scope the facet has a null field.
            FacetQuery query = new FacetQuery(scope != null ? scope.getText() : null, (PhraseTerm) term);
            if (reader.expect(TokenType.COMMA)) {
                parseParameters(parsers, query, reader);
            }
            return query;
        }
    }

    /** "plugin(name, param=value)", the same as "$name[param=value]". */
    private static final class PluginOperator extends QueryOperator<QueryPlugin> {
        @Override
        public QueryPlugin parseNoArgs(QueryParsers parsers, ScopeTerm scope) {
            // plugin() gives a plugin with no name.
            return new QueryPlugin(null);
        }

        @Override
        public Query parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            QueryPlugin plugin = new QueryPlugin(reader.readString());
            if (reader.expect(TokenType.COMMA)) {
                parseParameters(parsers, plugin, reader);
            }
            return plugin;
        }
    }

    /** "field:distance(x, y, distance, units=miles)" or "field:distance(distance)". */
    private static final class DistanceOperator extends QueryOperator<GeoDistanceQuery> {
        @Override
        public GeoDistanceQuery parseNoArgs(QueryParsers parsers, ScopeTerm scope) {
            // Also the starting point of parse: no center and a distance of 0 until numbers are
            // read.
            return new GeoDistanceQuery(scope != null ? scope.getText() : null, null, 0);
        }

        @Override
        public Query parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            GeoDistanceQuery query = parseNoArgs(parsers, scope);
            List<Double> numbers = new ArrayList<>();
            // Numbers may stand anywhere among the arguments and are collected in order. Every
            // other item is read as a parameter.
            do {
                if (reader.expectNumber()) {
                    numbers.add(reader.getDouble());
                } else {
                    parseParameter(parsers, query, reader);
                }
            } while (reader.expect(TokenType.COMMA));
            // Three numbers are x, y and the distance: distance(1.5, 2.5, 10) centers on (1.5,
            // 2.5) with distance 10. One number is the distance alone. Two numbers, or four or
            // more, throw.
            if (numbers.size() == 3) {
                query.setCenter(new Point(numbers.get(0), numbers.get(1)));
            } else if (numbers.size() > 1) {
                throw new IllegalArgumentException("DISTANCE takes a distance, or a center and a distance");
            }
            // With no numbers at all, only parameters, the distance stays at the 0 set by
            // parseNoArgs.
            if (!numbers.isEmpty()) {
                query.setDistance(numbers.get(numbers.size() - 1));
            }
            return query;
        }
    }

    /** "field:circle((x, y), radius)" and the other shapes; "shape()" has no shape. */
    private static final class ShapeOperator extends QueryOperator<ShapeQuery> {
        /**
         * The shape name this operator was registered under, passed on to Shape.create.
         */
        private final String name;

        ShapeOperator(String name) {
            this.name = name;
        }

        @Override
        public ShapeQuery parseNoArgs(QueryParsers parsers, ScopeTerm scope) {
            return new ShapeQuery(scope != null ? scope.getText() : null, null);
        }

        @Override
        public Query parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            ShapeQuery query = parseNoArgs(parsers, scope);
            List<Point> points = new ArrayList<>();
            List<Double> numbers = new ArrayList<>();
            do {
                // When Shape.readArgument reports false, the item is read as a parameter instead.
                if (!Shape.readArgument(reader, points, numbers)) {
                    parseParameter(parsers, query, reader);
                }
            } while (reader.expect(TokenType.COMMA));
            // All points and numbers reach Shape.create together; this method does no count check
            // of its own.
            query.setShape(Shape.create(name, points, numbers));
            return query;
        }
    }

    /** "where("expression")": the documents for which a field expression is true. */
    private static final class WhereOperator extends QueryOperator<FieldExpressionQuery> {
        @Override
        public Query parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            // The argument is read with readFieldExpression rather than as a plain string.
            // Parameters may follow after a comma.
            FieldExpressionQuery query = new FieldExpressionQuery(reader.readFieldExpression());
            if (reader.expect(TokenType.COMMA)) {
                parseParameters(parsers, query, reader);
            }
            return query;
        }
    }

    /** "phrase(a, b, param=value)" as a query: the phrase of its arguments, with the query's parameters. */
    private static final class PhraseQueryOperator extends QueryOperator<PhraseQuery> {
        @Override
        public PhraseQuery parseNoArgs(QueryParsers parsers, ScopeTerm scope) {
            return parsers.apply(scope, new PhraseQuery());
        }

        @Override
        public Query parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            // The loop mirrors parsePhrases, but it sets parameters on the PhraseQuery itself.
            // parsePhrases cannot take that target because it sets parameters through a
            // PhraseOperator.
            PhraseQuery query = new PhraseQuery();
            List<Phrase> phrases = new ArrayList<>();
            do {
                if (reader.expectParameterName()) {
                    String name = reader.getString();
                    int startOffset = reader.getStartOffset();
                    reader.require(TokenType.EQ);
                    parseParameter(parsers, query, name, reader, startOffset);
                } else {
                    // Phrases are parsed without the scope. The scope is applied once to the whole
                    // query at the end.
                    phrases.add(parsers.parsePhrase(null, reader));
                }
            } while (reader.expect(TokenType.COMMA));
            // With no phrases, only parameters, the query has a null phrase. One phrase is used as
            // it is, and several become an exact phrase.
            query.setPhrase(phrases.isEmpty() ? null : toPhrase(phrases));
            return parsers.apply(scope, query);
        }
    }

    // -------------------------------------------------------------------------
    // Phrase operators
    // -------------------------------------------------------------------------

    /** "phrase", "near", "onear", "requireall" and, in a phrase, "and": one phrase is itself. */
    private static final class PhraseListOperator extends PhraseOperator<Phrase> {
        /**
         * PhraseNear.phrase, near, onear or requireAll, called with an array of the phrases.
         */
        private final Function<Phrase[], PhraseNear> factory;

        PhraseListOperator(Function<Phrase[], PhraseNear> factory) {
            this.factory = factory;
        }

        @Override
        public Phrase createPhrase(QueryParsers parsers, ScopeTerm scope) {
            return factory.apply(new Phrase[0]);
        }

        @Override
        public Phrase parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            // A near with no phrases yet. It is first the target for parameters and, unless
            // exactly one phrase is read, also the result.
            PhraseNear near = factory.apply(new Phrase[0]);
            List<Phrase> phrases = parsePhrases(this, parsers, near, scope, reader);
            // A single phrase is returned itself, not wrapped, after taking the parameters written
            // for the list: near(a, x=2) yields a carrying x=2.
            if (phrases.size() == 1) {
                Phrase phrase = phrases.get(0);
                phrase.copyParameters(near);
                // The boost is copied only when it differs from 100, so a boost of 100 on the list
                // never overwrites the single phrase's own boost.
                if (near.getBoost() != 100) {
                    phrase.setBoost(near.getBoost());
                }
                return phrase;
            }
            // With zero phrases, or two or more, the phrases are appended to the near built above.
            return near.append(phrases.toArray(new Phrase[0]));
        }
    }

    /** "or(a, b)" in a phrase. */
    private static final class OrOperator extends PhraseOperator<PhraseOr> {
        @Override
        public PhraseOr createPhrase(QueryParsers parsers, ScopeTerm scope) {
            return new PhraseOr();
        }

        @Override
        public PhraseOr parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            // Parameters are set on the PhraseOr, and each parsed phrase becomes one of its terms;
            // even a single phrase is wrapped.
            PhraseOr or = new PhraseOr();
            for (Phrase phrase : parsePhrases(this, parsers, or, scope, reader)) {
                or.addTerm(phrase);
            }
            return or;
        }
    }

    /** "scope:not(phrase)": the scope without the phrase. */
    private static final class PhraseNotOperator extends PhraseOperator<PhraseNot> {
        @Override
        public PhraseNot parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            PhraseNot not = new PhraseNot();
            // The included part is a new ScopeTerm made from the scope's text. Without a scope it
            // is the match-all wildcard, so not(a) keeps everything except a.
            not.setInclude(scope != null ? new ScopeTerm(scope.getText()) : WildcardTerm.matchAll());
            // Several phrases are excluded as one exact phrase.
            not.setExclude(toPhrase(parsePhrases(this, parsers, not, scope, reader)));
            return not;
        }
    }

    /** "andnot(a, b)", "notin(a, b)" and, in a phrase, "boost(phrase, scope)". */
    private static final class PairOperator extends PhraseOperator<Phrase> {
        private final PairFactory factory;

        PairOperator(PairFactory factory) {
            this.factory = factory;
        }

        @Override
        public Phrase parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            // A scratch PhraseOr that collects only the parameters, since the pair phrase can be
            // built only once both phrases are known.
            PhraseOr holder = new PhraseOr();
            List<Phrase> phrases = parsePhrases(this, parsers, holder, scope, reader);
            // Parameters do not count toward the two phrases required.
            if (phrases.size() != 2) {
                throw new IllegalArgumentException("Operator takes two phrases");
            }
            Phrase phrase = factory.create(phrases.get(0), phrases.get(1));
            phrase.copyParameters(holder);
            // Parameters, and a boost other than 100, move from the scratch holder onto the pair.
            if (holder.getBoost() != 100) {
                phrase.setBoost(holder.getBoost());
            }
            return phrase;
        }
    }

    /** Makes a phrase of two phrases. */
    private interface PairFactory {
        /**
         * Implemented by constructor references to the pair phrase types.
         */
        Phrase create(Phrase a, Phrase b);
    }

    /** "term(text, ANNOTATION, param=value)" and the other one-term operators. */
    private static final class TermOperator extends PhraseOperator<PhraseTerm> {
        private final Function<SearchTerm, PhraseTerm> factory;

        TermOperator(Function<SearchTerm, PhraseTerm> factory) {
            this.factory = factory;
        }

        @Override
        public PhraseTerm parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            // The search term is parsed first and then mapped by the factory. Parameters or
            // annotation names may follow after a comma.
            PhraseTerm term = factory.apply(parsers.parseSearchTerm(reader));
            if (reader.expect(TokenType.COMMA)) {
                parseParameters(parsers, term, reader);
            }
            return term;
        }

        /** A token annotation's name annotates a search term. */
        @Override
        protected void addAttribute(QueryParsers parsers, PhraseTerm term, String name) {
            // When the term is not a SearchTerm, or the name matches no annotation, the base class
            // sets the name as a parameter with the value true.
            TokenAnnotation annotation = annotation(name);
            if (annotation != null && term instanceof SearchTerm) {
                ((SearchTerm) term).setAnnotation(annotation);
            } else {
                super.addAttribute(parsers, term, name);
            }
        }

        /**
         * Compares the name with each TokenAnnotation constant's name, ignoring case, and returns
         * null when none matches.
         */
        private static TokenAnnotation annotation(String name) {
            for (TokenAnnotation annotation : TokenAnnotation.values()) {
                if (annotation.name().equalsIgnoreCase(name)) {
                    return annotation;
                }
            }
            return null;
        }
    }

    /** "startswith(phrase)", "endswith(...)", "equals(...)", "completeness(...)". */
    private static final class AnchorOperator extends PhraseOperator<AnchorFilter> {
        private final AnchorFilter.AnchorMode mode;

        AnchorOperator(AnchorFilter.AnchorMode mode) {
            this.mode = mode;
        }

        @Override
        public AnchorFilter parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            // The filter exists before its phrase so that parameters among the arguments can be
            // set on it. The phrase is filled in afterwards, with several phrases joined as one
            // exact phrase.
            AnchorFilter filter = new AnchorFilter(mode, null);
            filter.setPhrase(toPhrase(parsePhrases(this, parsers, filter, scope, reader)));
            return filter;
        }
    }

    /** "range(lower, upper, lower=exclusive, upper=exclusive)", "*" for an open bound. */
    private static final class RangeOperator extends PhraseOperator<TermRange> {
        @Override
        public TermRange parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            // Exactly two bound values separated by a required comma, each read by parseObject.
            // Parameters may follow.
            Object lower = parsers.parseObject(reader);
            reader.require(TokenType.COMMA);
            TermRange range = new TermRange(lower, parsers.parseObject(reader));
            if (reader.expect(TokenType.COMMA)) {
                parseParameters(parsers, range, reader);
            }
            return range;
        }
    }

    /** "date(value, format, zone)" as a term: the date's text. */
    private static final class DateOperator extends PhraseOperator<SearchTerm> {
        @Override
        public SearchTerm parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) {
            // SearchTerm.valueOf turns the Date from parseDate into a search term. A bad date
            // surfaces as an IllegalArgumentException.
            return SearchTerm.valueOf(parseDate(parsers, reader));
        }
    }

    /** "matchall()" and "true()": every value. */
    private static final class MatchAllOperator extends PhraseOperator<WildcardTerm> {
        @Override
        public WildcardTerm createPhrase(QueryParsers parsers, ScopeTerm scope) {
            return WildcardTerm.matchAll();
        }

        @Override
        public WildcardTerm parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            // With parentheses, matchall(...) needs at least one parameter item, since
            // parseParameters always reads one. matchall() alone comes from createPhrase.
            WildcardTerm term = WildcardTerm.matchAll();
            parseParameters(parsers, term, reader);
            return term;
        }
    }

    /** "null()": no phrase, the form a null phrase prints as. */
    private static final class NullPhraseOperator extends PhraseOperator<Phrase> {
        @Override
        public Phrase createPhrase(QueryParsers parsers, ScopeTerm scope) {
            return null;
        }

        @Override
        public Phrase parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) {
            // Anything inside the parentheses is an error. Only null() itself is accepted, through
            // createPhrase.
            throw new IllegalArgumentException("null() takes no arguments");
        }
    }

    /** "scope(name, param=value)" and "context(...)". */
    private static final class ScopeOperator extends PhraseOperator<ScopeTerm> {
        @Override
        public ScopeTerm parse(QueryParsers parsers, ScopeTerm scope, StringParser reader) throws ParseException {
            // The scope name is read as a search term and only its text is kept. The scope passed
            // in from before the operator is not used.
            ScopeTerm term = new ScopeTerm(parsers.parseSearchTerm(reader).getText());
            if (reader.expect(TokenType.COMMA)) {
                parseParameters(parsers, term, reader);
            }
            return term;
        }
    }

    /** "date(value, format, zone)" as a value: the date. */
    private static final class DateCast extends CastOperator {
        @Override
        public Object parse(QueryParsers parsers, StringParser reader) {
            // Returns the Date itself, under the same parse rules and errors as the date phrase
            // operator.
            return parseDate(parsers, reader);
        }
    }
}
