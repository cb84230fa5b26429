package com.bradato.sdk.scanner.http;

import java.util.Map;

/**
 * Defines settings required for custom authentication to a target Web server.
 */
public interface CustomAuthentication {
  /**
   * Set the HTTP authentication custom parameters.
   * @param params
   */
  void setCustomParameters(Map<String, String> params);

  /**
   * Get the HTTP authentication custom parameters.
   * @return Map<String, String>
   */
  Map<String, String> getCustomParameters();

}
