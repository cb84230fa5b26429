/*
 * Wraps one input expression as STRLEN(input) and always reports an integer type, whatever the
 * input's type. equals requires the same class and then defers to the base class, and
 * clone(FieldExpression) rebuilds the node around a replacement input.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;

public class StringLength extends UnaryFieldExpression
{

public StringLength(FieldExpression expression)
{
  super(expression);
}

@Override
public SchemaField.Type getType(Schema schema)
{
  return SchemaField.Type.INTEGER;
}

@Override
protected void toString(StringBuilder buffer, StringMode mode)
{
  buffer.append("STRLEN("); //$NON-NLS-1$
  mode.toString(buffer,expression);
  buffer.append(')');
}

@Override
public int hashCode()
{
  return super.hashCode();
}

@Override
public boolean equals(Object other)
{
  return other instanceof StringLength && super.equals(other);
}

@Override
public StringLength clone()
{
  return (StringLength)super.clone();
}

@Override
protected StringLength clone(FieldExpression e)
{
  return new StringLength(e);
}

public static StringLength valueOf(StringParser parser)
{
  // The single argument is parsed as a full field expression.
  return new StringLength(parse(parser));
}

}
