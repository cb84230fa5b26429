package com.bradato.sdk.search;

import com.bradato.sdk.search.fields.Constant;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.fields.FieldExpressions;
import com.bradato.sdk.search.fields.ScopeVector;
import com.bradato.sdk.search.fields.StoredField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.FieldExpressionFactory;
import com.bradato.util.ObjectUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A sort by a FieldExpression, with given sense. Sorts can be chained together into an ordered sequence to
 * come up with a primary, secondary, ... sorts, each applied to the previous ones' ties.
 *
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class Sort implements Cloneable, Serializable {
  /**
   * Used when a constructor or setOrder gets no order or a null order. parseSort instead defaults
   * to ascending when the text names no order.
   */
  public static final SortOrder DEFAULT_ORDER = SortOrder.DESCENDING;

  public static final SortOrder ASC = SortOrder.ASCENDING;

  public static final SortOrder DESC = SortOrder.DESCENDING;

  /** Constants to describe the null placement in the sort order. */
  public static enum NullSortOrder {
    DEFAULT, FIRST, LAST
  }

  /** Constant to describe the sort order. */
  public static enum SortOrder {
    /** Sort low values before high values. */
    ASCENDING,

    /** Sort high values before low values. */
    DESCENDING;

    /** Used to parse an enum from external sources, such as XML. */
    public static SortOrder fromExternal(String value) {
      // A null value throws NullPointerException. "asc", "ascending", "desc" and "descending"
      // match in any case. Any other text goes to Enum.valueOf unchanged, which is case-sensitive
      // and throws IllegalArgumentException for unknown names.
      String mode = value.toLowerCase();
      if ("asc".equals(mode) || "ascending".equals(mode)) {
        return SortOrder.ASCENDING;
      } else if ("desc".equals(mode) || "descending".equals(mode)) {
        return SortOrder.DESCENDING;
      } else {
        return Enum.valueOf(SortOrder.class, value);
      }
    }
  }

  public static final NullSortOrder NULLS_FIRST = NullSortOrder.FIRST;
  public static final NullSortOrder NULLS_LAST = NullSortOrder.LAST;

  protected FieldExpression field = null;
  protected SortOrder order = DEFAULT_ORDER;
  protected NullSortOrder nullOrder = NullSortOrder.DEFAULT;

  private Sort() {
  }

  /**
   * Create a new Sort object with the default sort order
   *
   * @param name the name of the field to sort by
   */
  public Sort(String name) {
    this(name, DEFAULT_ORDER, NullSortOrder.DEFAULT);
  }

  /**
   * Create a new Sort object with specific sort order
   * 
   * @param name the name of the field to sort by
   * @param order the SortOrder enum indicating ASC or DESC
   */
  public Sort(String name, SortOrder order) {
    this(name, order, NullSortOrder.DEFAULT);
  }

  /**
   * Create a new Sort object with the default sort order
   *
   * @param field the field expression to sort by
   */
  public Sort(FieldExpression field) {
    this(field, DEFAULT_ORDER, NullSortOrder.DEFAULT);
  }

  /**
   * Create a new Sort object with specific sort order
   * 
   * @param field the field expression to sort by
   * @param order the SortOrder enum indicating ASC or DESC
   */
  public Sort(FieldExpression field, SortOrder order) {
    this(field, order, NullSortOrder.DEFAULT);
  }

  /**
   * Create a new Sort object with specific sort order
   * 
   * @param name the name of the field to sort by
   * @param order the SortOrder enum indicating ASC or DESC
   * @param nullOrder the NullSortOrder enum indicating FIRST or LAST
   */
  public Sort(String name, SortOrder order, NullSortOrder nullOrder) {
    setField(name);
    setOrder(order);
    setNullOrder(nullOrder);
  }

  /**
   * Create a new Sort object with specific sort order
   * 
   * @param field the field expression to sort by
   * @param order the SortOrder enum indicating ASC or DESC
   * @param nullOrder the NullSortOrder enum indicating FIRST or LAST
   */
  public Sort(FieldExpression field, SortOrder order, NullSortOrder nullOrder) {
    setField(field);
    setOrder(order);
    setNullOrder(nullOrder);
  }

  /**
   * If the field is a simple stored field, then the name of the field.
   */
  @JsonIgnore
  public String getFieldName() {
    // Returns null for any non-stored expression, and for a null field.
    if (field instanceof StoredField) {
      return ((StoredField)field).getFieldName();
    } else {
      return null;
    }
  }

  /**
   * Gets the field being sorted on.
   */
  public FieldExpression getField() {
    return field;
  }

  /***
   * If 'value' is a simple field name, this will make it a Stored field expression. Otherwise, this will
   * parse it into a field expression.
   *
   * @param value the name of the field to sort by
   */
  @JsonIgnore
  public void setField(String value) {
    try {
      // Only an IllegalArgumentException from parsing is caught below. Other exceptions propagate.
      this.field = FieldExpressionFactory.parseFieldExpression(value);
    } catch (IllegalArgumentException e) {
      // Not parseable as an expression: treat the whole value as a stored field name.
      this.field = new StoredField(value);
    }
  }

  @JsonProperty
  public void setField(FieldExpression value) {
    this.field = value;
  }

  @JsonIgnore
  public boolean isRelevancySort() {
    // Only a plain stored field named ".score" counts. An expression that merely involves .score
    // does not.
    return ".score".equals(getFieldName());
  }

  /** Value ASC or DESC */
  public SortOrder getOrder() {
    return order;
  }

  public void setOrder(SortOrder value) {
    // Null falls back to DEFAULT_ORDER (descending), so order is never null.
    this.order = (value != null) ? value : DEFAULT_ORDER;
  }

  /** Value FIRST or LAST or DEFAULT */
  public NullSortOrder getNullOrder() {
    return nullOrder;
  }

  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  public void setNullOrder(NullSortOrder value) {
    // Null falls back to DEFAULT, so nullOrder is never null.
    this.nullOrder = (value != null) ? value : NullSortOrder.DEFAULT;
  }

  @JsonIgnore
  public boolean isAscending() {
    return SortOrder.ASCENDING.equals(order);
  }

  @JsonIgnore
  public boolean isDescending() {
    return SortOrder.DESCENDING.equals(order);
  }

  public boolean equals(Object obj) {
    boolean test = (obj instanceof Sort);
    if (test) {
      Sort o = (Sort) obj;
      test = (order == o.order)
             && (nullOrder == o.nullOrder)
             && ObjectUtils.equals(field, o.field);
    }
    return test;
  }

  /**
   * Leaves out nullOrder. This still agrees with equals, because objects equal on all three fields
   * also match on order and field.
   */
  public int hashCode() {
    return ObjectUtils.hashCode(ObjectUtils.hashCode(order), field);
  }

  public Sort clone() {
    try {
      Sort clone = (Sort) super.clone();
      // Copies the field so each copy's expression can change on its own. The enum values are
      // immutable and shared.
      clone.field = (field != null) ? field.clone() : null;
      return clone;
    } catch (CloneNotSupportedException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * JSON writes a Sort as this string, and valueOf is the JSON creator. For example, a descending
   * sort with nulls last gives "<field> DESCENDING NULLS LAST". With DEFAULT null order the NULLS
   * part is omitted.
   */
  @JsonValue
  public String toString() {
    StringBuilder buffer = new StringBuilder();
    if (field == null)
      buffer.append("NULL");
    else
      buffer.append(field.toString());
    buffer.append(' ').append(order);
    if (nullOrder != NullSortOrder.DEFAULT) {
      buffer.append(" NULLS ").append(nullOrder);
    }
    return buffer.toString();
  }

  /** Create a new relevancy sort object. */
  public static Sort relevancySort() {
    return new Sort(".score", SortOrder.DESCENDING);
  }

  @JsonCreator
  public static Sort valueOf(String value) {
    StringParser reader = StringParser.valueOf(value);
    Sort sort = parseSort(reader);
    // Rejects any text left after a single sort.
    reader.require(StringParser.TokenType.EOS);
    return sort;
  }

  /**
   * Pulls an order out of a scope name. "asc" alone empties the scope. "title:desc" keeps "title"
   * and returns DESCENDING. Matching ignores case. When no order is found it returns null and
   * leaves the vector unchanged.
   */
  private static SortOrder parseSortOrder(ScopeVector v) {
    String scopeName = v.getScopeName();
    String scope = scopeName.toLowerCase();
    if (scope.equals("ascending") || scope.equals("asc")) {
      v.setScopeName("");
      return SortOrder.ASCENDING;
    } else if (scope.equals("descending") || scope.equals("desc")) {
      v.setScopeName("");
      return SortOrder.DESCENDING;
    } else if (scope.endsWith(":ascending") || scope.endsWith(":asc") ||
        scope.endsWith(":descending") || scope.endsWith(":desc")) {
      // Cuts at the last colon, so earlier colons stay in the scope name.
      int pos = scopeName.lastIndexOf(':');
      v.setScopeName(scopeName.substring(0, pos));
      return SortOrder.fromExternal(scopeName.substring(pos + 1));
    } else {
      return null;
    }
  }

  public static Sort parseSort(StringParser reader) {
    FieldExpression expr = FieldExpressions.parse(reader);
    // No expression parsed: a Constant is used so the Sort still has a field.
    if (expr == null) expr = new Constant();

    SortOrder order = null;
    if (expr instanceof ScopeVector) {
      // This could well be a field name with an embedded asc or desc.
      ScopeVector v = (ScopeVector) expr;
      order = parseSortOrder(v);
      // An empty scope means the whole scope was the order, so only the field name remains.
      if (v.getScopeName().length() == 0) {
        // Need to change it into a stored field expression.
        expr = new StoredField(v.getFieldName());
      }
    }
    // The order was not embedded in the field, so it is read from the following tokens.
    if (order == null) {
      // Parse the order value separately.
      reader.expect(StringParser.TokenType.COLON);
      if (reader.expectKeyword("ASC") || reader.expectKeyword("ASCENDING")) {
        order = SortOrder.ASCENDING;
      } else if (reader.expectKeyword("DESC") || reader.expectKeyword("DESCENDING")) {
        order = SortOrder.DESCENDING;
      } else {
        // No order keyword: ascending, not DEFAULT_ORDER.
        order = SortOrder.ASCENDING;
      }
    }

    NullSortOrder nullOrder = NullSortOrder.DEFAULT;
    if (reader.expectKeyword("NULLS")) {
      // The word after NULLS is upper-cased, so "nulls last" works. Any name other than DEFAULT,
      // FIRST or LAST throws IllegalArgumentException.
      nullOrder = NullSortOrder.valueOf(reader.readString().toUpperCase());
    }

    return new Sort(expr, order, nullOrder);
  }
}
