package com.bradato.sdk.search.query;

import com.bradato.sdk.search.Sort;
import com.bradato.sdk.search.fields.BooleanExpression;
import com.bradato.sdk.search.fields.ClauseContext;
import com.bradato.sdk.search.fields.Compare;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.fields.FieldExpressions;
import com.bradato.sdk.search.fields.StoredField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A join clause represents an individual join clause in a LookupRequest.  This allows for multiple joins
 * within a single request
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class JoinClause extends AbstractJoinClause {

    /**
     * Mode defaults to INNER both on construction and when absent from XML.
     */
    @XmlElement(defaultValue = "INNER")
    private JoinMode mode = JoinMode.INNER;
    private Sort order;

    private String primaryKey = null;
    private String foreignKey = null;
    private FieldExpression joinConstraint = null;

    /**
     * Constructs a new empty lookup clause
     */
    public JoinClause() {
    }

    /**
     * Constructs a lookup clause which passes all results on from its query.
     *
     * @param query the sub-query
     * @param mode  the mode
     */
    public JoinClause(Query query, JoinMode mode) {
        this(query, mode, null, null);
    }

    /**
     * Constructs a lookup clause which joins results from its query.
     *
     * @param query      the sub-query
     * @param mode       the mode
     * @param primaryKey the primary key field, or null to use the default primary key
     * @param foreignKey the foreign key field, or null to use the same field name as the primary key
     */
    public JoinClause(Query query, JoinMode mode, String primaryKey, String foreignKey) {
        super(query);
        setMode(mode);
        setPrimaryKey(primaryKey);
        setForeignKey(foreignKey);
    }

    /**
     * Returns the sort order to apply to matching documents before submitting the query.
     *
     * @return the order
     */
    public Sort getOrder() {
        return order;
    }

    /**
     * A sort order applied to matching documents before submitting the query.
     *
     * @param value the order
     */
    public void setOrder(Sort value) {
        order = value;
    }

    @Override
    public JoinMode getMode() {
        return mode;
    }

    public void setMode(JoinMode mode) {
        this.mode = mode;
    }

    /**
     * Returns the minimum number of sub-query that must match in order for the root document to be returned.
     *
     * @return the minimum number of matches
     */
    public int getMinimum() {
        // Defaults to 1 when "minimum" has never been set.
        return getParameter("minimum", 1);
    }

    /**
     * Sets the minimum number of join references that must match in order for the root document to be returned.
     *
     * @param value the minimum number
     */
    public void setMinimum(int value) {
        setParameter("minimum", value);
    }

    private final static FieldExpression getKeyExpression(Compare.Operator op, FieldExpression primary, FieldExpression foreign) {
        return new Compare(op, new ClauseContext(primary,".root"), new ClauseContext(foreign,".clause"));        
    }
    
    /**
     * Both keys give primary = foreign, and a primary key alone compares that field on both sides.
     * A foreign key without a primary key is ignored, giving null.
     */
    private FieldExpression getKeyExpression() {
        if (primaryKey != null && foreignKey != null) {
            return getKeyExpression(Compare.Operator.EQ, new StoredField(primaryKey), new StoredField(foreignKey));
        } else if (primaryKey != null) {
            return getKeyExpression(Compare.Operator.EQ, new StoredField(primaryKey), new StoredField(primaryKey));
        } else {
            return null;
        }
    }

    /**
     * Returns the full join expression.
     *
     * @return the full join expression
     */
    public FieldExpression getJoinExpression() {
        // Joins the key comparison and the join constraint with AND when both are present. Returns
        // null when neither is set.
        FieldExpression key = getKeyExpression();
        if (key != null && joinConstraint != null) {
            return new BooleanExpression(BooleanExpression.Operator.AND, key, joinConstraint);
        } else if (key != null) {
            return key;
        } else {
            return joinConstraint;
        }
    }
    
    /**
     * Returns the join constraint expression.  If a key is used instead, null is returned.
     * 
     * @return the joinConstraint or null if a key is used instead
     */
    public FieldExpression getJoinConstraint() {
        return joinConstraint;
    }
    
    /**
     * Sets the join constraint expression.
     * Note: fields in the parent document must be identified as "@root:<field>" and
     *       fields in the child document must be identified as "@clause:<field>".
     *   
     * @param value the joinExpression
     */
    public void setJoinConstraint(FieldExpression value) {
        this.joinConstraint = value;
    }

    /**
     * Returns the primary key field name for this join.
     *
     * @return the primary key field name
     */
    public String getPrimaryKey() {
        return primaryKey;
    }

    /**
     * The primary key field this join uses.
     *
     * @param value the primary key (or the default primary key if null)
     */
    public void setPrimaryKey(String value) {
        primaryKey = value;
    }

    /**
     * Returns the foreign key field name for this join.
     *
     * @return the foreign key field name
     */
    public String getForeignKey() {
        return foreignKey;
    }

    /**
     * The foreign key field this join uses. Defaults to the same key name as the primary key (if a primary key is
     * specified) or the default primary key.
     *
     * @param value the foreign key (or the default primary key if null)
     */
    public void setForeignKey(String value) {
        foreignKey = value;
    }

    @Override
    public void setParameter(String parameter, Object value) {
        // Names are matched ignoring case. Every branch calls value.toString(), so a null value
        // throws NullPointerException.
        if ("on".equalsIgnoreCase(parameter)) {
            setOn(value.toString());
        } else if ("xon".equalsIgnoreCase(parameter)) {
        	// Replaces any existing join constraint; primary and foreign keys are left as they
        	// are.
        	this.joinConstraint = FieldExpressions.parse(value.toString());
        } else if ("order".equalsIgnoreCase(parameter)) {
            order = Sort.valueOf(value.toString());
        } else if ("minimum".equalsIgnoreCase(parameter)) {
            setUnsignedParameter("minimum", value);
        } else if ("relevancyModel".equalsIgnoreCase(parameter)) {
            setStringParameter("relevancyModel", value.toString());
        } else {
            super.setParameter(parameter, value);
        }
    }
    
    /**
     * Returns null only at end of input, which means a bare expression with no operator. Any other
     * token fails with the token in the message.
     */
    private static Compare.Operator parseOperator(StringParser reader) {
        if (reader.expect(StringParser.TokenType.EOS)) {
            return null;                        
        } else if (reader.expect(StringParser.TokenType.EQ)) {
            return Compare.Operator.EQ; 
        } else if (reader.expect(StringParser.TokenType.NE)) {
            return Compare.Operator.NE;
        } else if (reader.expect(StringParser.TokenType.LE)) {
            return Compare.Operator.LE;
        } else if (reader.expect(StringParser.TokenType.GE)) {
            return Compare.Operator.GE;
        } else if (reader.expect(StringParser.TokenType.LT)) {
            return Compare.Operator.LT;
        } else if (reader.expect(StringParser.TokenType.GT)) {
            return Compare.Operator.GT;
        } else {
            throw new IllegalArgumentException("Expected join operator, found '" + reader.nextToken() + "'");
        }
    }

    /**
     * Accepted forms: "pk" as a plain stored field sets only the primary key. "pk=fk" with both
     * sides stored fields sets both keys. Anything else, such as "a<b" or a non-field expression,
     * becomes the join constraint and replaces any earlier one.
     */
    private void setOn(String value) {
        StringParser reader = StringParser.valueOf(value);

        FieldExpression pk = FieldExpressions.parse(reader);
        
        // check for assignment of field-name=primaryKey
        Compare.Operator op = parseOperator(reader);
        if (op == null) { 
            if (pk instanceof StoredField) {
                setPrimaryKey(((StoredField) pk).getFieldName());
                // Clears the foreign key so that it falls back to the primary key field name.
                setForeignKey(null);
            } else {
                // A bare expression that is not a stored field is compared to itself across root
                // and clause. The clone keeps the two sides from sharing one instance.
                this.setJoinConstraint(getKeyExpression(Compare.Operator.EQ, pk, pk.clone()));
            } 
        } else {

            FieldExpression fk = FieldExpressions.parse(reader);            
            // Trailing input after the right-hand expression is rejected, e.g. "a=b c".
            reader.require(StringParser.TokenType.EOS);
            
            if (op == Compare.Operator.EQ && pk instanceof StoredField && fk instanceof StoredField) {
                setPrimaryKey(((StoredField) pk).getFieldName());
                setForeignKey(((StoredField) fk).getFieldName());
            } else {
                this.setJoinConstraint(getKeyExpression(op,  pk, fk));                
            }
        }
 
    }

    @Override
    public int hashCode() {
        // Hashes only the inherited state and mode, a subset of what equals compares, so equal
        // clauses still hash alike.
        return ObjectUtils.hashCode(super.hashCode(), mode);
    }

    @Override
    public JoinClause clone() {
        JoinClause clause = (JoinClause) super.clone();
        // Deep-copies the order and the constraint so that changing the clone's copies leaves this
        // clause's unchanged.
        clause.order = order == null ? null : order.clone();
        clause.joinConstraint = joinConstraint != null ? joinConstraint.clone() : null;
        return clause;
    }

    @Override
    protected boolean equals(Object o, Map<String, Object> globals, Set<String> ignoreParameters) {
        if (o instanceof JoinClause && super.equals(o, globals, ignoreParameters)) {
            JoinClause other = (JoinClause) o;
            return mode.equals(other.mode) 
                    && ObjectUtils.equals(primaryKey, other.primaryKey) 
                    && ObjectUtils.equals(foreignKey, other.foreignKey)
                    && ObjectUtils.equals(joinConstraint, other.joinConstraint)
                    && ObjectUtils.equals(order, other.order);
        }
        return false;
    }

    @Override
    protected void appendParameters(StringBuilder buffer, boolean compact) {
        if (primaryKey != null) {
            buffer.append(", ").append("on").append("=");
            // Written as "pk=fk" only when the keys differ. A single name reads back with a null
            // foreign key, which joins on that same field.
            if (foreignKey != null && !foreignKey.equals(primaryKey)) {
                ModelStringUtils.quote(buffer, primaryKey + "=" + foreignKey);
            } else {
                ModelStringUtils.quote(buffer, primaryKey);
            }
        }
        if (joinConstraint != null) {
            buffer.append(", ").append("xon").append('=');
            ModelStringUtils.quote(buffer, joinConstraint.toString());
        }
        if (order != null) {
            buffer.append(", ").append("order").append('=');
            ModelStringUtils.quote(buffer, order.toString());
        }
        super.appendParameters(buffer, compact);
    }

    @Override
    protected void prettyFormatParameters(StringBuilder buffer, int indent) {
        if (primaryKey != null) {
            ModelStringUtils.repeat(buffer, "  ", indent).append("on").append(" = ");
            if (foreignKey != null && !foreignKey.equals(primaryKey)) {
                ModelStringUtils.quote(buffer, primaryKey + "=" + foreignKey);
            } else {
                ModelStringUtils.quote(buffer, primaryKey);
            }
            buffer.append('\n');
        }
        if (joinConstraint != null) {
            ModelStringUtils.repeat(buffer, "  ", indent).append("xon").append(" = ");
            ModelStringUtils.quote(buffer, joinConstraint.toString());
            buffer.append('\n');
        }
        if (order != null) {
            ModelStringUtils.repeat(buffer, "  ", indent).append("order").append(" = ");
            ModelStringUtils.quote(buffer, order.toString());
            buffer.append('\n');
        }
        super.prettyFormatParameters(buffer, indent);
    }

}
