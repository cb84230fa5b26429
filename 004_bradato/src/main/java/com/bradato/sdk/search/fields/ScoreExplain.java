/*
 * Represents a string-typed score explanation with no state, so every instance equals every other.
 * It prints as score.explain in alias mode and as SCOREEXPLAIN() otherwise.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;

public class ScoreExplain extends FieldExpression
{

@Override
public boolean isConstant()
{
  return false;
}

@Override
public SchemaField.Type getType(Schema schema)
{
  return SchemaField.Type.STRING;
}

@Override
public boolean hasChildren()
{
  return false;
}

@Override
@SuppressWarnings("unused")
protected void toString(StringBuilder buffer, StringMode mode)
{
  if (mode==StringMode.ALIAS)
  {
    buffer.append("score.explain"); //$NON-NLS-1$
  }
  else
  {
    buffer.append("SCOREEXPLAIN("); //$NON-NLS-1$
    buffer.append(')');
  }
}

@Override
public boolean equals(Object other)
{
  return other instanceof ScoreExplain;
}

@Override
public int hashCode()
{
  return super.hashCode();
}

public static ScoreExplain valueOf(StringParser parser)
{
  // The boolean argument is read and then discarded; it has no effect on the returned expression.
  parser.readBoolean();
  return new ScoreExplain();
}

}
