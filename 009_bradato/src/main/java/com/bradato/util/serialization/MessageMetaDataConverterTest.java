/*
 * Checks that a MessageMetadata key mapped to null survives a round trip as a present key with a
 * null value, next to an ordinary string property.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.esb.MessageMetadata;
import com.bradato.util.XMLSerializer;

import junit.framework.Assert;

import org.junit.Test;

public class MessageMetaDataConverterTest {

  @Test
  public void testMessageMetadataConverter() throws Exception {
    MessageMetadata mmd = new MessageMetadata();
    
    mmd.setProperty("foo", null);
    mmd.setProperty("bar", "baz");
    
    String xml = XMLSerializer.getInstance().serialize(mmd);
    
    MessageMetadata mmd2 = (MessageMetadata) XMLSerializer.getInstance().deserialize(xml);
    // containsKey separates a key stored with null from a key that is absent, because get returns
    // null in both cases.
    Assert.assertTrue(mmd2.containsKey("foo"));
    Assert.assertNull(mmd2.get("foo"));
    Assert.assertEquals("baz", (Object) mmd2.get("bar"));
  }
}
