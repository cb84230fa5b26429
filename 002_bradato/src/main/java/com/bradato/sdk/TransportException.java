package com.bradato.sdk;

import com.bradato.sdk.error.ErrorCode;

/**
 * Thrown by a transport when a message can't be sent, received or handled.
 */
public class TransportException extends BradatoException {
    /**
     * Adds no state of its own; it lets callers catch transport failures apart from other
     * BradatoExceptions.
     */
    private static final long serialVersionUID = 1L;

    public TransportException(ErrorCode errorCode, String message, Object... args) {
        super(errorCode, message, args);
    }

    public TransportException(ErrorCode errorCode, Throwable cause, String message, Object... args) {
        super(errorCode, cause, message, args);
    }
}
