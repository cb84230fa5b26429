package com.bradato.sdk.transport;

import com.bradato.sdk.TransportException;

/**
 * A transport that requires the client to manage the receiving of messages.
 * 
 *
 */
public interface ManagedTransport<S, R> extends Transport<S, R> {

  /**
   * @param receiver
   * @return the next message to be received  
   * @throws TransportException on failure to receive the message
   */
  SyncronousMessageHandle receiveMessage(R receiver) throws TransportException;

  /**
   * Receives the next message along with a handle that can be used to reply. The responsibility for invoking
   * {@link SyncronousMessageHandle#handleReplyMessage(com.bradato.sdk.esb.PlatformMessage)} is transferred to the caller. 
   * 
   * @param receiver  The receiver
   * @param timeoutMs Time in ms to block waiting for a message.
   * @return  The message handle
   * @throws TransportException on failure to receive the message
   */
  SyncronousMessageHandle receiveMessage(R receiver, long timeoutMs) throws TransportException;


}
