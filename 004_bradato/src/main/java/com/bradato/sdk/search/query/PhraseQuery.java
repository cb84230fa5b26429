package com.bradato.sdk.search.query;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.query.phrase.PhraseNear;
import com.bradato.sdk.search.query.phrase.PhraseNot;
import com.bradato.sdk.search.query.phrase.PhraseOr;
import com.bradato.sdk.search.query.phrase.PhrasePlugin;
import com.bradato.sdk.search.query.phrase.SearchTerm;
import com.bradato.sdk.search.query.phrase.WildcardTerm;
import com.bradato.sdk.search.relevancy.ScoreMode;
import com.bradato.util.ObjectUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;
import java.util.Set;

/**
 * A query that searches for a phrase, using either the specified field or the default search fields if no field is
 * specified.
 */
public class PhraseQuery extends Query {

    public static final boolean DEFAULT_WILDCARD = true;

    /**
     * The field to search, or <tt>null</tt> to search the default search fields.
     */
    @JsonIgnore
    private String field = null;
    @JsonIgnore
    private Phrase phrase;

    public PhraseQuery() {
        phrase = null;
    }

    /**
     * Constructs a PhraseQuery containing a term to search in the default search fields.
     *
     * @param term the term
     */
    public PhraseQuery(String term) {
        phrase = new SearchTerm(term);
    }

    public PhraseQuery(String field, String term) {
        this.field = field;
        phrase = new SearchTerm(term);
    }

    public PhraseQuery(Phrase phrase) {
        this(null, phrase);
    }

    /**
     * Constructs a PhraseQuery containing a specific phrase.
     *
     * @param field  the field, or null for the default search fields
     * @param phrase the phrase
     */
    public PhraseQuery(String field, Phrase phrase) {
        this.field = field;
        this.phrase = phrase;
    }

    /**
     * Several terms are combined into a single phrase with PhraseNear.phrase.
     */
    public PhraseQuery(Phrase... terms) {
        this(null, terms);
    }

    public PhraseQuery(String field, Phrase... terms) {
        this.field = field;
        phrase = PhraseNear.phrase(terms);
    }

    /**
     * Returns the field to search.
     *
     * @return the field or null
     */
    public String getField() {
        return field;
    }

    /**
     * Sets the field to search. A <tt>null</tt> field indicates the default search fields.
     *
     * @param value The field to search, or <tt>null</tt> to use default search fields
     */
    public void setField(String value) {
        field = value;
    }

    /**
     * Keys are matched ignoring case. "score" accepts only the listed names, and the other named
     * keys must be booleans.
     */
    public void setParameter(String key, Object value) {
        if ("quoted".equalsIgnoreCase(key)) {
            setBooleanParameter("quoted", value);
        } else if ("wildcard".equalsIgnoreCase(key)) {
            setBooleanParameter("wildcard", value);
        } else if ("score".equalsIgnoreCase(key)) {
            setEnumParameter("score", value, "default", "tfidf", "position", "constant", "bm11", "bm15");
        } else if ("tokenize".equalsIgnoreCase(key)) {
            setBooleanParameter("tokenize", value);
        } else {
            super.setParameter(key, value);
        }
    }

    /**
     * Returns true if this matches all documents.
     *
     * @return true if this is a match-all query
     */
    @JsonIgnore
    public boolean isMatchAll() {
        // True only when the field is a default search field and a non-null phrase matches
        // everything, as with matchAll().
        return Schema.isDefaultSearchField(field) && phrase != null && phrase.isMatchAll();
    }

    /**
     * Returns the relevancy method used for scoring this query.
     *
     * @return the relevancy method
     */
    @JsonIgnore
    public ScoreMode getScoreMode() {
        // An unset score or "default" means TFIDF. Any other stored name is upper-cased to its
        // enum name, e.g. "bm15" becomes BM15.
        String mode = getParameter("score", (String) null);
        if (mode == null || mode.equalsIgnoreCase("default")) {
            return ScoreMode.TFIDF;
        } else {
            return ScoreMode.valueOf(mode.toUpperCase());
        }
    }

    public void setScoreMode(ScoreMode value) {
        // A null mode throws NullPointerException from toString().
        setParameter("score", value.toString());
    }

    /**
     * Returns the phrase to search.
     *
     * @return the phrase
     */
    public Phrase getPhrase() {
        return phrase;
    }

    /**
     * Sets the phrase to search.
     *
     * @param value the phrase
     */
    public void setPhrase(Phrase value) {
        phrase = value;
    }

    @Override
    public int hashCode() {
        // Hashes only the phrase, consistent with equals, which compares both field and phrase.
        return (phrase != null ? phrase.hashCode() : 2389421);
    }

    @Override
    protected boolean equals(Object o, Map<String, Object> globals, Set<String> ignoreParameters) {
        if (o instanceof PhraseQuery && super.equals(o, globals, ignoreParameters)) {
            PhraseQuery other = (PhraseQuery) o;
            return ObjectUtils.equals(field, other.field) && ObjectUtils.equals(phrase, other.phrase);
        }
        return false;
    }

    @Override
    protected void toString(StringBuilder s, boolean canonical) {
        // Unlike FacetQuery, the field name is appended without quoting.
        if (field != null) {
            s.append(field);
            s.append(':');
        }
        if (phrase != null) {
            // The bare phrase is written only when neither the query nor the phrase carries
            // parameters. Or, Not and plugin phrases are always wrapped in PHRASE(...).
            if (!containsParameters() && !phrase.containsParameters(canonical) && !(phrase instanceof PhraseOr) && !(phrase instanceof PhraseNot)
                    && !(phrase instanceof PhrasePlugin)) {
                phrase.toString(s, canonical);
            } else {
                s.append("PHRASE(");
                phrase.toString(s, canonical);
                appendParameters(s, canonical);
                s.append(')');
            }
        } else {
            // A null phrase still produces PHRASE(...), carrying only the parameters.
            s.append("PHRASE(");
            addParameters(s, canonical);
            s.append(")");
        }
    }

    @Override
    public PhraseQuery clone() {
        PhraseQuery clone = (PhraseQuery) super.clone();
        if (phrase != null) {
            // Deep-copies the phrase so that edits to the clone's phrase leave this query
            // unchanged.
            clone.phrase = phrase.clone();
        }
        return clone;
    }

    /**
     * Returns a query that matches all documents.
     *
     * @return a match-all query
     */
    public static PhraseQuery matchAll() {
        return new PhraseQuery(WildcardTerm.matchAll());
    }

    /**
     * Returns a query that matches all documents that have a field populated.
     *
     * @param field the field to match
     * @return a match-all query
     */
    public static PhraseQuery matchAll(String field) {
        return new PhraseQuery(field, WildcardTerm.matchAll());
    }

    @JsonCreator
    protected static PhraseQuery parsePhraseQuery(String value) {
        Query q = Queries.parse(value);
        if (q instanceof PhraseQuery) {
            return (PhraseQuery) q;
        } else if (q != null) {
            throw new IllegalArgumentException("Not a PhraseQuery: " + value);
        } else {
            return null;
        }
    }
}
