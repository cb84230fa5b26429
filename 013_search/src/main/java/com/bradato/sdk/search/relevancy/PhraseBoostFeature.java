package com.bradato.sdk.search.relevancy;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a feature in a {@link RelevancyFeatureSet} that will be a boost based on the phrase query of the search request
 */
public class PhraseBoostFeature extends RelevancyFeatureDef implements Iterable<PhraseBoostFeature.ScopeBoost> {
	
	/** The default minimum boost of the phrase boost */
	public static final int DEFAULT_MINIMUM = 0;
	
	/** The default distance of the phrase boost */
	public static final int DEFAULT_DISTANCE = 10;
	
	/** The default completeness of a scope boost */
	private static final int DEFAULT_COMPLETENESS = 0;
	
	/** The default ordered flag */
	public static final boolean DEFAULT_ORDERED = false;
	
	/** The source searching field */
	private String sourceField;
	
	/** The searching field */
	private String field;
	
	/** The minimum boost required for this feature to be calculated */
	private int minimum = DEFAULT_MINIMUM;
	
	/** The distance in which to consider terms a match */
	private int distance = DEFAULT_DISTANCE;
	
	/** The scoring mode */
	private ScoreMode scoreMode = ScoreMode.TFIDF;
	
	/** The flag indicating if the order of the terms is considered */
	private boolean ordered = false;
	
	/** Perform an exact match instead of tokenizing the value */
	private boolean exactMatch = false;
	
	/** The scope boosts */
	private List<ScopeBoost> scopeBoosts = new ArrayList<ScopeBoost>();
	
	/**
	 * Constructs a new relevancy feature.
	 * @param name The name of the feature
	 */		
	public PhraseBoostFeature( String name ) {
		// The defaults are: minimum 0, distance 10, TFIDF scoring, unordered, tokenized, and no
		// scope boosts.
		super(name);
	}
	
	/**
	 * Gets the searching field, a value of NULL uses the default searching field. These allows fields other than the content field to be phrase query.
	 * @return The searching field
	 */
	public String getField() {
		return this.field;
	}
	
	/**
	 * Sets the searching field, a value of NULL uses the default searching field.
	 * @param value The searching field
	 */
	public void setField(String value) {
		// A null field means the default searching field is used.
		this.field = value;
	}

	/**
	 * Gets the source field, if any that should be used to pull out a value to phrase boost instead of the "currentQuery". This is useful to search on one field but to boost by another.
	 * @return The searching field
	 */
	public String getSourceField() {
		return this.sourceField;
	}
	
	/**
	 * Sets the source field, if any that should be used to pull out a value to phrase boost instead of the "currentQuery". This is useful to search on one field but to boost by another.
	 * @param value The searching field
	 */
	public void setSourceField(String value) {
		// A null source field means the current query is used for the boost.
		this.sourceField = value;
	}
	
	/**
	 * Gets the minimum boost required for this feature to be calculated.
	 * @return The minimum boost required for this feature to be calculated
	 * @see #setMinimum(int	)
	 */
	public int getMinimum() {
		return this.minimum;
	}
	
	/**
	 * Sets the minimum boost required for this feature to be calculated.
	 * @param value The minimum boost required for this feature to be calculated.
	 * @see #getMinimum()
	 */
	public void setMinimum(int value) {
		// Any int is stored and no range check is done.
		this.minimum = value;
	}
	
	/**
	 * Gets the distance in which to consider tokens a match.
	 * @return The distance in which to consider tokens a match
	 * @see #setDistance(int)
	 */
	public int getDistance() {
		return this.distance;
	}
	
	/**
	 * Sets the distance in which to consider tokens a match.
	 * @param value The distance in which to consider tokens a match
	 * @see #getDistance()
	 */
	public void setDistance(int value) {
		// Any int is stored and no range check is done; the default is 10.
		this.distance = value;
	}
	
	/**
	 * Gets the flag indicating if the order of the cooccurs should be considered.
	 * @return The flag indicating if the order should be considered
	 */
	public boolean isOrdered() {
		return this.ordered;
	}
	
	/**
	 * Sets the flag indicating if the order of the cooccurs should be considered.
	 * @param value The flag indicating if the order should be considered
	 */
	public void setOrdered(boolean value) {
		// The default is false, matching DEFAULT_ORDERED.
		this.ordered = value;
	}
	
	/**
	 * Gets the scoring mode for this phrase query.
	 * @return The scoring mode
	 */
	public ScoreMode getScoreMode() {
		return this.scoreMode;
	}
	
	/**
	 * Sets the scoring mode for this phrase query.
	 * @param value The scoring mode
	 */
	public void setScoreMode(ScoreMode value) {
		// A null value is stored as given.
		this.scoreMode = value;
	}

	/**
	 * Tests if an exact match should be performed instead of tokenizing the value
	 * @return The flag indicating if an exact value match should be performed
	 */
	public boolean isExactMatch() {
		return this.exactMatch;
	}
	
	/**
	 * Sets the flag indicating if an exact value match should be performed instead of tokenizing the value.
	 * @param value The flag indicating if an exact value match should be performed instead of tokenizing the value
	 */
	public void setExactMatch(boolean value) {
		this.exactMatch = value;
	}
	
	/**
	 * Adds a scope boost to this feature.
	 * @param value The new scope boost
	 */
	public void addScopeBoost(ScopeBoost value) {
		// The value is appended as given, and a null is also added.
		this.scopeBoosts.add(value);
	}
	
	/**
	 * Gets a new list of the boosts of this feature.
	 * @return A new list of the boosts of this feature
	 * @see #setScopeBoosts(List)
	 */
	public List<ScopeBoost> getScopeBoosts() {
		// A copy is returned, so adding to or removing from it leaves this feature unchanged.
		return new ArrayList<ScopeBoost>(this.scopeBoosts);
	}
	
	/**
	 * Sets the boosts of this feature. The list is copied as only shallow clone so any subsequent changes of the values of the list do not affect this object.
	 * @param value The boosts of this feature.
	 */
	public void setScopeBoosts(List<ScopeBoost> value) {
		// The list is never null: null becomes an empty list. The list is copied, but the
		// ScopeBoost objects are shared with the caller.
		this.scopeBoosts = (value != null) ? new ArrayList<ScopeBoost>(value) : new ArrayList<ScopeBoost>();
	}
	
	/**
	 * @see java.lang.Iterable#iterator()
	 */
	public Iterator<ScopeBoost> iterator() {
		// This iterates the live list, so its remove changes this feature.
		return this.scopeBoosts.iterator();
	}

	/**
	 * @see com.bradato.sdk.search.relevancy.RelevancyFeatureDef#clone()
	 */
	@Override
	public PhraseBoostFeature clone() {
		PhraseBoostFeature clone = (PhraseBoostFeature) super.clone();
		// The list is copied, so adding or removing scope boosts on the clone leaves this feature.
		clone.scopeBoosts = new ArrayList<ScopeBoost>(this.scopeBoosts);
		return clone;
	}

	/**
	 * Represents a scope boost section in the phrase boost section of a relevancy request.
	 */
	public static final class ScopeBoost implements Serializable, Cloneable {

	    /** The scope name */
	    protected String name;

	    /** The scope boost */
	    protected int boost = 100;
	    
	    /** The completeness boost */
	    protected int completeness = DEFAULT_COMPLETENESS;
	    
	    /**
	     * The default constructor to allow cloning and (de)serialization.
	     */
	    private ScopeBoost() {
	    	// This gives a null name, a boost of 100 and completeness 0.
	    	this(null, 100, DEFAULT_COMPLETENESS);
	    }
	    
	    /**
	     * Initializes this object from its name and boost value.
	     * @param name The name of the scope
	     * @param boost The boost value of the scope
	     */
	    public ScopeBoost(String name, int boost) {
	    	// Completeness defaults to 0.
	    	this(name, boost, DEFAULT_COMPLETENESS);
	    }
	    
	    /**
	     * Initializes this object from its name and boost value.
	     * @param name The name of the scope
	     * @param boost The boost value of the scope
	     * @param completeness The completeness of this scope
	     */
	    public ScopeBoost(String name, int boost, int completeness) {
	    	this.name = name;
	    	this.boost = boost;
	    	this.completeness = completeness;
	    }

	    /**
	     * Gets the name of this scope.
	     * @return The name of this scope
	     */
	    public String getName() {
	        return this.name;
	    }
	    
	    /**
	     * Gets the boost value of this scope.
	     * @return The value of this scope
	     */
	    public int getBoost() {
	        return this.boost;
	    }

	    /**
	     * Gets the completeness value of this scope, this is a boost value applied based on the number of searching terms in the match.
	     * @return The completeness boost for each term
	     */
	    public int getCompleteness() {
	        return this.completeness;
	    }
	    
		/**
		 * @see java.lang.Object#hashCode()
		 */
	    public int hashCode() {
	    	// Completeness is left out of the hash, which stays consistent with equals.
	    	int hash = ObjectUtils.hashCode(this.name);
	    	hash = ObjectUtils.hashCode(hash, this.boost);
	        return hash;
	    }

	    /**
	     * @see java.lang.Object#equals(java.lang.Object)
	     */
	    public boolean equals(Object other) {
	    	if ( other != null && other instanceof ScopeBoost ) {
	    		ScopeBoost o = (ScopeBoost) other;
	    		// Name, boost and completeness must all match.
	    		return ObjectUtils.equals(this.name, o.name) && this.boost == o.boost && this.completeness == o.completeness;
	    	} else 
	    		return false;
	    }
	    
	    /**
	     * @see java.lang.Object#clone()
	     */
	    public ScopeBoost clone() {
	        try {
	            // A shallow copy is enough because all fields are Strings or ints.
	            return (ScopeBoost) super.clone();
	        } catch ( CloneNotSupportedException e ) {
	            throw new RuntimeException(e);
	        }
	    }

	    /**
	     * @see java.lang.Object#toString()
	     */
	    public String toString() {
	    	// The output shows the name and boost only, for example body:100, so boosts that
	    	// differ only in completeness print the same.
	    	return this.name + ":" + this.boost;
	    }
	}
}
