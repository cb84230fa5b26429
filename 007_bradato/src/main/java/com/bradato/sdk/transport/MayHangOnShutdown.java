package com.bradato.sdk.transport;

/**
 * A handler to clear any messages that may hang on shutdown.
 * 
 */
public interface MayHangOnShutdown {
  /**
   * Determines whether messages that may hang on shutdown should be cleared out.
   * 
   * @param queueName    The queue name
   * @param commandName  The command name
   * @return true if messages should be cleared out
   */
  boolean clearMessagesThatHangOnShutdown(String queueName, String commandName);
}
