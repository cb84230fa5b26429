/*
 * Holds a facet selection as a name, a label and a query, and converts it to and from text.
 * toString writes the bracketed "[name, label, filter]" form, and valueOf(String) reads it back.
 * valueOf also accepts a legacy "field:value" form, which it turns into a FacetBucket whose query
 * is built over the named field. equals compares all three fields, and clone gives the copy its
 * own query.
 */
package com.bradato.sdk.search.facet;

import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.util.StringParser;
import com.bradato.sdk.util.StringParser.TokenType;
import com.bradato.util.DateUtils;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.parser.QueryParsers;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.Objects;

/**
 * Represents a filter selection over a facet.
 * 
 * 
 */
@JsonPropertyOrder({ "name", "label", "filter" })
@JsonInclude(value = Include.NON_DEFAULT)
public class FacetFilter implements Cloneable, Serializable{

  private String name;
  private String label;
  private Query filter;
  
  public FacetFilter(){
    
  }
  
  public FacetFilter(String name, String label, Query filter){
    this.setName(name);
    this.setLabel(label);
    this.setFilter(filter);
  }
  
  public String getName()
  {
    return name;
  }
  public void setName(String value)
  {
    name = value;
  }
  public String getLabel()
  {
    return label;
  }
  public void setLabel(String value)
  {
    label = value;
  }
  public Query getFilter()
  {
    return filter;
  }
  public void setFilter(Query value)
  {
    filter = value;
  }
  
  @Override
  public int hashCode() {
    // Only the filter feeds the hash, which still agrees with equals because equal objects have
    // equal filters; a null filter hashes to 17.
    return this.filter != null ? this.filter.hashCode() : 17;
  }
  
  @Override
  public boolean equals(Object other) {
    if (other instanceof FacetFilter) {
      FacetFilter o = (FacetFilter) other;
      return Objects.equals(this.name, o.name)
          && Objects.equals(this.label, o.label)
          && Objects.equals(this.filter, o.filter);
    } else {
      return false;
    }
  }
  
  @Override
  public FacetFilter clone() {
    try {
      final FacetFilter clone = (FacetFilter) super.clone();
      // super.clone shares every reference, so the query is cloned to keep changes to the copy's
      // filter out of the original; the name and label strings can stay shared because strings are
      // immutable.
      clone.filter = this.filter != null ? this.filter.clone() : null;
      return clone;
    } catch (final CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * @see Object#toString()
   */
  @Override
  public String toString() {
    StringBuilder buffer = new  StringBuilder();
    buffer.append('[');
    if (this.name != null) {
      ModelStringUtils.quote(buffer, this.name);
    } else {
      buffer.append("null");
    }
    buffer.append(", ");
    if (this.label != null) {
      ModelStringUtils.quote(buffer, this.label);
    } else {
      buffer.append("null");
    }
    buffer.append(", ");
    if (this.filter != null) {
      buffer.append(this.filter.toString(true));
    } else {
      buffer.append("null()");
    }
    buffer.append(']');
    return buffer.toString();
  }
  
  /**
   * Converts the value to a FacetFilter.
   *
   * @param value the value
   */
  public static FacetFilter valueOf(Object value) {
    if (value instanceof FacetFilter) {
      return (FacetFilter) value;
    } else if (value != null) {
      // Any other non-null value goes through the string parser using its toString text.
      return FacetFilter.valueOf(value.toString());
    } else {
      return null;
    }
  }
  
  /**
   * Parses a facet filter.
   *
   * @param value the string to parse
   */
  public static FacetFilter valueOf(String value) {
    final StringParser parser = StringParser.valueOf(value);
    
    // A leading '[' selects the bracketed form, as in "[\"color\", \"Red\", query]"; anything else
    // is read as legacy text such as "color:red".
    if (parser.expect(TokenType.LSQUARE)) {
      // modern format -- [name, label, filter]
      FacetFilter filter = new FacetFilter();
      // The bare keyword null leaves the field null, which matches what toString writes for a
      // missing name or label.
      if (!parser.expectKeyword("null")) {
        filter.setName(parser.readString());
      }
      parser.require(TokenType.COMMA);
      if (!parser.expectKeyword("null")) {
        filter.setLabel(parser.readString());
      }
      parser.require(TokenType.COMMA);
      try {
        filter.setFilter(new QueryParsers().parseQuery(null, parser));
      } catch (ParseException e) {
        // The error offset is zero-based, so it is shifted to a one-based column: an offset of 4
        // is reported as column 5.
        throw new IllegalArgumentException(String.format("Parse error at column %d: %s", e.getErrorOffset() + 1, e.getMessage()));
      }
      parser.require(TokenType.RSQUARE);      
      return filter;
    } else {
      // legacy format -- field:value
      final String fieldName = parser.readString();
      parser.require(TokenType.COLON);
      final FacetBucket bucket = parseBucket(parser);
      // An optional "=count" suffix is consumed and discarded, so the bucket count stays 0.
      if (parser.expect(TokenType.EQ)) {
        parser.readLong();
      }
      // The response object exists only so the bucket can build its query against the field name.
      final FacetResponse facet = new FacetResponse(fieldName);
      facet.setField(fieldName);
      final FacetFilter filter = new FacetFilter();
      filter.setLabel(bucket.getDisplayValue());
      filter.setName(fieldName);
      filter.setFilter(bucket.getQueryFilter(facet));
      return filter;
    }
  }
  
  private static FacetBucket parseBucket(StringParser parser) {
    // Either '[' or '{' opens a range, as in "price:[10 TO 20]", and either ']' or '}' closes it;
    // which bracket was used is not recorded.
    if (parser.expect(TokenType.LSQUARE, TokenType.LCURLY)) {
      // range
      FacetRange range = new FacetRange();

      Object min = parseValue(parser);
      if (min instanceof Number) {
        range.setMinValue((Number) min);
      } else if (min instanceof Date) {
        range.setMinValue((Date) min);
      } else if (min != null) {
        // A range end must be a number, a date or "*"; a plain word such as "abc" is rejected
        // here.
        throw new IllegalArgumentException("Illegal Range Value: " + min);
      }
      parser.requireKeyword("TO");
      
      Object max = parseValue(parser);
      if (max instanceof Number) {
        range.setMaxValue((Number) max);
      } else if (max instanceof Date) {
        range.setMaxValue((Date) max);
      } else if (max != null) {
        throw new IllegalArgumentException("Illegal Range Value: " + max);
      }
            
      parser.require(TokenType.RSQUARE, TokenType.RCURLY);
            
      return new FacetBucket(range, 0L);
    } else {
      // terms
      String text = parser.readString();
      return new FacetBucket(text, 0L);
    }
  }
  
  private static Object parseValue(StringParser parser) {
    // The order of checks matters: "*" means an open end, then numbers and dates are tried, and
    // only then a word. A word followed by '(' is a typed literal such as long(5), and any other
    // word is returned as a string.
    if (parser.expectKeyword("*")) {
      return null;
    } else if (parser.expectNumber()) {
      return parser.getDecimal();
    } else if (parser.expectDate()) {
      // date notation is always UTC
      return parser.getDate(DateUtils.UTC);
    } else {
      String key = parser.readString();
      if (parser.expect(TokenType.LPAREN)) {
        Object value = null;
        if ("integer".equalsIgnoreCase(key)) {
          value = parser.readInteger();
        } else if ("long".equalsIgnoreCase(key)) {
          value = parser.readLong();
        } else if ("float".equalsIgnoreCase(key)) {
          value = parser.readFloat();
        } else if ("double".equalsIgnoreCase(key)) {
          value = parser.readDouble();
        } else if ("date".equalsIgnoreCase(key)) {
          // date notation is always UTC
          value = parser.readDate(DateUtils.UTC);
        } else if ("decimal".equalsIgnoreCase(key)) {
          value = parser.readDecimal();
        } else {
          // A type name outside the six listed, for example short(3), stops the parse here.
          throw new IllegalArgumentException("Unexpected type: " + key);
        }
        parser.require(TokenType.RPAREN);
        return value;
      } else {
        return key;
      }
    }
  }
  
}
