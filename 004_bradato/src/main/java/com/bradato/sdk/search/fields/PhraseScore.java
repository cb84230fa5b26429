/*
 * FLOAT-typed phrase expression that carries a ScoreMode alongside the field and phrase. The mode
 * is printed after the phrase only when it differs from DEFAULT_SCORE_MODE. valueOf reads it from
 * an optional keyword after a comma, so the default mode survives a print-and-parse round trip
 * without ever being written.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.search.query.Queries;
import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.relevancy.ScoreMode;
import com.bradato.sdk.util.StringParser;

/**
 * Scores the given field with respect to the search phrase and returns a floating point value that
 * indicates the degree of matching.
 *
 */
public final class PhraseScore extends PhraseExpression {

  /**
   * The default method of scoring a phrase.
   */
  public static ScoreMode DEFAULT_SCORE_MODE = ScoreMode.TFIDF;
  /**
   * Starts as the default and is compared by identity in equals.
   */
  private ScoreMode scoreMode = DEFAULT_SCORE_MODE;
  
  public PhraseScore(String field, Phrase phrase) {
    super(field, phrase);
  }
  
  public PhraseScore(String field, Phrase phrase, ScoreMode scoreMode) {
    super(field, phrase);
    this.scoreMode = scoreMode;
  }

  public ScoreMode getScoreMode() {
    return scoreMode;
  }

  public void setScoreMode(ScoreMode value) {
    // Null falls back to the default mode instead of being stored.
    scoreMode = (value != null) ? value : DEFAULT_SCORE_MODE;
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    return SchemaField.Type.FLOAT;
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof PhraseScore && super.equals(other)) {
      PhraseScore o = (PhraseScore) other;
      return scoreMode == o.scoreMode;
    }
    return false;
  }

  @Override
  protected void appendParameters(StringBuilder buffer) {
    // Compared with the current default, so TFIDF is left out and any other mode prints as a
    // comma, a space and the mode name.
    if (scoreMode != DEFAULT_SCORE_MODE) {
      buffer.append(", ").append(scoreMode);
    }
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }
  
  public static PhraseScore valueOf(StringParser reader) {
    String fieldName = reader.readString();
    reader.require(StringParser.TokenType.COLON);
    final Phrase phrase = Queries.readPhrase(reader);
    if (reader.expect(StringParser.TokenType.COMMA)) {
      // The keyword is upper-cased before lookup, so both tfidf and TFIDF give ScoreMode.TFIDF.
      return new PhraseScore(fieldName, phrase, ScoreMode.valueOf(reader.readKeyword().toUpperCase()));
    }
    return new PhraseScore(fieldName, phrase);
  }


}
