package com.bradato.sdk.error;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

/**
 * An error code: a category string and a number within it. Subclasses declare their codes as
 * constants, each with its own number in the subclass's category.
 */
public class ErrorCode implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String category;
    private final long code;

    /**
     * Gives a null category and code 0, which toString prints as "null-0".
     */
    protected ErrorCode() {
        this(null, 0);
    }

    public ErrorCode(String category, long num) {
        this.category = category;
        this.code = num;
    }

    public String getCategory() {
        return category;
    }

    public long getCode() {
        return code;
    }

    /**
     * Formats the error for a reader: its contexts joined by ", ".
     */
    public String formatError(Locale locale, String... context) {
        // The locale is not used, and a null context array gives an empty string.
        return context == null ? "" : String.join(", ", context);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ErrorCode)) {
            return false;
        }
        ErrorCode other = (ErrorCode) o;
        // Equality rests on the category and number alone, so equal codes match across subclasses
        // and after deserialization.
        return code == other.code && Objects.equals(category, other.category);
    }

    @Override
    public int hashCode() {
        return Objects.hash(category, code);
    }

    /** The printable code, such as SCHEMA-2. */
    @Override
    public String toString() {
        return category + "-" + code;
    }
}
