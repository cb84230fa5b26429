package com.bradato.sdk.client;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.streaming.StreamingQueryResponse;
import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.StreamingQueryRequest;

/**
 * A client of the platform's search: runs queries against the index and fetches documents by id.
 */
public interface SearchClient {

  /**
   * @param query the query request
   * @return the documents and facets found
   * @throws BradatoException if the search fails
   */
  QueryResponse search(QueryRequest query) throws BradatoException;

  /**
   * @param query the query in the query language
   * @return the documents and facets found
   * @throws BradatoException if the query does not parse or the search fails
   */
  QueryResponse search(String query) throws BradatoException;

  /**
   * @param req the streaming query request
   * @return the response, whose documents and facets are read as they arrive; close it when done
   * @throws BradatoException if the search fails
   */
  StreamingQueryResponse search(StreamingQueryRequest req) throws BradatoException;

  /**
   * @param documentId the document's id
   * @return the document, or null if the index holds none under the id
   * @throws BradatoException if the search fails
   */
  SearchDocument getDocumentById(String documentId) throws BradatoException;

  /**
   * @return the schema that searches use when they name none
   * @throws BradatoException if the schema cannot be read
   */
  Schema getDefaultSchema() throws BradatoException;

  /**
   * @param schemaName the schema's name
   * @return the schema, or null if there is none of that name
   * @throws BradatoException if the schema cannot be read
   */
  Schema getSchema(String schemaName) throws BradatoException;

  /**
   * @param workflow the name or id of the query workflow that this client's searches run through
   */
  void setClientWorkflow(String workflow);
}
