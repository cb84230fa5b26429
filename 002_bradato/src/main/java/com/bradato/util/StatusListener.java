/*
 * Defines a listener for debug, info, warning and error reports in which every method is an empty
 * default, so an implementer overrides only the levels it needs and the rest do nothing.
 */
package com.bradato.util;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.ErrorCode;

public interface StatusListener {
    default void debug(String msg, Object... params) {
    }

    default void info(String msg, Object... params) {
    }

    default void warn(ErrorCode logMessageType, Throwable t, String msg, Object... params) {
    }

    default void warn(ErrorCode logMessageType, String msg, Object... params) {
    }

    default void warn(BradatoException ae) {
    }

    default void error(ErrorCode errorCode, Throwable ex, String msg, Object... params) {
    }
}
