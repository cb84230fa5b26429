package com.bradato.sdk.server.component;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.esb.PlatformMessage;

/**
 * A workflow stage that processes platform messages.
 *
 */
public interface MessageHandlingWorkflowStage extends Stage {

  /**
   *  Process the received message
   *  
   *  @param message
   *    The message to process.
   *  @return 
   *    The resulting message.
   *  @throws BradatoException 
   *    if processing fails.
   */
  public PlatformMessage processMessage(PlatformMessage message) throws BradatoException;

}
