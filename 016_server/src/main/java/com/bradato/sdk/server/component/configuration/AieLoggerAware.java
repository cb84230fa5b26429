package com.bradato.sdk.server.component.configuration;

import com.bradato.sdk.server.util.AieLogger;

/**
 * Interface that can be implemented by platform components to receive a reference to the AieLogger that they should use
 * by calling {@link #setAieLogger(AieLogger)}.
 */
public interface AieLoggerAware {

  /**
   * Sets the AieLogger for the component.
   *
   * @param aieLogger the logger the component should use.
   */
  void setAieLogger(AieLogger aieLogger);
}
