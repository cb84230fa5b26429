package com.bradato.util.serialization.security;

import static junit.framework.Assert.assertEquals;
import static junit.framework.Assert.assertFalse;
import static junit.framework.Assert.assertTrue;

import com.bradato.sdk.security.BradatoPrincipalKey;
import com.bradato.util.XMLSerializer;

import org.dom4j.DocumentException;
import org.junit.Test;

/**
 * Simple Test for the {@link BradatoPrincipalKeyConverter} class
 */
public class BradatoPrincipalKeyConverterTest {

	/**
	 * Shared serializer instance, the same one the production code obtains through getInstance.
	 */
	private XMLSerializer serializer = XMLSerializer.getInstance();

	/**
	 * Test that the converter accepts {@link BradatoPrincipalKey} and rejects other types
	 * 
	 * @throws DocumentException
	 */
	@Test
	public void testCanConverter() throws DocumentException {
		BradatoPrincipalKeyConverter conv = new BradatoPrincipalKeyConverter();
		assertTrue(conv.canConvert(BradatoPrincipalKey.class));
		// The converter must reject unrelated types so that XStream falls back to other converters
		// for them.
		assertFalse(conv.canConvert(String.class));
	}

	/**
	 * Test the conversion of an {@link BradatoPrincipalKey} succeeds
	 * 
	 * @throws DocumentException
	 * @throws ClassNotFoundException
	 */
	@Test
	public void testConversion() throws DocumentException,
	        ClassNotFoundException {
		BradatoPrincipalKey principal = new BradatoPrincipalKey("realm-id", "prin-id");
		// A full serializer round trip, which depends on the key converter being registered with
		// XMLSerializer.
		String xmlstr = serializer.serialize(principal);
		System.err.println(xmlstr);
		BradatoPrincipalKey principal2 = (BradatoPrincipalKey) serializer.deserialize(xmlstr);
		assertEquals(principal, principal2);
	}
}
