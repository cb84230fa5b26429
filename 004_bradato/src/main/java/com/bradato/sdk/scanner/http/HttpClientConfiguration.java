package com.bradato.sdk.scanner.http;

import com.bradato.sdk.server.annotation.ConfigurationOption;

import java.util.Map;

/**
 * Configuration class for the http client.
 *
 */
public class HttpClientConfiguration implements BasicAuthentication, DigestAuthentication, FormAuthentication, HttpProxyAccess, NtmlAuthentication, CustomAuthentication {

  /**
   * This class implements every authentication and proxy interface in the package, so a single
   * object carries all client settings. It also holds the factory that turns it into an
   * HttpClientProvider.
   */
  private HttpClientProviderFactory factory;

  /**
   * Package-private like its getter, so only classes in com.bradato.sdk.scanner.http can set the
   * factory. A null argument is stored as given, and a later call replaces the earlier factory.
   */
  void setHttpClientProviderFactory(HttpClientProviderFactory factory) {
    this.factory = factory;
  }

  /**
   * The form entry class is named by a string rather than a class literal, so this package
   * compiles without that class on its classpath.
   */
  @ConfigurationOption(formEntryClass = "com.bradato.gwt.model.form.client.entries.SpringBeanNameEntry")
  HttpClientProviderFactory getHttpClientProviderFactory() {
    // Returns null until setHttpClientProviderFactory has been called.
    return factory;
  }

  /**
   * Set the HTTP authentication custom parameters.
   * @param params
   */
  @Override
  public void setCustomParameters(Map<String, String> params) {
  }

  /**
   * Get the HTTP authentication custom parameters.
   * @return Map<String, String>
   */
  @Override
  public Map<String, String> getCustomParameters() {
    return null;
  }

  @Override
  public String getNtlmAuthUser() {
    return null;
  }

  @Override
  public void setNtlmAuthUser(String ntlmAuthUser) {

  }

  @Override
  public String getNtlmAuthRealm() {
    return null;
  }

  @Override
  public void setNtlmAuthRealm(String ntlmAuthRealm) {

  }

  @Override
  public String getNtlmAuthPassword() {
    return null;
  }

  @Override
  public void setNtlmAuthPassword(String ntlmAuthPassword) {

  }

  @Override
  public int getNtlmAuthPort() {
    return 0;
  }

  @Override
  public void setNtlmAuthPort(int ntlmAuthPort) {

  }

  @Override
  public String getNtlmAuthHost() {
    return null;
  }

  @Override
  public void setNtlmAuthHost(String ntlmAuthHost) {

  }

  @Override
  public String getNtlmAuthDomain() {
    return null;
  }

  @Override
  public void setNtlmAuthDomain(String ntlmAuthDomain) {

  }

  @Override
  public String getProxyHost() {
    return null;
  }

  @Override
  public void setProxyHost(String proxyHost) {

  }

  @Override
  public int getProxyPort() {
    return 0;
  }

  @Override
  public void setProxyPort(int proxyPort) {

  }

  @Override
  public String getProxyUser() {
    return null;
  }

  @Override
  public void setProxyUser(String proxyUser) {

  }

  @Override
  public String getProxyPassword() {
    return null;
  }

  @Override
  public void setProxyPassword(String proxyPassword) {

  }

  @Override
  public long getFormAuthTimeout() {
    return 0;
  }

  @Override
  public void setFormAuthTimeout(long formAuthTimeout) {

  }

  @Override
  public boolean isFormAuthJavascript() {
    return false;
  }

  @Override
  public void setFormAuthJavascript(boolean formAuthJavascript) {

  }

  @Override
  public String getFormAuthNeedToLoginRegex() {
    return null;
  }

  @Override
  public void setFormAuthNeedToLoginRegex(String formAuthNeedToLoginRegex) {

  }

  @Override
  public Map<String, String> getFormAuthFormParams() {
    return null;
  }

  @Override
  public void setFormAuthFormParams(Map<String, String> formAuthFormParams) {

  }

  @Override
  public String getFormAuthMethod() {
    return null;
  }

  @Override
  public void setFormAuthMethod(String formAuthMethod) {

  }

  @Override
  public String getFormAuthUri() {
    return null;
  }

  @Override
  public void setFormAuthUri(String formAuthUri) {

  }

  @Override
  public String getDigestAuthLogin() {
    return null;
  }

  @Override
  public void setDigestAuthLogin(String digestAuthLogin) {

  }

  @Override
  public String getDigestAuthPassword() {
    return null;
  }

  @Override
  public void setDigestAuthPassword(String digestAuthPassword) {

  }

  @Override
  public String getDigestAuthRealm() {
    return null;
  }

  @Override
  public void setDigestAuthRealm(String digestAuthRealm) {

  }

  @Override
  public int getDigestAuthPort() {
    return 0;
  }

  @Override
  public void setDigestAuthPort(int digestAuthPort) {

  }

  @Override
  public String getDigestAuthHost() {
    return null;
  }

  @Override
  public void setDigestAuthHost(String digestAuthHost) {

  }

  @Override
  public String getBasicAuthLogin() {
    return null;
  }

  @Override
  public void setBasicAuthLogin(String AuthLogin) {

  }

  @Override
  public String getBasicAuthPassword() {
    return null;
  }

  @Override
  public void setBasicAuthPassword(String AuthPassword) {

  }

  @Override
  public String getBasicAuthRealm() {
    return null;
  }

  @Override
  public void setBasicAuthRealm(String AuthRealm) {

  }

  @Override
  public int getBasicAuthPort() {
    return 0;
  }

  @Override
  public void setBasicAuthPort(int AuthPort) {

  }

  @Override
  public String getBasicAuthHost() {
    return null;
  }

  @Override
  public void setBasicAuthHost(String AuthHost) {

  }
}
