/*
 * Declares relevancy error codes in the RELEVANCY category; the class is final and its constructor
 * private.
 */
package com.bradato.sdk.error;

/**
 * Errors of relevancy models and their boosts.
 */
public final class RelevancyError extends ErrorCode {
    private static final long serialVersionUID = 1L;

    private static final String CATEGORY_RELEVANCY = "RELEVANCY";

    private RelevancyError(final long num) {
        super(CATEGORY_RELEVANCY, num);
    }

    /**
     * Prints as RELEVANCY-1.
     */
    public static final ErrorCode CONFIGURATION_ERROR = new RelevancyError(1);
}
