/*
 * Builds an IngestDocument with a correlation id, a German document locale, a title field and a
 * text field. The text field and its single value both carry an English locale and a token list.
 * The document is serialized to XML, the XML is checked with XPath, and the same parsed Document
 * is then deserialized and compared field by field with the original.
 */
package com.bradato.util.serialization;

import static org.junit.Assert.assertEquals;

import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.ingest.IngestField;
import com.bradato.sdk.ingest.IngestFieldValue;
import com.bradato.sdk.token.TokenList;
import com.bradato.util.BradatoLogger;
import com.bradato.util.XMLSerializer;
import com.bradato.util.XMLUtils;

import java.util.Locale;
import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.junit.Test;

/**
 * This class provides unit tests for verifying that the xml serialization
 * of an BradatoDocument works as expected.
 *
 */
public class BradatoDocumentConverterTest {
    BradatoLogger log = BradatoLogger.getLogger(this.getClass());

    private XMLSerializer serializer = XMLSerializer.getInstance();

    @Test
    public void testDocumentConverter() throws Exception {

        //create the document
        UUID correlationId = UUID.randomUUID();
        IngestDocument doc = new IngestDocument("Document1");
        doc.setCorrelationId(correlationId);

        // The document locale is deliberately different from the field locale, so the checks below
        // can tell the two apart.
        doc.setLocale(new Locale("de"));

        doc.addValue("title", "Test Document");
        IngestField textField = new IngestField("text");
        textField.setLocale(new Locale("en"));
        IngestFieldValue fv = new IngestFieldValue("English Text");
        TokenList tl = new TokenList();
        // One token is a bare ":" and another contains " : ". The expected string at the tokens
        // check wraps each token in [' '] and separates them with spaces, so colons inside a token
        // must not split it.
        tl.add("token 1");
        tl.add(":");
        tl.add("token : 2");
        fv.setTokenList(tl);
        fv.setLocale(new Locale("en"));
        textField.addValue(fv);
        doc.setField(textField);

        //serialize the document to xml
        String docXml = serializer.serialize(doc);

        //now lets try and read it back in
        Document xmlResponseDoc = XMLUtils.parse(docXml);

        //check the doc
        Element elem = xmlResponseDoc.getRootElement();

        // Exactly one id attribute means exactly one ingestDocument was written.
        assertEquals("Doc size", 1, elem.selectNodes("//ingestDocument/@id").size());
        assertEquals("Document ID", "Document1", ((Node) elem.selectNodes("//ingestDocument/@id").get(0)).getStringValue());
        assertEquals("Field Level Language", "en", ((Node) elem.selectNodes("//ingestDocument/fields/field/@language").get(0)).getStringValue());
        assertEquals("Token List", "['token 1'] [':'] ['token : 2']", ((Node) elem.selectNodes("//ingestDocument/fields/field/value/tokens").get(0)).getStringValue());

        //create document from xml
        IngestDocument docResult = (IngestDocument) serializer.deserialize(xmlResponseDoc);

        assertEquals("Doc size", doc.size(), docResult.size());
        assertEquals("Number of values in Title", 1, docResult.getField("title").size());
        assertEquals("Title", "Test Document", docResult.getFirstValue("title").stringValue());
        // The document-level de and the field-level en must each come back at their own level.
        assertEquals("Document Level Language", new Locale("de"), docResult.getLocale());
        assertEquals("Field Level Language", new Locale("en"), docResult.getField("text").getLocale());
        assertEquals("Field Value Level Language", new Locale("en"), docResult.getFirstValue("text").getLocale());
        assertEquals("CorrelationId", correlationId, docResult.getCorrelationId());
    }
}
