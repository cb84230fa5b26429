package com.bradato.sdk.server.component.lifecycle;

import com.bradato.sdk.BradatoException;

/**
 * Interface a component can implement to get notified after the local node has started up.
 *
 */
public interface AfterLocalNodeStartup {

  /**
   * Callback invoked to notify a registered component that the local node has started up.
   * @throws BradatoException startup failed
   */
  public void afterLocalNodeStartup() throws BradatoException;
}
