package com.bradato.sdk.server.component.lifecycle;

import com.bradato.sdk.BradatoException;

/**
 * Interface that can be implemented to request notification when it is time for the component to shutdown.
 *
 */
public interface Stoppable {
  /**
   * Stop the component.
   *
   * @throws BradatoException failure to stop the component
   */
  void stopComponent() throws BradatoException;
}
