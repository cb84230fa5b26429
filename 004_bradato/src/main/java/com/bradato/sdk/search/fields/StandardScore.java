/*
 * Wraps one input expression with a fixed mean and standard deviation and reports a double result,
 * named ZSCORE in its text form. toString lists the input, mean and deviation in the order valueOf
 * reads them. clone(FieldExpression) rebuilds the node around a new input and keeps the same two
 * numbers.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

public class StandardScore extends UnaryFieldExpression
{
private double  mean = 0.0;
private double  stdev = 0.0;

public StandardScore(FieldExpression input, double mean, double stdev)
{
  super(input);
  this.mean = mean;
  this.stdev = stdev;
}

@Override
public SchemaField.Type getType(Schema schema)
{
  return SchemaField.Type.DOUBLE;
}

public double getMean()
{
  return mean;
}

public void setMean(double value)
{
  mean = value;
}

public double getStandardDeviation()
{
  return stdev;
}

public void setStandardDeviation(double value)
{
  stdev = value;
}

@Override
protected void toString(StringBuilder buffer, StringMode mode)
{
  buffer.append("ZSCORE("); //$NON-NLS-1$
  mode.toString(buffer,expression);
  // Numbers use Java's double formatting, so a mean of 5 appears as 5.0.
  buffer.append(',').append(mean).append(',').append(stdev).append(')');
}

@Override
public int hashCode()
{
  int hash = super.hashCode();
  hash = ObjectUtils.hashCode(hash,mean);
  hash = ObjectUtils.hashCode(hash,stdev);
  return hash;
}

@Override
public boolean equals(Object other)
{
  if(other instanceof StandardScore)
  {
    StandardScore o = (StandardScore)other;
    // Doubles are compared with ==, so 0.0 matches -0.0, while a NaN mean or deviation never
    // compares equal.
    return mean==o.mean && stdev==o.stdev && super.equals(other);
  }
  return false;
}

@Override
public StandardScore clone()
{
  return (StandardScore)super.clone();
}

@Override
protected StandardScore clone(FieldExpression e)
{
  return new StandardScore(e,mean,stdev);
}

public static StandardScore valueOf(StringParser reader)
{
  FieldExpression f = parse(reader);
  reader.require(com.bradato.sdk.util.StringParser.TokenType.COMMA);
  double mean = reader.readDouble();
  reader.require(com.bradato.sdk.util.StringParser.TokenType.COMMA);
  double stdev = reader.readDouble();
  return new StandardScore(f,mean,stdev);
}

}
