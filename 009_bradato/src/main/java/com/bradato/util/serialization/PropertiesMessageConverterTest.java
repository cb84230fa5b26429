/*
 * Checks that the XML serializer round-trips property-carrying messages: each test builds a
 * message, serializes it, parses the XML, counts nodes with XPath and then deserializes the parsed
 * document. Property values are compared between the original and the rebuilt message. For
 * StringMessage, the client id and workflow queue are compared too.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.esb.PropertiesMessage;
import com.bradato.sdk.esb.StringMessage;
import com.bradato.util.BradatoLogger;
import com.bradato.util.XMLSerializer;
import com.bradato.util.XMLUtils;

import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.Assert;
import org.junit.Test;

public class PropertiesMessageConverterTest {
	BradatoLogger log = BradatoLogger.getLogger(getClass());
	
	/**
	 * Shared serializer instance; every test here both writes and reads through it.
	 */
	private XMLSerializer serializer = XMLSerializer.getInstance();

	public PropertiesMessageConverterTest() {
	}

	@Test
	public void testPropertiesMessageConverter() throws Exception {
		// Besides the two setProperty calls below, the object array also supplies the "locale"
		// property, which makes the three metadata/property nodes counted later.
		PropertiesMessage pm = new PropertiesMessage(UUID.randomUUID(), new Object[] {"locale", "de"});
		pm.setProperty("field", "title");
		pm.setProperty("type", "document");
		
		// Passing null as the second argument reads the property with a null fallback; "type" was
		// just set, so "document" comes back.
		Assert.assertEquals("document", pm.getProperty("type", null));
		
		String pmXml = serializer.serialize(pm);
		Document xmlDoc = XMLUtils.parse(pmXml);
		
		Element elem = xmlDoc.getRootElement();
		// The client id must appear exactly once, as an attribute on the propertiesMessage
		// element.
		Assert.assertEquals("clientid", 1, elem.selectNodes("//propertiesMessage/@clientId").size());
		Assert.assertEquals("properties", 3, elem.selectNodes("//propertiesMessage/metadata/property").size());
		
		// Deserializes from the already parsed Document rather than from the string, so the
		// Document overload is the one under test.
		PropertiesMessage pm2 = (PropertiesMessage) serializer.deserialize(xmlDoc);
		Assert.assertEquals("property1", pm.getProperty("locale"), pm2.getProperty("locale"));
		Assert.assertEquals("property2", pm.getProperty("field"), pm2.getProperty("field"));
		Assert.assertEquals("property3", pm.getProperty("type"), pm2.getProperty("type"));
	}

	@Test
	public void testStringMessageConverter() throws Exception {
		StringMessage sm = new StringMessage("a message");
		sm.setProperty("locale", "de");
		sm.setProperty("field", "title");
		sm.setProperty("type", "document");
		sm.setClientId(UUID.randomUUID());
		// Client id and workflow queue are set here so the round trip below covers message header
		// data as well as properties.
		sm.setWorkflowQueue(new String[] {"test", "test2"});
		
		String smXml = serializer.serialize(sm);
		Document xmlDoc = XMLUtils.parse(smXml);
		
		Element elem = xmlDoc.getRootElement();
		// The XPath uses stringMessage as the element name, so this count of one also checks which
		// root name the serializer writes for this type.
		Assert.assertEquals("clientid", 1, elem.selectNodes("//stringMessage/@clientId").size());
		Assert.assertEquals("properties", 3, elem.selectNodes("//stringMessage/metadata/property").size());

		StringMessage sm2 = (StringMessage) serializer.deserialize(xmlDoc);
		Assert.assertEquals("property1", sm.getProperty("locale"), sm2.getProperty("locale"));
		Assert.assertEquals("property2", sm.getProperty("field"), sm2.getProperty("field"));
		Assert.assertEquals("property3", sm.getProperty("type"), sm2.getProperty("type"));
		
		Assert.assertEquals("clientid", sm.getClientId(), sm2.getClientId());
		Assert.assertEquals("workflows", sm.getWorkflowQueue(), sm2.getWorkflowQueue());
	}
}
