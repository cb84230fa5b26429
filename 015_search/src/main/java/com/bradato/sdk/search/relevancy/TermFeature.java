package com.bradato.sdk.search.relevancy;

/**
 * Definition of a feature derived directly from query terms.
 */
public class TermFeature extends RelevancyFeatureDef {  
  /** The name of the source field in the query. */
  private String sourceField;
  
  /** The name of the field to use in the feature definition or null if the same field. */
  private String field;
  
  /** Parameter to control the scoring of the term feature. */
  private ScoreMode scoreMode;
  
  /**
   * Creates a term feature with the given name.
   */
  public TermFeature(String name) {
    super(name);
    // Defaults to TFIDF, so a feature never given an explicit mode still has one.
    scoreMode = ScoreMode.TFIDF;
  }
  
  /**
   * Gets the name of the field used in the feature.
   */
  public String getField() {
    return field;
  }
  
  /**
   * Assigns the name of the field used in the feature.
   */
  public void setField(String value) {
    // A null value means the source field's own name is used.
    this.field = value;
  }
  
  /**
   * Gets the name of the source field from the query that contains the term being scored.
   */
  public String getSourceField() {
    return sourceField;
  }
  
  /**
   * Assigns the name of the source field.
   */
  public void setSourceField(String value) {
    this.sourceField = value;
  }
  
  /**
   * Gets the scoring mode to use.
   */
  public ScoreMode getScoreMode() {
    return scoreMode;
  }
  
  /**
   * Assigns the scoring mode to use.
   */
  public void setScoreMode(ScoreMode value) {
    this.scoreMode = value;
  }
}
