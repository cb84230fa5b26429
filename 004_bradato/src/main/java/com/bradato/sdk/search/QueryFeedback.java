/*
 * Holds one feedback message from a query processing stage: the stage name, a message name, the
 * message text and a map of extra properties. Instances are built through the public constructors
 * and changed through setters. Equality, hashing and printing all cover these four values. The
 * static clone copies a whole list and replaces each element with its own clone.
 */
package com.bradato.sdk.search;

import com.bradato.sdk.util.BaseTypesMap;
import com.bradato.util.ObjectUtils;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A structure for passing feedback from a query processing stage to the caller.
 *
 */

@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@JsonPropertyOrder({"stageName", "messageName", "message", "properties"})
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class QueryFeedback implements Cloneable, Serializable {

  private String messageName = null;
  private String stageName = null;
  private String message = null;
  // Starts as an empty map so setProperty and getProperty work on a new object; the four-argument
  // constructor adds entries to this map rather than keeping the caller's map.
  private BaseTypesMap<String, Object> properties = new BaseTypesMap<String, Object>();

  private QueryFeedback() {
  }

  public QueryFeedback(String stageName, String messageName, String message) {
    // Passing null properties leaves the map empty, because the four-argument constructor skips
    // putAll on null.
    this(stageName, messageName, message, null);
  }

  public QueryFeedback(String stageName, String messageName, String message, Map<String, Object> properties) {
    super();
    this.stageName = stageName;
    this.message = message;
    this.messageName = messageName;
    if (properties != null) {
      this.properties.putAll(properties);
    }
  }

  /** The name of the stage that issued the message. */
  public String getStageName() {
    return stageName;
  }

  public void setStageName(String stageName) {
    this.stageName = stageName;
  }

  /** The human-readable message describing the feedback. */
  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  /** A vendor-specific name for this message. */
  public String getMessageName() {
    return messageName;
  }

  public void setMessageName(String messageName) {
    this.messageName = messageName;
  }

  /** Set a named property that can be used to identify the data that triggered the feedback. */
  public void setProperty(String name, Object value) {
    this.properties.put(name, value);
  }

  /** Get a property that can be used to identify the data that triggered the feedback. */
  public Object getProperty(String name) {
    return this.properties.get(name);
  }

  /** Get all the properties */
  public LinkedHashMap<String, Object> getProperties() {
    // Returns the live map, not a copy, so changes made through the result also change this
    // feedback's equals and hashCode.
    return this.properties;
  }

  /** Replace the properties */
  public void setProperties(BaseTypesMap<String, Object> value) {
    // Copies the given map into a new one, and null gives an empty map, so this setter never
    // leaves properties null.
    this.properties = (value != null) ? new BaseTypesMap<String, Object>(value) : new BaseTypesMap<String, Object>();
  }

  public String toString() {
    StringBuilder buffer = new StringBuilder();
    buffer.append(stageName).append(':').append(messageName).append(": ").append(message);
    // Properties are appended only when present, and every entry is followed by a comma, so two
    // entries print as stage:name: text{a=1,b=2,}.
    if (properties.size() > 0) {
      buffer.append('{');
      for (Map.Entry<String, Object> entry : properties.entrySet()) {
        buffer.append(entry.getKey()).append('=').append(entry.getValue()).append(',');
      }
      buffer.append('}');
    }
    return buffer.toString();
  }

  public int hashCode() {
    // Combines the same four fields that equals compares.
    int hash = ObjectUtils.hashCode(messageName);
    hash = ObjectUtils.hashCode(hash, stageName);
    hash = ObjectUtils.hashCode(hash, message);
    hash = ObjectUtils.hashCode(hash, properties);
    return hash;
  }

  public boolean equals(Object obj) {
    boolean test = obj instanceof QueryFeedback;
    if (test) {
      QueryFeedback o = (QueryFeedback) obj;
      test = ObjectUtils.equals(messageName, o.messageName)
             && ObjectUtils.equals(stageName, o.stageName)
             && ObjectUtils.equals(message, o.message)
             && ObjectUtils.equals(properties, o.properties);
    }
    return test;
  }

  public QueryFeedback clone() {
    try {
      // super.clone shares the immutable strings; the properties map gets its own clone so that
      // setProperty on the copy works on a separate map.
      QueryFeedback obj = (QueryFeedback) super.clone();
      if (properties != null) {
        obj.properties = properties.clone();
      }
      return obj;
    } catch (CloneNotSupportedException ex) {
      // The class implements Cloneable, so this is not expected; the checked exception is rethrown
      // unchecked.
      throw new RuntimeException(ex);
    }
  }

  public static ArrayList<QueryFeedback> clone(ArrayList<QueryFeedback> value) {
    if (value != null) {
      @SuppressWarnings("unchecked")
      ArrayList<QueryFeedback> feedback = (ArrayList<QueryFeedback>) value.clone();
      ListIterator<QueryFeedback> iter = feedback.listIterator();
      while (iter.hasNext()) {
        QueryFeedback next = iter.next();
        iter.set(next.clone());
      }
      return feedback;
    } else {
      return null;
    }
  }
}
