package com.bradato.sdk.search;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.Objects;

/**
 * Collapses the results that share a field's value (e.g. the pages of one domain) into one group,
 * of which the best documents by a sort are shown.
 */
@JsonPropertyOrder({ "field", "sort", "rows", "facet", "mode" })
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FieldCollapse implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * How the groups are returned.
     */
    public enum Mode {
        /** Each group gives one result, its best document. */
        ONE_DIMENSIONAL,
        /** Each group gives one result holding up to {@link #getRows()} of its documents. */
        TWO_DIMENSIONAL
    }

    // Under NON_NULL a null field, sort or mode is left out of the JSON. Rows and facet are
    // primitives and are always written.
    private String field;
    /** The order of the documents within a group; null for relevancy. */
    private Sort sort;
    // Defaults to one document per group, matching the default ONE_DIMENSIONAL mode.
    private int rows = 1;
    /** Whether the facets count the groups rather than the documents. */
    private boolean facet = false;
    private Mode mode = Mode.ONE_DIMENSIONAL;

    /**
     * @param field the field whose values the results are grouped by
     */
    @JsonCreator
    public FieldCollapse(@JsonProperty("field") String field) {
        // The field has no setter; JSON reads it through this constructor.
        this.field = field;
    }

    public String getField() {
        return field;
    }

    public Sort getSort() {
        return sort;
    }

    public void setSort(Sort value) {
        sort = value;
    }

    public void setSort(String fieldName, Sort.SortOrder order) {
        sort = new Sort(fieldName, order);
    }

    /** The number of documents shown of each group. */
    public int getRows() {
        return rows;
    }

    public void setRows(int value) {
        rows = value;
    }

    public boolean isFacet() {
        return facet;
    }

    public void setFacet(boolean value) {
        facet = value;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode value) {
        mode = value;
    }

    @Override
    public FieldCollapse clone() {
        try {
            FieldCollapse clone = (FieldCollapse) super.clone();
            // The sort is the only part copied. The field is a String, the mode an enum and the
            // rest primitives, so the clone shares only values that cannot change.
            clone.sort = sort != null ? sort.clone() : null;
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal collapses hash alike.
        return Objects.hash(field, sort, rows, facet, mode);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof FieldCollapse) {
            FieldCollapse o = (FieldCollapse) other;
            return Objects.equals(field, o.field) && Objects.equals(sort, o.sort) && rows == o.rows
                    && facet == o.facet && mode == o.mode;
        }
        return false;
    }

    @Override
    public String toString() {
        return "FieldCollapse [field=" + field + ", sort=" + sort + ", rows=" + rows + ", facet=" + facet
                + ", mode=" + mode + "]";
    }
}
