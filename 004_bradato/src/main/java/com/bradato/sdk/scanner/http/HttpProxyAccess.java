package com.bradato.sdk.scanner.http;

/**
 * Defines settings required for using an HTTP proxy.
 */
interface HttpProxyAccess {

  /**
   * Get the Proxy server host name.
   * @return String
   */
  String getProxyHost();
  /**
   * Set the Proxy server host name.
   * @param proxyHost
   */
  void setProxyHost(String proxyHost);
  /**
   * Get the Proxy server port number.
   * @return int
   */
  int getProxyPort();
  /**
   * Set the Proxy server port number.
   * @param proxyPort
   */
  void setProxyPort(int proxyPort);
  /**
   * Get the Proxy server user name.
   * @return String
   */
  String getProxyUser();
  /**
   * Set the Proxy server user name.
   * @param proxyUser
   */
  void setProxyUser(String proxyUser);
  /**
   * Get the Proxy server password.
   * @return String
   */
  String getProxyPassword();
  /**
   * Set the Proxy server password.
   * @param proxyPassword
   */
  void setProxyPassword(String proxyPassword);
}
