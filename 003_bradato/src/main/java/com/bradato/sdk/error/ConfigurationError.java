package com.bradato.sdk.error;

/**
 * Errors of the platform's configuration, such as a schema that cannot be deployed.
 */
public class ConfigurationError extends ErrorCode {
    private static final long serialVersionUID = 1L;

    private static final String CATEGORY_CONFIGURATION = "CONFIGURATION";

    /**
     * Private, so the two constants below are the only instances; each takes its own number within
     * the CONFIGURATION category.
     */
    private ConfigurationError(long num) {
        super(CATEGORY_CONFIGURATION, num);
    }

    /** A field is configured in a way that cannot work. */
    public static final ErrorCode FIELD_CONFIGURATION_ERROR = new ConfigurationError(1);
    /** A field is named that the schema does not declare. */
    public static final ErrorCode FIELD_NOT_IN_SCHEMA = new ConfigurationError(2);
}
