/*
 * Round-trips a GroupedMessageId on its own and nested inside a DocumentList. It checks the part
 * count, the child count, the group id and the string form.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.esb.GroupedMessageId;
import com.bradato.sdk.ingest.DocumentList;
import com.bradato.util.BradatoLogger;
import com.bradato.util.XMLSerializer;

import org.junit.Assert;
import org.junit.Test;

public class GroupedMessageIdConverterTest {

  /** Logger category */
  BradatoLogger log = BradatoLogger.getLogger(this.getClass());
  
  private final XMLSerializer serializer = XMLSerializer.getInstance();

  @Test
  public void testGroupedMessageIdConverter() throws Exception {
    
    GroupedMessageId msgid = new GroupedMessageId("foobar", 1, 2);
    msgid.setNumberOfChildren(3);
    
    DocumentList dl = new DocumentList();
    dl.setGroupedMessageId(msgid);
    
    // Constructed with group "foobar" and parts 1 and 2. The child count of 3 is set separately
    // and must survive too.
    GroupedMessageId msgid2 = (GroupedMessageId)this.serializer.deserialize(this.serializer.serialize(msgid));
    Assert.assertEquals(2, msgid2.getNumberOfParts());
    Assert.assertEquals(3, msgid2.getNumberOfChildren());
    // The string form is the group id, a comma, then the parts joined by a dot: "foobar" with 1
    // and 2 gives "foobar,1.2".
    Assert.assertEquals("foobar,1.2", msgid2.toString());
    Assert.assertEquals("foobar", msgid2.getGroupId());
    
    // The same id is also serialized as a field of a DocumentList, which covers the nested path.
    DocumentList dl2 = (DocumentList)this.serializer.deserialize(this.serializer.serialize(dl));
    Assert.assertEquals(2, dl2.getGroupedMessageId().getNumberOfParts());
    Assert.assertEquals(3, dl2.getGroupedMessageId().getNumberOfChildren());
    Assert.assertEquals("foobar,1.2", dl.getGroupedMessageId().toString());
    Assert.assertEquals("foobar", dl.getGroupedMessageId().getGroupId());
  }
}
