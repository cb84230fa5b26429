/*
 * Declares SDK test error codes, each built from the shared SDK_TEST_ERROR group name and a
 * number.
 */
package com.bradato.sdk.test;

import com.bradato.sdk.error.ErrorCode;

public class SdkTestError extends ErrorCode {
    private static final String SDK_TEST_ERROR = "SDK_TEST_ERROR";

    private SdkTestError(long num) {
        super(SDK_TEST_ERROR, num);
    }

    /**
     * Used for both an unset install directory and one that yields no loadable integration rule.
     */
    public static final ErrorCode INSTALL_DIR_NOT_SPECIFIED = new SdkTestError(1L);
}
