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
public final class ScopeFilter extends Phrase {

  private String scope;

  private Phrase phrase;

  /**
   * Constructor for serialization.
   */
  public ScopeFilter() {
  }

  /**
   * Constructor for direct string scope.
   * @param scope The scope like :title in Lucene query language.
   * @param phrase Phrase that matches against the scope.
   */
  public ScopeFilter(String scope, Phrase phrase) {
    this.scope = scope;
    this.phrase = phrase;
  }

  /**
   * Convenience constructor that takes the scope term directly and uses
   * its string value and copies any parameters set on it.
   * @param scope The scope like :title in Lucene query language.
   * @param phrase Phrase that matches against the scope.
   */
  public ScopeFilter(ScopeTerm scope, Phrase phrase) {
    // scope must be non-null here. Its text becomes the scope string, and its parameters are
    // carried onto this filter.
    this.scope = scope.getText();
    this.phrase = phrase;
    copyParameters(scope);
  }

  /**
   * Offsets come from phrase alone, which must be set.
   */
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
   * Get the scope field be applied to the query phrase.
   * @return The scope.
   */
  public String getScope() {
    return scope;
  }

  /**
   * Set the scope field value to use.
   * @param value The scope to set.
   */
  public void setScope(String value) {
    this.scope = value;
  }

  /**
   * Get the phrase contained by the scope.
   * @return The phrase.
   */
  public Phrase getPhrase() {
    return phrase;
  }

  /**
   * Set the phrase contained within this scope.
   * @param value The phrase to set.
   */
  public void setPhrase(Phrase value) {
    this.phrase = value;
  }

  @Override
  public Phrase rewrite(PhraseHandler handler) {
    Phrase rewrite = handler.handlePhrase(this);
    if(rewrite == this) {
      // With no phrase this filter stays as it is. A phrase rewritten to null removes the filter
      // entirely.
      return phrase != null ? rewrite(phrase.rewrite(handler)) : this;
    } else {
      return rewrite;
    }
  }

  @Override
  public Phrase rewriteChildren(PhraseHandler handler) {
    return phrase != null ? rewrite(handler.handlePhrase(phrase)) : this;
  }

  /**
   * Returns this when the child is the same object, so unchanged trees keep their identity.
   * Otherwise it returns a copy with the same scope and parameters.
   */
  private Phrase rewrite(Phrase rewrite) {
    if(rewrite == null){
      return null;
    }
    if(rewrite != phrase) {
      ScopeFilter result = new ScopeFilter(scope, rewrite);
      result.copyParameters(this);
      return result;
    } else {
      return this;
    }
  }

  @Override
  public ScopeFilter clone() {
    ScopeFilter clone = (ScopeFilter) super.clone();
    clone.phrase = phrase != null ? phrase.clone() : null;
    return clone;
  }

  @Override
  public int hashCode(){
    int hc = super.hashCode();
    if(scope != null) hc = hc * 7237 + scope.hashCode();
    if(phrase != null) hc = hc * 7237 + phrase.hashCode();
    return hc;
  }

  @Override
  public boolean equals(Object other){
    if(other instanceof ScopeFilter && super.equals(other)){
      ScopeFilter o = (ScopeFilter)other;
      return ObjectUtils.equals(scope, o.scope) && ObjectUtils.equals(phrase, o.phrase);
    }
    return false;
  }

  @Override

  public void toString(StringBuilder buffer, boolean compact){
    // With a scope this prints, for example, SCOPE(title):child, with parameters inside the
    // parentheses. Without a scope only the child is printed.
    if(scope != null){
      buffer.append("SCOPE(");
      buffer.append(scope);
      appendParameters(buffer, compact, true);
      buffer.append(")");
      buffer.append(':');
    }
    phrase.toString(buffer, compact);
  }
}
