package com.bradato.sdk.search.relevancy;

import java.io.Serializable;
import java.util.Objects;

/**
 * The definition of a named relevancy feature. Each kind of feature extends it with its own
 * settings; {@link com.bradato.sdk.client.RelevancyModelApi} keeps features by their names.
 */
public abstract class RelevancyFeatureDef implements Serializable, Cloneable {

	/** The name of this feature */
	private String name;

	/**
	 * Constructs a feature without a name.
	 */
	protected RelevancyFeatureDef() {
	}

	/**
	 * Constructs a feature with the given name.
	 * @param name The name of the feature
	 */
	protected RelevancyFeatureDef(String name) {
		this.name = name;
	}

	/**
	 * @return The name of this feature
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(this.name);
	}

	/**
	 * Features are equal when they are of the same class and have the same name; subclasses
	 * add their own settings.
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) {
		// Compares classes, not instanceof. A subclass object is never equal to an object of
		// another class, which keeps equals symmetric.
		if ( other != null && other.getClass() == this.getClass() ) {
			return Objects.equals(this.name, ((RelevancyFeatureDef) other).name);
		}
		return false;
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public RelevancyFeatureDef clone() {
		try {
			// A shallow copy. Subclasses with mutable settings must copy those settings
			// themselves. The catch cannot run, because this class implements Cloneable.
			return (RelevancyFeatureDef) super.clone();
		} catch ( CloneNotSupportedException e ) {
			throw new RuntimeException(e);
		}
	}
}
