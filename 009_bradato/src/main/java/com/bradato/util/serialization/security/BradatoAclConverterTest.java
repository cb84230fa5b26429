/*
 * Checks that BradatoAclConverter claims only BradatoAcl, writes an exact expected XML string, and
 * reads it back into an equal ACL. The single test calls the shared helper twice on the same ACL
 * object: once while it is empty and once after two entries are added. The helper compares
 * whitespace-compressed output to a constant, so the element order, attribute order and nesting of
 * the constants are part of the contract.
 */
package com.bradato.util.serialization.security;

import com.bradato.sdk.security.BradatoAcl;
import com.bradato.sdk.security.BradatoAclEntry;
import com.bradato.sdk.security.BradatoPermission;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.util.StringUtils;
import com.bradato.util.XMLSerializer;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.junit.Test;

/**
 * Unit tests for {@link BradatoAclConverter}.
 */
public class BradatoAclConverterTest {
  
  
  /**
   * Expected output for an ACL with no entries: the acl-entries element is still written, empty.
   */
  private static final String MARSHALLED_XML = "<acl name=\"ACL Test\"> <acl-entries/> </acl>";
  
  /**
   * Expected output for two entries, in the order they are added. Each entry carries its negative
   * flag, principal attributes and permissions in insertion order.
   */
  private static final String MARSHALLED_XML_2 = "<acl name=\"ACL Test\"> <acl-entries> <acl-entry is-negative=\"false\"> <principal realm-id=\"TestRealm\" principal-id=\"TestUser1_ID\" principal-name=\"TestUser1\" principal-type=\"user\"/> <permissions> <permission perm-type=\"read\"/> <permission perm-type=\"write\"/> </permissions> </acl-entry> <acl-entry is-negative=\"true\"> <principal realm-id=\"TestRealm\" principal-id=\"TestUser2_ID\" principal-name=\"TestUser2\" principal-type=\"user\"/> <permissions> <permission perm-type=\"read\"/> <permission perm-type=\"write\"/> <permission perm-type=\"execute\"/> </permissions> </acl-entry> </acl-entries> </acl>";
  
  /**
   * When true, the helper prints each compressed XML string.
   */
  private boolean debug = true;
  
  
  /**
   * Test that an {@link BradatoAcl} will serialize at various levels of complexity and 
   * that the unmarshalled version will {@link BradatoAcl#equals(Object) equal} the original.
   */
  @Test
  public void testBradatoAclConverter() throws Exception {
    
    BradatoAcl acl = new BradatoAcl("ACL Test");
    testConverter(acl, MARSHALLED_XML);

    
    // USER shows up in the XML as principal-type "user".
    BradatoPrincipal prin = new BradatoPrincipal("TestRealm", "TestUser1_ID", "TestUser1", 
                                                  BradatoPrincipal.PrincipalType.USER);
    // Double-brace initialization: an anonymous ArrayList subclass that adds its permissions in
    // the instance initializer.
    List<BradatoPermission> perms =  new ArrayList<BradatoPermission>() {
      {
        add(new BradatoPermission("read"));
        add(new BradatoPermission("write"));
      }
    };
    // The boolean argument becomes the entry's is-negative attribute, false here and true for the
    // second entry.
    BradatoAclEntry entry = new BradatoAclEntry(prin, perms, false);
    
    BradatoPrincipal prin2 = new BradatoPrincipal("TestRealm", "TestUser2_ID", "TestUser2", 
                                                  BradatoPrincipal.PrincipalType.USER);
    List<BradatoPermission> perms2 = new ArrayList<BradatoPermission>() {
      {
        add(new BradatoPermission("read"));
        add(new BradatoPermission("write"));
        add(new BradatoPermission("execute"));
      }
    };
    BradatoAclEntry entry2 = new BradatoAclEntry(prin2, perms2, true);
    
    acl.addEntry(entry);
    acl.addEntry(entry2);
    
    // Reuses the same acl object, now holding both entries, against the second expected string.
    testConverter(acl, MARSHALLED_XML_2);
  }
  
  
  /**
   * Checks that the converter accepts BradatoAcl and rejects String. It then serializes through
   * the singleton, compares the compressed text exactly, deserializes that same text and requires
   * equality with the input.
   */
  private void testConverter(BradatoAcl acl, String marshalledXml) throws Exception {
    
    BradatoAclConverter conv = new BradatoAclConverter();
    Assert.assertTrue(conv.canConvert(BradatoAcl.class));
    Assert.assertFalse(conv.canConvert(String.class));    
    
    // The constants expect each whitespace run between tags as a single space, so the serializer's
    // raw layout is compressed before comparing.
    String xmlString = StringUtils.compressWhitespace(XMLSerializer.getInstance().serialize(acl));
    if (debug) { System.out.println(xmlString); }

    Assert.assertEquals(marshalledXml, xmlString);
    
    // Deserializes the compressed string, so parsing must tolerate the single spaces left between
    // elements.
    BradatoAcl acl2 = (BradatoAcl) XMLSerializer.getInstance().deserialize(xmlString);
    
    Assert.assertEquals(acl, acl2);
  }
  
}
