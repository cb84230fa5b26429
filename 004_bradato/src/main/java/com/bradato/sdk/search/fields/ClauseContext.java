package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField.Type;
import com.bradato.sdk.util.StringParser;
import com.bradato.sdk.util.StringParser.TokenType;
import com.bradato.util.ObjectUtils;

import java.util.Objects;

/**
 * Used to represent searches on join queries. 
 */ 
public class ClauseContext extends UnaryFieldExpression {
    
    /** Context name that represents querying the parent, primary document instead of the foreign, join document. */
    public static final String ROOT_CONTEXT = ".root";
    
    /** Context name that represents querying the foreign, join document instead of the parent, primary document. */
    public static final String DEFAULT_CLAUSE_CONTEXT = ".clause";
    
    public static final String ALL_CONTEXT = "*";
    
    /**
     * A null clause is allowed.
     */
    private String clause = null;

    /**
     * Constructor
     * @param field the field to use.
     * @param clause the clause name, may be <code>null</code>.
     */
    public ClauseContext(String field, String clause) {
        this(new StoredField(field), clause);
    }

    /**
     * Constructor
     * @param expression the expression to use.
     * @param clause the clause name, may be <code>null</code>.
     */
    public ClauseContext(FieldExpression expression, String clause) {
        super(expression);
        this.clause = clause;
    }
    
    @Override
    public boolean isConstant() {
        // Never constant, because the value depends on the clause being queried.
        return false;
    }
    
    /**
     * Gets the clause name.
     * @return the name, may be <code>null</code>.
     */
    public String getClauseName() {
        return clause;
    }
    
    /**
     * Sets the clause name.
     * @param value the name to set, may be <code>null</code>.
     */
    public void setClauseName(String value) {
        this.clause = value;
    }
    
    @Override
    public Type getType(Schema schema) {
        // Takes the inner expression's type, or STRING when there is none.
        return expression != null ? expression.getType(schema) : Type.STRING;
    }

    @Override
    protected void toString(StringBuilder buffer, StringMode mode) {
        // In ALIAS mode only the inner expression is written and the clause wrapper is dropped.
        if (mode == StringMode.ALIAS) {
            mode.toString(buffer, expression);
        } else if (ROOT_CONTEXT.equals(clause)) {
            buffer.append("PRIMARY(");
            mode.toString(buffer, expression);
            buffer.append(')');
        } else if (DEFAULT_CLAUSE_CONTEXT.equals(clause)) {
            buffer.append("FOREIGN(");
            mode.toString(buffer, expression);
            buffer.append(')');
        } else {
            // Other clauses are written with the quoted clause name; a null clause omits the name.
            buffer.append("CLAUSECONTEXT(");
            mode.toString(buffer, expression);
            if (clause != null) {
                buffer.append(',');
                quote(buffer, clause);
            }
            buffer.append(')');
        }
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCode(super.hashCode(), clause);
    }
    
    @Override
    public boolean equals(Object other) {
        if (other instanceof ClauseContext) {
            // Objects.equals makes two null clauses equal.
            return Objects.equals(clause, ((ClauseContext)other).clause) && super.equals(other);
        } else {
            return false;
        }
    }
    
    @Override
    public ClauseContext clone() {
        return (ClauseContext)super.clone();
    }
    
    public static ClauseContext valueOf(StringParser reader) {
        FieldExpression f = parse(reader);
        // The clause name is optional and is read only after a comma; otherwise it is null.
        String clause = reader.expect(TokenType.COMMA) ? reader.readString() : null;
        return new ClauseContext(f, clause);
    }
}
