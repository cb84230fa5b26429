package com.bradato.sdk.search;

import com.bradato.sdk.search.facet.FacetRequest;

import java.util.List;

/**
 * A small wrapper class around {@link QueryRequest} that holds query request parameters relating to query parts that
 * could be streamed.
 */
public class StreamingQueryRequest {

  /**
   * Controls how documents from the query response should be streamed, if at all.
   */
  public static enum DocumentStreamingMode {
    NONE, DOCUMENT_IDS_ONLY, FULL_DOCUMENTS
  }

  /**
   * The query request itself.
   */
  private QueryRequest queryRequest;

  /**
   * The connection timeout, in milliseconds, defaults to 60 seconds (60000ms).
   */
  private long connectTimeout = 60000l;

  /**
   * Buffer size used for streaming results.
   */
  private int bufferSize = 16384;

  /**
   * Controls how documents from the query response should be streamed, if at all.
   */
  private DocumentStreamingMode documentStreamingMode = DocumentStreamingMode.NONE;

  /**
   * Controls whether facets are being streamed in the request.
   */
  private boolean streamFacets = false;

  /**
   * The frequency that the client will send keep-alive pings from the client.
   */
  private long keepAlivePingFrequency = 0l;

  /**
   * Default constructor.
   */
  protected StreamingQueryRequest() {

  }

  /**
   * Creates a new streaming query request from the given query request and with the default {@link DocumentStreamingMode#NONE}.
   *
   * @see #StreamingQueryRequest(QueryRequest, DocumentStreamingMode)
   */
  public StreamingQueryRequest(QueryRequest queryRequest) {
    // This constructor derives streamFacets from the request's facet settings.
    this(queryRequest, DocumentStreamingMode.NONE);
  }

  /**
   * Creates a new streaming query request from the given query request, document streaming mode and
   * <code>streamFacets</code> flag.
   */
  public StreamingQueryRequest(QueryRequest queryRequest, DocumentStreamingMode documentStreamingMode, boolean streamFacets) {
    // Uses streamFacets exactly as given. Unlike the two-argument constructor, it does not look at
    // the request's facets.
    this.queryRequest = queryRequest;
    this.documentStreamingMode = documentStreamingMode;
    this.streamFacets = streamFacets;
  }

  /**
   * Creates a new streaming query request from the given query request (using the default
   * {@link #documentStreamingMode}=={@link DocumentStreamingMode#NONE}), using the given <code>streamFacets</code>,
   * regardless of the facets of <code>queryRequest</code>.
   */
  public StreamingQueryRequest(QueryRequest queryRequest, boolean streamFacets) {
    this(queryRequest, DocumentStreamingMode.NONE, streamFacets);
  }

  /**
   * Creates a new streaming query request from the given query request and document streaming mode. Facets are
   * streamed if the query request asks for facets or for facet finder results.
   */
  public StreamingQueryRequest(QueryRequest queryRequest, DocumentStreamingMode documentStreamingMode) {
    this.queryRequest = queryRequest;
    this.documentStreamingMode = documentStreamingMode;
    // Must run after queryRequest is assigned, because the derivation reads it.
    setFacetStreamingModeBasedOnQueryRequest();
  }

  /**
   * The connection timeout, in milliseconds.
   */
  public long getConnectTimeout() {
    return connectTimeout;
  }

  /**
   * Buffer size used for streaming results.
   */
  public int getBufferSize() {
    return bufferSize;
  }

  /**
   * Controls how documents from the query response should be streamed, if at all.
   */
  public DocumentStreamingMode getDocumentStreamingMode() {
    return documentStreamingMode;
  }

  /**
   * Controls whether facets are being streamed or not in the request. The default value is false.
   */
  public boolean isStreamFacets() {
    return streamFacets;
  }

  /**
   * Gets the frequency that the client sends keep-alive pings from the client.
   */
  public long getKeepAlivePingFrequency() {
    return keepAlivePingFrequency;
  }

  /**
   * See {@link #getConnectTimeout}.
   */
  public void setConnectTimeout(long connectTimeout) {
    this.connectTimeout = connectTimeout;
  }

  /**
   * See {@link #getBufferSize()}.
   */
  public void setBufferSize(int bufferSize) {
    this.bufferSize = bufferSize;
  }

  /**
   * See {@link #getDocumentStreamingMode()}.
   */
  public void setDocumentStreamingMode(DocumentStreamingMode documentStreamingMode) {
    this.documentStreamingMode = documentStreamingMode;
  }

  /**
   * See {@link #isStreamFacets()}.
   */
  public void setStreamFacets(boolean streamFacets) {
    this.streamFacets = streamFacets;
  }

  /**
   * See {@link #getKeepAlivePingFrequency()}.
   */
  public void setKeepAlivePingFrequency(long keepAlivePingFrequency) {
    this.keepAlivePingFrequency = keepAlivePingFrequency;
  }

  /**
   * Gets the <code>queryRequest</code> which is part of this streaming query request.
   *
   * @return The request, see above.
   */
  public QueryRequest getQueryRequest() {
    return queryRequest;
  }

  /**
   * See {@link #getQueryRequest()}.
   *
   * @param queryRequest See above.
   */
  public void setQueryRequest(QueryRequest queryRequest) {
    this.queryRequest = queryRequest;
    // Setting a request reruns the derivation, which can turn streamFacets on but never off. To
    // force it false, call setStreamFacets(false) after this.
    setFacetStreamingModeBasedOnQueryRequest();
  }

  private void setFacetStreamingModeBasedOnQueryRequest() {
    // A null request leaves streamFacets unchanged.
    if (queryRequest == null) {
      return;
    }

    List<FacetRequest> queryFacets = queryRequest.getFacets();
    // A null or empty facet list does not count as asking for facets.
    if (queryFacets != null && queryFacets.size() > 0) {
      streamFacets = true;
    } else if (queryRequest.getFacetFinderMode() != QueryRequest.FacetFinderMode.OFF && queryRequest.getFacetFinderCount() > 0) {
      streamFacets = true;
    }
  }
}
