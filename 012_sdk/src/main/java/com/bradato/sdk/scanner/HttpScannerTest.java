/*
 * Checks end to end that a scanner run through TestScannerRunner gets an HTTP client that carries
 * its BASIC credentials. The test starts a JDK HttpServer on a loopback port behind a
 * BasicAuthenticator and gives SdkHttpTestScanner the URL and login. It then runs the scanner,
 * which fetches the page through its provider and feeds the body as one document. The page echoes
 * the authenticated user name, so the expected text appears only if the credentials reached the
 * server.
 */
package com.bradato.sdk.scanner;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.connector.DocumentPublisher;
import com.bradato.sdk.ingest.DocumentList;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.scanner.http.HttpClientConfiguration;
import com.bradato.sdk.scanner.http.HttpClientProvider;
import com.bradato.sdk.scanner.http.HttpDataSourceScanner;
import com.bradato.sdk.test.SdkTestUtils;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Assert;
import org.junit.Test;

/**
 * Runs an HTTP scanner whose client comes from its HttpClientConfiguration against a loopback
 * server that asks for BASIC credentials.
 */
public class HttpScannerTest {

    /**
     * Fetches one page with the client its provider prepares and feeds the page's text.
     */
    public static final class SdkHttpTestScanner extends HttpClientConfiguration implements DataSourceScanner, HttpDataSourceScanner {
        /**
         * Must be set through setHttpProvider before start, which uses it without a null check.
         */
        private HttpClientProvider httpProvider;
        private String url;

        @Override
        public void setHttpProvider(HttpClientProvider httpProvider) {
            this.httpProvider = httpProvider;
        }

        @Override
        public void start(String id, DocumentPublisher publisher) throws BradatoException {
            // Resources close in reverse order: the response first, then the provider, whose close
            // also closes the client it prepared.
            try (HttpClientProvider provider = httpProvider;
                    CloseableHttpResponse response = provider.prapereHttpClient(url).execute(new HttpGet(url))) {
                IngestDocument doc = new IngestDocument(url);
                doc.addValue("text", EntityUtils.toString(response.getEntity()));
                publisher.feed(doc);
            } catch (IOException e) {
                // start does not declare IOException, so the error is rethrown unchecked and the
                // test fails with it.
                throw new UncheckedIOException(e);
            }
        }
    }

    @Test
    public void test() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the URL. A backlog
        // of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/page", exchange -> {
            // The authenticator sets the principal, so the body names the user who passed, such as
            // "Hello crawler".
            byte[] body = ("Hello " + exchange.getPrincipal().getUsername()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }).setAuthenticator(new BasicAuthenticator("scanner test") {
            @Override
            public boolean checkCredentials(String user, String password) {
                return "crawler".equals(user) && "secret".equals(password);
            }
        });
        server.start();
        try {
            SdkHttpTestScanner scanner = new SdkHttpTestScanner();
            scanner.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
            // No BASIC host or port is set, so the provider scopes these credentials to the URL's
            // host on any port.
            scanner.setBasicAuthLogin("crawler");
            scanner.setBasicAuthPassword("secret");
            TestScannerRunner runner = SdkTestUtils.createTestScannerRunner("httpConnector", scanner);
            // The assertions read the sent messages right after start, so they rely on start
            // having sent the fed document.
            runner.start();

            // MockPublisher sends documents only as DocumentLists, so the first sent message is
            // cast to one.
            DocumentList documentList = (DocumentList) runner.getSentMessages().get(0);
            IngestDocument doc = documentList.iterator().next();
            Assert.assertEquals("Hello crawler", doc.getFirstValue("text").stringValue());
        } finally {
            // The server is stopped in finally, so its port and threads are released even when an
            // assertion fails.
            server.stop(0);
        }
    }
}
