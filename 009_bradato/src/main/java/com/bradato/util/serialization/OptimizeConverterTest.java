/*
 * Round-trips Optimize messages through the shared XMLSerializer. One test checks that zones
 * survive. The other checks the XML layout with XPath before deserializing from the parsed tree
 * and comparing message id, client id and workflow queue.
 */
package com.bradato.util.serialization;

import com.bradato.ModelTestUtils;
import com.bradato.sdk.esb.MessageId;
import com.bradato.sdk.ingest.Optimize;
import com.bradato.util.BradatoLogger;
import com.bradato.util.XMLSerializer;
import com.bradato.util.XMLUtils;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.junit.Assert;
import org.junit.Test;

public class OptimizeConverterTest {
    BradatoLogger log = BradatoLogger.getLogger(getClass());

    private XMLSerializer serializer = XMLSerializer.getInstance();
    
    @Test
    public void testZones() throws Exception {
      Optimize input = new Optimize();
      input.setZones(new String[]{"a", "b/d", "e"});
      String xml = this.serializer.serialize(input);
      System.err.println("XML: " + xml);
      Optimize output = (Optimize) this.serializer.deserialize(xml);
      Assert.assertNotNull(output.getZones());
      // "a", "b/d" and "e" must come back as three zones, so the value with a slash is kept whole.
      Assert.assertEquals(3, output.getZones().size());
      // The whole-object equality follows the field-level checks.
      Assert.assertEquals(input, output);
    }

    @Test
    public void testOptimizeConverter() throws Exception {

        Optimize opt = new Optimize();

        opt.setClientId(ModelTestUtils.TEST_CLIENT_ID);
        opt.setMessageId(new MessageId(22));
        opt.setWorkflowQueue(new String[]{"ingest"});
        
        String xmlString = this.serializer.serialize(opt);
 
        Document xmlResponseDoc = (Document)XMLUtils.parse(xmlString);
        Element elem = xmlResponseDoc.getRootElement();
        
        // The client id is written as a clientId attribute on the root optimize element, in its
        // string form.
        Assert.assertEquals("Client ID", ModelTestUtils.TEST_CLIENT_ID.toString(), ((Node)elem.selectNodes("//optimize/@clientId").get(0)).getStringValue());
        // The message id becomes a child messageId element whose id attribute holds "22".
        Assert.assertEquals("Message ID", "22", ((Node)elem.selectNodes("//optimize/messageId/@id").get(0)).getStringValue());
        // Each workflow queue entry becomes a workflow element with a name attribute, inside a
        // workflows wrapper.
        Assert.assertEquals("Workflow", "ingest", ((Node)elem.selectNodes("//optimize/workflows/workflow/@name").get(0)).getStringValue());
        
        // Deserializes from the parsed dom4j Document instead of the string, so that input form is
        // covered as well.
        Optimize optimize = (Optimize) this.serializer.deserialize(xmlResponseDoc);

        Assert.assertEquals("Message ID", new MessageId(22), optimize.getMessageId());
        Assert.assertEquals("Client ID", ModelTestUtils.TEST_CLIENT_ID, optimize.getClientId());
        Assert.assertEquals("Workflow", "ingest", optimize.getWorkflowQueue().getFirst());

    }

}
