package com.bradato.transport;

import junit.framework.Assert;

import org.junit.Test;

/**
 * Junit tests for the HTTP Client Transport
 */
public class HttpClientTransportTest {

  @Test
  public void testHttps() {
    // The HTTPS variant must report "https" as its protocol.
    HttpsClientTransport trans = new HttpsClientTransport();
    Assert.assertEquals("https", trans.getProtocol());
  }
  
}
