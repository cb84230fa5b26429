package com.bradato.sdk.server.component;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.esb.CgiRequest;
import com.bradato.sdk.esb.PlatformMessage;

/**
 * A component which implements CgiRequestProcessor will be called when a {@link CgiRequest} 
 * is issued with this component as the target. 
 *
 */
public interface CgiRequestProcessor {

  /**
   * Handle a request directed at this component.
   * 
   * @param request - {@link CgiRequest}.
   * @return {@link PlatformMessage}
   * @throws BradatoException if an exception occurs.
   */
  public PlatformMessage handleCgiRequest(CgiRequest request) throws BradatoException; 
}
