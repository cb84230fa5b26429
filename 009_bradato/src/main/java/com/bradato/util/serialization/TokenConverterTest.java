/*
 * Round-trips token lists through the XML serializer, both on their own and nested inside an
 * ingest document. A small list checks the tokens element count and the first and last token after
 * deserialization. A list of 65536 tokens checks full equality, then is attached to a document
 * value so the document's serialization must carry it intact.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.token.TokenList;
import com.bradato.util.BradatoLogger;
import com.bradato.util.XMLSerializer;
import com.bradato.util.XMLUtils;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.Assert;
import org.junit.Test;

public class TokenConverterTest {
	BradatoLogger log = BradatoLogger.getLogger(getClass());
	
	private XMLSerializer serializer = XMLSerializer.getInstance();

	public TokenConverterTest() {
	}

	@Test
	public void testTokenConverter() throws Exception {
			
		// Starts with t1 and t2, then appends t3, so the first token is "t1" and the last is "t3".
		TokenList tl = new TokenList(new String[] {"t1", "t2"});
		tl.add("t3");
		
		String tlXml = serializer.serialize(tl);
		Document xmlDoc = XMLUtils.parse(tlXml);
		
		Element elem = xmlDoc.getRootElement();
		// Exactly one tokens element must exist anywhere in the output.
		Assert.assertEquals(1, elem.selectNodes("//tokens").size());
		
		TokenList tl2 = (TokenList) serializer.deserialize(xmlDoc);
		Assert.assertEquals("token1", tl.getFirst(), tl2.getFirst());
		Assert.assertEquals("token3", tl.getLast(), tl2.getLast());
	}
	
	@Test
	public void largeTest() throws Exception {
		TokenList t = new TokenList();
		// 65536 tokens, "tok0" through "tok65535", which is 2 to the power 16.
		for (int i = 0; i < 65536; i++) {
			t.add("tok" + i);
		}
		
		String tlXml = serializer.serialize(t);
		System.out.println(tlXml);
		
		TokenList tl2 = (TokenList) serializer.deserialize(tlXml);
		Assert.assertEquals(t, tl2);
		
		IngestDocument doc = new IngestDocument("a");
		doc.addValue("test", "value");
		// The token list hangs off the first value of field "test", so the document comparison
		// below covers the nested list as well.
		doc.getFirstValue("test").setTokenList(t);
		
		String docXml = serializer.serialize(doc);
		System.out.println(docXml);
		
		IngestDocument doc2 = (IngestDocument) serializer.deserialize(docXml);
		Assert.assertEquals(doc, doc2);
		Assert.assertEquals(t, doc2.getFirstValue("test").getTokenList());
		
	}
	
}
