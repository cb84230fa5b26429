package com.bradato.sdk.search;

import com.bradato.sdk.search.fields.Constant;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.fields.StoredField;
import com.bradato.util.FieldExpressionFactory;
import com.bradato.util.ObjectUtils;
import com.bradato.util.parser.FieldExpressionParsers;
import com.bradato.util.parser.StringParser;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * This defines a field and the ordering used to sort a result set - either ascending or descending.
 * <p>
 * A field can also be sorted by a {@link FieldExpression} (e.g, field("a") - field("b"))
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class Sort implements Cloneable, Serializable {

  /**
   * The default SortOrder, descending.
   */
  public static final SortOrder DEFAULT_ORDER = SortOrder.DESCENDING;

  /**
   * A {@link SortOrder}, same as {@link SortOrder#ASCENDING}.
   */
  public static final SortOrder ASC = SortOrder.ASCENDING;

  /**
   * A {@link SortOrder}, same as {@link SortOrder#DESCENDING}.
   */
  public static final SortOrder DESC = SortOrder.DESCENDING;

  /**
   * The sort order for ascending or descending sorts.
   */
  public enum SortOrder {
    ASCENDING, DESCENDING;

    public static SortOrder fromExternal(final String value) {
      // A null value throws NullPointerException here. "asc", "ascending", "desc" and "descending"
      // are matched in any letter case.
      String mode = value.toLowerCase();
      if ("asc".equals(mode) || "ascending".equals(mode)) {
        return ASCENDING;
      } else if ("desc".equals(mode) || "descending".equals(mode)) {
        return DESCENDING;
      } else {
        // Every constant name, lowercased, already matched above, so this call throws
        // IllegalArgumentException for anything that reaches it.
        return Enum.valueOf(SortOrder.class, value);
      }
    }
  }

  /**
   * Additional NullSortOrder indicator for a {@link SortOrder}.
   */
  public enum NullSortOrder {
    DEFAULT, FIRST, LAST
  }

  /**
   * The SortOrder for nullValues.
   */
  public static final NullSortOrder NULLS_FIRST = NullSortOrder.FIRST;

  /**
   * The SortOrder for nullValues.
   */
  public static final NullSortOrder NULLS_LAST = NullSortOrder.LAST;

  /**
   * The entity/document metadata field on which to sort.
   * <p>
   * <i>Required</i>
   */
  protected FieldExpression field = null;

  /**
   * Whether the field should be sorted in ascending or descending order.
   */
  protected SortOrder order = DEFAULT_ORDER;

  /**
   * Where and whether Nulls should be sorted first or last.
   */
  protected NullSortOrder nullOrder = NullSortOrder.DEFAULT;

  /**
   * Instantiates a Sort without a field, in the default order.
   */
  private Sort() {
  }

  /**
   * Instantiates a Sort on a given field with default DESCENDING sort order and default null ordering.
   *
   * @param field (required) The document field on which to sort.
   */
  public Sort(final String field) {
    // Constructors default to DESCENDING, whereas parseSort defaults to ASCENDING when no order is
    // given.
    this(field, DEFAULT_ORDER, NullSortOrder.DEFAULT);
  }

  /**
   * Instantiates a Sort on a given field with given ordering.
   *
   * @param field (required) The document field on which to sort.
   * @param order the {@link SortOrder}.
   */
  public Sort(final String field, final SortOrder order) {
    this(field, order, NullSortOrder.DEFAULT);
  }

  /**
   * Instantiates a Sort on a given field with default DESCENDING sort order and default null ordering.
   *
   * @param field (required) The document field on which to sort.
   */
  public Sort(final FieldExpression field) {
    this(field, DEFAULT_ORDER, NullSortOrder.DEFAULT);
  }

  /**
   * Instantiates a Sort on a given field with given ordering.
   *
   * @param field (required) The document field on which to sort.
   * @param order the {@link SortOrder}.
   */
  public Sort(final FieldExpression field, final SortOrder order) {
    this(field, order, NullSortOrder.DEFAULT);
  }

  /**
   * Instantiates a Sort on a given field.
   *
   * @param field (required) The document field on which to sort.
   * @param order the {@link SortOrder}.
   * @param nullOrder the {@link NullSortOrder}.
   */
  public Sort(final String field, final SortOrder order, final NullSortOrder nullOrder) {
    setField(field);
    setOrder(order);
    setNullOrder(nullOrder);
  }

  /**
   * Instantiates a Sort on a given field.
   *
   * @param field (required) The document field on which to sort.
   * @param order the {@link SortOrder}.
   * @param nullOrder the {@link NullSortOrder}.
   */
  public Sort(final FieldExpression field, final SortOrder order, final NullSortOrder nullOrder) {
    setField(field);
    setOrder(order);
    setNullOrder(nullOrder);
  }

  /**
   * Returns the name of the document field on which to sort. Only works for StoredField sorts, otherwise returns null.
   *
   * @see #getField()
   */
  @JsonIgnore
  public String getFieldName() {
    if (field instanceof StoredField) {
      return ((StoredField) field).getFieldName();
    } else {
      return null;
    }
  }

  /**
   * Returns the field expression on which to sort.
   */
  public FieldExpression getField() {
    return field;
  }

  /**
   * Sets the name of the document field on which to sort.
   *
   * @param value A non-null reference.
   */
  @JsonIgnore
  public void setField(String value) {
    // A string that does not parse as an expression is kept as a plain stored field name instead
    // of failing.
    try {
      //make a string based sort expression if possible, otherwise fall back to a stored field
      this.field = FieldExpressionFactory.parseFieldExpression(value);
    } catch (IllegalArgumentException iae) {
      this.field = new StoredField(value);
    }
  }

  /**
   * Sets the field expression on which to sort.
   *
   * @param value A non-null reference.
   */
  @JsonProperty
  public void setField(FieldExpression value) {
    this.field = value;
  }

  /**
   * Denotes whether this sort is a relevance sort, i.e. a sort on the ".score" field.
   */
  @JsonIgnore
  public boolean isRelevancySort() {
    // True only for a StoredField named ".score". A field expression never counts, even one that
    // mentions .score.
    return ".score".equals(getFieldName());
  }

  /**
   * Returns the order to use when sorting values in {@link #getField()}.
   */
  public SortOrder getOrder() {
    return order;
  }

  /**
   * Sets the order in which the field mapped to this sort should be sorted.
   *
   * @param order A non-null reference.
   */
  public void setOrder(SortOrder order) {
    this.order = order;
  }

  /**
   * Returns the order to use when sorting null values in {@link #getField()}.
   */
  public NullSortOrder getNullOrder() {
    return nullOrder;
  }

  /**
   * Sets the order in which the nulls should be sorted.
   *
   * @param value A non-null reference.
   */
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  public void setNullOrder(NullSortOrder value) {
    this.nullOrder = value;
  }

  /**
   * Returns whether the value of {@link #getOrder()} is {@link SortOrder#ASCENDING}.
   */
  @JsonIgnore
  public boolean isAscending() {
    return SortOrder.ASCENDING.equals(order);
  }

  /**
   * Returns whether the value of {@link #getOrder()} is {@link SortOrder#DESCENDING}.
   */
  @JsonIgnore
  public boolean isDescending() {
    return SortOrder.DESCENDING.equals(order);
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof Sort) {
      Sort o = (Sort) other;
      // field is compared with ObjectUtils, while the two enums are compared by identity.
      return order == o.order && nullOrder == o.nullOrder && ObjectUtils.equals(field, o.field);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // nullOrder is left out of the hash. This stays consistent with equals, because the hash
    // covers only fields that equals also compares.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(order), field);
  }

  /**
   * Clones the instance and the field expression.
   */
  @Override
  public Sort clone() {
    try {
      Sort clone = (Sort) super.clone();
      // The expression is cloned so that the copy does not share it. The enum fields need no
      // copying.
      clone.field = field != null ? field.clone() : null;
      return clone;
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the sort expression parsable string: 'field:order'.
   */
  @Override
  public String toString() {
    // Produces "<field>:DESCENDING", followed by " NULLS FIRST" or " NULLS LAST" when nullOrder is
    // not DEFAULT. A missing field prints as NULL.
    StringBuilder buffer = new StringBuilder();
    if (field == null) {
      buffer.append("NULL");
    } else {
      buffer.append(field.toString());
    }
    buffer.append(':').append(order);
    if (nullOrder != null && nullOrder != NullSortOrder.DEFAULT) {
      buffer.append(" NULLS ").append(nullOrder);
    }
    return buffer.toString();
  }

  /**
   * Returns a new {@link Sort} for sorting on relevancy in descending order.
   */
  public static Sort relevancySort() {
    // Uses the String constructor, so ".score" goes through setField's parse-or-stored-field rule.
    return new Sort(".score", SortOrder.DESCENDING);
  }

  /**
   * Returns a Sort parsed from a string like 'field:order'. If order is not specified then it is assumed to be ASCENDING.
   */
  public static Sort valueOf(String value) {
    StringParser reader = StringParser.valueOf(value);
    Sort sort = parseSort(reader);
    // Requiring end of string rejects trailing text after one sort.
    reader.require(StringParser.TokenType.EOS);
    return sort;
  }

  public static Sort parseSort(StringParser reader) {
    FieldExpression expr = FieldExpressionParsers.parseArgument(reader);
    // A missing expression becomes a Constant, so the Sort never holds a null field.
    if(expr==null) {
      expr = new Constant();
    }

    // Without ":order" the result is ASCENDING with DEFAULT nulls, unlike the DESCENDING used by
    // the constructors.
    if (reader.expect(StringParser.TokenType.COLON)) {
      SortOrder order = SortOrder.fromExternal(reader.readString());
      NullSortOrder nullOrder = NullSortOrder.DEFAULT;
      if (reader.expectKeyword("NULLS")) {
        // Upper-cased and matched against the enum names, so "last" becomes LAST. An unknown word
        // throws IllegalArgumentException.
        nullOrder = NullSortOrder.valueOf(reader.readString().toUpperCase());
      }
      return new Sort(expr, order, nullOrder);
    } else {
      return new Sort(expr, SortOrder.ASCENDING);
    }
  }
}
