package com.bradato.sdk.transport;

import com.bradato.sdk.TransportException;
import com.bradato.sdk.esb.PlatformMessage;

/**
 * Handle that stores a received request message and allows a reply to be sent for it.
 * 
 *
 */
public interface SyncronousMessageHandle  {    
  /**
   * Handles the reply to the request message.
   * 
   * @param reply the reply message
   */
  void handleReplyMessage(PlatformMessage reply) throws TransportException;  

  /**
   * 
   * @return the original request
   */
  PlatformMessage getRequestMessage();
 
}
