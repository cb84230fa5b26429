/*
 * Holds the state shared by query syntax elements: an integer boost that defaults to 100, and a
 * singly linked list of named parameters whose names match ignoring case. Values go in through
 * setParameter. It routes "boost" into the boost field, treats a null value as a removal, and
 * normalizes numeric and text values before storing them in insertion order. The same list feeds
 * lookups, the iterator, rendering, equality, hashing and cloning, and the XML view converts it to
 * and from a map. Subclasses supply offsets, rendering and rewriting of children.
 */
package com.bradato.sdk.search.query.phrase;

import com.bradato.sdk.util.BaseTypesMap;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * This is the base class for various search syntax
 * elements.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso( {FuzzyTerm.class, AnchorFilter.class, ScopeFilter.class, PhraseNear.class, PhraseOr.class, PhraseNot.class, SearchTerm.class, ScopeTerm.class, RegexTerm.class, WildcardTerm.class, TermRange.class} )
public abstract class Phrase implements Serializable, Cloneable
{
  // Bounds used by coerceParameter to check that a BigInteger fits in a long before narrowing it.
  private static final BigInteger BIG_INT_MAX_LONG = BigInteger.valueOf( Long.MAX_VALUE );

  private static final BigInteger BIG_INT_MIN_LONG = BigInteger.valueOf( Long.MIN_VALUE );

  // Head of the parameter list, or null when none are set. It is not bound to XML directly;
  // getParameters and setParameters expose it as a map instead.
  @XmlTransient
  protected Parameter parameters = null;

  // 100 is the neutral value: at 100 boost is not rendered and is not counted by
  // containsParameters.
  protected int boost = 100;

  @XmlElement
  final BaseTypesMap<String, Object> getParameters()
  {
    // Returns null rather than an empty map when the list is empty, and builds a fresh map in list
    // order; boost is not part of this map.
    if (parameters != null)
    {
      BaseTypesMap<String, Object> result = new BaseTypesMap<>();
      for (Parameter p = parameters; p != null; p = p.next)
        result.put(p.name, p.value);
      return result;
    }
    else
      return null;
  }

  /**
   * @return the start offset of the phrase.
   */
  public abstract int getStartOffset();

  /**
   * @return the end offset of the phrase.
   */
  public abstract int getEndOffset();

  final void setParameters(BaseTypesMap<String, Object> value)
  {
    // The cast selects the public Map overload; without it this method would call itself. Entries
    // are merged into the existing list, not replacing it.
    setParameters((Map<String, Object>) value);
  }

  /**
   * @return the boost
   */
  public int getBoost()
  {
    return boost;
  }

  /**
   * @param value the boost to set
   */
  public void setBoost(int value)
  {
    this.boost = value;
  }

  /**
   * Returns true if this object is a "match-all" query.
   */
  public boolean isMatchAll()
  {
    return false;
  }

  public final boolean containsParameters()
  {
    return containsParameters(false);
  }

  /**
   * Will return <code>true</code> if any parameter is set on this element other
   * than boost (or if boost is not 100.)
   */
  public boolean containsParameters(boolean compact)
  {
    // The result depends only on the list and the boost; the compact flag is available to
    // overriding subclasses.
    return parameters != null || boost != 100;
  }

  /**
   * Returns an iterator for parameters.
   */
  public Iterator<Map.Entry<String, Object>> parameters()
  {
    // The iterator walks the live list, so its remove unlinks from this phrase; boost is never
    // yielded.
    return new ParameterIterator();
  }

  /**
   * Returns the parameter with the given name or null if it is not set.
   */
  public final Object getParameter(String name)
  {
    // Case-insensitive linear scan, so name must be non-null. Stored entries win; only on a miss
    // does getParameterInternal answer, which is how getParameter("BOOST") returns the boost
    // field.
    for (Parameter p = parameters; p != null; p = p.next)
    {
      if (name.equalsIgnoreCase(p.name))
      {
        return p.value;
      }
    }

    return getParameterInternal(name);
  }

  protected Object getParameterInternal(String name)
  {
    // Hook for subclasses that keep some parameters in fields; the base class knows only boost,
    // returned boxed as an Integer.
    if (name.equalsIgnoreCase("boost"))
      return boost;
    return null;
  }

  /**
   * Returns the parameter with the given name as a string or the default value
   * if it is not set.
   */
  public final String getParameter(String name, String defaultValue)
  {
    Object value = getParameter(name);
    return value != null ? value.toString() : defaultValue;
  }

  /**
   * Returns the parameter with the given name as a boolean or the default value
   * if it is not set.
   */
  public final boolean getParameter(String name, boolean defaultValue)
  {
    return ObjectUtils.toBooleanValue(getParameter(name), defaultValue);
  }

  /**
   * Returns the parameter with the given name as an integer or the default
   * value if it is not set or cannot be converted into an integer.
   */
  public final int getParameter(String name, int defaultValue)
  {
    Object value = getParameter(name);
    if (value == null)
      return defaultValue;
    // Numbers are truncated by intValue, so 2.9 gives 2. Other values are parsed as text: "12"
    // gives 12, while "12.5" or "abc" give defaultValue.
    if (value instanceof Number)
    {
      return ((Number) value).intValue();
    }
    else
    {
      try {
        return Integer.parseInt(value.toString());
      } catch (NumberFormatException ex) {
        return defaultValue;
      }
    }
  }

  /**
   * Sets each of the given parameters on this element.
   */
  public final void setParameters(Map<String, Object> value)
  {
    if (value != null)
    {
      // Each entry goes through setParameter, so null values remove and "boost" sets the field.
      // Names absent from the map are kept, and a null map is a no-op.
      for (Map.Entry<String, Object> entry : value.entrySet())
      {
        setParameter(entry.getKey(), entry.getValue());
      }
    }
  }

  public void copyParameters(Phrase other)
  {
    // Copies only the list, not the boost; entries with a matching name in this phrase are
    // overwritten.
    if (other != null && other != this)
    {
      for (Parameter p = other.parameters; p != null; p = p.next)
        setParameter(p.name, p.value);
    }
  }

  /**
   * Sets the given parameter.
   */
  public void setParameter(String name, Object value)
  {
    if (name == null)
    {
      throw new IllegalArgumentException("Parameter Name Cannot Be Null");
    }
    else if ("boost".equalsIgnoreCase(name))
    {
      // The boost check comes before the null check, so setParameter("boost", null) resets boost
      // to 100. A non-numeric string throws NumberFormatException from parseIntParameter.
      boost = parseIntParameter(value, 100);
    }
    else if (value == null)
    {
      removeParameter(name);
    }
    else
    {
      setParameterInternal(name, value);
    }
  }

  // Unlike getParameter(name, int), an unparsable string here throws NumberFormatException; only
  // null yields defaultValue.
  protected int parseIntParameter(Object value, int defaultValue)
  {
    if (value instanceof Number)
      return ((Number) value).intValue();
    else if (value != null)
      return Integer.parseInt(value.toString());
    return defaultValue;
  }

  private void setParameterInternal(String name, Object input)
  {
    // Coercion makes equal numbers of different boxed types compare equal, e.g. Long 7L is stored
    // as Integer 7.
    Object value = coerceParameter(input);
    if (parameters == null)
      parameters = new Parameter(name, value);
    else
    {
      // The head is checked on its own because the loop inspects node.next so it can append at the
      // tail. A match replaces the value but keeps the original name spelling and position, so
      // each name appears at most once ignoring case.
      if (parameters.name.equalsIgnoreCase(name))
        parameters.value = value;
      else
      {
        Parameter node = parameters;
        while (true)
        {
          if (node.next == null)
          {
            node.next = new Parameter(name, value);
            break;
          }
          else if (node.next.name.equalsIgnoreCase(name))
          {
            node.next.value = value;
            break;
          }
          else
            node = node.next;
        }
      }
    }
  }

  /**
   * Removes a parameter.
   */
  public Object removeParameter(String name)
  {
    // Unlinks the first node whose name matches ignoring case, using its predecessor, and returns
    // its value or null. removeParameter("boost") leaves the boost field alone.
    if (parameters != null)
    {
      if (parameters.name.equalsIgnoreCase(name))
      {
        Object value = parameters.value;
        this.parameters = parameters.next;
        return value;
      }
      else
      {
        for (Parameter node = parameters; node.next != null; node = node.next)
        {
          if (node.next.name.equalsIgnoreCase(name))
          {
            Object value = node.next.value;
            node.next = node.next.next;
            return value;
          }
        }
      }
    }

    return null;
  }

  public Phrase rewrite(PhraseHandler handler)
  {
    // The handler decides what replaces this element; rewriteChildren covers the children.
    return handler.handlePhrase(this);
  }

  /**
   * Rewrites the children of this element.
   */
  public abstract Phrase rewriteChildren(PhraseHandler handler);

  @Override
  public final String toString()
  {
    return toString(false);
  }

  public final String toString(boolean compact)
  {
    StringBuilder buffer = new StringBuilder();
    toString(buffer, compact);

    return buffer.toString();
  }

  /**
   * Renders this object into a buffer that can be turned into a query string.
   * @param compact whether to render in compact form
   */
  public abstract void toString(StringBuilder buffer, boolean compact);

  // append tells whether text already precedes, so a separator is needed. With boost 150 and
  // entries a=1, b=x, and append false, the output is "boost=150, a=1, b=x".
  void appendParameters(StringBuilder buffer, boolean compact, boolean append)
  {
    if (boost != 100)
    {
      if (append)
        buffer.append(", boost=").append(boost);
      else
        buffer.append("boost=").append(boost);
      append = true;
    }

    if (parameters != null)
    {
      Parameter cursor = parameters;
      if (!append)
      {
        addParameter(buffer, cursor);
        cursor = cursor.next;
      }

      for (; cursor != null; cursor = cursor.next)
      {
        buffer.append(", ");
        addParameter(buffer, cursor);
      }
    }
  }

  final void addParameter(StringBuilder buffer, Map.Entry<String, Object> entry)
  {
    ModelStringUtils.quoteQueryTerm(buffer, entry.getKey());
    buffer.append('=');
    // The value must be non-null; the list never holds null values, because setParameter removes
    // on null.
    ModelStringUtils.quoteQueryTerm(buffer, entry.getValue().toString());
  }

  final void addParameterCompact(StringBuilder buffer, Map.Entry<String, Object> entry)
  {
    ModelStringUtils.quoteQueryTerm(buffer, entry.getKey());
    // A Boolean true flag renders as the bare name, e.g. exact; false renders as exact=false.
    if (!Boolean.TRUE.equals(entry.getValue()))
    {
      buffer.append('=');
      ModelStringUtils.quoteQueryTerm(buffer, entry.getValue().toString());
    }
  }

  @Override
  public int hashCode()
  {
    int hc = 4799;
    // Summing value hashes ignores order, matching equals, which treats the list as unordered.
    for (Parameter p = parameters; p != null; p = p.next)
    {
      hc += p.value.hashCode();
    }
    return hc;
  }

  @Override
  public boolean equals(Object other)
  {
    if (other instanceof Phrase)
    {
      Phrase o = (Phrase) other;
      if (boost != o.boost)
        return false;
      if (parameters == null && o.parameters == null)
        return true;
      else if (parameters != null && o.parameters != null)
      {
        // Names are unique within a list, so equal sizes plus a matching value for every name here
        // means the same entries. The lookup ignores case and order.
        if (parameters.size() != o.parameters.size())
          return false;

        for (Parameter p = parameters; p != null; p = p.next)
        {
          Object ov = o.getParameter(p.name);
          if (ov == null || !ov.equals(p.value))
            return false;
        }
        return true;
      }
      else
        return false;
    }
    return false;
  }

  @Override
  public Phrase clone()
  {
    try
    {
      // super.clone copies fields shallowly, so the list is rebuilt node by node and the clone can
      // change its parameters independently; the values themselves are shared.
      Phrase clone = (Phrase) super.clone();
      if (parameters != null)
      {
        clone.parameters = new Parameter(parameters.name, parameters.value);
        Parameter cursor = clone.parameters;
        for (Parameter p = parameters.next; p != null; p = p.next)
        {
          cursor.next = new Parameter(p.name, p.value);
          cursor = cursor.next;
        }
      }

      return clone;
    }
    catch (CloneNotSupportedException ex)
    {
      // Not expected, because Phrase implements Cloneable.
      throw new RuntimeException(ex);
    }
  }

  /**
   * Converts a list to an array of terms. A null list returns a null array.
   */
  public static Phrase[] toArray(List<Phrase> terms)
  {
    if (terms != null)
    {
      return terms.toArray(new Phrase[terms.size()]);
    }
    else
    {
      return null;
    }
  }

  private static Number coerceLong(long value)
  {
    // Narrows to Integer when the value fits: 42L gives Integer 42, while 3000000000L stays a
    // Long.
    if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE)
      return Integer.valueOf((int) value);
    else
      return Long.valueOf(value);
  }

  private static Object coerceParameter(Object value)
  {
    // Float widens to Double. A BigDecimal with scale 0 narrows, so "12" gives Integer 12, but
    // "12.0" (scale 1) stays a BigDecimal. A BigInteger in long range narrows, and a CharSequence
    // becomes a String snapshot; anything else is stored as given.
    if (value instanceof Long)
      return coerceLong(((Long) value).longValue());
    else if (value instanceof Float)
      return Double.valueOf(((Float) value).doubleValue());
    else if (value instanceof BigDecimal)
    {
      BigDecimal v = (BigDecimal) value;
      if (v.scale() == 0)
      {
        try
        {
          return coerceLong(v.longValueExact());
        }
        catch (ArithmeticException ex)
        {
          //can't convert
          return value;
        }
      }
    }
    else if (value instanceof BigInteger)
    {
      BigInteger v = (BigInteger) value;
      if (v.compareTo(BIG_INT_MAX_LONG) <= 0 && v.compareTo(BIG_INT_MIN_LONG) >= 0)
      {
        return coerceLong(v.longValue());
      }
    }
    else if (value instanceof CharSequence)
      return value.toString();
    
    return value;
  }

  // A list node that is also the Map.Entry handed out by the iterator. setValue is unsupported, so
  // callers cannot change it; Phrase writes the value field directly.
  protected static final class Parameter implements Externalizable, Map.Entry<String, Object>
  {
    protected String name = "";

    protected Object value = null;

    protected Parameter next = null;

    /**
     * Externalizable deserialization needs a public no-argument constructor.
     */
    public Parameter()
    {
      this("", null);
    }

    public Parameter(String name, Object value)
    {
      this.name = name;
      this.value = value;
    }

    public int size()
    {
      // Counts from this node to the tail, so on the head it gives the list length, at least 1.
      int size = 1;
      for (Parameter cursor = next; cursor != null; cursor = cursor.next)
      {
        size++;
      }

      return size;
    }

    @Override
    public String getKey()
    {
      return name;
    }

    @Override
    public Object getValue()
    {
      return value;
    }

    @Override
    public Object setValue(Object v)
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public int hashCode()
    {
      // Hashes the name only; equals compares the name case-sensitively and calls equals on the
      // value, which needs a non-null value.
      return name.hashCode();
    }

    @Override
    public boolean equals(Object other)
    {
      if (other instanceof Parameter)
      {
        Parameter o = (Parameter) other;
        return name.equals(o.name) && value.equals(o.value);
      }
      else
        return false;
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
    {
      // Mirrors writeExternal: reads the head's name and value, then one node per 1 marker until a
      // 0 marker, rebuilding the chain.
      name = input.readUTF();
      value = input.readObject();

      Parameter cursor = this;
      while (input.readUnsignedByte() == 1)
      {
        String nextName = input.readUTF();
        Object nextValue = input.readObject();
        cursor.next = new Parameter(nextName, nextValue);
        cursor = cursor.next;
      }
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException
    {
      // Writes the whole chain from this node in order: name and value, then a 1 marker plus name
      // and value for each following node, ending with 0.
      output.writeUTF(name);
      output.writeObject(value);

      for (Parameter cursor = next; cursor != null; cursor = cursor.next)
      {
        output.writeByte(1);
        output.writeUTF(cursor.name);
        output.writeObject(cursor.value);
      }
      output.writeByte(0);
    }
  }

  private final class ParameterIterator implements Iterator<Map.Entry<String, Object>>
  {
    /**
     * cursor is the next node to return, current the last returned, and parent the node before
     * current; parent and current start equal, both null.
     */
    private Parameter cursor;

    private Parameter current;

    private Parameter parent = null;

    public ParameterIterator()
    {
      this.current = null;
      cursor = parameters;
    }

    @Override
    public boolean hasNext()
    {
      return cursor != null;
    }

    @Override
    public Map.Entry<String, Object> next()
    {
      if (cursor != null)
      {
        this.parent = current;
        this.current = cursor;
        cursor = cursor.next;
        return current;
      }
      else
        throw new NoSuchElementException();
    }

    @Override
    public void remove()
    {
      // current equals parent before any next() and right after a remove, because remove sets
      // current back to parent. This makes a repeated remove throw.
      if (current == parent)
        throw new IllegalStateException();
      else if (current == parameters) //first one
      {
        // Removing the head moves the head itself; otherwise the predecessor skips over current.
        parameters = parameters.next;
        current = parent;
      }
      else
      {
        parent.next = current.next;
        current = parent;
      }
    }
  }
}
