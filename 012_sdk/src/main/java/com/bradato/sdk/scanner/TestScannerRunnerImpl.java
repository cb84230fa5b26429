package com.bradato.sdk.scanner;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.connector.MockHttpClientProviderFactory;
import com.bradato.sdk.connector.MockPublisher;
import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.sdk.scanner.http.HttpClientProvider;
import com.bradato.sdk.scanner.http.HttpClientProviderFactory;
import com.bradato.sdk.scanner.http.HttpDataSourceScanner;
import com.bradato.sdk.service.MockIngestApi;
import com.bradato.sdk.service.ServiceFactoryFactory;
import com.bradato.service.IngestApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the TestScannerRunner.
 *
 */
public class TestScannerRunnerImpl implements TestScannerRunner {

  private DataSourceScanner scanner;
  private MockPublisher publisher;
  private String connectorName;
  /**
   * A value of -1 is passed unchanged to the publisher on start, so the limit reaching the
   * publisher is whatever was last set before start.
   */
  private long maxDocs = -1;

  /**
   * Constructor.
   */
  public TestScannerRunnerImpl(String connectorName, DataSourceScanner scanner) {
    this.connectorName = connectorName;
    this.scanner = scanner;
  }

  /**
   * Get the publisher used by the scanner.
   */
  public MockPublisher getPublisher() {
    return publisher;
  }

  /* (non-Javadoc)
   * @see com.bradato.sdk.scanner.TestScannerRunner#start()
   */
  @Override
  public void start() throws BradatoException {
    // Validation runs before any state is reset or created, so a configuration error leaves the
    // previous publisher and sent messages in place.
    scanner.validateConfiguration();
    ((MockIngestApi)ServiceFactoryFactory.get().getService(IngestApi.class)).reset();
    // A fresh publisher per start means getSentMessages, stop and getPublisher see only the latest
    // run; before the first start they see null.
    publisher = new MockPublisher();
    publisher.setMaxDocs(maxDocs);
    if(scanner instanceof IndexCommitterAware) {
      ((IndexCommitterAware) scanner).setIndexCommitter(publisher);
    }
    if(scanner instanceof HttpDataSourceScanner) {
      HttpDataSourceScanner httpDataSourceScanner = (HttpDataSourceScanner)scanner;
      HttpClientProviderFactory factory = null;
      //is there a 'real' implementation on the classpath?
      try {
        // Any exception here is treated the same as a null factory, so the mock provider is used
        // instead.
        factory = httpDataSourceScanner.getHttpClientProviderFactory();
      } catch (Exception e) {
        // Ignore
      }
      //if not, then use the mock one.
      HttpClientProvider clientProvider = factory!=null?
          factory.getHttpProvider(httpDataSourceScanner):MockHttpClientProviderFactory.getInstance().getHttpProvider(httpDataSourceScanner);
      httpDataSourceScanner.setHttpProvider(clientProvider);
    }
    // the scanner will block, so just waiting for it to finish, or the max docs are reached
    scanner.start(connectorName, publisher);
    // The scanner has already returned by this point; this waits on the publisher until it reports
    // completion.
    publisher.waitForCompletion(0);
  }

  /* (non-Javadoc)
   * @see com.bradato.sdk.scanner.TestScannerRunner#getSentMessages()
   */
  @Override
  public List<PlatformMessage> getSentMessages() throws BradatoException {
    // A copy is returned so callers can modify the list without touching the publisher's record.
    return new ArrayList<PlatformMessage>(publisher.getSentMessages());
  }

  /* (non-Javadoc)
   * @see com.bradato.sdk.scanner.TestScannerRunner#stop()
   */
  @Override
  public void stop() {
    // Only flags the publisher; it does not call anything on the scanner, and throws if start was
    // never called.
    publisher.setStopped(true);
  }

  @Override
  public void setMaxDocs(long maxDocs) {
    this.maxDocs = maxDocs;
  }

}
