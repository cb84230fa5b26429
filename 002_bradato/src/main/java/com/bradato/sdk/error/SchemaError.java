/*
 * Defines the SCHEMA category of error codes as twenty shared constants numbered 1 to 20. Both
 * constructors are private, so no code outside this class can create further codes. formatError
 * hands the locale and context to the ErrorCode base formatting and adds a fixed English prefix
 * only for ILLEGAL_FIELD_VALUE_ERROR.
 */
package com.bradato.sdk.error;

import java.util.Locale;

/**
 * Errors that schema or config files can generate.
 *
 *
 */

public final class SchemaError extends ErrorCode {
    /**
     * A fixed serialVersionUID keeps serialized forms readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = -3934330304265939738L;

    private static final String CATEGORY_SCHEMA = "SCHEMA";

    private SchemaError() {
        super();
    }

    private SchemaError(final long num) {
        super(CATEGORY_SCHEMA, num);
    }

    @Override
    public String formatError(final Locale locale, final String... context) {
        // Reference comparison is enough because callers can only hold the shared constant
        // instances created below. The prefix is not localized, whatever locale is passed.
        if (this == ILLEGAL_FIELD_VALUE_ERROR) {
            return "Illegal value for fields: " + super.formatError(locale, context);
        } else {
            return super.formatError(locale, context);
        }
    }

    /**
     * Each constant pairs the SCHEMA category with a distinct number from 1 to 20, so a new code
     * needs a number not already used here.
     */
    public static final ErrorCode UNKNOWN_FIELD_ERROR = new SchemaError(1);
    public static final ErrorCode ILLEGAL_FIELD_VALUE_ERROR = new SchemaError(2);
    public static final ErrorCode ILLEGAL_FIELD_TYPE_ERROR = new SchemaError(3);
    public static final ErrorCode ILLEGAL_SORT_FIELD_ERROR = new SchemaError(4);
    public static final ErrorCode UNKNOWN_FACET_ERROR = new SchemaError(5);
    public static final ErrorCode UNSUPPORTED_FIELD_TYPE = new SchemaError(6);
    public static final ErrorCode UNINDEXED_FIELD_ERROR = new SchemaError(7);
    public static final ErrorCode INCONSISTENT_ERROR = new SchemaError(8);
    public static final ErrorCode FRESHNESS_NOT_SUPPORTED = new SchemaError(9);
    public static final ErrorCode GEOSEARCH_NOT_SUPPORTED = new SchemaError(10);
    public static final ErrorCode SCHEMA_NOT_SPECIFIED = new SchemaError(11);
    public static final ErrorCode CONFIG_WARNING = new SchemaError(12);
    public static final ErrorCode INCOMPATIBLE_INDEX = new SchemaError(13);
    public static final ErrorCode REAL_TIME_FIELD_ERROR = new SchemaError(14);
    public static final ErrorCode INVALID_FIELD_NAME = new SchemaError(15);
    public static final ErrorCode TERM_ANCHORS_NOT_SUPPORTED = new SchemaError(16);
    public static final ErrorCode DEPRECATED_PROPERTY = new SchemaError(17);
    public static final ErrorCode ILLEGAL_PROPERTY_VALUE = new SchemaError(18);
    public static final ErrorCode ILLEGAL_PROPERTY_NAME = new SchemaError(19);
    public static final ErrorCode ILLEGAL_SCHEMA = new SchemaError(20);
}
