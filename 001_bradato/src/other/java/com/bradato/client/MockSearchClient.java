/*
 * Serves searches from a list of documents that the caller fills. Every search returns that whole
 * list whatever the query, lookups by id and schema requests return null, and the streaming search
 * returns a response with nothing in it.
 */
package com.bradato.client;

import com.bradato.sdk.client.SearchClient;
import com.bradato.sdk.client.streaming.StreamingFacetResponse;
import com.bradato.sdk.client.streaming.StreamingQueryResponse;
import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.SearchDocumentList;
import com.bradato.sdk.search.StreamingQueryRequest;

import java.util.ArrayList;

public class MockSearchClient implements SearchClient {
    /**
     * Public so that callers can read or change the documents directly; reset and add work on this
     * same list.
     */
    public SearchDocumentList documents = new SearchDocumentList();

    public void reset() {
        this.documents.clear();
    }

    public void add(SearchDocument... docs) {
        for (SearchDocument doc : docs) {
            this.documents.add(doc);
        }
    }

    public QueryResponse search(QueryRequest query) {
        QueryResponse qr = new QueryResponse(query);
        // The query only goes into the response; it does not filter or order the documents.
        qr.setDocuments(this.documents);
        return(qr);
    }

    public SearchDocument getDocumentById(String documentId) {
        return(null);
    }

    @Override
    public QueryResponse search(String query) {
        // Wraps the string in a QueryRequest and delegates to the search above.
        return search(new QueryRequest(query));
    }

    public Schema getDefaultSchema() {
        return(null);
    }

    public Schema getSchema(String schemaName) {
        return(null);
    }

	@Override
	public void setClientWorkflow(String workflowNameOrId) {
		//ignore		
	}

    @Override
    public StreamingQueryResponse search(StreamingQueryRequest req) {
        return new StreamResponse();
    }
    
    /**
     * Each getter returns a new empty list, getQueryResponse builds a response with a null
     * request, and close and cancel do nothing.
     */
    private static class StreamResponse implements StreamingQueryResponse {

        @Override
        public Iterable<SearchDocument> getDocuments() {
            return new ArrayList<>();
        }

        @Override
        public Iterable<String> getDocumentIds() {
            return new ArrayList<>();
        }

        @Override
        public Iterable<StreamingFacetResponse> getFacets() {
            return new ArrayList<>();
        }

        @Override
        public QueryResponse getQueryResponse() {
            return new QueryResponse(null);
        }

        @Override
        public void close() {
        }

        @Override
        public void cancel() {
        }
        
        
    }
}
