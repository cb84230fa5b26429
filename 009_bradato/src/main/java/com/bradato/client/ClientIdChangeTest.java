/*
 * Feeds two documents with a commit after each, then checks through the mock ingest service that
 * the two resulting document lists carry different client ids and that the second records the
 * first's id under ".client.dep".
 */
package com.bradato.client;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.ingest.DocumentList;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.service.MockIngestApi;
import com.bradato.service.IngestApi;
import com.bradato.service.ServiceFactory;

import java.io.IOException;

import junit.framework.Assert;

import org.junit.Test;

public class ClientIdChangeTest {
  
  @Test
  public void multicommit() throws BradatoException, IOException {
    try (ContentFeeder feeder = new ContentFeeder()) {
      IngestDocument d1 = new IngestDocument("d1");
      feeder.feed(d1);
      feeder.commit();
      IngestDocument d2 = new IngestDocument("d2");
      feeder.feed(d2);
      feeder.commit();
      feeder.waitForCompletion();
    }
    // The cast relies on the service factory handing out the mock ingest service, whose
    // getMessages lists what was sent in order.
    MockIngestApi api = (MockIngestApi) ServiceFactory.getService(IngestApi.class);
    DocumentList dl1 = (DocumentList) api.getMessages().get(0);
    // The test reads the first and third recorded messages as the two committed document lists.
    DocumentList dl2 = (DocumentList) api.getMessages().get(2);
    Assert.assertNotSame(dl1.getClientId(), dl2.getClientId());
    Assert.assertEquals((Object) dl1.getClientId().toString(), (Object) dl2.getProperty(".client.dep"));
    
  }
}
