package com.bradato.sdk.server.util;

import com.bradato.sdk.error.ErrorCode;

/**
 * The proper way for AIE plugins to log errors and debugging info.
 *
 */
public interface AieLogger {
	/**
	 * Log a string at a trace level.
	 * @param message The string to log.
	 * @param parameters Optional arguments for use by the log message.
	 */
    public void trace(String message, Object... parameters);
	
	/**
	 * Log a string at a debug level.
	 * @param message The string to log.
	 * @param parameters Optional arguments for use by the debug message.
	 */
    public void debug(String message, Object... parameters);
    
    /** 
     * Log an exception at a debug level along with an optional message.
     */
    public void debug(Throwable ex, String message, Object... parameters);
    
    /**
     * Log a message at info level.
     */
    public void info(String message,  Object... parameters);
    
    /**
     * Log an exception as a warning, with an optional message string.
     * @param code The standard error code to associate with the warning.
     * @param exception The cause for the warning, or null.
     * @param message Optional logging message
     * @param arguments Arguments for the log message format.
     */
    void warn(ErrorCode code, Throwable exception, String message, Object... arguments);
    
    /**
     * Log a message along with a standard error code as a warning.
     * @param code The standard error code to associate with the warning.
     * @param message A string to log with the warning.
     * @param arguments Arguments for the log message format.
     */
    void warn(ErrorCode code, String message, Object... arguments);
    
    /**
     * Log an error or notification.
     * @param code The standard error code to associate with the log entry.
     * @param message A string to log with the error.
     * @param arguments Arguments for the log message format.
     */
    void error(ErrorCode code, String message, Object... arguments);
    
    /**
     * Log an exception as an error, with an optional message string.
     * @param code The standard error code to associate with the error.
     * @param exception The cause for the error, or null.
     * @param message Optional logging message.
     * @param arguments Arguments for the log message format.
     */
    void error(ErrorCode code, Throwable exception, String message, Object... arguments);
    
    /** Returns true if trace logging is enabled. */
    public boolean isTraceEnabled();
    
    /** Returns true if info logging is enabled. */
    public boolean isInfoEnabled();
    
    /** Returns true if debug logging is enabled. */
    public boolean isDebugEnabled();
}
