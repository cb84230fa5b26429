/*
 * Declares paired getters and setters for the user, realm, password, port, host and domain that
 * configure NTLM authentication; the domain setting is the one the BASIC and DIGEST interfaces
 * here do not have.
 */
package com.bradato.sdk.scanner.http;

/**
 * Interface for configuring NTLM authentication to internal and external resources.
 *
 */
public interface NtlmAuthentication {

  public String getNtlmAuthUser();

  public void setNtlmAuthUser(String basicAuthLogin);

  public String getNtlmAuthRealm();

  public void setNtlmAuthRealm(String basicAuthRealm);

  public String getNtlmAuthPassword();

  public void setNtlmAuthPassword(String basicAuthPassword);

  public int getNtlmAuthPort();

  public void setNtlmAuthPort(int basicAuthPort);

  public String getNtlmAuthHost();

  public void setNtlmAuthHost(String basicAuthHost);

  public String getNtlmAuthDomain();

  public void setNtlmAuthDomain(String ntlmAuthDomain);
}
