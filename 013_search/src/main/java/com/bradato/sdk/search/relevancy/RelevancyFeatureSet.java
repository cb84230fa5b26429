package com.bradato.sdk.search.relevancy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a feature set.
 */
public class RelevancyFeatureSet implements Serializable, Cloneable, Iterable<RelevancyFeatureDef> {

	/** The name of this feature set. */
	private String name;
	
	/** The features of this feature set. */
	private List<RelevancyFeatureDef> features = new ArrayList<RelevancyFeatureDef>();
	
	/**
	 * Constructs a new relevancy feature set with the given name.
	 * @param name The name of this feature set
	 */		
	public RelevancyFeatureSet(String name) {
		// The name is never null: null becomes an empty string.
		this.setName(name);
	}
	
	/**
	 * Gets the name of this feature set.
	 * @return The name of this feature set.
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Sets the name of this feature set.
	 * @param value The new name of this feature set
	 */
	public void setName(String value) {
		this.name = (value != null) ? value : "";
	}
	
	/**
	 * Gets the features of this feature set.
	 * @return The features of this feature set
	 * @see #setFeatures(List)
	 */
	public List<RelevancyFeatureDef> getFeatures() {
		// The live list is returned, so changes made through it alter this set directly.
		return this.features;
	}
	
	/**
	 * Sets the features of this feature set. This copies the supplied list.
	 * @param value The new features of this feature set
	 * @see #getFeatures()
	 */
	public void setFeatures(List<RelevancyFeatureDef> value) {
		// The list is copied; a null list becomes an empty one. Any null entries in the supplied
		// list are kept, unlike with addFeature.
		this.features = (value != null) ? new ArrayList<RelevancyFeatureDef>(value) : new ArrayList<RelevancyFeatureDef>();
	}
	
	/**
	 * Adds a new feature to this feature set.
	 * @param value The new feature to this feature set
	 */
	public void addFeature(RelevancyFeatureDef value) {
		if ( value != null ) {
			// Null features are skipped silently.
			this.features.add(value); 
		}
	}
	
	/**
	 * @see java.lang.Iterable#iterator()
	 */
	public Iterator<RelevancyFeatureDef> iterator() {
		return this.features.iterator();
	}
}
