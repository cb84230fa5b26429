package com.bradato.sdk.server.component.lifecycle;

import com.bradato.sdk.BradatoException;

/**
 * Interface that can be implemented to request startup notification.
 * 
 *
 */
public interface Startable {
  /**
   * Start the component.
   *
   * @throws BradatoException failure to start the component
   */
  void startComponent() throws BradatoException;

}
