package com.bradato.sdk.search.query;

import com.bradato.sdk.util.StringParser;
import com.bradato.util.BradatoDateFormat;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.PrintStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The base class of every node of a query tree. A query has a boost (100 is neutral) and named
 * parameters, whose names match ignoring case; it prints itself in the query language, so that
 * {@link Queries#parse(String)} of its text gives an equal query.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class Query implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public static final int DEFAULT_BOOST = 100;

    /** Parameters that tell where a query came from; the compact text leaves them out. */
    private static final String[] SOURCE_PARAMETERS = { "query", "qlang" };

    /**
     * The boost is kept apart from the parameters and never appears in the map. getParameter,
     * containsParameter and appendParameters handle "boost" by hand.
     */
    private int boost = DEFAULT_BOOST;

    /** The parameters in the order they were first set, under the spelling first used. */
    private LinkedHashMap<String, Object> parameters;

    // -------------------------------------------------------------------------
    // Boost and parameters
    // -------------------------------------------------------------------------

    public int getBoost() {
        return boost;
    }

    public void setBoost(int value) {
        boost = value;
    }

    /**
     * Sets a parameter; "boost" sets the boost and a null value removes the parameter.
     *
     * @throws IllegalArgumentException if the name is null or the value is illegal for it
     */
    public void setParameter(String name, Object value) {
        if (name == null) {
            throw new IllegalArgumentException("Parameter Name Cannot Be Null");
        } else if ("boost".equalsIgnoreCase(name)) {
            // A Number is truncated by intValue, so 150.7 gives 150. Text is trimmed, then parsed;
            // a bad number throws NumberFormatException, which is an IllegalArgumentException.
            boost = value == null ? DEFAULT_BOOST : toInt(value);
        } else {
            // The value goes through coerce, so 5L and (short) 5 are both stored as Integer 5.
            setRawParameter(name, value == null ? null : coerce(value));
        }
    }

    /** The parameter's value, the boost for "boost", or null when it is not set. */
    public Object getParameter(String name) {
        if ("boost".equalsIgnoreCase(name)) {
            return boost;
        }
        // Names match ignoring case, so "Depth" finds a parameter set as "depth".
        String key = findName(name);
        return key != null ? parameters.get(key) : null;
    }

    public Object getParameter(String name, Object defaultValue) {
        Object value = getParameter(name);
        return value != null ? value : defaultValue;
    }

    public String getParameter(String name, String defaultValue) {
        return ObjectUtils.toStringValue(getParameter(name), defaultValue);
    }

    public int getParameter(String name, int defaultValue) {
        return ObjectUtils.toIntValue(getParameter(name), defaultValue);
    }

    public long getParameter(String name, long defaultValue) {
        return ObjectUtils.toLongValue(getParameter(name), defaultValue);
    }

    public float getParameter(String name, float defaultValue) {
        return ObjectUtils.toFloatValue(getParameter(name), defaultValue);
    }

    public double getParameter(String name, double defaultValue) {
        return ObjectUtils.toDoubleValue(getParameter(name), defaultValue);
    }

    public boolean getParameter(String name, boolean defaultValue) {
        return ObjectUtils.toBooleanValue(getParameter(name), defaultValue);
    }

    public boolean containsParameter(String name) {
        // The boost counts as set only when it is not neutral.
        return "boost".equalsIgnoreCase(name) ? boost != DEFAULT_BOOST : findName(name) != null;
    }

    /** Whether any parameter is set, or the boost is not neutral. */
    public boolean containsParameters() {
        return boost != DEFAULT_BOOST || parameters != null && !parameters.isEmpty();
    }

    /**
     * Returns the removed value, or null. "boost" is never removed this way.
     */
    public Object removeParameter(String name) {
        String key = findName(name);
        return key != null ? parameters.remove(key) : null;
    }

    /** The parameters, without the boost; the iterator can remove them. */
    public Iterator<Map.Entry<String, Object>> parameters() {
        // Entries show the spelling first used for each name.
        return parameters != null ? parameters.entrySet().iterator() : Collections.emptyIterator();
    }

    /** A copy of the parameters, without the boost. */
    public Map<String, Object> getParameters() {
        return parameters != null ? new LinkedHashMap<>(parameters) : new LinkedHashMap<>();
    }

    /** Copies the other query's parameters and boost onto this one. */
    public void setParameters(Query other) {
        setParameters(other, true);
    }

    /**
     * Copies the other query's parameters and boost onto this one.
     *
     * @param overwrite whether a value of the other query replaces one that this query has
     */
    public void setParameters(Query other, boolean overwrite) {
        // Copying a query onto itself would read and write one map in the same loop.
        if (other == null || other == this) {
            return;
        }
        // A neutral boost on the other query never replaces this one's, even with overwrite.
        if (other.boost != DEFAULT_BOOST && (overwrite || boost == DEFAULT_BOOST)) {
            boost = other.boost;
        }
        for (Iterator<Map.Entry<String, Object>> iter = other.parameters(); iter.hasNext();) {
            Map.Entry<String, Object> entry = iter.next();
            if (overwrite || !containsParameter(entry.getKey())) {
                // This goes through the overridable setParameter, so a subclass's checks run; for
                // example, JoinQuery throws for "on".
                setParameter(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * @throws IllegalArgumentException if the value is not a boolean
     */
    protected void setBooleanParameter(String name, Object value) {
        Boolean b = value == null ? null : ObjectUtils.parseBoolean(value);
        if (value != null && b == null) {
            throw new IllegalArgumentException(String.format("Boolean required, was %s", value));
        }
        setRawParameter(name, b);
    }

    /**
     * @throws IllegalArgumentException if the value is not an integer of 0 or more
     */
    protected void setUnsignedParameter(String name, Object value) {
        Integer i = value == null ? null : ObjectUtils.parseInt(value);
        // A Number must equal the parsed integer exactly, so 2.5 fails even if it parses, and any
        // negative value fails.
        if (value != null && (i == null || i < 0 || value instanceof Number && ((Number) value).doubleValue() != i)) {
            throw new IllegalArgumentException(String.format("Unsigned integer required, was %s", value));
        }
        setRawParameter(name, i);
    }

    /**
     * Keeps the value in lower case.
     *
     * @throws IllegalArgumentException if the value is not one of the given ones, ignoring case
     */
    protected void setEnumParameter(String name, Object value, String... values) {
        if (value == null) {
            setRawParameter(name, null);
            return;
        }
        // The stored value is the allowed spelling, so "SUM" is kept as "sum".
        for (String v : values) {
            if (v.equalsIgnoreCase(value.toString())) {
                setRawParameter(name, v);
                return;
            }
        }
        throw new IllegalArgumentException(String.format("One of '%s' required, was %s", String.join(", ", values), value));
    }

    protected void setStringParameter(String name, String value) {
        setRawParameter(name, value);
    }

    /** Stores a checked value, passing by the subclass's own handling of the name. */
    private void setRawParameter(String name, Object value) {
        if (value == null) {
            removeParameter(name);
        } else {
            String key = findName(name);
            if (parameters == null) {
                parameters = new LinkedHashMap<>();
            }
            // An existing key keeps its first spelling and its place in the order; a new key goes
            // last.
            parameters.put(key != null ? key : name, value);
        }
    }

    private String findName(String name) {
        // This is a linear scan, so each lookup costs the number of parameters.
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                if (key.equalsIgnoreCase(name)) {
                    return key;
                }
            }
        }
        return null;
    }

    private static int toInt(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
    }

    /**
     * Normalizes a value so that equal values compare equal: integral numbers that fit become
     * Integer or Long, floats become Double, text becomes String.
     */
    private static Object coerce(Object value) {
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            long l = ((Number) value).longValue();
            // For example, 5L becomes Integer 5, while 3000000000L stays a Long because it does
            // not fit in an int.
            return l == (int) l ? (Object) (int) l : (Object) l;
        } else if (value instanceof Float) {
            return ((Float) value).doubleValue();
        } else if (value instanceof BigDecimal && ((BigDecimal) value).scale() == 0 || value instanceof BigInteger) {
            BigInteger big = value instanceof BigDecimal ? ((BigDecimal) value).toBigInteger() : (BigInteger) value;
            // A bitLength below 64 means the value fits in a long; anything larger is kept as
            // given.
            return big.bitLength() < 64 ? coerce(big.longValue()) : value;
        } else if (value instanceof CharSequence) {
            // A StringBuilder and a String with the same text then compare equal.
            return value.toString();
        }
        return value;
    }

    // -------------------------------------------------------------------------
    // The query tree
    // -------------------------------------------------------------------------

    /** The queries directly below this one; none for a query without children. */
    protected List<Query> children() {
        return Collections.emptyList();
    }

    /**
     * Hands this query to the handler; when the handler keeps it, each child is rewritten the same
     * way.
     *
     * @return the handler's result for this query, or null to drop it
     */
    public Query rewrite(QueryHandler handler) {
        Query result = handler.handleQuery(this);
        // Children are rewritten only when the handler keeps this query; the children of a
        // replacement are not visited.
        if (result == this) {
            // Each child goes through rewrite, so the whole subtree is walked.
            rewriteChildren(query -> query.rewrite(handler));
        }
        return result;
    }

    /** Replaces each direct child with the handler's result for it. */
    public void rewriteChildren(QueryHandler handler) {
    }

    /**
     * Replaces each query of the list with the handler's result for it, dropping those for which
     * the result is not of the list's type (null among them).
     */
    protected static <T extends Query> void rewriteEach(List<T> queries, QueryHandler handler, Class<T> type) {
        for (ListIterator<T> iter = queries.listIterator(); iter.hasNext();) {
            Query query = handler.handleQuery(iter.next());
            // isInstance(null) is false, so a handler that returns null removes the query.
            if (type.isInstance(query)) {
                iter.set(type.cast(query));
            } else {
                iter.remove();
            }
        }
    }

    /** A query equivalent to this one but simpler, or null if it matches nothing. */
    public Query optimize() {
        return this;
    }

    /**
     * The first query of the tree, depth first, for which the selector returns a query.
     *
     * @return the selector's result, or null if it returned none
     */
    public Query getFirstNode(QueryHandler selector) {
        Query result = selector.handleQuery(this);
        // Stops at the first non-null result: first this query, then each child's subtree in
        // order. Null children are skipped.
        for (Iterator<Query> iter = children().iterator(); result == null && iter.hasNext();) {
            Query child = iter.next();
            result = child != null ? child.getFirstNode(selector) : null;
        }
        return result;
    }

    /** The selector's results for all queries of the tree, depth first. */
    public List<Query> getNodes(QueryHandler selector) {
        List<Query> nodes = new ArrayList<>();
        getNodes(nodes, selector);
        return nodes;
    }

    protected void getNodes(List<Query> nodes, QueryHandler selector) {
        // Pre-order: a node's result comes before its children's results.
        Query result = selector.handleQuery(this);
        if (result != null) {
            nodes.add(result);
        }
        for (Query child : children()) {
            if (child != null) {
                child.getNodes(nodes, selector);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Object
    // -------------------------------------------------------------------------

    @Override
    public final boolean equals(Object other) {
        // Final, so every subclass compares through the three-argument form, with no globals and
        // no ignored names here.
        return equals(other, Collections.emptyMap(), Collections.emptySet());
    }

    /**
     * Compares the kind of query, the boost and the parameters.
     *
     * @param globals values of parameters that a query does not set
     * @param ignoreParameters the names of parameters not to compare
     */
    protected boolean equals(Object other, Map<String, Object> globals, Set<String> ignoreParameters) {
        if (other == this) {
            return true;
        }
        // The classes must match exactly, so a subclass never equals its parent.
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        Query o = (Query) other;
        if (boost != o.boost) {
            return false;
        }
        // Checked both ways, so a parameter set on only one side is still compared, against the
        // other side's global default.
        return sameParameters(o, globals, ignoreParameters) && o.sameParameters(this, globals, ignoreParameters);
    }

    private boolean sameParameters(Query o, Map<String, Object> globals, Set<String> ignore) {
        for (Iterator<Map.Entry<String, Object>> iter = parameters(); iter.hasNext();) {
            Map.Entry<String, Object> entry = iter.next();
            // Ignored names and globals are looked up by exact spelling, even though parameter
            // names otherwise match ignoring case.
            if (!ignore.contains(entry.getKey())) {
                Object value = o.getParameter(entry.getKey(), globals.get(entry.getKey()));
                if (!ObjectUtils.equals(entry.getValue(), value)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Whether two queries, either of which may be null, are equal. */
    protected static boolean equals(Query a, Query b, Map<String, Object> globals, Set<String> ignoreParameters) {
        // Two nulls are equal; a null never equals a query.
        return a == b || a != null && a.equals(b, globals, ignoreParameters);
    }

    /** Whether two lists of queries are equal, query by query. */
    protected static boolean equals(List<? extends Query> a, List<? extends Query> b, Map<String, Object> globals,
            Set<String> ignoreParameters) {
        // Order counts: the same queries in another order are not equal.
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!equals(a.get(i), b.get(i), globals, ignoreParameters)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The boost is not hashed. Equal queries have equal boosts, so this still agrees with
        // equals.
        int hash = getClass().getName().hashCode();
        for (Iterator<Map.Entry<String, Object>> iter = parameters(); iter.hasNext();) {
            Map.Entry<String, Object> entry = iter.next();
            // Summed so the order in which parameters were set does not matter, and lower-cased so
            // different spellings of a name hash alike.
            hash += entry.getKey().toLowerCase().hashCode() ^ ObjectUtils.hashCode(entry.getValue());
        }
        return hash;
    }

    /** A copy whose parameters can change apart from this query's; subclasses copy their children. */
    @Override
    public Query clone() {
        try {
            Query clone = (Query) super.clone();
            // The map is copied but its values are shared; subclasses copy their own children.
            clone.parameters = parameters != null ? new LinkedHashMap<>(parameters) : null;
            return clone;
        } catch (CloneNotSupportedException e) {
            // This cannot happen, because Query implements Cloneable.
            throw new IllegalStateException(e);
        }
    }

    // -------------------------------------------------------------------------
    // Text forms
    // -------------------------------------------------------------------------

    /** The query in the query language, which is also its JSON form. */
    @Override
    @JsonValue
    public final String toString() {
        return toString(false);
    }

    /** The query of the text, as JSON reads a query; null for null or empty text. */
    @JsonCreator
    public static Query valueOf(String value) {
        return Queries.parse(value);
    }

    /**
     * @param compact whether to leave out what does not change the results: where the query came
     *        from and the offsets of its terms
     */
    public final String toString(boolean compact) {
        StringBuilder buffer = new StringBuilder();
        toString(buffer, compact);
        return buffer.toString();
    }

    protected abstract void toString(StringBuilder buffer, boolean compact);

    /**
     * Appends "NAME(argument, ..., parameters)", each argument in its text form and a null one as
     * "FALSE()", which parses back to null.
     */
    protected void appendCall(StringBuilder buffer, boolean compact, String name, List<? extends Query> arguments) {
        buffer.append(name).append('(');
        String separator = "";
        for (Query argument : arguments) {
            buffer.append(separator);
            if (argument != null) {
                argument.toString(buffer, compact);
            } else {
                buffer.append("FALSE()");
            }
            separator = ", ";
        }
        if (arguments.isEmpty()) {
            // With no arguments nothing comes before the parameters, so the leading ", " is
            // dropped.
            addParameters(buffer, compact);
        } else {
            appendParameters(buffer, compact);
        }
        buffer.append(')');
    }

    /** Appends ", name=value" for the boost, if not neutral, and each parameter. */
    protected void appendParameters(StringBuilder buffer, boolean compact) {
        if (boost != DEFAULT_BOOST) {
            buffer.append(", boost=").append(boost);
        }
        for (Map.Entry<String, Object> entry : getParameters().entrySet()) {
            // Compact text leaves out "query" and "qlang", in any case.
            if (!compact || !isSourceParameter(entry.getKey())) {
                buffer.append(", ");
                appendParameter(buffer, entry.getKey(), entry.getValue());
            }
        }
    }

    /** As {@link #appendParameters}, for when nothing comes before the parameters. */
    protected void addParameters(StringBuilder buffer, boolean compact) {
        int start = buffer.length();
        appendParameters(buffer, compact);
        if (buffer.length() > start) {
            // Every entry that appendParameters writes begins with ", ", so cutting the first two
            // characters turns ", boost=50" into "boost=50". An override that writes entries
            // differently would lose text here.
            buffer.delete(start, start + 2);
        }
    }

    private static boolean isSourceParameter(String name) {
        for (String source : SOURCE_PARAMETERS) {
            if (source.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private static void appendParameter(StringBuilder buffer, String name, Object value) {
        appendValue(buffer, name);
        buffer.append('=');
        appendValue(buffer, value);
    }

    /**
     * Appends a value that reads back as an equal value: a date as "date(...)", a number or
     * boolean as it is, and text bare when it is a plain word, else quoted.
     */
    protected static void appendValue(StringBuilder buffer, Object value) {
        if (value instanceof Date) {
            buffer.append("date(").append(BradatoDateFormat.formatMillisecondsOptional((Date) value)).append(')');
        } else if (value instanceof Number || value instanceof Boolean) {
            buffer.append(value);
        } else {
            String text = value.toString();
            StringParser reader = StringParser.valueOf(text);
            // Text is written bare only when it looks like a word, the parser reads it as one
            // keyword to the end, and it is not a boolean. "true" is quoted, so it reads back as
            // text rather than a Boolean.
            boolean word = text.matches("[\\p{L}\\p{N}_][\\p{L}\\p{N}_.\\-]*") && reader.expectKeyword() && reader.eos()
                    && ObjectUtils.parseBoolean(text) == null;
            if (word) {
                buffer.append(text);
            } else {
                ModelStringUtils.quote(buffer, text);
            }
        }
    }

    /** Prints the query as an indented tree, one node a line. */
    public void prettyPrint() {
        prettyPrint(System.out);
    }

    public void prettyPrint(PrintStream out) {
        StringBuilder buffer = new StringBuilder();
        prettyFormat(buffer, 0);
        out.print(buffer);
    }

    /** A query with children prints its kind, then its children and parameters one level deeper. */
    protected void prettyFormat(StringBuilder buffer, int indent) {
        List<Query> children = children();
        if (children.isEmpty()) {
            // A leaf prints its full text, parameters included.
            ModelStringUtils.repeat(buffer, "  ", indent).append(toString(false)).append('\n');
        } else {
            ModelStringUtils.repeat(buffer, "  ", indent).append(getClass().getSimpleName()).append('\n');
            for (Query child : children) {
                if (child != null) {
                    child.prettyFormat(buffer, indent + 1);
                }
            }
            // Parameters come after the children, one level deeper.
            prettyFormatParameters(buffer, indent + 1);
        }
    }

    /** One line "name = value" for the boost, if not neutral, and each parameter. */
    protected void prettyFormatParameters(StringBuilder buffer, int indent) {
        if (boost != DEFAULT_BOOST) {
            ModelStringUtils.repeat(buffer, "  ", indent).append("boost = ").append(boost).append('\n');
        }
        for (Map.Entry<String, Object> entry : getParameters().entrySet()) {
            // Values print with their own toString, not in the query-language form.
            ModelStringUtils.repeat(buffer, "  ", indent).append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
        }
    }
}
