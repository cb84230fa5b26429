/*
 * Round-trips a two-part MessageId directly and as the message id of a Commit. It checks the part
 * count, the child count and the dotted string form both times.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.esb.MessageId;
import com.bradato.sdk.ingest.Commit;
import com.bradato.util.BradatoLogger;
import com.bradato.util.XMLSerializer;

import org.junit.Assert;
import org.junit.Test;

public class MessageIdConverterTest {

  /** Logger category */
  BradatoLogger log = BradatoLogger.getLogger(this.getClass());
  
  private XMLSerializer serializer = XMLSerializer.getInstance();

  @Test
  public void testMessageIdConverter() throws Exception {
    
    // Parts 1 and 2 give two parts. The child count of 3 is set on top of them.
    MessageId msgid = new MessageId(1, 2);
    msgid.setNumberOfChildren(3);
    
    Commit c = new Commit();
    c.setMessageId(msgid);
    
    MessageId msgid2 = (MessageId)this.serializer.deserialize(this.serializer.serialize(msgid));
    Assert.assertEquals(2, msgid2.getNumberOfParts());
    Assert.assertEquals(3, msgid2.getNumberOfChildren());
    // Parts are joined by a dot, so 1 and 2 print as "1.2".
    Assert.assertEquals("1.2", msgid2.toString());
    
    // The id nested in a Commit must keep the same part count, child count and string form.
    Commit c2 = (Commit)this.serializer.deserialize(this.serializer.serialize(c));
    Assert.assertEquals(2, c2.getMessageId().getNumberOfParts());
    Assert.assertEquals(3, c2.getMessageId().getNumberOfChildren());
    Assert.assertEquals("1.2", c2.getMessageId().toString());
  }
}
