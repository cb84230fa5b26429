/*
 * Feeds a document list and a single request to the test-mode ingest API, then checks what the
 * mock kept and what the shared audit writer recorded for them, including entry order, result
 * codes, client id and node.
 */
package com.bradato.sdk.service;

import com.bradato.sdk.client.audit.AuditDetail;
import com.bradato.sdk.client.audit.AuditWriterApi;
import com.bradato.sdk.esb.CgiRequest;
import com.bradato.sdk.esb.MessageId;
import com.bradato.sdk.esb.ProcessingResultCode;
import com.bradato.sdk.ingest.DocumentList;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.test.SdkRule;
import com.bradato.service.IngestApi;
import com.bradato.util.IOUtils;

import java.util.List;
import java.util.UUID;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

public class MockIngestApiTest {

  @Rule
  public SdkRule sdk = new SdkRule();

  @Test
  public void feedAndAudit() throws Exception {
    IngestApi ingest = ServiceFactoryFactory.get().getService(IngestApi.class);
    UUID clientId = UUID.randomUUID();
    DocumentList list = new DocumentList();
    list.setClientId(clientId);
    list.add(new IngestDocument("doc1"));
    list.add(new IngestDocument("doc2"));
    CgiRequest request = new CgiRequest(clientId);
    request.setMessageId(new MessageId(new int[] {7}));

    ingest.feed(list);
    ingest.feed(request);

    MockIngestApi mock = (MockIngestApi) ingest;
    // One message per feed call: the list counts once even though it holds two documents.
    Assert.assertEquals(2, mock.getMessages().size());
    Assert.assertSame(request, mock.getMessage(CgiRequest.class));

    // each document of the list, and the other message, is audited as CREATED, then COMPLETED
    List<AuditDetail> audits = ((MockIngestAuditApi) ServiceFactoryFactory.get().getService(AuditWriterApi.class)).getAudits();
    // Two entries for each document of the list plus two for the request: (2 + 1) × 2 = 6.
    Assert.assertEquals(6, audits.size());
    String[] ids = {"doc1", "doc1", "doc2", "doc2", request.getMessageId().toString(), request.getMessageId().toString()};
    for (int i = 0; i < ids.length; i++) {
      AuditDetail audit = audits.get(i);
      Assert.assertEquals(ids[i], audit.getId());
      // Even indexes hold the CREATED entry and odd ones the COMPLETED entry of the same id.
      Assert.assertEquals(i % 2 == 0 ? ProcessingResultCode.CREATED : ProcessingResultCode.COMPLETED, audit.getResultCode());
      Assert.assertEquals(clientId, audit.getClientId());
      Assert.assertEquals(IOUtils.getHostName(), audit.getNode());
    }
    // Index 4 is the request's CREATED entry, which names the request's class.
    Assert.assertEquals(CgiRequest.class.getName(), audits.get(4).getMessageClass());
  }
}
