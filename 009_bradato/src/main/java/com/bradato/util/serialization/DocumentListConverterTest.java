/*
 * Builds a DocumentList of two ingest documents with titles, field and value locales and token
 * lists, and serializes it to XML. XPath queries on the dom4j tree check the XML structure. It
 * then deserializes from that parsed tree and checks the values and locales at document, field and
 * value level. The last steps check that a new list's redelivered flag is false and stays false
 * through a round trip.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.ingest.DocumentList;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.ingest.IngestField;
import com.bradato.sdk.ingest.IngestFieldValue;
import com.bradato.sdk.token.TokenList;
import com.bradato.util.BradatoLogger;
import com.bradato.util.XMLSerializer;
import com.bradato.util.XMLUtils;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.junit.Assert;
import org.junit.Test;

public class DocumentListConverterTest {

  /** Logger category */
  BradatoLogger log = BradatoLogger.getLogger(this.getClass());
  
  private XMLSerializer serializer = XMLSerializer.getInstance();

  @Test
  public void testDocumentListConverter() throws Exception {
    
    DocumentList dl = new DocumentList();
    // Two passes produce "Document0" and "Document1". Each gets a German document locale, one
    // title value and an English "text" field whose single value carries two tokens.
    for(int i = 0 ; i < 2 ; i++) {
      IngestDocument doc = new IngestDocument("Document" + i);
      doc.setLocale(new java.util.Locale("de"));
      doc.addValue("title", "Document " + String.valueOf(i));

      IngestField textField = new IngestField("text");
      textField.setLocale(new java.util.Locale("en"));
      IngestFieldValue fv = new IngestFieldValue("English Text " + String.valueOf(i));

      TokenList tl = new TokenList(); 
      tl.add("token 1");
      tl.add("token 2");
      
      fv.setTokenList(tl);
      fv.setLocale(new java.util.Locale("en"));
      textField.addValue(fv);

      doc.setField(textField);

      dl.add(doc);
    }
    
    dl.setRedelivered(true);
    
    // Serialize it to XML
    String docListXml = this.serializer.serialize(dl);
     
    // Make sure we can parse the XML nodes we expect
    Document xmlResponseDoc = (Document) XMLUtils.parse(docListXml);
    Element elem = xmlResponseDoc.getRootElement();
    // One id attribute per document, so two.
    Assert.assertEquals("2 Docs",  2, elem.selectNodes("//documents/document/@id").size());
    Assert.assertEquals("Document ID",  "Document0", ((Node)elem.selectNodes("//documents/document/@id").get(0)).getStringValue());
    Assert.assertEquals("Field Level Language", "en", ((Node)elem.selectNodes("//documents/document/fields/field/@language").get(0)).getStringValue());
    // The token list is written as element text: each token wrapped in quotes and square brackets,
    // with tokens separated by a space.
    Assert.assertEquals("Token List", "['token 1'] ['token 2']", ((Node)elem.selectNodes("//documents/document/fields/field/value/tokens").get(0)).getStringValue());

    // Deserialize it
    DocumentList docList = (DocumentList)this.serializer.deserialize(xmlResponseDoc);

    // Make sure it Looks as expected
    Assert.assertEquals("2 Docs", 2, docList.getSize());
    // addValue was called once for "title", so the field must hold exactly one value after the
    // round trip.
    Assert.assertEquals("Title is single valued",  1, docList.get(1).getField("title").size());
    Assert.assertEquals("Title", "Document 1", docList.get(1).getFirstValue("title").stringValue());
    // Locales are checked at all three levels: de on the document, en on the field and en on the
    // field value.
    Assert.assertEquals("Document Level Language", new java.util.Locale("de"), docList.get(1).getLocale());
    Assert.assertEquals("Field Level Language", new java.util.Locale("en"), docList.get(0).getField("text").getLocale());
    Assert.assertEquals("Field Value Level Language", new java.util.Locale("en"), docList.get(0).getField("text").getFirstValue().getLocale());
    
    Assert.assertEquals("Redelivery", Boolean.valueOf(true), Boolean.valueOf(dl.isRedelivered()));
    
    DocumentList dl2 = new DocumentList();
    // The default is checked before the round trip so the later assertion covers the unset case.
    Assert.assertFalse(dl2.isRedelivered());
    dl2 = (DocumentList)this.serializer.deserialize(this.serializer.serialize(dl2));
    Assert.assertFalse(dl2.isRedelivered());
  }
}
