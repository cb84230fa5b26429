package com.bradato.sdk.search.query.phrase;

import java.util.Objects;

/**
 * A scope, such as a field or a part of a document, as a phrase: "SCOPE(name)". Its parameters
 * travel to the query or filter that the scope makes.
 */
public class ScopeTerm extends PhraseTerm {
  private static final long serialVersionUID = 1L;

  private String text;

  public ScopeTerm() {
  }

  public ScopeTerm(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }

  public void setText(String value) {
    text = value;
  }

  @Override
  public boolean equals(Object other) {
    // super.equals has already required the same class, so the cast holds. Offsets are not
    // compared.
    return super.equals(other) && Objects.equals(text, ((ScopeTerm) other).text);
  }

  @Override
  public int hashCode() {
    return super.hashCode() * 31 + Objects.hashCode(text);
  }

  @Override
  public void toString(StringBuilder buffer, boolean compact) {
    buffer.append("SCOPE(");
    // A null name prints as empty text, and the parameters follow it.
    appendText(buffer, text != null ? text : "");
    appendTermParameters(buffer, compact, true);
    buffer.append(')');
  }
}
