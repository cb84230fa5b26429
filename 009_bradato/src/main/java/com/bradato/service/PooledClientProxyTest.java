/*
 * Checks that PooledClientProxy reuses one pooled object across calls and evicts it after it has
 * been idle. The idle settings are set as system properties before the proxy is built. Three calls
 * share a single instance, so the creation count stays at 1. After sleeping twice the minimum
 * evictable idle time, the idle object has been closed and removed, and the next call creates a
 * second instance.
 */
package com.bradato.service;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import junit.framework.Assert;

import org.junit.Test;

public class PooledClientProxyTest {
  
  @Test
  public void actuallyPools()  throws InterruptedException {
    Class<PooledTestInterface> clazz = PooledTestInterface.class;
    // Set before the proxy is built so the pool starts with a 1000 ms idle limit checked every 200
    // ms.
    System.setProperty("bradato.pooledclient.maxidle", "1000");
    System.setProperty("bradato.pooledclient.idlecheckinterval", "200");
    
    try {
      
      PooledClientProxy  proxy = new PooledClientProxy(PooledTestObject.class, new ArrayList<>());
      PooledTestInterface pt = clazz.cast(Proxy.newProxyInstance(ClassLoader.getSystemClassLoader(), new Class<?>[] {clazz}, proxy));
      // Each call borrows and returns the same pooled object, so the static creation count stays
      // 1.
      Assert.assertEquals(1, pt.totalCount());
      Assert.assertEquals(1, pt.totalCount());
      Assert.assertEquals(1, pt.totalCount());
      Assert.assertEquals(1, proxy.pool.getNumIdle());
      System.err.printf("Sleeping 2 times the eviction time (%d) to ensure client is evicted%n",
          proxy.pool.getMinEvictableIdleTimeMillis());
      // Twice the idle limit gives the 200 ms eviction check time to run after the object becomes
      // evictable.
      Thread.sleep(proxy.pool.getMinEvictableIdleTimeMillis() * 2);
      Assert.assertEquals(0, proxy.pool.getNumIdle());
      // Eviction closes the object, which increments closeCount.
      Assert.assertEquals(1, PooledTestObject.closeCount.get());
      // The next call must create a new object, raising the shared count to 2.
      Assert.assertEquals(2, pt.totalCount());
      Assert.assertEquals(1, proxy.pool.getNumIdle());
    } finally {
      System.clearProperty("bradato.pooledclient.maxidle");
    }
    
  }
  
  public interface PooledTestInterface {
    public int totalCount ();
  }
  
  public static class PooledTestObject implements PooledTestInterface, Closeable {
    /**
     * Static counters span every instance, so they track creations and closes across the whole
     * pool.
     */
    static AtomicInteger count = new AtomicInteger(0);
    static AtomicInteger closeCount = new AtomicInteger(0);
    
    public PooledTestObject () { count.incrementAndGet(); }
    
    public int totalCount () { return count.get(); }

    @Override
    public void close() throws IOException {
      closeCount.incrementAndGet();
    }
    
  }
}
