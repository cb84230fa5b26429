package com.bradato.sdk.esb;

import com.bradato.util.ObjectUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * The properties that travel with a platform message. Property names are matched regardless of
 * case; a property may hold null.
 */
public class MessageMetadata extends TreeMap<String, Object> implements Cloneable {
  private static final long serialVersionUID = 1L;

  public MessageMetadata() {
    // Names match regardless of case, so "Type" and "type" are one property; the key is kept as
    // first put.
    super(String.CASE_INSENSITIVE_ORDER);
  }

  public Object getProperty(String key) {
    return get(key);
  }

  public String getProperty(String key, String defaultValue) {
    return ObjectUtils.toStringValue(get(key), defaultValue);
  }

  public int getProperty(String key, int defaultValue) {
    return ObjectUtils.toIntValue(get(key), defaultValue);
  }

  public long getProperty(String key, long defaultValue) {
    return ObjectUtils.toLongValue(get(key), defaultValue);
  }

  public boolean getProperty(String key, boolean defaultValue) {
    return ObjectUtils.toBooleanValue(get(key), defaultValue);
  }

  public void setProperty(String key, Object value) {
    put(key, value);
  }

  /** A rough size in bytes: the names and text values at two bytes a character. */
  public long getEstimatedSize() {
    long size = 0;
    for (Map.Entry<String, Object> entry : entrySet()) {
      Object value = entry.getValue();
      // Each entry costs 32 bytes plus two per name character; a text value adds two per
      // character, and any other value adds 16. For example, "id" with "abc" costs 32 + 4 + 6 =
      // 42.
      size += 32 + 2L * entry.getKey().length() + (value instanceof CharSequence ? 2L * ((CharSequence) value).length() : 16);
    }
    return size;
  }

  @Override
  public MessageMetadata clone() {
    // A shallow copy: the values are shared with the original.
    return (MessageMetadata) super.clone();
  }
}
