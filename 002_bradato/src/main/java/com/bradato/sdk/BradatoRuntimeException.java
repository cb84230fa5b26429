package com.bradato.sdk;

import com.bradato.sdk.error.ErrorCode;

/**
 * The unchecked form of {@link BradatoException}.
 */
public class BradatoRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;
    private final String errorContext;

    /** Wraps a checked exception, keeping its code, context and message. */
    public BradatoRuntimeException(BradatoException cause) {
        // The cause's message is already formatted, so it is passed on directly and not run
        // through format again.
        super(cause.getMessage(), cause);
        this.errorCode = cause.getErrorCode();
        this.errorContext = cause.getErrorContext();
    }

    public BradatoRuntimeException(ErrorCode errorCode, String message, Object... args) {
        this(null, errorCode, null, message, args);
    }

    public BradatoRuntimeException(ErrorCode errorCode, Throwable cause, String message, Object... args) {
        this(null, errorCode, cause, message, args);
    }

    public BradatoRuntimeException(String errorContext, ErrorCode errorCode, Throwable cause, String message, Object... args) {
        super(BradatoException.format(message, args), cause);
        this.errorCode = errorCode;
        this.errorContext = errorContext;
    }

    /**
     * @return the checked exception this one wraps, or a checked one with this one's code, context
     *         and message
     */
    public BradatoException getBradatoException() {
        // The cause is returned only when it carries the same code. Otherwise a new checked
        // exception is built with this one's cause, and its already formatted message is passed
        // without arguments so it is not formatted twice.
        if (getCause() instanceof BradatoException && ((BradatoException) getCause()).getErrorCode() == errorCode) {
            return (BradatoException) getCause();
        }
        return new BradatoException(errorContext, errorCode, getCause(), getMessage());
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorContext() {
        return errorContext;
    }
}
