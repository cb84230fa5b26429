/*
 * Checks that the test-mode DocumentProcessorApi runs the workflow registered under a name and
 * returns the processed document.
 */
package com.bradato.sdk.service;

import com.bradato.sdk.client.DocumentProcessorApi;
import com.bradato.sdk.ingest.IngestDocument;

import org.junit.Assert;
import org.junit.Test;

public class MockDocumentProcessorApiTest {

  @Test
  public void process() throws Exception {
    // The lambda serves as a MockDocumentProcessingWorkflow and changes the document in place by
    // adding a "tag" value of "seen".
    MockDocumentProcessorApi.registerWorkflow("tagging", doc -> doc.addValue("tag", "seen"));
    DocumentProcessorApi api = ServiceFactoryFactory.get().getService(DocumentProcessorApi.class);

    IngestDocument doc = api.process(new IngestDocument("doc1"), "tagging");
    Assert.assertEquals("seen", doc.getFirstValue("tag").getValue());

    // a workflow that is not registered leaves the document as it is
    Assert.assertNull(api.process(new IngestDocument("doc2"), "other").getFirstValue("tag"));
  }
}
