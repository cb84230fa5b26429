/*
 * Shared base for phrase expressions over one field. It holds the field name and the phrase,
 * prints itself under the subclass's upper-cased simple name, and lets subclasses add trailing
 * parameters through appendParameters. Phrase and query handlers can replace the phrase in place.
 * forEachPhrase returns null when its handler drops the phrase, and rewrite sets the phrase to
 * null when its handler returns null. Equality compares both the field and the phrase, while the
 * hash uses only the phrase.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryHandler;
import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.query.phrase.PhraseHandler;
import com.bradato.util.ObjectUtils;

import java.util.Objects;

/**
 * Base class for expressions that evaluate a phrase against a field.
 *
 */
abstract class PhraseExpression extends FieldExpression {

  /**
   * A null name is stored as "*", which toString writes unquoted.
   */
  private String fieldName = "*";
  private Phrase phrase = null;

  public PhraseExpression(String field, Phrase phrase) {
    setFieldName(field);
    setPhrase(phrase);
  }

  @Override
  public String getFieldName() {
    return fieldName;
  }

  public void setFieldName(String value) {
    fieldName = (value != null) ? value : "*";
  }

  public Phrase getPhrase() {
    return phrase;
  }

  public void setPhrase(Phrase value) {
    phrase = value;
  }

  @Override
  public boolean hasChildren() {
    return false;
  }

  @Override
  public boolean isConstant() {
    return false;
  }

  @Override
  public FieldExpression forEachPhrase(PhraseHandler handler) {
    if (phrase != null && handler != null) {
      // The handler returns a replacement phrase, or null to drop it. On null this method returns
      // null to its caller and leaves the stored phrase unchanged.
      final Phrase rewrite = handler.handlePhrase(phrase);
      if (rewrite == null) {
        return null;
      } else {
        phrase = rewrite;
      }
    }
    return this;
  }

  @Override
  public void rewrite(QueryHandler handler, boolean recursive) {
    if (phrase != null) {
      // The phrase is wrapped in a PhraseQuery so the query handler can process it like any other
      // query.
      final PhraseQuery query = new PhraseQuery(fieldName, phrase);
      final Query rewrite = handler.handleQuery(query);
      // A PhraseQuery result replaces both the field and the phrase.
      if (rewrite instanceof PhraseQuery) {
        final PhraseQuery r = (PhraseQuery) rewrite;
        fieldName = r.getField();
        phrase = r.getPhrase();
      } else if (rewrite != null) {
        // Any other non-null result keeps the wrapped query's field and phrase. They are read back
        // from that query, so changes the handler made to it are kept.
        fieldName = query.getField();
        phrase = query.getPhrase();
      } else {
        // A null result clears the phrase, and toString then writes NULL() in its place.
        phrase = null;
      }
    }
  }

  @Override
  protected void toString(StringBuilder buffer, StringMode mode) {
    // PhraseMatch, for example, opens with PHRASEMATCH(.
    buffer.append(getClass().getSimpleName().toUpperCase()).append('(');
    if (fieldName.equals("*")) {
      buffer.append('*');
    } else {
      quote(buffer, fieldName);
    }
    buffer.append(':');
    if (phrase != null) {
      // The boolean flag tells the phrase whether it is being printed in ALIAS mode.
      phrase.toString(buffer, mode == StringMode.ALIAS);
    } else {
      buffer.append("NULL()");
    }
    // Hook for subclasses, such as the score mode that PhraseScore adds.
    appendParameters(buffer);
    buffer.append(')');
  }

  /**
   * Appends subclass-specific parameters before the closing parenthesis.
   */
  protected void appendParameters(StringBuilder buffer) {
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof PhraseExpression) {
      PhraseExpression o = (PhraseExpression) other;
      // compare contents using #equals to make sure that really are the same
      return Objects.equals(fieldName, o.fieldName) && Objects.equals(phrase, o.phrase);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), phrase);
  }
}
