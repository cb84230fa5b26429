/*
 * Tests MessageList as a typed container of messages: whether a message of a given class is
 * present, an iterator that yields only messages of one class, and cloning. The iterator test
 * mixes Commit and Optimize so that the filtering by class is visible.
 */
package com.bradato.sdk.esb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradato.ModelTestUtils;
import com.bradato.sdk.ingest.Commit;
import com.bradato.sdk.ingest.Optimize;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.junit.Test;

public class MessageListTest {
  @Test
  public void testContainment() throws Exception {
    MessageList ml = new MessageList(ModelTestUtils.TEST_CLIENT_ID);
    ml.add(new Commit(ModelTestUtils.TEST_CLIENT_ID, new String[]{""}));
    ml.add(new Optimize(ModelTestUtils.TEST_CLIENT_ID, new String[]{""}));
    assertTrue(ml.containsMessage(Commit.class));
    assertTrue(ml.containsMessage(Optimize.class));
  }

  @Test
  public void testIterator() throws Exception {
    MessageList ml = new MessageList(ModelTestUtils.TEST_CLIENT_ID);
    ml.add(new Commit(ModelTestUtils.TEST_CLIENT_ID, new String[]{""}));
    ml.add(new Optimize(ModelTestUtils.TEST_CLIENT_ID, new String[]{""}));
    // The Optimize between the two Commits must be skipped, so the Commit iterator yields exactly
    // two items.
    ml.add(new Commit(ModelTestUtils.TEST_CLIENT_ID, new String[]{""}));

    Iterator<Commit> i = ml.iterator(Commit.class);
    assertTrue("hasNext", i.hasNext());
    assertTrue(i.next() instanceof Commit);
    assertTrue("hasNext", i.hasNext());
    assertTrue(i.next() instanceof Commit);
    assertFalse("hasNext", i.hasNext());

    try {
      // Past the end, next must throw NoSuchElementException; the Error raised by fail is not
      // taken by this catch.
      i.next();
      fail("next() on empty iterator did not throw NoSuchElementException");
    } catch (Exception e) {
      assertTrue(e.getClass().getName(), e instanceof NoSuchElementException);
    }
  }
  
  @Test
  public void testClone() {
    MessageList list = new MessageList();
    list.add(new StringMessage("foo"));
    MessageList list2 = (MessageList) list.clone();
    // The clone must hold copies of the messages, not the same instances.
    assertNotSame(list.get(0), list2.get(0));
  }
}
