package com.bradato.sdk.server.component.configuration.annotation;

import com.bradato.sdk.esb.PlatformMessage;

/**
 * Implemented by components that may need to run in single instance process mode.
 *
 */
public interface SingleInstanceProcessCapable {

  /**
   * Reports whether this component must run in single instance mode to process the given message.
   * @param message the message to be processed
   * @return true if this component must run in single instance mode
   */
  boolean singleInstanceProcessModeRequired(PlatformMessage message);
}
