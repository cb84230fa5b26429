/*
 * Represents a query term that calls a plugin by name. It has no children and zero offsets, so
 * rewriting its children leaves it unchanged. Its Phrase parameters and boost render in brackets
 * after the name, and equality and hashing extend the base comparison with the name.
 */
package com.bradato.sdk.search.query.phrase;

import com.bradato.sdk.util.StringParser;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a query term that calls a plugin.
 */
@XmlType
@XmlAccessorType (XmlAccessType.FIELD)
public final class PhrasePlugin extends Phrase
{
  private String name;

  public PhrasePlugin()
  {
  }

  public PhrasePlugin(String name)
  {
    setName(name);
  }

  public String getName()
  {
    return name;
  }

  public void setName(String value)
  {
    // Empty names become null, so "" and null compare equal.
    this.name = value == null || value.length() == 0 ? null : value;
  }

  @Override
  public int getEndOffset()
  {
    return 0;
  }

  @Override
  public int getStartOffset()
  {
    return 0;
  }

  @Override
  public Phrase rewriteChildren(PhraseHandler handler)
  {
    return this;
  }

  @Override
  public int hashCode()
  {
    return super.hashCode() * 11 + Objects.hashCode(name);
  }

  @Override
  public boolean equals(Object other)
  {
    if (other instanceof PhrasePlugin && super.equals(other))
    {
      return Objects.equals(name, ((PhrasePlugin) other).name);
    }
    return false;
  }

  @Override
  public void toString(StringBuilder buffer, boolean compact)
  {
    //plugins are rendered using the parser encoding
    StringParser.encodeVariableName(buffer, name);
    if (parameters != null)
    {
      //short cut [3] syntax for a lone integer "index" parameter
      buffer.append('[');
      // A lone Integer "index" with boost 100 uses the short form, e.g. name[3]. Any other mix,
      // such as index=3 with boost 150, renders as name[index=3, boost=150], with true flags shown
      // as bare names.
      if (boost != 100 || parameters.next != null || !parameters.name.equals("index") || !(parameters.value instanceof Integer))
      {
        addParameterCompact(buffer, parameters);
        for (Parameter p = parameters.next; p != null; p = p.next)
        {
          buffer.append(", ");
          addParameterCompact(buffer, p);
        }
        if (boost != 100)
          buffer.append(", boost=").append(boost);
      }
      else
        buffer.append(parameters.value);

      buffer.append(']');
    }
    else if (boost != 100)
    {
      // With no parameters, only a non-default boost adds brackets, e.g. name[boost=150].
      buffer.append("[boost=").append(boost).append(']');
    }
  }
}
