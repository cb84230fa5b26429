/*
 * Tests the feeder's batching through a subclass that records flushed messages in a list instead
 * of sending them and takes each document's size from its "size" field. Each test sets a
 * document-count limit and a megabyte limit, feeds documents one at a time, and checks after each
 * feed how many batches have been flushed. Some tests also check which documents each batch holds
 * and how many remain queued.
 */
package com.bradato.client;

import com.bradato.sdk.api.ContentStoreProvider;
import com.bradato.sdk.client.audit.AuditReaderApi;
import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.sdk.ingest.DocumentList;
import com.bradato.sdk.ingest.IngestDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class ContentFeederBatchTest {

  /**
   * One mebibyte, 1,048,576 bytes; documents are sized in whole multiples so the megabyte limits
   * line up with document boundaries.
   */
  private static final long MB = 1024 * 1024;

  /**
   * The size is stored as a field because TestFeeder.getDocSize reads it back from there rather
   * than measuring the document.
   */
  private IngestDocument createDocument(String id, long size) {
    IngestDocument doc = new IngestDocument(id);
    doc.setField("size", size);
    return doc;
  }
  
  /**
   * Passes only if the message is a document list whose document ids appear in exactly the given
   * order; any other message type fails the test.
   */
  private void assertDocs(PlatformMessage msg, String... ids) {
    if (msg instanceof DocumentList) {
      DocumentList docs = (DocumentList)msg;
      List<String> actual = new ArrayList<>();
      for (IngestDocument doc : docs) {
        actual.add(doc.getId());
      }
      Assert.assertEquals(Arrays.asList(ids), actual);
    } else {
      Assert.fail("Message expected to be DocumentList, was " + msg);
    }
  }
 
  @Test
  public void testBatchSize1() throws Exception {
    // With a batch size of one, every feed flushes at once, so the message count rises by one per
    // document.
    TestFeeder feeder = new TestFeeder();
    try {
      feeder.setDocumentBatchSize(1);
      // A 0 MB limit leaves the document count alone to decide when to flush in these tests.
      feeder.setMaxBatchSizeMB(0);
      feeder.feed(createDocument("0", MB));
      Assert.assertEquals(1, feeder.messages.size());
      
      feeder.feed(createDocument("1", MB));
      Assert.assertEquals(2, feeder.messages.size());
      
      feeder.feed(createDocument("2", MB));
      Assert.assertEquals(3, feeder.messages.size());
      
      feeder.feed(createDocument("3", MB));
      Assert.assertEquals(4, feeder.messages.size());
      
      feeder.feed(createDocument("4", MB));
      Assert.assertEquals(5, feeder.messages.size());
      
      feeder.feed(createDocument("5", MB));
      Assert.assertEquals(6, feeder.messages.size());

      feeder.feed(createDocument("6", MB));
      Assert.assertEquals(7, feeder.messages.size());
      
      feeder.feed(createDocument("7", MB));
      Assert.assertEquals(8, feeder.messages.size());
      
      feeder.feed(createDocument("8", MB));
      Assert.assertEquals(9, feeder.messages.size());
      
      feeder.feed(createDocument("9", MB));
      Assert.assertEquals(10, feeder.messages.size());      
      
    } finally {
      // The finally block closes the feeder even when an assertion fails.
      feeder.close();
    }
  }
  
  @Test
  public void testBatchSize2() throws Exception {
    TestFeeder feeder = new TestFeeder();
    try {
      // With two documents per batch, the count only rises on every second feed.
      feeder.setDocumentBatchSize(2);
      feeder.setMaxBatchSizeMB(0);
      
      // first batch
      feeder.feed(createDocument("0", MB));
      Assert.assertEquals(0, feeder.messages.size());
      feeder.feed(createDocument("1", MB));
      Assert.assertEquals(1, feeder.messages.size());
      
      // second batch
      feeder.feed(createDocument("2", MB));
      Assert.assertEquals(1, feeder.messages.size());
      feeder.feed(createDocument("3", MB));
      Assert.assertEquals(2, feeder.messages.size());

      // third batch
      feeder.feed(createDocument("4", MB));
      Assert.assertEquals(2, feeder.messages.size());
      feeder.feed(createDocument("5", MB));
      Assert.assertEquals(3, feeder.messages.size());

      // fourth batch
      feeder.feed(createDocument("6", MB));
      Assert.assertEquals(3, feeder.messages.size());
      feeder.feed(createDocument("7", MB));
      Assert.assertEquals(4, feeder.messages.size());

      // fifth batch
      feeder.feed(createDocument("8", MB));
      Assert.assertEquals(4, feeder.messages.size());
      feeder.feed(createDocument("9", MB));
      Assert.assertEquals(5, feeder.messages.size());
      
    } finally {
      feeder.close();
    }
  }

  @Test
  public void testNoSizeLimit() throws Exception {
    TestFeeder feeder = new TestFeeder();
    try {
      // Only the five-document count triggers flushes here.
      feeder.setDocumentBatchSize(5);
      feeder.setMaxBatchSizeMB(0);
      
      // first batch
      feeder.feed(createDocument("0", MB));
      Assert.assertEquals(0, feeder.messages.size());
      feeder.feed(createDocument("1", MB));
      Assert.assertEquals(0, feeder.messages.size());
      feeder.feed(createDocument("2", MB));
      Assert.assertEquals(0, feeder.messages.size());
      feeder.feed(createDocument("3", MB));
      Assert.assertEquals(0, feeder.messages.size());
      feeder.feed(createDocument("4", MB));
      Assert.assertEquals(1, feeder.messages.size());

      // second batch
      feeder.feed(createDocument("5", MB));
      Assert.assertEquals(1, feeder.messages.size());
      feeder.feed(createDocument("6", MB));
      Assert.assertEquals(1, feeder.messages.size());
      feeder.feed(createDocument("7", MB));
      Assert.assertEquals(1, feeder.messages.size());
      feeder.feed(createDocument("8", MB));
      Assert.assertEquals(1, feeder.messages.size());
      feeder.feed(createDocument("9", MB));
      Assert.assertEquals(2, feeder.messages.size());
      
      // Each flushed list holds exactly the five documents fed since the previous flush, in feed
      // order.
      assertDocs(feeder.get(0), "0", "1", "2", "3" , "4");
      assertDocs(feeder.get(1), "5", "6", "7", "8", "9");
      
    } finally {
      feeder.close();
    }
  }

  @Test
  public void testBatchLimitBeforeSizeLimit() throws Exception {
    TestFeeder feeder = new TestFeeder();
    try {
      feeder.setDocumentBatchSize(5);
      // Five 1 MB documents total 5 MB, under the 10 MB limit, so the count of five flushes first
      // and the results match the no-limit case.
      feeder.setMaxBatchSizeMB(10);
      
      // first batch
      feeder.feed(createDocument("0", MB));
      Assert.assertEquals(0, feeder.messages.size());
      feeder.feed(createDocument("1", MB));
      Assert.assertEquals(0, feeder.messages.size());
      feeder.feed(createDocument("2", MB));
      Assert.assertEquals(0, feeder.messages.size());
      feeder.feed(createDocument("3", MB));
      Assert.assertEquals(0, feeder.messages.size());
      feeder.feed(createDocument("4", MB));
      Assert.assertEquals(1, feeder.messages.size());

      // second batch
      feeder.feed(createDocument("5", MB));
      Assert.assertEquals(1, feeder.messages.size());
      feeder.feed(createDocument("6", MB));
      Assert.assertEquals(1, feeder.messages.size());
      feeder.feed(createDocument("7", MB));
      Assert.assertEquals(1, feeder.messages.size());
      feeder.feed(createDocument("8", MB));
      Assert.assertEquals(1, feeder.messages.size());
      feeder.feed(createDocument("9", MB));
      Assert.assertEquals(2, feeder.messages.size());
      
      assertDocs(feeder.get(0), "0", "1", "2", "3" , "4");
      assertDocs(feeder.get(1), "5", "6", "7", "8", "9");
      
    } finally {
      feeder.close();
    }
  }

  @Test
  public void testSizeLimitBeforeCountLimit() throws Exception {
    TestFeeder feeder = new TestFeeder();
    try {
      feeder.setDocumentBatchSize(10);
      // Four 1 MB documents reach the 4 MB limit exactly, which flushes at the fourth document,
      // long before the count limit of ten.
      feeder.setMaxBatchSizeMB(4);
      
      // first batch
      feeder.feed(createDocument("0", MB));
      Assert.assertEquals(0, feeder.messages.size());
      feeder.feed(createDocument("1", MB));
      Assert.assertEquals(0, feeder.messages.size());
      feeder.feed(createDocument("2", MB));
      Assert.assertEquals(0, feeder.messages.size());
      feeder.feed(createDocument("3", MB));
      Assert.assertEquals(1, feeder.messages.size());

      // second batch
      feeder.feed(createDocument("4", MB));
      Assert.assertEquals(1, feeder.messages.size());
      feeder.feed(createDocument("5", MB));
      Assert.assertEquals(1, feeder.messages.size());
      feeder.feed(createDocument("6", MB));
      Assert.assertEquals(1, feeder.messages.size());
      feeder.feed(createDocument("7", MB));
      Assert.assertEquals(2, feeder.messages.size());
      
      feeder.feed(createDocument("8", MB));
      Assert.assertEquals(2, feeder.messages.size());
      feeder.feed(createDocument("9", MB));
      Assert.assertEquals(2, feeder.messages.size());
      
      assertDocs(feeder.get(0), "0", "1", "2", "3");
      assertDocs(feeder.get(1), "4", "5", "6", "7");
      // Documents 8 and 9, only 2 MB together, are still waiting in the unflushed third batch.
      Assert.assertEquals(2, feeder.getDocumentsQueued());
    } finally {
      feeder.close();
    }
    
  }
  
  @Test
  public void testDocLargerThanMaxSize() throws Exception {
    TestFeeder feeder = new TestFeeder();
    try {
      feeder.setDocumentBatchSize(10);
      feeder.setMaxBatchSizeMB(4);
      
      // first two docs
      feeder.feed(createDocument("1", MB));
      Assert.assertEquals(0, feeder.messages.size());
      feeder.feed(createDocument("2", MB));
      Assert.assertEquals(0, feeder.messages.size());
      
      // third doc blows out the limit
      feeder.feed(createDocument("3", 5 * MB));
      // Adding the 5 MB document to the pending 2 MB would pass 4 MB, so the two queued documents
      // flush first; the new document alone also exceeds the limit, so it goes out as a batch of
      // its own.
      Assert.assertEquals(2, feeder.messages.size());

      assertDocs(feeder.get(0), "1", "2");
      assertDocs(feeder.get(1), "3");
      // Zero queued shows the oversized document was not held back for a later batch.
      Assert.assertEquals(0, feeder.getDocumentsQueued());
    } finally {
      feeder.close();
    }    
  }
  
  @Test
  public void testDocTriggersMaxSize() throws Exception {
    TestFeeder feeder = new TestFeeder();
    try {
      feeder.setDocumentBatchSize(10);
      feeder.setMaxBatchSizeMB(3);
      feeder.feed(createDocument("1", MB));
      Assert.assertEquals(0, feeder.messages.size());
      feeder.feed(createDocument("2", MB));
      Assert.assertEquals(0, feeder.messages.size());
      feeder.feed(createDocument("3", 2 * MB));
      // Pending 2 MB plus the 2 MB document makes 4 MB, over the 3 MB limit, so documents 1 and 2
      // flush and document 3, at 2 MB alone, starts a new batch.
      Assert.assertEquals(1, feeder.messages.size());
      assertDocs(feeder.get(0), "1", "2");
      Assert.assertEquals(1, feeder.getDocumentsQueued());
    } finally {
      feeder.close();
    }    
  }
  
  /**
   * Replaces the feeder's outside dependencies so batching runs in memory: sendMessageInternal
   * appends to messages, the service factory and inactivity hooks do nothing, and the content
   * store and audit reader throw if anything reaches them.
   */
  private static class TestFeeder extends ContentFeeder {
    
    /**
     * Flushed batches in send order; tests read its size to count flushes and index into it
     * through get.
     */
    private List<PlatformMessage> messages = new ArrayList<>();
    
    public PlatformMessage get(int index) {
      return messages.get(index);
    }
    
    @Override
    protected long getDocSize(IngestDocument doc) {
      // Reports the value createDocument stored, so limits are checked against declared sizes
      // rather than real content.
      return doc.getFirstValue("size").longValue();
    }

    @Override
    protected void initializeServiceFactory() {
      // Do nothing
    }

    @Override
    protected ContentStoreProvider getContentStore() {
      // Throwing makes any use of a content store during batching fail the test.
      throw new UnsupportedOperationException();
    }

    @Override
    protected AuditReaderApi getAuditReader() {
      throw new UnsupportedOperationException();
    }

    @Override
    protected void sendMessageInternal(PlatformMessage msg) {
      messages.add(msg);
    }

    @Override
    protected void makeInactive() {
      // Do nothing
    }
    
  }
   
}
