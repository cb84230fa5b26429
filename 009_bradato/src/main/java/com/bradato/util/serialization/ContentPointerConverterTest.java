/*
 * Serializes a pointer to an item in a named content store and deserializes it through the
 * ContentPointer supertype. It checks that the concrete subclass is restored and that the id and
 * store name survive.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.api.ContentStoreContentPointer;
import com.bradato.sdk.ingest.ContentPointer;
import com.bradato.service.TestingConfigServer;
import com.bradato.util.XMLSerializer;

import junit.framework.Assert;

import org.junit.Test;

public class ContentPointerConverterTest {
  
  
  
  @Test
  public void go() throws ClassNotFoundException, BradatoException {
    
    TestingConfigServer.instance().getConnectString();
    
    
    
    ContentStoreContentPointer cp = new ContentStoreContentPointer("mystore", "myid");
    
    
    String xml = XMLSerializer.getInstance().serialize(cp);
    System.err.println(xml);
    ContentPointer cp2 = (ContentPointer) XMLSerializer.getInstance().deserialize(xml);
    // Checks the exact runtime class, so deserializing into the base type or a sibling subtype
    // would fail here.
    Assert.assertEquals(ContentStoreContentPointer.class, cp2.getClass());
    Assert.assertEquals("myid", cp2.getId());
    Assert.assertEquals("mystore", cp2.getStoreName());
  }

}
