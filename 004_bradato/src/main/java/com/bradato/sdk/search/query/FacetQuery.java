/*
 * FacetQuery matches documents whose facet field holds a given term or range. Each constructor
 * turns its value into a PhraseTerm: FacetRange values through toPhrase, and everything else
 * through SearchTerm.valueOf. The field is always kept as a plain string, and FieldExpression
 * arguments are stored by their toString form. When rendered, the query reads as an optional
 * quoted field name and a colon, then FACET( with the term and any parameters inside the
 * parentheses.
 */
package com.bradato.sdk.search.query;

import com.bradato.sdk.search.facet.FacetRange;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.fields.FieldExpressions;
import com.bradato.sdk.search.query.phrase.PhraseTerm;
import com.bradato.sdk.search.query.phrase.SearchTerm;
import com.bradato.util.ModelStringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class FacetQuery extends Query {


    private String field = null;
    private PhraseTerm term = null;

    public FacetQuery() {
    }

    public FacetQuery(String field, String text) {
        this(field, SearchTerm.valueOf(text));
    }

    /**
     * Goes through toPhrase, so a FacetRange passed as a plain Object is still converted as a
     * range.
     */
    public FacetQuery(String field, Object value) {
        this(field, toPhrase(value));
    }

    public FacetQuery(String field, FacetRange value) {
        this(field, value.toPhrase());
    }

    public FacetQuery(String field, PhraseTerm term) {
        setField(field);
        setTerm(term);
    }

    public FacetQuery(FieldExpression field, String text) {
        this(field, SearchTerm.valueOf(text));
    }

    public FacetQuery(FieldExpression field, Object value) {
        this(field, toPhrase(value));
    }

    public FacetQuery(FieldExpression field, PhraseTerm term) {
        setFieldExpression(field);
        setTerm(term);
    }

    public String getField() {
        return field;
    }

    public void setField(String value) {
        field = value;
    }

    @JsonIgnore
    public FieldExpression getFieldExpression() {
        // Parses the stored string again on each call, so each call returns a new expression;
        // returns null when no field is set.
        return field != null ? FieldExpressions.parse(field) : null;
    }

    public void setFieldExpression(FieldExpression value) {
        field = value != null ? value.toString() : null;
    }

    public PhraseTerm getTerm() {
        return term;
    }

    public void setTerm(PhraseTerm value) {
        term = value;
    }

    public void setTerm(String value) {
        term = SearchTerm.valueOf(value);
    }

    public void setTerm(Object value) {
        term = SearchTerm.valueOf(value);
    }

    public void setParameter(String key, Object value) {
        // The key is matched in any letter case, but the value is always stored under the
        // lower-case name as an unsigned value.
        if ("boost.position".equalsIgnoreCase(key)) {
            setUnsignedParameter("boost.position", value);
        } else {
            super.setParameter(key, value);
        }
    }

    @Override
    public int hashCode() {
        // Only the term feeds the hash; equals also compares the term, so equal queries still hash
        // alike.
        return (term != null ? term.hashCode() : 2389421);
    }

    @Override
    protected boolean equals(Object o, Map<String, Object> globals, Set<String> ignoreParameters) {
        if (o instanceof FacetQuery && super.equals(o, globals, ignoreParameters)) {
            FacetQuery other = (FacetQuery) o;
            return Objects.equals(field, other.field) && Objects.equals(term, other.term);
        }
        return false;
    }

    protected void toString(StringBuilder s, boolean canonical) {
        // With no field, output begins directly at FACET( with no colon.
        if (field != null) {
            ModelStringUtils.quoteFieldName(s, field);
            s.append(':');
        }
        s.append("FACET(");
        if (term != null) {
            term.toString(s, canonical);
        } else {
            // A null term is written as an empty quoted string, giving FACET("") plus any
            // parameters.
            s.append("\"\"");
        }
        appendParameters(s, canonical);
        s.append(')');
    }

    @Override
    public FacetQuery clone() {
        return (FacetQuery) super.clone();
    }

    private static PhraseTerm toPhrase(Object value) {
        // FacetRange is tested first so ranges keep their range phrase instead of going through
        // SearchTerm.valueOf.
        if (value instanceof FacetRange) {
            return ((FacetRange) value).toPhrase();
        } else {
            return SearchTerm.valueOf(value);
        }
    }

}
