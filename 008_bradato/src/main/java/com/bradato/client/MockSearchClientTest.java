/*
 * Checks the in-memory search client of test mode: documents added through the mock's add method
 * come back from a plain search, a streaming search and a lookup by id. Each step fetches the
 * client again from the service factory, so the assertions rely on every lookup giving the same
 * instance, whose documents stay between calls within a test.
 */
package com.bradato.client;

import com.bradato.sdk.client.SearchClient;
import com.bradato.sdk.client.streaming.StreamingQueryResponse;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.StreamingQueryRequest;
import com.bradato.sdk.service.ServiceFactoryFactory;
import com.bradato.sdk.test.SdkRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

public class MockSearchClientTest {

  @Rule
  public SdkRule sdk = new SdkRule();

  private static SearchClient client() throws Exception {
    return ServiceFactoryFactory.get().getService(SearchClient.class);
  }

  @Test
  public void documentsAreAddedSearchedAndFetched() throws Exception {
    SearchDocument first = new SearchDocument("1");
    first.addValue("title", "first");
    SearchDocument second = new SearchDocument("2");
    second.addValue("title", "second");
    ((MockSearchClient) client()).add(first, second);

    QueryRequest req = new QueryRequest("title:first");
    QueryResponse resp = client().search(req);
    Assert.assertSame(req, resp.getQueryRequest());
    // Both documents count although only one title matches, so the test expects the mock to return
    // every added document whatever the query text.
    Assert.assertEquals(2, resp.getTotalRows());
    Assert.assertEquals(2, client().search("title:second").getDocuments().size());

    List<String> ids = new ArrayList<>();
    try (StreamingQueryResponse stream = client().search(new StreamingQueryRequest(req))) {
      stream.getDocumentIds().forEach(ids::add);
      Assert.assertFalse(stream.getFacets().iterator().hasNext());
    }
    // Streamed ids come back in the order the documents were added.
    Assert.assertEquals(Arrays.asList("1", "2"), ids);

    Assert.assertEquals("second", client().getDocumentById("2").getFirstValue("title").getValue());
  }

  @Test
  public void unknownIdIsNotFound() throws Exception {
    ((MockSearchClient) client()).add(new SearchDocument("1"));
    Assert.assertNull(client().getDocumentById("3"));
  }
}
