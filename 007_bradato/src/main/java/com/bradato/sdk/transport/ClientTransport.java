package com.bradato.sdk.transport;

import com.bradato.sdk.TransportException;
import com.bradato.sdk.esb.PlatformMessage;

import java.net.URI;

/**
 * Defines the functionality that a transport needs to support sending (only) messages onto the bus.
 * Sub-interfaces of this interface, such as {@link Transport}, add receiving behaviors.
 *
 */
public interface ClientTransport<S> {
  
  /**
   * Sends a message synchronously and waits for a response.
   * 
   * @param message  The message to be sent
   * @param sender  The sender handle
   * 
   * @return The reply message
   * 
   */
  PlatformMessage sendMessage(PlatformMessage message, S sender) throws TransportException;
  
  /**
   * Sends a message asynchronously.
   * 
   * @param message
   * @param sender
   * @throws TransportException
   */
  void dispatchMessage(PlatformMessage message, S sender) throws TransportException;
  
  /**
   * Creates a new sender  
   *    
   * @param puri The puri
   * @param async whether the sender is asynchronous
   * @return S
   * @throws TransportException on failure to configure the transport
   */
  S createSender(URI puri, boolean async) throws TransportException;
 
  /**
   * Stops the sender.
   * 
   * @param s The sender to stop
   * @throws TransportException on failure to stop the sender
   */
  void stopSender(S s) throws TransportException;
  
  /**
   * The transport protocol in use
   */
  String getProtocol();

  
  /**
   * Gets the sender for the given URI.
   * 
   * @param uri
   * @throws TransportException
   */
  S getSender(URI uri) throws TransportException;

  /**
   * Shuts down this transport. No more sending is allowed.
   * 
   * @throws TransportException on failure to end a transport connection.
   */
  void shutdown() throws TransportException;
}
