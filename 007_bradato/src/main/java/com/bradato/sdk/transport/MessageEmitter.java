package com.bradato.sdk.transport;

import com.bradato.sdk.TransportException;
import com.bradato.sdk.esb.PlatformMessage;

import java.io.Serializable;
import java.net.URI;

/**
 * For {@link SelfManagedTransport}s, used to send/receive messages.
 * 
 *
 */
public interface MessageEmitter extends Serializable {

  /**
   * Used for sending/receiving messages for a self-managed transport.
   * @param message
   * @param incoming true for incoming messages, false for outgoing
   * @param uri
   * @return The emitted {@link PlatformMessage}, if any.
   * @throws TransportException 
   */
  PlatformMessage emit(PlatformMessage message, boolean incoming, URI uri) throws TransportException;
  
}
