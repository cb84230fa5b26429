package com.bradato.sdk.search.relevancy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Represents a relevancy model.
 */
public class RelevancyModel implements Iterable<RelevancyModel.FeatureWeight>, Serializable, Cloneable {

	/**
	 * The key of the relevancy model warning.
	 */
	public static final String RELEVANCY_MODEL_WARNING = "relevancymodel.warning";
	
	/** The name of this model */
	private String name = "";
	
	/** The name of the feature set */
	private String featureSet;
	
	/** The name of the scoring model */
	private String scoringModel;
	
	/** The weight of features of this model */
	private List<FeatureWeight> weights = new ArrayList<FeatureWeight>();
	
	/**
	 * The default constructor.
	 */
	public RelevancyModel() {
	}
	
	/**
	 * Constructs a new relevancy model with the given name.
	 * @param name The name of this model
	 */		
	public RelevancyModel(String name) {
		// The name goes through the setter, so null becomes an empty string.
		this.setName(name);
	}
	
	/**
	 * Gets the name of this relevancy model.
	 * @return The name of this relevancy model.
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Sets the name of this relevancy model.
	 * @param value The new name of this relevancy model
	 */
	public void setName(String value) {
		// The name is never null, which lets hashCode and equals dereference it directly.
		this.name = (value != null) ? value : "";
	}
	
	/**
	 * Gets the name of the relevancy scoring model to use.
	 * @return The name of the scoring model.
	 */
	public String getScoringModel() {
		return this.scoringModel;
	}
	
	/**
	 * Sets the name of the relevancy scoring model to use.
	 * @param value The new name of the scoring model
	 */
	public void setScoringModel(String value) {
		this.scoringModel = value;
	}
	
	/**
	 * Gets the name of the feature set that this model is tied to.
	 * @return The name of the feature set
	 */
	public String getFeatureSet() {
		return this.featureSet;
	}
	
	/**
	 * Sets name of the feature set that this model is tied to.
	 * @param value The new name of the feature set
	 */
	public void setFeatureSet(String value) {
		this.featureSet = value;
	}
	
	/**
	 * Gets the weights of this model.
	 * @return The weights of this model
	 * @see #setWeights(List)
	 */
	public List<FeatureWeight> getWeights() {
		// The live list is returned, so changes made through it alter this model.
		return this.weights;
	}
	
	/**
	 * Sets the weights values of this model. This copies the supplied list.
	 * @param value The new weights of this model
	 * @see #getWeights()
	 */
	public void setWeights(List<FeatureWeight> value) {
		// The list is copied; a null list becomes an empty one. FeatureWeight objects are shared
		// with the caller.
		this.weights = (value != null) ? new ArrayList<FeatureWeight>(value) : new ArrayList<FeatureWeight>();
	}
	
	/**
	 * Adds a weight value to this model.
	 * @param feature The name of the feature
	 * @param weight The weight of the feature
	 */
	public void addWeight(String feature, float weight) {
		// A null feature name is stored as an empty string.
		this.weights.add(new FeatureWeight(feature, weight));
	}

	/**
	 * @see java.lang.Iterable#iterator()
	 */
	public Iterator<FeatureWeight> iterator() {
		return this.weights.iterator();
	}
	
	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Only the name is hashed, which stays consistent with equals because it also compares the
		// feature set, scoring model and weights.
		return this.name.hashCode();
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) {
		if ( other instanceof RelevancyModel ) {
			RelevancyModel o = (RelevancyModel) other;
			return this.name.equals(o.name)
					&& Objects.equals(this.featureSet, o.featureSet)
					&& Objects.equals(this.scoringModel, o.scoringModel)
					&& this.weights.equals(o.weights);
		} else {
			return false;
		}
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("RelevancyModel(")
			.append(this.name).append(", ")
			.append(this.featureSet).append(", ")
			.append(this.scoringModel).append(", ")
			.append(this.weights)
			.append(")");
		return buffer.toString();
	}
	
	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public RelevancyModel clone() {
		try {
			RelevancyModel clone = (RelevancyModel) super.clone();
			// The list is copied, but the mutable FeatureWeight entries are shared. Calling
			// setWeight through the clone also changes this model.
			clone.weights = new ArrayList<FeatureWeight>(this.weights);
			return clone;
		} catch ( CloneNotSupportedException e ) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Represents a weight value of a feature in this model.
	 */
	public static class FeatureWeight implements Serializable {
		
		/** The name of the value */
		private String feature = "";
		
		/** The weight of the value */
		private float weight = 1.0f;
		
		/**
		 * The default constructor to allow for cloning and serialization
		 */
		public FeatureWeight() {
		}
		
		/**
		 * Initializes this from its feature and value.
		 * @param feature The feature
		 * @param weight The weight
		 */
		public FeatureWeight(String feature, float weight) {
			this.setFeature(feature);
			this.setWeight(weight);
		}
		
		/**
		 * Gets the feature of this weight.
		 * @return The feature of this weight
		 */
		public String getFeature() {
			return this.feature;
		}
		
		/**
		 * Sets the feature of this weight.
		 * @param value The new feature of this weight
		 */
		public void setFeature(String value) {
			// The feature is never null, which lets hashCode and equals dereference it directly.
			this.feature = (value != null) ? value : "";
		}

		/**
		 * Gets the weight value of this weight.
		 * @return The weight value of this weight
		 */
		public float getWeight() {
			return this.weight;
		}
		
		/**
		 * Sets the weight value of this weight.
		 * @param value The new weight value of this weight
		 */
		public void setWeight(float value) {
			this.weight = value;
		}

		/**
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			// Only the feature is hashed, which stays consistent with equals because it also
			// compares the weight.
			return this.feature.hashCode();
		}

		/**
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object other) {
			if ( other instanceof FeatureWeight ) {
				FeatureWeight o = (FeatureWeight) other;
				// Weights are compared with float equality, so NaN never matches.
				return this.feature.equals(o.feature) && (this.weight == o.weight);
			} else {
				return false;
			}
		}
		
		/**
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			// The output looks like title=2.0.
			return this.feature + "=" + this.weight;
		}
	}
}
