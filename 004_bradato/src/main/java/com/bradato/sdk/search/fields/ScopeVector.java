/*
 * Models a string-typed field expression naming a field plus a scope path whose segments are
 * joined by colons, as in f:a:b. valueOf assembles the path from colon-separated tokens, and
 * toString writes it back with each segment quoted separately unless alias mode is requested.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import java.util.Objects;

/**
 * Field expression that references a vector for a scope.
 * 
 */
public class ScopeVector extends FieldExpression
{
private String fieldName = ""; //$NON-NLS-1$
private String scopeName = ""; //$NON-NLS-1$

public ScopeVector(String fieldName, String scopeName)
{
  setFieldName(fieldName);
  setScopeName(scopeName);
}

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
public String getFieldName()
{
  return fieldName;
}

public void setFieldName(String value)
{
  fieldName = value!=null ? value : ""; //$NON-NLS-1$
}

public String getScopeName()
{
  return scopeName;
}

public void setScopeName(String value)
{
  scopeName = value!=null ? value : ""; //$NON-NLS-1$
}

@Override
public void toString(StringBuilder buffer, StringMode mode)
{
  // Alias mode writes the raw names and leaves out the colon when the scope is empty, so field f
  // with scope a:b gives f:a:b.
  if (mode == StringMode.ALIAS)
  {
    buffer.append(fieldName);
    if (scopeName.length() != 0)
    {
      buffer.append(':').append(scopeName);
    }
  }
  else
  {
    StoredField.quoteFieldName(buffer,fieldName);
    // The scope is split at each colon and its segments are quoted one by one: for scope a:b the
    // loop emits :a and the final step emits :b. An empty scope still yields one colon followed by
    // the quoted form of the empty string.
    int pos = 0, c=scopeName.indexOf(':');
    while (c != -1)
    {
      buffer.append(':');
      ModelStringUtils.quoteFieldName(buffer,scopeName.substring(pos,c),'\'');
      pos = c+1;
      c = scopeName.indexOf(':',pos);
    }
    buffer.append(':');
    ModelStringUtils.quoteFieldName(buffer,scopeName.substring(pos),'\'');
  }
}

@Override
public boolean equals(Object other)
{
  if(other instanceof ScopeVector)
  {
    ScopeVector o = (ScopeVector)other;
    return Objects.equals(fieldName,o.fieldName) &&
           Objects.equals(scopeName,o.scopeName);
  }
  return false;
}

@Override
public int hashCode()
{
  // Only the field name feeds the hash, which still agrees with equals because equal objects share
  // their field name.
  return ObjectUtils.hashCode(super.hashCode(), fieldName);
}

public static ScopeVector valueOf(StringParser reader)
{
  String fieldName = reader.readString();
  reader.require(StringParser.TokenType.COLON);
  // At least one segment must follow the first colon, and each further colon adds another, so
  // f:a:b yields the scope a:b.
  StringBuilder scopeName = new StringBuilder(reader.readString());
  while (reader.expect(StringParser.TokenType.COLON))
  {
    scopeName.append(':').append(reader.readString());
  }
  return new ScopeVector(fieldName,scopeName.toString());
}

}
