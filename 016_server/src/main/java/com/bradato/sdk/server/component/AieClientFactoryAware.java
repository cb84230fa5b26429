package com.bradato.sdk.server.component;

import com.bradato.sdk.client.AieClientFactory;

/**
 * Interface a component can implement to get an {@link AieClientFactory} injected. 
 *
 */
public interface AieClientFactoryAware {

  /**
   * Sets the {@link AieClientFactory} associated with this component. 
   * @param aieClientFactory - {@link AieClientFactory}.
   */
  public void setAieClientFactory(AieClientFactory aieClientFactory);

}
