/*
 * Feeds documents with a ContentFeeder and reads them back through the SearchClient from
 * ServiceFactory, first by a field query and then by document id.
 */
package com.bradato.special.client;

import com.bradato.client.AbstractClientTest;
import com.bradato.client.ContentFeeder;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.SearchClient;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.service.ServiceFactory;

import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

public class SimpleClientTest extends AbstractClientTest {

    @Test
    public void simpleTest() throws BradatoException, IOException {
        System.err.println("simpleTest");

        try (ContentFeeder docClient = new ContentFeeder()) {

            IngestDocument doc = new IngestDocument("1234");
            doc.addValue("title", "test123");

            docClient.feed(new IngestDocument[] { doc });
            docClient.commit();
            // The search comes after commit and waitForCompletion, so the fed document is counted.
            docClient.waitForCompletion(-1);

            SearchClient searchClient = ServiceFactory.getService(SearchClient.class);

            // Exactly one match is expected for this title value, so no other indexed document may
            // carry it at this point.
            QueryResponse resp = searchClient.search(new QueryRequest("title:test123"));
            Assert.assertEquals(1, resp.getTotalRows());
        }
    }

    @Test
    public void getDocumentByIdTest() throws BradatoException, IOException {
        System.err.println("getDocumentByIdTest");

        // define some test ids and make sure our search APIs handle basic query syntax characters.
        String[] ID = { "getDocumentByIdTest ( - \\ \" < > [ ] { } : ~ ^ )", "\u5341\u6708 (October)" };

        try (ContentFeeder docClient = new ContentFeeder()) {

            // Each id is fed, committed and waited on separately, then looked up at once by
            // getDocumentById, which is passed the raw id with no escaping by the caller.
            for (String id : ID) {

                IngestDocument put = new IngestDocument(id);
                put.addValue("title", id);

                docClient.feed(new IngestDocument[] { put });
                docClient.commit();
                docClient.waitForCompletion(-1);

                SearchClient searchClient = ServiceFactory.getService(SearchClient.class);

                SearchDocument get = searchClient.getDocumentById(id);

                // Both the id and the first title value must come back unchanged, including the
                // query syntax characters and the non-ASCII characters in the ids.
                Assert.assertEquals(put.getId(), get.getId());
                Assert.assertEquals(put.getFirstValue("title").getValue(), get.getFirstValue("title").getValue());
            }
        }

    }
}
