package com.bradato.sdk.error;

/**
 * Errors of the platform as a whole.
 */
public class PlatformError extends ErrorCode {
    private static final long serialVersionUID = 1L;

    private static final String CATEGORY_PLATFORM = "PLATFORM";

    /**
     * The constructor is private, so the only codes of this category are the constants declared
     * here.
     */
    private PlatformError(long num) {
        super(CATEGORY_PLATFORM, num);
    }

    /** An exception that nothing more specific describes. */
    public static final ErrorCode UNHANDLED_EXCEPTION = new PlatformError(1);
}
