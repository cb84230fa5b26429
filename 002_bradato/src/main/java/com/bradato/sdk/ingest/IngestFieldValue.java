package com.bradato.sdk.ingest;

import com.bradato.sdk.token.TokenList;

import java.io.Serializable;
import java.util.Locale;

/**
 * One value of a document's field, with the language it is in and, once tokenized, its tokens.
 * @param <T> the value's type
 */
public class IngestFieldValue<T> implements Serializable {
  private static final long serialVersionUID = 1L;

  private final T value;
  /**
   * Both stay null until they are set. A value that was never tokenized has no token list.
   */
  private TokenList tokenList = null;
  private Locale locale = null;

  public IngestFieldValue(T value) {
    this.value = value;
  }

  public T getValue() {
    return value;
  }

  /**
   * @return the value as text, or null for a null value
   */
  public String stringValue() {
    // Uses the value's own toString, so a number gives its usual text form.
    return value == null ? null : value.toString();
  }

  public TokenList getTokenList() {
    return tokenList;
  }

  public void setTokenList(TokenList tokenList) {
    this.tokenList = tokenList;
  }

  public Locale getLocale() {
    return locale;
  }

  public void setLocale(Locale locale) {
    this.locale = locale;
  }
}
