package com.bradato.util;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.KernelError;
import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.transport.HttpClientTransport;
import com.bradato.util.stream.ByteArrayInputStreamBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.ParseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.security.Credential;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 *
 * Tests <code>HTTPUtils</code>
 *
 */
public class HTTPUtilsTest
{
  private static final BradatoLogger log = BradatoLogger.getLogger(HTTPUtilsTest.class);

  int port = IOUtils.randomPort();
  
  private Server server = null;
  private final List<Integer> responseCodes = new ArrayList<Integer>();

  @Before
  public void setup() throws Exception {
    // Otherwise the test is order dependent.
    HTTPUtils.setCredentialsProvider(null);
    // Ensure we re-read the connection timeout properties, in case the tests
    // running in the same JVM before this one have configured it.
    HTTPUtils.resetConnectionManager();
    
    ContextHandlerCollection contexts = new ContextHandlerCollection();

    //Configure the unsecured directory.
    ServletContextHandler unsecured = new ServletContextHandler(contexts, "/", 0);
    unsecured.addServlet(TestServlet.class, "/unsecured/*");

    //Configure the secured directory.
    ConstraintMapping cm = new ConstraintMapping();
    Constraint constraint = new Constraint();
    constraint.setAuthenticate(true);
    constraint.setName(Constraint.__BASIC_AUTH);
    constraint.setRoles(new String[]{"locked"});
    cm.setConstraint(constraint);
    cm.setPathSpec("/*");

    HashLoginService l = new HashLoginService();
    // Credential.getCredential("admin") stores the password "admin", matching the credentials the
    // client supplies later.
    l.putUser("admin", Credential.getCredential("admin"), new String[]{"locked"});
    l.setName("secured");

    ConstraintSecurityHandler csh = new ConstraintSecurityHandler() {
      @Override
      public void handle(String pathInContext, Request baseRequest, HttpServletRequest request,
              HttpServletResponse response) throws IOException, ServletException {
        // As we rarely get a chance to see the response code as Jetty handles it internally, record it here so taht 
        // we can later assert on it.
        synchronized(responseCodes) {
          super.handle(pathInContext, baseRequest, request, response);
          responseCodes.add(Integer.valueOf(response.getStatus()));
        }        
      }
    };
    csh.setRealmName("secured");
    csh.addConstraintMapping(cm);
    csh.setLoginService(l);
    ServletContextHandler secured = new ServletContextHandler(contexts, "/", ServletContextHandler.SECURITY);
    secured.addServlet(TestServlet.class, "/secured/*");
    secured.setSecurityHandler(csh);

    System.err.println("Starting server, port="+this.port);

    server = new Server(this.port);
    server.setHandler(contexts);
    server.start();
  }

  @After
  public void shutDownServer(){
    try {
      // stop comes before destroy so the port is freed for the next test's server.
      server.stop();
      server.destroy();
    } catch (Exception e) {
      System.out.println("UNEXPECTED exception while shutting down: " + e);
      e.printStackTrace();
      return;
    } finally{
      // The field is cleared even when stopping fails, so a later teardown never works on a
      // half-stopped server.
      server = null;
    }
  }

  @Test
  public void testTimeouts() throws Exception {
    String prevProp = System.getProperty("defaultHttpConnectionTimeout");
    // In case any test running in the same JVM before this one has already configured the connection
    // timeout, force it to our minimum so the test fails fast.
    System.setProperty("defaultHttpConnectionTimeout", "1");
    HTTPUtils.resetConnectionManager();

    // There should be no server started on this port.
    int baseport = this.port+1;
    String uri = String.format("http://localhost:%d/foo", baseport);
    try {
      try {
        HttpClientTransport.instance().transport(PlatformMessage.class, "foo", uri);
        Assert.fail("should have timed out immediately");
      } catch (Exception e) {
        System.out.println("Caught error (ConnectException expected): " + e + e.getCause());
        // A refused connection is also accepted; only a different cause must be a
        // ConnectTimeoutException.
        if(e.getCause() != null && !(e.getCause() instanceof HttpHostConnectException)) {
          e.printStackTrace();
          Assert.assertEquals(ConnectTimeoutException.class, e.getCause().getClass());
        }
      }
    } finally {
      // The earlier value is restored, or the property removed, so later tests in the same JVM are
      // not affected.
      if(prevProp != null) {
        System.setProperty("defaultHttpConnectionTimeout", prevProp);
      } else {
        System.clearProperty("defaultHttpConnectionTimeout");
      }
    }
  }

  @Test
  public void getTest() throws BradatoException{
    String url = "http://localhost:"+this.port+"/unsecured";

    String text = HTTPUtils.getAsText(url);
    Assert.assertTrue(text.length() > 0);
    Assert.assertTrue(text.indexOf("test") >= 0);

    byte[] bytes = HTTPUtils.getAsBytes(url);
    Assert.assertTrue(bytes.length > 0);

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    HTTPUtils.getToStream(url, out);
    Assert.assertTrue(out.toString().length() > 0);
    Assert.assertTrue(out.toString().indexOf("test") >= 0);

    try{
      //This URL should not be found, so we should get a not found
      text = HTTPUtils.getAsText(url+"/empty");
    }catch(BradatoException e){
      Assert.assertEquals(KernelError.NOT_FOUND, e.getErrorCode());
    }
  }

  @Test
  public void testPlat16320() throws BradatoException, ParseException, IOException{
    String url = "http://localhost:"+this.port+"/secured/private";
    
    // Ensure previous test case has not left up result codes.
    synchronized(responseCodes) {
      responseCodes.clear();
    }
    try{
      //Without proper credentials we should get a meaningful error
      HTTPUtils.getAsText(url);
      Assert.fail("Expected BradatoException; 401 error");
    }catch(BradatoException ioe){
      System.out.println("Caught error (BradatoException expected): " + ioe);
      ioe.printStackTrace();
      log.info("Got Error:" + ioe.getMessage());

    }
    
    // Make sure the server did get and process the requested before we continue...
    synchronized(responseCodes) {
      // Exactly one recorded 401 shows the unauthenticated request reached the server and was
      // rejected.
      Assert.assertArrayEquals(new Object[] {Integer.valueOf(401)}, responseCodes.toArray());
    }
    
    // Ensure previous test case has not left up result codes.
    synchronized(responseCodes) {
      responseCodes.clear();
    }

    CredentialsProvider prov = new CredentialsProvider(){
      @Override
      public void setCredentials(AuthScope authscope, Credentials credentials) { }

      @Override
      public Credentials getCredentials(AuthScope authscope) {
        // Every auth scope gets the same credentials, matching the user registered on the login
        // service.
        return new UsernamePasswordCredentials("admin", "admin");
      }

      @Override
      public void clear() { }
    };

    //Now set our credentials provider, and try a POST with it
    HTTPUtils.setCredentialsProvider(prov);
    String text = HTTPUtils.post(new ByteArrayInputStreamBuilder("posted".getBytes()), url);
    Assert.assertTrue(text.length() > 0);
    Assert.assertTrue(text.indexOf("test") >= 0);
    
    // Ensure the server processed this request.
    synchronized(responseCodes) {
      // A single 200 shows the server accepted the credentials on the first attempt, with no 401
      // challenge recorded.
      Assert.assertArrayEquals(new Object[] {Integer.valueOf(200)}, responseCodes.toArray());
    }

    // Then try again, now that the client is presumably using a cached auth.
    text = HTTPUtils.post(new ByteArrayInputStreamBuilder("posted".getBytes()), url);

    // Ensure the server processed this request and authenticated w/o being prompted.
    synchronized(responseCodes) {
      // Two 200s and no 401 show the second request was authenticated without a new challenge.
      Assert.assertArrayEquals(new Object[] {Integer.valueOf(200), Integer.valueOf(200)}, responseCodes.toArray());
    }
  }


  @Test
  public void postTest() throws BradatoException{
    String url = "http://localhost:"+this.port+"/unsecured";
    ByteArrayInputStreamBuilder in = new ByteArrayInputStreamBuilder("".getBytes());
    String res = HTTPUtils.post(in, url);
    // The servlet prints "test" with a line ending, so only the first four characters are
    // compared.
    Assert.assertEquals("test",res.substring(0, 4));
  }

  /**
   * This test covers two scenarios:
   *   Bad client args
   *   bad server args
   */
  @Test
  public void postNegTest() throws BradatoException{
    System.err.println("start postNegTest");
    String url = "http://localhost:"+this.port+"/unsecured";
    ByteArrayInputStreamBuilder in = new ByteArrayInputStreamBuilder("".getBytes());
    //bad client args... exactly this should throw an iae
    try {
      //Missing rest url
      System.err.println("about to post in postNegTest");
      // An empty URL must be rejected with IllegalArgumentException before any request is made.
      HTTPUtils.post(in, "");
      Assert.fail();
    } catch (IllegalArgumentException iae) {
      System.err.printf("caught %s (expected) in postNegTest%n", iae.getMessage());
    }

    //bad server args
    try {
      System.err.println("Calling transport in postNegTest.");
      HttpClientTransport.instance().transport(PlatformMessage.class, "", url);
      Assert.fail();
    } catch (BradatoException ae) {
      System.err.println("caught BradatoException (expected) in postNegTest");
      Assert.assertEquals(BradatoException.class, ae.getClass());
    }
    System.err.println("finished postNegTest");
    
  }

  /**
   * Tests that reading through a connection closing stream releases the connection.
   * @throws Exception
   */
  @Test
  public void testReleaseConnectionPLAT7879() throws Exception {
    String url = "http://localhost:"+this.port+"/unsecured";

    final AtomicBoolean released = new AtomicBoolean(false);
    // reset() is overridden to detect that closing the stream releases the request.
    HttpGet get = new HttpGet(url) {
      @Override
      public void reset() {
        super.reset();
        released.set(true);
      }
    };

    try(InputStream in = HTTPUtils.getConnectionClosingStream(get)) {
      IOUtils.readAsText(in);
    }

    // Fully reading and closing the stream must have reset the request.
    Assert.assertTrue(released.get());

  }


  public static class TestServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      // Any path ending in "empty" gets a 404 with no body; every other path gets the body "test".
      if(request.getPathInfo() != null && request.getPathInfo().endsWith("empty")){
        response.setStatus(404);
      }
      else{
        response.setContentType("text/html");
        response.setStatus(HttpServletResponse.SC_OK);
        response.getWriter().println("test");
      }
    }
  }

}
