package com.bradato.sdk.search.relevancy;

/**
 * Represents a term boost feature in a {@link RelevancyFeatureSet}
 */
public class TermBoostFeature extends RelevancyFeatureDef {
	
	
	/** The source searching field */
	private String sourceField;
	
	/** The searching field */
	private String field;
	
	/** The scoring mode */
	private ScoreMode scoreMode = ScoreMode.TFIDF;
	
	/**
	 * Constructs a new relevancy feature.
	 * @param name The name of the feature
	 */		
	public TermBoostFeature( String name ) {
		// The defaults are: TFIDF scoring, no field and no source field.
		super(name);
	}
	
	/**
	 * Gets the field, a value of NULL uses the default searching field. These allows fields other than the content field to be boosted by term.
	 * @return The field
	 */
	public String getField() {
		return this.field;
	}
	
	/**
	 * Sets the field, a value of NULL uses the default searching field.
	 * @param value The searching field
	 */
	public void setField(String value) {
		// A null field means the default searching field is used.
		this.field = value;
	}

	/**
	 * Gets the source field, if any that should be used to pull out a value to boost instead of the "currentQuery". This is useful to search on one field but to boost by another.
	 * @return The searching field
	 */
	public String getSourceField() {
		return this.sourceField;
	}
	
	/**
	 * Sets the source field, if any that should be used to pull out a value to boost instead of the "currentQuery". This is useful to search on one field but to boost by another.
	 * @param value The searching field
	 */
	public void setSourceField(String value) {
		// A null source field means the current query is used for the boost.
		this.sourceField = value;
	}
	
	/**
	 * Gets the scoring mode for this term boost.
	 * @return The scoring mode
	 */
	public ScoreMode getScoreMode() {
		return this.scoreMode;
	}
	
	/**
	 * Sets the scoring mode for this term boost.
	 * @param value The scoring mode
	 */
	public void setScoreMode(ScoreMode value) {
		// A null value is stored as given.
		this.scoreMode = value;
	}
}
