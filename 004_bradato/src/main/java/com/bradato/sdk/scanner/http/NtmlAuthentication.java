package com.bradato.sdk.scanner.http;

/**
 * Defines settings required for NTLM authentication to a target Web server.
 */
public interface NtmlAuthentication {

  /**
   * Get NTLM domain for NTLM authentication.
   * @return String
   */
  String getNtlmAuthDomain();

  /**
   * Set NTLM domain for NTLM authentication.
   * @param ntlmAuthDomain
   */
  void setNtlmAuthDomain(String ntlmAuthDomain);

  /**
   * Get NTLM hostName for NTLM authentication.
   * @return String
   */
  String getNtlmAuthHost();

  /**
   * Set NTLM hostName for NTLM authentication.
   * @param ntlmAuthHost
   */
  void setNtlmAuthHost(String ntlmAuthHost);

  /**
   * Get NTLM port for NTLM authentication.
   * @return int
   */
  int getNtlmAuthPort();

  /**
   * Set NTLM port for NTLM authentication.
   * @param ntlmAuthPort
   */
  void setNtlmAuthPort(int ntlmAuthPort);

  /**
   * Get NTLM password for NTLM authentication.
   * @return String
   */
  String getNtlmAuthPassword();

  /**
   * Set NTLM password for NTLM authentication.
   * @param ntlmAuthPassword
   */
  void setNtlmAuthPassword(String ntlmAuthPassword);

  /**
   * Get NTLM realm for NTLM authentication.
   * @return String
   */
  String getNtlmAuthRealm();

  /**
   * Set NTLM realm for NTLM authentication.
   * @param ntlmAuthRealm
   */
  void setNtlmAuthRealm(String ntlmAuthRealm);

  /**
   * Get NTLM user name for NTLM authentication.
   * @return String
   */
  String getNtlmAuthUser();

  /**
   * Set NTLM user name for NTLM authentication.
   * @param ntlmAuthUser
   */
  void setNtlmAuthUser(String ntlmAuthUser);
}
