package com.bradato.util;

import com.bradato.sdk.error.ErrorCode;
import com.bradato.sdk.server.util.AieLogger;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The platform's logger, on log4j: messages are formats with arguments, warnings and errors carry
 * an error code, a message can be prefixed with the object that logs it and is cut to a maximum
 * length. It is the {@link AieLogger} that the server hands a plug-in.
 */
public class BradatoLogger implements AieLogger {
    private static final String ELLIPSIS = "...";
    /**
     * Loggers by name are cached, so every getLogger(name) returns one instance, and its maximum
     * length and logged object are shared by all users of that name.
     */
    private static final Map<String, BradatoLogger> LOGGERS = new ConcurrentHashMap<>();

    private final Logger logger;
    /**
     * Long.MAX_VALUE means messages are never cut. Both fields are volatile so a change made on
     * one thread is seen by logging threads.
     */
    private volatile long maxMessageLength = Long.MAX_VALUE;
    private volatile Object loggedObject;

    protected BradatoLogger(Logger logger, Object loggedObject) {
        this.logger = logger;
        this.loggedObject = loggedObject;
    }

    /** The logger shared by all users of the name. */
    public static BradatoLogger getLogger(String name) {
        // computeIfAbsent creates at most one logger per name, even when threads ask at once.
        return LOGGERS.computeIfAbsent(name, n -> new BradatoLogger(Logger.getLogger(n), null));
    }

    /** The logger shared by all users of the class. */
    public static BradatoLogger getLogger(Class<?> clazz) {
        return getLogger(clazz.getName());
    }

    /** A logger of the object's class whose messages name the object. */
    public static BradatoLogger getLogger(Object object) {
        // Not cached: each call gives a new logger, so one object's prefix never leaks into
        // another's messages.
        return new BradatoLogger(Logger.getLogger(object.getClass()), object);
    }

    public long getMaxMessageLength() {
        return maxMessageLength;
    }

    /**
     * @param value the longest message logged, "..." included
     * @throws IllegalArgumentException if the value leaves no room for "..."
     */
    public void setMaxMessageLength(long value) {
        // The cut keeps maxMessageLength - 3 characters and appends "...", so a value below 3
        // would give a negative substring end.
        if (value < ELLIPSIS.length()) {
            throw new IllegalArgumentException("The maximum message length must be at least " + ELLIPSIS.length());
        }
        this.maxMessageLength = value;
    }

    public Object getLoggedObject() {
        return loggedObject;
    }

    public void setLoggedObject(Object value) {
        this.loggedObject = value;
    }

    /** The message as it is logged: prefixed with the logged object, cut to the maximum length. */
    public String prepareMessage(String message) {
        // Read once, so a concurrent setLoggedObject cannot change the value between the null
        // check and the format.
        Object object = loggedObject;
        // The identity hash in hex names the instance even when its toString is overridden.
        String result = object == null ? message : String.format("obj[%x] %s", System.identityHashCode(object), message);
        if (result.length() > maxMessageLength) {
            // For example, with a maximum of 10, "abcdefghijkl" becomes "abcdefg...". The int cast
            // cannot overflow here, since the maximum is below the string's int length.
            result = result.substring(0, (int) maxMessageLength - ELLIPSIS.length()) + ELLIPSIS;
        }
        return result;
    }

    /** The format with its arguments, the format alone when there are none, or a note when they don't fit it. */
    public static String formatLogMessage(String message, Object... arguments) {
        // With no arguments the message is not parsed as a format, so a lone '%' is logged as it
        // stands.
        if (arguments == null || arguments.length == 0) {
            return message;
        }
        try {
            return String.format(message, arguments);
        } catch (IllegalFormatException e) {
            // A bad format or argument type must not throw out of a log call. The note keeps both
            // the format and the arguments.
            return String.format("Failed to format msg [%s] with params %s", message, Arrays.toString(arguments));
        }
    }

    private void log(Level level, ErrorCode code, Throwable exception, String message, Object... arguments) {
        // Checked first, so nothing is formatted when the level is off.
        if (!logger.isEnabledFor(level)) {
            return;
        }
        String text = formatLogMessage(message, arguments);
        // The code goes in front of the text and the cut takes characters from the end, so the
        // code survives any cut that leaves room for it.
        logger.log(level, prepareMessage(code == null ? text : code + " " + text), exception);
        // A Throwable among the arguments is only formatted into the text and its stack trace is
        // lost, so a separate warning points this out.
        if (arguments != null && Arrays.stream(arguments).anyMatch(a -> a instanceof Throwable)) {
            logger.warn(prepareMessage("A Throwable was passed as a message argument, not as the exception: " + text));
        }
    }

    @Override
    public void trace(String message, Object... parameters) {
        log(Level.TRACE, null, null, message, parameters);
    }

    @Override
    public void debug(String message, Object... parameters) {
        log(Level.DEBUG, null, null, message, parameters);
    }

    @Override
    public void debug(Throwable ex, String message, Object... parameters) {
        log(Level.DEBUG, null, ex, message, parameters);
    }

    @Override
    public void info(String message, Object... parameters) {
        log(Level.INFO, null, null, message, parameters);
    }

    @Override
    public void warn(ErrorCode code, Throwable exception, String message, Object... arguments) {
        log(Level.WARN, code, exception, message, arguments);
    }

    @Override
    public void warn(ErrorCode code, String message, Object... arguments) {
        log(Level.WARN, code, null, message, arguments);
    }

    @Override
    public void error(ErrorCode code, String message, Object... arguments) {
        log(Level.ERROR, code, null, message, arguments);
    }

    @Override
    public void error(ErrorCode code, Throwable exception, String message, Object... arguments) {
        log(Level.ERROR, code, exception, message, arguments);
    }

    @Override
    public boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    @Override
    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    @Override
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }
}
