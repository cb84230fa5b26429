/*
 * Stores content in a static ConcurrentHashMap shared by all instances, keyed by namespace plus
 * "||" plus id, with the namespace passed into each call. add reads the input into a
 * MemoryContentPointer. get, getSize and getLastModified return null or -1 for unknown keys.
 * deleteAll, getTotalRecords and getNamespaces scan every key and match on the prefix before "||".
 * A static block registers a hook that empties the whole map after each test.
 */
package com.bradato.sdk.service;

import com.bradato.junit.rules.CleanupHooksRule;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.api.ContentStoreProvider;
import com.bradato.sdk.client.SharedClient;
import com.bradato.sdk.error.PlatformError;
import com.bradato.sdk.ingest.ContentPointer;
import com.bradato.util.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A provider which stores items in memory.  It can be used in unit tests that require a content
 * store provider.  It is cleared after each test via a cleanup hook rule.
 */
@SharedClient
public class MockContentStoreProvider implements ContentStoreProvider {

  static {
    // ensure that we are reset after each test, to reduce weird effects in tests
    CleanupHooksRule.registerAfterHook(new Callable<Void>() {

      @Override
      public Void call () throws Exception {
        // Empties every namespace at once.
        map.clear();
        return null;
      }
      
    });
  }
  
  
  protected static final Map<String, MemoryContentPointer> map = new ConcurrentHashMap<String, MemoryContentPointer>();
  
  /**
   * For example, ("ns", "a") gives "ns||a".
   */
  private static String internalId (String namespace, String id) {
    return namespace + "||" + id;
  }
  
  /**
   * Holds the bytes and creation time; the namespace argument is not stored, and no external URI
   * is offered.
   */
  protected class MemoryContentPointer implements ContentPointer {
    private final byte[] bytes;
    private final String id;
    private final long modified;
    
    public MemoryContentPointer (String namespace, String id, byte[] bytes) {
      this.bytes = bytes;
      this.id = id;
      modified = System.currentTimeMillis();
    }
    
    @Override
    public InputStream getStream() {
      return new ByteArrayInputStream(bytes);
    }

    @Override
    public long getSize() {
      return bytes.length;
    }

    @Override
    public String getId() {
      return id;
    }

    @Override
    public String getStoreName() {
      return "mock";
    }

    public String getExternalUri() {
      // Always null, since this provider runs no server.
      return null;
    }

    public long getLastModified() {
      return modified;
    }
  }
  
  public MockContentStoreProvider() {
  // no-op
  }

  public boolean contains(String namespace, String id) throws BradatoException {
    return map.containsKey(internalId(namespace, id));
  }

  /**
   * Reads the whole stream into memory and replaces any existing entry under the same key; read
   * failures are wrapped with an empty message.
   */
  public void add(String namespace, String id, InputStream in) throws BradatoException {
    try {
      MemoryContentPointer pointer = new MemoryContentPointer(namespace, id, IOUtils.readAsBytes(in));
      map.put(internalId(namespace, id), pointer);
    } catch (IOException e) {
      throw new BradatoException(PlatformError.UNHANDLED_EXCEPTION, e, "");
    }
  }

  public void delete(String namespace, String id) throws BradatoException {
    map.remove(internalId(namespace, id));
  }

  /**
   * Matches on namespace plus "||", so deleteAll("a") removes "a||x" but leaves "ab||x"; removing
   * through the iterator is supported by the ConcurrentHashMap entry set.
   */
  public void deleteAll(String namespace) throws BradatoException {
    Iterator<Map.Entry<String, MemoryContentPointer>> iter = map.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<String, MemoryContentPointer> entry = iter.next();
      if (entry.getKey().startsWith(namespace + "||")) {
        iter.remove();
      }
    }
  }

  /**
   * Uses the same prefix rule as deleteAll, scanning every entry, so the cost grows with the total
   * size of the store.
   */
  public long getTotalRecords(String namespace) throws BradatoException {
    Iterator<Map.Entry<String, MemoryContentPointer>> iter = map.entrySet().iterator();
    long cnt = 0l;
    while (iter.hasNext()) {
      Map.Entry<String, MemoryContentPointer> entry = iter.next();
      if (entry.getKey().startsWith(namespace + "||")) {
        cnt++;
      }
    }
    return cnt;
  }

  /**
   * Returns null for a missing item; otherwise a new stream over the stored bytes.
   */
  public InputStream get(String namespace, String id) throws BradatoException {
    MemoryContentPointer mcp = map.get(internalId(namespace, id));
    if (mcp == null) {
      return null;
    }
    return mcp.getStream();
  }

  /**
   * -1 means the item is absent, which an empty stored item (size 0) cannot be confused with.
   */
  public long getSize(String namespace, String id) throws BradatoException {
    MemoryContentPointer mcp = map.get(internalId(namespace, id));
    if (mcp == null) {
      return -1;
    }
    return mcp.getSize();
  }

  public long getLastModified(String namespace, String id) throws BradatoException {
    MemoryContentPointer mcp = map.get(internalId(namespace, id));
    if (mcp == null) {
      return -1;
    }
    return mcp.getLastModified();
  }

  public String externalize(String storeName, String id) throws BradatoException {
    return new StringBuilder("acs://").append(storeName).append('/').append(id).toString();
  }

  /**
   * Splits each key on the literal "||" and keeps the first part, removing duplicates; keys
   * "ns||a" and "ns||b" yield ["ns"], in map iteration order.
   */
  public List<String> getNamespaces() throws BradatoException {
    List<String> res = new ArrayList<>();
    
    Iterator<Map.Entry<String, MemoryContentPointer>> iter = map.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<String, MemoryContentPointer> entry = iter.next();
      String [] split = entry.getKey().split("\\|\\|");
      if (split.length > 0 && !res.contains(split[0])) {
        res.add(split[0]);
      }
    }
    return res;
  }

  public long getDiskUtilization() throws BradatoException {
    // Disk use is not tracked, so -1 is returned.
    return -1;
  }
  

}
