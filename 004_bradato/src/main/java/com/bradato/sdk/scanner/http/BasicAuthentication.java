/*
 * Declares paired getters and setters for the login, password, realm, port and host that configure
 * BASIC authentication; the interface holds no state, so implementing classes must store these
 * values.
 */
package com.bradato.sdk.scanner.http;

/**
 * Interface for configuring BASIC authentication to internal and external resources.
 *
 */
public interface BasicAuthentication {

  public String getBasicAuthLogin();

  public void setBasicAuthLogin(String basicAuthLogin);

  public String getBasicAuthPassword();

  public void setBasicAuthPassword(String basicAuthPassword);

  public String getBasicAuthRealm();

  public void setBasicAuthRealm(String basicAuthRealm);

  public int getBasicAuthPort();

  public void setBasicAuthPort(int basicAuthPort);

  public String getBasicAuthHost();

  public void setBasicAuthHost(String basicAuthHost);
}
