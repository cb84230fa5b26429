/*
 * Tests serialization of Ping and PingResponse admin messages. simpleTests runs
 * AssertUtils.assertSerializable on several instances, including ones with a null URI. The
 * round-trip tests set message id, client id and workflow queue, parse the XML, then compare
 * equality and each field. The last test calls PingConverter directly with a null-URI ping and
 * null contexts, and unmarshals an unrelated element. It passes only if neither call throws.
 */
package com.bradato.util.serialization;

import com.bradato.AssertUtils;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.admin.Ping;
import com.bradato.sdk.admin.PingResponse;
import com.bradato.sdk.esb.MessageId;
import com.bradato.util.XMLSerializer;
import com.bradato.util.XMLUtils;
import com.bradato.util.serialization.admin.PingConverter;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;
import com.thoughtworks.xstream.io.xml.XppReader;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.junit.Assert;
import org.junit.Test;

public class PingConverterTest {
  private XMLSerializer serializer = XMLSerializer.getInstance();

  @Test
  public void simpleTests() throws Exception {
    AssertUtils.assertSerializable(new Ping("http://localhost"));
    AssertUtils.assertSerializable(new PingResponse("http://localhost", "http://localhost"));
    // Each of these two cases gives null in one of the two constructor positions, so both
    // positions are covered.
    AssertUtils.assertSerializable(new PingResponse(null, "http://localhost"));
    AssertUtils.assertSerializable(new PingResponse("http://localhost", null));
  }

  @Test
  public void testPingConverter() throws BradatoException, ClassNotFoundException, DocumentException {

    Ping msg = new Ping("http://localhost");
    msg.setMessageId(new MessageId(22));
    msg.setClientId(UUID.randomUUID());
    msg.setWorkflowQueue(new String[]{"testWorkflow"});
    String ser = this.serializer.serialize(msg);
    System.out.println(ser);
    // The serialized text is parsed into a dom4j Document, which checks that it is well-formed
    // XML.
    Document xmlResponseDoc = (Document)XMLUtils.parse(ser);
    xmlResponseDoc.getRootElement();
    Ping msg2 = (Ping) this.serializer.deserialize(ser);
    // Equality is asserted first, then the source URI, client id and workflow queue one by one.
    Assert.assertEquals("Are they equal", msg, msg2);
    Assert.assertEquals("doc server", msg.getSourceUri(), msg2.getSourceUri());
    Assert.assertEquals("Client ID", msg.getClientId(), msg2.getClientId());
    Assert.assertEquals("workflows", msg.getWorkflowQueue(), msg2.getWorkflowQueue());

  }

  @Test
  public void testPingResponseConverter() throws BradatoException, ClassNotFoundException, DocumentException {
    PingResponse msg = new PingResponse("http://localhost", "http://localhost");
    msg.setMessageId(new MessageId(22));
    msg.setClientId(UUID.randomUUID());
    msg.setWorkflowQueue(new String[]{"testWorkflow"});
    String ser = this.serializer.serialize(msg);
    System.out.println(ser);
    Document xmlResponseDoc = (Document)XMLUtils.parse(ser);
    xmlResponseDoc.getRootElement();
    PingResponse msg2 = (PingResponse) this.serializer.deserialize(ser);
    // Equality is asserted first, then both URIs, the client id and the workflow queue one by one.
    Assert.assertEquals("Are they equal", msg, msg2);
    Assert.assertEquals("doc server", msg.getPingSrcUri(), msg2.getPingSrcUri());
    Assert.assertEquals("doc server", msg.getPingResponseUri(), msg2.getPingResponseUri());
    Assert.assertEquals("Client ID", msg.getClientId(), msg2.getClientId());
    Assert.assertEquals("workflows", msg.getWorkflowQueue(), msg2.getWorkflowQueue());
  }

  @Test
  public void pingConverterNegTest() {
    Ping ping = new Ping(null);
    PingConverter pc = new PingConverter();
    // The marshalling context is null, so marshal must handle a ping with a null URI without using
    // a context.
    pc.marshal(ping, new PrettyPrintWriter(new StringWriter()), null);
    // An empty <test/> element is given with a null context, so unmarshal must cope with
    // unexpected input without throwing.
    pc.unmarshal(new XppReader(new StringReader("<test/>")), null);
  }

}
