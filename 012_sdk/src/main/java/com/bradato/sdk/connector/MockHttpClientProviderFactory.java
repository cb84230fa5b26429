/*
 * Supplies HTTP client providers that build Apache HttpClient instances from a scanner's
 * HttpClientConfiguration. getHttpProvider returns a provider bound to one scanner. Each
 * prapereHttpClient call on it builds a new client through createHttpClient and records it in the
 * provider's own list, so close can release all of them together. createHttpClient puts one
 * credential per configured scheme into a single BasicCredentialsProvider, and scope picks the
 * AuthScope, falling back to the request URI's host. Both provider methods synchronize on the
 * provider, which guards the list when clients are prepared from several threads.
 */
package com.bradato.sdk.connector;

import com.bradato.sdk.scanner.http.HttpClientConfiguration;
import com.bradato.sdk.scanner.http.HttpClientProvider;
import com.bradato.sdk.scanner.http.HttpClientProviderFactory;
import com.bradato.sdk.scanner.http.HttpDataSourceScanner;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.AuthSchemes;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;

/**
 * The HttpClientProviderFactory of test mode, used when no other one is found: its providers
 * build each HTTP client from the scanner's HttpClientConfiguration (BASIC, DIGEST and NTLM
 * credentials, proxy and proxy credentials); a scanner that is no HttpClientConfiguration gets a
 * plain client.
 */
public class MockHttpClientProviderFactory implements HttpClientProviderFactory {

  /**
   * The factory itself holds no state; each client list lives in the provider that getHttpProvider
   * returns.
   */
  private static final MockHttpClientProviderFactory INSTANCE = new MockHttpClientProviderFactory();

  public static MockHttpClientProviderFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public HttpClientProvider getHttpProvider(HttpDataSourceScanner datasource) {
    // Each call returns a new provider with its own client list. The scanner is captured, and its
    // configuration is read again for every client built, so later changes to it apply to later
    // clients.
    return new HttpClientProvider() {
      private final List<CloseableHttpClient> clients = new ArrayList<>();

      /**
       * Credentials whose configuration names no host are given to the host of uri only.
       */
      @Override
      public synchronized CloseableHttpClient prapereHttpClient(String uri) {
        CloseableHttpClient client = datasource instanceof HttpClientConfiguration
            ? createHttpClient((HttpClientConfiguration) datasource, URI.create(uri).getHost())
            : HttpClients.createDefault();
        // The client is recorded before it is returned because close can only release clients that
        // are in the list.
        clients.add(client);
        return client;
      }

      /**
       * Closes every client this provider prepared.
       */
      @Override
      public synchronized void close() throws IOException {
        for (CloseableHttpClient client : clients) {
          client.close();
        }
        // Clearing after closing means a second close closes nothing twice, and the provider can
        // still prepare new clients afterwards.
        clients.clear();
      }
    };
  }

  private static CloseableHttpClient createHttpClient(HttpClientConfiguration config, String uriHost) {
    HttpClientBuilder builder = HttpClients.custom();
    // One credentials provider holds every scheme. Each entry has its own scheme in its scope, so
    // BASIC, DIGEST and NTLM credentials sit side by side, and each one is added only when its
    // login or user is set.
    CredentialsProvider credentials = new BasicCredentialsProvider();
    if (config.getBasicAuthLogin() != null) {
      credentials.setCredentials(scope(config.getBasicAuthHost(), uriHost, config.getBasicAuthPort(), config.getBasicAuthRealm(), AuthSchemes.BASIC),
          new UsernamePasswordCredentials(config.getBasicAuthLogin(), config.getBasicAuthPassword()));
    }
    if (config.getDigestAuthLogin() != null) {
      credentials.setCredentials(scope(config.getDigestAuthHost(), uriHost, config.getDigestAuthPort(), config.getDigestAuthRealm(), AuthSchemes.DIGEST),
          new UsernamePasswordCredentials(config.getDigestAuthLogin(), config.getDigestAuthPassword()));
    }
    if (config.getNtlmAuthUser() != null) {
      credentials.setCredentials(scope(config.getNtlmAuthHost(), uriHost, config.getNtlmAuthPort(), config.getNtlmAuthRealm(), AuthSchemes.NTLM),
          new NTCredentials(config.getNtlmAuthUser(), config.getNtlmAuthPassword(), null, config.getNtlmAuthDomain()));
    }
    if (config.getProxyHost() != null) {
      // A port of 0 or less becomes -1, which HttpHost takes as the scheme's default port and
      // AuthScope takes as any port. For example, proxy port 0 gives a proxy on the default port
      // whose credentials match any port of that host.
      int proxyPort = config.getProxyPort() > 0 ? config.getProxyPort() : -1;
      builder.setProxy(new HttpHost(config.getProxyHost(), proxyPort));
      if (config.getProxyUser() != null) {
        credentials.setCredentials(new AuthScope(config.getProxyHost(), proxyPort),
            new UsernamePasswordCredentials(config.getProxyUser(), config.getProxyPassword()));
      }
    }
    // The credentials provider is set even when it is empty, for example when the configuration
    // sets no login and no proxy.
    return builder.setDefaultCredentialsProvider(credentials).build();
  }

  /**
   * A port of 0 (not set) and a null realm match any.
   */
  private static AuthScope scope(String host, String uriHost, int port, String realm, String scheme) {
    return new AuthScope(host != null ? host : uriHost, port > 0 ? port : AuthScope.ANY_PORT, realm, scheme);
  }
}
