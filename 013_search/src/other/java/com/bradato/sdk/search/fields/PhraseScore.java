package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.search.query.phrase.Phrase;

/**
 * Represents the keyword score for a given {@link Phrase}.
 */
public final class PhraseScore extends PhraseExpression {
	
	/**
	 * Constructs a new expression with the given field and phrase.
	 * @param field The field for this expression
	 * @param phrase The phrase for this expression
	 */
	public PhraseScore(String field, Phrase phrase) {
		// A null field becomes "*".
		super(field, phrase);
	}

	/**
	 * @see com.bradato.sdk.search.fields.PhraseExpression#getType(com.bradato.sdk.schema.Schema)
	 */
	@Override
	public SchemaField.Type getType(Schema schema) {
		// The result is always FLOAT, whatever the schema.
		return SchemaField.Type.FLOAT;
	}
	
	/**
	 * @see com.bradato.sdk.search.fields.PhraseExpression#equalsIgnoreAlias(com.bradato.sdk.search.fields.FieldExpression)
	 */
	@Override
	public boolean equalsIgnoreAlias(FieldExpression other) {
		// This type check is required because the base accepts any PhraseExpression. Without it, a
		// PositionScore with the same field and phrase would compare equal.
		return (other instanceof PhraseScore) && super.equalsIgnoreAlias(other);
	}
	
	/**
	 * @see com.bradato.sdk.search.fields.PhraseExpression#hashCode()
	 */
	public int hashCode() {
		// This defers to the base hash of the phrase.
		return super.hashCode();
	}
}
