package com.bradato.sdk.error;

/**
 * Errors of the platform's stores.
 */
public class StoreError extends ErrorCode {
    private static final long serialVersionUID = 1L;

    private static final String CATEGORY_STORE = "STORE";

    /**
     * Private, so the STORE codes are only the constants declared here.
     */
    private StoreError(long num) {
        super(CATEGORY_STORE, num);
    }

    /** An id that the store refuses, such as one already used. */
    public static final ErrorCode INVALID_ID = new StoreError(1);
}
