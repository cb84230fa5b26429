package com.bradato.sdk.scanner.http;

/**
 * Interface for a factory object to supply HTTP client providers.
 *
 */
public interface HttpClientProviderFactory {

  /**
   * Get the HTTP provider that should be used for the given crawler.
   *
   * @param datasource the datasource to provide the HTTP Client.
   * @return HttpClientProvider the implementation that should be requested
   */
  HttpClientProvider getHttpProvider(HttpDataSourceScanner datasource);
}
