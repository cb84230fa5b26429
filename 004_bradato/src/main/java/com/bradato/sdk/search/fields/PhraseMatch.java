/*
 * BOOLEAN-typed phrase expression that takes everything except its type and parsing from
 * PhraseExpression. Its equals also requires the other object to be a PhraseMatch.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.search.query.Queries;
import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.util.StringParser;

/**
 * Indicates whether the given field matches the search phrase. If so, this expression is true,
 * otherwise, it is false.
 *
 */
public final class PhraseMatch extends PhraseExpression {

  public PhraseMatch(String field, Phrase phrase) {
    super(field, phrase);
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    return SchemaField.Type.BOOLEAN;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof PhraseMatch && super.equals(other);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }
  
  public static PhraseMatch valueOf(StringParser reader) {
    // Reads a field name, then a required colon, then a phrase through Queries.readPhrase, and
    // builds the match from those two parts.
    String fieldName = reader.readString();
    reader.require(StringParser.TokenType.COLON);
    final Phrase phrase = Queries.readPhrase(reader);
    return new PhraseMatch(fieldName, phrase);
  }  
}
