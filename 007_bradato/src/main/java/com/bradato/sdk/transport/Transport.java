package com.bradato.sdk.transport;

import com.bradato.sdk.TransportException;

import java.net.URI;

/**
 * <p>
 * The central transport interface, adding receiving to {@link ClientTransport}. 
 *
 */
public interface Transport<S, R> extends ClientTransport<S> {
  
  /** 
   * A platform message property that may be set to communicate the desired queue size for 
   * a particular destination
   */
  String SEND_SIZE = "send_size";
  
  
  /**
   * Set the default queue size
   */
  void setDefaultQueueSize(int defaultQueueSize);
  
  /**
   * Creates a receiver for a URI.
   * 
   * @param receiveUri
   * @return  A receiver object
   * @throws TransportException on failure to configure the transport
   */
  R createReceiver(URI receiveUri) throws TransportException;

  /**
   * Prepares the receiver.
   * 
   * @param r The recieving object
   * @throws TransportException on failure to configure the transport
   */
  void prepareReceiver(R r) throws TransportException;
  
  /**
   * Stops the receiver.
   * 
   * @param r The recieving object
   * @throws TransportException on failure to stop the receiver
   */
  void stopReceiver(R r) throws TransportException;
  
}
