/*
 * Exercises MessageId, an id made of non-negative int parts, through JUnit tests of its
 * construction, equality, hashing, ordering, cloning and derivation of related ids. Ids are built
 * either from a parts array or from a parent array plus one appended part, and new ids are derived
 * from existing ones with createNextSibling and addChild. Part indexes out of range and negative
 * parts are expected to raise IllegalArgumentException.
 */
package com.bradato.sdk.esb;

import static junit.framework.Assert.assertEquals;
import static junit.framework.Assert.assertFalse;
import static junit.framework.Assert.assertTrue;
import static junit.framework.Assert.fail;

import org.junit.Test;

public class MessageIdTest {
  @Test
  public void testNullCompareTo() throws Exception {
    // A non-null id must compare greater than null, so compareTo returns 1 rather than throwing.
    assertEquals(1, new MessageId(new int[]{5}).compareTo(null));
  }

  @Test
  public void testParts() throws Exception {
    // An empty parts array is accepted and yields an id with zero parts.
    MessageId id0 = new MessageId(new int[0]);
    assertEquals("getNumberOfParts", 0, id0.getNumberOfParts());

    MessageId id1 = new MessageId(new int[]{1});
    assertEquals("equals", id1, id1);
    assertEquals("compareTo", 0, id1.compareTo(id1));
    assertEquals("getNumberOfParts", 1, id1.getNumberOfParts());
    assertEquals("getParts().length", 1, id1.getParts().length);
    assertEquals("getPart(0)", 1, id1.getPart(0));

    // A clone must be equal, hash the same and compare as 0, so it can stand in for the original
    // in hashed and sorted collections.
    MessageId id1c = id1.clone();
    assertEquals("equals", id1, id1c);
    assertEquals("hashCode", id1.hashCode(), id1c.hashCode());
    assertEquals("compareTo", 0, id1.compareTo(id1c));

    assertFalse("equals", id1.equals(id0));
    assertFalse("equals", id0.equals(id1));
    // The one-part id and the empty id are expected to hash differently, not only compare unequal.
    assertFalse("hashCode", id1.hashCode() == id0.hashCode());
    assertFalse("equals", id1.equals("differentClass"));

    int[] parent = new int[1];
    parent[0] = 77;
    // The two-argument constructor appends the second value after the parent parts, so [77] and 66
    // give the parts 77, 66.
    MessageId pid = new MessageId(parent, 66);
    assertEquals("getNumberOfParts", 2, pid.getNumberOfParts());
    assertEquals("getPart(0)", 77, pid.getPart(0));
    assertEquals("getPart(1)", 66, pid.getPart(1));

    // The next sibling raises the last part by one, so 66 becomes 67 while the earlier parts stay.
    MessageId nid = pid.createNextSibling();
    assertEquals("getPart(1)", pid.getPart(1) + 1, nid.getPart(1));

    // addChild yields an id one part longer that keeps the existing parts as its prefix, here 77
    // at index 0.
    MessageId nid2 = pid.addChild();
    assertEquals("getNumberOfParts", pid.getNumberOfParts() + 1, nid2.getNumberOfParts());
    assertEquals("getPart(0)", pid.getPart(0), nid2.getPart(0));
  }

  @Test
  public void testInvalidValues() throws Exception {
    MessageId id = new MessageId(new int[]{1});

    // fail throws an Error, not an Exception, so it passes through this catch and a missing
    // exception still fails the test; the assertion message names the type that was actually
    // thrown.
    try {
      // An index past the last part must give IllegalArgumentException rather than an array index
      // error.
      id.getPart(666);
      fail("getPart did not throw IllegalArgumentException");
    } catch (Exception e) {
      assertTrue(e.getClass().getName(), e instanceof IllegalArgumentException);
    }

    try {
      id = new MessageId(new int[]{-666});
      fail("ctor did not throw IllegalArgumentException");
    } catch (Exception e) {
      assertTrue(e.getClass().getName(), e instanceof IllegalArgumentException);
    }

    try {
      int[] parent = new int[1];
      parent[0] = -666;
      id = new MessageId(parent, 1);
      fail("ctor did not throw IllegalArgumentException");
    } catch (Exception e) {
      assertTrue(e.getClass().getName(), e instanceof IllegalArgumentException);
    }

    try {
      int[] parent = new int[1];
      parent[0] = 1;
      id = new MessageId(parent, -666);
      fail("ctor did not throw IllegalArgumentException");
    } catch (Exception e) {
      assertTrue(e.getClass().getName(), e instanceof IllegalArgumentException);
    }
  }
  
  @Test
  public void hashCodes() {
    // Ids whose parts are all 1 but differ in length are expected to hash differently.
    MessageId id = new MessageId(new int[]{1,1});
    id.addChild();
    id.addChild();
    int hash = id.hashCode();
    
    MessageId id2 = new MessageId(new int[]{1,1,1});
    id2.addChild();
    id2.addChild();
    int hash2 = id2.hashCode();
        
    assertFalse(hash == hash2);
  }
}
