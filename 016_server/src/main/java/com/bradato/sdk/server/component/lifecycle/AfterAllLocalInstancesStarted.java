package com.bradato.sdk.server.component.lifecycle;

import com.bradato.sdk.BradatoException;

/**
 * Interface a component can implement to get notified once all local instances have started.
 *
 */
public interface AfterAllLocalInstancesStarted {

  /**
   * Callback invoked to notify a registered component that all local instances launched successfully.
   * @throws BradatoException startup failed
   */
  public void afterAllLocalInstancesStarted() throws BradatoException;
}
