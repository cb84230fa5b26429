package com.bradato.sdk.scanner.http;

/**
 * Interface for configuring HTTP proxies from HTTP scanners to any HTTP remote server.
 *
 */
public interface HttpProxy {

  /**
   * Host and port of the proxy, plus the user, password and realm used to authenticate to the
   * proxy itself.
   */
  public String getProxyHost();

  public void setProxyHost(String proxyHost);

  public int getProxyPort();

  public void setProxyPort(int proxyPort);

  public String getProxyUser();

  public void setProxyUser(String proxyUser);

  public String getProxyPassword();

  public void setProxyPassword(String proxyPassword);

  public String getProxyRealm();

  public void setProxyRealm(String proxyRealm);
}
