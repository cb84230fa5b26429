package com.bradato.sdk.search.relevancy;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A base class for features that score a document based on words from a user's query.
 */
abstract class QueryBoostFeature extends RelevancyFeatureDef {
	/**
	 * Subclasses leave scoreMode out of toString when it equals this default.
	 */
	protected static final ScoreMode DEFAULT_SCORE_MODE = ScoreMode.TFIDF;
	private Set<String> sourceFields;
	private String field;
	private ScoreMode scoreMode = DEFAULT_SCORE_MODE;

	/**
	 * Create a query boost without specifying a name. Normally, you should specify a name.
	 */
	protected QueryBoostFeature() {
	}

	/**
	 * Create a query boost with the specified name.
	 *
	 * @param name the name of the feature
	 */
	protected QueryBoostFeature(String name) {
		super(name);
	}

	/**
	 * Get the field on which you want this feature to operate. Corresponds to the {@code field}
	 * parameter. By default, the query is scored against all text fields. You should usually accept
	 * this default unless you have a specific reason for wanting the score to be affected by terms in
	 * one particular field.
	 */
	public String getField() {
		return field;
	}

	/**
	 * Set the field on which you want this feature to operate. Corresponds to the {@code field}
	 * parameter. By default, the query is scored against all text fields. You should usually accept
	 * this default unless you have a specific reason for wanting the score to be affected by terms in
	 * one particular field.
	 */
	public void setField(String value) {
		this.field = value;
	}

	/**
	 * Get the source fields to score this feature against. Corresponds to the {@code
	 * sourceFields} parameter.
	 *
	 * @return a set of source field names, or {@code null}
	 */
	public Set<String> getSourceFields() {
		// Returns the stored set itself, not a copy, so changes made through it alter this
		// feature.
		return sourceFields;
	}

	/**
	 * Set the source fields to score this feature against. Corresponds to the {@code sourceFields}
	 * parameter.
	 *
	 * @param value a set of source field names, or {@code null} for the default
	 */
	public void setSourceFields(Set<String> value) {
		// An empty set is stored as null, so "no source fields" has one form. For example, after
		// passing an empty set, getSourceFields() returns null and equals treats the feature like
		// one given null. Non-empty sets are copied.
		this.sourceFields = (value != null && value.size() != 0) ? (new HashSet<>(value)) : (null);
	}

	/**
	 * Set the source fields to score this feature against. Corresponds to the {@code sourceFields}
	 * parameter.
	 *
	 * @param value one or more source field names, or {@code null} for the default
	 */
	public void setSourceFields(String... value) {
		// Duplicates collapse; for example, ("a", "a") gives {a}. No arguments or null gives null.
		this.sourceFields = (value != null && value.length != 0) ? (new HashSet<>(Arrays.asList(value))) : (null);
	}

	/**
	 * Get the scoring mode to use when scoring the feature. Corresponds to the {@code scoreMode}
	 * parameter.
	 */
	public ScoreMode getScoreMode() {
		return scoreMode;
	}

	/**
	 * Set the scoring mode to use when scoring the feature. Corresponds to the {@code scoreMode}
	 * parameter.
	 */
	public void setScoreMode(ScoreMode value) {
		this.scoreMode = value;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof QueryBoostFeature && super.equals(other)) {
			QueryBoostFeature o = (QueryBoostFeature)other;
			return  Objects.equals(sourceFields, o.sourceFields) &&
					Objects.equals(field, o.field) &&
					scoreMode == o.scoreMode;
		}
		return false;
	}

	@Override
	public QueryBoostFeature clone() {
		QueryBoostFeature clone = (QueryBoostFeature)super.clone();
		// The set is copied so the clone and the original do not share it. The field name and
		// score mode are immutable and are shared.
		clone.sourceFields = (sourceFields != null) ? (new HashSet<String>(sourceFields)) : (null);
		return clone;
	}

}
