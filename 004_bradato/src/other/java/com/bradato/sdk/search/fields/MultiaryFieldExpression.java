package com.bradato.sdk.search.fields;

import com.bradato.sdk.search.query.QueryHandler;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

/**
 * A field expression that takes any number of arguments.
 *
 */
public abstract class MultiaryFieldExpression extends FieldExpression {

  private static final long serialVersionUID = -5556598026230593131L;
  
  
  public enum Method {
    CONCAT
  }
  
  protected FieldExpression[] args = EMPTY_ARRAY;

  public MultiaryFieldExpression(List<? extends FieldExpression> args) {
    // A null list becomes the shared empty array; the list is copied so later changes to it do not
    // affect this expression.
    this.args = args == null ? EMPTY_ARRAY : args.toArray(new FieldExpression[args.size()]);
  }

  public MultiaryFieldExpression(FieldExpression... args) {
    this.args = args == null ? EMPTY_ARRAY : args.clone();
  }

  @Override
  public boolean isConstant() {
    // True only when every argument is non-null and constant; with no arguments this is vacuously
    // true.
    if (args != null) {
      for (FieldExpression arg : args) {
        if (arg == null || !arg.isConstant()) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Processes the arguments for the function. Intended for use by parsing methods in subclasses.
   * 
   * @param parser
   *          parser containing the arguments.
   */
  protected void setArguments(StringParser parser) {
    final List<FieldExpression> list = new ArrayList<>();
    // At least one argument is always parsed, so a parsed expression never has zero arguments;
    // further ones follow each comma.
    do {
      list.add(FieldExpressions.parse(parser));
    } while (parser.expect(StringParser.TokenType.COMMA));
    this.args = list.toArray(EMPTY_ARRAY);
  }

  /**
   * @return the number of arguments of this MultiaryFieldExpression.
   */
  public int getArgumentCount() {
    return args != null ? args.length : 0;
  }

  /**
   * Returns the expression of the argument at the given index in this MultiaryFieldExpression.
   * 
   * @param index
   *          argument to get.
   * @return given argument expression
   */
  public FieldExpression getArgument(int index) {
    if (args == null) {
      throw new ArrayIndexOutOfBoundsException(index);
    }
    return args[index];
  }

  /**
   * Returns the arguments of this MultiaryFieldExpression
   * 
   * @return array of arguments
   */
  public FieldExpression[] getArguments() {
    // Returns a copy so callers cannot change the arguments through the returned array.
    return (args.length != 0) ? args.clone() : EMPTY_ARRAY;
  }

  /**
   * Sets the arguments of this MultiaryFieldExpression to given expression array.
   * 
   * @param value
   *          new arguments; null clears them.
   */
  public void setArguments(FieldExpression... value) {
    // Unlike the varargs constructor, this stores the caller's array without copying, so later
    // changes to that array show through.
    args = (value != null) ? value : EMPTY_ARRAY;
  }

  @Override
  public boolean hasChildren() {
    return true;
  }

  @Override
  public void rewrite(QueryHandler handler, boolean recursive) {
    for (FieldExpression arg : args) {
      rewrite(handler, recursive, arg);
    }
  }

  @Override
  public FieldExpression forEachField(Function<FieldExpression, FieldExpression> handler) {
    // The array is copied lazily on the first changed argument, so an unchanged tree returns this
    // same instance.
    FieldExpression[] rewrite = null;
    for (int i = 0; i < args.length; ++i) {
      final FieldExpression arg = apply(handler, args[i]);
      if (arg != args[i]) {
        rewrite = (rewrite == null) ? copyOf(args, args.length) : rewrite;
        rewrite[i] = arg;
      }
    }

    // A new expression is built through the subclass clone, leaving this one unmodified.
    return (rewrite != null) ? clone(rewrite) : this;
  }

  @Override
  public boolean equals(Object other) {
    // Compares arguments only, not the concrete class, so two different subclasses with equal
    // arguments compare equal.
    if (other instanceof MultiaryFieldExpression) {
      FieldExpression[] oargs = ((MultiaryFieldExpression) other).args;
      if (args.length == oargs.length) {
        for (int i = 0; i < args.length; ++i) {
          if (!Objects.equals(args[i], oargs[i])) {
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), Arrays.hashCode(args));
  }

  protected abstract FieldExpression clone(FieldExpression... args);
}
