package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DocBoost extends FieldExpression {

  /**
   * A zero-length array has no elements to change, so every empty instance shares this one.
   */
  private static final String[] DEFAULT_IDS = new String[0];

  private String[] ids = DEFAULT_IDS;
  
  /**
   * @param ids the ids to boost.
   */
  public DocBoost(String... ids) {
    setIds(ids);
  }

  /**
   * @param ids the ids to boost.
   */
  public DocBoost(List<String> ids) {
    setIds(ids);
  }

  @Override
  public boolean hasChildren() {
    return false;
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    return SchemaField.Type.DOUBLE;
  }

  @Override
  public boolean isConstant() {
    // With no ids, the expression refers to no document.
    return ids.length == 0;
  }

  /**
   * @return the ids.
   */
  public String[] getIds() {
    // Returns a copy, so a caller editing the result does not change this expression's ids.
    return ids.clone();
  }

  /**
   * @param value the ids to set.
   */
  public void setIds(String... value) {
    if (value == null) {
      this.ids = DEFAULT_IDS;
    } else {
      this.ids = value;
    }
  }

  /**
   * @param value the ids to set.
   */
  public void setIds(List<String> value) {
    if (value == null) {
      this.ids = DEFAULT_IDS;
    } else {
      // Copied into a new array, so later changes to the list do not reach this expression.
      this.ids = value.toArray(new String[value.size()]);
    }
  }

  /* (non-Javadoc)
   * @see com.bradato.sdk.search.fields.FieldExpression#toString(java.lang.StringBuilder, com.bradato.sdk.search.fields.FieldExpression.StringMode)
   */
  @Override
  protected void toString(StringBuilder buffer, StringMode mode) {
    buffer.append("DOCBOOST(");
    // In ALIAS mode the ids are dropped, so every DocBoost is named "DOCBOOST()".
    if (mode != StringMode.ALIAS && ids != null && ids.length > 0) {
      quote(buffer, ids[0]);
      for (int i = 1; i < ids.length; i++) {
        buffer.append(',');
        quote(buffer, ids[i]);
      }
    }
    buffer.append(')');
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object other) {
    // Order matters: ids ["a","b"] and ["b","a"] are not equal.
    return other instanceof DocBoost && Arrays.equals(ids, ((DocBoost)other).ids);
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    return Arrays.hashCode(ids);
  }

  /**
   * Parses a docboost expression.
   * @param reader expression reader.
   * @return doc boost expression.
   */
  public static DocBoost valueOf(StringParser reader) {
    List<String> values = new ArrayList<>();
    do {
      // Always reads at least one id, then one more after each comma.
      values.add(reader.readString());
    } while (reader.expect(StringParser.TokenType.COMMA));
    return new DocBoost(values);
  }

}
