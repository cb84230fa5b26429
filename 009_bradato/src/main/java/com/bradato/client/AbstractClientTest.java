/*
 * Supplies client tests with the host and receiver port of a remote instance, a message receiver
 * URI built from them, and a search client created lazily and kept per test instance. setup runs
 * before each test and may replace the port, so the URI should be read after it.
 */
package com.bradato.client;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.SearchClient;
import com.bradato.sdk.esb.DefaultEndpoints;
import com.bradato.service.ServiceFactory;
import com.bradato.util.BradatoLogger;
import com.bradato.util.IOUtils;

import org.junit.Before;

public class AbstractClientTest {

  private SearchClient searchClient = null;

  /**
   * Defaults to the "bradato.baseport" system property, or 17000 when it is unset, plus the
   * receiver port offset.
   */
  protected int receiverPort = Integer.getInteger("bradato.baseport", 17000) +
          DefaultEndpoints.Ports.RECEIVER_PORT_OFFSET.getOffset();

  protected String hostname = System.getProperty("bradato.hostname", IOUtils.getIpAddress());

  BradatoLogger log = BradatoLogger.getLogger(this);

  @Before
  public void setup() {
    try {
      // When "baseport" is unset, Integer.getInteger returns null and unboxing it for the + 1
      // throws NullPointerException, so the field initializer's port is kept.
      receiverPort = Integer.getInteger("baseport") + 1;
    } catch(NullPointerException e) {
      // ignore
    }
    log.info("Using recieverPort %d to talk to remote bradato", receiverPort );
  }


  protected String getMessageReceiverURI() {
    return DefaultEndpoints.getRemoteMessageReceiver(hostname, receiverPort);
  }

  
  public final SearchClient getSearchClient() throws BradatoException
  {
    synchronized( this )
    {
      if( searchClient == null )
      {
        searchClient = ServiceFactory.getService( SearchClient.class );
        searchClient.setClientWorkflow( "search" );
      }
      
      return searchClient;
    }
  }
}
