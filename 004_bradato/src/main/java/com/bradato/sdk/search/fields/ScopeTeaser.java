package com.bradato.sdk.search.fields;

import com.bradato.sdk.search.HighlightMode;
import com.bradato.sdk.util.StringParser;

public class ScopeTeaser extends Teaser
{

/**
 * Create a {@link ScopeTeaser}.
 * 
 * @param fieldName The field name
 * @param scope Ther scope name
 */
public ScopeTeaser(String fieldName, String scope)
{
  this(null,new StoredField(fieldName),scope);
}

/**
 * Create a {@link ScopeTeaser}.
 * 
 * @param mode The highlight mode
 * @param fieldName The field name
 * @param scope Ther scope name
 */
public ScopeTeaser(HighlightMode mode, String fieldName, String scope)
{
  this(mode,new StoredField(fieldName),scope);
}

/**
 * Create a {@link ScopeTeaser}.
 * 
 * @param mode The highlight mode
 * @param field The field
 * @param scope Ther scope name
 */
public ScopeTeaser(HighlightMode mode, FieldExpression field, String scope)
{
  super(field);
  // The fallback field is taken from the expression's own name, so the field expression must not
  // be null.
  setFallbackField(field.getFieldName());
  setFragment(true);
  setFragmentScope(scope);
  setHighlightMode(mode);
}

public static ScopeTeaser valueOf(StringParser parser)
{
  // The field expression comes first in the text. The scope starts as null, and any further
  // parameters are read by setParameters.
  ScopeTeaser teaser = new ScopeTeaser(null,parse(parser),null);
  teaser.setParameters(parser);
  return teaser;
}

}
