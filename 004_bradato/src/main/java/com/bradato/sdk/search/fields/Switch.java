/*
 * Builds a SWITCH expression from an input, an ordered list of condition/output cases and an
 * optional default. It prints as SWITCH(input WHEN c THEN o ELSE d), the grammar valueOf parses.
 * The result type is widened across every output through a numeric ranking, and forEachField
 * copies the node only when its handler replaces a part.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.search.query.QueryHandler;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

/**
 * A field expression that provides SWITCH behavior.
 * 
 */
public class Switch extends FieldExpression
{
private FieldExpression       input;
private List<Case>            cases = new ArrayList<>();
private FieldExpression       defaultOutput;

public Switch()
{
}

public Switch(FieldExpression input)
{
  this.input = input;
}

public Switch(FieldExpression input, FieldExpression defaultOutput)
{
  this.input = input;
  this.defaultOutput = defaultOutput;
}

/**
 * Arguments are read as the input, then condition/output pairs, then an optional default.
 * (in,c1,o1,c2,o2,d) gives two cases and default d, while (in,c1) makes c1 the default with no
 * cases.
 */
public Switch(FieldExpression... args)
{
  if(args!=null && args.length > 0)
  {
    int i;
    this.input = args[0];
    for(i=1;i+1 < args.length;i+=2)
      this.addCase(args[i],args[i+1]);
    if(i < args.length)
      this.defaultOutput = args[i];
  }
}

@Override
public boolean hasChildren()
{
  return true;
}

@Override
public boolean isConstant()
{
  // The switch is constant only when the input, the default and both halves of every case are
  // constant; the first non-constant part ends the check.
  if(!isConstant(this.input))
    return false;
  if(!isConstant(this.defaultOutput))
    return false;
  for(Case c : cases)
  {
    if(!isConstant(c.getCondition()))
      return false;
    if(!isConstant(c.getOutput()))
      return false;
  }
  return true;
}

@Override
public SchemaField.Type getType(Schema schema)
{
  if(cases.size() != 0)
  {
    // The first case output's type seeds the result. Later outputs and the default are folded in
    // with max, which keeps the current type when an expression is null.
    SchemaField.Type type = cases.get(0).getOutput().getType(schema);
    for(int i=1;i<cases.size();i++)
      type = max(type,cases.get(i).getOutput(),schema);
    return max(type,defaultOutput,schema);
  }
  else if(defaultOutput != null)
    return defaultOutput.getType(schema);
  else
    return SchemaField.Type.STRING;
}

/**
 * Equal types are kept even when they are not numeric. Otherwise the higher-ranked numeric type
 * wins, so INTEGER with DOUBLE gives DOUBLE, and any non-numeric type in a mismatch gives STRING,
 * as INTEGER with STRING does.
 */
private  SchemaField.Type max(SchemaField.Type current, FieldExpression f, Schema schema)
{
  SchemaField.Type outputType = f!=null ? f.getType(schema) : current;
  if(current==outputType)
    return current;
  int currentOrdinal = ordinal(current);
  int outputOrdinal = ordinal(outputType);
  if(currentOrdinal < 0 || outputOrdinal < 0)
    return SchemaField.Type.STRING;
  return currentOrdinal > outputOrdinal ? current : outputType;
}

@SuppressWarnings("unused")
private int ordinal(SchemaField.Type type)
{
  // Ranks numeric types from narrowest to widest, from BOOLEAN at 0 up to DOUBLE at 6; -1 marks
  // any type that cannot be widened numerically.
  switch(type)
  {
  case BOOLEAN:
    return 0;
  case INTEGER:
    return 1;
  case LONG:
    return 2;
  case MONEY:
    return 3;
  case DECIMAL:
    return 4;
  case FLOAT:
    return 5;
  case DOUBLE:
    return 6;
  default:
    return -1;
  }
}

public FieldExpression getInput()
{
  return input;
}

public void setInput(FieldExpression value)
{
  input = value;
}

public List<Case> getCases()
{
  // Returns a copy, so changes to the returned list do not alter this switch, although the Case
  // objects themselves are shared.
  return new ArrayList<>(cases);
}

public void setCases(List<Case> value)
{
  // Null entries are dropped and the caller's list is copied, so later changes to that list have
  // no effect here.
  List<Case> newCases = new ArrayList<>();
  if(value!=null)
  {
    for(Case c : value)
    {
      if(c!=null)
        newCases.add(c);
    }
  }
  this.cases = newCases;
}

public void addCase(FieldExpression condition, FieldExpression output)
{
  cases.add(new Case(condition,output));
}

public void addCase(Case value)
{
  if(value != null)
    cases.add(value);
}

public FieldExpression getDefaultOutput()
{
  return defaultOutput;
}

public void setDefaultOutput(FieldExpression value)
{
  defaultOutput = value;
}

@Override
public void rewrite(QueryHandler handler, boolean recursive)
{
  rewrite(handler,recursive, this.input);
  for(Case c : cases)
  {
    rewrite(handler,recursive,c.getCondition());
    rewrite(handler,recursive,c.getOutput());
  }
  rewrite(handler,recursive,defaultOutput);
}

@Override
public FieldExpression forEachField(Function<FieldExpression,FieldExpression> handler)
{
  // Identity checks detect whether the handler replaced anything. The cases list is copied on the
  // first changed case, the clone always gets its own list, and this same object is returned when
  // nothing changed.
  FieldExpression in = apply(handler,this.input);
  List<Case> rewrite = null;
  for(int i=0;i<cases.size();i++)
  {
    Case ci = cases.get(i);
    Case cr = ci.apply(handler);
    if(ci != cr)
    {
      if(rewrite==null)
        rewrite = new ArrayList<>(cases);
      rewrite.set(i,cr);
    }
  }
  FieldExpression out = apply(handler,defaultOutput);
  if(in==this.input && out==defaultOutput && rewrite==null)
    return this;
  Switch clone = (Switch)super.clone();
  clone.input = in;
  clone.cases = rewrite!=null ? rewrite : new ArrayList<>(cases);
  clone.defaultOutput = out;
  return clone;
}


@Override
public int hashCode()
{
  int hash = 13;
  hash = ObjectUtils.hashCode(hash,input);
  hash = ObjectUtils.hashCode(hash,cases);
  hash = ObjectUtils.hashCode(hash,defaultOutput);
  return hash;
}

/**
 * Declared final, so subclasses cannot change it. Both equals and hashCode cover the input, the
 * cases in order and the default, so the same cases in a different order make two switches
 * unequal.
 */
@Override
public final boolean equals(Object other)
{
  if(other instanceof Switch)
  {
    Switch o = (Switch)other;
    return   Objects.equals(this.input,o.input)
          && Objects.equals(this.defaultOutput, o.defaultOutput)
          && this.cases.equals(o.cases);
  }
  return false;
}

@Override
protected void toString(StringBuilder buffer, StringMode mode)
{
  buffer.append("SWITCH("); //$NON-NLS-1$
  mode.toString(buffer,input);
  for(Case c : cases)
  {
    buffer.append(" WHEN "); //$NON-NLS-1$
    mode.toString(buffer,c.getCondition());
    buffer.append(" THEN "); //$NON-NLS-1$
    mode.toString(buffer,c.getOutput());
  }
  if(defaultOutput!=null)
  {
    buffer.append(" ELSE "); //$NON-NLS-1$
    mode.toString(buffer,defaultOutput);
  }
  buffer.append(')');
}










/**
 * Case condition element.
 * 
 */
public static class Case implements Serializable,Cloneable
{
private FieldExpression condition;
private FieldExpression output;

public Case(FieldExpression condition, FieldExpression output)
{
  this.condition = condition;
  this.output = output;
}

public FieldExpression getCondition()
{
  return condition;
}

public void setCondition(FieldExpression value)
{
  condition = value;
}

public FieldExpression getOutput()
{
  return output;
}

public void setOutput(FieldExpression value)
{
  output = value;
}

@Override
public Case clone()
{
  try
  {
    Case clone = (Case)super.clone();
    // The condition and output are cloned as well, so the copy does not share those expressions
    // with the original; null parts stay null.
    clone.condition = condition!=null ? condition.clone() : null;
    clone.output = output!=null ? output.clone() : null;
    return clone;
  }
  catch(CloneNotSupportedException e)
  {
    throw new RuntimeException(e);
  }
}

@Override
public int hashCode()
{
  int hash = 13;
  hash = ObjectUtils.hashCode(hash, condition);
  hash = ObjectUtils.hashCode(hash, output);
  return hash;
}

@Override
public boolean equals(Object other)
{
  if(other instanceof Case)
  {
    Case o = (Case)other;
    return   Objects.equals(this.condition, o.condition)
          && Objects.equals(this.output,o.output);
  }
  return false;
}

/**
 * Returns this same Case when neither part changes, which lets forEachField spot changes by
 * identity.
 */
private Case apply(Function<FieldExpression,FieldExpression> handler)
{
  FieldExpression c = FieldExpression.apply(handler,this.condition);
  FieldExpression o = FieldExpression.apply(handler,this.output);
  if(c==this.condition && o==this.output)
    return this;
  return new Case(c,o);
}

}


public static Switch valueOf(StringParser reader)
{
  Switch field = new Switch(parse(reader));
  // Cases are read while the next keyword is WHEN, and each needs THEN between its condition and
  // output. One optional ELSE then sets the default.
  while(reader.expectKeyword("WHEN")) //$NON-NLS-1$
  {
    FieldExpression when = parse(reader);
    reader.requireKeyword("THEN"); //$NON-NLS-1$
    FieldExpression then = parse(reader);
    field.addCase(when,then);
  }
  if(reader.expectKeyword("ELSE")) //$NON-NLS-1$
  {
    field.setDefaultOutput(parse(reader));
  }
  return field;
}

}
