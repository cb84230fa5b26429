package com.bradato.sdk.server.component.query;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocumentList;
import com.bradato.sdk.server.component.Stage;

/**
 * 
 * A stage that can be used to modify the response elements.
 *
 */
public interface ResponseTransformer extends Stage {

  /**
   * Process the response header information.
   * @param response The response object
   * @throws BradatoException if an exception occurs.
   */
  public void processResponseInfo(QueryResponse response) throws BradatoException;

  /**
   * Process the result documents of the response.
   * @param response The response object
   * @param documentList The result documents
   * @throws BradatoException if an exception occurs.
   */
  public void processResponseDocuments(QueryResponse response, SearchDocumentList documentList) throws BradatoException;

}
