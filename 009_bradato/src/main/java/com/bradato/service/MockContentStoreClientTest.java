/*
 * Stores one item in a fresh MockContentStoreClient and checks that contains, getTotalRecords and
 * retrieve reflect it.
 */
package com.bradato.service;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.service.MockContentStoreClient;
import com.bradato.util.IOUtils;
import com.bradato.util.stream.ByteArrayInputStreamBuilder;

import java.io.IOException;

import junit.framework.Assert;

import org.junit.Test;

public class MockContentStoreClientTest {

  @Test
  public void create() throws BradatoException, IOException {
    MockContentStoreClient cc = new MockContentStoreClient();
    
    // Assumes the shared static store starts empty, which relies on the cleanup hook or an earlier
    // reset.
    Assert.assertFalse(cc.contains("foo"));
    Assert.assertEquals(0, cc.getTotalRecords());
    
    cc.store("foo", new ByteArrayInputStreamBuilder("bar".getBytes()));
    Assert.assertTrue(cc.contains("foo"));
    Assert.assertEquals(1, cc.getTotalRecords());
    // Reads the stored bytes back as text to confirm the content round-trips unchanged.
    Assert.assertEquals("bar", IOUtils.readAsText(cc.retrieve("foo").getStream()));
  }
}
