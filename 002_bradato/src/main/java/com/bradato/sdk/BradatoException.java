package com.bradato.sdk;

import com.bradato.sdk.error.ErrorCode;

import java.util.IllegalFormatException;

/**
 * The checked exception of the SDK: an error code, an optional context and cause, and a message
 * built from a format and its arguments.
 */
public class BradatoException extends Exception {
    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;
    private final String errorContext;

    public BradatoException(ErrorCode errorCode, String message, Object... args) {
        this(null, errorCode, null, message, args);
    }

    public BradatoException(ErrorCode errorCode, Throwable cause, String message, Object... args) {
        this(null, errorCode, cause, message, args);
    }

    public BradatoException(String errorContext, ErrorCode errorCode, Throwable cause, String message, Object... args) {
        // The message is formatted before the code and context are set; either of those may be
        // null.
        super(format(message, args), cause);
        this.errorCode = errorCode;
        this.errorContext = errorContext;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorContext() {
        return errorContext;
    }

    /**
     * Applies the arguments to the format; a message without arguments is taken as it is, so a
     * stray '%' in it does no harm.
     */
    static String format(String message, Object... args) {
        // With no arguments the message is returned as given, so a text like "100%" stays intact;
        // a null message stays null.
        if (message == null || args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (IllegalFormatException e) {
            return message;
        }
    }
}
