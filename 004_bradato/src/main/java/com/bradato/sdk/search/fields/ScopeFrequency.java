/*
 * Describes an integer-typed field expression that pairs a field name with a scope name and has no
 * child expressions. toString writes the pair as ScopeFrequency('field', 'scope') and valueOf
 * reads the two names back in that order.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;

import java.util.Objects;

public final class ScopeFrequency extends FieldExpression
{
private String  fieldName;
private String  scope;

public ScopeFrequency(String fieldName, String scope)
{
  setFieldName(fieldName);
  setScope(scope);
}

@Override
public String getFieldName()
{
  return fieldName;
}

public void setFieldName(String value)
{
  // Null is stored as the empty string, so the getter never returns null and equals always
  // compares two non-null strings.
  fieldName = value!=null ? value : "";
}

public String getScope()
{
  return scope;
}

public void setScope(String value)
{
  scope = value!=null ? value : "";
}

@Override
public boolean hasChildren()
{
  return false;
}

@Override
public boolean isConstant()
{
  return false;
}

@Override
public SchemaField.Type getType(Schema schema)
{
  return SchemaField.Type.INTEGER;
}

@Override
@SuppressWarnings("unused")
protected void toString(StringBuilder buffer, StringMode mode)
{
  buffer.append("ScopeFrequency("); //$NON-NLS-1$
  // Both names go through the inherited quote helper, separated by a comma, in the same order
  // valueOf reads them.
  quote(buffer,fieldName);
  buffer.append(", "); //$NON-NLS-1$
  quote(buffer,scope);
  buffer.append(')');
}

@Override
public boolean equals(Object other)
{
  if(other instanceof ScopeFrequency)
  {
    ScopeFrequency o = (ScopeFrequency)other;
    return Objects.equals(fieldName,o.fieldName) &&
           Objects.equals(scope,o.scope);
  }
  return false;
}

@Override
public int hashCode()
{
  return super.hashCode();
}

public static ScopeFrequency valueOf(StringParser reader)
{
  // The argument list must be a string, a comma and a string; the comma is demanded through
  // require.
  String fieldName = reader.readString();
  reader.require(com.bradato.sdk.util.StringParser.TokenType.COMMA);
  String scope = reader.readString();
  return new ScopeFrequency(fieldName,scope);
}

}
