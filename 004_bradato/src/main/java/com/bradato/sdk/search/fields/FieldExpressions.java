/*
 * Turns expression text into FieldExpression trees by reading tokens from a StringParser and
 * dispatching names through three static registries that the static initializer fills before any
 * parse can run. The keywords map holds bare words such as True, False and Null. The nullary map
 * holds functions called with empty parentheses. The nary map holds functions whose parser reads
 * the arguments. parse(StringParser) tries each token kind in a fixed order and recurses for
 * nested arguments. The public register methods write to the same shared maps, so names added
 * later take effect for every later parse.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.search.HighlightMode;
import com.bradato.sdk.util.CalendarField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.DateUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Utility for creating FieldExpression objects
 *
 */
public final class FieldExpressions {

    /**
     * Strips the package prefix from the binary class name, e.g.
     * "com.bradato.sdk.search.fields.FieldLength" becomes "FieldLength". A nested class keeps its
     * '$' separator.
     */
    private static String getSimpleName(Class type) {
        String name = type.getName();
        int pos = name.lastIndexOf('.');
        // A name with no dot, such as a class in the default package, is returned whole.
        return  pos < 0 ? name : name.substring(pos + 1);
    }

    /**
     * Lets register and addKeyword take mixed names: a Class gives its simple name, and anything
     * else, such as a String or an enum constant, gives its toString(). A null name throws
     * NullPointerException here.
     */
    private static String getSimpleName(Object value) {
        if (value instanceof Class) {
            return getSimpleName((Class)value);
        }
        return value.toString();
    }

    /**
     * Holds each keyword under its exact spelling and its upper- and lower-case forms; "True" is
     * stored as "True", "TRUE" and "true". Lookups are case-sensitive, so "tRue" matches none of
     * these and is parsed as a field name.
     */
    private static Map<String, Supplier<? extends FieldExpression>> keywords = new HashMap<>();

    /**
     * Uses the same case-sensitive keys, so only the three spellings stored by addKeyword return
     * true.
     */
    public static boolean isKeyword(String name) {
        return keywords.containsKey(name);
    }

    private static void addKeyword(Supplier<? extends FieldExpression> keyword, Object... names) {
        for (Object name : names) {
            String n = getSimpleName(name);
            keywords.put(n, keyword);
            keywords.put(n.toUpperCase(), keyword);
            keywords.put(n.toLowerCase(), keyword);
        }
    }

    /**
     * Maps a lowercased function name to a factory used when the call has empty parentheses, as in
     * NOW().
     */
    private static Map<String, Supplier<? extends FieldExpression>> nullary = new HashMap<>();

    /**
     * Maps a lowercased function name to a parser that reads the arguments after "(" and stops
     * before ")". parse(StringParser) then requires the closing parenthesis itself.
     */
    private static Map<String, Function<StringParser, ? extends FieldExpression>> nary = new HashMap<>();

    public static void register(Function<StringParser, ? extends FieldExpression> func, Object... names) {
        register(func, null, names);
    }

    /**
     * One name may get both forms, one form or neither, since a null func or supplier leaves that
     * map untouched. Registering a key again replaces the earlier entry in whichever map is
     * written.
     */
    public static void register(
            Function<StringParser,
            ? extends FieldExpression> func,
            Supplier<? extends FieldExpression> supplier,
            Object... names) {
        for (Object name : names) {
            // Keys are lowercased, and parse lowercases the called name before lookup, so function
            // calls match in any case; "Decimal(…)" and "DECIMAL(…)" both find the entry stored as
            // "decimal".
            String key = getSimpleName(name).toLowerCase();
            if (func != null) {
                nary.put(key, func);
            }
            if (supplier != null) {
                nullary.put(key, supplier);
            }
        }
    }

    static {

        /* keywords */
        addKeyword(() -> (FieldExpression) null, "Null");
        addKeyword(() -> new Constant(true), "True");
        addKeyword(() -> new Constant(false), "False");

        // Typed literal functions take arguments only; the extra names add aliases that point to
        // the same parser.
        register(Constant::decimalValue, "DECIMAL", "number");
        register(Constant::stringValue, "STRING");
        register(Constant::dateValue, "DATE");
        register(Constant::intValue, "INTEGER", "int");
        register(Constant::longValue, "LONG");
        register(Constant::floatValue, "FLOAT");
        register(Constant::doubleValue, "DOUBLE");
        register(Constant::pointValue, "POINT");
        register(null, Constant::new, "NULL");

        // Each enum constant is both the parser and the name, registered under its toString() in
        // lower case.
        register(AggregateExpression.Method.AVG::parse, AggregateExpression.Method.AVG);
        register(AggregateExpression.Method.STDEV::parse, AggregateExpression.Method.STDEV);
        register(AggregateExpression.Method.STDEVP::parse, AggregateExpression.Method.STDEVP);
        register(AggregateExpression.Method.VAR_POP::parse, AggregateExpression.Method.VAR_POP);
        register(AggregateExpression.Method.VAR_SAMP::parse, AggregateExpression.Method.VAR_SAMP);
        register(AggregateExpression.Method.COUNT::parse, AggregateExpression.Method.COUNT);
        register(AggregateExpression.Method.FIRST::parse, AggregateExpression.Method.FIRST);
        register(AggregateExpression.Method.LAST::parse, AggregateExpression.Method.LAST);
        register(AggregateExpression.Method.DISTINCT::parse, AggregateExpression.Method.DISTINCT);

        register(UnaryMathExpression.Method.DEGREES::parse, UnaryMathExpression.Method.DEGREES);
        register(UnaryMathExpression.Method.RADIANS::parse, UnaryMathExpression.Method.RADIANS);
        register(UnaryMathExpression.Method.RANDOM::parse, UnaryMathExpression.Method.RANDOM);
        register(UnaryMathExpression.Method.ABS::parse, UnaryMathExpression.Method.ABS);
        register(UnaryMathExpression.Method.EXP::parse, UnaryMathExpression.Method.EXP);
        register(UnaryMathExpression.Method.ACOS::parse, UnaryMathExpression.Method.ACOS);
        register(UnaryMathExpression.Method.ASIN::parse, UnaryMathExpression.Method.ASIN);
        register(UnaryMathExpression.Method.ATAN::parse, UnaryMathExpression.Method.ATAN);
        register(UnaryMathExpression.Method.COS::parse, UnaryMathExpression.Method.COS);
        register(UnaryMathExpression.Method.LN::parse, UnaryMathExpression.Method.LN);
        register(UnaryMathExpression.Method.SQRT::parse, UnaryMathExpression.Method.SQRT);
        register(UnaryMathExpression.Method.SIN::parse, UnaryMathExpression.Method.SIN);
        register(UnaryMathExpression.Method.TAN::parse, UnaryMathExpression.Method.TAN);
        register(UnaryMathExpression.Method.COT::parse, UnaryMathExpression.Method.COT);
        register(UnaryMathExpression.Method.CEILING::parse, UnaryMathExpression.Method.CEILING);
        register(UnaryMathExpression.Method.FLOOR::parse, UnaryMathExpression.Method.FLOOR);
        register(UnaryMathExpression.Method.ROUND::parse, UnaryMathExpression.Method.ROUND);
        register(UnaryMathExpression.Method.BITNOT::parse, UnaryMathExpression.Method.BITNOT);
        register(UnaryMathExpression.Method.SIGN::parse, UnaryMathExpression.Method.SIGN);

        register(BinaryMathExpression.Method.ADD::parse, BinaryMathExpression.Method.ADD);
        register(BinaryMathExpression.Method.MULTIPLY::parse, BinaryMathExpression.Method.MULTIPLY);
        register(BinaryMathExpression.Method.SUBTRACT::parse, BinaryMathExpression.Method.SUBTRACT);
        register(BinaryMathExpression.Method.DIVIDE::parse, BinaryMathExpression.Method.DIVIDE);
        register(BinaryMathExpression.Method.MOD::parse, BinaryMathExpression.Method.MOD);
        register(BinaryMathExpression.Method.ATAN2::parse, BinaryMathExpression.Method.ATAN2);
        register(BinaryMathExpression.Method.MAX2::parse, BinaryMathExpression.Method.MAX2);
        register(BinaryMathExpression.Method.MIN2::parse, BinaryMathExpression.Method.MIN2);
        register(BinaryMathExpression.Method.LOG::parse, BinaryMathExpression.Method.LOG);
        register(BinaryMathExpression.Method.POW::parse, BinaryMathExpression.Method.POW);

        register(BinaryMathExpression.Method.BITAND::parse, BinaryMathExpression.Method.BITAND);
        register(BinaryMathExpression.Method.BITOR::parse, BinaryMathExpression.Method.BITOR);
        register(BinaryMathExpression.Method.BITXOR::parse, BinaryMathExpression.Method.BITXOR);
        register(BinaryMathExpression.Method.BITANDNOT::parse, BinaryMathExpression.Method.BITANDNOT);

        // Each lambda captures its own calendar field, so HOUR(x) and YEAR(x) build DateExtract
        // expressions that differ only in that field.
        register((p) -> DateExtract.valueOf(CalendarField.HOUR, p), CalendarField.HOUR);
        register((p) -> DateExtract.valueOf(CalendarField.MINUTE, p), CalendarField.MINUTE);
        register((p) -> DateExtract.valueOf(CalendarField.SECOND, p), CalendarField.SECOND);
        register((p) -> DateExtract.valueOf(CalendarField.MILLISECOND, p), CalendarField.MILLISECOND);
        register((p) -> DateExtract.valueOf(CalendarField.YEAR, p), CalendarField.YEAR);
        register((p) -> DateExtract.valueOf(CalendarField.QUARTER, p), CalendarField.QUARTER);
        register((p) -> DateExtract.valueOf(CalendarField.MONTH, p), CalendarField.MONTH);
        register((p) -> DateExtract.valueOf(CalendarField.WEEK, p), CalendarField.WEEK);
        register((p) -> DateExtract.valueOf(CalendarField.DAYOFMONTH, p), CalendarField.DAYOFMONTH);
        register((p) -> DateExtract.valueOf(CalendarField.DAYOFWEEK, p), CalendarField.DAYOFWEEK);
        register((p) -> DateExtract.valueOf(CalendarField.DAYOFYEAR, p), CalendarField.DAYOFYEAR);

        // Boolean operators accept both forms: with arguments they go through parse, and with
        // empty parentheses through create.
        register(BooleanExpression.Operator.AND::parse, BooleanExpression.Operator.AND::create, BooleanExpression.Operator.AND);
        register(BooleanExpression.Operator.OR::parse, BooleanExpression.Operator.OR::create, BooleanExpression.Operator.OR);
        register(BooleanExpression.Operator.NOT::parse, BooleanExpression.Operator.NOT::create, BooleanExpression.Operator.NOT);

        register(Compare.Operator.EQ::parse, Compare.Operator.EQ);
        register(Compare.Operator.LT::parse, Compare.Operator.LT);
        register(Compare.Operator.GT::parse, Compare.Operator.GT);
        register(Compare.Operator.LE::parse, Compare.Operator.LE);
        register(Compare.Operator.GE::parse, Compare.Operator.GE);
        register(Compare.Operator.NE::parse, Compare.Operator.NE);

        // All three trim functions share the Trim type and differ only in the Mode constant bound
        // to the name.
        register(Trim.Mode.BOTH::parse, "TRIM");
        register(Trim.Mode.LEADING::parse, "LTRIM");
        register(Trim.Mode.TRAILING::parse, "RTRIM");

        // These have only a nullary form, so a call such as NOW(1) fails with "requires no
        // arguments".
        register(null, PartitionId::new, PartitionId.class);
        register(null, CurrentTime::new, CurrentTime.class, "NOW");
        register(null, NumDocs::new, NumDocs.class);

        // Class-keyed entries use the lowercased simple name; FieldLength.class, for example,
        // becomes "fieldlength", the name that FieldLength writes in its own toString.
        register(StoredField::valueOf, StoredField.class);
        register(ScopeVector::valueOf, ScopeVector.class);
        register(TermVector::valueOf, TermVector.class);
        register(PhraseScore::valueOf, PhraseScore.class);
        register(PhraseMatch::valueOf, PhraseMatch.class);
        register(QueryParameter::valueOf, QueryParameter.class);
        register(Cast::valueOf, Cast.class);
        register(Collate::valueOf, Collate.class);
        register(Freshness::valueOf, Freshness.class);
        register(GeoBoost::valueOf, GeoBoost.class);
        register(GeoDistance::valueOf, GeoDistance.class, "GEO");
        register(DateAdd::valueOf, DateAdd.class);
        register(DateDiff::valueOf, DateDiff.class);
        // Condition is reachable only through IIF and IF, because its class is not passed as a
        // name.
        register(Condition::valueOf, "IIF", "IF");
        register(Switch::valueOf, Switch.class);
        register(RegexMatch::valueOf, RegexMatch.class);
        register(WildcardMatch::valueOf, WildcardMatch.class);
        register(FuzzyMatch::valueOf, FuzzyMatch.class);

        register(Locate::valueOf, Locate.class);
        register(Teaser::valueOf, Teaser.class);
        register(ScopeTeaser::valueOf, ScopeTeaser.class);
        register(DateFormat::valueOf, DateFormat.class);
        register(SubString::valueOf, SubString.class);
        register(StandardScore::valueOf, StandardScore.class, "ZSCORE");
        register(MultiValueJoin::valueOf, MultiValueJoin.class);
        register(MatchingTerms::valueOf, MatchingTerms.class);
        register(ScopeFrequency::valueOf, ScopeFrequency.class);
        register(TotalScopeFrequency::valueOf, TotalScopeFrequency.class);
        register(LowerCase::valueOf, LowerCase.class, "LOWER");
        register(UpperCase::valueOf, UpperCase.class, "UPPER");
        register(TitleCase::valueOf, TitleCase.class, "TITLE");
        register(ClauseContext::valueOf, ClauseContext.class, "CLAUSE");
        register(ScopeField::valueOf, ScopeField.class, "SCOPE");
        register(FieldLength::valueOf, FieldLength.class);
        register(TotalTermFrequency::valueOf, TotalTermFrequency.class);
        register(StringLength::valueOf, StringLength.class, "STRLEN", "STRING_LENGTH", "CHAR_LENGTH", "CHARACTER_LENGTH");
        register(UserDefinedField::valueOf, "UDF");

        // These accept either arguments or empty parentheses.
        register(Coalesce::valueOf, Coalesce::new, Coalesce.class);
        register(Concat::valueOf, Concat::new, Concat.class);
        register(Union::valueOf, Union::new, Union.class);
        register(DocBoost::valueOf, () -> new DocBoost(), DocBoost.class, "PROMOTE");
        register(MatchingFields::valueOf, MatchingFields::new, MatchingFields.class);
        register(ScoreExplain::valueOf, ScoreExplain::new, ScoreExplain.class);

        // Each variant binds a fixed HighlightMode and leaves argument parsing to
        // ScopeField.valueOf.
        register((p) -> ScopeField.valueOf(HighlightMode.RAW, p), "RAWSCOPE");
        register((p) -> ScopeField.valueOf(HighlightMode.XML, p), "XMLSCOPE");
        register((p) -> ScopeField.valueOf(HighlightMode.HTML, p), "HTMLSCOPE");
        // PRIMARY and FOREIGN parse exactly one inner expression and wrap it with a fixed context
        // name.
        register((p) -> new ClauseContext(parse(p), ".root"), "PRIMARY");
        register((p) -> new ClauseContext(parse(p), ".clause"), "FOREIGN");
        register((p) -> Concat.valueOf(MultiValueMode.REPEAT, p), () -> new Concat(null, MultiValueMode.REPEAT), "CONCAT_MV_REPEAT");
        // MAX, MIN and SUM are overloaded by argument count; see the helper at the end of the
        // file.
        register((p) -> parse(AggregateExpression.Method.MAX, BinaryMathExpression.Method.MAX2, p), "MAX");
        register((p) -> parse(AggregateExpression.Method.MIN, BinaryMathExpression.Method.MIN2, p), "MIN");
        register((p) -> parse(AggregateExpression.Method.SUM, BinaryMathExpression.Method.ADD, p), "SUM");
        // PRODUCT has no one-argument aggregate form, so every call goes to the multiary multiply
        // parser.
        register((p) -> BinaryMathExpression.Method.MULTIPLY.parseMultiary(p), "PRODUCT");
    }

    /**
     * Only a null string gives null. End of input is not required here, so text after the first
     * expression is left unread, unlike FieldRequest.valueOf(String), which requires EOS.
     */
    public static FieldExpression parse(String value) {
        if (value != null) {
            return parse(StringParser.valueOf(value));
        } else {
            return null;
        }
    }

    /**
     * After a name, colon-separated segments form a scope. For example, 'body':title:main gives
     * ScopeVector("body", "title:main"), while a bare 'body' gives StoredField("body").
     */
    private static FieldExpression parseFieldName(StringParser reader, String fieldName) {
        if (reader.expect(StringParser.TokenType.COLON)) {
            StringBuilder scope = new StringBuilder(reader.readString());
            while (reader.expect(StringParser.TokenType.COLON)) {
                scope.append(':').append(reader.readString());
            }
            return new ScopeVector(fieldName, scope.toString());
        }
        return new StoredField(fieldName);
    }

    /**
     * The token checks run in order and the first match wins. Single-quoted text is tried before
     * the general quoted check, so it becomes a field name rather than a string constant.
     */
    public static FieldExpression parse(StringParser reader) {
        if (reader.expectSingleQuotedString()) {
            return parseFieldName(reader, reader.getString());
        }

        if (reader.expectQuotedString()) {
            return new Constant(reader.getString());
        }

        if (reader.expect(StringParser.TokenType.STRING)) {
            String name = reader.getString();
            // An identifier followed by "(" is a function call, and from here on it either returns
            // an expression or throws.
            if (reader.expect(StringParser.TokenType.LPAREN)) {
                String function = name.toLowerCase();
                // With empty parentheses, only a nullary entry can succeed. If the name has only
                // an argument form, the error says arguments are required. A name in neither map
                // falls through to "does not exist".
                if (reader.expect(StringParser.TokenType.RPAREN)) {
                    Supplier<? extends FieldExpression> parser = nullary.get(function);
                    if (parser != null) {
                        return parser.get();
                    } else {
                        if (nary.containsKey(function)) {
                            throw new IllegalArgumentException(String.format("Function %s requires arguments", name));
                        }
                    }
                } else {
                    Function<StringParser, ? extends FieldExpression> parser = nary.get(function);
                    if (parser != null) {
                        // The registered parser consumes the arguments, and any error it throws
                        // propagates to the caller unchanged.
                        FieldExpression field = parser.apply(reader);
                        reader.require(StringParser.TokenType.RPAREN);
                        return field;
                    } else {
                        if (nullary.containsKey(function)) {
                            throw new IllegalArgumentException(String.format("Function %s requires no arguments", name));
                        }
                    }
                }
                // Reached for unknown names and for a call that uses only the wrong form but is in
                // neither map. foo() and foo(1) both land here when foo is unregistered.
                throw new IllegalArgumentException(String.format("Function %s does not exist", name));
            }

            // Without parentheses, the raw name is looked up as a case-sensitive keyword. Anything
            // else is a field reference that may carry a colon scope.
            Supplier<? extends FieldExpression> keyword = keywords.get(name);
            return keyword != null ? keyword.get() : parseFieldName(reader, name);
        }

        // Binary literals are checked before the numeric token types.
        if (reader.expectBinary()) {
            return new Constant(reader.getBinary());
        }

        // Integer and float tokens both become decimal constants, so 1 and 1.0 give constants of
        // the same kind.
        if (reader.expect(StringParser.TokenType.INTEGER)) {
            return new Constant(reader.getDecimal());
        }

        if (reader.expect(StringParser.TokenType.FLOAT)) {
            return new Constant(reader.getDecimal());
        }

        if (reader.expect(StringParser.TokenType.DATE)) {
            // Date tokens are read in UTC.
            return new Constant(reader.getDate(DateUtils.UTC));
        }

        // A variable token becomes a StoredField named by its string, with no scope check.
        if (reader.expectVariable()) {
            return new StoredField(reader.getString());
        }

        throw new IllegalArgumentException("Unexpected Token");
    }

    /**
     * A single argument gives the aggregate form, so SUM(x) becomes AggregateExpression(SUM, x).
     * Further comma-separated arguments fold left with the binary method: SUM(a, b, c) becomes
     * ADD(ADD(a, b), c), and no aggregate is created.
     */
    private static FieldExpression parse(AggregateExpression.Method uop, BinaryMathExpression.Method bop, StringParser parser) {
        FieldExpression arg = parse(parser);
        if (parser.expect(StringParser.TokenType.COMMA)) {
            do {
                arg = new BinaryMathExpression(bop, arg, parse(parser));
            } while (parser.expect(StringParser.TokenType.COMMA));
            return arg;
        } else {
            return new AggregateExpression(uop, arg);
        }
    }
}
