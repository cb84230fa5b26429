package com.bradato.sdk.search.relevancy;

import com.bradato.sdk.search.fields.BinaryMathExpression;
import com.bradato.sdk.search.fields.Constant;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.fields.StoredField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Configuration of the static boost to apply to a specific field or the name of the field to
 * use to get the boost value. 
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@Deprecated
public final class StaticBoost extends AbstractBoost {
  /** The name of the field to boost. */
  private String field;
  
  /** Normalization of the search score. */
  private double norm;

  /**
   * Private no-argument constructor for XML binding.
   */
  @SuppressWarnings("unused")
  private StaticBoost() {
  }
  
  /**
   * Constructor for StaticBoost.
   * @param field the name of the field to boost.
   * @param norm the normalization of the search score.
   */
  public StaticBoost(String field, double norm) {
    this.field = field;
    this.norm = norm;
  }

  /**
   * Returns the name of the field to boost.
   */
  public String getField() {
    return this.field;
  }

  /**
   * Returns normalization of the search score.
   */
  public double getNormalization() {
    return this.norm;
  }
  
  /**
   * Assigns the normalization of the search score.
   */
  public void setNormalization(double d) {
    this.norm = d;
  }
  
  /**
   * Gets the score function used to compute the boost.
   */
  public FieldExpression getScoreFunction() {
    StoredField value = new StoredField(this.field);
    // A norm of exactly 1 yields the bare stored field. Any other norm wraps the field in a
    // multiply, so norm 0.25 gives field × 0.25f, with the double narrowed to float.
    return this.norm == 1 ? value : new BinaryMathExpression(BinaryMathExpression.Method.MULTIPLY, value, new Constant((float)this.norm));
  }
  
  /**
   * @see Object#hashCode()
   * @undocumented
   */
  @Override
  public int hashCode() {
    int hash = ObjectUtils.hashCode(this.field);
    hash = ObjectUtils.hashCode(hash, this.norm);
    return hash;
  }
  
  /**
   * @see Object#equals(Object)
   * @undocumented
   */
  @Override
  public boolean equals(Object other) {
    if (other == null || !(other instanceof StaticBoost)) {
      return false;
    } else {
      StaticBoost ob = (StaticBoost)other;
      // The norm is compared with exact double equality, and field must be non-null for this call
      // to succeed.
      return this.field.equals(ob.field) && this.norm == ob.norm;
    }
  }
  
  /**
   * @see AbstractBoost#clone()
   */
  @Override
  public StaticBoost clone() {
    return (StaticBoost)super.clone();
  }
  
  /**
   * Builds the string representation for this boost.
   */
  @Override
  public void toString(String type, StringBuilder buffer) {
    // The norm is always written, even at its default, for example "static(price,1.0)".
    buffer.append(type).append('(').append(this.field).append(',').append(this.norm).append(")");
  }
  
  /**
   * Generates a static boost from a string representation. 
   * Format: static(&lt;field&gt;[,&lt;norm&gt;])
   */
  public static StaticBoost valueOf(StringParser reader) {
    String field = reader.readString();
    // The norm is optional. Without a comma after the field it defaults to 1.0, which makes
    // getScoreFunction return the plain stored field.
    double norm = reader.expect(StringParser.TokenType.COMMA) ? reader.readDouble() : 1.0;
    return new StaticBoost(field, norm);
  }
}
