/*
 * Pairs an include phrase with an exclude phrase and prints them under the operator from
 * getOperator, which PhraseNotIn overrides to reuse all of this logic. Offsets come from the
 * include alone. On rewrite the handler first sees this phrase and then both children. Dropping
 * the include drops the whole phrase, while dropping the exclude collapses it to the bare include.
 */
package com.bradato.sdk.search.query.phrase;

import java.util.Objects;

/**
 * Matches of one phrase that are not matches of another: "ANDNOT(include, exclude)".
 */
public class PhraseNot extends Phrase {
  private static final long serialVersionUID = 1L;

  private Phrase include;
  private Phrase exclude;

  public PhraseNot() {
  }

  public PhraseNot(Phrase include, Phrase exclude) {
    this.include = include;
    this.exclude = exclude;
  }

  public Phrase getInclude() {
    return include;
  }

  public void setInclude(Phrase value) {
    include = value;
  }

  public Phrase getExclude() {
    return exclude;
  }

  public void setExclude(Phrase value) {
    exclude = value;
  }

  /** The name of this phrase's operator in the query language. */
  String getOperator() {
    return "ANDNOT";
  }

  @Override
  public int getStartOffset() {
    return include != null ? include.getStartOffset() : -1;
  }

  @Override
  public int getEndOffset() {
    return include != null ? include.getEndOffset() : -1;
  }

  @Override
  public Phrase rewrite(PhraseHandler handler) {
    Phrase result = handler.handlePhrase(this);
    if (result == this) {
      result = rewriteChildren(phrase -> phrase.rewrite(handler));
    }
    return result;
  }

  /** A dropped include drops this phrase; a dropped exclude leaves the include alone. */
  @Override
  public Phrase rewriteChildren(PhraseHandler handler) {
    include = include != null ? handler.handlePhrase(include) : null;
    exclude = exclude != null ? handler.handlePhrase(exclude) : null;
    // For example, if the handler drops the exclude, the include itself is returned and the caller
    // puts it in place of this phrase.
    return include == null ? null : exclude == null ? include : this;
  }

  @Override
  public PhraseNot clone() {
    PhraseNot clone = (PhraseNot) super.clone();
    clone.include = include != null ? include.clone() : null;
    clone.exclude = exclude != null ? exclude.clone() : null;
    return clone;
  }

  @Override
  public boolean equals(Object other) {
    // The exact class comparison keeps a PhraseNot from equaling a PhraseNotIn with the same
    // children.
    if (other == null || other.getClass() != getClass() || !super.equals(other)) {
      return false;
    }
    PhraseNot o = (PhraseNot) other;
    return Objects.equals(include, o.include) && Objects.equals(exclude, o.exclude);
  }

  @Override
  public int hashCode() {
    return (super.hashCode() * 31 + Objects.hashCode(include)) * 31 + Objects.hashCode(exclude);
  }

  @Override
  public void toString(StringBuilder buffer, boolean compact) {
    buffer.append(getOperator()).append('(');
    // Both children are written in order, include first; the true flag marks that the exclude
    // comes before any parameters.
    include.toString(buffer, compact);
    buffer.append(", ");
    exclude.toString(buffer, compact);
    appendParameters(buffer, compact, true);
    buffer.append(')');
  }
}
