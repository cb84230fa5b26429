package com.bradato.sdk.search.fields;

import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.util.FieldExpressionHandler;
import com.bradato.util.ObjectUtils;
import com.bradato.util.query.QueryHandler;

/**
 * Provides a common base class for phrase expressions.
 */
abstract class PhraseExpression extends FieldExpression {
	
	/** The field of this expression */ 
	private String fieldName = "*";
	
	/** The phrase of this expression */
	private Phrase phrase = null;
	
	/**
	 * Initializes this expression from the given field and phrase.
	 * @param field The field for this expression
	 * @param phrase The phrase for this expression
	 */
	public PhraseExpression(String field, Phrase phrase) {
		// A null field becomes "*", while a null phrase is kept as it is.
		this.setFieldName(field);
		this.setPhrase(phrase);
	}

	/**
	 * @see com.bradato.sdk.search.fields.FieldExpression#getFieldName()
	 */
	public String getFieldName() {
		return this.fieldName;
	}
	
	/**
	 * Sets the field argument of this expression.
	 * @param value The new field name argument (defaults to '*' if NULL is given)
	 */
	public void setFieldName(String value) {
		// The field is never null; "*" is the default, and toString prints it unquoted.
		this.fieldName = (value != null) ? value : "*";
	}
	
	/**
	 * Gets the phrase of this expression.
	 * @return The phrase of this expression
	 */
	public Phrase getPhrase() {
		return this.phrase;
	}
	
	/**
	 * Sets the phrase of this expression.
	 * @param value The new phrase of this expression
	 */
	public void setPhrase( Phrase value ) {
		this.phrase = value;
	}
	
	/**
	 * @see com.bradato.sdk.search.fields.FieldExpression#hasChildren()
	 */
	@Override
	public boolean hasChildren() {
		return false;
	}

	/**
	 * @see com.bradato.sdk.search.fields.FieldExpression#isConstant()
	 */
	@Override
	public boolean isConstant() {
		return false;
	}

	/**
	 * @see com.bradato.sdk.search.fields.FieldExpression#rewriteChildren(com.bradato.util.FieldExpressionHandler)
	 */
	@Override
	public FieldExpression rewriteChildren(FieldExpressionHandler handler) {
		return this;
	}

	/**
	 * @see com.bradato.sdk.search.fields.FieldExpression#rewrite(com.bradato.util.query.QueryHandler, boolean)
	 */
	@Override
	public void rewrite(QueryHandler handler, boolean recursive) {
		// With no phrase there is nothing for the handler to rewrite, so the expression is left as
		// it is.
		if ( this.phrase != null ) {
			PhraseQuery query = new PhraseQuery(this.fieldName, this.phrase);
			Query rewrite = handler.handleQuery(query);
			// A phrase rewrite replaces both the field and the phrase with the returned values.
			if ( rewrite instanceof PhraseQuery ) {
				PhraseQuery r = (PhraseQuery) rewrite;
				this.fieldName = r.getField();
				this.phrase = r.getPhrase();
			} else if ( rewrite != null ) {
				// A rewrite that is not a phrase query cannot be held here, so the field and
				// phrase are read back from the query that was passed to the handler.
				this.fieldName = query.getField();
				this.phrase = query.getPhrase();
			} else {
				// A null rewrite drops the phrase, and toString then prints NULL() in its place.
				this.phrase = null;
			}
		}
	}

	/**
	 * @see com.bradato.sdk.search.fields.FieldExpression#toString(java.lang.StringBuilder, com.bradato.sdk.search.fields.FieldExpression.StringMode)
	 */
	@Override
	protected void toString(StringBuilder buffer, StringMode mode) {
		// The tag is the subclass name in upper case, for example PHRASESCORE( or POSITIONSCORE(.
		buffer.append(this.getClass().getSimpleName().toUpperCase()).append('(');
		if ( this.fieldName.equals("*") ) {
			buffer.append('*');
		} else {
			quote(buffer, this.fieldName);
		}
		buffer.append(':');
		if ( this.phrase != null ) {
			// ALIAS mode passes true to the phrase, which is the same flag PhraseQuery passes as
			// compact.
			this.phrase.toString(buffer, (mode == StringMode.ALIAS));
		} else {
			buffer.append("NULL()");
		}
		buffer.append(')');
	}

	/**
	 * @see com.bradato.sdk.search.fields.FieldExpression#equalsIgnoreAlias(com.bradato.sdk.search.fields.FieldExpression)
	 */
	@Override
	public boolean equalsIgnoreAlias(FieldExpression other) {
		// Any PhraseExpression is accepted here, so subclasses must narrow the type themselves.
		if ( other instanceof PhraseExpression) {
			PhraseExpression o = (PhraseExpression) other;
			return ObjectUtils.equals(this.fieldName, o.fieldName)
					&& ObjectUtils.equals(this.phrase, o.phrase);
		}
		return false;
	}
	
	/**
	 * @see com.bradato.sdk.search.fields.FieldExpression#hashCode()
	 */
	@Override
	public int hashCode() {
		// The field name is left out of the hash, which stays consistent with equality;
		// expressions that differ only in field share a hash.
		return ObjectUtils.hashCode(super.hashCode(), this.phrase);
	}
}
