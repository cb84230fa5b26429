/*
 * Holds HTTP client settings for basic, digest, form, NTLM and custom authentication, plus proxy
 * access and a provider factory, as one mutable object. Each getter returns whatever the matching
 * setter last stored; nothing is validated, converted or derived, and no setter affects another
 * field. Fields never set keep Java defaults: null for strings and maps, 0 for ports and the
 * timeout, false for the JavaScript flag. Callers therefore need to check for these defaults
 * themselves before using a setting.
 */
package com.bradato.sdk.scanner.http;

import com.bradato.sdk.server.annotation.ConfigurationOption;

import java.util.Map;

/**
 * Configuration class for the http client.
 *
 */
public class HttpClientConfiguration implements BasicAuthentication, DigestAuthentication, FormAuthentication, HttpProxyAccess, NtmlAuthentication, CustomAuthentication {

  /**
   * Stays null until the package-private setter runs, so getHttpClientProviderFactory returns null
   * for a freshly built instance.
   */
  private HttpClientProviderFactory factory;
  /**
   * Keeps the caller's map reference rather than a copy, so later changes to that map show through
   * getCustomParameters.
   */
  private Map<String, String> customParameters;
  private String ntlmAuthUser, ntlmAuthRealm, ntlmAuthPassword, ntlmAuthHost, ntlmAuthDomain;
  /**
   * Defaults to 0; any int is accepted, including negatives or values above 65535.
   */
  private int ntlmAuthPort;
  private String proxyHost, proxyUser, proxyPassword;
  /**
   * Same as the other ports: stored unchecked, with 0 meaning the setter was never called.
   */
  private int proxyPort;
  /**
   * Defaults to 0; negative values are stored as given.
   */
  private long formAuthTimeout;
  private boolean formAuthJavascript;
  /**
   * The regex is kept as a plain string and never compiled here, so a malformed pattern is not
   * detected when it is set.
   */
  private String formAuthNeedToLoginRegex, formAuthMethod, formAuthUri;
  /**
   * Like customParameters, this holds the caller's map itself, so edits made after setting it
   * remain visible.
   */
  private Map<String, String> formAuthFormParams;
  private String digestAuthLogin, digestAuthPassword, digestAuthRealm, digestAuthHost;
  /**
   * Defaults to 0 and is never range-checked.
   */
  private int digestAuthPort;
  private String basicAuthLogin, basicAuthPassword, basicAuthRealm, basicAuthHost;
  /**
   * Defaults to 0 and is never range-checked.
   */
  private int basicAuthPort;

  /**
   * Package-private, so only classes in com.bradato.sdk.scanner.http can set the
   * factory. A null argument is stored as given, and a later call replaces the earlier factory.
   */
  void setHttpClientProviderFactory(HttpClientProviderFactory factory) {
    this.factory = factory;
  }

  /**
   * The form entry class is named by a string literal, so the compiler cannot check it; renaming
   * that class will not cause a build error here.
   */
  @ConfigurationOption(formEntryClass = "com.bradato.gwt.model.form.client.entries.SpringBeanNameEntry")
  public HttpClientProviderFactory getHttpClientProviderFactory() {
    // Returns whichever factory was stored last, possibly null.
    return factory;
  }

  /**
   * Set the HTTP authentication custom parameters.
   * @param params
   */
  @Override
  public void setCustomParameters(Map<String, String> params) {
    // Null is accepted, and getCustomParameters then returns null rather than an empty map.
    this.customParameters = params;
  }

  /**
   * Get the HTTP authentication custom parameters.
   * @return Map<String, String>
   */
  @Override
  public Map<String, String> getCustomParameters() {
    // Returns the same map object that was passed in, not a snapshot.
    return customParameters;
  }

  @Override
  public String getNtlmAuthUser() {
    return ntlmAuthUser;
  }

  @Override
  public void setNtlmAuthUser(String ntlmAuthUser) {
    this.ntlmAuthUser = ntlmAuthUser;
  }

  @Override
  public String getNtlmAuthRealm() {
    return ntlmAuthRealm;
  }

  @Override
  public void setNtlmAuthRealm(String ntlmAuthRealm) {
    this.ntlmAuthRealm = ntlmAuthRealm;
  }

  @Override
  public String getNtlmAuthPassword() {
    return ntlmAuthPassword;
  }

  @Override
  public void setNtlmAuthPassword(String ntlmAuthPassword) {
    this.ntlmAuthPassword = ntlmAuthPassword;
  }

  @Override
  public int getNtlmAuthPort() {
    return ntlmAuthPort;
  }

  @Override
  public void setNtlmAuthPort(int ntlmAuthPort) {
    // Stored without range checking, for example -1 or 70000 would be kept as is.
    this.ntlmAuthPort = ntlmAuthPort;
  }

  @Override
  public String getNtlmAuthHost() {
    return ntlmAuthHost;
  }

  @Override
  public void setNtlmAuthHost(String ntlmAuthHost) {
    this.ntlmAuthHost = ntlmAuthHost;
  }

  @Override
  public String getNtlmAuthDomain() {
    return ntlmAuthDomain;
  }

  @Override
  public void setNtlmAuthDomain(String ntlmAuthDomain) {
    this.ntlmAuthDomain = ntlmAuthDomain;
  }

  @Override
  public String getProxyHost() {
    return proxyHost;
  }

  @Override
  public void setProxyHost(String proxyHost) {
    this.proxyHost = proxyHost;
  }

  @Override
  public int getProxyPort() {
    return proxyPort;
  }

  @Override
  public void setProxyPort(int proxyPort) {
    // No check ties the port to proxyHost; a port can be set while the host is still null.
    this.proxyPort = proxyPort;
  }

  @Override
  public String getProxyUser() {
    return proxyUser;
  }

  @Override
  public void setProxyUser(String proxyUser) {
    this.proxyUser = proxyUser;
  }

  @Override
  public String getProxyPassword() {
    return proxyPassword;
  }

  @Override
  public void setProxyPassword(String proxyPassword) {
    this.proxyPassword = proxyPassword;
  }

  @Override
  public long getFormAuthTimeout() {
    return formAuthTimeout;
  }

  @Override
  public void setFormAuthTimeout(long formAuthTimeout) {
    // Stored as given with no unit conversion, so the caller's value is exactly what
    // getFormAuthTimeout returns.
    this.formAuthTimeout = formAuthTimeout;
  }

  @Override
  public boolean isFormAuthJavascript() {
    return formAuthJavascript;
  }

  @Override
  public void setFormAuthJavascript(boolean formAuthJavascript) {
    this.formAuthJavascript = formAuthJavascript;
  }

  @Override
  public String getFormAuthNeedToLoginRegex() {
    return formAuthNeedToLoginRegex;
  }

  @Override
  public void setFormAuthNeedToLoginRegex(String formAuthNeedToLoginRegex) {
    // Null clears the pattern, and a null pattern is returned as is.
    this.formAuthNeedToLoginRegex = formAuthNeedToLoginRegex;
  }

  @Override
  public Map<String, String> getFormAuthFormParams() {
    return formAuthFormParams;
  }

  @Override
  public void setFormAuthFormParams(Map<String, String> formAuthFormParams) {
    // Passing null makes getFormAuthFormParams return null, not an empty map.
    this.formAuthFormParams = formAuthFormParams;
  }

  @Override
  public String getFormAuthMethod() {
    return formAuthMethod;
  }

  @Override
  public void setFormAuthMethod(String formAuthMethod) {
    this.formAuthMethod = formAuthMethod;
  }

  @Override
  public String getFormAuthUri() {
    return formAuthUri;
  }

  @Override
  public void setFormAuthUri(String formAuthUri) {
    this.formAuthUri = formAuthUri;
  }

  @Override
  public String getDigestAuthLogin() {
    return digestAuthLogin;
  }

  @Override
  public void setDigestAuthLogin(String digestAuthLogin) {
    this.digestAuthLogin = digestAuthLogin;
  }

  @Override
  public String getDigestAuthPassword() {
    return digestAuthPassword;
  }

  @Override
  public void setDigestAuthPassword(String digestAuthPassword) {
    this.digestAuthPassword = digestAuthPassword;
  }

  @Override
  public String getDigestAuthRealm() {
    return digestAuthRealm;
  }

  @Override
  public void setDigestAuthRealm(String digestAuthRealm) {
    this.digestAuthRealm = digestAuthRealm;
  }

  @Override
  public int getDigestAuthPort() {
    return digestAuthPort;
  }

  @Override
  public void setDigestAuthPort(int digestAuthPort) {
    // Stored without range checking.
    this.digestAuthPort = digestAuthPort;
  }

  @Override
  public String getDigestAuthHost() {
    return digestAuthHost;
  }

  @Override
  public void setDigestAuthHost(String digestAuthHost) {
    this.digestAuthHost = digestAuthHost;
  }

  @Override
  public String getBasicAuthLogin() {
    return basicAuthLogin;
  }

  @Override
  public void setBasicAuthLogin(String AuthLogin) {
    // Parameter names here differ from the field names, but each basic-auth setter still writes
    // only its own matching field.
    this.basicAuthLogin = AuthLogin;
  }

  @Override
  public String getBasicAuthPassword() {
    return basicAuthPassword;
  }

  @Override
  public void setBasicAuthPassword(String AuthPassword) {
    this.basicAuthPassword = AuthPassword;
  }

  @Override
  public String getBasicAuthRealm() {
    return basicAuthRealm;
  }

  @Override
  public void setBasicAuthRealm(String AuthRealm) {
    this.basicAuthRealm = AuthRealm;
  }

  @Override
  public int getBasicAuthPort() {
    return basicAuthPort;
  }

  @Override
  public void setBasicAuthPort(int AuthPort) {
    // Stored without range checking; 0 is also the value when the port was never set.
    this.basicAuthPort = AuthPort;
  }

  @Override
  public String getBasicAuthHost() {
    return basicAuthHost;
  }

  @Override
  public void setBasicAuthHost(String AuthHost) {
    // Null is stored as given, so getBasicAuthHost can return null.
    this.basicAuthHost = AuthHost;
  }
}
