package com.bradato.sdk.search.query.phrase;

import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A scope applied to a sub-phrase.
 *
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class ScopeBoost extends Phrase {

  /**
   * The default boost for a ScopeBoost phrase.
   */
  public static final int DEFAULT_COMPLETENESS_BOOST = 0;

  /**
   * Offsets come only from phrase, so getStartOffset and getEndOffset need it set; the scope adds
   * no offsets.
   */
  private Phrase phrase;
  private Phrase scope;
  private int completenessBoost = DEFAULT_COMPLETENESS_BOOST;

  /**
   * Constructor for serialization.
   */
  public ScopeBoost() {
  }

  /**
   * Constructor taking both phrase and scope terms.
   * @param phrase The contained phrase.
   * @param scope The scope that the phrase matches against, like :title in Lucene query language.
   */
  public ScopeBoost(Phrase phrase, Phrase scope) {
    this.scope = scope;
    this.phrase = phrase;
  }

  /**
   * Constructor taking the direct string scope value.
   * @param phrase The contained phrase.
   * @param scope The scope that the phrase matches against, like :title in Lucene query language.
   */
  public ScopeBoost(Phrase phrase, String scope) {
    this(phrase, new ScopeTerm(scope));
  }

  @Override
  public int getStartOffset()
  {
    return phrase.getStartOffset();
  }

  @Override
  public int getEndOffset()
  {
    return phrase.getEndOffset();
  }

  /**
   * Get the scope used with this phrase.
   */
  public Phrase getScope() {
    return scope;
  }

  /**
   * Set the scope used with this phrase.  This is like specifying :title in Lucene query language.
   */
  public void setScope(Phrase value) {
    this.scope = value;
  }

  /**
   * Set the scope used with this phrase.  This is like specifying :title in Lucene query language.
   */
  public void setScope(String value) {
    this.scope = value != null ? new ScopeTerm(value) : null;
  }

  /**
   * Get the phrase that matched against the scope.
   */
  public Phrase getPhrase() {
    return phrase;
  }

  /**
   * Set the phrase that matches against the scope.
   */
  public void setPhrase(Phrase value) {
    this.phrase = value;
  }

  /**
   * Get the completeness boost on this phrase.  The default is 0.
   */
  public int getCompletenessBoost() {
    return completenessBoost;
  }

  /**
   * Set the completeness boost on this phrase.  The default is 0.
   */
  public void setCompletenessBoost(int value) {
    this.completenessBoost = value;
  }

  @Override
  public void setParameter(String name, Object value)
  {
    if("completeness".equalsIgnoreCase(name)) {
      // The name is matched ignoring case, with DEFAULT_COMPLETENESS_BOOST passed as the fallback
      // value; every other name goes to the base class.
      setCompletenessBoost(parseIntParameter(value, DEFAULT_COMPLETENESS_BOOST));
    } else {
      super.setParameter(name, value);
    }
  }

  /**
   * The handler sees this node first. Only when it returns this same object, compared by identity,
   * are phrase and scope rewritten recursively.
   */
  @Override
  public Phrase rewrite(PhraseHandler handler) {
    Phrase rewrite = handler.handlePhrase(this);
    if(rewrite == this) {
      Phrase pr = phrase != null ? phrase.rewrite(handler) : null;
      Phrase sr = scope != null ? scope.rewrite(handler) : null;
      return rewrite(pr, sr);
    } else {
      return rewrite;
    }
  }

  @Override
  public Phrase rewriteChildren(PhraseHandler handler) {
    // Each child gets a single handler pass, with no recursion into its own children.
    Phrase pr = phrase != null ? handler.handlePhrase(phrase) : null;
    Phrase sr = scope != null ? handler.handlePhrase(scope) : null;
    return rewrite(pr, sr);
  }

  /**
   * A null phrase drops the whole boost. A null scope leaves only the bare phrase, losing
   * completenessBoost and the parameters. Otherwise a fresh copy is built even when nothing
   * changed.
   */
  private Phrase rewrite(Phrase pr, Phrase sr) {
    if(pr == null){
      return null;
    }
    if(sr == null){
      return pr;
    }
    ScopeBoost result = new ScopeBoost(pr, sr);
    result.setCompletenessBoost(completenessBoost);
    result.copyParameters(this);
    return result;
  }

  @Override
  public ScopeBoost clone() {
    ScopeBoost clone = (ScopeBoost) super.clone();
    clone.phrase = phrase != null ? phrase.clone() : null;
    clone.scope = scope != null ? scope.clone() : null;
    return clone;
  }

  @Override
  public int hashCode(){
    int hc = super.hashCode();
    // completenessBoost is left out of the hash. equals still compares it, so boosts that differ
    // only there share a hash but are unequal.
    if(phrase != null) hc = hc * 7237 + phrase.hashCode();
    if(scope != null) hc = hc * 7237 + scope.hashCode();
    return hc;
  }

  @Override
  public boolean equals(Object other){
    if(other instanceof ScopeBoost && super.equals(other)){
      ScopeBoost o = (ScopeBoost)other;
      return ObjectUtils.equals(scope, o.scope) && ObjectUtils.equals(phrase, o.phrase) && completenessBoost == o.completenessBoost;
    }
    return false;
  }

  @Override

  public void toString(StringBuilder buffer, boolean compact){
    buffer.append("BOOST(");
    phrase.toString(buffer, compact);
    buffer.append(", ");
    scope.toString(buffer, compact);
    // Zero, the default, is not printed: BOOST(a, b, completeness=5) against plain BOOST(a, b).
    if(completenessBoost != 0) {
      buffer.append(", ").append("completeness").append('=').append(completenessBoost);
    }
    appendParameters(buffer, compact, true);
    buffer.append(')');
  }
}
