package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import java.util.Objects;

/**
 * A RegexMatch produces a boolean result by evaluating a FieldExpression of type STRING and testing
 * it against a regular expression pattern.
 * 
 * <p>For example, in RegexMatch(title, '.*test.*')
 * <ul>
 * <li>the function is true only for entries with the text test in the title.</li>
 * </ul>
 * 
 */
public class RegexMatch extends UnaryFieldExpression {

  private String pattern = "";

  public RegexMatch(FieldExpression input, String pattern) {
    super(input);
    setPattern(pattern);
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    return SchemaField.Type.BOOLEAN;
  }

  public String getPattern() {
    return pattern;
  }

  public void setPattern(String value) {
    // Null becomes the empty pattern, and valueOf also uses the empty pattern when no comma
    // follows the input.
    pattern = (value != null) ? value : "";
  }

  @Override
  protected void toString(StringBuilder buffer, StringMode strmode) {
    buffer.append("REGEXMATCH(");
    strmode.toString(buffer, expression);
    buffer.append(',');
    // The pattern is quoted so characters such as commas or parentheses survive a reparse.
    ModelStringUtils.quote(buffer, pattern);
    buffer.append(')');
  }

  @Override
  public int hashCode() {
    int hash = super.hashCode();

    hash = ObjectUtils.hashCode(hash, pattern);

    return hash;
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof RegexMatch) {
      RegexMatch o = (RegexMatch) other;
      // compare contents using #equals to make sure that really are the same
      return Objects.equals(pattern, o.pattern) && super.equals(other);
    }
    return false;
  }

  @Override
  public RegexMatch clone() {
    return (RegexMatch) super.clone();
  }

  @Override
  protected RegexMatch clone(FieldExpression input) {
    return new RegexMatch(input, pattern);
  }
  
  public static RegexMatch valueOf(StringParser reader) {
    FieldExpression input = FieldExpression.parse(reader);
    String pattern = "";
    if (reader.expect(StringParser.TokenType.COMMA)) {
      pattern = reader.readString();      
    }
    return new RegexMatch(input, pattern);
  }
  
  
}
