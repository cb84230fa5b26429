package com.bradato.sdk.autocomplete;

/**
 * One suggested completion of a partly typed query.
 */
public class AutoCompleteSuggestion {

  /**
   * Final, so a suggestion never changes once made.
   */
  private final String value;

  /**
   * @param value the suggested text
   */
  public AutoCompleteSuggestion(String value) {
    this.value = value;
  }

  /**
   * @return the suggested text
   */
  public String getValue() {
    return value;
  }
}
