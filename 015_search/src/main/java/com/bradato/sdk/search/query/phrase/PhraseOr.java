/*
 * Keeps a list of alternative phrases, and also hosts the list helpers that PhraseNear uses to
 * rewrite, clone and print its terms. addTerm flattens a nested OR that carries no parameters, so
 * OR(a, OR(b, c)) becomes OR(a, b, c), while the constructors take their terms as given. String
 * terms become SearchTerms.
 */
package com.bradato.sdk.search.query.phrase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

/**
 * Any one of its terms: "OR(a, b)".
 */
public class PhraseOr extends Phrase {
  private static final long serialVersionUID = 1L;

  private List<Phrase> terms = new ArrayList<>();

  public PhraseOr() {
  }

  public PhraseOr(Phrase... terms) {
    this.terms.addAll(Arrays.asList(terms));
  }

  public PhraseOr(String... terms) {
    for (String term : terms) {
      this.terms.add(new SearchTerm(term));
    }
  }

  /**
   * The live list is returned, so changes to it change this OR.
   */
  public List<Phrase> getTerms() {
    return terms;
  }

  /** Adds a term; the terms of an OR without parameters join this OR's own. */
  public void addTerm(Phrase term) {
    // An OR with parameters keeps its own node, so its parameters still apply only to its own
    // terms.
    if (term instanceof PhraseOr && !term.containsParameters()) {
      terms.addAll(((PhraseOr) term).terms);
    } else {
      terms.add(term);
    }
  }

  @Override
  public int getStartOffset() {
    return terms.isEmpty() ? -1 : terms.get(0).getStartOffset();
  }

  @Override
  public int getEndOffset() {
    return terms.isEmpty() ? -1 : terms.get(terms.size() - 1).getEndOffset();
  }

  @Override
  public Phrase rewrite(PhraseHandler handler) {
    Phrase result = handler.handlePhrase(this);
    if (result == this) {
      rewriteTerms(terms, phrase -> phrase.rewrite(handler));
    }
    return result;
  }

  @Override
  public Phrase rewriteChildren(PhraseHandler handler) {
    rewriteTerms(terms, handler);
    return this;
  }

  /** Replaces each term with the handler's result, dropping those it returns null for. */
  static void rewriteTerms(List<Phrase> terms, PhraseHandler handler) {
    // The list iterator lets each term be replaced or removed in place during the walk, and the
    // remaining terms keep their order.
    for (ListIterator<Phrase> iter = terms.listIterator(); iter.hasNext();) {
      Phrase term = handler.handlePhrase(iter.next());
      if (term == null) {
        iter.remove();
      } else {
        iter.set(term);
      }
    }
  }

  static List<Phrase> cloneTerms(List<Phrase> terms) {
    // The new list holds a clone of each term rather than the same objects.
    List<Phrase> clone = new ArrayList<>(terms.size());
    for (Phrase term : terms) {
      clone.add(term.clone());
    }
    return clone;
  }

  @Override
  public PhraseOr clone() {
    PhraseOr clone = (PhraseOr) super.clone();
    clone.terms = cloneTerms(terms);
    return clone;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof PhraseOr && super.equals(other) && terms.equals(((PhraseOr) other).terms);
  }

  @Override
  public int hashCode() {
    return super.hashCode() * 31 + terms.hashCode();
  }

  @Override
  public void toString(StringBuilder buffer, boolean compact) {
    buffer.append("OR(");
    appendTerms(buffer, terms, compact);
    // An empty OR prints as OR() followed by its parameters, with no leading separator.
    appendParameters(buffer, compact, !terms.isEmpty());
    buffer.append(')');
  }

  static void appendTerms(StringBuilder buffer, List<Phrase> terms, boolean compact) {
    // The separator starts empty so that ", " goes only between terms: a and b print as "a, b".
    String separator = "";
    for (Phrase term : terms) {
      buffer.append(separator);
      term.toString(buffer, compact);
      separator = ", ";
    }
  }
}
