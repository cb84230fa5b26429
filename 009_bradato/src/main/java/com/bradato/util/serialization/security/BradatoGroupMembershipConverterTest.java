/*
 * Tests BradatoGroupMembershipConverter in two ways: it must accept only the membership class, and
 * a membership built from principal and group keys must round-trip through the shared XML
 * serializer. The serialized XML is printed to standard error for inspection, and the rebuilt
 * object is compared by equality.
 */
package com.bradato.util.serialization.security;

import com.bradato.sdk.security.BradatoGroupMembership;
import com.bradato.sdk.security.BradatoPrincipalKey;
import com.bradato.util.XMLSerializer;

import junit.framework.Assert;

import org.dom4j.DocumentException;
import org.junit.Test;

public class BradatoGroupMembershipConverterTest {

  /**
   * Singleton serializer used for both directions of the round trip.
   */
  private XMLSerializer serializer = XMLSerializer.getInstance();

  /**
   * Test method for {@link com.bradato.util.serialization.security.BradatoGroupMembershipConverter#canConvert(java.lang.Class)}.
   */
  @Test
  public void testCanConvert() {
    BradatoGroupMembershipConverter conv = new BradatoGroupMembershipConverter();
    Assert.assertTrue(conv.canConvert(BradatoGroupMembership.class));
    // String is a type the converter must not claim.
    Assert.assertFalse(conv.canConvert(String.class));
  }

  /**
   * Round-trips an {@link BradatoGroupMembership} through the XML serializer.
   */
  @Test
  public void testConversion() throws DocumentException, ClassNotFoundException {
    // Principal and group use different realms and ids, so swapping them during conversion would
    // break equality.
    BradatoPrincipalKey principal = new BradatoPrincipalKey("realm-id", "prin-id");
    BradatoPrincipalKey group  = new BradatoPrincipalKey("realm-id2", "group-id");
    BradatoGroupMembership membership = new BradatoGroupMembership(principal, group);
    String xmlstr = this.serializer.serialize(membership);
    // Prints the XML to standard error rather than standard output.
    System.err.println(xmlstr);
    BradatoGroupMembership membership2 = (BradatoGroupMembership) this.serializer.deserialize(xmlstr);
    // Relies on BradatoGroupMembership equality to compare the principal and group keys after
    // deserialization.
    Assert.assertEquals(membership, membership2);
  }

}
