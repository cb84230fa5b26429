/*
 * Declares the kernel's error codes in the KERNEL category.
 */
package com.bradato.sdk.error;

/**
 * Errors of the platform's kernel.
 */
public class KernelError extends ErrorCode {
    private static final long serialVersionUID = 1L;

    private static final String CATEGORY_KERNEL = "KERNEL";

    private KernelError(long num) {
        super(CATEGORY_KERNEL, num);
    }

    /**
     * This is number 1 of KERNEL, printed as KERNEL-1.
     */
    public static final ErrorCode CODE_ERROR = new KernelError(1);
}
