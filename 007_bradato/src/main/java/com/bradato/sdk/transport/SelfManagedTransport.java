package com.bradato.sdk.transport;

/**
 * A transport that manages its own messaging and emits messages through a {@link MessageEmitter}.
 *
 */
public interface SelfManagedTransport<S, R> extends Transport<S, R> {

  /**
   * Sets the message emitter
   * @param emitter
   */
  void setMessageEmitter(MessageEmitter emitter);
}
