/*
 * Returns a named scope of a field as a STRING, with a HighlightMode that chooses which function
 * name it prints under. The mode falls back to TEXT whenever null is given, in the constructor or
 * the setter. valueOf parses field:scope followed by any number of further colon-separated
 * segments. toString writes either the plain field:scope alias form or the function form for the
 * mode. Equality compares field, scope and mode, while hashing uses only field and scope.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.search.HighlightMode;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

import java.util.Objects;

/**
 * The ScopeField field expression yields the contents of the specified scope of a field as a
 * string, formatted according to its {@link HighlightMode}.
 *
 */
public class ScopeField extends FieldExpression {

  public static final HighlightMode DEFAULT_HIGHLIGHT_MODE = HighlightMode.TEXT;

  private String fieldName;
  private String scope;
  /**
   * Never null, because the constructor and setMode both replace null with DEFAULT_HIGHLIGHT_MODE.
   */
  private HighlightMode mode = DEFAULT_HIGHLIGHT_MODE;

  /**
   * Creates a scope field using the default highlight mode.
   * 
   * @see HighlightMode#TEXT
   * @param fieldName
   *          field containing the scope.
   * @param scope
   *          scope to return.
   */
  public ScopeField(String fieldName, String scope) {
    this(DEFAULT_HIGHLIGHT_MODE, fieldName, scope);
  }

  public ScopeField(HighlightMode mode, String fieldName, String scope) {
    // A null mode becomes TEXT, while the field and scope are stored as given, even when null.
    this.mode = (mode == null) ? DEFAULT_HIGHLIGHT_MODE : mode;
    this.fieldName = fieldName;
    this.scope = scope;
  }

  @Override
  public boolean isConstant() {
    return false;
  }

  @Override
  public boolean hasChildren() {
    return false;
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    return SchemaField.Type.STRING;
  }

  @Override
  public String getFieldName() {
    return fieldName;
  }

  public void setFieldName(String value) {
    fieldName = value;
  }

  public String getScope() {
    return scope;
  }

  public void setScope(String value) {
    scope = value;
  }

  public HighlightMode getMode() {
    return mode;
  }

  public void setMode(HighlightMode value) {
    mode = (value != null) ? value : DEFAULT_HIGHLIGHT_MODE;
  }

  @Override
  protected void toString(StringBuilder buffer, StringMode stringmode) {
    if (stringmode == StringMode.ALIAS) {
      // ALIAS mode writes the raw names unquoted and drops the mode, for example body:para.
      buffer.append(fieldName).append(':').append(scope);
    } else {
      // RAW, XML and HTML each get their own function name; TEXT and any other mode fall through
      // to SCOPE(.
      if (mode == HighlightMode.RAW) {
        buffer.append("RAWSCOPE(");
      } else if (mode == HighlightMode.XML) {
        buffer.append("XMLSCOPE(");
      } else if (mode == HighlightMode.HTML) {
        buffer.append("HTMLSCOPE(");
      } else {
        buffer.append("SCOPE(");
      }
      quote(buffer, fieldName);
      buffer.append(':');
      quote(buffer, scope);
      buffer.append(')');
    }
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof ScopeField) {
      ScopeField o = (ScopeField) other;
      // compare contents using #equals to make sure that really are the same
      return Objects.equals(fieldName, o.fieldName) && Objects.equals(scope, o.scope) && mode == o.mode;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The mode is left out of the hash, so two scopes that differ only in mode hash the same but
    // are still unequal.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(super.hashCode(), fieldName), scope);
  }

  public static ScopeField valueOf(StringParser parser) {
    return valueOf(DEFAULT_HIGHLIGHT_MODE, parser);
  }

  public static ScopeField valueOf(HighlightMode mode, StringParser reader) {
    String fieldName = reader.readString();
    StringBuilder scope = new StringBuilder();
    // The colon after the field name is required, so a bare field name is not read as a scope.
    reader.require(StringParser.TokenType.COLON);
    scope.append(reader.readString());
    // nested scopes are joined with ':'
    while (reader.expect(StringParser.TokenType.COLON)) {
      // Each further colon adds a segment, so body:section:para gives field body and scope
      // section:para.
      scope.append(':').append(reader.readString());
    }
    return new ScopeField(mode, fieldName, scope.toString());
  }
}
