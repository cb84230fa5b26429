package com.bradato.sdk.scanner.http;

import java.lang.reflect.Method;

/**
 * A data source scanner that is fed content via an HTTP client.
 *
 */
public interface HttpDataSourceScanner {

  /**
   * Get the factory that produces HTTP providers.
   */
  default HttpClientProviderFactory getHttpClientProviderFactory() {
    try {
      // The class is found by name through reflection, so this interface has no compile-time
      // dependency on the connector class.
      Method getInstance = Class.forName("com.bradato.connector.http.DefaultHttpClientProviderFactory").getMethod("getInstance");
      return (HttpClientProviderFactory) getInstance.invoke(null);
    } catch (Exception ex) {
      // Any lookup or invocation failure is rethrown unchecked.
      throw new RuntimeException(ex);
    }
  }

  public void setHttpProvider(HttpClientProvider httpProvider);
}
