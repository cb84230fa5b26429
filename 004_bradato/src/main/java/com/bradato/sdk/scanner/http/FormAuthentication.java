package com.bradato.sdk.scanner.http;

import java.util.Map;

/**
 * Interface for configuring FORM authentication to internal and external resources.
 *
 */
public interface FormAuthentication {

  /**
   * Gets the path to the login page from the root of the site.
   *
   * @return The login page path.
   */
  public String getFormAuthUri();

  /**
   * Sets the path to the login page from the root of the site.
   *
   * @param aLoginUri The login page path.
   */
  public void setFormAuthUri(String aLoginUri);

  /**
   * Gets the http method to use when sending the form parameters (e.g. POST or GET).
   *
   * @return The http method.
   */
  public String getFormAuthMethod();

  /**
   * Sets the http method to use when sending the form parameters (e.g. POST or GET).
   *
   * @param aHttpMethod The http method.
   */
  public void setFormAuthMethod(String aHttpMethod);

  /**
   * Gets the map of parameters to send as part of the login form.
   *
   * @return The map of form parameters.
   */
  public Map<String, String> getFormAuthFormParams();

  /**
   * Sets the map of parameters to send as part of the login form.
   *
   * @param aFormParameters The map of form parameters.
   */
  public void setFormAuthFormParams(Map<String, String> aFormParameters);

  /**
   * Gets the timeout (in seconds) when waiting for the login to succeed.
   *
   * @return The login timeout.
   */
  public long getFormAuthTimeout();

  /**
   * Sets the timeout (in seconds) when waiting for the login to succeed.
   *
   * @param aLoginTimeout The login timeout.
   */
  public void setFormAuthTimeout(long aLoginTimeout);

  public boolean isFormAuthJavascript();

  public void setFormAuthJavascript(boolean formAuthJavascript);

  public String getFormAuthNeedToLoginRegex();

  public void setFormAuthNeedToLoginRegex(String formAuthNeedToLoginRegex);
}
