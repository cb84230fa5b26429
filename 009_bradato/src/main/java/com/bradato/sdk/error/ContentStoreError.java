package com.bradato.sdk.error;

/**
 * Errors of the content store.
 */
public class ContentStoreError extends ErrorCode {
    private static final long serialVersionUID = 1L;

    private static final String CATEGORY_CONTENT_STORE = "CONTENT_STORE";

    /**
     * The constructor is private, so the only codes of this category are the constants declared
     * here.
     */
    private ContentStoreError(long num) {
        super(CATEGORY_CONTENT_STORE, num);
    }

    /** Content could not be read or written. */
    public static final ErrorCode IO_ERROR = new ContentStoreError(1);
}
