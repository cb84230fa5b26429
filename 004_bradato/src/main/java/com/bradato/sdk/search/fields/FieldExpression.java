package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.search.query.QueryHandler;
import com.bradato.sdk.search.query.phrase.PhraseHandler;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ModelStringUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.function.Function;

/**
 * Base class for all field expressions.
 */
public abstract class FieldExpression implements Cloneable, Serializable {
  
  /**
   * A shared zero-length array that subclasses can return when they have no children.
   */
  protected static final FieldExpression[] EMPTY_ARRAY = new FieldExpression[0];
  
  /**
   * Default Constructor
   */
  protected FieldExpression() {
  }
  
  /**
   * <b>WARNING:</b> This does NOT compute the expression value, it constructs a name for
   * the expression.
   * @return the default name for the expression.
   */
  @JsonIgnore
  public final String getDefaultName() {
    StringBuilder buffer = new StringBuilder();
    // ALIAS mode builds a name from the expression text, not its value. For example, a DocBoost
    // with any ids is named "DOCBOOST()".
    toString(buffer, StringMode.ALIAS);
    return buffer.toString();
  }
  
  /**
   * @return the name of the field if this expression represents field access or derives
   *    from a single field. May be null.
   */
  @JsonIgnore
  public String getFieldName() {
    // Subclasses that read a single field override this. Everything else reports no field.
    return null;
  }
  
  /**
   * Determines the type of the expression relative to an existing schema.
   * @param schema the schema to evaluate the field expression against.
   * @return the type of the return value of the expression; null if unknown.
   */
  public abstract SchemaField.Type getType(Schema schema);

  /**
   * Returns true if this expression does not reference any document fields.
   * @return whether this expression does not reference any document fields.
   */
  @JsonIgnore
  public abstract boolean isConstant();

  /**
   * Returns true if the expression has children or not.
   * @return True if the expression has children
   */
  public abstract boolean hasChildren();
  
  /**
   * Applies the expressionHandler to each child expression.
   * @param expressionHandler the handler to apply.
   * @return the input field or a rewritten expression.
   */
  @Deprecated
  public final FieldExpression rewriteChildren(FieldExpressionHandler expressionHandler) {
    // Kept for older callers. It does exactly what forEachField does.
    return forEachField(expressionHandler);
  }

  /**
   * Rewrites query expressions in this field expression.  The default implementation does nothing.
   * @param handler the handler to invoke for each query in this field expression.
   * @param requiresField flag passed on to the rewrite of child expressions.
   */
  public void rewrite(QueryHandler handler, boolean requiresField) {
  }
  
  /**
   * Applies handler to each field expression in this expression.  The default implementation does nothing.
   * @param handler the field handler to invoke for each field expression in this expression.
   * @return the input field or a rewritten expression.
   */
  public FieldExpression forEachField(Function<FieldExpression, FieldExpression> handler) {
    return this;
  }
  
  /**
   * Rewrites query expressions in this field expression.  The default implementation does nothing.
   * @param handler the handler to invoke for each query in this field expression.
   * @return the input query or a rewritten expression.
   */
  public FieldExpression forEachQuery(QueryHandler handler) {
    return this;
  }

  /**
   * Rewrites phrase expressions in this field expression.  The default implementation does nothing.
   * @param handler the handler to invoke for each phrase in this field expression.
   * @return the input phrase or a rewritten expression.
   */
  public FieldExpression forEachPhrase(PhraseHandler handler) {
    return this;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // This is a constant seed that subclasses combine with their own state, as DateFormat does
    // with its format. A subclass with no state of its own hashes to 42.
    return 42;
  }
  /**
   * Formats the expression as a string.
   * @return expression string.
   */
  @Override
  @JsonValue
  public final String toString() {
    StringBuilder buffer = new StringBuilder();
    // This string is the JSON form, and valueOf reads it back. So the DEFAULT output of every
    // subclass must be something the parser accepts.
    toString(buffer, StringMode.DEFAULT);
    return buffer.toString();
  }
  
  /**
   * Formats the expression as a string.
   * @param buffer buffer to write the expression to.
   */
  public final void toString(StringBuilder buffer) {
    toString(buffer, StringMode.DEFAULT);
  }
  
  /**
   * Appends a string representation of the expression to a buffer.
   * @param buffer buffer to write to.
   * @param mode alias or full representation of the expression.
   */
  protected abstract void toString(StringBuilder buffer, StringMode mode);

  /**
   * Appends a field name to a buffer, quoting it as needed.
   * @param buffer buffer to append the string to.
   * @param text name to quote.
   */
  protected static void quote(StringBuilder buffer, String text) {
    ModelStringUtils.quoteFieldName(buffer, text);
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#clone()
   */
  @Override
  public FieldExpression clone() {
    try {
      // This class implements Cloneable, so the exception cannot arise here. It is rethrown
      // unchecked only to satisfy the compiler. The copy is shallow.
      return (FieldExpression) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  protected static boolean isConstant(FieldExpression value) {
    // A missing child counts as constant, because it reads no field.
    return value == null || value.isConstant();
  }

  protected static FieldExpression apply(Function<FieldExpression, FieldExpression> handler, FieldExpression input) {
    // A null input gives null, and the handler is never called with null.
    return input != null ? handler.apply(input) : null;
  }

  protected static void rewrite(QueryHandler handler, boolean requiresField, FieldExpression input) {
    if (input != null) {
      input.rewrite(handler, requiresField);
    }
  }

  /**
   * Copies field expressions.
   * @param args expression to copy
   * @param length length of new expression; will truncate or extend as necessary
   * @return copy of the expression.
   */
  public static final FieldExpression[] copyOf(FieldExpression[] args, int length) {
    FieldExpression[] copy = new FieldExpression[length];
    // Copies at most the shorter of the two lengths. If args has 3 elements and length is 5, the
    // first 3 are copied and the last 2 stay null. If length is 2, the copy is truncated to 2.
    System.arraycopy(args, 0, copy, 0, Math.min(args.length, length));
    return copy;
  }

  /**
   * The string format for writing field expressions out.
   */
  protected enum StringMode {
    
    /**
     * When formatted, the expression should be identified by its full
     * expression and not an alias.
     */
    DEFAULT,
    
    /**
     * When formatted, the expression should be used to name a field
     * or function and use an alias instead of the full expression.
     */
    ALIAS;

    /**
     * Writes a field expression to a buffer.
     * @param buffer buffer to write to.
     * @param field field expression to write.
     */
    public void toString(StringBuilder buffer, FieldExpression field) {
      if (field != null) {
        field.toString(buffer, this);
      } else {
        // A null child is written as NULL, so formatting never fails on a missing argument.
        buffer.append("NULL");
      }
    }
    
  }

  /**
   * Parses string and converts it to a field expression.
   * @param parser string parser
   * @return the parsed field expression.
   */
  protected static FieldExpression parse(StringParser parser) {
    // Parsing for all expression types lives in FieldExpressions. Subclass valueOf methods call
    // this to read nested arguments.
    return FieldExpressions.parse(parser);
  }

  /**
   * Parses string and converts it to a field expression.
   * @param sequence string to parse
   * @return the parsed field expression.
   */
  @JsonCreator
  public static FieldExpression valueOf(String sequence) {
    return FieldExpressions.parse(sequence);
  }

}
