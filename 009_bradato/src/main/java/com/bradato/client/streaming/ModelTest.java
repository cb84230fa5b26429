/*
 * Checks the streaming model beans: StreamResponse through AbstractKernelTest.assertBean, and both
 * StreamRequestInfo and StreamResponse through an XML round trip with the shared XMLSerializer
 * instance, compared with equals.
 */
package com.bradato.client.streaming;

import com.bradato.AbstractKernelTest;
import com.bradato.util.XMLSerializer;

import java.net.URI;

import junit.framework.Assert;

import org.junit.Test;

public class ModelTest {

	@Test
	public void testStreamResponse() {
		StreamResponse cfg = new StreamResponse();
		AbstractKernelTest.assertBean(cfg);
		// The result is discarded; the call only has to complete without throwing.
		cfg.hashCode();
	}
	
	@Test
	public void testStreamRequestInfoSerialization() throws Exception {		
		StreamRequestInfo info = new StreamRequestInfo();
		info.setStreamFacets(true);
		
		String xml = XMLSerializer.getInstance().serialize(info);
		
		StreamRequestInfo info2 = (StreamRequestInfo)XMLSerializer.getInstance().deserialize(xml);
		Assert.assertEquals(info, info2);
		// equals against an object of another type must return false.
		Assert.assertFalse(info.equals("bar"));
	}
	
	@Test
	public void testStreamResponseSerialization() throws Exception {		
		StreamResponse info = new StreamResponse();
		info.setConnectUri(new URI("http://www.foo.com"));
		
		String xml = XMLSerializer.getInstance().serialize(info);
		
		StreamResponse info2 = (StreamResponse)XMLSerializer.getInstance().deserialize(xml);
		Assert.assertEquals(info, info2);
	}
}
