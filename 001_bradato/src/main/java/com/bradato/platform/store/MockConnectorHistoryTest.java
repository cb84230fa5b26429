/*
 * Drives the ConnectorHistoryApi that the service factory hands out through one connector's life
 * and through its refusals. One test walks "web" from queued through start, pause, resume and
 * completion to a reset, reading the current record and the history along the way. The other
 * checks which calls are refused and with which error code, using expect, which requires a
 * BradatoException carrying the given code.
 */
package com.bradato.platform.store;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.ConnectorHistoryApi;
import com.bradato.sdk.client.audit.AuditWriterApi;
import com.bradato.sdk.error.ConnectorError;
import com.bradato.sdk.error.ErrorCode;
import com.bradato.sdk.error.StoreError;
import com.bradato.sdk.esb.ConnectorExecutionRecord;
import com.bradato.sdk.esb.ConnectorExecutionStatus;
import com.bradato.sdk.service.MockIngestAuditApi;
import com.bradato.sdk.service.ServiceFactoryFactory;
import com.bradato.sdk.test.SdkRule;

import java.util.Arrays;
import java.util.Iterator;
import java.util.UUID;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

public class MockConnectorHistoryTest {

  @Rule
  public SdkRule sdk = new SdkRule();

  @Test
  public void runs() throws Exception {
    ConnectorHistoryApi history = ServiceFactoryFactory.get().getService(ConnectorHistoryApi.class);
    UUID clientId = UUID.randomUUID();
    history.connectorQueued("web", clientId, "ingest", Arrays.asList("full"), false);
    Assert.assertEquals(ConnectorExecutionStatus.WAITING_TO_START, history.getCurrentExecutionRecord("web").getStatus());
    // The cast holds only while the factory's audit writer is a MockIngestAuditApi; once the
    // connector is queued, its client id reads back as the connector's name.
    Assert.assertEquals("web", ((MockIngestAuditApi) ServiceFactoryFactory.get().getService(AuditWriterApi.class)).getClientName(clientId));

    // The 42 is the connector's timestamp, read back later from both the finished run and the
    // reset.
    history.connectorStarted("web", 42);
    history.connectorPaused("web");
    Assert.assertEquals(ConnectorExecutionStatus.PAUSED, history.getCurrentExecutionRecord("web").getStatus());
    history.connectorResumed("web");
    history.updateSentCount("web", 5);
    history.connectorCompleting("web");
    history.connectorCompleted("web", 10);

    // Completion clears the current record, so from here on the run is read from the history.
    Assert.assertNull(history.getCurrentExecutionRecord("web"));
    ConnectorExecutionRecord run = history.getLatestHistory("web");
    Assert.assertEquals(ConnectorExecutionStatus.NOT_RUNNING, run.getStatus());
    // The count given on completion, 10, replaces the 5 reported earlier.
    Assert.assertEquals(10, run.getDocumentsSent());
    Assert.assertEquals(42, run.getTimestamp());

    // a reset follows the run in the history and keeps its timestamp
    history.connectorReset("web");
    Iterator<ConnectorExecutionRecord> records = history.getHistory("web").iterator();
    // The history hands back the very record returned as the latest run, followed by the reset.
    Assert.assertSame(run, records.next());
    ConnectorExecutionRecord reset = records.next();
    Assert.assertEquals(ConnectorExecutionStatus.RESET, reset.getStatus());
    Assert.assertEquals(42, reset.getTimestamp());
    Assert.assertFalse(records.hasNext());
  }

  @Test
  public void refusals() throws Exception {
    ConnectorHistoryApi history = ServiceFactoryFactory.get().getService(ConnectorHistoryApi.class);
    UUID clientId = UUID.randomUUID();
    expect(ConnectorError.NOT_CRAWLING, () -> history.connectorStarted("web", 1));

    history.connectorQueued("web", clientId, "ingest", null, false);
    history.connectorStarted("web", 1);
    // While the run is active, a second queue is refused even under a new client id, and a reset
    // is refused too.
    expect(ConnectorError.ALREADY_CRAWLING, () -> history.connectorQueued("web", UUID.randomUUID(), "ingest", null, false));
    expect(ConnectorError.ALREADY_CRAWLING, () -> history.connectorReset("web"));

    // a finished run's client id may not be used again under the same name
    history.connectorCompleted("web", 0);
    expect(StoreError.INVALID_ID, () -> history.connectorQueued("web", clientId, "ingest", null, false));
  }

  /**
   * This interface exists because Runnable can't throw the checked BradatoException that the calls
   * declare.
   */
  private interface Call {
    void run() throws BradatoException;
  }

  private static void expect(ErrorCode code, Call call) {
    try {
      call.run();
      // Assert.fail throws an AssertionError, not a BradatoException, so the catch below lets it
      // through and the test fails; any other exception passes out as well.
      Assert.fail("Expected " + code);
    } catch (BradatoException e) {
      Assert.assertEquals(code, e.getErrorCode());
    }
  }
}
