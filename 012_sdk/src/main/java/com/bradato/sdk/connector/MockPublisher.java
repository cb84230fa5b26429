package com.bradato.sdk.connector;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.IndexCommitter;
import com.bradato.sdk.error.ConnectorError;
import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.sdk.ingest.DocumentList;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.service.ServiceFactoryFactory;
import com.bradato.service.IngestApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The publisher that TestScannerRunner hands a scanner: it gathers the fed documents and, on each
 * commit, sends them on as one DocumentList to the IngestApi of the service factory.
 */
public class MockPublisher implements DocumentPublisher, IndexCommitter {

  /**
   * On commit this list is replaced, not cleared, because sentMessages keeps the sent instance.
   */
  private DocumentList pending = new DocumentList();
  private final List<PlatformMessage> sentMessages = new ArrayList<>();
  /** A negative value means no limit. */
  private long maxDocs = -1;
  /**
   * Never reset by commit, so maxDocs limits the total over the publisher's life, not per commit.
   */
  private long docCount;
  /**
   * Volatile because setStopped writes it without the lock that feed holds.
   */
  private volatile boolean stopped;

  /**
   * @throws BradatoException with NOT_CRAWLING once the publisher is stopped or has taken
   *           maxDocs documents; the document is not taken
   */
  @Override
  public synchronized void feed(IngestDocument document) throws BradatoException {
    if (stopped) {
      throw new BradatoException(ConnectorError.NOT_CRAWLING, "The publisher was stopped, document %s not taken", document.getId());
    }
    // With maxDocs 0 every document is refused; with maxDocs 2 the third document is refused.
    if (maxDocs >= 0 && docCount >= maxDocs) {
      throw new BradatoException(ConnectorError.NOT_CRAWLING, "The publisher took its %d documents, document %s not taken", maxDocs, document.getId());
    }
    pending.add(document);
    docCount++;
  }

  /**
   * Sends the documents fed since the last commit as one DocumentList; sends nothing if there are
   * none. Still sends after a stop.
   */
  @Override
  public synchronized void commit() throws BradatoException {
    if (pending.size() == 0) {
      return;
    }
    // If this throws, pending and sentMessages stay unchanged, so the next commit sends the same
    // documents again.
    ServiceFactoryFactory.get().getService(IngestApi.class).feed(pending);
    sentMessages.add(pending);
    pending = new DocumentList();
  }

  /**
   * Commits what is still pending and returns when it is sent. The IngestApi has taken each message
   * when its feed returns, so nothing is left to wait for and the timeout (ms, 0 for none) is unused.
   */
  public void waitForCompletion(long timeout) throws BradatoException {
    commit();
  }

  /**
   * @return the messages sent so far, in the order sent
   */
  public synchronized List<PlatformMessage> getSentMessages() {
    // Returns a copy, so later commits do not change a list the caller already holds.
    return new ArrayList<>(sentMessages);
  }

  /**
   * @param maxDocs the number of documents to take before feed refuses more, negative for no limit
   */
  public void setMaxDocs(long maxDocs) {
    // Setting it below the number already taken makes feed refuse every further document.
    this.maxDocs = maxDocs;
  }

  /**
   * @param stopped true to make feed refuse every further document
   */
  public void setStopped(boolean stopped) {
    this.stopped = stopped;
  }
}
