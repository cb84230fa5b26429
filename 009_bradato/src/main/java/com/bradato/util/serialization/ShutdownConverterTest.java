/*
 * Verifies that the Shutdown and ShutdownImmediately admin messages survive serialization. One
 * test runs the generic serializability assertion on default and delayed instances. The other two
 * fill in message id, client id and workflow queue, serialize, confirm the output parses as XML,
 * then compare delay, client id and queue after deserialization.
 */
package com.bradato.util.serialization;

import com.bradato.AssertUtils;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.admin.Shutdown;
import com.bradato.sdk.admin.ShutdownImmediately;
import com.bradato.sdk.esb.MessageId;
import com.bradato.util.XMLSerializer;
import com.bradato.util.XMLUtils;

import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.junit.Assert;
import org.junit.Test;

public class ShutdownConverterTest {
  private XMLSerializer serializer = XMLSerializer.getInstance();

  @Test
  public void simpleTests() throws Exception {
    // Covers both constructors of each type: the no-argument one and the one given a delay of 25.
    AssertUtils.assertSerializable(new Shutdown());
    AssertUtils.assertSerializable(new Shutdown(25));
    AssertUtils.assertSerializable(new ShutdownImmediately());
    AssertUtils.assertSerializable(new ShutdownImmediately(25));
  }

	@Test
	public void testShutdownConverter() throws BradatoException, ClassNotFoundException, DocumentException {
		Shutdown msg = new Shutdown();
		// Message id built from a single-element int array, so the header carries an id during the
		// round trip.
		msg.setMessageId(new MessageId(new int[] {22}));
		msg.setClientId(UUID.randomUUID());
		msg.setWorkflowQueue(new String[] {"testWorkflow"});
		String ser = serializer.serialize(msg);
		System.out.println(ser);
		
		// Parsing throws DocumentException if the serialized text is not well-formed XML, which is
		// why the test declares it.
		Document xmlResponseDoc = XMLUtils.parse(ser);
		xmlResponseDoc.getRootElement();
		
		Shutdown msg2 = (Shutdown)serializer.deserialize(ser);
		// The delay is never set, so this checks that the default delay survives the round trip.
		Assert.assertEquals("delay", msg.getDelay(), msg2.getDelay());
		Assert.assertEquals("Client ID", msg.getClientId(), msg2.getClientId());
		Assert.assertEquals("workflows", msg.getWorkflowQueue(), msg2.getWorkflowQueue());
	}
	
  @Test
	public void testShutdownImmediatelyConverter() throws BradatoException, ClassNotFoundException, DocumentException {
		ShutdownImmediately msg = new ShutdownImmediately();
		msg.setMessageId(new MessageId(new int[] {22}));
		msg.setClientId(UUID.randomUUID());
		msg.setWorkflowQueue(new String[] {"testWorkflow"});
		String ser = serializer.serialize(msg);
		System.out.println(ser);
		
		Document xmlResponseDoc = XMLUtils.parse(ser);
		xmlResponseDoc.getRootElement();
		
		ShutdownImmediately msg2 = (ShutdownImmediately)serializer.deserialize(ser);
		Assert.assertEquals("delay", msg.getDelay(), msg2.getDelay());
		Assert.assertEquals("Client ID", msg.getClientId(), msg2.getClientId());
		Assert.assertEquals("workflows", msg.getWorkflowQueue(), msg2.getWorkflowQueue());
	}
}
