package com.bradato.sdk.search.relevancy;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Represents a vector of named relevancy feature values.
 */
public class RelevancyFeatureVector implements Cloneable, Serializable {
	
	/** The initial names */
	private static final String[] INITIAL_NAMES = new String[0];
	
	/** The initial values */
	private static final float[] INITIAL_VALUES = new float[0];
	
	/** The feature names of this vector */
	private String[] names = INITIAL_NAMES;
	
	/** The feature values of this vector */
	private float[] values = INITIAL_VALUES;
	
	/** The current size (number of features) of this vector */
	private int size = 0;

	/**
	 * Constructs a new feature vector with an initial capacity.
	 * @param initialCapacity The initial capacity of this vector
	 */
	public RelevancyFeatureVector(int initialCapacity) {
		// A capacity of zero or less keeps the shared empty arrays. Because size equals length,
		// the first addFeature copies them before any write.
		if ( initialCapacity > 0 ) {
			this.names = new String[initialCapacity];
			this.values = new float[initialCapacity];
		}
	}
	
	/**
	 * Gets the name of this feature at the given index.
	 * @param index The feature index
	 * @return The name of the feature at the given index
	 */
	public String getFeatureName(int index) {
		// An index at or above size gives null, and a negative index throws
		// ArrayIndexOutOfBoundsException.
		return (index < this.size) ? this.names[index] : null;
	}
	
	/**
	 * Gets the value of this feature at the given index.
	 * @param index The feature index
	 * @return The value of the feature at the given index
	 */
	public float getFeatureValue(int index) {
		// An index at or above size gives 0, and a negative index throws
		// ArrayIndexOutOfBoundsException.
		return (index < this.size) ? this.values[index] : 0;
	}
	
	/**
	 * Adds a new feature to this vector.
	 * @param name The name of the field
	 * @param value The value of the field
	 */
	public void addFeature(String name, float value) {	
		if ( name != null ) {
			// Both arrays always grow together and stay parallel.
			if ( this.size == this.names.length ) {
				// The capacity doubles plus one, so from zero it goes 1, 3, 7, 15.
				int newCapacity = (this.size * 2) + 1;
				this.names = Arrays.copyOf(this.names, newCapacity);
				this.values = Arrays.copyOf(this.values, newCapacity);
			}
			this.names[this.size] = name;
			this.values[this.size] = value;
			this.size++;
		} else {
			// A null name is rejected because equals dereferences every stored name.
			throw new IllegalArgumentException("Feature name must not be null");
		}
	}
	
	/**
	 * Gets the size of this vector.
	 * @return The size of this vector
	 */
	public int size() {
		return this.size;
	}
	
    /**
     * @see java.lang.Object#clone()
     */
	@Override
	public RelevancyFeatureVector clone() {
		try {
			RelevancyFeatureVector clone = (RelevancyFeatureVector) super.clone();
			// The arrays are trimmed to size, so the clone's first addFeature grows its capacity.
			clone.names = Arrays.copyOf(this.names, this.size);
			clone.values = Arrays.copyOf(this.values, this.size);
			return clone;
		} catch ( CloneNotSupportedException e ) {
			throw new RuntimeException(e);
		}
	}
	
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
	@Override
	public boolean equals(Object other) {
		if ( other instanceof RelevancyFeatureVector ) {
			RelevancyFeatureVector o = (RelevancyFeatureVector) other;
			if ( this.size == o.size ) {
				for ( int i = 0; i < this.size; i++ ) {
					// Comparison is by position, so the same features in a different order are
					// unequal. The float comparison treats NaN as unequal and treats 0.0 and -0.0
					// as equal.
					if ( this.values[i] != o.values[i] || !this.names[i].equals(o.names[i]) ) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}
	
    /**
     * @see java.lang.Object#hashCode()
     */
	@Override
	public int hashCode() {
		int hash = 1;
		for ( int i = 0; i < this.size; i++ ) {
			// 0.0 and -0.0 compare equal, so both hash as zero.
			float value = this.values[i];
			hash = 31 * hash + this.names[i].hashCode();
			hash = 31 * hash + (value == 0 ? 0 : Float.floatToIntBits(value));
		}
		return hash;
	}
	
    /**
     * @see java.lang.Object#toString()
     */
	@Override
	public String toString() {
		if ( this.size > 0 ) {
			StringBuilder buffer = new StringBuilder();
			// The output looks like [a=1.0] [b=2.5], and an empty vector gives an empty string.
			buffer.append('[').append(this.names[0]).append('=').append(this.values[0]).append(']');
			for ( int i = 1; i < this.size; i++ ) {
				buffer.append(' ')
				.append('[').append(this.names[i]).append('=').append(this.values[i]).append(']');
			}
			return buffer.toString();
		} else {
			return "";
		}
	}
}
