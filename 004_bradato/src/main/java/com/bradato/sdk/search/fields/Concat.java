/*
 * Builds a STRING-typed expression that joins any number of argument expressions, with a
 * MultiValueMode that governs how multi-valued arguments are combined. The mode takes part in
 * equality, hashing, the copies from clone(x...) and the text form. In that text, the default
 * TRUNCATE prints as CONCAT(...) and every other mode prints as CONCAT_MV_REPEAT(...). The valueOf
 * methods start from an empty instance and let setArguments fill the arguments from the parser.
 */
package com.bradato.sdk.search.fields;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.util.StringParser;
import com.bradato.util.ObjectUtils;

public class Concat extends MultiaryFieldExpression {

    public static final MultiValueMode DEFAULT_MULTI_VALUE_MODE = MultiValueMode.TRUNCATE;

    private MultiValueMode multiValueMode = DEFAULT_MULTI_VALUE_MODE;

    /**
     * Starts with no arguments and the default mode taken from the field initializer.
     */
    public Concat() {
        super(EMPTY_ARRAY);
    }

    public Concat(FieldExpression... args) {
        this(args, DEFAULT_MULTI_VALUE_MODE);
    }

    /**
     * The varargs constructor, clone(x...) and valueOf all build through this constructor; the
     * mode is stored exactly as passed.
     */
    public Concat(FieldExpression[] args, MultiValueMode mode) {
        super(args);
        this.multiValueMode = mode;
    }

    @Override
    public SchemaField.Type getType(Schema schema) {
        return SchemaField.Type.STRING;
    }

    public MultiValueMode getMultiValueMode() {
        return multiValueMode;
    }

    public void setMultiValueMode(MultiValueMode mode) {
        if (mode == null) {
            throw new IllegalArgumentException("mode cannot be null");
        }
        multiValueMode = mode;
    }

    @Override
    protected void toString(StringBuilder buffer, StringMode mode) {
        // Any mode other than TRUNCATE prints under the repeat name, so a newly added mode would
        // also print as CONCAT_MV_REPEAT.
        if (multiValueMode == DEFAULT_MULTI_VALUE_MODE) {
            buffer.append("CONCAT(");
        } else {
            buffer.append("CONCAT_MV_REPEAT(");
        }
        // Arguments are separated by ", " with no leading separator; with zero arguments the
        // output is CONCAT().
        if (args.length > 0) {
            mode.toString(buffer, args[0]);
            for (int i = 1; i < args.length; ++i) {
                buffer.append(", ");
                mode.toString(buffer, args[i]);
            }
        }
        buffer.append(')');
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Concat) {
            Concat o = (Concat) other;
            return (multiValueMode == o.multiValueMode) && super.equals(other);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCode(super.hashCode(), multiValueMode);
    }

    @Override
    public Concat clone() {
        return (Concat) super.clone();
    }

    @Override
    protected Concat clone(FieldExpression... x) {
        return new Concat(x, multiValueMode);
    }

    public static Concat valueOf(StringParser parser) {
        return valueOf(DEFAULT_MULTI_VALUE_MODE, parser);
    }

    public static Concat valueOf(MultiValueMode mode, StringParser parser) {
        // Starts from an empty argument array so that whatever setArguments reads from the parser
        // becomes the full argument list.
        Concat f = new Concat(EMPTY_ARRAY, mode);
        f.setArguments(parser);
        return f;
    }
}
