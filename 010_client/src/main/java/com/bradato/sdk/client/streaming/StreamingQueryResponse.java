package com.bradato.sdk.client.streaming;

import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocument;

/**
 * The response to a {@link com.bradato.sdk.search.StreamingQueryRequest}: the documents, their ids
 * and the facets are read as they arrive. Close it when done, or cancel it to stop the stream.
 */
public interface StreamingQueryResponse extends AutoCloseable {

  /**
   * @return the streamed documents (with {@link com.bradato.sdk.search.StreamingQueryRequest.DocumentStreamingMode#FULL_DOCUMENTS}).
   */
  Iterable<SearchDocument> getDocuments();

  /**
   * @return the ids of the streamed documents.
   */
  Iterable<String> getDocumentIds();

  /**
   * @return the streamed facets, one per facet of the request.
   */
  Iterable<StreamingFacetResponse> getFacets();

  /**
   * @return the response without the parts that are streamed.
   */
  QueryResponse getQueryResponse();

  /**
   * Releases the stream.
   */
  @Override
  void close();

  /**
   * Stops the stream before its end.
   */
  void cancel();
}
