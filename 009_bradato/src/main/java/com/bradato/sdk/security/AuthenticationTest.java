/*
 * Checks that an authentication request and response survive a round trip through the shared
 * XMLSerializer. Each object is serialized to XML, deserialized back with a cast, and compared
 * with equals, so the test relies on both types comparing by value.
 */
package com.bradato.sdk.security;

import com.bradato.util.XMLSerializer;

import junit.framework.Assert;

import org.junit.Test;

public class AuthenticationTest {
    @Test
    public void testSerialization() throws Exception {
        AuthenticationRequest req = new AuthenticationRequest();
        req.setUername("bar");
        req.setPassword("baz");
        String xml = XMLSerializer.getInstance().serialize(req);
        AuthenticationRequest req2 = (AuthenticationRequest) XMLSerializer.getInstance().deserialize(xml);
        Assert.assertEquals(req, req2);
        
        AuthenticationResponse resp = new AuthenticationResponse();
        resp.setPrincipal(new BradatoPrincipal("foo", "bar", "baz", BradatoPrincipal.PrincipalType.USER));
        xml = XMLSerializer.getInstance().serialize(resp);
        // The response XML is printed to standard error for inspection only and has no effect on
        // the assertion.
        System.err.println(xml);
        AuthenticationResponse resp2 = (AuthenticationResponse) XMLSerializer.getInstance().deserialize(xml);
        Assert.assertEquals(resp, resp2);
    }
}
