/*
 * Lets I/O code that must throw IOException still carry an error code and context. The message is
 * built by BradatoException.format, so arguments fill in the format, and a bad format leaves the
 * message unchanged.
 */
package com.bradato.sdk;

import com.bradato.sdk.error.ErrorCode;

import java.io.IOException;

/**
 * An {@link IOException} that carries an error code, for I/O paths that must throw IOException.
 */
public class BradatoIOException extends IOException {
    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;
    private final String errorContext;

    /**
     * This constructor leaves the context null.
     */
    public BradatoIOException(ErrorCode errorCode, Throwable cause, String message, Object... args) {
        this(null, errorCode, cause, message, args);
    }

    public BradatoIOException(String errorContext, ErrorCode errorCode, Throwable cause, String message, Object... args) {
        super(BradatoException.format(message, args), cause);
        this.errorCode = errorCode;
        this.errorContext = errorContext;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorContext() {
        return errorContext;
    }
}
