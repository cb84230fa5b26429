package com.bradato.sdk.search.relevancy;

import com.bradato.util.SerializationUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Represents an arbitrary, dynamically-allocated list of real-valued features and their weights.  A
 * feature vector can be used to represent the feature weights used to compute the relevancy score
 * of a document for the current query.<p>
 *
 * The vector may be {@link #score(RelevancyFeatureVector) scored} against another feature vector to
 * determine the similarity of the vectors.<p>
 *
 * For document feature vectors, features should be named to provide the greatest convenience for
 * query-time adjustment of the vector.  e.g.:<pre>
 *
 *   featureName=fieldName:value
 *
 * </pre>
 *
 *
 */
public class RelevancyFeatureVector implements Cloneable, Serializable {
  private static final String [] INITIAL_NAMES = new String [0];
  private static final float [] INITIAL_VALUES = new float [0];

  /**
   * Names are kept sorted over the first size entries so every lookup can use binary search;
   * values stay aligned by index.
   */
  private String [] names = INITIAL_NAMES;
  private float [] values = INITIAL_VALUES;
  private int size = 0;


  ////////////////////////////////////////////////////////////////////////////
  // CONSTRUCTION
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Creates a feature vector with the default initial capacity.
   */
  public RelevancyFeatureVector() {
    this(10);
  }


  /**
   * Creates a feature vector with the given initial capacity.
   *
   * @param initialCapacity  the number of features to allocate room for
   */
  public RelevancyFeatureVector(int initialCapacity) {
    if (initialCapacity > 0) {
      names = new String [initialCapacity];
      values = new float [initialCapacity];
    }
  }



  ////////////////////////////////////////////////////////////////////////////
  // ACCESSOR METHODS
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Removes all the features from this vector.
   */
  public void clear() {
    // Names are cleared so the strings can be collected; values are left as they are since only
    // size limits reads.
    for (int i = 0; i < size; i++) {
      names[i] = null;
    }
    size = 0;
  }


  /**
   * Returns the name of the feature at the given index.
   * @param index  the feature index
   * @return a feature name, or null if the index is invalid
   */
  public String getFeatureName(int index) {
    // Only the upper bound is checked, so a negative index still throws.
    return index < size ? names[index] : null;
  }


  /**
   * Returns the value of the feature at the given index.
   * @param index  the feature index
   * @return a feature value, or 0 if the index is invalid.
   */
  public float getFeatureValue(int index) {
    return index < size ? values[index] : 0.0f;
  }



  ////////////////////////////////////////////////////////////////////////////
  // FEATURE VECTOR METHODS
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Returns the sum of the products of each feature's value for this vector
   * and the value with the same name in another vector.
   *
   * @param other  another feature vector
   * @return The computed score.
   */
  public double score(RelevancyFeatureVector other) {
    if (other != null) {
      // The smaller vector drives the loop and each name is searched in the larger one.
      RelevancyFeatureVector a = size < other.size ? this : other;
      RelevancyFeatureVector b = a == this ? other : this;
      double score = 0.0;
      // merge the sorted names until one list is exhausted
      for (int i = 0, start = 0;  i < a.size && start < b.size;  i++) {
        int index = Arrays.binarySearch(b.names, start, b.size, a.names[i]);
        if (index < 0) {
          // A missing name leaves start at its insertion point; since both lists are sorted, later
          // names cannot lie earlier.
          start = -index - 1;
        }
        else {
          score += a.values[i] * b.values[index];
          start = index + 1;
        }
      }
      return score;
    }
    return 0.0;
  }


  /**
   * Adds the features from the given vector to this vector.
   *
   * @param value  the feature vector to add; may be null
   */
  public void addFeatures(RelevancyFeatureVector value) {
    if (value != null) {
      // add each feature, tracking where the binary search starts.
      // no need to search more of the list than we already have
      for (int i = 0, start = 0;  i < value.size;  i++) {
        int index = Arrays.binarySearch(names, start, size, value.names[i]);
        if (index < 0) {
          insert(-index - 1, value.names[i], value.values[i]);
          // After inserting at position p, the next search starts at p + 1, which is the negation
          // of the negative search result.
          start = -index;
        }
        else {
          values[index] = value.values[i];
          start = index + 1;
        }
      }
    }
  }


  /**
   * Adds or replaces the feature with the given name and value.
   *
   * @param name  the feature name
   * @param value  the feature value
   * @return this vector
   * @throws IllegalArgumentException  if <code>name</code> is null
   */
  public RelevancyFeatureVector addFeature(String name, float value) {
    if (name != null) {
      int index = Arrays.binarySearch(names, 0, size, name);
      if (index < 0) {
        insert(-index - 1, name, value);
      }
      else {
        values[index] = value;
      }
      return this;
    }
    throw new IllegalArgumentException("Feature name must not be null");
  }


  /**
   * Adds the given value to the named feature if it is in the vector or adds a
   * new feature if it is not.
   *
   * @param name  the feature name
   * @param amount  the value to add to the named feature
   * @return the new value of the feature
   * @throws IllegalArgumentException  if <code>name</code> is null
   */
  public float addFeatureValue(String name, float amount) {
    if (name != null) {
      int index = Arrays.binarySearch(names, 0, size, name);
      if (index < 0) {
        insert(-index - 1, name, amount);
        return amount;
      }

      float value = values[index] + amount;
      values[index] = value;
      return value;
    }
    throw new IllegalArgumentException("Feature name must not be null");
  }


  // inserts the given feature at the given location
  private void insert(int index, String name, float value) {
    // expand the arrays if necessary
    if (size == names.length) {
      // Growth doubles plus one, so an empty vector of capacity 0 grows to 1, then 3, then 7.
      int newCapacity = size * 2 + 1;
      names = Arrays.copyOf(names, newCapacity);
      values = Arrays.copyOf(values, newCapacity);
    }

    // shift the list
    for (int i = size;  i > index;  i--) {
      names[i] = names[i - 1];
      values[i] = values[i - 1];
    }
    names[index] = name;
    values[index] = value;
    size++;
  }


  /**
   * Returns the number of features in the vector.
   * @return the number of features
   */
  public int size() {
    return size;
  }


  /**
   * Returns a shallow copy of this vector.  The new vector will be exactly the same size as
   * the current vector.
   */
  public RelevancyFeatureVector clone() {
    try {
      RelevancyFeatureVector clone = (RelevancyFeatureVector)super.clone();
      // Trimmed to size, so the clone has no spare capacity and grows on its first insert.
      clone.names = Arrays.copyOf(names, size);
      clone.values = Arrays.copyOf(values, size);
      return clone;
    }
    catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }



  ////////////////////////////////////////////////////////////////////////////
  // OBJECT METHODS
  ////////////////////////////////////////////////////////////////////////////

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // only the used part of the arrays is hashed
    for (int i = 0;  i < size;  i++) {
      result = prime * result + names[i].hashCode() + Float.hashCode(values[i]);
    }
    return result;
  }


  @Override
  public boolean equals(Object other) {
    if (other instanceof RelevancyFeatureVector) {
      RelevancyFeatureVector o = (RelevancyFeatureVector)other;
      if (size == o.size) {
        for (int i = 0;  i < size;  i++) {
          // Float values are compared with !=, so NaN never equals itself and 0.0 equals -0.0.
          if (values[i] != o.values[i] || !names[i].equals(o.names[i])) return false;
        }
        return true;
      }
    }
    return false;
  }


  private static void encode(StringBuilder buffer, String value) {
    try {
      buffer.append(URLEncoder.encode(value, StandardCharsets.UTF_8.name()));
    }
    catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }


  private static String decode(String value) {
    try {
      return URLDecoder.decode(value, StandardCharsets.UTF_8.name());
    }
    catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }


  /**
   * Returns a string representation of the feature vector.  The string
   * will contain a comma-separated list of the url-encoded features in the list.
   * Strings will be url-encoded according to the rules of {@link URLEncoder}.
   *
   * @return a string representation, or an empty string if there are no features
   */
  @Override
  @JsonValue
  public String toString() {
    if (size > 0) {
      StringBuilder buffer = new StringBuilder();
      encode(buffer, names[0]);
      // Only names are URL-encoded; values are written as Java float text, which contains neither
      // ',' nor '='.
      buffer.append('=').append(values[0]);
      for (int i = 1;  i < size;  i++) {
        buffer.append(',');
        encode(buffer, names[i]);
        buffer.append('=').append(values[i]);
      }
      return buffer.toString();
    }
    return "";
  }



  ////////////////////////////////////////////////////////////////////////////
  // STATIC METHODS
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Converts any object to a feature vector.  The following types of objects can be converted:<pre>
   *
   *   {@link RelevancyFeatureVector}: if <code>value</code> is a FeatureVector,
   *        it will be returned unmodified.
   *
   *   Any other object:  first, the object's toString method will be
   *      called to convert it to a string.  Then, the string will be parsed
   *        according to the rules for {@link #valueOf(String)}.
   *
   * </pre>
   *
   * @param value  the object to convert
   * @return a feature vector representation
   */
  public static RelevancyFeatureVector valueOf(Object value) {
    if (value instanceof RelevancyFeatureVector) return (RelevancyFeatureVector)value;
    if (value != null) return valueOf(value.toString());
    return null;
  }


  /**
   * Creates a new feature vector by parsing the given string.  The given string must
   * contain a comma-separated list of the url-encoded features in the list.
   *
   * @param value  a string to parse
   * @return a feature vector, or <code>null</code> if the value is empty
   * @throws IllegalArgumentException  if any part of the string is invalid
   */
  @JsonCreator
  public static RelevancyFeatureVector valueOf(String value) {
    if (value != null && value.length() != 0) {
      // Encoded names cannot contain a raw ',' or '=', so splitting on them is unambiguous.
      String [] f = value.split(",");
      // The capacity is the feature count, so duplicate names just leave spare room, with the last
      // value kept.
      RelevancyFeatureVector v = new RelevancyFeatureVector(f.length);
      for (String e : f) {
        int pos = e.indexOf('=');
        if (pos == -1) throw new IllegalArgumentException(value);
        // The value part is not decoded, matching toString; a bad number throws
        // NumberFormatException.
        v.addFeature(decode(e.substring(0, pos)),
          Float.parseFloat(e.substring(pos + 1)));
      }
      return v;
    }
    return null;
  }


  /**
   * Writes this vector to the given output.
   *
   * @param out  the output
   * @throws IOException  if a write error occurs
   */
  public void writeExternal(DataOutput out) throws IOException {
    out.writeInt(size);
    for (int i = 0;  i < size;  i++) {
      SerializationUtils.writeString(out, names[i]);
      out.writeFloat(values[i]);
    }
  }


  /**
   * Reads a vector that was serialized with a previous call to {@link #writeExternal(DataOutput)}.
   *
   * @param in  the input
   * @return a vector
   * @throws IOException  if a read error occurs
   */
  public static RelevancyFeatureVector valueOf(DataInput in) throws IOException {
    int size = in.readInt();
    // A negative count allocates no capacity and the loop reads nothing, giving an empty vector.
    RelevancyFeatureVector f = new RelevancyFeatureVector(size);
    for (int i = 0;  i < size;  i++) {
      String name = SerializationUtils.readString(in);
      float value = in.readFloat();
      // addFeature re-sorts by name, so input need not be ordered, and a null name throws.
      f.addFeature(name, value);
    }
    return f;
  }
}
