/*
 * Answers search calls from memory: every query form funnels into search(QueryRequest), which
 * returns a preset response when one is set and otherwise wraps the shared document list, ignoring
 * the query text. Tests fill the list with add or setDocuments and clear both the list and the
 * preset with reset. Streaming searches wrap the same result in a StreamResponse that exposes
 * documents, ids and facets as iterables, and getDocumentById scans a match-all search.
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
import com.bradato.sdk.search.facet.FacetBucket;
import com.bradato.sdk.search.facet.FacetResponse;

import java.util.Iterator;
import java.util.stream.StreamSupport;

public class MockSearchClient implements SearchClient {
	


	public SearchDocumentList documents = new SearchDocumentList();
	public QueryResponse response;
	
	public void reset() {
		documents.clear();
		response = null;
	}
	
	public void add(SearchDocument... docs) {
		for(SearchDocument doc : docs) {
			documents.add(doc);
		}
	}
	
	public SearchDocumentList getDocuments() {
		return documents;
	}

	public void setDocuments(SearchDocumentList documents) {
		this.documents = documents;
	}

	public QueryResponse getResponse() {
		return response;
	}

	public void setResponse(QueryResponse response) {
		this.response = response;
	}

	public QueryResponse search(QueryRequest query) {
		// A preset response takes priority, so documents added afterwards are not seen until reset
		// or setResponse(null) clears it.
		if(response != null) {
			return response;
		}
		QueryResponse qr = new QueryResponse(query);
		// The found count is rewritten to the list size on every call; for example, after adding
		// three documents it reports 3.
		documents.setNumberFound(documents.size());
		qr.setDocuments(documents);
		return qr;
	}
	
	public SearchDocument getDocumentById(String documentId) {
		// This is a linear scan over whatever search returns, so with a preset response it looks
		// only in that response; it returns null when no id matches.
		for(SearchDocument doc : search("*:*").getDocuments()) {
			if(doc.getId().equals(documentId)) {
				return doc;
			}
		}
		return null;
	}

	@Override
	public QueryResponse search(String query) {
		return this.search(new QueryRequest(query));
	}

	@Override
	public Schema getDefaultSchema() {
		return null;
	}

	@Override
	public Schema getSchema(String schemaName) {
		return null;
	}

	@Override
	public void setClientWorkflow(String workflow) {
		// NO-OP
	}

	@Override
	public StreamingQueryResponse search(StreamingQueryRequest req) {
		return new StreamResponse(search(req.getQueryRequest()));
	}

	private static class StreamResponse implements StreamingQueryResponse {
		QueryResponse resp;
		
		public StreamResponse(QueryResponse resp) {
			this.resp = resp;
		}
		
		@Override
		public Iterable<SearchDocument> getDocuments() {
			return getQueryResponse().getDocuments();
		}

		@Override
		public Iterable<String> getDocumentIds() {
			// Ids are mapped lazily from one stream built here, so the returned iterable can be
			// iterated only once, because a Java stream yields a single iterator.
			return StreamSupport.stream(getDocuments().spliterator(), false).map(SearchDocument::getId)::iterator;
		}

		@Override
		public Iterable<StreamingFacetResponse> getFacets() {
			// Each iteration starts a fresh iterator over the wrapped response's facets, adapting
			// each FacetResponse into a StreamingFacetResponse that hands back the response and
			// iterates its buckets.
			return () -> new Iterator<StreamingFacetResponse>() {
				
				Iterator fi = getQueryResponse().getFacets().stream().map(fr ->
					new StreamingFacetResponse() {
						public FacetResponse getFacetResponse() { return fr; }
						public Iterator<FacetBucket> iterator() { return fr.iterator(); }
					}
				).iterator();

				@Override
				public boolean hasNext() { return fi.hasNext(); }
				@Override
				public StreamingFacetResponse next() { return (StreamingFacetResponse)fi.next(); }};
		}

		@Override
		public QueryResponse getQueryResponse() {
			return resp;
		}

		/**
		 * Nothing is held open, so close and cancel have nothing to release.
		 */
		@Override
		public void close() {
		}

		@Override
		public void cancel() {
		}
		
	}

}
