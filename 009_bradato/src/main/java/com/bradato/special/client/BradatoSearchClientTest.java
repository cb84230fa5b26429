/*
 * Feeds small documents through a ContentFeeder, then checks search counts and the default schema
 * through the search client. Each feeding test closes its feeder by try-with-resources. Every
 * search runs only after feed, commit and waitForCompletion have returned, in that order.
 */
package com.bradato.special.client;

import com.bradato.client.AbstractClientTest;
import com.bradato.client.ContentFeeder;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.SearchClient;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.service.ServiceFactory;

import java.io.IOException;
import java.util.Date;

import org.junit.Assert;
import org.junit.Test;

public class BradatoSearchClientTest extends AbstractClientTest {

    @Test
    public void searchStringTest() throws BradatoException, IOException {
        System.err.println("searchStringTest");

        try (ContentFeeder docClient = new ContentFeeder()) {

            IngestDocument doc1 = new IngestDocument("1");
            doc1.addValue("title", "document 1");
            doc1.addValues("cat", new String[] { "cat1", "cat2", "cat3" });
            doc1.addValue("date", new Date());

            IngestDocument doc2 = new IngestDocument("2");
            doc2.addValue("title", "document 2");
            doc2.addValue("cat", "cat2");
            doc1.addValue("date", new Date());

            IngestDocument doc3 = new IngestDocument("3");
            doc3.addValue("title", "document 3");
            doc3.addValues("cat", new String[] { "cat3", "cat5" });
            doc1.addValue("date", new Date());

            // All three documents go in one feed call, so a single commit and wait cover them.
            docClient.feed(new IngestDocument[] { doc1, doc2, doc3 });
            docClient.commit();
            docClient.waitForCompletion(-1);

            // do a query
            QueryRequest req = new QueryRequest("title:doc*");
            // Only one row is requested, yet the assertion expects getTotalRows to report all
            // three title matches, so the total is the full match count and not the page size.
            req.setRows(1);
            QueryResponse qResp = ServiceFactory.getService(SearchClient.class).search(req);
            Assert.assertEquals(3, qResp.getTotalRows());
        }
    }

    @Test
    public void searchQueryRequestTest() throws BradatoException, IOException {
        System.err.println("searchQueryRequestTest");

        SearchClient searchClient = super.getSearchClient();

        try(ContentFeeder docClient = new ContentFeeder()) {

            IngestDocument doc = new IngestDocument("12345");
            doc.addValue("title", "test1235");
            // The author values carry literal double quotes, and the wildcard query author:* is
            // expected to match this one document.
            doc.addValues("author", new String[] { "\"Jane Doe\"", "\"John Smith\"" });

            docClient.feed(new IngestDocument[] { doc });
            docClient.commit();
            docClient.waitForCompletion(-1);

            QueryResponse qResp = searchClient.search(new QueryRequest("author:*"));
            Assert.assertEquals(1, qResp.getTotalRows());

            // The same query runs a second time and must give the same count.
            qResp = searchClient.search(new QueryRequest("author:*"));
            Assert.assertEquals(1, qResp.getTotalRows());
        }
    }

    @Test
    public void getSchemaTest() throws BradatoException {
        System.err.println("getSchemaTest");

        SearchClient searchClient = getSearchClient();

        // If this first call fails, the test passes only when the failure is a
        // NullPointerException; if it returns normally, nothing is checked here.
        try {
            searchClient.getDefaultSchema();
        } catch (Exception e) {
            Assert.assertEquals(NullPointerException.class, e.getClass());
        }

        // The second call must succeed and return the schema named "default".
        Schema defaultSchema = searchClient.getDefaultSchema();
        Assert.assertEquals("default", defaultSchema.getName());
    }

}
