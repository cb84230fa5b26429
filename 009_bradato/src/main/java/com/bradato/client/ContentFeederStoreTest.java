/*
 * Tests how ContentFeeder chooses between keeping a document's bytes in memory and handing them to
 * a content store, depending on payload size and the store threshold. The nested TestFeeder is
 * both the feeder and its own content store, so every store write lands in a local map of MD5
 * digests instead of a real store. assertPut pushes the same random payload through the byte-array
 * and stream forms of put, then checks which pointer type came back. For stored payloads it
 * compares the recorded digest with one computed locally.
 */
package com.bradato.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradato.sdk.api.ContentStoreContentPointer;
import com.bradato.sdk.api.ContentStoreProvider;
import com.bradato.sdk.client.audit.AuditReaderApi;
import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.sdk.ingest.ByteArrayContentPointer;
import com.bradato.sdk.ingest.ContentPointer;
import com.bradato.sdk.ingest.IngestDocument;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Test;

public class ContentFeederStoreTest {
  @Test
  public void testDisabled() throws Exception {
    TestFeeder feeder = new TestFeeder();
    try {
      // A threshold of 0 switches the store off, so every size below expects a
      // ByteArrayContentPointer, even 128 KB.
      feeder.setContentStoreThresholdKB(0);
  
      // check all sizes under 1024 bytes
      for(int i = 0; i < 1024; i++) {
        assertPut(feeder, i, false);
      }
      
      assertPut(feeder, 32 * 1024, false);
      assertPut(feeder, 64 * 1024 - 3, false);
      assertPut(feeder, 64 * 1024 - 2, false);
      assertPut(feeder, 64 * 1024 - 1, false);
      // Without setContentStoreThresholdKB, 65535 bytes still stays in memory and 65536 bytes is
      // the first size expected to go to the store.
      assertPut(feeder, 64 * 1024, false);
      assertPut(feeder, 64 * 1024 + 1, false);
      assertPut(feeder, 64 * 1024 + 2, false);
      assertPut(feeder, 128 * 1024, false);
    } finally {
      feeder.close();
    }
  }
  
  @Test
  public void testPut() throws Exception {
    TestFeeder feeder = new TestFeeder();
    try {
      // check all sizes under 1024 bytes
      for(int i = 0; i < 1024; i++) {
        assertPut(feeder, i, true);
      }
      
      assertPut(feeder, 32 * 1024, true);
      assertPut(feeder, 64 * 1024 - 3, true);
      assertPut(feeder, 64 * 1024 - 2, true);
      assertPut(feeder, 64 * 1024 - 1, true);
      assertPut(feeder, 64 * 1024, false);
      assertPut(feeder, 64 * 1024 + 1, false);
      assertPut(feeder, 64 * 1024 + 2, false);
      assertPut(feeder, 128 * 1024, false);
      
    } finally {
      feeder.close();
    }
  }
  
  /**
   * Computes the MD5 of the whole buffer at once, as the reference value for the byte-by-byte
   * digest that TestFeeder.add records.
   */
  public byte[] digest(byte[] buffer) throws Exception {
    MessageDigest digest = MessageDigest.getInstance("MD5");
    digest.update(buffer);
    return digest.digest();
  }
  
  public void assertPut(TestFeeder feeder, int bytes, boolean expectByteArray) throws Exception {
    String id = "testId";
    // The fixed seed makes each call build the same bytes for a given size, so any failure can be
    // reproduced.
    Random rand = new Random(1083982394839L);
    byte[] buffer = new byte[bytes];
    rand.nextBytes(buffer);
    
    byte[] digest = digest(buffer);
    ContentPointer ptr = feeder.put(id, buffer);
    
    assertEquals(bytes, ptr.getSize());
    if(expectByteArray) {
      assertTrue(ptr instanceof ByteArrayContentPointer);
      // A payload kept in memory must never reach the store, so no digest may be recorded under
      // the id.
      assertNull(feeder.getDigest(id));
    } else {
      assertTrue(ptr instanceof ContentStoreContentPointer);
      assertArrayEquals(digest, feeder.getDigest(id));
      // Clears the entry so the stream check below, and the next call with the same id, start from
      // an empty map.
      feeder.removeDigest(id);
    }
    
    // Repeats the check through the stream overload, which must arrive at the same size and
    // pointer type without a byte array to measure.
    ptr = feeder.put(id, new BufferedInputStream(new ByteArrayInputStream(buffer)));
    assertEquals(bytes, ptr.getSize());
    if(expectByteArray) {
      assertTrue(ptr instanceof ByteArrayContentPointer);
      assertNull(feeder.getDigest(id));
    } else {
      assertTrue(ptr instanceof ContentStoreContentPointer);
      assertArrayEquals(digest, feeder.getDigest(id));
      feeder.removeDigest(id);
    }
  }
  
  /**
   * A ContentFeeder that sends nothing and keeps no real store: messages go into a list, and store
   * writes only record a digest per id.
   */
  private static class TestFeeder extends ContentFeeder implements ContentStoreProvider {
    private List<PlatformMessage> messages = new ArrayList<>();
    /**
     * Keyed by document id only; the namespace passed to add and delete is ignored.
     */
    Map<String,byte[]> digests = new HashMap<>();
    
    @Override
    public PlatformMessage get(int index) {
      return messages.get(index);
    }
    
    public byte[] getDigest(String id) {
      return digests.get(id);
    }
    public void removeDigest(String id) {
      digests.remove(id);
      assertNull(digests.get(id));
    }
    
    @Override
    protected long getDocSize(IngestDocument doc) {
      // Reads the size from the document's "size" field, whose first value must be numeric.
      return doc.getFirstValue("size").longValue();
    }

    @Override
    protected void initializeServiceFactory() {
      //NOOP
    }

    @Override
    protected ContentStoreProvider getContentStore() {
      // Returns this feeder, so the feeder's store writes call the add and delete methods below.
      return this;
    }

    @Override
    protected AuditReaderApi getAuditReader() {
      throw new UnsupportedOperationException();
    }

    @Override
    protected void sendMessageInternal(PlatformMessage msg) {
      // Keeps each outgoing message in order so get(index) can return it.
      messages.add(msg);
    }

    @Override
    protected void makeInactive() {
      //NOOP
    }
    
    // -- myFake ContentStore methods ------------------
    
    @Override
    public void add(String namespace, String id, InputStream in) {
      try {
        // Reads the stream one byte at a time until -1, so the digest covers exactly the bytes the
        // feeder streamed.
        MessageDigest digest = MessageDigest.getInstance("MD5");
        int b = in.read();
        while(b != -1) {
          digest.update((byte)b);
          b = in.read();
        }
        digests.put(id, digest.digest());
      } catch(Exception e) {
        // Wraps the checked exception so it can leave add, which declares none.
        throw new RuntimeException(e);
      }
    }

    @Override
    public void delete(String namespace, String id) {
      digests.remove(id);
    }
    
    // -- Unsupported ContentStore methods -----------

    @Override
    public boolean contains(String namespace, String id) {
      // Each of the methods below throws, so any test that reaches one of them fails.
      throw new UnsupportedOperationException();
    }

    @Override
    public void deleteAll(String namespace) {
      throw new UnsupportedOperationException();
    }

    @Override
    public long getTotalRecords(String namespace) {
      throw new UnsupportedOperationException();
    }

    @Override
    public long getDiskUtilization() {
      throw new UnsupportedOperationException();
    }

    @Override
    public List<String> getNamespaces() {
      throw new UnsupportedOperationException();
    }

    @Override
    public InputStream get(String namespace, String id) {
      throw new UnsupportedOperationException();
    }

    @Override
    public long getSize(String namespace, String id) {
      throw new UnsupportedOperationException();
    }

    @Override
    public long getLastModified(String namespace, String id) {
      throw new UnsupportedOperationException();
    }

    @Override
    public String externalize(String storeName, String id) {
      throw new UnsupportedOperationException();
    }
  }
}
