/*
 * Keeps content in a static ConcurrentHashMap shared by every instance in the JVM, keyed by
 * namespace plus "||" plus id. Each instance reads and writes under its own namespace, which
 * defaults to "aie.default" and can be changed with setNamespace. store reads the whole input into
 * a MemoryContentPointer, and retrieve, contains and delete look up the same composite key.
 * getExternalUri starts an embedded Jetty server on first use; the server serves stored bytes by
 * namespace path and id parameter. reset empties the map and stops that server.
 */
package com.bradato.sdk.service;

import com.bradato.junit.rules.CleanupHooksRule;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.ContentStoreClient;
import com.bradato.sdk.client.InputStreamBuilder;
import com.bradato.sdk.client.SharedClient;
import com.bradato.sdk.error.ContentStoreError;
import com.bradato.sdk.error.PlatformError;
import com.bradato.sdk.ingest.ContentPointer;
import com.bradato.util.BradatoLogger;
import com.bradato.util.IOUtils;
import com.bradato.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.thread.QueuedThreadPool;

/**
 *  A simple, memory built implemnetion of a ContentStoreClient.  To use, simply request the proper
 *  ContentStoreClient:
 *  <pre>
 *  ContentStoreClient csc = ServiceFactory.getService(ContentStoreClient.class);
 *  </pre>
 *  
 *  This shared implementation stores items
 *  in the JVM Static.  To reset all of the data in the store, call
 *  MockContentStoreClient.reset().  It does do not persist data.
 *  
 *  The namespace is 'aie.default'
 *  
 *  If present, the CleanupHookRule will clear out the store after every test.  If run outside of
 *  the build, (within an IE), you will need to make sure to call MockContentStoreClient.reset()
 *  yourself.
 */
@SharedClient
public class MockContentStoreClient implements ContentStoreClient {
  static {
    // ensure that we are reset after each test, to reduce weird effects in tests
    try {
      // Registration runs once, when the class loads; when CleanupHooksRule is not on the
      // classpath, NoClassDefFoundError is caught so the class still loads.
      CleanupHooksRule.registerAfterHook(new Callable<Void>() {

        @Override
        public Void call() throws Exception {
          // Clears every namespace and stops the web server, not just this instance's data.
          MockContentStoreClient.reset();
          return null;
        }
        
      });
    } catch (NoClassDefFoundError ex) {
      // Logged as a warning only, so callers outside the build must call reset themselves.
      BradatoLogger.getLogger(MockContentStoreClient.class).warn(PlatformError.UNHANDLED_EXCEPTION, ex,
          "Running outside of Bradato build environment.  " +
          "Make sure to call reset() method after each test");
    }
  }
  
  /**
   * Static, so separate client instances with the same namespace see each other's items; keys come
   * from internalId.
   */
  protected static final Map<String, MemoryContentPointer> map = new ConcurrentHashMap<String, MemoryContentPointer>();
  /**
   * Null until the first getExternalUri call, and null again after reset, so the next call starts
   * a fresh server.
   */
  private static Server webServer = null;
  /**
   * Chosen when the server starts and read by getExternalUri to build the URL.
   */
  private static int webServerPort;
  private String namespace = "aie.default";
  
  public static void reset() {
    map.clear();
    
    if (webServer != null) {
      try {
        webServer.stop();
      } catch (Exception ex) {
        BradatoLogger.getLogger(MockContentStoreClient.class).error(PlatformError.UNHANDLED_EXCEPTION,
            ex, "Exception shutting down webServer");
      } finally {
        // Cleared in finally so a failed stop still lets ensureWebServer start a new server later.
        webServer = null;
      }
    }
  }
  
  /**
   * Synchronized so that concurrent getExternalUri calls start at most one server.
   */
  protected static synchronized void ensureWebServer() throws Exception {
    if (webServer == null) {
      webServerPort = IOUtils.randomPort();
      
      QueuedThreadPool tpool = new QueuedThreadPool(5);
      tpool.setName("mock-content-store");
      tpool.setDaemon(true);
      // Jetty 9 takes the thread pool in the constructor; with one acceptor and one selector the
      // small pool keeps threads for requests.
      webServer = new Server(tpool);
      ServerConnector connector = new ServerConnector(webServer, 1, 1);
      connector.setPort(webServerPort);
      webServer.addConnector(connector);
      
      // A request to /aie.default?id=foo is mapped to the key "aie.default||foo", the same key
      // that store and getExternalUri use.
      webServer.setHandler(new AbstractHandler() {
        public void handle(String target, Request baseRequest, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {
          
          response.setContentType("application/octet-stream");
          baseRequest.setHandled(true);
          // Drops the leading slash of the path info to get the namespace.
          String storeName = request.getPathInfo().substring(1);
          String id = StringUtils.urlDecode(request.getParameter("id"));
          MemoryContentPointer mcp = map.get(internalId(storeName, id));
          // An unknown key gives a 404 with no body.
          if (mcp == null) {
            response.setStatus(404);
          } else {
            response.setStatus(200);
            IOUtils.copyStream(mcp.getStream(), response.getOutputStream());
            response.getOutputStream().flush();
          }
        }
      });
      webServer.start();
    }
  }
  
  /**
   * For example, ("aie.default", "foo") gives "aie.default||foo".
   */
  private static String internalId (String namespace, String id) {
    return namespace + "||" + id;
  }
  
  private String internalId (String id) {
    return internalId(namespace, id);
  }
  
  public MockContentStoreClient() {
  // noop
  }

  @Override
  public ContentPointer retrieve(String id) throws BradatoException {
    return map.get(internalId(id));
  }

  @Override
  public ContentPointer store(String id, InputStreamBuilder input) throws BradatoException {
    // try-with-resources closes the built stream even when reading fails.
    try (InputStream is = input.createInputStream()) {
      // The whole stream is buffered in memory; a second store with the same id replaces the
      // earlier pointer.
      MemoryContentPointer pointer = new MemoryContentPointer(namespace, id, IOUtils.readAsBytes(is));
      map.put(internalId(id), pointer);
      return pointer;
    } catch (IOException ioe) {
      // Read failures surface as a BradatoException with ContentStoreError.IO_ERROR.
      throw new BradatoException(ContentStoreError.IO_ERROR, ioe, 
          "error reading stream to save into memory: " + ioe.getMessage());
    }
  }

  @Override
  public void delete(String id) throws BradatoException {
    map.remove(internalId(id));
  }

  @Override
  public void deleteAll() throws BradatoException {
    // Clears the shared map, so items in every namespace are removed.
    map.clear();
  }

  @Override
  public long getTotalRecords() {
    // Counts entries in all namespaces, not only this client's.
    return (long) map.size();
  }

  @Override
  public boolean contains(String id) {
    return map.containsKey(internalId(id));
  }

  /**
   * A non-static inner class, so getExternalUri reads the enclosing client's current namespace;
   * the namespace constructor argument is not kept.
   */
  protected class MemoryContentPointer implements ContentPointer {
    private final byte[] bytes;
    private final String id;
    private final long modified;
    
    public MemoryContentPointer (String namespace, String id, byte[] bytes) {
      this.bytes = bytes;
      this.id = id;
      // Records the creation time; storing the id again gives a new pointer with a new time.
      modified = System.currentTimeMillis();
    }

    @Override
    public InputStream getStream() {
      // A new stream on each call, so repeated reads each start at byte zero.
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
      try {
        ensureWebServer();
      } catch (Exception e) {
        // The checked failure from starting the server is rethrown as an unchecked exception with
        // no message or cause.
        throw new RuntimeException();
      }
      return String.format("http://%s:%d/%s?id=%s",
          IOUtils.getIpAddress(),
          webServerPort,
          namespace,
          StringUtils.urlEncode(this.id));
    }

    public long getLastModified() {
      return modified;
    }
  }

  /**
   * Allows you to change the namespace to request.
   * @param namespace
   */
  public void setNamespace  (String namespace) {
    // Affects later lookups and the URLs of pointers this client already returned.
    this.namespace = namespace;
  }
  
}
