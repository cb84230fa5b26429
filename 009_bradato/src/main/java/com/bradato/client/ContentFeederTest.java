/*
 * Tests ContentFeeder batching, message groups, commit and optimize intervals, completion checks
 * and static fields. Each test uses a real feeder and reads what it sent from the MockIngestApi
 * that ServiceFactory returns. Document lists are checked by their ids in order with assertDocs.
 * The expected message counts depend on the batch size and the commit and optimize intervals set
 * in each test.
 */
package com.bradato.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.sdk.ingest.Commit;
import com.bradato.sdk.ingest.DocumentList;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.ingest.IngestField;
import com.bradato.sdk.ingest.IngestFieldValue;
import com.bradato.sdk.ingest.Optimize;
import com.bradato.sdk.service.MockIngestApi;
import com.bradato.service.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * These tests read sent messages from the shared MockIngestApi service. Each test that counts them
 * calls reset() first, so messages left by earlier tests are not counted.
 */
public class ContentFeederTest {

  @Test
  public void testWaitForCompletionTimeout() throws IOException, BradatoException, InterruptedException {
    try (ContentFeeder feeder = new ContentFeeder()) {
      // A batch size of 3 with only two documents fed leaves the batch unfilled, so completion has
      // to come without a full batch.
      feeder.setDocumentBatchSize(3);

      feeder.feed(new IngestDocument("1"), new IngestDocument("2"));
      // Polls every two seconds, printing a dot each time, until the feeder reports completion;
      // there is no time limit.
      while (!feeder.isCompleted()) {
        Thread.sleep(2_000);
        System.out.print(".");
      }
      System.out.println();
      assertEquals(2, feeder.getDocumentsQueued());
    }
  }

  /**
   * Fails unless the message is a DocumentList whose document ids match the given ids exactly, in
   * the same order.
   */
  private void assertDocs(PlatformMessage msg, String... ids) {
    assertTrue(msg instanceof DocumentList);
    List<String> actual = new ArrayList<>();
    for (IngestDocument doc : (DocumentList) msg) {
      actual.add(doc.getId());
    }
    assertEquals(Arrays.asList(ids), actual);
  }

  @Test
  public void testMessageGroupFlushesBatch() throws Exception {
    try (ContentFeeder feeder = new ContentFeeder()) {
      ((MockIngestApi) ServiceFactory.getService(MockIngestApi.class)).reset();
      feeder.setDocumentBatchSize(10);
      feeder.feed(new IngestDocument("1"));
      feeder.feed(new IngestDocument("2"));
      // Starting a group is expected to flush the two documents held in the batch of 10 as one
      // list.
      feeder.startMessageGroup();
      feeder.feed(new IngestDocument("3"));
      feeder.feed(new IngestDocument("4"));
      feeder.endMessageGroup();

      MockIngestApi sender = (MockIngestApi) ServiceFactory.getService(MockIngestApi.class);
      // Inside the group each document is expected as its own message, so the count is 1 for the
      // flushed batch plus 2 single lists, which makes 3.
      assertEquals(3, sender.msgs.size());
      assertDocs(sender.msgs.get(0), "1", "2");
      assertDocs(sender.msgs.get(1), "3");
      assertDocs(sender.msgs.get(2), "4");
    }

  }

  @Test
  public void testMessageGroups() throws IOException, BradatoException {
    try (ContentFeeder feeder = new ContentFeeder()) {
      // A commit interval of 2 means the two documents fed in the group are enough to call for a
      // commit.
      feeder.setCommitInterval(2);
      feeder.setDocumentBatchSize(10);
      ((MockIngestApi) ServiceFactory.getService(MockIngestApi.class)).reset();
      feeder.startMessageGroup();
      feeder.feed(new IngestDocument("1"));
      feeder.feed(new IngestDocument("2"));
      assertTrue(feeder.isMessageGroupInProgress());

      // commit and refresh must both be refused with PLATFORM-24 while the group is open.
      try {
        feeder.commit();
        fail("commit should have failed within message group");
      } catch (BradatoException e) {
        assertEquals(
            "PLATFORM-24 : Improper call while a message group is in progress.  End the message group before calling this method",
            e.getMessage());
      }

      try {
        feeder.refresh();
        fail("refresh should have failed within message group");
      } catch (BradatoException e) {
        assertEquals(
            "PLATFORM-24 : Improper call while a message group is in progress.  End the message group before calling this method",
            e.getMessage());
      }

      feeder.endMessageGroup();

      MockIngestApi sender = (MockIngestApi) ServiceFactory.getService(MockIngestApi.class);
      // The expected order is document 1, document 2, then the Commit, which comes only after the
      // group has ended.
      assertEquals(3, sender.msgs.size());
      assertDocs(sender.msgs.get(0), "1");
      assertDocs(sender.msgs.get(1), "2");
      assertEquals(Commit.class, sender.msgs.get(2).getClass());
    }

  }

  @Test
  public void testDocumentBatching() throws IOException, BradatoException {
    try (ContentFeeder feeder = new ContentFeeder()) {
      MockIngestApi sender = (MockIngestApi) ServiceFactory.getService(MockIngestApi.class);
      sender.reset();

      // With a batch size of 2, no message is expected after the first document.
      feeder.setDocumentBatchSize(2);

      feeder.feed(new IngestDocument("1"));
      // Shouldn't batch properly yet.
      assertEquals(0, sender.msgs.size());

      feeder.feed(new IngestDocument("2"));
      feeder.feed(new IngestDocument("3"));
      // Should batch properly here.
      assertEquals(1, sender.msgs.size());
      PlatformMessage msg = sender.msgs.get(0);
      assertTrue(msg instanceof DocumentList);
      DocumentList doclst = (DocumentList) msg;
      assertEquals(2, doclst.size());
      assertEquals("1", doclst.get(0).getId());
      assertEquals("2", doclst.get(1).getId());

      feeder.feed(new IngestDocument("4"));
      // Should have two messages now with the last batch being sent.
      assertEquals(2, sender.msgs.size());
      msg = sender.msgs.get(1);
      assertTrue(msg instanceof DocumentList);
      doclst = (DocumentList) msg;
      assertEquals(2, doclst.size());
      assertEquals("3", doclst.get(0).getId());
      assertEquals("4", doclst.get(1).getId());
    }
  }

  @Test
  public void commitIntervalTest() throws Exception {
    try (ContentFeeder feeder = new ContentFeeder()) { //get us a feeder for testing
      MockIngestApi sender = (MockIngestApi) ServiceFactory.getService(MockIngestApi.class);
      sender.reset();

      // With batches of 2, a commit every 5 documents and an optimize every 7, the tests expect 2
      // messages after four documents, 4 after five and 6 after seven.
      feeder.setOptimizeInterval(7);
      feeder.setCommitInterval(5);
      feeder.setDocumentBatchSize(2);
      // Unordered commits are set here; orderedCommitsByDefault shows that ordered commits are the
      // default.
      feeder.setOrderedCommits(false);
      feeder.feed(new IngestDocument("1")); //add a doc to send to the mock api
      feeder.feed(new IngestDocument("1")); //add a doc to send to the mock api
      // We need a second message to have the batch get cleared and the actual msg sent.
      feeder.feed(new IngestDocument("1"));
      feeder.feed(new IngestDocument("1"));
      // getMessage is expected to return null while no message of that class has been sent.
      assertNull(sender.getMessage(Commit.class)); //no commit yet
      assertNull(sender.getMessage(Optimize.class)); //no optimize yet
      assertEquals(2, sender.msgs.size()); // The two document messages.
      // The fifth document reaches the commit interval, and two more messages are expected, a
      // Commit among them.
      feeder.feed(new IngestDocument("1")); //add a doc to send to the mock api
      assertNotNull(sender.getMessage(Commit.class)); //there should be a commit
      assertNull(sender.getMessage(Optimize.class)); //no optimize yet
      assertEquals(4, sender.msgs.size());

      // The seventh document reaches the optimize interval of 7, and an Optimize is expected among
      // two more messages.
      feeder.feed(new IngestDocument("1")); //add a doc to send to the mock api
      feeder.feed(new IngestDocument("1")); //add a doc to send to the mock api
      assertNotNull(sender.getMessage(Commit.class)); //there should be a commit
      assertNotNull(sender.getMessage(Optimize.class)); //there should be a optimize
      assertEquals(6, sender.msgs.size());
    }
  }

  @Test
  public void testIsCompletedNotConnected_PLAT8208() throws BradatoException, IOException {
    try (ContentFeeder feeder = new ContentFeeder()) {
      // A feeder that has not been used is expected to report itself completed.
      assertTrue(feeder.isCompleted());
    }
  }

  @Test
  public void testNeverSentWFC() throws Exception {
    try (ContentFeeder feeder = new ContentFeeder()) {
      // waitForCompletion must return, not block, when nothing was ever sent.
      feeder.waitForCompletion();
    }
  }

  @Test
  public void orderedCommitsByDefault() throws IOException {
    try (ContentFeeder feeder = new ContentFeeder()) {
      assertTrue(feeder.isOrderedCommits());
    }
  }

  @Test
  public void testStaticFields() throws IOException, BradatoException {
    try (ContentFeeder feeder = new ContentFeeder()) {
      Map<String, Object> fields = new LinkedHashMap<>();
      fields.put("one", "one1");
      fields.put("two", "two2");
      // The map sets the fields "one" and "two", and addStaticField adds "name_s" to them.
      feeder.setStaticFields(fields);
      feeder.addStaticField("name_s", "blah");

      MockIngestApi sender = (MockIngestApi) ServiceFactory.getService(MockIngestApi.class);
      sender.reset();

      feeder.setOptimizeInterval(7);
      feeder.setCommitInterval(5);
      feeder.setDocumentBatchSize(2);
      feeder.setOrderedCommits(false);
      IngestDocument doc = new IngestDocument("1");
      feeder.feed(doc);
      // The feeder is expected to record the names of the static fields as the values of the
      // ".staticfields" field on the fed document.
      IngestField ingfld = doc.getField(".staticfields");
      for (int i = 0; i < ingfld.size(); i++) {
        IngestFieldValue ifv = ingfld.getValue(i);
        String name = (String) ifv.getValue();
        // Any name other than the three set above fails the test; case is ignored in the
        // comparison.
        if ((name.compareToIgnoreCase("one") == 0) || (name.compareToIgnoreCase("two") == 0) || (name.compareToIgnoreCase("name_s") == 0)) {

        } else
          assertTrue(false);
      }
    }
  }
}
