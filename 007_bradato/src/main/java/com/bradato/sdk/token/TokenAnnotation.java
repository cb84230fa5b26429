package com.bradato.sdk.token;

/**
 * A mark on a token: how it was made, what it is, or that it starts or ends a scope. A token keeps
 * its annotations as a bit set, each annotation at the bit of its {@link #index()}, so the order of
 * the constants is fixed.
 */
public enum TokenAnnotation {
  /** The token is kept in the list but not indexed. */
  NOT_INDEXED(true),
  /** The token came from a tokenizer. */
  TOKENIZED(true),
  /** A normalized form of the surface token. */
  NORMALIZED(false),
  /** The dictionary form of the surface token. */
  LEMMA(false),
  /** The stem of the surface token. */
  STEM(false),
  /** A synonym of the surface token. */
  SYNONYM(false),
  ABBREVIATION(true),
  ACRONYM(true),
  /** The token is a compound word. */
  COMPOUND(true),
  /** A part of a compound word. */
  DECOMPOUNDED(false),
  STOP_WORD(true),
  PUNCTUATION(true),
  NUMBER(true),
  /** The token names an entity. */
  ENTITY(true),
  NOUN(true),
  PROPER_NOUN(true),
  PRONOUN(true),
  VERB(true),
  AUXILIARY(true),
  ADJECTIVE(true),
  ADVERB(true),
  ADPOSITION(true),
  CONJUNCTION(true),
  DETERMINER(true),
  NUMERAL(true),
  PARTICLE(true),
  INTERJECTION(true),
  SYMBOL(true),
  /** A part of speech that none of the others names. */
  OTHER(true),
  /** The token starts the scope its text names. */
  SCOPE_START(false),
  /** The token ends the scope its text names. */
  SCOPE_END(false),
  /** The token's text is the language tag of the tokens after it; an empty text goes back to the value's own. */
  LOCALE(false);

  private final boolean surface;

  private TokenAnnotation(boolean surface) {
    this.surface = surface;
  }

  /**
   * @return the bit of this annotation in a token's annotation set
   */
  public int index() {
    // The ordinal doubles as the bit index, so reordering, inserting or removing constants changes
    // the meaning of stored annotation sets.
    return ordinal();
  }

  long mask() {
    // A Java long shift uses only the low 6 bits, so at most 64 constants fit. A 65th constant
    // would land on bit 0.
    return 1L << ordinal();
  }

  /**
   * @return false when the annotation marks a token that is not text of the source, such as a
   * lemma, a synonym or a scope marker
   */
  boolean isSurface() {
    // Read by Token.isSurfaceForm. A single non-surface annotation makes a token non-surface.
    return surface;
  }
}
