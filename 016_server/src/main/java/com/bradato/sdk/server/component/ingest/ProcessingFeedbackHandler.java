package com.bradato.sdk.server.component.ingest;

/**
 * Interface used to log issues (warnings, errors or debugging messages) encountered while processing a document.
 *
 */
public interface ProcessingFeedbackHandler {

  /**
   * Log a warning.
   *
   * @param e   the exception that caused this warning to be logged.
   * @param msg the message to log.
   * @param args optional arguments to format the message.
   */
  void warn(Exception e, String msg, Object... args);

  /**
   * Log an error.
   *
   * @param e   the exception that caused this error to be logged.
   * @param msg the message to log.
   * @param args optional arguments to format the message.
   */
  void error(Exception e, String msg, Object... args);

  /**
   * Log a debug message.
   *
   * @param msg the message to log.
   * @param args optional arguments to format the message.
   */
  void debug(String msg, Object... args);
}
