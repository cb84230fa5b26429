package com.bradato.sdk.search.fields;

import com.bradato.sdk.search.query.QueryHandler;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

/**
 * Base class for multiary (one or more arguments) field expressions.
 */
public abstract class MultiaryFieldExpression extends FieldExpression {
  private static final long serialVersionUID = -5556598026230593131L;

  /** Enumeration of possible multiary field expressions. */
  public enum Method {
    CONCAT     /** Concatenates two or more fields. */
  }


  /** The argument members. */
  protected FieldExpression[] args = EMPTY_ARRAY;


  /**
   * Creates a multiary expression from the given expression list.
   *
   * @param args  the argument expressions
   */
  public MultiaryFieldExpression(List<? extends FieldExpression> args) {
    setArguments(args);
  }

  /**
   * Creates a multiary expression from the given expression array.
   *
   * @param args  the argument expressions
   */
  public MultiaryFieldExpression(FieldExpression... args) {
    setArguments(args);
  }


  @Override
  public boolean isConstant() {
    // A null argument array or any null argument makes the expression non-constant; an empty array
    // counts as constant.
    if (args != null) {
      for (final FieldExpression arg : args) {
        if (arg == null || !arg.isConstant()) {
          return false;
        }
      }

      return true;
    }

    return false;
  }


  protected void setArguments(StringParser parser) {
    final List<FieldExpression> list = new ArrayList<>();
    // At least one argument is always parsed, then more for each comma consumed, so "a,b,c" yields
    // three arguments.
    do {
      list.add(FieldExpressions.parse(parser));
    }
    while (parser.expect(StringParser.TokenType.COMMA));

    setArguments(list);
  }


  /**
   * Returns the number of arguments.
   *
   * @return the number of arguments
   */
  public int getArgumentCount() {
    return args != null ? args.length : 0;
  }


  /**
   * Returns the argument expression at the given index.
   *
   * @param index  the argument position
   * @return the argument expression
   * @throws ArrayIndexOutOfBoundsException  if the position is negative or beyond the number of arguments
   */
  public FieldExpression getArgument(int index) {
    if (args == null) {
      throw new ArrayIndexOutOfBoundsException(index);
    }
    else {
      return args[index];
    }
  }

  /**
   * Returns the array of argument expressions.
   *
   * @return the argument expressions
   */
  public FieldExpression[] getArguments() {
    // Callers get a copy, so changing the returned array never alters this expression's arguments.
    return args.length != 0 ? args.clone() : EMPTY_ARRAY;
  }

  /**
   * Sets the argument expressions to the given array.
   *
   * @param value  an array of argument expressions
   */
  public void setArguments(FieldExpression... value) {
    // The given array is kept as is, not copied, so later changes by the caller show through; null
    // becomes the shared empty array.
    args = value != null ? value : EMPTY_ARRAY;
  }

  /**
   * Sets the argument expressions to the given list.
   *
   * @param value  a collection of argument expressions
   */
  public void setArguments(Collection<? extends FieldExpression> value) {
    // An empty or null collection maps to the shared empty array rather than a new zero-length
    // one.
    args = value != null && value.size() != 0 ? value.toArray(EMPTY_ARRAY) : EMPTY_ARRAY;
  }


  @Override
  public boolean hasChildren() {
    return true;
  }


  @Override
  public void rewrite(QueryHandler handler, boolean recursive) {
    for (final FieldExpression arg : args) {
      rewrite(handler, recursive, arg);
    }
  }


  @Override
  public FieldExpression forEachField(Function<FieldExpression, FieldExpression> handler) {
    // The copy is made lazily, only on the first argument the handler actually replaces; if none
    // change, this same instance is returned.
    FieldExpression[] rewrite = null;
    for (int i = 0; i < args.length; i++) {
      final FieldExpression arg = apply(handler, args[i]);
      if (arg != args[i]) {
        rewrite = rewrite == null ? copyOf(args, args.length) : rewrite;
        rewrite[i] = arg;
      }
    }
    // Replaced arguments produce a new expression through the subclass clone, leaving this one
    // unchanged.
    return rewrite != null ? clone(rewrite) : this;
  }


  /**
   * Tests an object for equality with this object.
   *
   * @param other  an object to test
   * @return <code>true</code> if <code>other</code> is a MultiaryFieldExpression that is
   * equivalent to this expression, <code>false</code> otherwise
   */
  @Override
  public boolean equals(Object other) {
    if (other instanceof MultiaryFieldExpression) {
      final FieldExpression[] oargs = ((MultiaryFieldExpression) other).args;
      // Arguments are compared in order, so the same arguments in a different order are not equal.
      if (args.length == oargs.length) {
        for (int i = 0; i < args.length; i++) {
          if (!Objects.equals(args[i], oargs[i])) return false;
        }

        return true;
      }
    }

    return false;
  }


  @Override
  public int hashCode() {
    // Hashing the arguments in order keeps hashCode consistent with the order-sensitive equals.
    return ObjectUtils.hashCode(super.hashCode(), Arrays.hashCode(args));
  }


  /**
   * Creates a clone of this expression with the given arguments.
   *
   * @param args  the subclass-specific arguments
   * @return a copy of this expression or subclass instance with the given arguments
   */
  protected abstract FieldExpression clone(FieldExpression... args);
}
