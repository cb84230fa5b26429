package com.bradato.sdk.search.facet;

import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

/**
 * A "scope" facet request is a means to count total "atoms" within documents that have a specific "scope atom".
 * The request is identified by a field and a scope value; by default its name is {@code field:scope}.
 */
@Deprecated
public class ScopeFacetRequest extends FacetRequest {

    public enum CaseMode { TITLE, LOWER, UPPER, NONE };	
	
	/** The scope for the facet's current document in it's parents term index. */
	private String scope;
	
	/** The mode for manipulating values. */
	private CaseMode caseMode = CaseMode.TITLE;
	

	/**
     * Constructs a new facet request.
     */
    public ScopeFacetRequest() {
        super(false);
    }

    /**
     * Constructs a new facet request for a given field with a given scope value.
     * @param field The field on which to base the facet request.
     * @param scope The scope value.
     */
    public ScopeFacetRequest(FieldExpression field, String scope) {
        super(field, false);
        this.setScope(scope);
        if (field != null) {
            // Without a field the name is left as the parent constructor set it.
            this.setName(field.getDefaultName() + ":" + scope);
        }
    }

    /**
     * Constructs a new facet request for a given field with a given scope value.
     * @param fieldName The field on which to base the facet request.
     * @param scope The scope value.
     */
    public ScopeFacetRequest(String fieldName, String scope) {
        super(fieldName, false);
        this.setScope(scope);
        this.setName(fieldName + ":" + scope);
    }
    
    /**
     * A scope request is never a facet finder.
     * @return false
     */
    @Override
    public final boolean isFacetFinder() {
        return false;
    }
    
    /**
     * Scope filters can only be used for navigation and enumeration, not to find facet values using the fieldindex.
     * @param value No-op
     */
    @Override
    public final void setFacetFinder(boolean value) { 
        // No-op
    }
    
	/**
	 * Returns the scope field value used to identify a group of related terms.
	 * @return  the scope field value used to identify a group of related terms.
	 */
	public String getScope() {
		return this.scope;
	}
	
	/**
	 * Sets the scope field value identifying a group of related terms.
	 * @param value scope field value.
	 */
	public void setScope(String value) {
		this.scope = value;
	}

	/**
     * Returns the term list case setting behavior used when matching documents.
     * @return  the term list case setting behavior used when matching documents.
     */
    public CaseMode getCaseMode() {
        return this.caseMode;
    }
    
    /**
     * Sets the term list case setting behavior used when matching documents.
     * @param value  the term list case setting behavior used when matching documents.
     */
    public void setCaseMode(CaseMode value) {
        this.caseMode = value;
    }
    
    /**
     * Writes the name and scope; if the name differs from the default {@code field:scope}, the field is added as a parameter.
     * @param buffer  The buffer to write the parameter(s) into.
     * @return  The updated index.
     */
    @Override
    protected int addName(StringBuilder buffer) {
        String name = this.getName();
        String field = this.getField();
        
        // Rebuilt from the current field and scope rather than stored, so changing the scope or
        // field after construction makes the name non-default and the field gets written
        // explicitly.
        String defaultName = field + ":" + this.scope;
        
        if (defaultName.equals(name)) {
            // Default name: only field:scope is written and the field is not repeated as a
            // parameter.
            ModelStringUtils.quoteFieldName(buffer, field);
            buffer.append(':');
            ModelStringUtils.quoteFieldName(buffer, this.scope);
            // Nothing beyond the name was written, so the parameter index stays at 0.
            return 0;
        } else {
            ModelStringUtils.quoteFieldName(buffer, name);
            buffer.append(':');
            ModelStringUtils.quoteFieldName(buffer, this.scope);
            // A custom name takes the field's place before the colon, so the field has to be
            // written as a separate parameter.
            return this.addParameter(buffer, 0, "field", field);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int addParameters(StringBuilder buffer, int index) {
        index = super.addParameters(buffer, index);
        
        // TITLE is the default case mode, so it is written only when another mode is set.
        if (this.caseMode != CaseMode.TITLE) {
            index = this.addParameter(buffer, index, "case", this.caseMode);
        }
        
        return index;
    }
    
    @Override
    public int hashCode() {
        // Scope and case mode are left out of the hash; equals only adds conditions, so equal
        // requests still hash alike.
        return super.hashCode();
    }
    
    @Override
    public boolean equals(Object other) {
        if (other instanceof ScopeFacetRequest) {
            if (super.equals(other)) {
                ScopeFacetRequest o = (ScopeFacetRequest) other;
                return (this.caseMode == o.caseMode) && (ObjectUtils.equals(this.scope, o.scope));
            }
        }
        return false;
    }
}
