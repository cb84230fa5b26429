package com.bradato.sdk.server.component;

import com.bradato.messages.IndexMessage;
import com.bradato.sdk.BradatoException;

/**
 * Implemented by components that handle index messages without deriving from a concrete
 * platform base class.
 *
 */
public interface IndexMessageHandler {
  
  /**
   * Implement to handle incoming messages.
   * @param message {@link IndexMessage} instance associated with this component.
   * @throws BradatoException if an exception occurs.
   */
  public void handleIndexMessage(IndexMessage message) throws BradatoException;

}
