package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.search.HighlightMode;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryHandler;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.parser.QueryParsers;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

/**
 * Field expression for highlighted field excerpts. These excerpts may also be known as snippets or fragments
 * outside the context of a field expression.
 */
public class Teaser extends UnaryFieldExpression
{
	///////////////////////////////////////////////////////////////////////////
	// Constants
	//

	private static final QueryParsers queryParser = new QueryParsers();

	//
	// Attributes
	//
	
	private String fallbackField = null;
	/**
	 * Each option below starts as null, meaning "not set": toString leaves it out and the default
	 * behavior applies.
	 */
	private Boolean fragment = null;
	private Boolean mergeFragments = null;
	private Integer numFragments = null;
	private Integer fragmentSize = null;
	private String highlightScope = null;
	private String separator = null;
	private String tokenizer = null;
	private String fragmentScope = null;
	private HighlightMode highlightMode = null;
	private String matchScope = null;
	private String[] whitelist = null;
	
	/**
	 * Optional query used for highlighting; null means the caller's default query is used, see
	 * getQuery(Query).
	 */
	private Query query = null;


	/**
	 * Constructs a new <code>Teaser</code> field expression with the given
	 * field name.
	 * 
	 * @param fieldName the name of the field to highlight
	 */
	public Teaser(String fieldName)
	{
		// A plain field name is wrapped as a StoredField so that both constructors share one
		// parent-expression path.
		this(new StoredField(fieldName));
	}

	/**
	 * Constructs a new <code>Teaser</code> field expression with the given
	 * field expression to highlight.
	 * 
	 * @param expression a <code>FieldExpression</code> to highlight
	 */
	public Teaser(FieldExpression expression)
	{
		super(expression);
	}
	
	//
	// FieldExpression
	//

	@Override
	public boolean isConstant()
	{
		// Always false, even over a constant parent, so the teaser is never treated as a fixed
		// value.
		return false;
	}

	@Override
	public SchemaField.Type getType(Schema schema)
	{
		return SchemaField.Type.STRING;
	}


	//
	// Optional Arguments
	//

	public Query getQuery()
	{
		return query;
	}
	
	/**
	 * Returns this teaser's own query when one is set, otherwise the given default, which may
	 * itself be null.
	 */
	public Query getQuery(Query defaultQuery)
	{
		return (query == null ? defaultQuery : query);
	}
	
	public void setQuery(Query value)
	{
		query = value;
	}


	/**
	 * Sets the optional tokenizer field name.
	 * 
	 * @param tokenizer the optional tokenizer field name
	 */
	public void setTokenizer(String tokenizer)
	{
		this.tokenizer = tokenizer;
	}

	/**
	 * Gets the tokenizer field name, if any.
	 * 
	 * @return the field name, or <code>null</code>
	 */
	public String getTokenizer()
	{
		return tokenizer;
	}

	public String getHighlightScope()
	{
		return highlightScope;
	}

	public void setHighlightScope(String value)
	{
		highlightScope = value;
	}

	public String getMatchScope()
	{
		return matchScope;
	}

	/**
	 * Sets a full-text match scope that defines which field(s) and weights will be used for
	 * the highlighted field data.
	 * 
	 * @param value the match scope with optional weights
	 */
	public void setMatchScope(String value)
	{
		matchScope = value;
	}

	/**
	 * Retrieves the content mode preference.
	 * 
	 * @return the mode, or <code>null</code>
	 */
	public HighlightMode getHighlightMode()
	{
		return highlightMode;
	}

	/**
	 * Sets the content mode preference. Set to <code>null</code> to clear.
	 * 
	 * @param value the mode, or <code>null</code>
	 */
	public void setHighlightMode(HighlightMode value)
	{
		highlightMode = value;
	}

	/**
	 * Sets the fallback field name for use if the primary field is
	 * empty. Set to <code>null</code> to clear the fallback.
	 * 
	 * @param field the fallback field name, or <code>null</code>
	 */
	public void setFallbackField(String field)
	{
		this.fallbackField = field;
	}

	/**
	 * Gets the fallback field name, if any.
	 * 
	 * @return the fallback field name, or <code>null</code>
	 */
	public String getFallbackField()
	{
		return fallbackField;
	}
	
    /**
     * Fragment in which to find accumulated document content.
     * 
     * @param value the fragment scope/fragment
     */
    public void setFragmentScope(String value)
    {
    	fragmentScope = value;
    }

    /**
     * Retrieves the name of the fragment in which to find accumulated document content.
     * 
     * @return the fragment scope/fragment name
     */
    public String getFragmentScope()
    {
    	return fragmentScope;
    }

    /**
     * Sets the separator to use when a field contains multiple values.
     * 
     * @param value the separator, or <code>null</code>
     */
    public void setSeparator(String value)
    {
    	separator = value;
    }

    /**
     * Gets the separator to use when a field contains multiple values.
     * 
     * @return the separator, or <code>null</code>
     */
    public String getSeparator()
    {
    	return separator;
    }

    /**
     * Sets whether to return highlighted fragments or a whole value.
     * 
     * @param value <code>true</code> to return fragments, or <code>false</code> to return the whole field
     */
    public void setFragment(Boolean value)
    {
    	fragment = value;
    }

    /**
     * Gets whether to return highlighted fragments or a whole value.
     * 
     * @return <code>true</code> to return fragments, or <code>false</code> to return the whole field, or <code>null</code> for default behavior
     */
    public Boolean isFragment()
    {
    	return fragment;
    }

    /**
     * Sets whether consecutive highlighted fragments are merged or returned separately.
     * 
     * @param value <code>true</code> to merge fragments, or <code>false</code> to return separate fragments
     */
    public void setMergeFragments(Boolean value)
    {
    	mergeFragments = value;
    }

    /**
     * Gets whether consecutive highlighted fragments are merged or returned separately.
     * 
     * @return <code>true</code> to merge fragments, or <code>false</code> to return separate fragments, or <code>null</code> for default behavior
     */
    public Boolean isMergeFragments()
    {
    	return mergeFragments;
    }

    /**
     * Sets the maximum number of highlighted fragments in the result.
     * 
     * @param value the maximum number of fragments
     */
    public void setNumFragments(Integer value)
    {
    	numFragments = value;
    }

    /**
     * Gets the maximum number of highlighted fragments in the result.
     * 
     * @return the maximum number of fragments, or <code>null</code> for default behavior
     */
    public Integer getNumFragments()
    {
    	return numFragments;
    }

    /**
     * Sets the minimum number of words in each highlighted fragment in the result.
     * 
     * @param value the minimum number of words per fragment
     */
    public void setFragmentSize(Integer value)
    {
    	fragmentSize = value;
    }

    /**
     * Gets the minimum number of words in each highlighted fragment in the result.
     * 
     * @return the minimum number of words per fragment, or <code>null</code> for default behavior
     */
    public Integer getFragmentSize()
    {
    	return fragmentSize;
    }

    
	/**
	 * Sets the list of virtual field names to be used to filter the value displayed in the
	 * teaser response. If there are any virtual field names in the array then
	 * only fields that have a value equal to one of those virtual field names will be included in the teaser
	 * response value. If the array contains a null value then any field that does not have a
	 * virtual field will be returned by the teaser too.
	 * 
	 * @param whitelist the list of virtual field names to be included in the whitelist
	 */
	public void setWhitelist(Collection<String> whitelist)
	{
		// The collection is copied into a new array, so later changes to the caller's collection
		// do not affect this teaser.
		this.whitelist = whitelist == null ? null :whitelist.toArray(new String[whitelist.size()]);
	}

	/**
	 * Sets the list of virtual field names to be used to filter the value displayed in the
	 * teaser response. If there are any virtual field names in the array then
	 * only fields that have a value equal to one of those virtual field names will be included in the teaser
	 * response value. If the array contains a null value then any field that does not have a
	 * virtual field will be returned by the teaser too.
	 * 
	 * @param whitelist the list of virtual field names to be included in the whitelist
	 */
	public void setWhitelist(String... whitelist)
	{
		// The varargs array is stored as given and not copied, so later changes to it by the
		// caller show through here.
		this.whitelist = whitelist;
	}

	/**
	 * Gets the list of virtual field names to be used to filter the value displayed in the
	 * teaser response.
	 * 
	 * @return the list of virtual field names to be included in the whitelist
	 */
	public String[] getWhitelist()
	{
		// A copy is returned so callers cannot change the stored whitelist; null stays null.
		return whitelist == null ? null : whitelist.clone();
	}

	
	//
	// QueryHandler
	//

	@Override
	public void rewrite(QueryHandler handler, boolean recursive)
	{
		if (query != null)
		{
			// A recursive rewrite lets the query walk its own subtree, while a non-recursive one
			// hands only the top query to the handler.
			query = (recursive ? query.rewrite(handler) : handler.handleQuery(query));
		}
	}

	@Override
	public FieldExpression forEachQuery(QueryHandler handler)
	{
		if ((query != null) && (handler != null))
		{
			Query rewrite = handler.handleQuery(query);
			// A reference comparison: if the handler returns the same instance, this teaser is
			// returned unchanged rather than cloned.
			if (rewrite != query)
			{
				// The clone keeps every option of this teaser and replaces only the query.
				Teaser clone = (Teaser)super.clone();
				clone.query = rewrite;
				return clone;
			}
		}
		return this;
	}
	
	
	//
	// Object
	//

	@Override
	public int hashCode()
	{
		// Only the parent hash is used, so teasers that differ only in options share a hash; this
		// is consistent with equals, which is stricter.
		return super.hashCode();
	}
	
	@Override
	public boolean equals(Object other)
	{
		if (other instanceof Teaser)
		{
			Teaser teaser = (Teaser)other;
			return (Objects.equals(fallbackField, teaser.fallbackField) &&
					Objects.equals(fragment, teaser.fragment) &&
					Objects.equals(mergeFragments, teaser.mergeFragments) &&
					Objects.equals(numFragments, teaser.numFragments) &&
					Objects.equals(fragmentSize, teaser.fragmentSize) &&
					Objects.equals(fragmentScope, teaser.fragmentScope) &&
					(highlightMode == teaser.highlightMode) &&
					Objects.equals(highlightScope, teaser.highlightScope) &&
					Objects.equals(matchScope, teaser.matchScope) &&
					Objects.equals(separator, teaser.separator) &&
					Arrays.equals(whitelist, teaser.whitelist) &&
					Objects.equals(tokenizer, teaser.tokenizer) &&
					Objects.equals(query, teaser.query) &&
					super.equals(other));
		}
		return false;
	}
	
	@Override
	protected void toString(StringBuilder buffer, StringMode mode)
	{
		buffer.append("TEASER(");
		mode.toString(buffer, expression);
		// ALIAS mode writes only the wrapped expression, so the options do not appear in alias
		// names.
		if (mode != StringMode.ALIAS)
		{
			if (fallbackField != null) 			{buffer.append(", fallback="); quote(buffer, fallbackField);}
			if (fragment != null)				{buffer.append(", fragment=").append(fragment);}
			if (mergeFragments != null)			{buffer.append(", mergeFragments=").append(mergeFragments);}
			if (numFragments != null)			{buffer.append(", numFragments=").append(numFragments);}
			if (fragmentSize != null)			{buffer.append(", fragmentSize=").append(fragmentSize);}
			if (fragmentScope != null)			{buffer.append(", fragmentScope="); quote(buffer, fragmentScope);}
			if (separator != null)				{buffer.append(", separator="); quote(buffer, separator);}
			if (tokenizer != null)				{buffer.append(", tokenizer="); quote(buffer, tokenizer);}
			if (highlightMode != null)			{buffer.append(", highlightMode=").append(highlightMode.toString());}
			if (highlightScope != null)			{buffer.append(", highlightScope="); quote(buffer, highlightScope);}
			if (matchScope != null)				{buffer.append(", matchScope="); quote(buffer, matchScope);}
			if (whitelist != null)				{buffer.append(", whitelist='");buffer.append(ModelStringUtils.join(this.whitelist, ",")).append("'");}
			if (query != null)					{buffer.append(", query=").append(query.toString());}
		}
		buffer.append(')');
	}

	@Override
	public Teaser clone()
	{
		return (Teaser)super.clone();
	}
	
	
	//
	// parse
	//
	
	protected void setParameters(StringParser reader)
	{
		// Reads ", name=value" pairs until no comma follows; an unknown name throws
		// IllegalArgumentException.
		while (reader.expect(StringParser.TokenType.COMMA))
		{
			// Parameter names are matched case-insensitively, so "numFragments" and "NUMFRAGMENTS"
			// both work.
			String parameter = reader.readString().toLowerCase();
			reader.require(StringParser.TokenType.EQ);
			if (parameter.equals("fallback"))
			{
				setFallbackField(reader.readString());
			}
			else if (parameter.equals("fragment"))
			{
				setFragment(reader.readBoolean());
			}
			else if (parameter.equals("mergefragments"))
			{
				setMergeFragments(reader.readBoolean());
			}
			else if (parameter.equals("numfragments"))
			{
				setNumFragments(reader.readInteger());
			}
			else if (parameter.equals("fragmentsize"))
			{
				setFragmentSize(reader.readInteger());
			}
			else if (parameter.equals("fragmentscope"))
			{
				setFragmentScope(reader.readString());
			}
			else if (parameter.equals("highlightmode"))
			{
				// The mode value is upper-cased before the enum lookup; a name that matches no
				// constant throws IllegalArgumentException from valueOf.
				setHighlightMode(HighlightMode.valueOf(reader.readString().toUpperCase()));
			}
			else if (parameter.equals("separator"))
			{
				setSeparator(reader.readString());
			}
			else if (parameter.equals("highlightscope"))
			{
				setHighlightScope(reader.readString());
			}
			else if (parameter.equals("matchscope"))
			{
				setMatchScope(reader.readString());
			}
			else if (parameter.equals("tokenizer"))
			{
				setTokenizer(reader.readString());
			}
			else if (parameter.equals("whitelist"))
			{
				setWhitelist(ModelStringUtils.split(reader.readString(), ','));
			}
			else if (parameter.equals("query"))
			{
				try
				{
					// A quoted value is parsed as a standalone query string; otherwise the query
					// is read directly from the remaining token stream.
					if (reader.expectQuotedString()) 	{setQuery(queryParser.parseQueryEx(reader.getString()));}
					else 									{setQuery(queryParser.parseQuery(null, reader));}
				}
				catch(ParseException e)
				{
					// The error offset is zero-based, so 1 is added to report a one-based column;
					// for example, offset 4 is reported as column 5.
					throw new IllegalArgumentException(String.format("Failed to parse 'query' parameter at column %d: %s", e.getErrorOffset() + 1, e.getMessage()));
				}
			}
			else
			{
				throw new IllegalArgumentException(String.format("Unexpected parameter '%s'", parameter));
			}
		}
	}
	
	public static Teaser valueOf(StringParser parser)
	{
		// The parent expression must be parsed before the trailing comma-separated options are
		// read.
		Teaser teaser = new Teaser(parse(parser));
		teaser.setParameters(parser);
		return teaser;
	}
}
