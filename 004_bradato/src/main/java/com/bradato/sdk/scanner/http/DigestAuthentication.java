/*
 * Declares paired getters and setters for the login, password, realm, port and host that configure
 * DIGEST authentication; the interface holds no state, so implementing classes must store each of
 * these values.
 */
package com.bradato.sdk.scanner.http;

/**
 * Interface for configuring DIGEST authentication to internal and external resources.
 *
 */
public interface DigestAuthentication {

  public String getDigestAuthLogin();

  public void setDigestAuthLogin(String digestAuthLogin);

  public String getDigestAuthPassword();

  public void setDigestAuthPassword(String digestAuthPassword);

  public String getDigestAuthRealm();

  public void setDigestAuthRealm(String digestAuthRealm);

  public int getDigestAuthPort();

  public void setDigestAuthPort(int digestAuthPort);

  public String getDigestAuthHost();

  public void setDigestAuthHost(String digestAuthHost);
}
