/*
 * Takes a slice of an input expression's value, described by an integer offset and length, and
 * reports a string type. The node prints as SUBSTRING(input,offset,length), the order valueOf
 * reads back. equals and hashCode both cover the offset, the length and the base class's part.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

public class SubString extends UnaryFieldExpression
{
private int offset;
private int length;

/**
 * A plain field name is wrapped as a StoredField, so a null name becomes an empty field name.
 */
public SubString(String fieldName, int offset, int length)
{
  this(new StoredField(fieldName),offset,length);
}

public SubString(FieldExpression expression, int offset, int length)
{
  super(expression);
  this.offset = offset;
  // Offset and length are stored as given; nothing here checks their range or sign.
  this.length = length;
}

@Override
public SchemaField.Type getType(Schema schema)
{
  return SchemaField.Type.STRING;
}

public int getOffset()
{
  return offset;
}

public void setOffset(int value)
{
  offset = value;
}

public int getLength()
{
  return length;
}

public void setLength(int value)
{
  length = value;
}

@Override
protected void toString(StringBuilder buffer, StringMode mode)
{
  buffer.append("SUBSTRING("); //$NON-NLS-1$
  mode.toString(buffer,expression);
  buffer.append(',').append(offset).append(',').append(length).append(')');
}

@Override
public int hashCode()
{
  int hash = super.hashCode();
  hash = ObjectUtils.hashCode(hash,offset);
  hash = ObjectUtils.hashCode(hash,length);
  return hash;
}

@Override
public boolean equals(Object other)
{
  if(other instanceof SubString)
  {
    SubString o = (SubString)other;
    return offset==o.offset && length==o.length && super.equals(other);
  }
  return false;
}

@Override
public SubString clone()
{
  return (SubString)super.clone();
}

@Override
protected SubString clone(FieldExpression e)
{
  // Rebuilds this node around a new input and keeps the offset and length.
  return new SubString(e,offset,length);
}

public static SubString valueOf(StringParser reader)
{
  FieldExpression f = parse(reader);
  reader.require(com.bradato.sdk.util.StringParser.TokenType.COMMA);
  int offset = reader.readInteger();
  reader.require(com.bradato.sdk.util.StringParser.TokenType.COMMA);
  int length = reader.readInteger();
  return new SubString(f,offset,length);
}

}
