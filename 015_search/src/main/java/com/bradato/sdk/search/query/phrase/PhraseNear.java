/*
 * Holds an ordered list of child phrases with three settings, ordered, distance and minimum, whose
 * combination picks the operator it prints as. Ordered with distance 0 is PHRASE, ordered with any
 * other distance is ONEAR, unordered with ANY_DISTANCE is REQUIREALL, and anything else is NEAR.
 * The static factories build each form, appending either phrases or plain strings, which become
 * SearchTerms. Offsets come from the first and last terms, and rewriting, cloning and term
 * printing reuse the list helpers of PhraseOr.
 */
package com.bradato.sdk.search.query.phrase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Terms that occur close together. An exact phrase keeps its terms in order, next to each other:
 * "PHRASE(a, b)". "ONEAR(a, b)" keeps the order within a distance, "NEAR(a, b)" any order within
 * a distance (10 positions unless "distance" says otherwise), and "REQUIREALL(a, b)" only needs
 * every term somewhere. "minimum" lets fewer than all terms match.
 */
public class PhraseNear extends Phrase {
  private static final long serialVersionUID = 1L;

  public static final int DEFAULT_DISTANCE = 10;

  /** The distance of terms that only need to occur, anywhere. */
  public static final int ANY_DISTANCE = Integer.MAX_VALUE;

  /**
   * There is no setter or parameter for ordered, so it is fixed at construction; only distance and
   * minimum change afterwards.
   */
  private boolean ordered;
  private int distance;
  /**
   * 0 means no minimum was set, and it is then left out of the printed text.
   */
  private int minimum = 0;
  private List<Phrase> terms = new ArrayList<>();

  /**
   * With no arguments this is an exact phrase, the same as phrase() makes.
   */
  public PhraseNear() {
    this(true, 0);
  }

  public PhraseNear(boolean ordered, int distance) {
    this.ordered = ordered;
    this.distance = distance;
  }

  /** An empty exact phrase. */
  public static PhraseNear phrase() {
    return new PhraseNear(true, 0);
  }

  public static PhraseNear phrase(Phrase... terms) {
    return new PhraseNear(true, 0).append(terms);
  }

  public static PhraseNear phrase(String... terms) {
    return new PhraseNear(true, 0).append(terms);
  }

  public static PhraseNear near(Phrase... terms) {
    return new PhraseNear(false, DEFAULT_DISTANCE).append(terms);
  }

  public static PhraseNear near(String... terms) {
    return new PhraseNear(false, DEFAULT_DISTANCE).append(terms);
  }

  public static PhraseNear onear(Phrase... terms) {
    return new PhraseNear(true, DEFAULT_DISTANCE).append(terms);
  }

  public static PhraseNear onear(String... terms) {
    return new PhraseNear(true, DEFAULT_DISTANCE).append(terms);
  }

  public static PhraseNear requireAll(Phrase... terms) {
    return new PhraseNear(false, ANY_DISTANCE).append(terms);
  }

  public static PhraseNear requireAll(String... terms) {
    return new PhraseNear(false, ANY_DISTANCE).append(terms);
  }

  /**
   * Both append forms return this so calls can chain; near("a", "b").append(c) adds c to the same
   * list.
   */
  public PhraseNear append(Phrase... values) {
    terms.addAll(Arrays.asList(values));
    return this;
  }

  public PhraseNear append(String... values) {
    for (String value : values) {
      terms.add(new SearchTerm(value));
    }
    return this;
  }

  /**
   * The live list is returned, so callers that add to it or remove from it change this phrase.
   */
  public List<Phrase> getTerms() {
    return terms;
  }

  public void addTerm(Phrase term) {
    terms.add(term);
  }

  public void addTerms(Collection<Phrase> values) {
    terms.addAll(values);
  }

  public boolean isOrdered() {
    return ordered;
  }

  public int getDistance() {
    return distance;
  }

  public void setDistance(int value) {
    distance = value;
  }

  public int getMinimum() {
    return minimum;
  }

  public void setMinimum(int value) {
    minimum = value;
  }

  /** Whether the terms must follow each other in order. */
  public boolean isExactPhrase() {
    return ordered && distance == 0;
  }

  @Override
  public void setParameter(String name, Object value) {
    if ("distance".equalsIgnoreCase(name)) {
      // The fallbacks given to parseIntParameter are 10 for distance and 0 for minimum; other
      // names go to the parent class.
      distance = parseIntParameter(value, DEFAULT_DISTANCE);
    } else if ("minimum".equalsIgnoreCase(name)) {
      minimum = parseIntParameter(value, 0);
    } else {
      super.setParameter(name, value);
    }
  }

  @Override
  public int getStartOffset() {
    // An empty list has no first or last term, so both offsets are -1.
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
      // Unlike AnchorFilter, a near whose terms are all dropped stays in place, now empty, rather
      // than being dropped itself.
      PhraseOr.rewriteTerms(terms, phrase -> phrase.rewrite(handler));
    }
    return result;
  }

  @Override
  public Phrase rewriteChildren(PhraseHandler handler) {
    PhraseOr.rewriteTerms(terms, handler);
    return this;
  }

  @Override
  public PhraseNear clone() {
    PhraseNear clone = (PhraseNear) super.clone();
    clone.terms = PhraseOr.cloneTerms(terms);
    return clone;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof PhraseNear) || !super.equals(other)) {
      return false;
    }
    PhraseNear o = (PhraseNear) other;
    return ordered == o.ordered && distance == o.distance && minimum == o.minimum && terms.equals(o.terms);
  }

  @Override
  public int hashCode() {
    // ordered and minimum are left out of the hash; objects that are equal still hash alike,
    // because equals compares those fields as well.
    return (super.hashCode() * 31 + terms.hashCode()) * 31 + distance;
  }

  @Override
  public void toString(StringBuilder buffer, boolean compact) {
    int defaultDistance;
    // Each form has its own default distance, which is then left out of the text. For example,
    // near("a", "b") prints NEAR(a, b), while after setDistance(5) it prints NEAR(a, b,
    // distance=5).
    if (isExactPhrase()) {
      buffer.append("PHRASE(");
      defaultDistance = 0;
    } else if (ordered) {
      buffer.append("ONEAR(");
      defaultDistance = DEFAULT_DISTANCE;
    } else if (distance == ANY_DISTANCE) {
      buffer.append("REQUIREALL(");
      defaultDistance = ANY_DISTANCE;
    } else {
      buffer.append("NEAR(");
      defaultDistance = DEFAULT_DISTANCE;
    }
    PhraseOr.appendTerms(buffer, terms, compact);
    // append records whether anything has been written inside the parentheses, so each later item
    // knows whether it needs ", " before it.
    boolean append = !terms.isEmpty();
    if (distance != defaultDistance) {
      buffer.append(append ? ", " : "").append("distance=").append(distance);
      append = true;
    }
    if (minimum != 0) {
      buffer.append(append ? ", " : "").append("minimum=").append(minimum);
      append = true;
    }
    appendParameters(buffer, compact, append);
    buffer.append(')');
  }
}
