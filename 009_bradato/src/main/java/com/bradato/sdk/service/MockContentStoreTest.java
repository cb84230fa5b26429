/*
 * Exercises the test-mode content store through both service interfaces: the client keyed by id
 * and the provider keyed by namespace and id. Each test stores content, reads it back and deletes
 * it, and one checks how each interface reports a stream that cannot be read. The rule runs the
 * registered after-hooks once each test ends, which its own doc gives as the way static mock state
 * is cleared.
 */
package com.bradato.sdk.service;

import com.bradato.junit.rules.CleanupHooksRule;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.api.ContentStoreProvider;
import com.bradato.sdk.client.ContentStoreClient;
import com.bradato.sdk.error.ContentStoreError;
import com.bradato.sdk.error.PlatformError;
import com.bradato.sdk.ingest.ContentPointer;
import com.bradato.util.IOUtils;
import com.bradato.util.stream.ByteArrayInputStreamBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * The content store client and provider of test mode.
 */
public class MockContentStoreTest {

  @Rule
  public CleanupHooksRule cleanup = new CleanupHooksRule();

  @Test
  public void client() throws Exception {
    ContentStoreClient client = ServiceFactoryFactory.get().getService(ContentStoreClient.class);
    ContentPointer stored = client.store("doc 1", new ByteArrayInputStreamBuilder("hello".getBytes()));
    // The pointer's size is the count of bytes read from the builder's stream, 5 for "hello".
    Assert.assertEquals(5, stored.getSize());
    Assert.assertEquals("hello", IOUtils.readAsText(client.retrieve("doc 1").getStream()));

    // the content is served over HTTP at its external URI
    String uri = ((MockContentStoreClient.MemoryContentPointer) stored).getExternalUri();
    Assert.assertEquals("hello", IOUtils.readAsText(new URL(uri).openStream()));

    client.delete("doc 1");
    Assert.assertFalse(client.contains("doc 1"));
    Assert.assertNull(client.retrieve("doc 1"));
  }

  @Test
  public void provider() throws Exception {
    ContentStoreProvider provider = ServiceFactoryFactory.get().getService(ContentStoreProvider.class);
    provider.add("ns1", "a", new ByteArrayInputStream("abc".getBytes()));
    // The same id "a" in two namespaces holds separate content, as the differing reads and sizes
    // below show.
    provider.add("ns2", "a", new ByteArrayInputStream("de".getBytes()));

    Assert.assertEquals("abc", IOUtils.readAsText(provider.get("ns1", "a")));
    Assert.assertEquals(2, provider.getSize("ns2", "a"));
    // Sorted first because the interface does not fix the order of getNamespaces.
    Assert.assertEquals(Arrays.asList("ns1", "ns2"), provider.getNamespaces().stream().sorted().toList());

    provider.deleteAll("ns1");
    Assert.assertFalse(provider.contains("ns1", "a"));
    // Deleting a whole namespace leaves the other untouched: ns2 still holds its one record.
    Assert.assertEquals(1, provider.getTotalRecords("ns2"));
    provider.delete("ns2", "a");
    Assert.assertNull(provider.get("ns2", "a"));
    // Once deleted, absent content reads as null and its size as -1, as the provider's contract
    // gives.
    Assert.assertEquals(-1, provider.getSize("ns2", "a"));
  }

  @Test
  public void unreadableContent() throws Exception {
    // Every read throws, so any attempt to consume the stream fails, and the same instance can
    // serve both stores below.
    InputStream failing = new InputStream() {
      @Override
      public int read() throws IOException {
        throw new IOException("broken");
      }
    };
    try {
      ServiceFactoryFactory.get().getService(ContentStoreClient.class).store("x", () -> failing);
      Assert.fail("Expected exception");
    } catch (BradatoException e) {
      // The client reports the read failure as a content-store IO error, while the provider below
      // reports the same failure as an unhandled platform error.
      Assert.assertEquals(ContentStoreError.IO_ERROR, e.getErrorCode());
    }
    try {
      ServiceFactoryFactory.get().getService(ContentStoreProvider.class).add("ns", "x", failing);
      Assert.fail("Expected exception");
    } catch (BradatoException e) {
      Assert.assertEquals(PlatformError.UNHANDLED_EXCEPTION, e.getErrorCode());
    }
  }
}
