package com.bradato.sdk.scanner.http;

import java.io.Closeable;

import org.apache.http.impl.client.CloseableHttpClient;

/**
 * Interface to low-level creation of a {@link CloseableHttpClient}.
 *
 */
public interface HttpClientProvider extends Closeable {
  /**
   * Prepare HttpClient for HTTP transaction.
   *
   * @param uri string URI of page which we are about to collect/process
   * @return prepared CloseableHttpClient instance which can be used for default HTTP authentication
   */
  public CloseableHttpClient prapereHttpClient(String uri);
}
