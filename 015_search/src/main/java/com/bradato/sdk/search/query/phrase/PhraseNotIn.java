package com.bradato.sdk.search.query.phrase;

/**
 * Matches of one phrase that do not lie within matches of another: "NOTIN(include, exclude)".
 */
public class PhraseNotIn extends PhraseNot {
  private static final long serialVersionUID = 1L;

  public PhraseNotIn() {
  }

  public PhraseNotIn(Phrase include, Phrase exclude) {
    super(include, exclude);
  }

  @Override
  String getOperator() {
    // Only the operator name differs; rewriting, equality, hashing and printing are inherited.
    return "NOTIN";
  }

  @Override
  public PhraseNotIn clone() {
    // super.clone keeps the runtime class, so the cast holds and the children are still copied.
    return (PhraseNotIn) super.clone();
  }
}
