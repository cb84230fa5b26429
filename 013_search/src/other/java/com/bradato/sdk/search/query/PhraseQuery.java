package com.bradato.sdk.search.query;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.query.phrase.PhraseNear;
import com.bradato.sdk.search.query.phrase.PhraseNot;
import com.bradato.sdk.search.query.phrase.PhraseOr;
import com.bradato.sdk.search.query.phrase.SearchTerm;
import com.bradato.sdk.search.query.phrase.WildcardTerm;
import com.bradato.sdk.search.relevancy.ScoreMode;
import com.bradato.util.ObjectUtils;

import java.util.Map;
import java.util.Set;

/**
 * Represents a query string to the search engine.
 */
public class PhraseQuery extends Query {
	
	/** The default value for the wildcard parameter */
	public static final boolean DEFAULT_WILDCARD = true;
	
	/** The searching field */
	private String field = null;
	
	/** The query string */
	private Phrase phrase = null;
	
	/**
	 * Initializes this query to an empty phrase.
	 */
	public PhraseQuery() {
		// A null phrase is printed as PHRASE(...) holding only the parameters.
		this.phrase = null;
    }

	/**
	 * Constructs a new phrase query with the given phrase.
	 * @param term The term to query
	 */
	public PhraseQuery(String term) {
		// The field stays null.
		this.phrase = new SearchTerm(term);
	}
	
	/**
	 * Constructs a new phrase query with the given field and phrase.
	 * @param field The field to query
	 * @param term The term to query
	 */
	public PhraseQuery(String field, String term) {
		this.field = field;
		this.phrase = new SearchTerm(term);
	}

	/**
	 * Constructs a new phrase query with the given phrase.
	 * @param phrase The phrase to query
	 */
	public PhraseQuery(Phrase phrase) {
		// A single Phrase argument binds to this constructor rather than the varargs one, because
		// Java tries non-varargs overloads first. The phrase is therefore kept as given and not
		// wrapped by PhraseNear.phrase.
		this(null, phrase);
	}
	
	/**
	 * Constructs a new phrase query with the given field and phrase.
	 * @param field The field to query
	 * @param phrase The phrase to query
	 */
	public PhraseQuery(String field, Phrase phrase) {
		this.field = field;
		this.phrase = phrase;
	}
	
	/**
	 * Constructs a new phrase query with the given phrase expressions. The phrase expressions will be transformed into an {@link PhraseNear} internally.
	 * @param terms The phrase expressions of this query  
	 */
    public PhraseQuery(Phrase...terms) {
    	this(null, terms);
    }
	
	/**
	 * Constructs a new phrase query with the given phrase expressions. The phrase expressions will be transformed into an {@link PhraseNear} internally.
	 * @param field The field to query
	 * @param terms The phrase expressions of this query  
	 */
    public PhraseQuery(String field, Phrase...terms) {
    	this.field = field;
    	// Several terms are combined into one phrase by PhraseNear.phrase.
    	this.phrase = PhraseNear.phrase(terms);
    }

	/**
	 * Gets the field to query.
	 * @return The field to query
	 * @see #setField(String)
	 */
	public String getField() {
		return this.field;
	}
	
	/**
	 * Sets the field to query.
	 * @param value The field to query
	 * @see #getField()
	 */
	public void setField(String value) {
		// Null is allowed, and isMatchAll passes the field to Schema.isDefaultSearchField.
		this.field = value;
	}
	
	/**
	 * @see com.bradato.sdk.search.query.Query#setParameter(java.lang.String, java.lang.Object)
	 */
	@Override
	public void setParameter(String key, Object value) {
		// Keys are matched without regard to case but stored in lower case. Keys that are not
		// recognised go to the base class.
		if ( "quoted".equalsIgnoreCase(key) ) {
			this.setBooleanParameter("quoted", value);
		} else if ( "wildcard".equalsIgnoreCase(key) ) {
			this.setBooleanParameter("wildcard", value);
		} else if ( "score".equalsIgnoreCase(key) ) {
			// Only these four score names are accepted; getScoreMode maps "default" to TFIDF.
			this.setEnumParameter("score", value, "default", "tfidf", "position", "constant");
		} else if ( "tokenize".equalsIgnoreCase(key) ) {
			this.setBooleanParameter("tokenize", value);
		} else {
			super.setParameter(key, value);
		}
	}

	/**
	 * Tests whether this query is a match-all. A match-all query is any phrase query that matches all indexed documents.
	 * @return TRUE if this is a match all query
	 */
	public boolean isMatchAll() {
		// A match-all query needs a default search field and a non-null phrase that is itself
		// match-all.
		return Schema.isDefaultSearchField(this.field)  && (this.phrase != null) && this.phrase.isMatchAll();
	}
	
	/**
	 * Gets the scoring mode for this query. Without a score parameter, or with the value "default", TFIDF is returned.
	 * @return The scoring mode
	 */
	public ScoreMode getScoreMode() {
		String mode = this.getParameter("score", (String) null);
		// An absent score or "default" gives TFIDF. Any other value is upper-cased and looked up
		// with valueOf, which throws IllegalArgumentException if no ScoreMode has that name.
		if (mode == null || mode.equalsIgnoreCase("default")) 
				return ScoreMode.TFIDF;
		else
			return ScoreMode.valueOf(mode.toUpperCase());
	}
	
	/**
	 * Sets the scoring mode for this query.
	 * @param value The new scoring mode 
	 */
	public void setScoreMode(ScoreMode value) {
		// The value must not be null, and it is stored through setParameter as its toString form.
		this.setParameter("score", value.toString());
	}
	
	/**
	 * Gets the phrase of this query.
	 * @return The phrase node
	 */
	public Phrase getPhrase() {
		return this.phrase;
	}
	
	/**
	 * Sets the phrase of this query.
	 * @param value The phrase node
	 */
	public void setPhrase(Phrase value) {
		this.phrase = value;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Only the phrase is hashed, with a fixed value when it is null. This stays consistent
		// with equals, which also compares the field and parameters.
		return (this.phrase != null) ? this.phrase.hashCode() : 2389421;
	}

	/**
	 * @see com.bradato.sdk.search.query.Query#equals(java.lang.Object, java.util.Map, java.util.Set)
	 */
	@Override
	protected boolean equals(Object other, Map<String, Object> defaults, Set<String> ignore) {
		// The base class compares the parameters first; the field and phrase are compared only
		// when that succeeds.
		if ( other instanceof PhraseQuery && super.equals(other, defaults, ignore) ) {
			PhraseQuery o = (PhraseQuery) other;
			return ObjectUtils.equals(this.field, o.field) && ObjectUtils.equals(this.phrase, o.phrase);
		}
		return false;
	}
	
	/**
	 * @see com.bradato.sdk.search.query.Query#toString(java.lang.StringBuilder, boolean)
	 */
	@Override
	protected void toString(StringBuilder buffer, boolean compact) {
		if ( this.field != null ) {
			// A field prefix is written only when one is set, for example title:.
			buffer.append(this.field).append(':');
		}
		if ( this.phrase != null ) {
			// The bare phrase form is used only when there are no parameters and the phrase is
			// neither PhraseOr nor PhraseNot. Otherwise the phrase is wrapped as PHRASE(...).
			if ( this.containsParameters() || this.phrase.containsParameters(compact) || (this.phrase instanceof PhraseOr) || (this.phrase instanceof PhraseNot) ) {
				buffer.append("PHRASE(");
				this.phrase.toString(buffer, compact);
				this.appendParameters(buffer, compact);
				buffer.append(')');
			} else {
				this.phrase.toString(buffer, compact);
			}
		} else {
			buffer.append("PHRASE(");
			this.addParameters(buffer, compact);
			buffer.append(")");
		}
	}
	
	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public PhraseQuery clone() {
		PhraseQuery clone = (PhraseQuery) super.clone();
		// The phrase is cloned so that edits to the clone's phrase do not reach this query.
		if ( this.phrase != null ) { clone.phrase = this.phrase.clone(); }
		return clone;
	}

	/**
	 * Gets a new {@link PhraseQuery} with a match-all {@link WildcardTerm}.
	 * @return The new match-all query
	 */
	public static PhraseQuery matchAll() {
		// The field is null here.
		return new PhraseQuery(WildcardTerm.matchAll());
	}
	
	/**
	 * Gets a new {@link PhraseQuery} with the given field and a match-all {@link WildcardTerm}.
	 * @param field The field to query
	 * @return The new match-all query
	 */
	public static PhraseQuery matchAll(String field) {
		return new PhraseQuery(field, WildcardTerm.matchAll());
	}
}
